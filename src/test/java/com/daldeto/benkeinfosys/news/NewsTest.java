/*
 * Exercises the news screens against the replacement server and the app's subscription table.
 * texts is the shared reader: it waits until a list's adapter holds the expected number of rows,
 * then renders each row to read one text view. openNews goes through the menu and waits for the
 * two default items. popupButton drives the more-button popup, and pick uses it, then fakes the
 * subscription screen by handing a keyword back with result code 20. Tests change server data,
 * stop and restart the server, or seed the booklist table before opening the screen.
 */
package com.daldeto.benkeinfosys.news;

import static android.os.Looper.getMainLooper;
import static com.daldeto.benkeinfosys.TestSupport.next;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.common.DatabaseHelper;
import com.daldeto.benkeinfosys.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends WithReplacementServer {

	/** The text of view textId in each row, once the list holds count rows. */
	private static List<String> texts(ListView list, int count, int textId) {
		// Waiting on the exact count rather than a non-null adapter lets callers wait out a reload
		// that changes the size, for example two default rows down to one picked row.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The news screen as the menu opens it, once the 陶瓷 news is shown. */
	private static BKNewsActivity openNews() {
		BKNewsActivity news = TestSupport.fromMenu(R.id.activity_main_button_1, BKNewsActivity.class);
		texts(news.findViewById(R.id.activity_news_newsListView), 2, R.id.listview_news_titleTextView);
		return news;
	}

	/** Taps the more button, then the popup's button buttonId. */
	private static void popupButton(BKNewsActivity news, int buttonId) {
		news.findViewById(R.id.activity_news_moreButton).performClick();
		// The popup isn't in the activity's view tree, so its button is found through the
		// application shadow's latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId)
				.performClick();
	}

	/** The titles of keyword's news, once the subscription list hands keyword back. */
	private static List<String> pick(BKNewsActivity news, String keyword, int count) {
		popupButton(news, R.id.popup_news_bookListButton);
		// Only the request intent is taken; the subscription screen is never built, and
		// receiveResult stands in for its reply.
		Intent request = shadowOf(news).getNextStartedActivityForResult().intent;
		shadowOf(news).receiveResult(request, 20, new Intent().putExtra("bookPicked", keyword));
		return texts(news.findViewById(R.id.activity_news_newsListView), count, R.id.listview_news_titleTextView);
	}

	private static String link(BKNewsActivity news) {
		BKNewsDetailActivity detail = next(news, BKNewsDetailActivity.class);
		return shadowOf((WebView) detail.findViewById(R.id.activity_news_detailWebView)).getLastLoadedUrl();
	}

	@Test
	public void newsForCeramicsAndARowOpensItsLink() {
		BKNewsActivity news = openNews();
		ListView list = news.findViewById(R.id.activity_news_newsListView);
		assertEquals(asList("陶瓷出口稳步增长", "瓷砖企业加快转型"), texts(list, 2, R.id.listview_news_titleTextView));
		assertEquals(asList("前四个月陶瓷出口额同比增长一成。", "多家陶瓷企业推出新品。"),
				texts(list, 2, R.id.listview_news_contentTextView));
		assertEquals(asList("2014-05-06 09:30", "2014-05-05 14:10"), texts(list, 2, R.id.listview_news_dateTextView));

		// Position 1 picks the second item; no row view is passed.
		list.performItemClick(null, 1, 1);
		assertEquals("http://news.baidu.com/item/2.html", link(news));
	}

	@Test
	public void newsNotWrappedInCdataIsShown() throws Exception {
		// Adds one more entry carrying the plain flag; picking 展会 must then list exactly this
		// title.
		server.data.getJSONObject("newsAndVideo").getJSONArray("rss").put(new JSONObject().put("plain", true)
				.put("title", "建材展会开幕").put("link", "http://news.baidu.com/item/9.html")
				.put("pubDate", "2014-05-03 08:00").put("description", "展会为期三天。"));
		assertEquals(asList("建材展会开幕"), pick(openNews(), "展会", 1));
	}

	@Test
	public void failedLoadsCloseTheSpinnerAndAPickStillLoads() throws Exception {
		// With the server down, the news screen shows one toast and closes its dialog, and the
		// company-news screen must close its dialog too.
		server.stop();
		BKNewsActivity news = Robolectric.setupActivity(BKNewsActivity.class);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Robolectric.setupActivity(BKNewsDaldetoInfoActivity.class);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A fresh server lets the pick below succeed on the screen whose first load failed.
		server = ReplacementServer.start();
		assertEquals(asList("瓷砖企业加快转型"), pick(news, "瓷砖", 1));
	}

	@Test
	public void addSubscriptionRefusesBlankAndStoresText() {
		BKNewsActivity news = openNews();
		popupButton(news, R.id.popup_news_addBookButton);
		AlertDialog blank = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) blank.findViewById(R.id.alertdialog_news_addbook)).setText("  ");
		blank.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted main-looper work so the toast and any reopened dialog exist before they
		// are checked.
		shadowOf(getMainLooper()).idle();
		assertEquals("不能输入空值，请重新输入", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A blank entry brings up a fresh dialog rather than leaving the first one as the latest.
		assertNotSame(blank, again);

		((EditText) again.findViewById(R.id.alertdialog_news_addbook)).setText("瓷砖");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Cursor cursor = DatabaseHelper.getInstance(news).getReadableDatabase().rawQuery("SELECT name FROM booklist", null);
		cursor.moveToFirst();
		assertEquals("瓷砖", cursor.getString(0));
		// One row only: the blank attempt stored nothing.
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void pickedSubscriptionReloadsTheNews() {
		// Seeds the subscription table before the screen opens, so the book list shows one entry.
		ContentValues values = new ContentValues();
		values.put("name", "瓷砖");
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("booklist", null, values);
		BKNewsActivity news = openNews();
		popupButton(news, R.id.popup_news_bookListButton);
		Intent bookListIntent = shadowOf(news).getNextStartedActivityForResult().intent;
		BKNewsBookListActivity books = Robolectric.buildActivity(BKNewsBookListActivity.class, bookListIntent).setup().get();
		ListView bookList = books.findViewById(R.id.activity_news_bookListListView);
		assertEquals(asList("瓷砖"), texts(bookList, 1, R.id.listview_news_booklist_titleTextView));

		bookList.performItemClick(null, 0, 0);
		// Picking a row finishes with result code 20, the same code pick hands back.
		assertEquals(20, shadowOf(books).getResultCode());
		shadowOf(news).receiveResult(bookListIntent, 20, shadowOf(books).getResultIntent());
		// Until the new news arrives, a shown row still opens its own link.
		((ListView) news.findViewById(R.id.activity_news_newsListView)).performItemClick(null, 1, 1);
		assertEquals("http://news.baidu.com/item/2.html", link(news));
		// The count of 1 makes texts wait until the reload replaces the two default rows.
		assertEquals(asList("瓷砖企业加快转型"),
				texts(news.findViewById(R.id.activity_news_newsListView), 1, R.id.listview_news_titleTextView));
	}

	@Test
	public void companyNewsListsTheBackendsNews() {
		BKNewsActivity news = openNews();
		popupButton(news, R.id.popup_news_benkeinfoButton);
		BKNewsDaldetoInfoActivity info = next(news, BKNewsDaldetoInfoActivity.class);
		ListView list = info.findViewById(R.id.activity_news_daldetoInfo_ListView);
		assertEquals(asList("本科信息平台上线", "春季陶瓷博览会开幕"), texts(list, 2, R.id.listview_news_daldetoInfo_titleTextView));
		// Each call renders both rows and keeps the second.
		assertEquals("本公司展位位于三号馆。", texts(list, 2, R.id.listview_news_daldetoInfo_contentTextView).get(1));
		assertEquals("2014-04-12", texts(list, 2, R.id.listview_news_daldetoInfo_dateTextView).get(1));
	}
}
