/*
 * Runs a polling chat with customer service. After a network check, a Timer calls initData every 3
 * s on its own thread; it posts the user id, parses the "customerservice" array into a list of
 * maps, stores it in the list field and sends COMPLETED or FAILED to a main-thread handler. On
 * COMPLETED, initChatData converts only the entries past previousCount into chat entities, rebinds
 * the adapter and scrolls to the bottom. Sending posts the text on a separate thread, and the
 * message appears once a later poll returns it.
 */
package com.daldeto.benkeinfosys.customerservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

public class BKCustomerServiceChatActivity extends Activity implements View.OnClickListener{
    private Button sendButton;
    private EditText messageContentEditText;
    private Button backButton;
    private ListView chatListView;
    private ChatMsgViewAdapter chatAdapter;
    /**
     * Accumulates entities across polls and is never cleared, so it holds every message shown so
     * far.
     */
    private List<ChatMsgEntity> chatDataArrays = new ArrayList<ChatMsgEntity>();
    private ProgressDialog progressDialog;
    
    // 自动刷新相关变量
    private Timer timer;
    /**
     * How many server entries have already been turned into entities; initChatData compares it
     * with the fresh list's size.
     */
    private int previousCount = 0;
    /**
     * Latest full snapshot, written on the timer thread in initData and read on the main thread
     * after COMPLETED.
     */
    private ArrayList<HashMap<String, String>> list;
    
    // 用于記錄json中的结点名称
    private static final String TAG_CONTENT_STRING = "content";
    private static final String TAG_DATE_STRING = "releaseDate";
    private static final String TAG_USER_ID_STRING = "user_id";
    private static final String TAG_CUSTOMERSERVICE_STRING = "customerservice";
    
    private JSONArray chatArray = null;
    
