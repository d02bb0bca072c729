/*
 * Tests PollingConnection with a scheduler that records each scheduled poll instead of running it
 * and a Client that answers from a queue, so the test steps through polls by hand with runLast.
 * Poll, the subclass under test, takes both the next delay and the since parameter from the
 * answer's next field. One test checks the sequence of delays over failures and successes; the
 * other checks pause, resume and restart on a new executor.
 */
package ata.core.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollingConnectionTest {

	/** Keeps the scheduled polls; the test runs them. */
	private static class Scheduler extends ScheduledThreadPoolExecutor {
		final List<Long> delays = new ArrayList<Long>();
		final List<Runnable> polls = new ArrayList<Runnable>();

		Scheduler() {
			super(1);
		}

		@Override
		public ScheduledFuture<?> schedule(Runnable poll, long delay, TimeUnit unit) {
			delays.add(delay);
			polls.add(poll);
			return null;
		}

		/**
		 * Runs the most recently scheduled poll; each run schedules the next one, so repeated
		 * calls walk the chain.
		 */
		void runLast() {
			polls.get(polls.size() - 1).run();
		}
	}

	/** Answers each call with the next queued answer: a JSONObject or a Failure. */
	private static class Server implements Client {
		final List<Object> answers = new ArrayList<Object>();
		final List<Bundle> calls = new ArrayList<Bundle>();

		public void performRemoteCall(String path, Bundle parameters, Map<String, String> requestProperties, RemoteClient.Callback<JSONObject> callback) {
		}

		/**
		 * Takes the next answer in order; an empty queue makes remove throw
		 * IndexOutOfBoundsException, so each test queues at least as many answers as it makes
		 * calls.
		 */
		public void performRemoteCall(String path, Bundle parameters, RemoteClient.Callback<JSONObject> callback) {
			calls.add(parameters);
			Object answer = answers.remove(0);
			try {
				if (answer instanceof JSONObject) {
					callback.onSuccess((JSONObject) answer);
				} else {
					callback.onFailure((RemoteClient.Failure) answer);
				}
			} catch (RemoteClient.FriendlyException e) {
				callback.onFailure(e.makeFailure());
			}
		}

		public void performRemoteCall(String path, RemoteClient.Callback<JSONObject> callback) {
		}

		public void performBinaryRemoteCall(String path, RemoteClient.Callback<InputStream> callback) {
		}

		public void performBinaryRemoteCall(String path, Bundle parameters, RemoteClient.Callback<InputStream> callback) {
		}

		public void performBinaryRemoteCall(String path, Bundle parameters, Map<String, String> requestProperties, RemoteClient.Callback<InputStream> callback) {
		}
	}

	private static class Poll extends PollingConnection {
		Poll(Client client, Scheduler scheduler) {
			// The 5 and 60 show up in the expected delays as the initial delay and the ceiling of
			// the back-off.
			super(client, null, 5, 60, scheduler);
		}

		protected long getNextPollingTime(JSONObject result) throws JSONException {
			return result.getLong("next");
		}

		protected String getRemotePath() {
			return "game/poll";
		}

		/**
		 * Carries the answer's next value into since for the following call, checked on call 6
		 * below.
		 */
		protected Bundle updateParameters(Bundle params, JSONObject result) throws JSONException {
			params.putLong("since", result.getLong("next"));
			return params;
		}

		protected void onPollResult(JSONObject result) {
		}
	}

	private static final RemoteClient.Failure SERVER_DOWN = new RemoteClient.ServerFailure("down", null, 503);

	@Test
	public void serverFailuresBackOffUpToTheMaximum() throws JSONException {
		Server server = new Server();
		Scheduler scheduler = new Scheduler();
		Poll poll = new Poll(server, scheduler);
		for (int i = 0; i < 5; i++) {
			server.answers.add(SERVER_DOWN);
		}
		server.answers.add(new JSONObject().put("next", 7));
		server.answers.add(SERVER_DOWN);
		server.answers.add(new RemoteClient.Failure("no network"));

		// Trace: resume makes call 0 at once; its 503 schedules 10, twice the initial 5, and each
		// further 503 doubles it to 20, 40, then 80 capped to 60, and 60 again. Call 5 succeeds
		// with next 7, which becomes the delay; call 6's 503 starts over at 10, and call 7's
		// non-server failure waits 5.
		poll.resume();
		for (int i = 0; i < 7; i++) {
			scheduler.runLast();
		}
		// Success resets the back-off; a failure that is not the server's waits the initial delay.
		assertEquals(List.of(10L, 20L, 40L, 60L, 60L, 7L, 10L, 5L), scheduler.delays);
		assertEquals(7, server.calls.get(6).getLong("since"));
		assertTrue(server.calls.get(0).getBoolean("receive_group_announcement_enabled"));
	}

	@Test
	public void pausedPollsDropTheirCallAndResumeCallsAtOnce() throws JSONException {
		Server server = new Server();
		Scheduler scheduler = new Scheduler();
		Poll poll = new Poll(server, scheduler);
		server.answers.add(new JSONObject().put("next", 7));
		poll.resume();
		assertEquals(1, server.calls.size());

		poll.pause();
		// While paused, the scheduled poll runs but makes no call.
		scheduler.runLast();
		assertEquals(1, server.calls.size());

		server.answers.add(new JSONObject().put("next", 7));
		// Resuming calls the server at once rather than waiting for a scheduled poll.
		poll.resume();
		assertEquals(2, server.calls.size());

		scheduler.shutdown();
		// Reports false once its executor has been shut down.
		assertFalse(poll.resumeWithoutThrowingException());

		// The next poll went with the old executor; after a restart polling goes on on the new one.
		Scheduler next = new Scheduler();
		server.answers.add(new JSONObject().put("next", 7));
		// restart calls at once and schedules the following poll, 7 from the answer, on the new
		// scheduler only.
		poll.restart(next);
		assertEquals(3, server.calls.size());
		assertEquals(List.of(7L), next.delays);
	}
}
