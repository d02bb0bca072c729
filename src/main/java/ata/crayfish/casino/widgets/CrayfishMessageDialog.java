/*
 * Shows a title and message in the dialog_message layout, hides each button whose text is null,
 * and sends clicks on the rest to onClick. onCreate fills the views from values given to the
 * constructor, so the texts are fixed once the dialog is built.
 */
package ata.crayfish.casino.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ata.core.dialogs.WebDialog;

import itembox.crayfish.x.R;

/**
 * A message with up to two buttons; a null button text leaves that button out. A button tells the
 * listener and, like WebDialog's cancel, closes the dialog when it is dismissible.
 */
public class CrayfishMessageDialog extends WebDialog implements View.OnClickListener {

	private final String message;

	public CrayfishMessageDialog(Activity activity, boolean dismissible, WebDialogListener listener, String titleText,
			String message, String btnLeftText, String btnRightText) {
		super(activity, listener, null, false, dismissible, titleText, btnLeftText, btnRightText,
				R.style.AppTheme_ProfileModal);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.tv_title)).setText(titleText);
		((TextView) findViewById(R.id.tv_message)).setText(message);
		showButton(R.id.btn_left, btnLeftText);
		showButton(R.id.btn_right, btnRightText);
		setOnCancelListener(this);
	}

	private void showButton(int id, String text) {
		Button button = (Button) findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// onClick is set only on the two buttons, so any view other than btn_left is the right
			// button.
			if (view.getId() == R.id.btn_left) {
				listener.onLeftButton(dismissible);
			} else {
				listener.onRightButton(dismissible);
			}
		}
		// The listener hears the click first; a non-dismissible dialog stays open after either
		// button.
		if (dismissible) {
			dismiss();
		}
	}
}
