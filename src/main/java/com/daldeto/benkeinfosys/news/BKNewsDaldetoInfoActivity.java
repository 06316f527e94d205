/*
 * Loads a list of news items from a JSON endpoint on a worker thread and shows them in a ListView.
 * The thread fills the shared newsList field, then signals the main-thread handler, which builds
 * the adapter from that field. Any exception while reading the JSON sends FAILED instead, and only
 * a toast is shown. Without a network no thread starts and the dialog is simply dismissed.
 */
package com.daldeto.benkeinfosys.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BKNewsDaldetoInfoActivity extends Activity {

	/**
	 * JSON keys; the three item keys double as the adapter's from keys, so the row maps and the
	 * adapter must agree on them.
	 */
	private static final String TAG_NEWS_STRING = "news";
	private static final String TAG_TITLE_STRING = "title";
	private static final String TAG_CONTENT_STRING = "content";
	private static final String TAG_DATE_STRING = "releaseDate";
	private static final int COMPLETED = 0;
	private static final int FAILED = 1;
	ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read by the handler only after COMPLETED arrives.
	 */
	ArrayList<HashMap<String, String>> newsList;
	JSONArray newsArray = null;
	// 创建Handler实例自动更新UI
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				initListViewData();
				progressDialog.dismiss();
				break;
			case FAILED:
				Toast.makeText(BKNewsDaldetoInfoActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_benkeinfo);
		// 加载中的动画效果
		progressDialog = ProgressDialog.show(BKNewsDaldetoInfoActivity.this, "",
				"加载中...", true);
		progressDialog.setCancelable(true);
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initJSONData();
		}
	}

	// 点击返回按钮时执行
	public void onBackButtonClick(View view) {
		finish();
	}

	// 加载并显示新闻
	private void initJSONData() {
		Thread thread = new Thread() {
			public void run() {
				// A fresh list on each run, so a repeated load does not append to old rows.
				newsList = new ArrayList<HashMap<String, String>>();
				String url = BKDataUrls.getDaldetoInfoUrlString();
				JSONParser jsonParser = new JSONParser();
				// A null result makes the next line throw; the catch below then logs it and sends
				// FAILED.
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				try {
					// A missing news array, or a missing title, content or releaseDate key in any
					// item, throws, so one bad item fails the whole load.
					newsArray = jsonObject.getJSONArray(TAG_NEWS_STRING);
					for (int i = 0; i < newsArray.length(); i++) {
						JSONObject newsJson = newsArray.getJSONObject(i);
						String titleString = newsJson.getString(TAG_TITLE_STRING);
						String contentString = newsJson.getString(TAG_CONTENT_STRING);
						String dateString = newsJson.getString(TAG_DATE_STRING);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_TITLE_STRING, titleString);
						map.put(TAG_CONTENT_STRING, contentString);
						map.put(TAG_DATE_STRING, dateString);
						newsList.add(map);
					}
					Message message = new Message();
					message.what = COMPLETED;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Rows parsed before the error stay in newsList but are never shown, since
					// only COMPLETED builds the list.
					handler.sendEmptyMessage(FAILED);
				}
			};
		};
		thread.start();
	}

	private void initListViewData() {
		ListView listView = (ListView) this
				.findViewById(R.id.activity_news_daldetoInfo_ListView);
		// Rows bind by key: each map's title, content and releaseDate values go to the three text
		// views in that order.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, newsList,
				R.layout.listview_news_benkeinfo, new String[] { TAG_TITLE_STRING,
						TAG_CONTENT_STRING, TAG_DATE_STRING }, new int[] {
						R.id.listview_news_daldetoInfo_titleTextView,
						R.id.listview_news_daldetoInfo_contentTextView,
						R.id.listview_news_daldetoInfo_dateTextView });
		listView.setAdapter(listItemAdapter);
	}
}
