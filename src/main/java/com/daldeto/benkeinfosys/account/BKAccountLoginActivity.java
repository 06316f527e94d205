/*
 * Signs a user in against a remote account service and keeps the result in shared preferences.
 * onCreate fills the form from saved values. onLoginButtonClick shows a progress dialog and starts
 * checkAccountExist on a worker thread, which posts one of four result codes to the handler for a
 * toast and dismissal on the main thread. The remember toggle only changes isRememberedString in
 * memory; it is saved, with user name, login state, user id and company name, only after a
 * successful login.
 */
package com.daldeto.benkeinfosys.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class BKAccountLoginActivity extends Activity {

	/**
	 * Markers wrapping the user id and company name in the response text; getSubStringWithKey
	 * returns what lies between the first and last occurrence of each.
	 */
	private static final String TAG_USER_ID_KEY_STRING = "<id>";
	private static final String TAG_USERNAME_STRING = "userName";
	private static final String TAG_PASSWORD_STRING = "passWord";
	private static final String TAG_COMPANY_KEY_STRING = "<companyName>";

	/**
	 * Starts as the saved preference value; onRememberButtonClick then sets it to "YES" or "NO".
	 */
	private String isRememberedString;
	private String userNameString;
	private String passwordString;
	private String companyString;
	private String userIdString;

	private EditText userNameEditText;
	private EditText passwordEditText;
	private Button rememberButton;

	private ProgressDialog progressDialog;

	// Handler消息类型
	private static final int FAILED = 0x00;
	private static final int USERNAME_FAILED = 0x01;
	private static final int PASSWORD_FAILED = 0x02;
	private static final int COMPLETED = 0x03;

	/**
	 * Created as a field while the activity is built on the main thread, so the no-argument
	 * Handler runs handleMessage on the main looper, letting the worker thread trigger toasts and
	 * dialog changes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED: {
				Toast.makeText(BKAccountLoginActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				// 消除进度
				progressDialog.dismiss();
				break;
			}
			case USERNAME_FAILED: {
				Toast.makeText(BKAccountLoginActivity.this, "用户名不存在",
						Toast.LENGTH_SHORT).show();
				// 消除进度
				progressDialog.dismiss();
				break;
			}
			case PASSWORD_FAILED: {
				Toast.makeText(BKAccountLoginActivity.this, "用户名存在，密码输入错误",
						Toast.LENGTH_SHORT).show();
				// 消除进度
				progressDialog.dismiss();
				break;
			}
			case COMPLETED: {
				Toast.makeText(BKAccountLoginActivity.this, "登陆成功",
						Toast.LENGTH_SHORT).show();
				// 退回上一页面
				finish();

				// 消除进度
				progressDialog.dismiss();
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);

		// 初始化变量
		isRememberedString = BKUserDefault
				.getStringSharedPreference(BKAccountLoginActivity.this,
						BKUserDefault.getIsRememberedKey());
		userNameString = BKUserDefault.getStringSharedPreference(
				BKAccountLoginActivity.this, BKUserDefault.getUserNameKey());
		passwordString = BKUserDefault.getStringSharedPreference(
				BKAccountLoginActivity.this, BKUserDefault.getPasswordKey());
		// 初始化UI
		userNameEditText = (EditText) findViewById(R.id.activity_account_login_userNameEditText);
		passwordEditText = (EditText) findViewById(R.id.activity_account_login_passwordEditText);
		rememberButton = (Button) findViewById(R.id.activity_account_login_rememberButton);
		// Only the exact string "YES" selects the button and restores the saved password.
		if (isRememberedString.equals("YES")) {
			rememberButton.setSelected(true);
			passwordEditText.setText(passwordString);
		} else
			rememberButton.setSelected(false);
		userNameEditText.setText(userNameString);
	}

	// 返回上一页面
	public void onBackButtonClick(View view) {
		this.finish();
	}

	// 跳转至注册页面
	public void onRegistrationButtonClick(View view) {
		Intent intent = new Intent();
		intent.setClass(BKAccountLoginActivity.this,
				BKAccountRegistrationActivity.class);
		startActivity(intent);
	}

	// 登录
	public void onLoginButtonClick(View view) {
		// An empty user name skips the request; the password is sent even if it is empty.
		if (userNameEditText.length() > 0) {
			// Assigned before the worker starts, so each handler branch has a dialog to dismiss.
			progressDialog = ProgressDialog.show(this, "", "加载中...", true);
			progressDialog.setCancelable(true);
			checkAccountExist();
		}

		else
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();

	}

	// 点击记住密码
	public void onRememberButtonClick(View view) {
		// Any value other than "YES" counts as off, so a tap from that state turns it on.
		if (!isRememberedString.equals("YES")) {
			isRememberedString = "YES";
			rememberButton.setSelected(true);
		} else {
			isRememberedString = "NO";
			rememberButton.setSelected(false);
		}
	}

	// 核查用户是否存在
	private void checkAccountExist() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 链接
				String url = BKDataUrls.getAccountLoginUrlString();
				// post提交参数：用户名、密码
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put("userName", userNameEditText.getText());
					paramJsonObject.put("passWord", passwordEditText.getText());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
						paramJsonObject);

				// Identity check: the network-failure branch runs only when the parser returns the
				// very parameter object it was given. The next two checks require the whole
				// serialized response to equal fixed texts.
				if (jsonObject == paramJsonObject) {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				} else if (jsonObject.toString().equals(
						"{\"result\":{\"error\":\"0\"}}")) {
					Message msg = new Message();
					msg.what = USERNAME_FAILED;
					handler.sendMessage(msg);
				} else if (jsonObject.toString().equals(
						"{\"result\":{\"error\":\"1\"}}")) {
					Message msg = new Message();
					msg.what = PASSWORD_FAILED;
					handler.sendMessage(msg);
				} else {
					// Both values are parsed before COMPLETED is queued. The preference writes
					// below then run on this worker thread while the handler may already be
					// finishing the activity.
					companyString = getSubStringWithKey(jsonObject.toString(),
							TAG_COMPANY_KEY_STRING);
					userIdString = getSubStringWithKey(jsonObject.toString(),
							TAG_USER_ID_KEY_STRING);
					Message msg = new Message();
					msg.what = COMPLETED;
					handler.sendMessage(msg);
					// 保存用户登录信息
					BKUserDefault.setStringSharedPreference(getBaseContext(),
							BKUserDefault.getUserNameKey(), userNameEditText
									.getText().toString()); // 用户名
					BKUserDefault
							.setStringSharedPreference(getBaseContext(),
									BKUserDefault.getIsRememberedKey(),
									isRememberedString); // 是否记住密码
					if (isRememberedString.equals("YES"))
						BKUserDefault.setStringSharedPreference(
								getBaseContext(),
								BKUserDefault.getPasswordKey(),
								passwordEditText.getText().toString()); // 密码
					BKUserDefault.setStringSharedPreference(getBaseContext(),
							BKUserDefault.getIsLoginedKey(), "YES"); // 登陆状态
					BKUserDefault.setStringSharedPreference(getBaseContext(),
							BKUserDefault.getUserIdKey(), userIdString); // 用户id
					BKUserDefault.setStringSharedPreference(getBaseContext(),
							BKUserDefault.getCompanyNameKey(), companyString); // 公司名
				}
			}
		};
		thread.start();
	}

	// 获取两个相同标记之间的子字符串
	private String getSubStringWithKey(String string, String key) {
		// Start is just past the first occurrence and end is at the last one, so the key must
		// appear at least twice. For "x<id>42<id>y", indexOf gives 1, start is 5, lastIndexOf
		// gives 7, and the result is "42".
		int startIndex = string.indexOf(key) + key.length();
		int endIndex = string.lastIndexOf(key);
		return string.substring(startIndex, endIndex);
	}

	// 点击空白处，清除焦点，关闭键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the activity clears focus from both fields, then hides the keyboard
		// for whichever view still holds focus; returns true only when such a view exists and the
		// keyboard was hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		userNameEditText.clearFocus();
		passwordEditText.clearFocus();
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}

}
