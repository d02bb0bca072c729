package ata.crayfish.casino;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ata.common.widget.AnimatedTextView;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;

import itembox.crayfish.x.R;

/**
 * The main screen: the user's chips. The connection pauses while the screen is stopped and logs
 * in again when it comes back.
 */
public class MainActivity extends FragmentActivity {

	private CasinoApplication core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		core = CasinoApplication.sharedApplication;
		// A login without an account (the tutorial) has no user yet.
		if (core.currentUser != null) {
			AnimatedTextView balance = (AnimatedTextView) findViewById(R.id.tv_balance);
			balance.setLabel(core.currentUser.bankAccount.points, 20, getString(R.string.chips));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		core.pausePolling();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		core.onRestart(new Callback<Void>() {
			@Override
			public void onSuccess(Void result) {
			}

			@Override
			public void onFailure(Failure failure) {
				Toast.makeText(MainActivity.this, failure.friendlyMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
}
