package ata.core.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import ata.core.R;

/**
 * Keeps the login's refresh token with Android's AccountManager: one account per server, named
 * after it, with the token as its password. The account type is the app's account_type string.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Hands the authenticator to the system (res/xml/authenticator.xml).
	 */
	public static class AuthenticatorService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return new AccountAuthenticator(this).getIBinder();
		}
	}

	public AccountAuthenticator(Context context) {
		super(context);
	}

	/**
	 * Returns the kept refresh token for this server, or null.
	 */
	public static String refreshToken(Context context, String server) {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType(context.getString(R.string.account_type))) {
			if (account.name.equals(server)) {
				return manager.getPassword(account);
			}
		}
		return null;
	}

	public static void updateRefreshToken(Context context, String server, String refreshToken) {
		AccountManager manager = AccountManager.get(context);
		Account account = new Account(server, context.getString(R.string.account_type));
		if (!manager.addAccountExplicitly(account, refreshToken, null)) {
			manager.setPassword(account, refreshToken);
		}
	}

	// Accounts are made by the login only, so the system's account screens get nothing here.

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
