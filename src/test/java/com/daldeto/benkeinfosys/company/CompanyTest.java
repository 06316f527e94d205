/*
 * Robolectric tests drive the company list and company detail screens against a replacement
 * server, reading the rows, tabs, started intents, dialogs, toasts and download requests the
 * screens leave behind. Most tests start from companiesShown, which waits until all three seeded
 * companies are listed, so row indexes 0, 1 and 2 stand for 佳德利, 华美瓷砖 and 木森家居. tapRow and
 * detailOf pass a row's intent on to a freshly built detail screen. The failure tests change the
 * server's data and put it back in a finally block, so later tests see the seed unchanged.
 */
package com.daldeto.benkeinfosys.company;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends WithReplacementServer {

	/** The company list as the menu's company button starts it. */
	private static BKCompanyActivity companies() {
		return TestSupport.fromMenu(R.id.activity_main_button_4, BKCompanyActivity.class);
	}

	private static BKCompanyActivity companiesShown() {
		BKCompanyActivity c = companies();
		// Waits for the unfiltered list in server order; every index a caller later taps depends
		// on this exact order.
		waitForRows(c, "佳德利", "华美瓷砖", "木森家居");
		return c;
	}

	/**
	 * The wait passes only when the whole list of appName values equals the given names, so a
	 * missing, extra or reordered row keeps it polling. With no adapter set the list counts as
	 * empty.
	 */
	private static void waitForRows(Activity c, String... names) {
		ListView list = (ListView) c.findViewById(R.id.activity_company_companyListView);
		TestSupport.waitFor(() -> {
			List<String> shown = new ArrayList<String>();
			// The adapter is read again on each pass because a tab reload can replace it while the
			// loop runs.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				shown.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("appName").toString());
			}
			return shown.equals(Arrays.asList(names));
		});
	}

	/** Taps row i; returns the screen it starts, or null. */
	private static Intent tapRow(Activity c, int i) {
		((ListView) c.findViewById(R.id.activity_company_companyListView)).performItemClick(null, i, i);
		// Robolectric takes the next started intent off its queue, or gives null when the tap
		// started no screen, as with a row that downloads in place.
		return shadowOf(c).getNextStartedActivity();
	}

	private static BKCompanyDetailActivity detailOf(BKCompanyActivity c, int row) {
		// The intent is not followed automatically, so the detail screen is built from it here;
		// setup takes it through create, start and resume.
		return Robolectric.buildActivity(BKCompanyDetailActivity.class, tapRow(c, row)).setup().get();
	}

	private static void pressBackKey(Activity a) {
		// A whole press, down then up, is sent. Idling the main looper then runs whatever the
		// press posted before the caller checks isFinishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void tabsFromTheServerFilterTheListByType() {
		BKCompanyActivity c = companiesShown();
		RadioGroup tabs = (RadioGroup) c.findViewById(R.id.rg_nav_content);
		// The tab labels come from the server's type list, with "全部" first as the unfiltered tab.
		assertEquals(3, tabs.getChildCount());
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText());
		assertEquals("陶瓷", ((TextView) tabs.getChildAt(1)).getText());
		assertEquals("家具", ((TextView) tabs.getChildAt(2)).getText());
		// Each tab reloads and narrows the rows, for example tab 2 leaves only 木森家居, and tab 0
		// brings back all three in their first order.
		tabs.getChildAt(2).performClick();
		waitForRows(c, "木森家居");
		tabs.getChildAt(1).performClick();
		waitForRows(c, "佳德利", "华美瓷砖");
		tabs.getChildAt(0).performClick();
		waitForRows(c, "佳德利", "华美瓷砖", "木森家居");
	}

	@Test
	public void rowOpensTheDetailPageWhoseButtonDownloadsTheApp() {
		// Row 0 is 佳德利. Its detail screen shows the title and loads the h5 page that the row's
		// intent carries.
		BKCompanyDetailActivity d = detailOf(companiesShown(), 0);
		assertEquals("佳德利", ((TextView) d.findViewById(R.id.activity_company_detail_titleTextView)).getText());
		assertEquals("http://infosys-app.example/index/h5/jiadeli.html",
				shadowOf((WebView) d.findViewById(R.id.activity_company_detail_webView)).getLastLoadedUrl());
		d.findViewById(R.id.activity_company_detail_downloadButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确度要下载该软件吗？", shadowOf(dialog).getTitle());
		// Idling lets the confirm click's work finish before the download manager is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Request 0 is the first download queued in this test. It is saved in the Download folder
		// under the company title plus ".apk".
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
				(DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
		assertEquals("http://infosys-app.example/index/apk/jiadeli.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/佳德利.apk"));
		assertEquals("软件下载中，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outsideCompanyDownloadsOnlyWithoutAnH5Page() {
		BKCompanyActivity c = companiesShown();
		// Row 2 has an h5 page, so the tap opens the detail screen and passes the page as the
		// "htmlFive" extra.
		Intent withPage = tapRow(c, 2);
		assertEquals(BKCompanyDetailActivity.class.getName(), withPage.getComponent().getClassName());
		assertEquals("http://infosys-app.example/index/h5/musen.html", withPage.getStringExtra("htmlFive"));

		// Row 1 has no h5 page, so the tap starts no screen and goes straight to the download
		// confirm dialog.
		assertNull(tapRow(c, 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确度要下载该软件吗？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
				(DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
		assertEquals("http://infosys-app.example/index/apk/huamei.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/华美瓷砖.apk"));
	}

	@Test
	public void backButtonAndBackKeyCloseTheCompanyScreens() {
		BKCompanyActivity c = companiesShown();
		// The list's back button and the back key must each close a list screen, so each path gets
		// its own screen.
		c.findViewById(R.id.activity_company_backButton).performClick();
		assertTrue(c.isFinishing());
		BKCompanyActivity other = companiesShown();
		pressBackKey(other);
		assertTrue(other.isFinishing());

		BKCompanyDetailActivity d = detailOf(companiesShown(), 0);
		d.findViewById(R.id.activity_company_detail_backButton).performClick();
		assertTrue(d.isFinishing());
		// The key first steps back through the page's history (two pages here), then closes the screen.
		BKCompanyDetailActivity paged = detailOf(companiesShown(), 0);
		WebView web = (WebView) paged.findViewById(R.id.activity_company_detail_webView);
		// Two history entries let the web view go back once. The first key press calls goBack
		// instead of finishing, and the second closes the screen.
		shadowOf(web).pushEntryToHistory("http://infosys-app.example/index/h5/jiadeli.html");
		shadowOf(web).pushEntryToHistory("http://infosys-app.example/index/h5/jiadeli-more.html");
		pressBackKey(paged);
		assertFalse(paged.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		pressBackKey(paged);
		assertTrue(paged.isFinishing());
	}

	@Test
	public void offlineListSaysTheNetworkIsWeak() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen reports the weak network and requests nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		BKCompanyActivity c = companies();
		assertEquals("网络不给力，请检查网络链接", ShadowToast.getTextOfLatestToast());
		// getLatestDialog has to return a dialog for this line to pass, so the screen opened its
		// progress dialog and must have closed it again.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		// No reply arrived, so no adapter was ever set on the list.
		assertNull(((ListView) c.findViewById(R.id.activity_company_companyListView)).getAdapter());
		// A detail screen built with a title but no page must still close on one back key.
		BKCompanyDetailActivity d = Robolectric.buildActivity(BKCompanyDetailActivity.class,
				new Intent().putExtra("title", "佳德利")).setup().get();
		pressBackKey(d);
		assertTrue(d.isFinishing());
	}

	@Test
	public void failedListSaysTheNetworkIsWeakAndClosesTheSpinner() throws Exception {
		// Dropping isOutCompany from the first seeded company makes the list reply fail. The
		// server field is static, since EnterpriseLettersTest.letter reaches it from a static
		// method, so the value goes back in finally.
		JSONObject first = server.data.getJSONObject("company").getJSONArray("companies").getJSONObject(0);
		Object out = first.remove("isOutCompany");
		try {
			companies();
			// The request finishes off the test thread, so the toast is awaited rather than read
			// at once.
			TestSupport.waitFor(() -> "网络不给力，请检查网络链接".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		} finally {
			first.put("isOutCompany", out);
		}
	}

	@Test
	public void rowTappedWhileATabReloadsOpensTheRowShown() throws Exception {
		BKCompanyActivity c = companiesShown();
		((RadioGroup) c.findViewById(R.id.rg_nav_content)).getChildAt(2).performClick();
		// Polls in real time, at most 500 × 20 ms = 10 s, until the tab reload's reply is posted
		// to the main looper but not yet run. Tapping now hits the rows still on screen.
		for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // until the reload's reply waits on the main looper
		}
		// The tap before the reload runs must open the row the user saw, 佳德利, not row 0 of the
		// incoming furniture list.
		assertEquals("佳德利", tapRow(c, 0).getStringExtra("title"));
		waitForRows(c, "木森家居");
		// Once the reply has run, row 0 is 木森家居, and the tap opens that one.
		assertEquals("木森家居", tapRow(c, 0).getStringExtra("title"));
	}

	@Test
	public void leftDownloadsShowNoMoreStatusToasts() {
		// The screens are built with controllers rather than from the menu so the test can destroy
		// them later.
		ActivityController<BKCompanyActivity> list = Robolectric.buildActivity(BKCompanyActivity.class).setup();
		waitForRows(list.get(), "佳德利", "华美瓷砖", "木森家居");
		ActivityController<BKCompanyDetailActivity> detail = Robolectric.buildActivity(
				BKCompanyDetailActivity.class, tapRow(list.get(), 0)).setup();
		// the host numbers downloads from 0, which the screens take for none: use that number up
		((DownloadManager) list.get().getSystemService(Context.DOWNLOAD_SERVICE))
				.enqueue(new DownloadManager.Request(Uri.parse("http://infosys-app.example/")));
		// Row 1 downloads from the list screen itself, so both screens get a download and a status
		// poll.
		tapRow(list.get(), 1);
		confirmAndLeave(list);
		detail.get().findViewById(R.id.activity_company_detail_downloadButton).performClick();
		confirmAndLeave(detail);
	}

	/** Confirms the download, closes the screen, and lets the status poll's five seconds pass. */
	private static void confirmAndLeave(ActivityController<?> screen) {
		// Confirms the latest download dialog and idles so the download is queued before the
		// screen goes away.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The screen goes through pause, stop and destroy in order. The toast count is taken only
		// after that, so every later toast would come from a destroyed screen.
		screen.pause().stop().destroy();
		int shown = ShadowToast.shownToastCount();
		// Six seconds of looper time is more than the five-second poll the helper's comment names.
		// An unchanged count shows the destroyed screen posted no status toast.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
