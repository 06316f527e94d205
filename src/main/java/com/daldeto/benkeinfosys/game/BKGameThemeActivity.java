/*
 * Shows the game themes: onCreate shows a cancelable loading dialog and, when CheckNet reports a
 * connection, runs initThemeData on a new thread. That method fetches the theme JSON, turns its
 * "themes" array into BKGameThemeObject beans in the list field and posts COMPLETED or FAILED to a
 * main-thread handler. The handler builds the ListView and dismisses the dialog. Tapping a theme
 * opens BKGameDetailActivity with the key "theme", so that screen requests the games by theme id.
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
import com.daldeto.benkeinfosys.sdk.game.theme.BKGameThemeAdapter;
import com.daldeto.benkeinfosys.sdk.game.theme.BKGameThemeObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏专题页面
 */
public class BKGameThemeActivity extends Activity {

	private static final int COMPLETED = 1;

	private static final int FAILED = 0;

	private static final String TAG_THEME_STRING = "themes";

	private List<BKGameThemeObject> list;

	private ProgressDialog progressDialog;

	private JSONArray themeArray;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				initThemeView();
				progressDialog.dismiss();
			} else if (msg.what == FAILED) {
				progressDialog.dismiss();
				Toast.makeText(BKGameThemeActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_theme);
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);

		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			// Loads in a worker thread; the message it posts shows the list, or the failure, and
			// dismisses the dialog.
			new Thread() {
				@Override
				public void run() {
					initThemeData();
				}
			}.start();
		}
	}

	public void onBackButtonClick(View view) {
		Intent intent = new Intent();
		// Returns the caller's int "position" extra as "type" under result code 20. The launching
		// intent must carry extras, and a missing key reads as 0.
		intent.putExtra("type", getIntent().getExtras().getInt("position"));
		setResult(20, intent);
		finish();
	}

	/**
	 * 初始化游戏专题信息
	 */
	private void initThemeData() {
		// This method runs on the worker thread, so it must not touch views. The list is reset
		// before the fetch and replaced only after parsing succeeds. A null response or a missing
		// "themes" key throws and leads to FAILED.
		list = new ArrayList<BKGameThemeObject>();
		String url = BKDataUrls.getGameThemeUrlString();
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONFromUrl(url);

		try {
			themeArray = jsonObject.getJSONArray(TAG_THEME_STRING);
			list = new JsonToBeanUtil<BKGameThemeObject>().getJSONs(themeArray
					.toString(), BKGameThemeObject.class);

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

	/**
	 * 将信息展示给ListView
	 */
	private void initThemeView() {
		ListView listView = (ListView) findViewById(R.id.activity_game_theme_themeListView);
		BKGameThemeAdapter adapter = new BKGameThemeAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent
						.setClass(BKGameThemeActivity.this,
								BKGameDetailActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("key", "theme");
				// The detail screen reads this through its "theme" extra, not "category", because
				// the key is "theme" here.
				intent.putExtra("theme", list.get(position).getTheme_id());
				BKGameThemeActivity.this.startActivity(intent);
			}
		});
	}
}
