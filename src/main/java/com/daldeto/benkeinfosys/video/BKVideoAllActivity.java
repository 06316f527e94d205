/*
 * Shows a paged, pull-to-refresh list of all videos, sorted by the key in orderByString, and opens
 * a detail screen for the tapped row. Each network fetch runs on a new background thread and
 * reports back to the main-thread handler with FAILED, COMPLETED or LOAD_MORE_COMPLETED. On
 * COMPLETED the handler replaces list and builds the list view. On LOAD_MORE_COMPLETED it appends
 * to list and stops the list's loading indicators. The page field holds the last page requested:
 * refresh resets it to 1, load-more raises it before fetching, and a matching failed load-more
 * lowers it again.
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
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.XListView.XListView;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.video.BKVideoAdapter;
import com.daldeto.benkeinfosys.sdk.video.BKVideoObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BKVideoAllActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Message codes sent from the fetch threads to handler; a load-more FAILED also carries its
	 * page in arg1.
	 */
	private static final int FAILED = 0;
	private static final int COMPLETED = 1;
	private static final int LOAD_MORE_COMPLETED = 2;

	private ProgressDialog progressDialog;
	private JSONArray videoAllArray;

	private List<BKVideoObject> list;
	private List<BKVideoObject> tmpList;
	private XListView xListView;
	private BKVideoAdapter adapter;

	/**
	 * Sort key sent with every request, both first-page and load-more.
	 */
	private String orderByString = "view-today-count";

	/**
	 * Created in initListViewData, and the pull listener is attached there too, so onRefresh and
	 * onLoadMore only run after a first successful load.
	 */
	private Handler mHandler;
	private int page = 1;

	private static final String TAG_VIDEO_STRING = "shows";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video_all);
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		// With no network the dialog is dismissed and nothing is fetched, so the list view and its
		// pull listener are never set up.
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (networkState == false) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			String url = BKDataUrls.getVideoUrlString("全部", orderByString, page);
			initVideoAllData(url);
		}
	}

	public void onBackButtonClick(View v) {
		BKVideoAllActivity.this.finish();
	}

	public void onCategoryButtonClick(View v) {
		Intent intent = new Intent();
		intent.setClass(BKVideoAllActivity.this, BKVideoCategoryActivity.class);
		BKVideoAllActivity.this.startActivity(intent);
	}

	/**
	 * Fetches the given URL, parses its "shows" array into BKVideoObject rows and posts them as
	 * msg.obj with COMPLETED, or posts FAILED; used for both the first load and refresh.
	 */
	private void initVideoAllData(final String url) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// list keeps the rows the adapter shows until the handler swaps in the new shows.
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				if (jsonObject == null) {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				} else {
					try {
						videoAllArray = jsonObject
								.getJSONArray(TAG_VIDEO_STRING);

						JsonToBeanUtil<BKVideoObject> jsonUtil = new JsonToBeanUtil<BKVideoObject>();
						List<BKVideoObject> shows = jsonUtil.getJSONs(
								videoAllArray.toString(),
								BKVideoObject.class);
						Message msg = new Message();
						msg.what = COMPLETED;
						msg.obj = shows;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// arg1 stays 0 here, so the handler leaves page unchanged.
						handler.sendEmptyMessage(FAILED);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * The parameter shadows the field, so the URL uses the page value captured when onLoadMore
	 * called this.
	 */
	private void loadMoreVideoData(final int page) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				tmpList = new ArrayList<BKVideoObject>();
				String url = BKDataUrls.getVideoUrlString("全部", orderByString,
						page);
				JSONParser jsonParser = new JSONParser();

				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				if (jsonObject == null) {
					Message msg = new Message();
					msg.what = FAILED;
					// The failed page, so that the handler can ask for it again.
					msg.arg1 = page;
					handler.sendMessage(msg);
				} else {
					try {
						videoAllArray = jsonObject
								.getJSONArray(TAG_VIDEO_STRING);

						JsonToBeanUtil<BKVideoObject> jsonUtil = new JsonToBeanUtil<BKVideoObject>();
						tmpList = jsonUtil.getJSONs(videoAllArray.toString(),
								BKVideoObject.class);

						// The handler appends them to list on the main thread, then notifies.
						Message msg = new Message();
						msg.what = LOAD_MORE_COMPLETED;
						msg.obj = tmpList;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Sent without arg1, so page is not stepped back for a parse failure.
						handler.sendEmptyMessage(FAILED);
					}

				}
			}
		};
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				// The whole list is replaced and a new adapter is built, so a refresh drops every
				// page loaded before it.
				list = (List<BKVideoObject>) msg.obj;
				initListViewData();
				progressDialog.dismiss();
			} else if (msg.what == FAILED) {
				Toast.makeText(BKVideoAllActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				if (xListView != null) {
					xListView.stopLoadMore();
				}
				// A failed load-more steps page back, so the next load-more asks for it again.
				if (msg.arg1 == page) {
					// E.g. a load-more for page 3 fails: arg1 3 equals page, so page becomes 2 and
					// the next onLoadMore asks for 3 again; a failure whose arg1 no longer matches
					// page leaves it alone.
					page--;
				}
			} else if (msg.what == LOAD_MORE_COMPLETED) {
				// Safe to reach only after initListViewData has set list and adapter, which holds
				// because load-more is started from the list view's listener.
				list.addAll((List<BKVideoObject>) msg.obj);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		};
	};

	/**
	 * Runs on every COMPLETED, so each refresh rebinds the adapter, pull listener and item click
	 * listener.
	 */
	private void initListViewData() {
		xListView = (XListView) this
				.findViewById(R.id.activity_video_all_videoListView);
		adapter = new BKVideoAdapter(BKVideoAllActivity.this, list);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		mHandler = new Handler();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(BKVideoAllActivity.this,
						BKVideoDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is used directly as the index into list.
				bundle.putString("videoLink", list.get(arg2).getPlay_link());
				bundle.putString("videoName", list.get(arg2).getName());
				intent.putExtras(bundle);
				BKVideoAllActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more indicators at once.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The refresh work starts 2000 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh refetches page 1 and resets the page field, so the next load-more
				// fetches page 2.
				page = 1;
				String url = BKDataUrls.getVideoUrlString("全部", orderByString, 1);
				initVideoAllData(url);
				// Called right after the fetch thread starts, so the refresh indicator stops
				// before the new data has arrived.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Load-more also waits 2000 ms before asking for the next page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the fetch; a failed fetch steps it back.
				page++;
				loadMoreVideoData(page);
			}
		}, 2000);
	}
}
