/*
 * Collects user name, password, email and company name and posts them to a registration endpoint.
 * Two listeners gate the submit button: normalTextWatcher, shared by the user name and password
 * fields, and a focus listener on the email field. Each writes a warning text and enables or
 * disables the button, so the last event decides its state. onSubmitButtonClick also requires both
 * warnings to be empty, then shows a progress dialog and starts registration on a worker thread.
 * That thread reports one of three result codes to the handler for a toast and dismissal.
 */
package com.daldeto.benkeinfosys.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class BKAccountRegistrationActivity extends Activity {

	private static final String TAG_COMPANYNAME_STRING = "companyName";
	private static final String TAG_USERNAME_STRING = "userName";
	private static final String TAG_PASSWORD_STRING = "passWord";
	private static final String TAG_EMAIL_STRING = "email";

	private TextView normalWarningTextView;
	private TextView emailWarningTextView;

	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText emailEditText;
	private EditText companyNameEditText;

	private Button submitButton;

	private ProgressDialog progressDialog;

	// Handler消息类型
	private static final int FAILED = 0x00;
	private static final int REGISTRATION_FAILED = 0x01;
	private static final int COMPLETED = 0x02;

	/**
	 * Built on the main thread as a field, so handleMessage runs on the main looper and can touch
	 * the toast and dialog for messages sent from the worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED: {
				Toast.makeText(BKAccountRegistrationActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				// 消除进度
				progressDialog.dismiss();
				break;
			}
			case REGISTRATION_FAILED: {
				Toast.makeText(BKAccountRegistrationActivity.this, "注册失败，请重新尝试",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
			case COMPLETED: {
				Toast.makeText(BKAccountRegistrationActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_account_registration);

		// 初始化变量
		userNameEditText = (EditText) findViewById(R.id.activity_account_registration_userNameEditText);
		passwordEditText = (EditText) findViewById(R.id.activity_account_registration_passwordEditText);
		emailEditText = (EditText) findViewById(R.id.activity_account_registration_emailEditText);
		companyNameEditText = (EditText) findViewById(R.id.activity_account_registration_companyNameEditText);

		// 用户输入文本监听器
		userNameEditText.addTextChangedListener(normalTextWatcher);
		passwordEditText.addTextChangedListener(normalTextWatcher);
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 如果邮箱输入完成，执行判断
				if (emailEditText.hasFocus() == false) {
					if (emailEditText.getText().toString().indexOf("@") != -1
							&& emailEditText.getText().toString().indexOf(".") != -1) {
						emailWarningTextView.setText("");
						submitButton.setEnabled(true);
					} else {
						emailWarningTextView.setText("请输入正确的邮箱地址");
						submitButton.setEnabled(false);
					}
				}
			}
		});

		// 用户错误输入提示
		normalWarningTextView = (TextView) findViewById(R.id.activity_account_registration_normalWarningTextView);
		emailWarningTextView = (TextView) findViewById(R.id.activity_account_registration_emailWarningTextView);

		// 提交按钮，初始不可用
		submitButton = (Button) findViewById(R.id.activity_account_registration_submitButton);
		submitButton.setEnabled(false);
	}

	// 返回
	public void onBackButtonClick(View view) {
		this.finish();
	}

	// 提交注册申请
	public void onSubmitButtonClick(View view) {
		// Warnings stay empty until a listener sets them, so a field that was never edited or
		// focused does not block this check.
		if (normalWarningTextView.length() == 0
				&& emailWarningTextView.length() == 0) {
			progressDialog = ProgressDialog.show(this, "", "加载中...", true);
			progressDialog.setCancelable(true);

			// 调用注册方法
			registration();
		} else
			Toast.makeText(BKAccountRegistrationActivity.this, "输入的信息有误，请重新输入",
					Toast.LENGTH_SHORT).show();

	}

	// 用户信息注册
	private void registration() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 链接
				String url = BKDataUrls.getAccountRegistrationUrlString();
				// post提交参数
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject
							.put(TAG_USERNAME_STRING, userNameEditText.getText());
					paramJsonObject
							.put(TAG_PASSWORD_STRING, passwordEditText.getText());
					paramJsonObject.put(TAG_EMAIL_STRING, emailEditText.getText());
					paramJsonObject.put(TAG_COMPANYNAME_STRING,
							companyNameEditText.getText());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
						paramJsonObject);

				// As in login, a network failure is reported only when the parser returns the
				// parameter object itself. Success requires the whole response to serialize to
				// exactly the fixed success text, and anything else is reported as a registration
				// failure.
				if (jsonObject == paramJsonObject) {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				} else if (jsonObject.toString().equals(
						"{\"result\":{\"success\":\"注册成功\"}}")) {
					Message msg = new Message();
					msg.what = COMPLETED;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = REGISTRATION_FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	// EditText用户输入事件监听器
	TextWatcher normalTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the text of whichever of the two fields changed, so the warning and button
			// reflect only the last-edited field. For example, 5 characters typed in the password
			// disables submit even if the user name has 8.
			if (s.length() < 6) {
				normalWarningTextView.setText("请输入至少6位字母、数字或中文");
				submitButton.setEnabled(false);
			} else {
				normalWarningTextView.setText("");
				submitButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 点击空白处，清除焦点，关闭键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clears focus from all four fields, which fires the email focus listener and its
		// validation if that field had focus. It then hides the keyboard for any view still
		// focused and returns true only if one exists and hiding succeeded.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		userNameEditText.clearFocus();
		passwordEditText.clearFocus();
		emailEditText.clearFocus();
		companyNameEditText.clearFocus();
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}
}
