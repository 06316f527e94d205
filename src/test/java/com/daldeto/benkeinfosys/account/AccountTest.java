/*
 * Drives the login, registration and account detail screens against the server that
 * WithReplacementServer starts. Helpers open the login screen through the menu's sixth button and
 * type into fields. Another helper clicks a button, then idles the main looper until a given toast
 * appears, because the app answers from worker threads. Results are checked through toasts,
 * whether the activity is finishing, and the preferences read through BKUserDefault.
 */
package com.daldeto.benkeinfosys.account;

import static com.daldeto.benkeinfosys.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.TestSupport;
import com.daldeto.benkeinfosys.WithReplacementServer;
import com.daldeto.benkeinfosys.common.BKUserDefault;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithReplacementServer {

	/** The login screen as the menu's customer-service button opens it while logged out. */
	static BKAccountLoginActivity openLoginFromMenu() {
		// Each Robolectric test starts with empty preferences, so with no login flag stored the
		// sixth button leads to the login screen.
		return TestSupport.fromMenu(R.id.activity_main_button_6, BKAccountLoginActivity.class);
	}

	/**
	 * Goes through the login screen's registration button as a user would; next() also asserts the
	 * target class before building the screen.
	 */
	private static BKAccountRegistrationActivity openRegistration() {
		BKAccountLoginActivity login = openLoginFromMenu();
		login.findViewById(R.id.activity_account_login_registrationButton).performClick();
		return next(login, BKAccountRegistrationActivity.class);
	}

	static void type(Activity activity, int id, String text) {
		// The field takes focus before its text is set, as when a user moves into it and types.
		activity.findViewById(id).requestFocus();
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String pref(String key) {
		// Reads through the application context, so the values can still be checked after the
		// activity that wrote them has finished.
		return BKUserDefault.getStringSharedPreference(RuntimeEnvironment.getApplication(), key);
	}

	/** Clicks and waits for the toast the app answers with. */
	static void clickAndWaitForToast(Button button, String toast) {
		// Clearing earlier toasts first keeps a toast with the same text from an earlier click
		// from ending the wait before this click is answered.
		ShadowToast.reset();
		button.performClick();
		// waitFor idles the main looper between checks so the app's Handler can post the toast,
		// and it fails after ten seconds.
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void login(BKAccountLoginActivity login, String user, String password, String toast) {
		type(login, R.id.activity_account_login_userNameEditText, user);
		type(login, R.id.activity_account_login_passwordEditText, password);
		clickAndWaitForToast(login.findViewById(R.id.activity_account_login_loginButton), toast);
	}

	@Test
	public void loginChecksTheUserAndKeepsThem() {
		BKAccountLoginActivity login = openLoginFromMenu();
		login.findViewById(R.id.activity_account_login_registrationButton).performClick();
		// Only the intent's target is checked; the registration screen is not built, so later
		// toast waits see no extra activity.
		assertEquals(BKAccountRegistrationActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The cases run in order: an empty name, an unknown name, a known name with a wrong
		// password, and then the right password. Only the last one finishes the screen.
		login(login, "", "", "请输入用户名");
		login(login, "nobody", "123456", "用户名不存在");
		login(login, "zhangsan", "000000", "用户名存在，密码输入错误");
		assertFalse(login.isFinishing());
		login(login, "zhangsan", "123456", "登陆成功");
		// The company name arrives after the success toast, so the test waits for it before
		// checking the other stored values.
		TestSupport.waitFor(() -> "华南陶瓷有限公司".equals(pref("BKCompanyName")));
		assertTrue(login.isFinishing());
		assertEquals("zhangsan", pref("BKUserName"));
		assertEquals("YES", pref("BKIsLogined"));
		assertEquals("1", pref("BKUserId"));
		// With the remember button not selected, the stored password is the empty string.
		assertEquals("", pref("BKPassword"));
	}

	@Test
	public void blankTapWithNothingFocusedKeepsTheLogin() {
		BKAccountLoginActivity login = openLoginFromMenu();
		// Nothing has focus at the start, which is the case this tap checks.
		assertNull(login.getCurrentFocus());
		// a tap below the form reaches the activity's onTouchEvent
		View screen = login.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 10 ms apart at the same point make one tap.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 400, 0));
		// The tap must leave the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedPasswordFillsTheNextLogin() {
		BKAccountLoginActivity login = openLoginFromMenu();
		Button remember = login.findViewById(R.id.activity_account_login_rememberButton);
		remember.performClick(); // one tap on a fresh install turns it on
		assertTrue(remember.isSelected());
		login(login, "zhangsan", "123456", "登陆成功");
		// The user id is awaited as the sign that the login's preferences are written before the
		// password is read.
		TestSupport.waitFor(() -> "1".equals(pref("BKUserId")));
		assertEquals("123456", pref("BKPassword"));
		// A new login activity built from the same intent shows what the next visit reads back
		// from preferences.
		BKAccountLoginActivity next = Robolectric.buildActivity(BKAccountLoginActivity.class, login.getIntent())
				.setup().get();
		assertEquals("zhangsan", text(next, R.id.activity_account_login_userNameEditText));
		assertEquals("123456", text(next, R.id.activity_account_login_passwordEditText));
		assertTrue(next.findViewById(R.id.activity_account_login_rememberButton).isSelected());
	}

	@Test
	public void registeredUserCanLogIn() {
		BKAccountRegistrationActivity registration = openRegistration();
		type(registration, R.id.activity_account_registration_userNameEditText, "wangwu01");
		type(registration, R.id.activity_account_registration_passwordEditText, "abcdef");
		type(registration, R.id.activity_account_registration_emailEditText, "wangwu@example.com");
		type(registration, R.id.activity_account_registration_companyNameEditText, "东方电子");
		// The registration must succeed before logging in with the new credentials.
		clickAndWaitForToast(registration.findViewById(R.id.activity_account_registration_submitButton), "注册成功");
		login(openLoginFromMenu(), "wangwu01", "abcdef", "登陆成功");
		TestSupport.waitFor(() -> "东方电子".equals(pref("BKCompanyName")));
		// The new account is expected to receive user id 3 from the server.
		assertEquals("3", pref("BKUserId"));
	}

	@Test
	public void registrationWarnsAndRefusesATakenName() {
		BKAccountRegistrationActivity registration = openRegistration();
		Button submit = registration.findViewById(R.id.activity_account_registration_submitButton);
		// Submit starts disabled while the form is empty.
		assertFalse(submit.isEnabled());
		type(registration, R.id.activity_account_registration_userNameEditText, "abc");
		// Three characters are fewer than the six that the warning asks for, so submit stays
		// disabled.
		assertEquals("请输入至少6位字母、数字或中文",
				text(registration, R.id.activity_account_registration_normalWarningTextView));
		assertFalse(submit.isEnabled());
		// Eight characters clear the warning and enable submit, even though the name already
		// belongs to an account.
		type(registration, R.id.activity_account_registration_userNameEditText, "zhangsan");
		assertEquals("", text(registration, R.id.activity_account_registration_normalWarningTextView));
		assertTrue(submit.isEnabled());
		// An address without '@' sets the e-mail warning and disables submit again.
		type(registration, R.id.activity_account_registration_emailEditText, "zhangsan.example.com");
		type(registration, R.id.activity_account_registration_companyNameEditText, "华南陶瓷有限公司");
		assertEquals("请输入正确的邮箱地址", text(registration, R.id.activity_account_registration_emailWarningTextView));
		assertFalse(submit.isEnabled());
		type(registration, R.id.activity_account_registration_passwordEditText, "123456");
		assertTrue(submit.isEnabled()); // the password re-enables it while the e-mail warning stays
		// Although submit is enabled, the click is answered with the wrong-input toast while the
		// e-mail warning stands.
		clickAndWaitForToast(submit, "输入的信息有误，请重新输入");
		type(registration, R.id.activity_account_registration_emailEditText, "zs@example.com");
		type(registration, R.id.activity_account_registration_companyNameEditText, "华南陶瓷有限公司");
		// With a valid e-mail the form is submitted, and the server's refusal of the taken name
		// comes back as the failure toast.
		clickAndWaitForToast(submit, "注册失败，请重新尝试");
	}

	@Test
	public void accountDetailChangesThePasswordAndLogsOut() {
		BKAccountLoginActivity login = openLoginFromMenu();
		login(login, "lisi88", "654321", "登陆成功");
		TestSupport.waitFor(() -> "远航贸易有限公司".equals(pref("BKCompanyName")));
		// the enterprise screen's account button starts it with a bare intent once logged in
		BKAccountDetailActivity detail = Robolectric.buildActivity(BKAccountDetailActivity.class, new Intent())
				.setup().get();
		assertEquals("lisi88", text(detail, R.id.activity_account_detail_userNameTitleTextView));
		assertEquals("远航贸易有限公司", text(detail, R.id.activity_account_detail_companyNameTitleTextView));
		detail.findViewById(R.id.activity_account_detail_changePasswordButton).performClick();
		// The change-password dialog is taken from the shadow, since it is not in the activity's
		// view tree.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming an empty field shows the empty-value toast and opens a fresh dialog in place
		// of the old one, which assertNotSame checks.
		clickAndWaitForToast(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "不能输入空值，请重新输入");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		((EditText) again.findViewById(R.id.alertdialog_account_detail_changePwd)).setText("newpass");
		clickAndWaitForToast(again.getButton(AlertDialog.BUTTON_POSITIVE), "修改密码成功");
		// A fresh login screen is built because the first one finished after its successful login.
		BKAccountLoginActivity next = Robolectric.buildActivity(BKAccountLoginActivity.class, login.getIntent())
				.setup().get();
		// The old password must now fail, which proves the server stored the change.
		login(next, "lisi88", "654321", "用户名存在，密码输入错误");
		login(next, "lisi88", "newpass", "登陆成功");
		// Logout is checked right after the click with no wait: the flag becomes "NO" and the
		// detail screen finishes.
		detail.findViewById(R.id.activity_account_detail_logoutButton).performClick();
		assertEquals("NO", pref("BKIsLogined"));
		assertTrue(detail.isFinishing());
	}
}
