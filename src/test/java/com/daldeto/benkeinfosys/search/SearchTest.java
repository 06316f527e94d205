/*
 * Checks the search flow that starts from the menu's search bar. A keyword opens the search
 * screen, which loads a web search for it. When the keyword matches a company, the screen instead
 * shows a result layout with that company's site and app pictures. follow taps a picture and
 * builds whatever activity its intent names, so the site and app screens are reached the way a
 * user reaches them. The download button is checked through its dialog and the shadow
 * DownloadManager, and every screen is checked to close by its back button and by the back key.
 */
package com.daldeto.benkeinfosys.search;

import static android.os.Looper.getMainLooper;
import static com.daldeto.benkeinfosys.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.BKMenuActivity;
import com.daldeto.benkeinfosys.BKSearchActivity;
import com.daldeto.benkeinfosys.BKSearchResultActivity;
import com.daldeto.benkeinfosys.BKSearchResultHtmlActivity;
import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithReplacementServer {

	/**
	 * Prefix of the picture addresses; each image view's tag must equal this prefix plus the file
	 * name.
	 */
	private static final String IMAGES = "http://infosys-app.example/index/images/company/";

	/** The search screen as the menu's search button starts it. */
	private static BKSearchActivity search(String keyword) {
		BKMenuActivity menu = Robolectric.setupActivity(BKMenuActivity.class);
		((EditText) menu.findViewById(R.id.activity_main_searchEditText)).setText(keyword);
		menu.findViewById(R.id.activity_main_searchBar_searchButton).performClick();
		return next(menu, BKSearchActivity.class);
	}

	private static BKSearchActivity searchWithResult() {
		BKSearchActivity s = search("陶瓷");
		// The has-result web view exists only in the matching layout, so its presence shows a
		// match was found.
		TestSupport.waitFor(() -> s.findViewById(R.id.activity_main_search_webView_has_result) != null);
		return s;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent's component name, so one helper serves both result
			// screens; a missing class turns into a test failure.
			return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String loadedUrl(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void keywordWithMatchesShowsBaiduAndFirstCompanysPictures() {
		BKSearchActivity s = searchWithResult();
		assertEquals("http://www.baidu.com/s?wd=陶瓷&ie=utf-8",
				loadedUrl(s, R.id.activity_main_search_webView_has_result));
		ImageView site = (ImageView) s.findViewById(R.id.activity_main_search_webImageView_has_result);
		ImageView app = (ImageView) s.findViewById(R.id.activity_main_search_appImageView_has_result);
		// Pictures arrive asynchronously, so the drawables are awaited before the tags, which
		// carry each picture's address, are compared.
		TestSupport.waitFor(() -> site.getDrawable() != null && app.getDrawable() != null);
		assertEquals(IMAGES + "jiadeli_web.png", site.getTag());
		assertEquals(IMAGES + "jiadeli_app.png", app.getTag());
	}

	@Test
	public void keywordWithoutMatchesShowsBaiduOnly() {
		BKSearchActivity s = search("汽车");
		// This keyword matches no company, so the plain layout's web view is the one awaited.
		TestSupport.waitFor(() -> loadedUrl(s, R.id.activity_main_search_webView) != null);
		assertEquals("http://www.baidu.com/s?wd=汽车&ie=utf-8", loadedUrl(s, R.id.activity_main_search_webView));
		// Null shows the result layout was never used.
		assertNull(s.findViewById(R.id.activity_main_search_webView_has_result));
	}

	@Test
	public void sitePictureOpensTheCompanySite() {
		BKSearchResultActivity site = follow(searchWithResult(), R.id.activity_main_search_webImageView_has_result);
		assertEquals("http://www.jiadeli.example/", loadedUrl(site, R.id.activity_main_search_result_webView));
	}

	@Test
	public void appPictureShowsTheAppPageAndDownloadsOnConfirm() {
		BKSearchResultHtmlActivity app = follow(searchWithResult(), R.id.activity_main_search_appImageView_has_result);
		assertEquals("佳德利", ((TextView) app.findViewById(R.id.activity_company_detail_titleTextView)).getText());
		assertEquals("http://infosys-app.example/index/h5/jiadeli.html",
				loadedUrl(app, R.id.activity_company_detail_webView));
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

		// Each tap opens a new dialog, so clickDownload is called again before each button press.
		assertEquals("确度要下载该软件吗？", shadowOf(clickDownload(app)).getTitle());
		clickDownload(app).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Cancelling queues no request and shows no toast.
		assertEquals(0, dm.getRequestCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		clickDownload(app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
		assertEquals("http://infosys-app.example/index/apk/jiadeli.apk", request.getUri().toString());
		// Only the end of the path is checked: the download folder plus the app's title as the
		// file name.
		assertTrue(request.getDestination().getPath().endsWith("/Download/佳德利.apk"));
		assertEquals("软件下载中，请稍候", ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog clickDownload(Activity a) {
		a.findViewById(R.id.activity_company_detail_downloadButton).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backButtonAndBackKeyCloseEachSearchScreen() {
		BKSearchActivity s = searchWithResult();
		s.findViewById(R.id.activity_main_search_backButton).performClick();
		assertTrue(s.isFinishing());
		// A fresh screen is needed for the key test, because the one above is already finishing.
		assertClosesOnBackKey(searchWithResult());

		BKSearchResultActivity site = follow(searchWithResult(), R.id.activity_main_search_webImageView_has_result);
		site.findViewById(R.id.activity_main_search_result_backButton).performClick();
		assertTrue(site.isFinishing());
		assertClosesOnBackKey(follow(searchWithResult(), R.id.activity_main_search_webImageView_has_result));

		BKSearchResultHtmlActivity app = follow(searchWithResult(), R.id.activity_main_search_appImageView_has_result);
		app.findViewById(R.id.activity_company_detail_backButton).performClick();
		assertTrue(app.isFinishing());
		assertClosesOnBackKey(follow(searchWithResult(), R.id.activity_main_search_appImageView_has_result));
	}

	private static void assertClosesOnBackKey(Activity a) {
		// An activity tracks back on key down and acts on key up, so both events are sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idles the main looper so any finish posted by the key handling has run.
		shadowOf(getMainLooper()).idle();
		assertTrue(a.getClass().getSimpleName(), a.isFinishing());
	}
}
