/*
 * Tests the two WebView screens, the navigator and the reader, which share one browser bar.
 * browse() checks the URL a screen loaded and fetches that URL over HTTP to confirm the server's
 * page title. It then drives link following, the bar's back, forward, refresh and stop buttons,
 * and the Back key against the WebView shadow's history. A last test starts both screens offline
 * and taps every bar button and Back.
 */
package com.daldeto.benkeinfosys.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.navigator.BKNavigatorActivity;
import com.daldeto.benkeinfosys.networking.HttpClientUtil;
import com.daldeto.benkeinfosys.read.BKReadActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends WithReplacementServer {

	private static void back(Activity activity) {
		// A DOWN followed by an UP makes one full Back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The page the screen asked for is the one the server answers with title; a followed link stays in
	 * the WebView, the bar's buttons act on it, and Back goes back a page, then closes the screen.
	 */
	private static void browse(Activity screen, int webViewId, String url, String title) {
		WebView web = screen.findViewById(webViewId);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		// The shadow WebView loads no content, so the page is fetched directly to show that the
		// server serves it with this title.
		assertTrue(new HttpClientUtil().GetHttp(url).getResult().contains("<title>" + title + "</title>"));

		// The host's WebView keeps no history of its own: each page shown is pushed here.
		shadow.pushEntryToHistory(url);
		String link = "http://infosys-app.example/uc/a.aspx";
		// A true return means the client handled the link itself, and the next assertion shows it
		// loaded the link in this WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		// The history now holds url and then link, giving the previous and next buttons somewhere
		// to go.
		shadow.pushEntryToHistory(link);
		screen.findViewById(R.id.activity_read_browserNavBar_pre).performClick();
		assertEquals(url, web.getUrl());
		screen.findViewById(R.id.activtiy_read_browserNavBar_next).performClick();
		assertEquals(link, web.getUrl());
		screen.findViewById(R.id.activity_read_browserNavBar_refresh).performClick();
		// Exactly one reload is expected, so refresh must reload once and nothing earlier in this
		// flow may reload.
		assertEquals(1, shadow.getReloadInvocations());
		// Stop leaves nothing to assert; the click only has to complete.
		screen.findViewById(R.id.activtiy_read_browserNavBar_stop).performClick();

		// The first Back returns to url and keeps the screen open; the second, with no page left
		// behind url, finishes it.
		back(screen);
		assertEquals(url, web.getUrl());
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void navigatorBrowsesItsPage() {
		BKNavigatorActivity navigator = TestSupport.fromMenu(R.id.activity_main_button_2, BKNavigatorActivity.class);
		browse(navigator, R.id.activity_navigator_webView, "http://infosys-app.example/uc/uc.aspx", "导购");
	}

	@Test
	public void readBrowsesItsPageAndItsBackButtonCloses() {
		BKReadActivity read = TestSupport.fromMenu(R.id.activity_main_button_7, BKReadActivity.class);
		browse(read, R.id.activity_read_webView, "http://infosys-app.example/uc/default.aspx", "阅读");

		// A second instance is opened because the first is already finishing.
		BKReadActivity again = TestSupport.fromMenu(R.id.activity_main_button_7, BKReadActivity.class);
		again.findViewById(R.id.activity_read_backButton).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void barButtonsWorkAfterAnOfflineStart() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		for (Activity screen : new Activity[] { Robolectric.setupActivity(BKNavigatorActivity.class),
				Robolectric.setupActivity(BKReadActivity.class) }) {
			// The navigator uses the same bar ids as the reader, so one list of ids serves both
			// screens.
			for (int id : new int[] { R.id.activity_read_browserNavBar_pre, R.id.activtiy_read_browserNavBar_next,
					R.id.activity_read_browserNavBar_refresh, R.id.activtiy_read_browserNavBar_stop }) {
				screen.findViewById(id).performClick();
			}
			back(screen);
			// With no pages loaded, the first Back closes the screen.
			assertTrue(screen.isFinishing());
		}
	}
}
