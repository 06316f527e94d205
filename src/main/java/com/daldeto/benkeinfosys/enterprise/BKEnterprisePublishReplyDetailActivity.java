/*
 * Shows the message thread between the local user and one replier on a topic and lets the user add
 * to it. onCreate titles the screen with the replier's name, opens a progress dialog and, if
 * CheckNet finds a connection, binds the views and starts a Timer that runs initData every three
 * seconds on the timer's thread. initData posts the ids, turns the "letter_userletterlist" array
 * into maps and passes them to the handler, where initChatData appends only rows not yet shown.
 * Sent text appears once a later poll returns it, and the back button or onDestroy stops the
 * timer.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

public class BKEnterprisePublishReplyDetailActivity extends Activity implements View.OnClickListener {

	private static final String TAG_USER_NAME_STRING = "user_name";
	private static final String TAG_TOPIC_ID_STRING = "topic_id";
	private static final String TAG_USER_ID_STRING = "user_id";
	private static final String TAG_KEY_STRING = "letter_userletterlist";
	private static final String TAG_LOGIN_ID_STRING = "login_id";
	private static final String TAG_CTYPE_STRING = "ctype";
	private static final String TAG_LETTER_ID_STRING = "letter_id";
	private static final String TAG_CONTENT_STRING = "content";
	private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";
	private static final String TAG_DATE_STRING = "releaseDate";
	private static final int COMPLETED = 1;
	private static final int FAILED = 0;
	
	private JSONArray chatArray;
	private TextView titleTextView;
	private String anotherUserNameString;
	/**
	 * Count of server rows already turned into chat entries; it relies on each poll returning the
	 * whole thread in the same order, with new rows at the end.
	 */
	private int previousCount = 0;
	/**
	 * The rows of the last poll, which the timer thread hands over in the COMPLETED message; set and
	 * read on the main thread only.
	 */
	private ArrayList<HashMap<String, String>> list;
	private ProgressDialog progressDialog;
	private ChatMsgViewAdapter chatAdapter;
	/**
	 * Only ever added to, so it holds every entry shown since the screen opened.
	 */
	private List<ChatMsgEntity> chatDataArrays = new ArrayList<ChatMsgEntity>();
	private EditText messageContentEditText;
	private ListView chatListView;
	/**
	 * Null until timerMethod runs, which happens only when the start-up network check passes, and
	 * set to null again by the back actions.
	 */
	private Timer timer;
	private Button backButton;
	private Button sendButton;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAILED:
				// Each failed poll shows this toast; with the timer still running, a lasting
				// outage repeats it about every three seconds.
				progressDialog.dismiss();
				Toast.makeText(BKEnterprisePublishReplyDetailActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
				
			case COMPLETED:
				// Replaces the previous poll's rows; initChatData compares their count with
				// previousCount.
				list = (ArrayList<HashMap<String, String>>) msg.obj;
				initChatData();
				// Runs after every poll; only the first can find the dialog still showing.
				progressDialog.dismiss();
			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_publish_reply_detail);
		
		// 获取对方用户名
		anotherUserNameString = getIntent().getStringExtra(TAG_USER_NAME_STRING);
		
		// 设置标题
		titleTextView = (TextView) findViewById(R.id.activity_enterprise_publish_reply_detail_chatTitleTextView);
		titleTextView.setText(anotherUserNameString);
		
		// 显示进度框
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		// 检查网络状态
		boolean networkState =CheckNet.checkNetWorkInfo(BKEnterprisePublishReplyDetailActivity.this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initView();
			timerMethod();
		}
	}
	
	/*
	 * 停止定时刷新
	 */
	public void onBackButtonClick(View view){
		timer.cancel();
		timer = null;
	}
	
	/*
	 * 初始化控件
	 */
	public void initView(){
		chatListView = (ListView) findViewById(R.id.activity_enterprise_publish_reply_detail_chatListview);
		
		// 给发送按钮绑定事件
		sendButton = (Button) findViewById(R.id.activity_enterprise_publish_reply_detail_btn_send);
		// This activity listens to both buttons; onClick tells them apart by view id.
		sendButton.setOnClickListener(this);
		
		// 返回按钮绑定事件
		backButton = (Button) findViewById(R.id.activity_enterprise_publish_reply_detail_backButton);
		backButton.setOnClickListener(this);
		
		// 发送信息框
		messageContentEditText = (EditText)findViewById(R.id.activity_enterprise_publish_reply_detail_et_sendmessage);
	}

	/*
	 * 填充数据到ListView
	 */
	public void initChatData() {
		
		// 适配ListView
		int i;
		// Example: with previousCount 3 and 5 rows, rows 3 and 4 are appended and previousCount
		// becomes 5; 5 rows again change nothing. If a poll returns 2 rows, the loop adds nothing,
		// the adapter is still rebuilt and previousCount drops to 2.
		if (previousCount != list.size()) {
			// 从上次已显示的条数之后继续添加
			i = previousCount;
			
			// 填充数据到ListView
			for (; i < list.size(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(list.get(i).get(TAG_DATE_STRING));
				// Rows sent by anyone but the local user get an empty name and message type true;
				// the user's own get "你" and false.
				if (!list.get(i).get(TAG_USER_ID_STRING).equals(getUserIdString())) {
					entity.setName("");
					entity.setMsgType(true);
				} else {
					entity.setName("你");
					entity.setMsgType(false);
				}
				entity.setText(list.get(i).get(TAG_CONTENT_STRING));
				chatDataArrays.add(entity);
			}
			// A new adapter over the whole accumulated list, then a jump to the last row so the
			// newest message is visible.
			chatAdapter = new ChatMsgViewAdapter(this, chatDataArrays);
			chatListView.setAdapter(chatAdapter);
			chatListView.setSelection(chatListView.getCount() - 1);
			previousCount = list.size();
		}
	}
	
	/*
	 * 初始化数据
	 */
	private void initData() {
		 // A fresh list each poll, so the one already handed to the main thread is never changed
		 // by the timer thread.
		 ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		 // 制作key数据包
		 JSONObject paramJsonObject = new JSONObject();
		 try {
			// login_id is the local user; user_id is the replier passed in by the list screen.
			paramJsonObject.put(TAG_LOGIN_ID_STRING, getUserIdString());
			paramJsonObject.put(TAG_USER_ID_STRING, getIntent().getStringExtra(TAG_USER_ID_STRING));
			paramJsonObject.put(TAG_TOPIC_ID_STRING, getIntent().getStringExtra(TAG_TOPIC_ID_STRING));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 连接网络获取消息列表
		String url = BKDataUrls.getEnterprisePublishReplyDetailUrlString();
		
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
		// As in the other screens, getting the request object itself back is taken as a failed
		// connection.
		if (jsonObject != paramJsonObject) {
			// A missing key or field makes a get call throw; the catch prints the trace, that poll
			// sends no message and the screen keeps its rows.
			try {
				// 获取key中的数据
				chatArray = jsonObject.getJSONArray(TAG_KEY_STRING);
				
				for (int i=0; i<chatArray.length(); i++) {
					JSONObject chatJsonObject = chatArray.getJSONObject(i);
					String contentString = chatJsonObject.getString(TAG_CONTENT_STRING);
					String dateString = chatJsonObject.getString(TAG_DATE_STRING);
					String userIdString = chatJsonObject.getString(TAG_USER_ID_STRING);
					
					// 填充数据到list中
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_CONTENT_STRING, contentString);
					map.put(TAG_DATE_STRING, dateString);
					map.put(TAG_USER_ID_STRING, userIdString);
					list.add(map);
				}
				
				// 消息机制传递数据。
				Message msg = new Message();
				msg.what = COMPLETED;
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = new Message();
			msg.what = FAILED;
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * 发送数据到服务器
	 */
	private void postDataToServer(final String contentString) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 连接网络，发送回复信息
				String url = BKDataUrls.getEnterpriseReplyUrlString();
				
				// 制作回复信息数据结构
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(TAG_USER_ID_STRING, getUserIdString());
					paramJsonObject.put(TAG_CONTENT_STRING, contentString);
					paramJsonObject.put(TAG_LETTER_ID_STRING, getIntent().getStringExtra(TAG_TOPIC_ID_STRING));
					paramJsonObject.put(TAG_CTYPE_STRING, getIntent().getStringExtra(TAG_CTYPE_STRING));
					// The replier, whose id the polls send too.
					paramJsonObject.put(TAG_ANOTHER_USER_ID_STRING, getIntent().getStringExtra(TAG_USER_ID_STRING));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				// Only failure is reported here, through runOnUiThread because this screen's
				// handler has no case for it.
				if (jsonObject == paramJsonObject) {
					// Toast只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BKEnterprisePublishReplyDetailActivity.this, "发送失败，请检查网络链接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_enterprise_publish_reply_detail_backButton:
			// finish only asks for the screen to close, so the timer is cancelled here as well.
			finish();
			timer.cancel();
			timer = null;
			break;
			
		case R.id.activity_enterprise_publish_reply_detail_btn_send:
			send();
			break;

		default:
			break;
		}
	}

	private void send() {
		// 发送信息到服务器
		String contString = messageContentEditText.getText().toString();
		if (contString.length() > 0) {
			// Only non-empty text is sent, and a single space counts; the field is cleared before
			// the request is made.
			messageContentEditText.setText("");
			postDataToServer(contString);
		}
	}
	
	/*
	 * 获取当前系统时间
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "
				+ hour + ":" + mins);

		return sbBuffer.toString();
	}

	/*
	 * 每隔3秒刷新一次数据
	 */
	private void timerMethod() {
		// Delay 0 runs the first poll at once; a Timer uses one thread, so polls never overlap and
		// a slow request delays the next one.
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
	
	/*
	 * 获取用户ID号
	 */
	private String getUserIdString() {
		return BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getUserIdKey());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity receives only touches that no view consumed, such as taps on empty space;
		// these take focus from the text field and hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Offline at start, initView never ran and there is no text field.
		if (messageContentEditText != null) {
			messageContentEditText.clearFocus();
		}
		// With nothing focused there is no window token, so the touch is reported as not handled.
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
