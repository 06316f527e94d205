/*
 * Starts the server through ReplacementServer and asks the package manager for the package's
 * launch intent. It then loads the intent's target class by name and drives that activity through
 * setup with the same intent. The output is the activity title and a text outline of its visible
 * views. The server is stopped in finally even if setup throws.
 */
package com.daldeto.benkeinfosys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.daldeto.benkeinfosys.server.ReplacementServer;

/** The README's start: the replacement server, then the manifest's launcher activity; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.daldeto.benkeinfosys");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class
					.forName(launch.getComponent().getClassName());
			// Passing the launch intent gives the activity the same intent a real launch would.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
			print(activity.findViewById(android.R.id.content));
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first and returns at once for a view that is not visible, which
	 * skips all of its children too. A clickable TextView, such as a button, prints in brackets.
	 * An empty text prints as a blank bracket whether it is clickable or not.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			String kind = view.isClickable() ? "[" + text + "]" : text.toString();
			System.out.println(text.length() == 0 ? "[          ]" : kind);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
