package ata.crayfish.casino.managers;

import android.content.Context;

import ata.core.clients.Client;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.util.DebugLog;
import ata.crayfish.casino.models.slots.SlotRuleSet;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches slot machines' assets from the media server into the app's files, one zip a machine.
 */
public class CasinoAssetManager {

	private static final String TAG = CasinoAssetManager.class.getSimpleName();

	private final Context context;
	private final Client mediaClient;

	public CasinoAssetManager(Context context, Client mediaClient) {
		this.context = context;
		this.mediaClient = mediaClient;
	}

	/**
	 * Saves the machine's assets as files/machines/(id).zip. Without a callback a failure is only
	 * logged: the machine is fetched again when it is next asked for.
	 */
	public void downloadMachine(final SlotRuleSet ruleSet, final Callback<File> callback) {
		mediaClient.performBinaryRemoteCall("slots/" + ruleSet.getId() + "/assets.zip", new Callback<InputStream>() {
			@Override
			public void onSuccess(InputStream assets) throws FriendlyException {
				File file = new File(context.getFilesDir(), "machines/" + ruleSet.getId() + ".zip");
				try {
					file.getParentFile().mkdirs();
					Files.asByteSink(file).writeFrom(assets);
				} catch (IOException e) {
					throw new FriendlyException("Unable to save the machine. Please try again.", e);
				}
				if (callback != null) {
					callback.onSuccess(file);
				}
			}

			@Override
			public void onFailure(Failure failure) {
				DebugLog.d(TAG, "machine " + ruleSet.getId() + " not downloaded: " + failure.reason);
				if (callback != null) {
					callback.onFailure(failure);
				}
			}
		});
	}
}
