/*
 * Robolectric tests of the video screens: the all-videos list, the category list, and a category's
 * list with its genre popup, all served by the shared static ReplacementServer. Helpers drive the
 * list widget the way a user would: a footer tap for load-more, or dispatched touch events for a
 * pull-down. Each then advances the paused main looper by 2 s. The texts helper blocks until the
 * adapter holds an exact row count. The failure steps stop the server before the action and start
 * a new one afterwards, so later steps and tests reach a fresh server.
 */
package com.daldeto.benkeinfosys.video;

import static android.os.Looper.getMainLooper;
import static com.daldeto.benkeinfosys.TestSupport.next;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends WithReplacementServer {

	/** The shows' rows of an XListView or ListView (without XListView's footer). */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Once the footer is added, ListView wraps the adapter in a HeaderViewListAdapter;
		// unwrapping keeps the footer out of the count, so 2 shows give 2, not 3.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of view textId in each row, once the list holds count rows. */
	private static List<String> texts(ListView list, int count, int textId) {
		// Waiting for exact equality, not at least count, makes a reload from 4 rows back to 2
		// wait as well. The null check covers the time before any adapter is set.
		TestSupport.waitFor(() -> rows(list) != null && rows(list).getCount() == count);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Rows are built through the adapter with no convertView, so rows outside the visible
			// area are read too.
			texts.add(((TextView) rows(list).getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static List<String> names(ListView list, int count) {
		return texts(list, count, R.id.listview_video_all_videoNameTextView);
	}

	private static View footer(ListView list) {
		// The stub adds no header, so the footer is the wrapped adapter's last position, and
		// HeaderViewListAdapter returns the footer view itself there.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** A tap on XListView's "load more" footer, then the app's 2 s delay. */
	private static void loadMore(ListView list) {
		footer(list).performClick();
		// The paused main looper runs delayed posts only when its clock is advanced.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits until the app's worker has queued its reply: the rows change only when the main looper runs it. */
	private static void replyQueued(ListView list) throws InterruptedException {
		int count = rows(list).getCount();
		// Polls every 10 ms, for at most 10 s, until the main looper has a task queued.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// The count is unchanged while the reply only sits on the queue, so the worker thread does
		// not touch the adapter itself.
		assertEquals(count, rows(list).getCount());
	}

	/** With the server stopped a load-more fails: the toast shows and the footer stops loading. */
	private static void loadMoreFails(ListView list) throws Exception {
		server.stop();
		// Taking the count first lets the wait see this failure's toast even after earlier ones.
		int toasts = ShadowToast.shownToastCount();
		loadMore(list);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// Restarted before the check so that later steps find a server; stop cleared the proxy
		// properties.
		server = ReplacementServer.start();
		// GONE means stopLoadMore ran after the failure, so another load-more can start.
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	/** The name of the video that the row tapped last opened. */
	private static String opened(Activity from) {
		BKVideoDetailActivity detail = next(from, BKVideoDetailActivity.class);
		return ((TextView) detail.findViewById(R.id.activity_video_detail_titleTextView)).getText().toString();
	}

	/** A finger pulling the list down from its top, then the app's 2 s delay. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The move covers 390 px, and the stub counts half, 195 px. That passes its 60 px per
		// density threshold at any density up to 3, so the UP starts a refresh. Event times t,
		// t+10, t+20 keep the gesture in order.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static BKVideoAllActivity openAll() {
		return TestSupport.fromMenu(R.id.activity_main_button_8, BKVideoAllActivity.class);
	}

	private static BKVideoActivity films() {
		// The extra must equal a seeded show's category, since the server filters the shows on it.
		return Robolectric.buildActivity(BKVideoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BKVideoActivity.class).putExtra("category", "电影"))
				.setup().get();
	}

	@Test
	public void allVideosPageReloadAndOpen() throws Exception {
		BKVideoAllActivity all = openAll();
		ListView list = all.findViewById(R.id.activity_video_all_videoListView);
		assertEquals(asList("速度与激情", "甄嬛传"), names(list, 2));
		assertEquals(asList("9.1", "9.3"), texts(list, 2, R.id.listview_video_all_scoreTextView));
		ImageView thumbnail = rows(list).getView(0, null, list).findViewById(R.id.listview_video_all_thumbnailImageView);
		// The server answers any picture path with its placeholder png, loaded by ImageManager2's
		// worker thread.
		TestSupport.waitFor(() -> thumbnail.getDrawable() != null);

		loadMore(list);
		// The check comes before names waits, so the looper has not yet run the reply.
		replyQueued(list);
		assertEquals(asList("速度与激情", "甄嬛传", "人在囧途", "叶问"), names(list, 4));
		// A pull-down reloads page 1, so the next load-more brings page 2 again.
		pullDown(list);
		assertEquals(asList("速度与激情", "甄嬛传"), names(list, 2));
		loadMore(list);
		assertEquals(asList("速度与激情", "甄嬛传", "人在囧途", "叶问"), names(list, 4));

		// With no header row, position 1 is the second show.
		list.performItemClick(null, 1, 1);
		BKVideoDetailActivity detail = next(all, BKVideoDetailActivity.class);
		assertEquals("甄嬛传", ((TextView) detail.findViewById(R.id.activity_video_detail_titleTextView)).getText().toString());
		// The detail page loads the show's link into its WebView, and the shadow records the last
		// URL loaded.
		assertEquals("http://v.youku.com/v_show/id_6.html",
				shadowOf((WebView) detail.findViewById(R.id.activity_video_detail_webView)).getLastLoadedUrl());
	}

	@Test
	public void categoryOpensItsVideos() {
		BKVideoAllActivity all = openAll();
		all.findViewById(R.id.activity_video_all_categoryButton).performClick();
		BKVideoCategoryActivity categories = next(all, BKVideoCategoryActivity.class);
		ListView list = categories.findViewById(R.id.activity_video_category_categoryListView);
		assertEquals(asList("电影", "电视剧"), texts(list, 2, R.id.listview_video_category_titleTextView));

		// Row 1 is the second category, and only its shows come back.
		list.performItemClick(null, 1, 1);
		BKVideoActivity videos = next(categories, BKVideoActivity.class);
		assertEquals(asList("甄嬛传", "北京青年"), names(videos.findViewById(R.id.activity_video_videoListView), 2));
		assertEquals("电视剧", ((TextView) videos.findViewById(R.id.activity_video_titleTextView)).getText().toString());
	}

	@Test
	public void genreKeepsToItsVideos() throws Exception {
		BKVideoActivity videos = films();
		ListView list = videos.findViewById(R.id.activity_video_videoListView);
		assertEquals(asList("速度与激情", "人在囧途"), names(list, 2));
		loadMore(list);
		replyQueued(list);
		assertEquals(asList("速度与激情", "人在囧途", "叶问", "大话西游"), names(list, 4));

		videos.findViewById(R.id.activity_video_genreButton).performClick();
		// The popup is polled for rather than read at once.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView genres = popup.findViewById(R.id.popup_video_genreListView);
		assertEquals(asList("动作", "喜剧"), texts(genres, 2, R.id.listview_video_genre_titleTextView));
		genres.performItemClick(null, 0, 0);
		// The genre's reply is still on the queue, so the list still holds the four unfiltered
		// films when row 3 is tapped.
		replyQueued(list);
		list.performItemClick(null, 3, 3);
		// The tap opens the row as displayed, not a row of the pending reply.
		assertEquals("大话西游", opened(videos));
		TextView title = videos.findViewById(R.id.activity_video_titleTextView);
		// The title shows the category and the genre once the reply has run.
		TestSupport.waitFor(() -> title.getText().toString().equals("电影 - 动作"));
		assertEquals(asList("速度与激情", "叶问"), names(list, 2));

		// the pick starts again from page 1, so load-more brings the genre's page 2
		loadMore(list);
		// The genre holds three shows, so page 2 adds just one.
		assertEquals(asList("速度与激情", "叶问", "英雄"), names(list, 3));
		pullDown(list);
		assertEquals(asList("速度与激情", "叶问"), names(list, 2));
		// A pull-down keeps the picked genre.
		assertEquals("电影 - 动作", title.getText().toString());
		loadMore(list);
		assertEquals(asList("速度与激情", "叶问", "英雄"), names(list, 3));
	}

	@Test
	public void failedLoadsStopLoading() throws Exception {
		BKVideoAllActivity all = openAll();
		ListView list = all.findViewById(R.id.activity_video_all_videoListView);
		names(list, 2);
		loadMore(list);
		names(list, 4);
		loadMoreFails(list);
		// Stopped again because loadMoreFails restarted it; the pull-down fails too, making toast
		// 2.
		server.stop();
		pullDown(list);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		// after a failed refresh the rows shown still open their own videos
		list.performItemClick(null, 3, 3);
		assertEquals("叶问", opened(all));
		openAll();
		// A fresh page opened with the server down gives toast 3.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
		server = ReplacementServer.start();
		// The latest dialog is closed again after the failed load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		BKVideoActivity videos = films();
		ListView films = videos.findViewById(R.id.activity_video_videoListView);
		names(films, 2);
		// This failure makes toast 4.
		loadMoreFails(films);
		videos.findViewById(R.id.activity_video_genreButton).performClick();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// The server stops only after the popup appears, so just the genre pick fails, making
		// toast 5.
		server.stop();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_video_genreListView)).performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 5);
		server = ReplacementServer.start();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
