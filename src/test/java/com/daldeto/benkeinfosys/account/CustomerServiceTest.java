/*
 * Tests the customer-service chat: reaching it from the menu after a login, the list that polling
 * the server fills, sending a message, and polling after the chat is left or while offline. The
 * tests read and change the server's stored JSON through server.data. This lets them see what the
 * app sent and add a message that no later poll should show.
 */
package com.daldeto.benkeinfosys.account;

import static com.daldeto.benkeinfosys.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.BKMenuActivity;
import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.ChatMsg.ChatMsgEntity;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceActivity;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceChatActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends WithReplacementServer {

	@Test
	public void chatShowsTheStaffAndSendsTheUsersMessages() throws Exception {
		// The same menu is clicked twice. Logged out, the button opens the login screen; after the
		// login it opens the service center.
		BKMenuActivity menu = Robolectric.setupActivity(BKMenuActivity.class);
		menu.findViewById(R.id.activity_main_button_6).performClick();
		BKAccountLoginActivity login = next(menu, BKAccountLoginActivity.class);
		AccountTest.login(login, "zhangsan", "123456", "登陆成功");
		TestSupport.waitFor(() -> "华南陶瓷有限公司".equals(AccountTest.pref("BKCompanyName")));

		menu.findViewById(R.id.activity_main_button_6).performClick();
		BKCustomerServiceActivity center = next(menu, BKCustomerServiceActivity.class);
		center.findViewById(R.id.activity_customerservice_chatButton).performClick();
		BKCustomerServiceChatActivity chat = next(center, BKCustomerServiceChatActivity.class);
		ListView list = chat.findViewById(R.id.activity_customerserivce_chat_chatListview);
		TestSupport.waitFor(() -> list.getCount() == 1); // only this user's conversation
		// The first row is the greeting. getMsgType is true for the other side's message and false
		// for the user's own, as the second row shows.
		ChatMsgEntity staff = (ChatMsgEntity) list.getAdapter().getItem(0);
		assertEquals("客服", staff.getName());
		assertTrue(staff.getMsgType());
		assertEquals("您好，请问有什么可以帮您？", staff.getText());

		// A live reference to the server's array, so its length after sending reflects what the
		// server stored.
		JSONArray stored = server.data.getJSONObject("account").getJSONArray("messages");
		Button send = chat.findViewById(R.id.btn_send);
		send.performClick(); // an empty message is not sent
		AccountTest.type(chat, R.id.et_sendmessage, "请问陶瓷砖的价格？");
		send.performClick();
		// The input is cleared as soon as the message is sent, before any poll returns.
		assertEquals("", AccountTest.text(chat, R.id.et_sendmessage));
		TestSupport.waitFor(() -> list.getCount() == 2); // it shows on a later poll
		ChatMsgEntity mine = (ChatMsgEntity) list.getAdapter().getItem(1);
		assertEquals("你", mine.getName());
		assertFalse(mine.getMsgType());
		// The row view is built through the adapter to check the text that is actually displayed,
		// not just the entity.
		TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chatcontent);
		assertEquals("请问陶瓷砖的价格？", row.getText().toString());
		assertEquals(3, stored.length());

		chat.findViewById(R.id.activity_customerservice_chat_backButton).performClick(); // stops the polling
		assertTrue(chat.isFinishing());
	}

	@Test
	public void leavingTheChatStopsThePolling() throws Exception {
		// Only a user id is stored, so the chat can be built directly without the menu or a login.
		BKUserDefault.setStringSharedPreference(RuntimeEnvironment.getApplication(), "BKUserId", "2");
		ActivityController<BKCustomerServiceChatActivity> chat = Robolectric
				.buildActivity(BKCustomerServiceChatActivity.class).setup();
		ListView list = chat.get().findViewById(R.id.activity_customerserivce_chat_chatListview);
		TestSupport.waitFor(() -> list.getCount() == 1);
		chat.pause().stop().destroy(); // as the system back key leaves it
		Thread.sleep(1000); // a poll already under way may still answer
		// This message for owner 2 is added only after the chat is destroyed, so it may appear
		// only if polling went on.
		server.data.getJSONObject("account").getJSONArray("messages").put(new JSONObject().put("owner", "2")
				.put("user_id", "0").put("content", "还在吗？").put("releaseDate", "2014-05-06 10:05"));
		long end = System.currentTimeMillis() + 4000; // longer than a poll's 3 s
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// Still one row, so no poll updated the list after destroy.
		assertEquals(1, list.getCount());
	}

	@Test
	public void blankTapOfflineKeepsTheChat() {
		// With no active network, the app finds itself offline during setup.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BKCustomerServiceChatActivity chat = Robolectric.setupActivity(BKCustomerServiceChatActivity.class);
		// The offline toast is shown during setup.
		assertEquals("网络不给力，请检查网络链接", ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis();
		// Called directly rather than dispatched; false means the activity did not consume the
		// tap, and the call must not throw while offline.
		assertFalse(chat.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0)));
	}
}
