/*
 * Lists the users who replied to one topic and opens the chat with the one tapped. onCreate stores
 * the topic_id extra, shows a progress dialog and, when CheckNet reports a connection, starts
 * initReplyData. Its worker thread posts the topic id and the local user id, turns the
 * "letter_userlist" array into beans in the list field, then sends COMPLETED. The handler then
 * runs initListViewData on the main thread to bind the adapter and the row clicks.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterprisePublishReplyAdapter;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterprisePublishReplyObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BKEnterprisePublishReplyActivity extends Activity {

	private static final String TAG_USER_LIST_STRING = "letter_userlist";
	private static final String TAG_TOPIC_ID_STRING = "topic_id";
	private static final String TAG_USER_ID_STRING = "user_id";
	private static final String TAG_USER_NAME_STRING = "user_name";
	private static final String TAG_CTYPE_STRING = "ctype";
	private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";
	private static final int COMPLETED = 1;
	private static final int FAILED = 0;
	
	/**
	 * Static, so a later instance's onCreate overwrites the value for all instances.
	 */
	private static String topic_id;
	private ProgressDialog progressDialog;
	private JSONArray replyArray;
	/**
	 * Written by the worker thread before it sends COMPLETED and read on the main thread
	 * afterwards, so the handler sees the finished list.
	 */
	private List<BKEnterprisePublishReplyObject> list;
	
	@SuppressLint("HandlerLeak") private Handler handler = new Handler () {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				Toast.makeText(BKEnterprisePublishReplyActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED:
				// Builds the list view first, then closes the dialog that onCreate opened.
				initListViewData();
				progressDialog.dismiss();
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_publish_reply);
		
		// 获取传过来的topic_id
		topic_id = getIntent().getStringExtra(TAG_TOPIC_ID_STRING);
		
		// 显示进度框
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		// 检查网络状态
		boolean networkState = CheckNet.checkNetWorkInfo(BKEnterprisePublishReplyActivity.this);
		// With no connection the dialog closes at once and no request is made.
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initReplyData();
		}
	}
	
	/*
	 * 返回
	 */
	public void onBackButtonClick(View view){
		finish();
	}
	
	/*
	 * 获取回复信息数据
	 */
	private void initReplyData(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				list = new ArrayList<BKEnterprisePublishReplyObject>();
				
				// 连接网络，发送topic_id获取回复信息数据
				String url = BKDataUrls.getEnterprisePublishReplyUrlString();
				
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(TAG_TOPIC_ID_STRING, topic_id);
					paramJsonObject.put(TAG_USER_ID_STRING, 
							BKUserDefault.getStringSharedPreference(BKEnterprisePublishReplyActivity.this.getBaseContext(),
									BKUserDefault.getUserIdKey()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				// A null reply and receiving the request object itself back both count as failure
				// and send FAILED; anything else is parsed.
				if (jsonObject != null) {
					if (jsonObject != paramJsonObject) {
						// If the reply lacks a "letter_userlist" array, getJSONArray throws, the
						// catch prints the trace and no message is sent.
						try {
							// 获取letter_userlist数据
							replyArray = jsonObject.getJSONArray(TAG_USER_LIST_STRING);
							
							// JSON信息转换为javabean
							JsonToBeanUtil<BKEnterprisePublishReplyObject> jsonToBeanUtil = new JsonToBeanUtil<BKEnterprisePublishReplyObject>();
							// The array is written back to text so JsonToBeanUtil can map each
							// element onto BKEnterprisePublishReplyObject.
							list = jsonToBeanUtil.getJSONs(replyArray.toString(), BKEnterprisePublishReplyObject.class);
							
							// 消息机制传递
							Message msg = new Message();
							msg.what = COMPLETED;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// 网络不通，获取数据出错
						Message msg = new Message();
						msg.what = FAILED;
						handler.sendMessage(msg);
					}
				} else {
					// 数据未发回
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Runs on the main thread after COMPLETED; each call makes a new adapter and a new click
	 * listener over the current list.
	 */
	private void initListViewData(){
		// 设置回复列表的Adapter
        ListView listView = (ListView) findViewById(R.id.activity_enterprise_publish_reply_replyListView);
        
        // The adapter and the click listener below share list, so a row's position is also its
        // index in list.
        BKEnterprisePublishReplyAdapter adapter = new BKEnterprisePublishReplyAdapter(
        		BKEnterprisePublishReplyActivity.this, list);
        listView.setAdapter(adapter);
        
        // 给回复列表设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BKEnterprisePublishReplyActivity.this, BKEnterprisePublishReplyDetailActivity.class);
				
				// 传值给BKEnterprisePublishReplyDetailActivity，用于连接网络
				intent.putExtra(TAG_USER_NAME_STRING, list.get(position).getUser_name());
				// Values from the tapped bean tell the detail screen whose messages to load and
				// for which topic.
				intent.putExtra(TAG_TOPIC_ID_STRING, list.get(position).getTopic_id());
				intent.putExtra(TAG_USER_ID_STRING, list.get(position).getUser_id());
				// ctype and anotherUser_id are not read here; they are passed through from the
				// intent that opened this screen.
				intent.putExtra(TAG_CTYPE_STRING, getIntent().getStringExtra(TAG_CTYPE_STRING));
				intent.putExtra(TAG_ANOTHER_USER_ID_STRING, getIntent().getStringExtra(TAG_ANOTHER_USER_ID_STRING));
				
				// 启动消息回复子界面
				BKEnterprisePublishReplyActivity.this.startActivity(intent);
			}
		});
	}
}
