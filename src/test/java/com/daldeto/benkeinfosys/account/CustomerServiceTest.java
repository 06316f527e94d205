package com.daldeto.benkeinfosys.account;

import static com.daldeto.benkeinfosys.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.daldeto.benkeinfosys.BKMenuActivity;
import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.common.ChatMsg.ChatMsgEntity;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceActivity;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceChatActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends WithReplacementServer {

	@Test
	public void chatShowsTheStaffAndSendsTheUsersMessages() throws Exception {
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
		ChatMsgEntity staff = (ChatMsgEntity) list.getAdapter().getItem(0);
		assertEquals("客服", staff.getName());
		assertTrue(staff.getMsgType());
		assertEquals("您好，请问有什么可以帮您？", staff.getText());

		JSONArray stored = server.data.getJSONObject("account").getJSONArray("messages");
		Button send = chat.findViewById(R.id.btn_send);
		send.performClick(); // an empty message is not sent
		AccountTest.type(chat, R.id.et_sendmessage, "请问陶瓷砖的价格？");
		send.performClick();
		assertEquals("", AccountTest.text(chat, R.id.et_sendmessage));
		TestSupport.waitFor(() -> list.getCount() == 2); // it shows on a later poll
		ChatMsgEntity mine = (ChatMsgEntity) list.getAdapter().getItem(1);
		assertEquals("你", mine.getName());
		assertFalse(mine.getMsgType());
		TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chatcontent);
		assertEquals("请问陶瓷砖的价格？", row.getText().toString());
		assertEquals(3, stored.length());

		chat.findViewById(R.id.activity_customerservice_chat_backButton).performClick(); // stops the polling
		assertTrue(chat.isFinishing());
	}
}
