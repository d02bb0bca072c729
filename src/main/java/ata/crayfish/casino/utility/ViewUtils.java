package ata.crayfish.casino.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ata.core.dialogs.WebDialog;
import ata.core.util.Utility;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.widgets.CrayfishMessageDialog;

/**
 * Dialog helpers the casino's screens share.
 */
public class ViewUtils {

	/**
	 * The update prompt's listener: its right button opens the app's page in the store. A dialog
	 * without an owner activity opens it from the app.
	 */
	public static WebDialog.WebDialogListener getUpdateAppListener(final Activity activity) {
		return new WebDialog.WebDialogListener() {
			@Override
			public void onLeftButton(boolean doDismiss) {
			}

			@Override
			public void onRightButton(boolean doDismiss) {
				Context context = activity != null ? activity : CasinoApplication.sharedApplication;
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName()))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

			@Override
			public void onCancel(boolean doDismiss) {
			}
		};
	}

	/**
	 * Tells the user how many chips they lack for a bet or a price (the caller passes the other as
	 * 0). The listener, which may be null, hears the dialog's button.
	 */
	public static void showOutOfChipsDialog(Fragment fragment, CasinoApplication core,
			WebDialog.WebDialogListener listener, long bet, long price) {
		long missing = bet + price - core.currentUser.bankAccount.points;
		new CrayfishMessageDialog(fragment.getActivity(), true, listener, "Out of chips!",
				"You need " + Utility.formatDecimal(missing, false) + " more chips for this.", "Okay", null).show();
	}
}
