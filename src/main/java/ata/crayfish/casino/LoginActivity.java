/*
 * Logs in from onCreate and again from the retry button; both paths reset the screen to a loading
 * state and ask the application to set up. A true result or a successful callback leads to
 * openGame, which stops the login trace, starts the main screen with any forwarded destination and
 * finishes this activity.
 */
package ata.crayfish.casino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;

import itembox.crayfish.x.R;

import org.json.JSONObject;

/**
 * The launcher: logs in, then opens the main screen and, when started with an "intent" extra,
 * that destination on top of it. A failed login shows its message and a retry button.
 */
public class LoginActivity extends Activity {

	private TextView status;
	private View progress;
	private View retry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		status = (TextView) findViewById(R.id.tv_status);
		progress = findViewById(R.id.pb_loading_indicator);
		retry = findViewById(R.id.btn_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});
		login();
	}

	private void login() {
		// Hiding retry keeps a second tap from starting another login while this one runs.
		retry.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		status.setText(R.string.logging_in);
		boolean loggedIn = CasinoApplication.sharedApplication.setupApplication(null, null, new Callback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject data) {
				openGame();
			}

			@Override
			public void onFailure(Failure failure) {
				// Swaps the spinner for the failure's message and the retry button.
				progress.setVisibility(View.GONE);
				status.setText(failure.friendlyMessage);
				retry.setVisibility(View.VISIBLE);
			}
		});
		// A true result opens the game at once, without waiting for the callback.
		if (loggedIn) {
			openGame();
		}
	}

	private void openGame() {
		CasinoApplication.sharedApplication.overallLoginTimeTrace.stop();
		Intent main = new Intent(this, MainActivity.class);
		Intent destination = getIntent().getParcelableExtra("intent");
		// With a destination, startActivities stacks it above the main screen, so backing out of
		// it lands on main.
		startActivities(destination == null ? new Intent[] {main} : new Intent[] {main, destination});
		// Finishing removes this screen from the back stack.
		finish();
	}
}
