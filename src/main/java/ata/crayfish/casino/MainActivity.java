package ata.crayfish.casino;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ata.common.widget.AnimatedTextView;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.crayfish.casino.models.slots.SlotRoomView;
import ata.crayfish.casino.models.slots.SlotRuleSet;
import ata.core.crosspromo.CrossPromoFragment;

import itembox.crayfish.x.R;

/**
 * The main screen: the user's chips and the way to the cross-promotion screen. The connection
 * pauses while the screen is stopped and logs in again when it comes back.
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
		findViewById(R.id.btn_more_games).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCrossPromo();
			}
		});
	}

	/**
	 * Opens the cross-promotion screen over this one; back (or its close button) returns.
	 */
	private void showCrossPromo() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, CrossPromoFragment.instance())
				.addToBackStack(null)
				.commit();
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

	/**
	 * Switches into a joined slot room. The slot game is not part of this app's code, so the
	 * screen names the machine and the room.
	 */
	public void showSlots(SlotRoomView roomView, SlotRuleSet ruleSet) {
		TextView room = (TextView) findViewById(R.id.tv_slot_room);
		room.setText(String.format("%s\nROOM %d, %d PLAYERS", ruleSet.getName().toUpperCase(), roomView.getId(),
				roomView.getPlayerCount()));
		room.setVisibility(View.VISIBLE);
	}
}
