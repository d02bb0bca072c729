/*
 * Drives the slot machine purchase dialog from click to outcome. Each test logs in through
 * TestSupport.login, starts MainActivity and attaches an empty fragment as the lobby. buy() then
 * opens the dialog for one tech-tree machine and clicks its buy button. The four tests cover what
 * that click leads to: a purchase the server accepts, which closes the dialog and shows the joined
 * room; a price above the cached points, which opens an out-of-chips dialog; a machine that needs
 * a newer app, which opens an update dialog; and a refusal by the server, shown as a toast.
 */
package ata.crayfish.casino.widgets;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ata.TestSupport;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Machines of the bundled tech tree: 1 costs 20,000, 2 costs 50,000, 3 costs 25,000 and needs a
 * newer app. A new user has 25,000 points.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSlotMachineDialogTest {

	private CasinoApplication core;
	private MainActivity main;
	private Fragment lobby;

	@Before
	public void setUp() throws Exception {
		core = TestSupport.login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		lobby = new Fragment();
		// commitNow applies the add before returning, so the lobby fragment is attached to the
		// activity before any test hands it to a dialog.
		main.getSupportFragmentManager().beginTransaction().add(lobby, "lobby").commitNow();
	}

	private PurchaseSlotMachineDialog buy(int machine) {
		// Machines are numbered from 1, as in the class comment, while the rule set list is
		// indexed from 0, so machine 2 is get(1).
		PurchaseSlotMachineDialog dialog = new PurchaseSlotMachineDialog(main, core.techTree.getSlotRuleSets().get(machine - 1), lobby);
		dialog.show();
		// Callers assert right after this click, so anything checked before a waitFor or a looper
		// idle is the state just after the click is handled.
		dialog.findViewById(R.id.btn_buy).performClick();
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int indicator(Dialog dialog) {
		return dialog.findViewById(R.id.pb_loading_indicator).getVisibility();
	}

	@Test
	public void buyingWithEnoughPointsJoinsTheMachinesRoom() {
		PurchaseSlotMachineDialog dialog = buy(1);
		assertEquals("UNLOCKED AT\nVIP LEVEL 5", text(dialog, R.id.tv_title));
		assertEquals("20,000", text(dialog, R.id.tv_diamond_value));
		// The loading indicator is still showing while the purchase is in progress.
		assertEquals(View.VISIBLE, indicator(dialog));

		TextView room = main.findViewById(R.id.tv_slot_room);
		// The room appears only after the purchase and the join have been answered, so the test
		// polls rather than asserting at once.
		waitFor(() -> room.getVisibility() == View.VISIBLE);
		// The room line holds the machine's name, any room number and a single-digit player count.
		assertTrue(room.getText().toString(), room.getText().toString().matches("CRAYFISH CLASSIC\nROOM \\d+, \\d PLAYERS"));
		assertFalse(dialog.isShowing());
		// The server's copy of the achievement replaced the user's level 0.
		assertEquals(1, core.currentUser.userAchievements.get(1).level);

		// The indicator is only expected to be hidden once the main looper's clock moves on two
		// seconds, so hiding it may be posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, indicator(dialog));
	}

	@Test
	public void tooFewPointsOpenTheOutOfChipsDialog() {
		PurchaseSlotMachineDialog dialog = buy(2);
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, indicator(dialog));
		Dialog outOfChips = ShadowDialog.getLatestDialog();
		assertTrue(outOfChips.isShowing());
		// The shortfall is the price minus the cached points: 50,000 - 25,000 = 25,000.
		assertEquals("You need 25,000 more chips for this.", text(outOfChips, R.id.tv_message));
		assertEquals(View.GONE, outOfChips.findViewById(R.id.btn_right).getVisibility());
	}

	@Test
	public void machineForANewerAppAsksForAnUpdateAndSendsNoPurchase() {
		// Its price equals the user's points, which would be enough.
		PurchaseSlotMachineDialog dialog = buy(3);
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, indicator(dialog));
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("UPDATE NEEDED!", text(update, R.id.tv_title));

		// The update dialog's right button closes it and starts the store listing for the app's
		// package through the application.
		update.findViewById(R.id.btn_right).performClick();
		assertFalse(update.isShowing());
		assertEquals("market://details?id=itembox.crayfish.x", shadowOf(core).getNextStartedActivity().getDataString());
	}

	@Test
	public void refusedPurchaseShowsTheServersMessageAndCloses() {
		// The cached balance is out of date: the server still has 25,000.
		core.currentUser.bankAccount.points = 1000000;
		// With 1,000,000 cached points the dialog's own check passes and the purchase is sent, but
		// the server compares 50,000 with its 25,000 and refuses.
		PurchaseSlotMachineDialog dialog = buy(2);
		assertEquals(View.VISIBLE, indicator(dialog));
		waitFor(() -> !dialog.isShowing());
		assertEquals("You need more chips to buy Deep Sea Gold.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, indicator(dialog));
		// After a refusal the achievement stays at level 0 and no room is shown.
		assertEquals(0, core.currentUser.userAchievements.get(1).level);
		assertEquals(View.GONE, main.findViewById(R.id.tv_slot_room).getVisibility());
	}
}
