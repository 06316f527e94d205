/*
 * Loads the list of tool categories and opens the tool list for the category the user taps.
 * onCreate shows a loading dialog and checks the network, then initCategoryData fetches the
 * tools-type URL on a worker thread. The worker turns the response's "tools" array into
 * BKToolsCategoryObject beans and posts COMPLETED or FAILED to the main-thread handler. The
 * handler binds the list to the ListView or shows a toast, and it dismisses the dialog in both
 * cases. The list field is written by the worker and is read on the UI thread only after the
 * COMPLETED message arrives, so the worker must assign it before it sends that message.
 */
package com.daldeto.benkeinfosys.tools;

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
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.tools.category.BKToolsCategoryAdapter;
import com.daldeto.benkeinfosys.sdk.tools.category.BKToolsCategoryObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示工具栏分类的Activity
 */

public class BKToolsCategoryActivity extends Activity {
	
	/**更新UI的标志*/
	private static final int COMPLETED = 0;
	private static final int FAILED = 1;
	
	/**存放字段tools*/
	private static final String TAG_TOOLS_STRING = "tools";
	
	/**存放数据的数组*/
	private JSONArray categoryArray;
	
	/**存放数据的List*/
	private List<BKToolsCategoryObject> list;
	
	/**
	 * 更新UI的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// The no-argument Handler is bound to the thread that constructs the activity, which is
		// the main thread, so initListViewData may touch views here. On success the list is bound
		// before the dialog is dismissed.
		public void handleMessage(Message msg) {
			if(msg.what == COMPLETED){
				initListViewData();
				progressDialog.dismiss();
			}else if(msg.what == FAILED){
				progressDialog.dismiss();
				Toast.makeText(BKToolsCategoryActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**加载中的窗口*/
	private ProgressDialog progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_category);
		
		// Dialog stays up until the COMPLETED or FAILED message dismisses it.
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
        progressDialog.setCancelable(true);
		
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		// When the check fails, no worker is started and no message ever reaches the handler, so
		// list stays unset and only the toast appears.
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
		Intent intent = new Intent();
		// getExtras() must not be null here, so this screen relies on being started with an int
		// "position" extra. The caller gets that value back as "type" with result code 20.
		intent.putExtra("type", getIntent().getExtras().getInt("position"));
		this.setResult(20, intent);
		this.finish();
	}
	
	
	/**
	 * 初始化工具栏分类的数据
	 */
	private void initCategoryData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				list = new ArrayList<BKToolsCategoryObject>();
				String url = BKDataUrls.getToolsTypeUrlString();
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				try {
					// A null response or a missing "tools" key throws here and is reported below
					// with the FAILED message.
					categoryArray = jsonObject.getJSONArray(TAG_TOOLS_STRING);
					JsonToBeanUtil<BKToolsCategoryObject> jsonToBeanUtil = new JsonToBeanUtil<BKToolsCategoryObject>();
					// The array is serialised back to a string so that JsonToBeanUtil can map each
					// element onto a BKToolsCategoryObject.
					list = jsonToBeanUtil.getJSONs(categoryArray.toString(), BKToolsCategoryObject.class);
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
		ListView listView = (ListView) this.findViewById(R.id.activity_tools_category_categoryListView);
		// The adapter is built over the same list that the click handler indexes, so a row
		// position maps straight to its bean.
		BKToolsCategoryAdapter adapter = new BKToolsCategoryAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(BKToolsCategoryActivity.this, BKToolsDetailActivity.class);
				// BKToolsDetailActivity shows "title" as its heading and posts "category" as the
				// body of its tools request.
				intent.putExtra("title", list.get(arg2).getTitle());
				intent.putExtra("category", list.get(arg2).getTools_id());
				BKToolsCategoryActivity.this.startActivity(intent);
			}
		});
		
	}
	
	
}
