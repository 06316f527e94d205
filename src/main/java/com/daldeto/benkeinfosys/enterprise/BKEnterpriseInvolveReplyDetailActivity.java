/*
 * Shows a two-person conversation about one topic and keeps it current by polling. After onCreate
 * finds a network, timerMethod has a Timer thread call initData at once and then every 3 seconds.
 * initData posts the login, topic and other user's ids, turns the reply's rows into maps and hands
 * them to the handler, which on the main thread passes them to initChatData to append only the
 * rows not yet shown. Sending runs postDataToServer on its own thread and adds nothing to the list
 * itself; the new message appears when a later poll returns it.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.ChatMsg.ChatMsgEntity;
import com.daldeto.benkeinfosys.common.ChatMsg.ChatMsgViewAdapter;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class BKEnterpriseInvolveReplyDetailActivity extends Activity implements
		View.OnClickListener {

	// Message codes for the handler, sent from the polling thread.
	private static final int FAILED = 0;
	private static final int COMPLETED = 1;
	// Key of the row array in the poll reply.
	private static final String TAG_KEY_STRING = "letter_userletterlist";
	private static final String TAG_DATE_STRING = "releaseDate";
	private static final String TAG_CONTENT_STRING = "content";
	private static final String TAG_USER_ID_STRING = "user_id";
	// Intent extra holding the other user's id. Polls send it under user_id and replies send it
	// under anotherUser_id.
	private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";
	private static final String TAG_USER_NAME_STRING = "userName";
	private static final String TAG_LETTER_ID_STRING = "letter_id";
	private static final String TAG_CTYPE_STRING = "ctype";
	private static final String TAG_LOGIN_ID_STRING = "login_id";
	private static final String TAG_TOPIC_ID_STRING = "topic_id";
	private String anotherUserNameString;
	private ProgressDialog pDialog;
	private JSONArray chatArray;
	private ChatMsgViewAdapter chatAdapter;
	private ListView chatListView;
	private EditText messageContentEditText;
	private TextView titleTextView;
	private ArrayList<HashMap<String, String>> list;
	// Number of rows already on screen. initChatData starts appending at this index, so it relies
	// on each poll returning earlier rows first, in the same order. For example, with
	// previousCount 5 and a poll of 7 rows, rows 5 and 6 are added.
	private int previousCount = 0;
	private Button sendButton;
	private Button backButton;
	private Timer timer;
	// Built up across polls and never cleared, so it holds every row shown so far.
	private List<ChatMsgEntity> chatDataArrays = new ArrayList<ChatMsgEntity>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAILED:
				// Each failed poll lands here, so while the network is down the toast repeats
				// about every 3 seconds.
				pDialog.dismiss();
				Toast.makeText(BKEnterpriseInvolveReplyDetailActivity.this,
						"网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED:
				// Each poll's rows come with its message, so list is set on the main thread only.
				list = (ArrayList<HashMap<String, String>>) msg.obj;
				initChatData();
				// The dialog is dismissed on every poll; after the first one it is already gone.
				pDialog.dismiss();
				break;
			default:
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_involve_reply_detail);
		Intent intent = getIntent();
		anotherUserNameString = intent
				.getStringExtra(BKEnterpriseInvolveReplyDetailActivity.TAG_USER_NAME_STRING);
		titleTextView = (TextView) findViewById(R.id.activity_enterprise_involve_reply_detail_chatTitleTextView);
		titleTextView.setText(anotherUserNameString);
		// 显示进度条
		pDialog = ProgressDialog.show(this, "", "加载中...", true);
		pDialog.setCancelable(true);
		// 判断网络
		boolean network = CheckNet.checkNetWorkInfo(this);
		if (!network) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			pDialog.dismiss();
		} else {
			initView();
			timerMethod();
		}
	}

	public void onBackButtonClick(View view) {
		timer.cancel();
		timer = null;

	}

	public void initView() {
		chatListView = (ListView) findViewById(R.id.activity_enterprise_involve_reply_detail_chatListview);
		sendButton = (Button) findViewById(R.id.activity_enterprise_involve_reply_detail_btn_send);
		sendButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.activity_enterprise_involve_reply_detail_backButton);
		backButton.setOnClickListener(this);
		messageContentEditText = (EditText) findViewById(R.id.activity_enterprise_involve_reply_detail_et_sendmessage);
	}

	public void initChatData() {
		// When the count is unchanged nothing is rebuilt, so the user's scroll position is kept.
		// If a poll returns fewer rows, no rows are added, but previousCount drops to the new
		// size.
		if (previousCount != list.size()) {
			// only messages added since the last refresh are appended
			for (int i = previousCount; i < list.size(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(list.get(i).get(
						BKEnterpriseInvolveReplyDetailActivity.TAG_DATE_STRING));
				// A row whose user_id equals the logged-in id is drawn as the user's own message,
				// labelled "你". Any other row counts as the other side's.
				if (list.get(i)
						.get(BKEnterpriseInvolveReplyDetailActivity.TAG_USER_ID_STRING)
						.equals(getUserIdString())) {
					entity.setName("你");
					entity.setMsgType(false);
				} else {
					entity.setName("");
					entity.setMsgType(true);
				}
				entity.setText(list
						.get(i)
						.get(BKEnterpriseInvolveReplyDetailActivity.TAG_CONTENT_STRING));
				chatDataArrays.add(entity);
			}
			// A new adapter is set each time rows arrive, and the view then scrolls to the last
			// row.
			chatAdapter = new ChatMsgViewAdapter(this, chatDataArrays);
			chatListView.setAdapter(chatAdapter);
			chatListView.setSelection(chatListView.getCount() - 1);
			previousCount = list.size();
		} else {
			return;
		}
	}

	// Runs on the Timer thread. The local list shadows the field, so the field changes only in the
	// handler.
	private void initData() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONObject paramJsonObject = new JSONObject();
		try {
			paramJsonObject.put(
					BKEnterpriseInvolveReplyDetailActivity.TAG_LOGIN_ID_STRING,
					getUserIdString());
			paramJsonObject
					.put(BKEnterpriseInvolveReplyDetailActivity.TAG_TOPIC_ID_STRING,
							getIntent()
									.getStringExtra(
											BKEnterpriseInvolveReplyDetailActivity.TAG_TOPIC_ID_STRING));
			paramJsonObject
					.put(BKEnterpriseInvolveReplyDetailActivity.TAG_USER_ID_STRING,
							getIntent()
									.getStringExtra(
											BKEnterpriseInvolveReplyDetailActivity.TAG_ANOTHER_USER_ID_STRING));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = BKDataUrls.getEnterpriseInvolveReplyDetailUrlString();
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
				paramJsonObject);
		// Getting back the very parameter object counts as a failed request, and FAILED is sent.
		if (jsonObject != paramJsonObject) {
			try {
				chatArray = jsonObject
						.getJSONArray(BKEnterpriseInvolveReplyDetailActivity.TAG_KEY_STRING);
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject chatJsonObject = chatArray.getJSONObject(i);
					String contentString = chatJsonObject
							.getString(BKEnterpriseInvolveReplyDetailActivity.TAG_CONTENT_STRING);
					String dateString = chatJsonObject
							.getString(BKEnterpriseInvolveReplyDetailActivity.TAG_DATE_STRING);
					String userIdString = chatJsonObject
							.getString(BKEnterpriseInvolveReplyDetailActivity.TAG_USER_ID_STRING);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(BKEnterpriseInvolveReplyDetailActivity.TAG_CONTENT_STRING,
							contentString);
					map.put(BKEnterpriseInvolveReplyDetailActivity.TAG_DATE_STRING,
							dateString);
					map.put(BKEnterpriseInvolveReplyDetailActivity.TAG_USER_ID_STRING,
							userIdString);
					list.add(map);
				}
				Message msg = new Message();
				msg.what = COMPLETED;
				msg.obj = list;
				BKEnterpriseInvolveReplyDetailActivity.this.handler
						.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = new Message();
			msg.what = FAILED;
			handler.sendMessage(msg);
		}
	}

	// letter_id is filled from the topic_id extra. The reply body is only checked for the failure
	// case.
	private void postDataToServer(final String contString) {
		Thread mThread = new Thread() {
			public void run() {

				String url = BKDataUrls.getEnterpriseReplyUrlString();
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(
							BKEnterpriseInvolveReplyDetailActivity.TAG_USER_ID_STRING,
							getUserIdString());
					paramJsonObject.put(
							BKEnterpriseInvolveReplyDetailActivity.TAG_CONTENT_STRING,
							contString);
					paramJsonObject
							.put(BKEnterpriseInvolveReplyDetailActivity.TAG_LETTER_ID_STRING,
									getIntent()
											.getStringExtra(
													BKEnterpriseInvolveReplyDetailActivity.TAG_TOPIC_ID_STRING));
					paramJsonObject
							.put(BKEnterpriseInvolveReplyDetailActivity.TAG_CTYPE_STRING,
									getIntent()
											.getStringExtra(
													BKEnterpriseInvolveReplyDetailActivity.TAG_CTYPE_STRING));
					paramJsonObject
							.put(BKEnterpriseInvolveReplyDetailActivity.TAG_ANOTHER_USER_ID_STRING,
									getIntent()
											.getStringExtra(
													BKEnterpriseInvolveReplyDetailActivity.TAG_ANOTHER_USER_ID_STRING));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
						paramJsonObject);
				if (jsonObject == paramJsonObject) {
					// toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BKEnterpriseInvolveReplyDetailActivity.this,
									"发送失败，请检查网络链接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		mThread.start();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_enterprise_involve_reply_detail_btn_send:
			send();
			break;
		case R.id.activity_enterprise_involve_reply_detail_backButton:
			// The back button stops polling here; onDestroy covers leaving by other routes.
			finish();
			timer.cancel();
			timer = null;
			break;
		default:
			break;
		}
	}

	private void send() {
		String contString = messageContentEditText.getText().toString();
		// Empty text sends nothing; text of spaces only is still sent.
		if (contString.length() > 0) {
			messageContentEditText.setText("");
			postDataToServer(contString);
		}
	}

	@SuppressWarnings("unused")
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DATE) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "
				+ hour + ":" + mins);
		return sbBuffer.toString();
	}

	// polls the conversation every 3 seconds
	private void timerMethod() {
		// Timer runs its tasks on one thread, and initData blocks on the request, so polls never
		// overlap. A slow request pushes the next poll back.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				initData();
			}
		}, 0, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The back key finishes the screen without onClick, so polling stops here too.
		if (timer != null) {
			timer.cancel();
		}
	}

	// Read from shared preferences on every call, from both the main and the worker threads.
	private String getUserIdString() {
		return BKUserDefault.getStringSharedPreference(getBaseContext(),
				BKUserDefault.getUserIdKey());
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is cleared first, so any tap outside a view takes focus off the input box before
		// the keyboard is hidden. Offline at start, initView never ran and there is no input box.
		if (messageContentEditText != null) {
			messageContentEditText.clearFocus();
		}
		View focusedView = getCurrentFocus();
		if (focusedView == null) {
			// Returning false when nothing has focus leaves the touch unconsumed.
			return false;
		}
		return imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}
}
