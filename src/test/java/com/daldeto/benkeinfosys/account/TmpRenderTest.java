package com.daldeto.benkeinfosys.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.customerservice.BKCustomerServiceChatActivity;
import com.daldeto.benkeinfosys.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TmpRenderTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/acc_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void render() throws Exception {
		ReplacementServer s = ReplacementServer.start();
		BKAccountLoginActivity l = Robolectric.setupActivity(BKAccountLoginActivity.class);
		l.findViewById(R.id.activity_account_login_rememberButton).performClick();
		shot(l, "login");
		BKAccountRegistrationActivity r = Robolectric.setupActivity(BKAccountRegistrationActivity.class);
		AccountTest.type(r, R.id.activity_account_registration_userNameEditText, "abc");
		AccountTest.type(r, R.id.activity_account_registration_emailEditText, "abc");
		AccountTest.type(r, R.id.activity_account_registration_companyNameEditText, "abc");
		shot(r, "reg");
		BKUserDefault.setStringSharedPreference(l, "BKUserName", "zhangsan");
		BKUserDefault.setStringSharedPreference(l, "BKCompanyName", "华南陶瓷有限公司");
		BKUserDefault.setStringSharedPreference(l, "BKUserId", "1");
		BKAccountDetailActivity d = Robolectric.setupActivity(BKAccountDetailActivity.class);
		shot(d, "detail");
		BKCustomerServiceChatActivity c = Robolectric.setupActivity(BKCustomerServiceChatActivity.class);
		android.widget.ListView lv = c.findViewById(R.id.activity_customerserivce_chat_chatListview);
		TestSupport.waitFor(() -> lv.getCount() == 1);
		TestSupport.waitFor(() -> lv.getChildCount() > 0 || true);
		android.app.ProgressDialog pd = null;
		shot(c, "chat");
		c.findViewById(R.id.activity_customerservice_chat_backButton).performClick();
		s.stop();
	}
}
