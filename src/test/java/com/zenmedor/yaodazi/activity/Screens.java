package com.zenmedor.yaodazi.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenmedor.yaodazi.TestSupport;

/**
 * Runs the screens of these tests. The swinging logo (splash, loading dialog) animates forever, so
 * frames wait for the clock (a paused Choreographer); the main looper's clock is then moved on in
 * small steps while the app's worker threads answer.
 */
class Screens {

	static void reset() {
		TestSupport.reset();
		ShadowChoreographer.setPaused(true);
	}

	/** One step: 50 ms of the app's clock, 20 ms of real time for its worker threads. */
	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void run(int steps) {
		for (int i = 0; i < steps; i++) {
			step();
		}
	}

	/** The next screen the activity starts, waiting up to 150 steps; null if none. */
	static Intent nextScreen(Activity activity) {
		for (int i = 0; i < 150; i++) {
			step();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}
}
