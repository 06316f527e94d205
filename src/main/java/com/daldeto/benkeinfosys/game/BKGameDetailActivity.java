/*
 * Lists the games of one category or one theme, chosen by the launching intent. onCreate sets the
 * title from the "title" extra, uses the "key" extra to decide between a theme and a category
 * request, shows a cancelable loading dialog and, if the network is up, starts a worker thread.
 * The worker POSTs a one-field JSON body to the game URL, parses the response's "games" array into
 * BKGameObject beans and posts COMPLETED or FAILED to the main-thread handler. The handler binds
 * the ListView and dismisses the dialog.
 */
package com.daldeto.benkeinfosys.game;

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
import com.daldeto.benkeinfosys.sdk.game.BKGameAdapter;
import com.daldeto.benkeinfosys.sdk.game.BKGameObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏具体信息页面
 */
public class BKGameDetailActivity extends Activity {
	/**
	 * These values differ from the other game screens, but each handler compares only against its
	 * own constants.
	 */
	private static final int FAILED = 0;

	private static final int COMPLETED = 1;

	private static final String TAG_GAME_STRING = "games";

	/**
	 * This field is static and not final, so every instance shares one value. onCreate rewrites it
	 * only when a "key" extra is present, and the worker uses it as the POST body's field name.
	 */
	private static String TAG_CATEGORY_STRING = "category";

	private JSONArray categoryArray;

	private Boolean isThemeBoolean;

	private List<BKGameObject> list;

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
				Toast.makeText(BKGameDetailActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		TextView titleTextView = (TextView) findViewById(R.id.activity_game_detail_detailTitleTextView);
		titleTextView.setText(getIntent().getStringExtra("title"));

		if (getIntent().getStringExtra("key") != null) {
			// Only the exact value "theme" selects the theme request; any other key, such as
			// "category" from the category screen, selects the category request.
			if (getIntent().getStringExtra("key").equals("theme")) {
				TAG_CATEGORY_STRING = "theme";
				isThemeBoolean = true;
			} else {
				TAG_CATEGORY_STRING = "category";
				isThemeBoolean = false;
			}

		}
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

	public void onBackButtonClick(View view) {
		finish();
	}

	/**
	 * 初始化游戏详情数据
	 * 
	 */
	private void initCategoryData() {

		Thread thread = new Thread() {
			@Override
			public void run() {

				list = new ArrayList<BKGameObject>();

				JSONObject paramJsonObject = new JSONObject();
				String categoryString = getIntent().getStringExtra("category");
				// The id is read from the extra that matches the chosen field name. A theme launch
				// with a "theme" extra of "7" sends {"theme":"7"}, while a category launch sends
				// its "category" extra under "category".
				if (isThemeBoolean) {
					categoryString = getIntent().getStringExtra("theme");
				}
				try {
					paramJsonObject.put(TAG_CATEGORY_STRING, categoryString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String url = BKDataUrls.getGameUrlString();
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
						paramJsonObject);

				// A null response or a missing "games" key throws here and ends in FAILED.
				try {
					categoryArray = jsonObject.getJSONArray(TAG_GAME_STRING);
					list = new JsonToBeanUtil<BKGameObject>().getJSONs(
							categoryArray.toString(), BKGameObject.class);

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
	 * 初始化数据进入ListView
	 */
	private void initListViewData() {
		ListView listView = (ListView) findViewById(R.id.activity_game_detail_detailListView);
		BKGameAdapter adapter = new BKGameAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}
}
