/*
 * Sets up the casino on top of the shared application: it publishes itself as sharedApplication,
 * builds its tech tree from a bundled raw JSON resource, takes the user from the login packet and
 * creates the slots, asset and store managers for a session. Parse failures are turned into
 * FriendlyException with a user-facing message and the cause kept.
 */
package ata.crayfish.casino;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ata.core.ATAApplication;
import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.util.AbstractDbHelper;
import ata.core.util.AbstractTechTree;
import ata.core.util.ErrorMessage;
import ata.crayfish.casino.managers.CasinoAssetManager;
import ata.crayfish.casino.managers.CasinoStoreManager;
import ata.crayfish.casino.managers.SlotsManager;
import ata.crayfish.models.LoginUser;

import com.google.common.io.CharStreams;

import itembox.crayfish.x.R;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The casino: its tech tree comes from res/raw/techtree.json, its user from the login packet.
 */
public class CasinoApplication extends ATAApplication {

	public static CasinoApplication sharedApplication;

	public CasinoTechTree techTree;
	public LoginUser currentUser;
	public SlotsManager slotsManager;
	public CasinoAssetManager assetManager;

	@Override
	public void onCreate() {
		// Set before super.onCreate so that anything the base onCreate reaches through this static
		// already finds this instance.
		sharedApplication = this;
		super.onCreate();
	}

	@Override
	public void processLoginPacket(JSONObject data) throws FriendlyException {
		super.processLoginPacket(data);
		// Copies the base field into the typed field that hides it, after super has handled the
		// packet; createTechTree below builds only CasinoTechTree instances.
		techTree = (CasinoTechTree) super.techTree;
		try {
			// A packet without "user" leaves currentUser unchanged, so it stays null until some
			// packet carries one.
			if (data.has("user")) {
				currentUser = new LoginUser(data.getJSONObject("user"));
			}
		} catch (JSONException e) {
			// A malformed user object is reported as a failed session load.
			throw new FriendlyException(ErrorMessage.LOAD_GAME_SESSION.getMessage(), e);
		}
	}

	@Override
	protected void setupManagers(Client sessionClient) {
		super.setupManagers(sessionClient);
		slotsManager = new SlotsManager(sessionClient);
		// Asset downloads go through the media client, while the slots and store managers use the
		// session client.
		assetManager = new CasinoAssetManager(this, mediaRemoteClient);
		androidStoreManager = new CasinoStoreManager(sessionClient, this);
		// The licence check runs once per install; its answer is the server's to keep.
		androidStoreManager.verifyLicense(this, null, new Callback<Boolean>() {
			@Override
			public void onSuccess(Boolean verified) {
				Log.i(TAG, "app verified: " + verified);
			}

			@Override
			public void onFailure(Failure failure) {
				Log.w(TAG, "app not verified: " + failure.reason);
			}
		});
	}

	@Override
	protected AbstractTechTree createTechTree(Resources res) throws FriendlyException {
		// The reader is closed whatever happens; a missing resource, a read error or bad JSON all
		// surface as the tech tree read message.
		try (InputStreamReader reader = new InputStreamReader(res.openRawResource(R.raw.techtree), StandardCharsets.UTF_8)) {
			return new CasinoTechTree(new JSONObject(CharStreams.toString(reader)));
		} catch (Exception e) {
			throw new FriendlyException(ErrorMessage.TECH_TREE_READ.getMessage(), e);
		}
	}

	/**
	 * The casino's tech tree is a bundled file; its database holds only the tree's version.
	 */
	@Override
	protected AbstractDbHelper createTechTreeDb() {
		// Integer.valueOf throws NumberFormatException when the meta data's tech tree version is
		// not a whole number.
		return new AbstractDbHelper(this, Integer.valueOf(metaData.techtreeVersion())) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}
}
