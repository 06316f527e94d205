/*
 * Shows the stored user and company names and lets the user change the password or log out. The
 * change-password dialog rejects blank input, shows a progress dialog and calls changePassword,
 * which builds a JSON body from the stored user id and new password and posts it on a background
 * thread. That thread reports back through handler with FAILED, PASSWORD_FAILED or COMPLETED, and
 * handler toasts the outcome and dismisses the progress dialog on the main thread. Logging out
 * writes NO under the logged-in key and finishes the activity.
 */
package com.daldeto.benkeinfosys.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class BKAccountDetailActivity extends Activity {

	private TextView userNameTextView;
	private TextView companyNameTextView;

	/**
	 * Codes sent from the worker thread to handler; each known case toasts its own text and
	 * dismisses progressDialog.
	 */
	private static final int FAILED = 0;
	private static final int PASSWORD_FAILED = 1;
	private static final int COMPLETED = 2;

	/**
	 * Field names of the JSON body posted to the change-password URL.
	 */
	private static final String TAG_USER_ID_STRING = "user_id";
	private static final String TAG_PASSWORD_STRING = "passWord";

	/**
	 * Created in the positive button handler before changePassword starts, so it exists by the
	 * time a result message is handled.
	 */
	private ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				Toast.makeText(BKAccountDetailActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			case PASSWORD_FAILED:
				Toast.makeText(BKAccountDetailActivity.this, "修改密码错误，请重新尝试",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			case COMPLETED:
				Toast.makeText(BKAccountDetailActivity.this, "修改密码成功",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			// Unknown codes are ignored and leave the progress dialog showing.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);

		userNameTextView = (TextView) findViewById(R.id.activity_account_detail_userNameTitleTextView);
		companyNameTextView = (TextView) findViewById(R.id.activity_account_detail_companyNameTitleTextView);

		// Both names come from shared preferences under keys supplied by BKUserDefault.
		userNameTextView.setText(BKUserDefault.getStringSharedPreference(
				getBaseContext(), BKUserDefault.getUserNameKey()));
		companyNameTextView.setText(BKUserDefault.getStringSharedPreference(
				getBaseContext(), BKUserDefault.getCompanyNameKey()));

		// 更改密码按钮监听
		findViewById(R.id.activity_account_detail_changePasswordButton)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onChangePasswordButtonClick();
					}
				});
	}

	public void onBackButtonClick(View view) {
		finish();
	}

	public void onChangePasswordButtonClick() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated anew on every call, so reopening the dialog after blank input starts with an
		// empty field.
		final View changePasswordView = inflater.inflate(
				R.layout.alertdialog_account_detail_changepassword, null);
		final EditText inputEditText = (EditText) changePasswordView
				.findViewById(R.id.alertdialog_account_detail_changePwd);

		InputMethodManager inputManager = (InputMethodManager) getSystemService(BKAccountDetailActivity.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInputFromWindow(inputEditText.getWindowToken(),
				0, 0);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("修改密码");
		dialog.setMessage("请输入所想修改的密码：");
		dialog.setView(changePasswordView);
		dialog.setPositiveButton("修改",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						String textString = inputEditText.getText().toString();
						// Empty or whitespace-only input shows a toast and reopens the dialog by
						// calling this method again; otherwise the untrimmed text is sent, so
						// leading or trailing spaces stay in the new password.
						if (inputEditText.getText().toString().trim()
								.equals("")) {
							Toast.makeText(BKAccountDetailActivity.this,
									"不能输入空值，请重新输入", Toast.LENGTH_SHORT).show();
							onChangePasswordButtonClick();
						} else {
							progressDialog = ProgressDialog.show(
									changePasswordView.getContext(), "",
									"加载中...", true);
							progressDialog.setCancelable(true);

							// Focus is dropped and the keyboard hidden on both buttons so it does
							// not stay up after the dialog closes.
							inputEditText.setFocusable(false);
							// 修改密码
							changePassword(textString);
							InputMethodManager inputManager = (InputMethodManager) getSystemService(BKAccountDetailActivity.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									inputEditText.getWindowToken(), 0);
						}

					}
				}).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						inputEditText.setFocusable(false);
						InputMethodManager inputManager = (InputMethodManager) getSystemService(BKAccountDetailActivity.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								inputEditText.getWindowToken(), 0);
					}
				});
		dialog.create();
		// Not cancelable, so the only ways out are the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	public void onLogoutButtonClick(View view) {
		// 注销
		BKUserDefault.setStringSharedPreference(getBaseContext(),
				BKUserDefault.getIsLoginedKey(), "NO");

		finish();
	}

	private void changePassword(final String password) {
		// 创建线程并解析
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 定义获取文件内容的URL
				String url = BKDataUrls.getAccountChangePasswordUrlString();

				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(TAG_USER_ID_STRING, BKUserDefault.getStringSharedPreference(
							getBaseContext(), BKUserDefault.getUserIdKey()));
					paramJsonObject.put(TAG_PASSWORD_STRING, password);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 解析json
				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.getJSONWithPostFromUrl(url,
						paramJsonObject);

				// 成功标签并提取之
				if (json != paramJsonObject) {
					if (json.toString().equals(
							"{\"result\":{\"success\":\"yes\"}}")) {
						Message msg = new Message();
						msg.what = COMPLETED;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = PASSWORD_FAILED;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
}
