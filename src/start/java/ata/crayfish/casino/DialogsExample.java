/*
 * Logs in, builds the main screen with an empty fragment added under the tag "lobby", then shows
 * in turn a purchase dialog for the first machine the user has not unlocked, the video offer
 * dialog, a rewards row and a FriendsView. Dialogs go through print, which shows each one and then
 * walks its decor view with AppStart.print. The two views are added to the screen's content and
 * printed only once waitFor sees the friends list lay out its three rows.
 */
package ata.crayfish.casino;

import static ata.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import ata.TestSupport;
import ata.crayfish.casino.models.slots.SlotRuleSet;
import ata.crayfish.casino.widgets.PurchaseSlotMachineDialog;
import ata.crayfish.casino.widgets.RelationshipsView;
import ata.crayfish.casino.widgets.SlotMachineRewards;
import ata.crayfish.casino.widgets.VideoWatchDialog;
import ata.crayfish.models.UserAchievement;

import itembox.crayfish.x.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The casino's dialogs and widgets on the main screen, after logging in to the stand-in server:
 * buying a locked machine, the video offer, the rewards row and a friends list. Prints what each
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsExample {

	/** A friends list: the kind of screen the relationships widget is made for. */
	static class FriendsView extends RelationshipsView {
		/**
		 * Fills the inherited list from the given names and hides the inherited loading indicator,
		 * since the rows are already at hand when the view is built.
		 */
		FriendsView(Context context, List<String> friends) {
			super(context, null);
			relationshipList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, friends));
			loadingIndicator.setVisibility(View.GONE);
		}
	}

	@Test
	public void show() throws Exception {
		CasinoApplication core = TestSupport.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A plain Fragment with no view, committed with commitNow so it is attached before the
		// purchase dialog is given it.
		Fragment lobby = new Fragment();
		main.getSupportFragmentManager().beginTransaction().add(lobby, "lobby").commitNow();

		for (SlotRuleSet machine : core.techTree.getSlotRuleSets()) {
			UserAchievement unlocked = core.currentUser.userAchievements.get(machine.getUnlockAchievementId());
			// A machine counts as locked when the user has no record of its unlock achievement or
			// holds it below the required level, e.g. level 2 against a required 3. The break
			// below means only the first locked machine is tried.
			if (unlocked == null || unlocked.level < machine.getUnlockAchievementLevel()) {
				final PurchaseSlotMachineDialog purchase = new PurchaseSlotMachineDialog(main, machine, lobby);
				print("PurchaseSlotMachineDialog: " + machine.getName() + ", " + core.currentUser.bankAccount.points + " points", purchase);
				purchase.findViewById(R.id.btn_buy).performClick();
				// Tapping buy is expected to dismiss the dialog; waitFor runs the main looper
				// until it does and fails after ten seconds, and the two further idle seconds let
				// what follows the purchase settle before the main container is printed.
				waitFor(() -> !purchase.isShowing());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				System.out.println("== after BUY NOW");
				AppStart.print(main.findViewById(R.id.main_container));
				break;
			}
		}

		print("VideoWatchDialog", new VideoWatchDialog(main, 2500, null));

		SlotMachineRewards rewards = new SlotMachineRewards(main, null);
		rewards.setRewards(Arrays.asList(500, 1234567));
		FriendsView friends = new FriendsView(main, Arrays.asList("Ana", "Bo", "Cyd"));
		main.addContentView(rewards, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		main.addContentView(friends, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
		// Rows exist only after a layout pass, so waiting for three children, one per name, keeps
		// the friends list from printing with no rows.
		waitFor(() -> friends.getRelationshipList().getChildCount() == 3);
		System.out.println("== SlotMachineRewards [500, 1234567]");
		AppStart.print(rewards);
		System.out.println("== FriendsView (a RelationshipsView)");
		AppStart.print(friends);
	}

	/**
	 * The dialog is shown before its decor view is walked, so the printed text is what the showing
	 * dialog lays out; it is left showing afterwards.
	 */
	private static void print(String title, Dialog dialog) {
		dialog.show();
		System.out.println("== " + title);
		AppStart.print(dialog.getWindow().getDecorView());
	}
}
