package ata.crayfish.casino.notifications;

import android.content.Context;
import android.content.Intent;

import itembox.crayfish.x.R;

import java.net.URISyntaxException;
import java.util.Date;

/**
 * A message the game sent to a batch of users; the tap opens its intent_uri (an intent: URI or a
 * plain link) and acknowledges the batch.
 */
class MessageNotification extends BasicNotification {
	private String intentUri;

	protected MessageNotification(String message, Date timestamp,
			String batchId, String intentUri) {
		super(message, timestamp, batchId, MESSAGE, OTHER_PREFS,
				R.string.app_name, null);
		this.intentUri = intentUri;
	}

	@Override
	public Intent getIntent(Context context) {
		if (intentUri == null) {
			return null;
		}
		try {
			return Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
