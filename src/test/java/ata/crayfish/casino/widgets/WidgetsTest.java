/*
 * Checks three widgets on their own, each built on a MainActivity. The tests cover
 * VideoWatchDialog's listener calls for each way the dialog can be closed, SlotMachineRewards'
 * number formatting when it is given fewer values than it has text views, and the state
 * RelationshipsView is left in after reset().
 */
package ata.crayfish.casino.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own freshly set-up
	 * activity.
	 */
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void videoDialogReportsEachWayOutOnce() {
		final List<String> heard = new ArrayList<String>();
		VideoWatchDialog.ActionListener listener = new VideoWatchDialog.ActionListener() {
			@Override
			public void onConfirm() {
				heard.add("confirm");
			}

			@Override
			public void onCancel() {
				heard.add("cancel");
			}
		};
		VideoWatchDialog confirmed = new VideoWatchDialog(main, 12500, listener);
		confirmed.show();
		// The reward 12500 is shown with a grouping separator, as 12,500.
		assertEquals("12,500", ((TextView) confirmed.findViewById(R.id.reward_amount)).getText().toString());
		// Showing the dialog has already started the collect animation.
		assertTrue(((AnimationDrawable) ((ImageView) confirmed.findViewById(R.id.collect_animation)).getDrawable()).isRunning());
		confirmed.findViewById(R.id.btn_confirm).performClick();

		VideoWatchDialog declined = new VideoWatchDialog(main, 1, listener);
		declined.show();
		declined.findViewById(R.id.btn_cancel).performClick();

		VideoWatchDialog backedOut = new VideoWatchDialog(main, 1, listener);
		backedOut.show();
		// Back counts as cancelling, the same as the cancel button.
		backedOut.onBackPressed();

		// Cancel messages are delivered through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// One confirm and two cancels, in that order, show that each exit is reported once and
		// that confirming does not also report a cancel.
		assertEquals(Arrays.asList("confirm", "cancel", "cancel"), heard);
		assertFalse(confirmed.isShowing() || declined.isShowing() || backedOut.isShowing());
	}

	@Test
	public void rewardsShowZeroWhereValuesAreMissing() {
		// Built with null attributes, as when it is made in code rather than from a layout.
		SlotMachineRewards rewards = new SlotMachineRewards(main, null);
		rewards.setRewards(Arrays.asList(1234567));
		// The value is shown in thousands with two decimals: 1,234.567 rounds to 1,234.57K.
		assertEquals("1,234.57K", rewards.rewardTextViews[0].getText().toString());
		// The list holds one value, so the second and third text views fall back to 0.
		assertEquals("0", rewards.rewardTextViews[1].getText().toString());
		assertEquals("0", rewards.rewardTextViews[2].getText().toString());
	}

	@Test
	public void relationshipsResetLeavesOnlyTheIndicator() {
		RelationshipsView view = new RelationshipsView(main, null) {
		};
		view.btnRetry.setVisibility(View.VISIBLE);
		view.noRelationBkg.setVisibility(View.VISIBLE);
		// reset() hides the retry button, the background and the list that were shown, leaving
		// only the loading indicator visible.
		view.reset();
		assertEquals(View.VISIBLE, view.loadingIndicator.getVisibility());
		assertEquals(View.GONE, view.btnRetry.getVisibility());
		assertEquals(View.GONE, view.noRelationBkg.getVisibility());
		assertEquals(View.GONE, view.getRelationshipList().getVisibility());
		// The list's empty view is the no-relation item, so an empty list shows that item.
		assertEquals(R.id.rl_no_relation_item, view.getRelationshipList().getEmptyView().getId());
	}
}
