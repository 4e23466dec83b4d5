package com.zennenor.android.rasmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests need to drive screens: the texts on screen and waiting for the app's threads. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper and the app's threads until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms, about 10 s of sleep. The main looper is idled before each check so
		// posted main-thread work runs first.
		for (int waited = 0; waited < 10000; waited += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// A real sleep gives the app's background threads time; idling the main looper alone
			// does not run them.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The next activity the app starts, waiting for it as {@link #waitFor} does. */
	public static Intent nextStartedActivity(Application app) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it for the
		// caller.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of the visible text views, in view-tree order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
	}

	public static List<String> texts(View view, List<String> out) {
		// A hidden or gone view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
