/*
 * Shows the game categories: onCreate puts up a cancelable loading dialog and, if CheckNet reports
 * a connection, starts a worker thread that fetches the category JSON and turns its "types" array
 * into BKGameCategoryObject beans. The worker never touches views. It stores the beans in the list
 * field and posts COMPLETED or FAILED to the handler, which runs on the main thread, fills the
 * ListView and dismisses the dialog. Tapping a category opens BKGameDetailActivity with that
 * category's title, its type id and the key "category".
 */
package com.daldeto.benkeinfosys.game;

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
import com.daldeto.benkeinfosys.sdk.game.category.BKGameCategoryAdapter;
import com.daldeto.benkeinfosys.sdk.game.category.BKGameCategoryObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏分类页面
 */
public class BKGameCategoryActivity extends Activity {

	/**
	 * Posted once, after the list has been parsed on the worker thread; FAILED is posted instead
	 * when the fetch or the parsing fails.
	 */
	private static final int COMPLETED = 0;

	private static final int FAILED = 1;

	private static final String TAG_TYPES_STRING = "types";

	private JSONArray categoryArray;

	private List<BKGameCategoryObject> list;

	private ProgressDialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				initListViewData();
				progressDialog.dismiss();
			} else if (msg.what == FAILED) {
				progressDialog.dismiss();
				Toast.makeText(BKGameCategoryActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_category);
		// The dialog is indeterminate and cancelable: backing out of it hides it but does not stop
		// the worker, whose message still arrives later.
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);

		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initCategoryData();
		}
	}

	/**
	 * 点击返回之后，将键值进行保存
	 * 
	 * @param view
	 */
	public void onBackButtonClick(View view) {
		Intent intent = new Intent();
		// Echoes the caller's int "position" extra back as "type" under result code 20. The
		// launching intent must carry extras, and a missing key reads as 0.
		intent.putExtra("type", getIntent().getExtras().getInt("position"));
		setResult(20, intent);
		finish();
	}

	/**
	 * 初始化游戏分类信息
	 */
	private void initCategoryData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The list is reset first so the field never holds an earlier load's beans. It is
				// replaced only after parsing succeeds and before COMPLETED is sent, so the
				// handler reads the finished list.
				list = new ArrayList<BKGameCategoryObject>();
				String url = BKDataUrls.getGameTypeUrlString();
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);

				try {
					// A missing "types" key or a null response throws, and the catch sends FAILED.
					categoryArray = jsonObject.getJSONArray(TAG_TYPES_STRING);
					list = new JsonToBeanUtil<BKGameCategoryObject>().getJSONs(
							(categoryArray).toString(),
							BKGameCategoryObject.class);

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
	 * 将信息展示给ListView
	 */
	private void initListViewData() {
		ListView listView = (ListView) findViewById(R.id.activity_game_category_categoryListView);
		BKGameCategoryAdapter adapter = new BKGameCategoryAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BKGameCategoryActivity.this,
						BKGameDetailActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("category", list.get(position).getType_id());
				intent.putExtra("key", "category");
				BKGameCategoryActivity.this.startActivity(intent);
			}
		});
	}
}
