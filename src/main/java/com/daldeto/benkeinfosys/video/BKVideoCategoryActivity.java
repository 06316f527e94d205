/*
 * Loads the video category list once on create and shows it in a plain ListView; tapping a
 * category opens BKVideoActivity for that category's label and closes this screen. A background
 * thread fetches the category URL, parses its "categories" array into the list field and signals
 * the main-thread handler, which then binds the adapter and dismisses the progress dialog.
 */
package com.daldeto.benkeinfosys.video;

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
import com.daldeto.benkeinfosys.sdk.video.category.BKCategoryAdapter;
import com.daldeto.benkeinfosys.sdk.video.category.BKCategoryObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BKVideoCategoryActivity extends Activity{
	
	private static final int FAILED = 0;
	private static final int COMPLETED = 1;
	
	private ProgressDialog progressDialog;
	private JSONArray categoryArray;
	
	/**
	 * Written by the fetch thread and read by the handler; the COMPLETED message carries no
	 * payload, so this field is how the rows are handed over.
	 */
	private List<BKCategoryObject> list;
	
	private static final String TAG_CATEGORY_STRING = "categories";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video_category);
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if( networkState == false ){
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else{
			initCategoryData();
		}
	}
	
	public void onBackButtonClick(View v){
		BKVideoCategoryActivity.this.finish();
	}
	
	private void initCategoryData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// Reset to empty before each fetch.
				list = new ArrayList<BKCategoryObject>();
				String url = BKDataUrls.getVideoCategoryUrlString();
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				if( jsonObject == null){
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}else{
					try {
						categoryArray = jsonObject.getJSONArray(TAG_CATEGORY_STRING);
						
						JsonToBeanUtil<BKCategoryObject> jsonUtil = new JsonToBeanUtil<BKCategoryObject>();
						list = jsonUtil.getJSONs(categoryArray.toString(), BKCategoryObject.class);
						
						Message msg = new Message();
						msg.what = COMPLETED;
						handler.sendMessage(msg);
					} catch (Exception e) {
						// No message is sent on a parse failure, so the progress dialog stays up
						// until the user cancels it.
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if( msg.what == COMPLETED ){
				initListViewData();
				progressDialog.dismiss();
			}else if( msg.what == FAILED ){
				// The dialog is not dismissed on failure; it is cancelable, so the user can close
				// it.
				Toast.makeText(BKVideoCategoryActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			}	
		};
	};
	
	private void initListViewData(){
		ListView listView = (ListView) this.findViewById(R.id.activity_video_category_categoryListView);
		// The adapter reads the same list that the click handler indexes by position.
		BKCategoryAdapter adapter = new BKCategoryAdapter(BKVideoCategoryActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(BKVideoCategoryActivity.this, BKVideoActivity.class);
				// The category label is passed as the "category" extra.
				intent.putExtra("category", list.get(arg2).getLabel());
				BKVideoCategoryActivity.this.startActivity(intent);
				// Finishing after the launch keeps this screen off the back stack, so going back
				// from the video list skips it.
				BKVideoCategoryActivity.this.finish();
			}
		});
	}
	

}
