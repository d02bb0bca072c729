/*
 * Carries one call from the worker thread back to the caller. perform queues work on a shared
 * pool, asks the RemoteClient to send the task, and posts the Result to the main looper.
 * Subclasses supply processResponse, and the inner Result classes reach this delegate's callback.
 */
package ata.core.clients;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;

/**
 * Turns one call's HTTP answer into a Result and hands it to the callback on the main thread.
 */
abstract class RemoteClientDelegate<T> {

	/**
	 * Shared by all delegates; a cached pool starts a thread for each concurrent call and reuses
	 * idle ones.
	 */
	private static final ExecutorService REQUESTS = Executors.newCachedThreadPool();

	protected final Context context;
	protected final RemoteClient.Callback<T> callback;
	private final RemoteClient remote;

	abstract class Result {
		public abstract void passToCallback();
	}

	class SuccessResult extends Result {
		protected final T result;

		SuccessResult(T result) {
			this.result = result;
		}

		@Override
		public void passToCallback() {
			// A null callback makes the call fire-and-forget, as PushNotificationManager uses it.
			if (callback == null) {
				return;
			}
			try {
				callback.onSuccess(result);
			} catch (RemoteClient.FriendlyException e) {
				callback.onFailure(e.makeFailure());
			}
		}
	}

	class FailureResult extends Result {
		private final RemoteClient.Failure failure;

		FailureResult(RemoteClient.Failure failure) {
			this.failure = failure;
		}

		FailureResult(String friendlyMessage, Exception cause) {
			this(new RemoteClient.Failure(friendlyMessage, cause));
		}

		@Override
		public void passToCallback() {
			if (callback != null) {
				callback.onFailure(failure);
			}
		}
	}

	RemoteClientDelegate(Context context, RemoteClient.Callback<T> callback, RemoteClient remote) {
		this.context = context;
		this.callback = callback;
		this.remote = remote;
	}

	protected abstract Result processResponse(HttpResponse response) throws IOException;

	void perform(final RemoteTaskParams task) {
		REQUESTS.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = remote.send(task, RemoteClientDelegate.this);
				// The Result is built on the worker thread, but passToCallback runs on the main
				// thread through a Handler bound to the main looper.
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						result.passToCallback();
					}
				});
			}
		});
	}
}
