/*
 * Shows the tools of one category, with the heading taken from the "title" extra. onCreate shows a
 * loading dialog and checks the network. initCategoryData then POSTs a JSON body {"category":
 * <extra>} to the tools URL on a worker thread and maps the response's "tools" array into
 * BKToolsObject beans. The worker posts COMPLETED or FAILED to the main-thread handler, which
 * binds the list through BKToolsAdapter or shows a toast, and it dismisses the dialog either way.
 * list is assigned by the worker before COMPLETED is sent, which is the only point where the UI
 * thread reads it.
 */
package com.daldeto.benkeinfosys.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.tools.BKToolsAdapter;
import com.daldeto.benkeinfosys.sdk.tools.BKToolsObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示工具栏详情的Activity
 */

public class BKToolsDetailActivity extends Activity {
	
	/**更新UI的标志*/
	private static final int COMPLETED = 0;
	private static final int FAILED = 1;
	
	/**存放字段tools*/
	private static final String TAG_TOOLS_STRING = "tools";
	
	/**存放字段category*/
	private static final String TAG_CATEGORY_STRING = "category";
	
	/**存放数据的数组*/
	private JSONArray categoryArray;
	
	/**存放数据的List*/
	private List<BKToolsObject> list;
	
	/**
	 * 更新UI的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// This runs on the main thread because the handler is created with the activity. It is the
		// only place where the worker's result reaches the views.
		public void handleMessage(Message msg) {
			if(msg.what == COMPLETED){
				initListViewData();
				progressDialog.dismiss();
			}else if(msg.what == FAILED){
				progressDialog.dismiss();
				Toast.makeText(BKToolsDetailActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**加载中的窗口*/
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_detail);
		TextView titleTextView = (TextView) this.findViewById(R.id.activity_tools_detail_detailTitleTextView);
		// The heading is set before the network check, so it appears even when loading is skipped
		// or fails.
		titleTextView.setText(this.getIntent().getStringExtra("title"));
		
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
        progressDialog.setCancelable(true);
		
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		// When no network is found, no worker starts and the list stays empty.
		if(networkState == false){
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else{
			initCategoryData();
		}
	}
	
	/**
	 * 后退按钮的回调事件
	 * @param view
	 */
	public void onBackButtonClick(View view){
		// Unlike the category screen, this one finishes without setting a result.
		this.finish();
	}
	
	
	/**
	 * 初始化工具栏细节分类的数据
	 */
	private void initCategoryData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				list = new ArrayList<BKToolsObject>();
				JSONObject paramJsonObject = new JSONObject();
				// The worker reads the intent directly. The value is the string extra "category"
				// that the category screen put on its row click.
				String categoryString = BKToolsDetailActivity.this.getIntent().getStringExtra(TAG_CATEGORY_STRING);
				try {
					paramJsonObject.put(TAG_CATEGORY_STRING, categoryString);
				} catch (JSONException e1) {
					// The exception is only logged, so the POST below is still sent with whatever
					// body paramJsonObject holds.
					e1.printStackTrace();
				}
				String url = BKDataUrls.getToolsUrlString();
				JSONParser jsonParser = new JSONParser();
				// The request body is the one-field object built above, for example
				// {"category":"x"} for a category extra of "x".
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				try {
					// Null response or missing "tools" throws and is reported with the FAILED
					// message.
					categoryArray = jsonObject.getJSONArray(TAG_TOOLS_STRING);
					JsonToBeanUtil<BKToolsObject> jsonToBeanUtil = new JsonToBeanUtil<BKToolsObject>();
					list = jsonToBeanUtil.getJSONs(categoryArray.toString(), BKToolsObject.class);
					Message msg = new Message();
					msg.what = COMPLETED;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 初始化ListView，绑定数据
	 */
	private void initListViewData(){
		ListView listView = (ListView) this.findViewById(R.id.activity_tools_detail_detailListView);
		// BKToolsAdapter renders the list that the worker assigned before sending COMPLETED.
		BKToolsAdapter adapter = new BKToolsAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				
			}
		});
		
	}
	
	
}
