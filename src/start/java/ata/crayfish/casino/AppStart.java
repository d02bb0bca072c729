package ata.crayfish.casino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ata.stubs.GameServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher would, against the stand-in server (left out with
 * -Dserver=off), runs the main looper until the app settles, prints what each screen shows and
 * writes a PNG of it to target/. With -Dscreen=promo the main screen's "More games" control then
 * opens the cross-promotion screen (target/CrossPromo.png). With -Dlisten=N it then runs N seconds
 * more, printing each notification a push posts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		CasinoApplication core = CasinoApplication.sharedApplication;
		if (!"off".equals(System.getProperty("server"))) {
			GameServer.start(core.metaData.serverPort());
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(core, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		View retry = login.findViewById(itembox.crayfish.x.R.id.btn_retry);
		while (!login.isFinishing() && retry.getVisibility() != View.VISIBLE) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		Activity screen = login;
		if (login.isFinishing()) {
			screen = Robolectric.buildActivity(MainActivity.class, shadowOf(core).getNextStartedActivity()).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		show(screen, screen.getClass().getSimpleName());
		if ("promo".equals(System.getProperty("screen")) && screen instanceof MainActivity) {
			screen.findViewById(itembox.crayfish.x.R.id.btn_more_games).performClick();
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
			show(screen, "CrossPromo");
		}
		listen(core, Long.getLong("listen", 0));
	}

	/** Keeps the app running that many seconds, printing each notification a push posts. */
	static void listen(CasinoApplication core, long seconds) throws Exception {
		NotificationManager manager = (NotificationManager) core.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<Notification> printed = new HashSet<Notification>();
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Notification notification : shadowOf(manager).getAllNotifications()) {
				if (printed.add(notification)) {
					System.out.println("== notification");
					print(notification.contentView.apply(core, null));
				}
			}
		}
	}

	static void show(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + name);
		print(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		String file = "target/" + name + ".png";
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + file + ")");
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
