package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Stand-in for the performance tracing service: traces time themselves into the device log.
 */
public class FirebasePerformance {

	private static final FirebasePerformance INSTANCE = new FirebasePerformance();

	public static FirebasePerformance getInstance() {
		return INSTANCE;
	}

	public Trace newTrace(String name) {
		return new Trace(name);
	}
}
