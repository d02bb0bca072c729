package ata.core.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs short background work off the main thread.
 */
public class AsyncTask {

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
