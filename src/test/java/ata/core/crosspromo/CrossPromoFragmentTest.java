package ata.core.crosspromo;

import static ata.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ata.TestSupport;
import ata.core.clients.RemoteClient;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.MainActivity;
import ata.stubs.GameServer;

import itembox.crayfish.x.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CrossPromoFragmentTest {

	private CasinoApplication core;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		core = TestSupport.login();
		// The app's media client calls port 80, which only root may serve: the stand-in serves the
		// same images on its own port, so no test depends on port 80.
		core.mediaRemoteClient = new RemoteClient("http", core.metaData.mediaUrl(), core.metaData.serverPort(),
				RemoteClient.Method.GET);
		// A store app that takes the promo links.
		ComponentName store = new ComponentName("store.app", "store.app.Details");
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("market");
		shadowOf(core.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(core.getPackageManager()).addIntentFilterForActivity(store, links);
	}

	/** Opens the promo screen with the main screen's control and waits for the list's rows. */
	private RecyclerView open(int rows) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.btn_more_games).performClick();
		return list(rows);
	}

	private RecyclerView list(int rows) {
		waitFor(() -> main.findViewById(R.id.recycler_view) != null);
		RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
		layoutUntil(() -> list.getChildCount() == rows);
		return list;
	}

	/** Lets the main looper's clock run, so layout passes and delayed posts happen. */
	private static void layoutUntil(java.util.function.BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	private static View row(RecyclerView list, int position, int id) {
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
	}

	@Test
	public void listsPromosWithFooterAndTapOpensTheReturnedLink() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "itembox.crayfish.bingo";
		shadowOf(core.getPackageManager()).installPackage(installed);

		RecyclerView list = open(4);
		assertEquals("Crayfish Poker", ((TextView) row(list, 0, R.id.title)).getText().toString());
		assertEquals("Daubing cards, daily prizes", ((TextView) row(list, 1, R.id.description)).getText().toString());
		assertEquals("Crayfish Solitaire", ((TextView) row(list, 2, R.id.title)).getText().toString());
		// The last row is the footer.
		assertNull(row(list, 3, R.id.title));
		// The installed game is marked; the others offer the download.
		assertFalse(row(list, 1, R.id.state_icon).isEnabled());
		assertTrue(row(list, 0, R.id.state_icon).isEnabled());
		// The logos come from the media server (8 pixels wide, the placeholder 64).
		ImageView logo = (ImageView) row(list, 0, R.id.icon);
		layoutUntil(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 8);

		// The banners advance by themselves.
		ViewPager pager = (ViewPager) main.findViewById(R.id.banners_pager);
		assertEquals(3, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, pager.getCurrentItem());
		// and go on after the screen is paused and resumed.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(2, pager.getCurrentItem());

		row(list, 2, R.id.state_icon).performClick();
		waitFor(() -> shadowOf(core).peekNextStartedActivity() != null);
		Intent link = shadowOf(core).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=itembox.crayfish.solitaire&referrer=channel_id%3D16%26clicked_view%3D1",
				link.getDataString());

		// Close goes back to the main screen.
		main.findViewById(R.id.btn_close).performClick();
		waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertNull(main.findViewById(R.id.recycler_view));
	}

	@Test
	public void failedListShowsTheErrorToast() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		core.remoteClient = new RemoteClient(core.metaData.serverUrl(), closedPort);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_more_games).performClick();
		waitFor(() -> "Error occurred".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.loading_indicator).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());
	}

	@Test
	public void loadingRowFollowsThePendingLinkRequest() throws Exception {
		RecyclerView list = open(4);
		// The stand-in answers nothing while its lock is held, so the link request stays pending.
		synchronized (GameServer.start(core.metaData.serverPort())) {
			list.findViewHolderForAdapterPosition(1).itemView.performClick();
			layoutUntil(() -> row(list, 1, R.id.loading_indicator).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, row(list, 1, R.id.state_icon).getVisibility());

			// Another tap meanwhile starts no request and leaves the loading row where it is.
			row(list, 0, R.id.state_icon).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(View.VISIBLE, row(list, 1, R.id.loading_indicator).getVisibility());
			assertEquals(View.GONE, row(list, 0, R.id.loading_indicator).getVisibility());
		}
		waitFor(() -> shadowOf(core).peekNextStartedActivity() != null);
		assertEquals("market://details?id=itembox.crayfish.bingo&referrer=channel_id%3D16%26clicked_view%3D1",
				shadowOf(core).getNextStartedActivity().getDataString());
		layoutUntil(() -> row(list, 1, R.id.state_icon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 1, R.id.loading_indicator).getVisibility());

		// The next tap loads its own link.
		row(list, 0, R.id.state_icon).performClick();
		waitFor(() -> shadowOf(core).peekNextStartedActivity() != null);
		assertTrue(shadowOf(core).getNextStartedActivity().getDataString().contains("itembox.crayfish.poker"));
	}

	@Test
	public void screenRestoredInANewProcessDropsTheLinkRequestItLost() throws Exception {
		RecyclerView list = open(4);
		Bundle saved = new Bundle();
		synchronized (GameServer.start(core.metaData.serverPort())) {
			list.findViewHolderForAdapterPosition(1).itemView.performClick();
			layoutUntil(() -> row(list, 1, R.id.loading_indicator).getVisibility() == View.VISIBLE);
			controller.pause().saveInstanceState(saved);
		}
		// A new activity has none of the old one's loaders, as after the process was restarted.
		main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		RecyclerView restored = list(4);
		assertEquals(View.GONE, row(restored, 1, R.id.loading_indicator).getVisibility());
		assertEquals(View.VISIBLE, row(restored, 1, R.id.state_icon).getVisibility());
	}
}