    // 消息类型：加载失败、加载完成
    private static final int FAILED = 0;
    private static final int COMPLETED = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerservice_chat);
        
        progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
        
        boolean networkstate = CheckNet.checkNetWorkInfo(this);
		// Without a network neither the views nor the timer are set up, so those fields stay null.
		if (!networkstate) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initView();
			timerMethod();
		}
    }
    
    /**
     * Stops polling but leaves the activity open; the back branch in onClick also finishes it.
     */
    public void onBackButtonClick(View v){
    	timer.cancel();
    	timer = null;
    }
    
    public void initView() {
    	chatListView = (ListView) findViewById(R.id.activity_customerserivce_chat_chatListview);
    	sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.activity_customerservice_chat_backButton);
        backButton.setOnClickListener(this);
        messageContentEditText = (EditText) findViewById(R.id.et_sendmessage);
    }
    
    public void initChatData(){
    	ArrayList<HashMap<String, String>> list = this.list;
    	// Only new entries are appended: with previousCount 3 and 5 entries, indexes 3 and 4
    	// become entities and previousCount becomes 5; equal counts change nothing.
    	if (previousCount != list.size()) {
			int previousCountLength = 0;
			// Both branches give previousCount, so the loop always starts there.
			if (previousCount == 0) {
				previousCountLength = 0;
			} else {
				previousCountLength = previousCount;
			}

			for (int i = previousCountLength; i < list.size(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(list.get(i).get(TAG_DATE_STRING));
				// Any entry whose user_id differs from the stored user id is shown as customer
				// service (msg type true); the rest are shown as the user's own.
				if (!list.get(i).get(TAG_USER_ID_STRING).equals(getUserIdString())) {
					entity.setName("客服");
					entity.setMsgType(true);
				} else {
					entity.setName("你");
					entity.setMsgType(false);
				}
				entity.setText(list.get(i).get(TAG_CONTENT_STRING));
				chatDataArrays.add(entity);
			}
			// A new adapter is built over the whole list each time, not notified of the change.
			chatAdapter = new ChatMsgViewAdapter(this, chatDataArrays);
			chatListView.setAdapter(chatAdapter);
			
			// 移动到ListView底部
			chatListView.setSelection(chatListView.getCount() - 1);
			
			// 设置previousCount
			previousCount = list.size();
		}
    }
    
    // 初始化聊天数据
	private void initData() {
		// This local list shadows the field and replaces it only after the whole array parses, so
		// a partial parse is never stored.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// 準備要提交的JSON對象
		JSONObject paramJsonObject = new JSONObject();
		try {
			// Request body is a single user_id field.
			paramJsonObject.put(TAG_USER_ID_STRING, getUserIdString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		String customerServicePostUrlString = BKDataUrls.getCustomerServiceUrlString();
		
		// 調用ParseJSON類中方法，獲取返回JSON對象
		JSONParser jsonParser = new JSONParser();
		// Runs on the Timer thread, so the blocking network call stays off the main thread.
		JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(customerServicePostUrlString, paramJsonObject);

		// 判斷網絡是否異常
		if (jsonObject != paramJsonObject) {
			try {
				// A missing key or field throws JSONException and is reported as FAILED.
				chatArray = jsonObject.getJSONArray(TAG_CUSTOMERSERVICE_STRING);
				for (int i = 0; i < chatArray.length(); i++) {
					JSONObject c = chatArray.getJSONObject(i);
					String contentString = c.getString(TAG_CONTENT_STRING);
					String dateString = c.getString(TAG_DATE_STRING);
					String user_idString = c.getString(TAG_USER_ID_STRING);

					// 新建一個HashMap，用於承載JSONObject中解析后的Key與Value
					final HashMap<String, String> map = new HashMap<String, String>();

					// 將內容和日期添加到HashMap中
					map.put(TAG_CONTENT_STRING, contentString);
					map.put(TAG_DATE_STRING, dateString);
					map.put(TAG_USER_ID_STRING, user_idString);

					// 將HashMap添加到list中
					list.add(map);

				}
				this.list = list;
				
				Message msg = new Message();
				msg.what = COMPLETED;
				// Sent from the Timer thread; the handler was created on the main thread when the
				// activity was built, so handleMessage runs there.
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = FAILED;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = FAILED;
			handler.sendMessage(msg);
		}
	}
	
	// 發送消息數據到服務器
	private void postDataToServer(final String contString) {
		// A separate thread keeps the blocking post off the main thread, which Android does not
		// allow for network calls.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String customerServicePostDataUrlString = BKDataUrls.getCustomerServicePostDataUrlString();
				
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(TAG_USER_ID_STRING, getUserIdString());
					// Request body carries the user id and the message text.
					paramJsonObject.put(TAG_CONTENT_STRING, contString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// 調用ParseJSON類中方法，獲取返回JSON對象
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(customerServicePostDataUrlString, paramJsonObject);

				// 判斷網絡是否異常
				if (jsonObject == paramJsonObject) {
					// Toast只能在主線程中顯示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BKCustomerServiceChatActivity.this, "发送失败，请检查网络链接", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		};
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases dismiss the dialog, so after the first poll later calls find it already
			// dismissed.
			switch (msg.what) {
			case FAILED:
				Toast.makeText(BKCustomerServiceChatActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			case COMPLETED:
				initChatData();
				progressDialog.dismiss();
			default:
				break;
			}
		}
	};

	// 設監聽器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_customerservice_chat_backButton:
			// Finishes and then cancels the timer so no more polls run after the screen closes.
			this.finish();
			timer.cancel();
			timer = null;
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	// 發送信息數據
	private void send() {
		String contString = messageContentEditText.getText().toString();
		// Empty text is ignored; the text is not trimmed, so spaces alone are still sent.
		if (contString.length() > 0) {
			messageContentEditText.setText("");

			postDataToServer(contString);
		}

	}

	// 獲取系統日期
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

		return sbBuffer.toString();
	}
	
	// 设置定时器
	private void timerMethod(){
    	timer = new Timer();
    	// First run at once, then every 3 s on the Timer's single thread; runs queue on that
    	// thread and never overlap.
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				initData();
			}
		}, 0, 3*1000 );
    }
	
	// 离开页面时停止定时器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer can be null here if the back button already cleared it.
		if (timer != null)
			timer.cancel();
	}
	
	private String getUserIdString(){
 		// The user id is read from shared preferences on every call.
 		return BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getUserIdKey());
 	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views don't consume clears the input's focus and hides the keyboard; it
		// returns true only when a focused view exists and the keyboard was hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (messageContentEditText != null)
			messageContentEditText.clearFocus();
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
