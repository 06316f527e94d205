/*
 * Robolectric tests cover the enterprise letters flow: publishing a topic, the two tabs of a
 * user's letters, deleting a topic, and the two chat screens for a topic's owner and for a
 * replier. The tests reuse EnterpriseBoardTest's login, popup and row helpers and work against the
 * seeded users 1 (zhangsan), 2 (lisi88), 3 and 4. chat builds either chat screen directly as
 * lisi88 on topic 2, and letter appends letters to the shared server store, so tests can control
 * what a chat loads.
 */
package com.daldeto.benkeinfosys.enterprise;

import static android.os.Looper.getMainLooper;
import static com.daldeto.benkeinfosys.TestSupport.next;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.login;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.popup;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.tab;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.tapRow;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.tapWhileTab1Loads;
import static com.daldeto.benkeinfosys.enterprise.EnterpriseBoardTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.common.ChatMsg.ChatMsgEntity;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseLettersTest extends WithReplacementServer {

	/**
	 * List ids of the board, the letters screen and the two chat screens, which chatRow and the
	 * polling test read.
	 */
	private static final int BOARD = R.id.activity_enterprise_enterpriseListView;
	private static final int LETTERS = R.id.activity_enterprise_message_messageListView;
	private static final int MINE = R.id.activity_enterprise_publish_reply_detail_chatListview;
	private static final int THEIRS = R.id.activity_enterprise_involve_reply_detail_chatListview;

	/** zhangsan's letters, as the board's more popup opens them. */
	private static BKEnterpriseMessageActivity letters() {
		// Logging in first makes the popup's message button open the letters screen instead of
		// login.
		login("1", "zhangsan", "华南陶瓷有限公司");
		BKEnterpriseActivity board = EnterpriseBoardTest.board();
		popup(board, R.id.popup_enterprise_messageButton);
		return next(board, BKEnterpriseMessageActivity.class);
	}

	/** Waits for the chat to hold n rows; gives row i as "name|text" ("" name: the other side). */
	private static String chatRow(Activity chat, int listId, int n, int i) {
		ListView list = chat.findViewById(listId);
		// The wait needs exactly n rows, so a chat still loading, or one holding an extra row,
		// never gets read at the wrong index.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		ChatMsgEntity row = (ChatMsgEntity) list.getAdapter().getItem(i);
		// A row with an empty name must be flagged as the other side's message, and a named row,
		// shown as "你", as the user's own.
		assertEquals(row.getName().isEmpty(), row.getMsgType());
		return row.getName() + "|" + row.getText();
	}

	/** lisi88's chat with user other on lisi88's topic 2, on either chat screen. */
	private static <T extends Activity> ActivityController<T> chat(Class<T> cls, String other) {
		login("2", "lisi88", "远航贸易有限公司");
		// lisi88 is user 2 and owns buy topic 2. The other user goes in as both user_id and
		// anotherUser_id, so either chat screen gets the extras it reads.
		return Robolectric.buildActivity(cls, new Intent().putExtra("topic_id", "2").putExtra("ctype", "buy")
				.putExtra("user_id", other).putExtra("anotherUser_id", other)).setup();
	}

	private static void letter(String from, String to, String text) throws Exception {
		// Each letter goes on topic 2 with a fixed release date, appended after the seeded
		// letters.
		server.data.getJSONObject("enterprise").getJSONArray("letters").put(new JSONObject().put("topic_id", "2")
				.put("user_id", from).put("anotherUser_id", to).put("content", text).put("releaseDate", "2014-05-08 09:00"));
	}

	private static void send(Activity chat, int editId, int sendId, String text) {
		((EditText) chat.findViewById(editId)).setText(text);
		chat.findViewById(sendId).performClick();
	}

	@Test
	public void publishChecksBothFieldsThenTheTopicShowsUnderItsTab() {
		login("2", "lisi88", "远航贸易有限公司");
		BKEnterpriseActivity board = EnterpriseBoardTest.board();
		// Switching to the buy tab first makes the write button publish a buy topic.
		tab(board, 1, BOARD);
		popup(board, R.id.popup_enterprise_writeButton);
		BKEnterprisePublishActivity publish = next(board, BKEnterprisePublishActivity.class);
		EditText title = publish.findViewById(R.id.activity_enterprise_publish_topicTitleEditText);
		EditText content = publish.findViewById(R.id.activity_enterprise_publish_topicContentEditText);
		// The title is checked before the content, so an empty form reports the title and a form
		// with only a title reports the content.
		publish.findViewById(R.id.enterprise_publish_confirmButton).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		title.setText("求购钢材");
		publish.findViewById(R.id.enterprise_publish_confirmButton).performClick();
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("求购螺纹钢二十吨。");
		publish.findViewById(R.id.enterprise_publish_confirmButton).performClick();
		TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both fields are cleared after a successful publish.
		assertEquals("", title.getText().toString() + content.getText().toString());

		// The new topic appears first on the buy tab and never on the supply tab.
		assertEquals("求购钢材", tab(board, 1, BOARD).get(0));
		assertFalse(tab(board, 0, BOARD).contains("求购钢材"));
	}

	@Test
	public void myLettersListMyTopicsAndTheTopicsIRepliedTo() {
		BKEnterpriseMessageActivity letters = letters();
		// Tab 0 holds zhangsan's own topics, such as 供应抛光砖. Tab 1 holds topics he replied to, such
		// as 供应集装箱运输.
		assertTrue(waitForRows(letters, LETTERS).contains("供应抛光砖"));
		assertFalse(waitForRows(letters, LETTERS).contains("供应集装箱运输"));
		assertEquals(Arrays.asList("供应集装箱运输"), tab(letters, 1, LETTERS));
	}

	@Test
	public void deletingMyTopicRemovesItForGoodAndItsRepliesFail() {
		BKEnterpriseMessageActivity letters = letters();
		ListView list = letters.findViewById(LETTERS);
		int row = waitForRows(letters, LETTERS).indexOf("求购包装纸箱");
		// getChildAt counts the visible children, which matches the adapter position here because
		// the list is still at the top.
		list.getChildAt(row).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// letters() builds a new board and letters screen, so this checks the server's list and
		// not the old screen's rows.
		assertFalse(waitForRows(letters(), LETTERS).contains("求购包装纸箱"));

		login("2", "lisi88", "远航贸易有限公司"); // a reply as the board gave it before the delete
		// Topic 4 is the buy topic just deleted, owned by user 1. Replying to it must now fail.
		Intent intent = new Intent(letters, BKEnterpriseReplyActivity.class).putExtra("letter_id", "4")
				.putExtra("ctype", "buy").putExtra("anotherUser_id", "1");
		BKEnterpriseReplyActivity reply = Robolectric.buildActivity(BKEnterpriseReplyActivity.class, intent).setup().get();
		((EditText) reply.findViewById(R.id.activity_enterprise_reply_inputContentEditText)).setText("还要吗？");
		reply.findViewById(R.id.activity_enterprise_reply_sendButton).performClick();
		TestSupport.waitFor(() -> "回复失败, 请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void repliesToMyTopicListTheRepliersAndTheirLettersBothWays() {
		BKEnterpriseMessageActivity letters = letters();
		tapRow(letters, LETTERS, "供应抛光砖");
		BKEnterprisePublishReplyActivity repliers = next(letters, BKEnterprisePublishReplyActivity.class);
		ListView list = repliers.findViewById(R.id.activity_enterprise_publish_reply_replyListView);
		// Exactly one user, lisi88, has replied to this topic.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("lisi88", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.listview_enterprise_publish_reply_userNameTextView)).getText().toString());
		list.performItemClick(null, 0, 0);
		BKEnterprisePublishReplyDetailActivity chat = next(repliers, BKEnterprisePublishReplyDetailActivity.class);
		int chatList = R.id.activity_enterprise_publish_reply_detail_chatListview;
		assertEquals("lisi88", ((TextView) chat.findViewById(R.id.activity_enterprise_publish_reply_detail_chatTitleTextView))
				.getText().toString());
		// The replier's letter comes first, unnamed as the other side, and zhangsan's answer comes
		// second as "你".
		assertEquals("|抛光砖什么价格？", chatRow(chat, chatList, 2, 0));
		assertEquals("你|每平米45元。", chatRow(chat, chatList, 2, 1));

		send(chat, R.id.activity_enterprise_publish_reply_detail_et_sendmessage,
				R.id.activity_enterprise_publish_reply_detail_btn_send, "量大可以优惠。");
		// A sent letter appears at once as the third row, marked as the user's own.
		assertEquals("你|量大可以优惠。", chatRow(chat, chatList, 3, 2));
		chat.findViewById(R.id.activity_enterprise_publish_reply_detail_backButton).performClick();
	}

	@Test
	public void aTopicIRepliedToShowsMyLettersWithItsOwnerAndSendsMore() {
		BKEnterpriseMessageActivity letters = letters();
		tab(letters, 1, LETTERS);
		tapRow(letters, LETTERS, "供应集装箱运输");
		BKEnterpriseInvolveReplyDetailActivity chat = next(letters, BKEnterpriseInvolveReplyDetailActivity.class);
		int chatList = R.id.activity_enterprise_involve_reply_detail_chatListview;
		assertEquals("lisi88", ((TextView) chat.findViewById(R.id.activity_enterprise_involve_reply_detail_chatTitleTextView))
				.getText().toString());
		// In a topic he replied to, zhangsan's own earlier letter shows as his row, with the
		// owner's name as the chat title.
		assertEquals("你|运费怎么算？", chatRow(chat, chatList, 1, 0));

		send(chat, R.id.activity_enterprise_involve_reply_detail_et_sendmessage,
				R.id.activity_enterprise_involve_reply_detail_btn_send, "整柜多少钱？");
		assertEquals("你|整柜多少钱？", chatRow(chat, chatList, 2, 1));
		chat.findViewById(R.id.activity_enterprise_involve_reply_detail_backButton).performClick();
	}

	@Test
	public void aRowTappedWhileTheOtherTabLoadsOpensThatRow() {
		BKEnterpriseMessageActivity letters = letters();
		// Row 供应抛光砖 of tab 0 is tapped while tab 1 loads. It must open the replier list for that
		// row's topic, 1.
		Intent opened = tapWhileTab1Loads(letters, LETTERS, waitForRows(letters, LETTERS).indexOf("供应抛光砖"));
		assertEquals(BKEnterprisePublishReplyActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("topic_id"));
	}

	@Test
	public void myFirstLetterToAReplierGoesToThemAndShows() {
		// User 4 has no letters on topic 2, so the chat loads empty. Waiting for the spinner to
		// close keeps the load from overwriting the sent row.
		BKEnterprisePublishReplyDetailActivity chat = chat(BKEnterprisePublishReplyDetailActivity.class, "4").get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		send(chat, R.id.activity_enterprise_publish_reply_detail_et_sendmessage,
				R.id.activity_enterprise_publish_reply_detail_btn_send, "仿古砖还要吗？");
		assertEquals("你|仿古砖还要吗？", chatRow(chat, MINE, 1, 0));
		chat.findViewById(R.id.activity_enterprise_publish_reply_detail_backButton).performClick();
	}

	@Test
	public void bothChatsStopPollingOnceDestroyed() throws Exception {
		// A letter from user 3 to lisi88 gives both chats exactly one row to start from.
		letter("3", "2", "仿古砖要多少？");
		ActivityController<BKEnterprisePublishReplyDetailActivity> mine = chat(BKEnterprisePublishReplyDetailActivity.class, "3");
		ActivityController<BKEnterpriseInvolveReplyDetailActivity> theirs = chat(BKEnterpriseInvolveReplyDetailActivity.class, "3");
		chatRow(mine.get(), MINE, 1, 0);
		chatRow(theirs.get(), THEIRS, 1, 0);
		// Both screens are destroyed before the new letter exists. Any row it adds would have to
		// come from a poll that kept running.
		mine.pause().stop().destroy();
		theirs.pause().stop().destroy();
		letter("2", "3", "两百平米。");
		// The sleep is real time, not looper time, so any background request has time to return.
		// Idling then runs whatever it posted to the main thread.
		Thread.sleep(4000);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, ((ListView) mine.get().findViewById(MINE)).getAdapter().getCount());
		assertEquals(1, ((ListView) theirs.get().findViewById(THEIRS)).getAdapter().getCount());
	}

	@Test
	public void offlineChatsTakeATapOnTheScreen() {
		// With no active network each chat screen reports the weak network when it opens.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		for (Class<? extends Activity> cls : Arrays.asList(BKEnterprisePublishReplyDetailActivity.class,
				BKEnterpriseInvolveReplyDetailActivity.class)) {
			Activity chat = chat(cls, "3").get();
			assertEquals("网络不给力，请检查网络链接", ShadowToast.getTextOfLatestToast());
			// A touch down at (100, 400) is sent to the offline chat. The test asks only that the
			// screen handles it without throwing.
			chat.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		}
	}
}
