/*
 * Base for themed dialogs that show a URL, holding whether to use JavaScript, an upper-cased title
 * and two button labels, and a listener for the buttons and for cancellation. Subclasses build the
 * view. A cancel reports to the listener and closes the dialog only when it is dismissible.
 */
package ata.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class WebDialog extends Dialog implements DialogInterface.OnCancelListener {

	private static final String TAG = WebDialog.class.getCanonicalName();

	protected static final int WEBVIEW_DIMENSION = 280;
	protected String url;
	/**
	 * May be null; onCancel checks it before calling.
	 */
	protected WebDialogListener listener;
	protected boolean useJs;
	protected boolean dismissible;
	protected String titleText;
	protected String btnLeftText;
	protected String btnRightText;
	
	public interface WebDialogListener {
		public void onLeftButton(boolean doDismiss);
		public void onRightButton(boolean doDismiss);
		public void onCancel(boolean doDismiss);
	}

	public WebDialog(Context context, WebDialogListener listener, String url, boolean useJs,
			boolean dismissible, String titleText, String btnLeftText, String btnRightText, int theme) {
		super(context, theme);
		
		this.listener = listener;
		this.url = url;
		this.useJs = useJs;
		this.dismissible = dismissible;

		// Labels are stored upper-cased; a null argument leaves its field null instead of failing
		// on toUpperCase.
		if (titleText != null)
			this.titleText = titleText.toUpperCase();
		if (btnLeftText != null)
			this.btnLeftText = btnLeftText.toUpperCase();
		if (btnRightText != null)
			this.btnRightText = btnRightText.toUpperCase();
	}

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener hears of the cancel first, with the dismissible flag as doDismiss; the
		// dialog is then dismissed only when dismissible, otherwise it stays showing.
		if (listener != null) {
			listener.onCancel(dismissible);
		}
		if (dismissible) {
			this.dismiss();
		}
	}

}
