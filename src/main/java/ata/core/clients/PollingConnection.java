/*
 * Polls a remote path again and again on a scheduled executor, where each response's callback
 * schedules the next call. After a success, the subclass handles the result and updates the
 * parameters, the delay goes back to its initial value, and the subclass picks the next wait. A
 * server failure doubles the delay up to maxDelay, while any other failure retries after the
 * initial delay. pause, resume and restart share the object lock with the scheduled task, and the
 * running flag keeps a single chain of calls alive. Subclasses supply the path, the timing, the
 * parameter updates and the result handling.
 */
package ata.core.clients;

import android.os.Bundle;

import ata.core.ATAApplication;
import ata.core.util.DebugLog;
import ata.core.util.ErrorMessage;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PollingConnection
{
	private static final String TAG = PollingConnection.class.getName();
	
	
	private final Client client;
	private final Bundle initialParams;
	/**
	 * Starts as the very same Bundle instance as initialParams, so the flag put before each call
	 * also shows up in initialParams. It is guarded by the object lock.
	 */
	protected Bundle currentParams;
	/**
	 * Delay in seconds, matching TimeUnit.SECONDS in reschedule. With initialDelay 5 and maxDelay
	 * 60, repeated server failures give waits of 10, 20, 40, 60, 60.
	 */
	private int currentDelay;
	private ScheduledExecutorService executorService;
	/**
	 * running is true while a call or scheduled task belongs to the live chain. paused stops new
	 * tasks from being scheduled or sent.
	 */
	private boolean running, paused;

	protected final RemoteClient.Callback<JSONObject> callback;
	
	public class ShutdownException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
	}
	
	public PollingConnection(Client client, Bundle params, int initialDelay, int maxDelay)
	{
		this(client, params, initialDelay, maxDelay, ATAApplication.WORKERS);
	}
	
	public PollingConnection(Client client, Bundle params, final int initialDelay, final int maxDelay, ScheduledExecutorService executorService)
	{
		this.client = client;
		this.currentDelay = initialDelay;
		this.currentParams = params;
		this.initialParams = params;
		this.executorService = executorService;

		callback = new RemoteClient.Callback<JSONObject>()
		{
			@Override
			public void onSuccess(JSONObject result) throws RemoteClient.FriendlyException
			{
				try
				{
					// The result is handled before the parameters are updated. If either throws,
					// the FriendlyException escapes before reschedule, so this method schedules no
					// next poll.
					onPollResult(result);
					synchronized (PollingConnection.this)
					{
						currentParams = updateParameters(currentParams, result);
						currentDelay = initialDelay;
					}
				}
				catch (final JSONException e)
				{
					throw new RemoteClient.FriendlyException(ErrorMessage.COULDNT_UPDATE.getMessage(), e);
				}
				reschedule(result);
			}
			
			@Override
			public void onFailure(RemoteClient.Failure failure)
			{
				onPollFailure(failure);
				if (failure instanceof RemoteClient.ServerFailure)
				{
					// Back off exponentially on server errors, up to maxDelay
					synchronized (PollingConnection.this) {
						// The doubled delay is also the wait used for this retry.
						currentDelay = Math.min(maxDelay, currentDelay * 2);
						reschedule(currentDelay);
					}
				}
				else
				{
					// Here currentDelay is not reset, so a later server failure keeps doubling
					// from the last backed-off value.
					reschedule(initialDelay);
				}
			}
		};
	}
	
	protected abstract long getNextPollingTime(JSONObject result) throws JSONException;

	protected synchronized void reschedule(long time)
	{
		try
		{
			// When the executor is shut down or polling is paused, running is cleared so a later
			// resume sends a call right away.
			if (!executorService.isShutdown() && !paused)
			{
				executorService.schedule(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (PollingConnection.this)
						{
							// Paused after scheduling: the task drops its call and clears running so
							// resume starts a new one. Under the lock, so a resume runs wholly before
							// or after this.
							if (paused)
							{
								running = false;
								return;
							}
							// A null currentParams throws NullPointerException on the put and is
							// replaced by a new Bundle that holds only the flag.
							try {
								currentParams.putBoolean("receive_group_announcement_enabled", true);
							} catch (NullPointerException e) {
								currentParams = new Bundle();
								currentParams.putBoolean("receive_group_announcement_enabled", true);
							}
							client.performRemoteCall(getRemotePath(), currentParams, callback);
						}
					}
				}, time, TimeUnit.SECONDS);
				// Set only after the schedule call returns. A rejection skips it and leaves
				// running as it was.
				running = true;
			}
			else
			{
				running = false;
			}
		}
		catch (final RejectedExecutionException e)
		{
			DebugLog.wtf(TAG, e.getLocalizedMessage());
		}
	}

	protected void reschedule(JSONObject result) throws RemoteClient.FriendlyException
	{
		try
		{
			// The subclass returns the wait in seconds, taken from the successful result.
			reschedule(getNextPollingTime(result));
		}
		catch (final JSONException e)
		{
			throw new RemoteClient.FriendlyException(ErrorMessage.COULDNT_UPDATE.getMessage(), e);
		}
	}
	
	protected abstract String getRemotePath();
	
	protected abstract Bundle updateParameters(Bundle currentParams, JSONObject result) throws JSONException;
	
	/**
	 * Replaces the parameters outright under the lock, without looking at any response.
	 */
	protected synchronized void updateParameters(Bundle parameters)
	{
		currentParams = parameters;
	}
	
	protected abstract void onPollResult(JSONObject result) throws RemoteClient.FriendlyException, JSONException;
	
	/**
	 * Empty by default. It runs before the backoff is worked out.
	 */
	protected void onPollFailure(RemoteClient.Failure failure)
	{}
	
	public synchronized void pause()
	{
		// Pausing cancels nothing: a task already scheduled sees the flag and drops its call, and
		// a callback still in flight schedules nothing because reschedule checks paused.
		paused = true;
	}
	
	public synchronized void restart(ScheduledExecutorService executorService)
	{
		this.executorService = executorService;
		// Polling starts again from the parameters the object was built with.
		this.currentParams = this.initialParams;
		// A poll waiting on the old executor was dropped with it, so resume calls at once.
		this.running = false;
		this.resume();
	}
	
	public synchronized void resume()
	{
		// resumeWithoutThrowingException handles the same case by returning false instead.
		if (executorService.isShutdown())
		{
			throw new ShutdownException();
		}
		paused = false;
		// If a chain is still running, it just carries on, which keeps resume from starting a
		// second, parallel chain.
		if (!running)
		{
			running = true;
			try {
				currentParams.putBoolean("receive_group_announcement_enabled", true);
			} catch (NullPointerException e) {
				currentParams = new Bundle();
				currentParams.putBoolean("receive_group_announcement_enabled", true);
			}
			client.performRemoteCall(getRemotePath(), currentParams, callback);
		}
	}
	
	/**
	 * Behaves like resume, but returns false instead of throwing when the executor is shut down.
	 */
	public synchronized boolean resumeWithoutThrowingException()
	{
		if (executorService.isShutdown())
		{
			return false;
		}
		paused = false;
		if (!running)
		{
			running = true;
			try {
				currentParams.putBoolean("receive_group_announcement_enabled", true);
			} catch (NullPointerException e) {
				currentParams = new Bundle();
				currentParams.putBoolean("receive_group_announcement_enabled", true);
			}
			client.performRemoteCall(getRemotePath(), currentParams, callback);
		}
		return true;
	}
}
