package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for a performance trace: stop() logs the time since start().
 */
public class Trace {

	private final String name;
	private long started;

	public Trace(String name) {
		this.name = name;
	}

	public void start() {
		started = SystemClock.elapsedRealtime();
	}

	public void stop() {
		Log.i("Trace", name + ": " + (SystemClock.elapsedRealtime() - started) + " ms");
	}
}
