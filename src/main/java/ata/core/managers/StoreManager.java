package ata.core.managers;

import android.content.Context;
import android.content.Intent;

import ata.core.clients.RemoteClient.Callback;

import java.util.List;

/**
 * The store's products, with prices in the user's currency, and the licence check.
 */
public interface StoreManager<T> {

	/**
	 * A cached list is answered at once and refreshed from the server quietly.
	 */
	public void getProducts(Integer type, Callback<List<T>> callback);

	public T getCachedPromoProduct();

	public void updateCachedPromoProduct(T product);

	public T getCachedVIPProduct();

	public void updateCachedVIPProduct(T product);

	public void clearProductCache();

	public void verifyLicense(Context context, String publicKey, Callback<Boolean> callback);

	public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
