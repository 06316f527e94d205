/*
 * Lets the user post a topic, a title plus content, to one of two server addresses and reports the
 * result with a toast. onCreate shows the caller's "title" extra and keeps it, and that value
 * later picks the address. onConfirmButtonClick checks both fields, opens a progress dialog and
 * starts a background thread that builds the JSON body, posts it and sends one of three codes to
 * the handler, which closes the dialog and clears both fields on success.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class BKEnterprisePublishActivity extends Activity {
	
	private static final String TAG_USER_ID_STRING = "user_id";
	private static final String TAG_TITLE_STRING = "title";
	private static final String TAG_CONTENT_STRING = "content";
	private static final int POST_FAILED = 1;
	private static final int COMPLETED = 2;
	private static final int FAILED = 0;
	
	private TextView titleTextView;
	/**
	 * Static, so it is shared by all instances, and each onCreate overwrites it with its own
	 * intent's value.
	 */
	private static String titleString;
	private EditText topicTitleTextView;
	private EditText topicContentTextView;
	private ProgressDialog progressDialog;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages from the post thread
	 * are handled here, where dialogs, toasts and fields may be touched; every case closes the
	 * dialog that onConfirmButtonClick opened.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				progressDialog.dismiss();
				Toast.makeText(BKEnterprisePublishActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case POST_FAILED:
				progressDialog.dismiss();
				Toast.makeText(BKEnterprisePublishActivity.this, "发布失败，请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED:
				progressDialog.dismiss();
				Toast.makeText(BKEnterprisePublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				topicTitleTextView.setText("");
				topicContentTextView.setText("");
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_publish);
		
		titleTextView = (TextView)findViewById(R.id.activity_enterprise_publish_titleTextView);
		topicTitleTextView = (EditText)findViewById(R.id.activity_enterprise_publish_topicTitleEditText);
		topicContentTextView = (EditText)findViewById(R.id.activity_enterprise_publish_topicContentEditText);
		titleString = getIntent().getStringExtra("title");
		
		titleTextView.setText(titleString);
	}
	
	public void onBackButtonClick(View view){
		finish();
	}

	public void onConfirmButtonClick(View view){
		// Only empty text is refused; a title of a single space has length 1 and is accepted.
		if (topicTitleTextView.getText().toString().length() > 0) {
			
			if (topicContentTextView.getText().toString().length() > 0) {
				// 显示进度框
				progressDialog = ProgressDialog.show(this, "", "加载中...", true);
				// Cancelling only hides the dialog; the post thread keeps running and its result
				// toast still appears.
				progressDialog.setCancelable(true);
				
				// 发送发布主题数据
				if (titleString.equals("发布供应信息")) {
					// Any title other than the exact supply label, the buy label included, posts
					// to the buy address.
					postDataToServer(BKDataUrls.getEnterpriseSupplyPostUrlString());
					
				} else {
					postDataToServer(BKDataUrls.getEnterpriseBuyPostUrlString());
				}
			} else {
				Toast.makeText(this, "发布内容不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void postDataToServer(final String url) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 连接网络，请求发布主题
				
				// 制作发布主题数据结构
				JSONObject paramJsonObject = new JSONObject();
				try {
					// The fields are read on the worker thread when it runs, not at the moment the
					// button was pressed.
					paramJsonObject.put(TAG_TITLE_STRING, topicTitleTextView.getText());
					paramJsonObject.put(TAG_CONTENT_STRING, topicContentTextView.getText());
					paramJsonObject.put(TAG_USER_ID_STRING, BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getUserIdKey()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				// Getting the request object itself back is taken as a network failure; any other
				// object is treated as the server's reply.
				if (jsonObject != paramJsonObject) {
					// 成功
					if (jsonObject.toString().equals("{\"result\":{\"success\":\"yes\"}}")) {
						// Success needs the reply to serialize to exactly that text; a reply such
						// as {"result":{"success":"yes","id":"5"}} fails the comparison and yields
						// POST_FAILED.
						Message msg = new Message();
						msg.what = COMPLETED;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = POST_FAILED;
						handler.sendMessage(msg);
					}
				} else {
					// 网络不通，获取数据出错
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

}
