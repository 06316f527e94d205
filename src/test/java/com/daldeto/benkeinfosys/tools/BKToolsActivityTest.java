/*
 * Covers the tools screen and its category and detail screens against the replacement server.
 * openTools waits for the list after opening from the menu, and tab taps a nav button and reads
 * the new list. promoted walks the flipper's pages, each a group of item groups holding a picture
 * and then a title. confirm accepts the latest download dialog and returns the DownloadManager
 * request at a given index. Several tests alter the server's toolsAndGame store, some with
 * blocking arrays that hold a fetch mid-flight, and restore it in finally.
 */
package com.daldeto.benkeinfosys.tools;

import static android.os.Looper.getMainLooper;
import static com.daldeto.benkeinfosys.TestSupport.next;
import static com.daldeto.benkeinfosys.TestSupport.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BKToolsActivityTest extends WithReplacementServer {

	/**
	 * Prefix of every download address; only the file name differs per tool.
	 */
	private static final String APK = "http://infosys-app.example/index/apk/";

	/** The tools screen as the menu opens it, once its recommended list is shown. */
	private static BKToolsActivity openTools() {
		BKToolsActivity tools = TestSupport.fromMenu(R.id.activity_main_button_3, BKToolsActivity.class);
		ListView list = tools.findViewById(R.id.activity_tools_toolsListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return tools;
	}

	private static List<String> tab(BKToolsActivity tools, int index) {
		// The adapter shown before the tap is handed to titles along with the list.
		ListAdapter old = ((ListView) tools.findViewById(R.id.activity_tools_toolsListView)).getAdapter();
		((RadioGroup) tools.findViewById(R.id.rg_nav_content)).getChildAt(index).performClick();
		return titles(tools, R.id.activity_tools_toolsListView, old, R.id.listview_tools_titleTextView);
	}

	private static ViewGroup promoted(BKToolsActivity tools, int page, int item) {
		ViewFlipper flipper = tools.findViewById(R.id.activity_tools_promotionViewFlipper);
		// The flipper child at page is that page's row of items, and item picks one entry within
		// it.
		return (ViewGroup) ((ViewGroup) flipper.getChildAt(page)).getChildAt(item);
	}

	/** Confirms the download dialog; the request it hands to the DownloadManager. */
	private static ShadowDownloadManager.ShadowRequest confirm(Activity activity, int request) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确度要下载该软件吗？", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request may be queued after the click returns, so this waits until the request count
		// passes the index; confirm(tools, 1) needs two requests.
		TestSupport.waitFor(() -> shadowOf(dm).getRequestCount() > request);
		return shadowOf(shadowOf(dm).getRequest(request));
	}

	@Test
	public void opensWithPromotedPagesOfThreeAndTheRecommendedList() {
		BKToolsActivity tools = openTools();
		assertEquals(2, ((ViewFlipper) tools.findViewById(R.id.activity_tools_promotionViewFlipper)).getChildCount());
		// Five promoted tools in pages of three give three items on the first page and two on the
		// second.
		String[][] pages = { { "天气通", "微信", "计算器" }, { "手电筒", "地图导航" } };
		for (int page = 0; page < pages.length; page++) {
			// The first item's parent is the page itself, whose child count must match the
			// expected names.
			ViewGroup items = (ViewGroup) promoted(tools, page, 0).getParent();
			assertEquals(pages[page].length, items.getChildCount());
			for (int i = 0; i < pages[page].length; i++) {
				assertTrue(promoted(tools, page, i).getChildAt(0) instanceof ImageView);
				assertEquals(pages[page][i], ((TextView) promoted(tools, page, i).getChildAt(1)).getText().toString());
			}
		}
		assertEquals(asList("天气通", "计算器", "记事本", "音乐播放器"),
				titles(tools, R.id.activity_tools_toolsListView, null, R.id.listview_tools_titleTextView));
	}

	private static void fling(Activity activity, float fromX, float toX) {
		// Sends down, a move to the midpoint and up, 10 ms apart at y 60; going from 300 to 50 is
		// a leftward swipe, and the reverse is a rightward one.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 60, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 60, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 60, 0));
	}

	/** The sideways shift of a: at its start, or at its end; 100 is the parent's width. */
	private static float shift(Animation a, boolean atEnd) {
		// A 10 by 10 view in a 100 by 100 parent, so a shift measured against the parent reads as
		// plus or minus 100.
		a.initialize(10, 10, 100, 100);
		a.setStartTime(0);
		Transformation t = new Transformation();
		// With the start time at 0, asking for time 0 or the full duration yields the first or
		// last frame.
		a.getTransformation(atEnd ? a.getDuration() : 0, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void flingsShowTheNextAndPreviousPageWithThePushAnimations() {
		BKToolsActivity tools = openTools();
		ViewFlipper flipper = tools.findViewById(R.id.activity_tools_promotionViewFlipper);
		fling(tools, 300, 50);
		assertEquals(1, flipper.getDisplayedChild());
		// On a leftward fling, the next page comes in from the right (+100 at its start) and the
		// old page ends off the left (-100).
		assertEquals(100f, shift(flipper.getInAnimation(), false), 0.1f);
		assertEquals(-100f, shift(flipper.getOutAnimation(), true), 0.1f);
		fling(tools, 50, 300);
		assertEquals(0, flipper.getDisplayedChild());
		// A rightward fling mirrors both signs.
		assertEquals(-100f, shift(flipper.getInAnimation(), false), 0.1f);
		assertEquals(100f, shift(flipper.getOutAnimation(), true), 0.1f);
	}

	@Test
	public void hotAndRankingTabsReloadAndBackFromCategoryRechecksTheTab() {
		BKToolsActivity tools = openTools();
		assertEquals(asList("天气通", "微信", "地图导航"), tab(tools, 1));
		// Tab 3 lists all seven tools in ranking order.
		assertEquals(asList("微信", "地图导航", "音乐播放器", "天气通", "记事本", "计算器", "手电筒"), tab(tools, 3));
		RadioGroup nav = tools.findViewById(R.id.rg_nav_content);
		nav.getChildAt(2).performClick();
		Intent intent = shadowOf(tools).getNextStartedActivity();
		// The category tab stays checked while its screen is open; these asserts compare checked
		// ids with tab indexes.
		assertEquals(2, nav.getCheckedRadioButtonId());
		BKToolsCategoryActivity category = Robolectric.buildActivity(BKToolsCategoryActivity.class, intent).setup().get();
		category.findViewById(R.id.activity_tools_category_backButton).performClick();
		assertEquals(20, shadowOf(category).getResultCode());
		shadowOf(tools).receiveResult(intent, 20, shadowOf(category).getResultIntent());
		// Coming back with result 20 rechecks the tab that was checked before the category tab,
		// here 3 from the ranking tap above.
		assertEquals(3, nav.getCheckedRadioButtonId());
	}

	@Test
	public void confirmedListRowIsDownloadedAsItsApk() {
		BKToolsActivity tools = openTools();
		ListView list = tools.findViewById(R.id.activity_tools_toolsListView);
		// Row 2 of the recommended list is 记事本, so its apk is the one requested.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		ShadowDownloadManager.ShadowRequest request = confirm(tools, 0);
		assertEquals(APK + "jishiben.apk", request.getUri().toString());
		// The destination ends in the public downloads folder, with the tool's title as the file
		// name.
		assertTrue(request.getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/记事本.apk"));
		assertEquals("软件下载中，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachPromotedPictureDownloadsItsOwnTool() {
		BKToolsActivity tools = openTools();
		promoted(tools, 0, 0).getChildAt(0).performClick();
		// Request indexes grow by one per confirmed download: 0, 1, 2.
		assertEquals(APK + "tianqi.apk", confirm(tools, 0).getUri().toString());
		promoted(tools, 0, 2).getChildAt(0).performClick();
		assertEquals(APK + "jisuanqi.apk", confirm(tools, 1).getUri().toString());
		promoted(tools, 1, 1).getChildAt(0).performClick();
		assertEquals(APK + "ditu.apk", confirm(tools, 2).getUri().toString());
	}

	@Test
	public void aLonePromotedToolOnTheLastPageDownloadsItself() throws Exception {
		// Entry 3 of the tools array; unmarking it leaves four promoted tools, so page 1 holds
		// 地图导航 alone.
		JSONObject torch = server.data.getJSONObject("toolsAndGame").getJSONArray("tools").getJSONObject(3);
		torch.put("promotion", "0");
		try {
			BKToolsActivity tools = openTools();
			assertEquals("地图导航", ((TextView) promoted(tools, 1, 0).getChildAt(1)).getText().toString());
			promoted(tools, 1, 0).getChildAt(0).performClick();
			assertEquals(APK + "ditu.apk", confirm(tools, 0).getUri().toString());
		} finally {
			torch.put("promotion", "1");
		}
	}

	@Test
	public void categoryRowOpensTheDetailWithOnlyThatTypesTools() {
		BKToolsActivity tools = openTools();
		((RadioGroup) tools.findViewById(R.id.rg_nav_content)).getChildAt(2).performClick();
		BKToolsCategoryActivity category = next(tools, BKToolsCategoryActivity.class);
		assertEquals(asList("实用工具", "社交通讯", "影音娱乐"), titles(category,
				R.id.activity_tools_category_categoryListView, null, R.id.listview_tools_category_titleTextView));
		ListView types = category.findViewById(R.id.activity_tools_category_categoryListView);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		BKToolsDetailActivity detail = next(category, BKToolsDetailActivity.class);
		assertEquals("社交通讯", ((TextView) detail.findViewById(R.id.activity_tools_detail_detailTitleTextView)).getText().toString());
		assertEquals(asList("微信", "地图导航"),
				titles(detail, R.id.activity_tools_detail_detailListView, null, R.id.listview_tools_titleTextView));
	}

	@Test
	public void aRowTappedWhileAnotherTabLoadsDownloadsTheRowShown() throws Exception {
		BKToolsActivity tools = openTools();
		JSONObject store = server.data.getJSONObject("toolsAndGame");
		JSONArray all = store.getJSONArray("tools");
		// asked tells the test the fetch has reached the array, and answer holds that fetch until
		// the row is tapped.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		store.put("tools", new JSONArray(all.toString()) {
			@Override
			public int length() {
				asked.countDown();
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return super.length();
			}
		});
		try {
			((RadioGroup) tools.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
			// Waits until the hot-tab reload is stuck in length(), so the tap below lands while
			// the recommended list is still shown.
			asked.await(10, TimeUnit.SECONDS);
			ListView list = tools.findViewById(R.id.activity_tools_toolsListView);
			list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
			answer.countDown();
			// Row 2 is still 记事本 from the recommended list, so its apk must be requested, not that
			// of the hot list's row 2.
			assertEquals(APK + "jishiben.apk", confirm(tools, 0).getUri().toString());
		} finally {
			// Counted down again in case an assert failed earlier, so the blocked reader doesn't
			// wait out its ten seconds.
			answer.countDown();
			store.put("tools", all);
		}
	}

	@Test
	public void leavingTheScreenStopsPollingTheDownloadAndItsReceiver() {
		ActivityController<BKToolsActivity> controller = Robolectric.buildActivity(BKToolsActivity.class).setup();
		BKToolsActivity tools = controller.get();
		ListView list = tools.findViewById(R.id.activity_tools_toolsListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < 2; i++) { // the host numbers the first download 0, which is not polled
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			confirm(tools, i);
		}
		// Pauses, stops and destroys the screen in that order, as leaving it would.
		controller.pause().stop().destroy();
		int toasts = ShadowToast.shownToastCount();
		// Runs eleven seconds of main-looper time; a poll still running would post toasts and
		// raise the count.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The download-complete receiver must be gone once the screen is destroyed.
		assertFalse(shadowOf(tools.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
	}

	/** Opens the screen while its store is missing; the fetch fails, the dialog closes and a toast says so. */
	private static void failsWithAToast(Class<? extends Activity> screen, Intent intent) {
		// Resets the toasts so the latest one is this screen's and not an earlier one's.
		ShadowToast.reset();
		Robolectric.buildActivity(screen, intent).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertEquals("网络不给力，请检查网络链接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryAndDetailReportAFailedFetch() throws Exception {
		JSONObject store = server.data.getJSONObject("toolsAndGame");
		// Removes both arrays so the category and detail fetches fail; remove returns the old
		// values for the restore.
		Object types = store.remove("toolTypes"), all = store.remove("tools");
		try {
			failsWithAToast(BKToolsCategoryActivity.class, new Intent().putExtra("position", 0));
			failsWithAToast(BKToolsDetailActivity.class, new Intent().putExtra("category", "2"));
		} finally {
			// put returns the object, so both restores chain.
			store.put("toolTypes", types).put("tools", all);
		}
	}
}
