/*
 * Robolectric tests cover the enterprise board: supply and buy tabs, the more popup, search, and
 * replies, all checked against the replacement server's "enterprise" data. The package-level
 * static helpers are also used by EnterpriseLettersTest. login writes the preference keys that a
 * real login would set. The row helpers read titles by rendering each row's view, and the tab
 * helpers wait until the screen replaces its adapter, so old rows are never taken for new ones.
 * Tests that change the server store restore it in finally.
 */
package com.daldeto.benkeinfosys.enterprise;

import static com.daldeto.benkeinfosys.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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
import com.daldeto.benkeinfosys.account.BKAccountDetailActivity;
import com.daldeto.benkeinfosys.account.BKAccountLoginActivity;
import com.daldeto.benkeinfosys.common.BKUserDefault;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseBoardTest extends WithReplacementServer {

	/** Sets what a login sets, for a user of the account seed ("1" zhangsan, "2" lisi88). */
	static void login(String id, String name, String company) {
		// Four preferences make a user count as logged in: a "YES" flag, the id, the name and the
		// company. The id must match the seed for server-side ownership to line up.
		String[][] prefs = { { BKUserDefault.getIsLoginedKey(), "YES" }, { BKUserDefault.getUserIdKey(), id },
				{ BKUserDefault.getUserNameKey(), name }, { BKUserDefault.getCompanyNameKey(), company } };
		for (String[] p : prefs) {
			BKUserDefault.setStringSharedPreference(RuntimeEnvironment.getApplication(), p[0], p[1]);
		}
	}

	/** The board as the menu's enterprise button opens it, with its supplies shown. */
	static BKEnterpriseActivity board() {
		// Also waits for the first rows, so callers get a board whose supply tab is already
		// listed.
		BKEnterpriseActivity board = TestSupport.fromMenu(R.id.activity_main_button_5, BKEnterpriseActivity.class);
		waitForRows(board, R.id.activity_enterprise_enterpriseListView);
		return board;
	}

	/** Waits until the list shows rows and gives each row's title (getTitle of the row's bean). */
	static List<String> waitForRows(Activity a, int listId) {
		// The wait needs at least one row, so a screen whose list is still loading never passes,
		// and neither does one whose load ends empty.
		ListView list = a.findViewById(listId);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		// Each title is read from a freshly built row view. The letters list uses its own row
		// layout and so its own title view id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(
					listId == R.id.activity_enterprise_message_messageListView ? R.id.listview_enterprise_message_titleTextView
							: R.id.listview_enterprise_titleTextView)).getText().toString());
		}
		return titles;
	}

	/** Taps a tab of the screen's nav bar and waits for the new rows. */
	static List<String> tab(Activity a, int index, int listId) {
		ListView list = a.findViewById(listId);
		// The old adapter is kept so the wait below ends only when the tab's load has installed a
		// new one. Otherwise waitForRows would return the previous tab's rows at once.
		Object old = list.getAdapter();
		((RadioGroup) a.findViewById(R.id.rg_nav_content)).getChildAt(index).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != old);
		return waitForRows(a, listId);
	}

	static void tapRow(Activity a, int listId, String title) {
		ListView list = a.findViewById(listId);
		// The position is looked up from the current titles, so tests name the row they tap rather
		// than counting indexes.
		list.performItemClick(null, waitForRows(a, listId).indexOf(title), 0);
	}

	/** Taps tab 1 and, before its rows are shown, that row of the old ones; gives the intent the row started. */
	static Intent tapWhileTab1Loads(Activity a, int listId, int row) {
		ListView list = a.findViewById(listId);
		Object old = list.getAdapter();
		((RadioGroup) a.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		// The row is clicked in the same main-thread turn as the tab, before the tab's load can
		// replace the rows.
		list.performItemClick(null, row, 0);
		// Waiting for the new adapter lets the tab load finish. The intent read afterwards is the
		// one the old row started.
		TestSupport.waitFor(() -> list.getAdapter() != old);
		return shadowOf(a).getNextStartedActivity();
	}

	static String replyTo(Intent reply) {
		// Joins the reply intent's topic, type and other user, for example "3 supply 2".
		return reply.getStringExtra("letter_id") + " " + reply.getStringExtra("ctype") + " "
				+ reply.getStringExtra("anotherUser_id");
	}

	static BKEnterpriseSearchResultActivity search(String key) {
		// Opens the results screen directly with a key and the supply type, skipping the popup's
		// dialog.
		return Robolectric.buildActivity(BKEnterpriseSearchResultActivity.class,
				new Intent().putExtra("key", key).putExtra("type", "supply")).setup().get();
	}

	/** Opens the more popup and clicks one of its buttons. */
	static void popup(BKEnterpriseActivity board, int buttonId) {
		board.findViewById(R.id.activity_enterprise_moreButton).performClick();
		// Robolectric records the latest popup window shown in the application, which here is the
		// one the more button just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId)
				.performClick();
	}

	@Test
	public void boardListsSuppliesAndBuysByTab() {
		BKEnterpriseActivity board = board();
		// Tab 0 lists supply topics and tab 1 buy topics. Switching back to tab 0 restores the
		// first list.
		assertEquals(Arrays.asList("供应集装箱运输", "供应抛光砖"), waitForRows(board, R.id.activity_enterprise_enterpriseListView));
		assertEquals(Arrays.asList("求购包装纸箱", "求购仿古砖"), tab(board, 1, R.id.activity_enterprise_enterpriseListView));
		assertEquals(Arrays.asList("供应集装箱运输", "供应抛光砖"), tab(board, 0, R.id.activity_enterprise_enterpriseListView));
	}

	@Test
	public void morePopupOpensLoginWhenLoggedOutElseTheScreens() {
		BKEnterpriseActivity board = board();
		// While logged out, the write, message and account buttons each lead to the login screen.
		for (int button : new int[] { R.id.popup_enterprise_writeButton, R.id.popup_enterprise_messageButton,
				R.id.popup_enterprise_accountButton }) {
			popup(board, button);
			next(board, BKAccountLoginActivity.class);
		}

		login("1", "zhangsan", "华南陶瓷有限公司");
		// The publish screen's title follows the board's current tab: supplies on tab 0, buys
		// after switching to tab 1.
		popup(board, R.id.popup_enterprise_writeButton);
		assertEquals("发布供应信息", ((TextView) next(board, BKEnterprisePublishActivity.class)
				.findViewById(R.id.activity_enterprise_publish_titleTextView)).getText().toString());
		tab(board, 1, R.id.activity_enterprise_enterpriseListView);
		popup(board, R.id.popup_enterprise_writeButton);
		assertEquals("发布求购信息", ((TextView) next(board, BKEnterprisePublishActivity.class)
				.findViewById(R.id.activity_enterprise_publish_titleTextView)).getText().toString());
		popup(board, R.id.popup_enterprise_messageButton);
		next(board, BKEnterpriseMessageActivity.class);
		popup(board, R.id.popup_enterprise_accountButton);
		next(board, BKAccountDetailActivity.class);
	}

	@Test
	public void searchAsksAgainOnBlankThenListsMatchesOfEachTypeAndRepliesKeepTheType() {
		login("1", "zhangsan", "华南陶瓷有限公司");
		BKEnterpriseActivity board = board();
		popup(board, R.id.popup_enterprise_searchInfoButton);
		// The popup's search button asks for a keyword in an alert dialog with its own input
		// field.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搜索信息", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.alertdialog_news_addbook)).setText("  ");
		// A keyword of only spaces counts as blank, so the screen shows a toast and a new, still
		// showing dialog rather than searching.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "不能输入空值，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		assertTrue(again.isShowing());

		((EditText) again.findViewById(R.id.alertdialog_news_addbook)).setText("砖");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog closes before the results screen starts, so the wait comes before next.
		TestSupport.waitFor(() -> !again.isShowing());
		BKEnterpriseSearchResultActivity found = next(board, BKEnterpriseSearchResultActivity.class);
		int listId = R.id.activity_enterprise_search_result_enterpriseListView;
		// "砖" matches one supply and one buy topic, each shown under its own tab.
		assertEquals(Arrays.asList("供应抛光砖"), waitForRows(found, listId));
		assertEquals(Arrays.asList("求购仿古砖"), tab(found, 1, listId));
		// The title follows the results tab, so after tab 1 it names buy results.
		assertEquals("搜索求购信息结果", ((TextView) found.findViewById(R.id.activity_enterprise_search_result_titleTextView))
				.getText().toString());

		tapRow(found, listId, "求购仿古砖");
		Intent reply = shadowOf(found).getNextStartedActivity();
		// The reply carries the topic id, its type and the topic owner's id. Topic 2 is user 2's
		// buy topic, and zhangsan is user 1.
		assertEquals("2", reply.getStringExtra("letter_id"));
		assertEquals("buy", reply.getStringExtra("ctype"));
		assertEquals("2", reply.getStringExtra("anotherUser_id"));
	}

	@Test
	public void replyFromTheBoardNeedsLoginAndTextThenIsStored() throws Exception {
		BKEnterpriseActivity board = board();
		// While logged out, tapping a board row opens login instead of the reply screen.
		tapRow(board, R.id.activity_enterprise_enterpriseListView, "供应集装箱运输");
		next(board, BKAccountLoginActivity.class);

		login("1", "zhangsan", "华南陶瓷有限公司");
		tapRow(board, R.id.activity_enterprise_enterpriseListView, "供应集装箱运输");
		BKEnterpriseReplyActivity reply = next(board, BKEnterpriseReplyActivity.class);
		reply.findViewById(R.id.activity_enterprise_reply_sendButton).performClick();
		// An empty reply is refused at once with a toast, before any request.
		assertEquals("不能回复空信息", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.activity_enterprise_reply_inputContentEditText)).setText("能发往上海吗？");
		reply.findViewById(R.id.activity_enterprise_reply_sendButton).performClick();
		TestSupport.waitFor(() -> "回复成功，请到我的私信查看".equals(ShadowToast.getTextOfLatestToast()));
		// A stored reply closes the reply screen.
		assertTrue(reply.isFinishing());
		JSONObject letters = server.data.getJSONObject("enterprise");
		// The newest letter in the server store is checked. Topic 3 is the container shipping
		// supply, user 1 wrote it, and it goes to the topic's owner, user 2.
		JSONObject last = letters.getJSONArray("letters").getJSONObject(letters.getJSONArray("letters").length() - 1);
		assertEquals("3 1 2 能发往上海吗？", last.getString("topic_id") + " " + last.getString("user_id") + " "
				+ last.getString("anotherUser_id") + " " + last.getString("content"));
	}

	@Test
	public void aRowTappedWhileTheOtherTabLoadsRepliesToThatRow() {
		login("1", "zhangsan", "华南陶瓷有限公司");
		// Row 0 of the supply tab is tapped while tab 1 loads, and the reply still goes to that
		// supply topic, 3, owned by user 2.
		assertEquals("3 supply 2", replyTo(tapWhileTab1Loads(board(), R.id.activity_enterprise_enterpriseListView, 0)));
		BKEnterpriseSearchResultActivity found = search("砖");
		int listId = R.id.activity_enterprise_search_result_enterpriseListView;
		waitForRows(found, listId);
		// The search screen keeps the same rule. Its row 0 is supply topic 1, owned by user 1.
		assertEquals("1 supply 1", replyTo(tapWhileTab1Loads(found, listId, 0)));
	}

	@Test
	public void searchStartsAfterThePopupClosedBehindItsDialog() {
		BKEnterpriseActivity board = board();
		popup(board, R.id.popup_enterprise_searchInfoButton);
		// Dismissing the popup, as a touch outside would, leaves its search dialog open. The
		// search must still start from that dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a touch outside it
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.alertdialog_news_addbook)).setText("砖");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !ask.isShowing());
		next(board, BKEnterpriseSearchResultActivity.class);
	}

	@Test
	public void aFailedSearchClosesItsDialogAndSaysSo() throws Exception {
		// Without "topics" in the store the search request fails. The array is put back in finally
		// because the server data is shared.
		JSONObject store = server.data.getJSONObject("enterprise");
		Object topics = store.remove("topics");
		try {
			search("砖");
			TestSupport.waitFor(() -> "网络不给力，请检查网络链接".equals(ShadowToast.getTextOfLatestToast()));
			// The search's progress dialog must not be left showing after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			store.put("topics", topics);
		}
	}
}
