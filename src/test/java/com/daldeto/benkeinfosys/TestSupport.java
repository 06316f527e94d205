package com.daldeto.benkeinfosys;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Waits for the app's worker threads while running the main looper, as the app's Handlers need; follows its screens. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Idles the main looper until done holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier done) {
		// Ten-second deadline. It is checked only after done, so done always gets at least one
		// look.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the Handler messages that worker threads have posted, before done
			// is checked.
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// A short sleep between idles gives the worker threads time without busy spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Follows the intent the activity started last, checking its target. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Null if nothing was started, and that fails at getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen that a tap on the menu's button starts. */
	public static <T extends Activity> T fromMenu(int menuButtonId, Class<T> cls) {
		BKMenuActivity menu = Robolectric.setupActivity(BKMenuActivity.class);
		menu.findViewById(menuButtonId).performClick();
		return next(menu, cls);
	}

	/** The row titles once the list's adapter differs from old. */
	public static List<String> titles(Activity activity, int listId, ListAdapter old, int titleId) {
		ListView list = activity.findViewById(listId);
		// Waits for a different adapter, not just any adapter, so rows from before the reload are
		// never read.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With no convertView, each row is built fresh, so this works even for rows that are
			// not on screen.
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return titles;
	}
}
