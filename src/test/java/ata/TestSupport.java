/*
 * Shared test helpers: waitFor runs the main looper until a condition holds, login starts
 * GameServer on the app's configured port and runs setupApplication to its callback, and Result
 * records a RemoteClient callback's outcome so waitFor can poll it.
 */
package ata;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ata.core.clients.RemoteClient;
import ata.crayfish.casino.CasinoApplication;
import ata.stubs.GameServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Runs the main looper while background calls finish, and logs in against the stand-in server.
 */
public class TestSupport {

	/**
	 * Each round runs what is queued on the main looper and sleeps 5 ms so background threads can
	 * post their results; after ten seconds without the condition the test fails.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static CasinoApplication startServer() throws Exception {
		CasinoApplication core = CasinoApplication.sharedApplication;
		GameServer.start(core.metaData.serverPort());
		return core;
	}

	public static CasinoApplication login() throws Exception {
		final CasinoApplication core = startServer();
		final Result<JSONObject> result = new Result<JSONObject>();
		core.setupApplication(null, null, result);
		// setupApplication reports through result, so the wait ends on its first callback, and a
		// failure becomes a test failure carrying its reason.
		waitFor(result::done);
		if (result.failure != null) {
			fail(result.failure.reason);
		}
		return core;
	}

	/**
	 * A callback that keeps what it got.
	 */
	public static class Result<T> implements RemoteClient.Callback<T> {
		public int calls;
		public T value;
		public RemoteClient.Failure failure;

		@Override
		public void onSuccess(T value) {
			calls++;
			this.value = value;
		}

		@Override
		public void onFailure(RemoteClient.Failure failure) {
			calls++;
			this.failure = failure;
		}

		/**
		 * True after either callback; calls also lets a test check that only one callback came.
		 */
		public boolean done() {
			return calls > 0;
		}
	}
}
