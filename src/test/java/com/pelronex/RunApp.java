package com.pelronex;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link AppLaunch} (the app's launcher under Robolectric against
 * the backend replacement) through JUnitCore. Robolectric's main-looper thread never ends, hence exit.
 */
public final class RunApp {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppLaunch.class);
		// Each failure's header and full trace go to stderr before the one-line summary.
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
		}
		System.out.println("[app] " + (result.wasSuccessful() ? "OK" : "FAILED"));
		// The exit status is 0 only when every test passed, so the command's caller can read the
		// result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
