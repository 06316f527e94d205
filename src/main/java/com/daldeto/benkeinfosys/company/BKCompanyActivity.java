/*
 * Shows a list of companies filtered by category, fetched as JSON on background threads and handed
 * to the main thread through a Handler. onCreate starts the category fetch; its completion message
 * builds the category menu and requests type "0", and the company list message fills the ListView.
 * Tapping a row opens BKCompanyDetailActivity or, when isOutCompany is "1" and htmlFive is empty,
 * offers to download an APK. A download is polled every five seconds by one reusable runnable and
 * ended by a receiver that launches the installer, stops polling and unregisters itself.
 */
package com.daldeto.benkeinfosys.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.ADNav.ADNavSelectOnClick;
import com.daldeto.benkeinfosys.external.ADNav.ADNavView;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司列表界面
 */
public class BKCompanyActivity extends Activity {

	/**
	 * Sent by either fetch thread on a null response or any parse exception.
	 */
	private static final int FAILED = 0;
	/**
	 * Built only after the category list arrives, so it is null until then.
	 */
	private ADNavView navView;

	/**
	 * The category result travels through the companyTypeList field, the company result in
	 * msg.obj.
	 */
	private static final int GET_COMPANY_TYPE_COMPLETED = 1;
	private static final int GET_COMPANY_LIST_COMPLETED = 2;

	/**
	 * JSON field names, reused as the keys of the row maps and, for appName, as the adapter's
	 * source column.
	 */
	private static final String TAG_COMPANY_TYPE_STRING = "companyTypelist";
	private static final String TAG_COMPANY_LIST_STRING = "companylist";
	private static final String TAG_TYPE_NAME_STRING = "typeName";
	private static final String TAG_TYPE_ID_STRING = "type_id";
	private static final String TAG_APP_NAME_STRING = "appName";
	private static final String TAG_ANDROID_LINK_STRING = "androidLink";
	private static final String TAG_WEB_URL_STRING = "webUrl";
	private static final String TAG_HTML_FIVE_STRING = "htmlFive";
	private static final String TAG_COMPANY_NAME_STRING = "companyName";
	private static final String TAG_IS_OUT_COMPANY_STRING = "isOutCompany";

	private ProgressDialog progressDialog;
	private JSONArray companyTypesArray = null;
	private JSONArray companyArray = null;
	/**
	 * Entry 0 is always the local 全部 entry with type id "0", and menu index checkId maps straight
	 * to this list.
	 */
	private ArrayList<HashMap<String, String>> companyTypeList;
	/**
	 * Replaced whole on the main thread when a company fetch succeeds; the click handler and
	 * download dialog read it by row index.
	 */
	private ArrayList<HashMap<String, String>> companyList;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				// Both fetch threads report failures here, and this is what closes the loading
				// dialog on error.
				progressDialog.dismiss();
				Toast.makeText(BKCompanyActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_COMPANY_TYPE_COMPLETED:
				// The loading dialog stays up across this step and is dismissed only when the
				// company list or a failure arrives.
				initCompanyMenu();
				getCompanyData("0");
				break;
			case GET_COMPANY_LIST_COMPLETED:
				companyList = (ArrayList<HashMap<String, String>>) msg.obj;
				progressDialog.dismiss();
				initListViewData();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// Cancelable so the user can close it with Back while requests run.
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);

		// Without a network no request thread starts and the list stays empty.
		boolean networkState = CheckNet.checkNetWorkInfo(BKCompanyActivity.this);
		if (!networkState) {
			Toast.makeText(BKCompanyActivity.this, "网络不给力，请检查网络链接",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initCompanyTypeData();
		}
	}

	/**
	 * 生成公司分类的菜单
	 */
	private void initCompanyMenu() {
		List<String> series = new ArrayList<String>();
		// Menu item i comes from companyTypeList entry i; the select callback relies on that
		// order.
		for (int i = 0; i < companyTypeList.size(); i++) {
			series.add(companyTypeList.get(i).get(TAG_TYPE_NAME_STRING));
		}
		navView = new ADNavView(this);
		navView.initView(series);
		navView.setSelectOnClick(new ADNavSelectOnClick() {
			@Override
			public void select(String title, int checkId) {
				String typeNameString = companyTypeList.get(checkId).get(
						TAG_TYPE_NAME_STRING);
				String typeIdString = companyTypeList.get(checkId).get(
						TAG_TYPE_ID_STRING);
				// The built-in 全部 entry carries type id "0", so for it both branches request the
				// same full list.
				if (typeNameString == "全部") {
					getCompanyData("0");
				} else {
					getCompanyData(typeIdString);
				}
			}
		});
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void onBackButtonClick(View view) {
		finish();
	}

	/**
	 * 获取所有的公司分类数据
	 */
	private void initCompanyTypeData() {
		// 开启线程
		Thread thread = new Thread() {
			@Override
			public void run() {
				// A fresh list per call, seeded with the 全部 entry before any server types.
				companyTypeList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapFirst = new HashMap<String, String>();
				mapFirst.put(TAG_TYPE_NAME_STRING, "全部");
				mapFirst.put(TAG_TYPE_ID_STRING, "0");
				companyTypeList.add(mapFirst);

				String url = BKDataUrls.getCompanyTypeUrlString();

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				// A null result from the parser is treated like a network failure.
				if (jsonObject != null) {
					try {

						companyTypesArray = jsonObject
								.getJSONArray(TAG_COMPANY_TYPE_STRING);

						// getString throws on a missing field, so one bad entry sends FAILED and
						// no menu is built.
						for (int i = 0; i < companyTypesArray.length(); i++) {
							JSONObject companyTypeObject = companyTypesArray
									.getJSONObject(i);
							String typeNameString = companyTypeObject
									.getString(TAG_TYPE_NAME_STRING);
							String typeIdString = companyTypeObject
									.getString(TAG_TYPE_ID_STRING);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TAG_TYPE_NAME_STRING, typeNameString);
							map.put(TAG_TYPE_ID_STRING, typeIdString);
							companyTypeList.add(map);
						}
						Message msg = new Message();
						msg.what = GET_COMPANY_TYPE_COMPLETED;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILED);
					}
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}

			}
		};

		thread.start();
	}

	/**
	 * 调用API获取所有的公司数据
	 * 
	 * @param paramString
	 */
	private void getCompanyData(final String paramString) {
		// 开启线程
		Thread thread = new Thread() {
			@Override
			public void run() {
				// 新列表交给主线程替换，列表刷新前点击仍读旧列表
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

				JSONObject paramJsonObject = new JSONObject();
				try {
					// The server filters by type_id; "0" is the value sent for the full list.
					paramJsonObject.put("type_id", paramString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String url = BKDataUrls.getCompanyUrlString();

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
						paramJsonObject);
				try {

					// If the parser returned null this dereference throws and the catch below
					// sends FAILED, so a null response ends the same way as bad JSON.
					companyArray = jsonObject
							.getJSONArray(TAG_COMPANY_LIST_STRING);

					// All five fields are read with getString, so every map holds non-null values
					// and one missing field discards the whole list.
					for (int i = 0; i < companyArray.length(); i++) {
						JSONObject companyObject = companyArray
								.getJSONObject(i);
						String appNameString = companyObject
								.getString(TAG_APP_NAME_STRING);
						String androidLinkString = companyObject
								.getString(TAG_ANDROID_LINK_STRING);
						String webUrlString = companyObject
								.getString(TAG_WEB_URL_STRING);
						String htmlFiveString = companyObject
								.getString(TAG_HTML_FIVE_STRING);
						String isOutCompanyString = companyObject
								.getString(TAG_IS_OUT_COMPANY_STRING);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_APP_NAME_STRING, appNameString);
						map.put(TAG_ANDROID_LINK_STRING, androidLinkString);
						map.put(TAG_WEB_URL_STRING, webUrlString);
						map.put(TAG_HTML_FIVE_STRING, htmlFiveString);
						map.put(TAG_IS_OUT_COMPANY_STRING, isOutCompanyString);
						list.add(map);
					}
					Message msg = new Message();
					msg.what = GET_COMPANY_LIST_COMPLETED;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILED);
				}

			}
		};

		thread.start();
	}

	/**
	 * 显示ListView的数据
	 */
	private void initListViewData() {
		// A new adapter is built on every successful fetch, replacing the previous rows.
		ListView listView = (ListView) findViewById(R.id.activity_company_companyListView);
		SimpleAdapter listItemAdapter = new SimpleAdapter(
				BKCompanyActivity.this, companyList,
				R.layout.listview_company, new String[] { TAG_APP_NAME_STRING },
				new int[] { R.id.listview_company_titleTextView });

		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Example: isOutCompany "1" with htmlFive "" asks to download; "1" with a
				// non-empty htmlFive, or any other isOutCompany value, opens the detail screen
				// with title, link and htmlFive extras. The get calls return non-null because
				// every row map holds all five keys.
				if (companyList.get(arg2).get(TAG_IS_OUT_COMPANY_STRING)
						.equals("1")) {
					if (companyList.get(arg2).get(TAG_HTML_FIVE_STRING)
							.equals("")) {
						download(BKCompanyActivity.this, arg2);// 系统下载
					} else {
						Intent intent = new Intent();
						intent.putExtra("title",
								companyList.get(arg2).get(TAG_APP_NAME_STRING));
						intent.putExtra("link",
								companyList.get(arg2).get(
										TAG_ANDROID_LINK_STRING));
						intent.putExtra("htmlFive",

						companyList.get(arg2).get(TAG_HTML_FIVE_STRING));

						intent.setClass(BKCompanyActivity.this,
								BKCompanyDetailActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("title",
							companyList.get(arg2).get(TAG_APP_NAME_STRING));
					intent.putExtra("link",
							companyList.get(arg2).get(TAG_ANDROID_LINK_STRING));
					intent.putExtra("htmlFive",
							companyList.get(arg2).get(TAG_HTML_FIVE_STRING));
					intent.setClass(BKCompanyActivity.this,
							BKCompanyDetailActivity.class);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * 下载应用提示
	 * 
	 * @param context
	 * @param index
	 */
	private void download(Context context, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("确度要下载该软件吗？");
		builder.setMessage("点击确定后，软件会直接在后台下载，并在完成下载后自动跳转到安装页面");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						IntentFilter filter = new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						// Registered before the download is enqueued so a quick completion
						// broadcast is still received.
						registerReceiver(receiver, filter);

						/* 设置下载目标 */
						DownloadManager.Request request = new DownloadManager.Request(Uri
								.parse(companyList.get(index).get(
										TAG_ANDROID_LINK_STRING)));
						/* 设置下载路径 */
						request.setAllowedNetworkTypes(
								DownloadManager.Request.NETWORK_MOBILE
										| DownloadManager.Request.NETWORK_WIFI).setAllowedOverRoaming(false)
								.setTitle(
										companyList.get(index).get(
												TAG_APP_NAME_STRING))
								.setDescription("")
								.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										companyList.get(index).get(
												TAG_APP_NAME_STRING)
												+ ".apk");

						/* 获得文件下载ID */
						mDownloadId = downloadManager.enqueue(request);

						// A non-zero mDownloadId now also tells onDestroy the receiver is
						// registered; the first status check runs five seconds later.
						startQuery(mDownloadId);

						Toast.makeText(BKCompanyActivity.this,
								"软件下载中，请稍候", Toast.LENGTH_SHORT).show();

					}
				});
		builder.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create();
		// The user must pick 确定 or 返回; 返回 only closes the dialog.
		builder.setCancelable(false);
		builder.show();
	}


	/**
	 * Obtained in onCreate; used to enqueue downloads and to query their status.
	 */
	private DownloadManager downloadManager;

	/**
	 * Id of the current download, or 0 when none is pending.
	 */
	private long mDownloadId;

	/**
	 * Delay in milliseconds before the first status check and between later checks.
	 */
	int step = 5000;// 5秒

	/* 下载状态 */
	private String statusMessage(int st) {
		String s;
		// Maps a COLUMN_STATUS value to toast text; any value outside the five known states gives
		// 未知错误.
		switch (st) {
		case DownloadManager.STATUS_FAILED:// 失败 16
			s = "下载失败";
			break;
		case DownloadManager.STATUS_PAUSED:// 暂停 4
			s = "下载中止";
			break;
		case DownloadManager.STATUS_PENDING:// 等待 1
			s = "下载等待中...";
			break;
		case DownloadManager.STATUS_RUNNING:// 正在下载 2
			s = "正在下载中...";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:// 下载完成 8
			s = "下载完成！";
			break;
		default:
			s = "未知错误";
			break;
		}
		return s;
	}

	/**
	 * One shared instance is posted and removed, so stopQuery can cancel its pending poll.
	 */
	QueryRunnable runnable = new QueryRunnable();

	/**
	 * Each run shows the download's status and schedules itself again after step ms, until
	 * stopQuery removes it.
	 */
	class QueryRunnable implements Runnable {
		/**
		 * Set by startQuery before the first post.
		 */
		public long DownID;

		@Override
		public void run() {
			queryState(DownID);
			handler.postDelayed(runnable, step);// 5秒后执行自身
		}
	}

	private void stopQuery() {
		handler.removeCallbacks(runnable);// 删除未运行的任务
	}

	/* 查询下载状态 */
	private void queryState(long downID) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downID);
		Cursor c = downloadManager.query(query);

		// A null cursor only shows a notice; polling goes on because run reposts regardless.
		if (null == c) {
			Toast.makeText(BKCompanyActivity.this, "没找到可用下载资源!",
					Toast.LENGTH_LONG).show();
		} else {
			// No row for this id ends this check without a toast.
			if (!c.moveToFirst()) {
				c.close();
				return;
			}

			Log.d("TAG",
					"Column_id : "
							+ c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
			Log.d("TAG",
					"Column_bytes_downloaded so far : "
							+ c.getLong(c
									.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
			Log.d("TAG",
					"Column last modified timestamp : "
							+ c.getLong(c
									.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
			Log.d("TAG", "Column local uri : "
					+ c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			Log.d("TAG", "Column statue : "
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
			Log.d("TAG", "Column reason : "
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

			// Every check that finds the row shows a long toast, so a running download shows one
			// about every five seconds.
			int st = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Toast.makeText(BKCompanyActivity.this, statusMessage(st),
					Toast.LENGTH_LONG).show();

			c.close();
		}

	}

	/* 开始查询 */
	private void startQuery(long downloadId) {
		// An id of 0 means no download, and nothing is scheduled.
		if (0 != downloadId) {
			runnable.DownID = downloadId;
			handler.postDelayed(runnable, step);
		}
	}

	/**
	 * Registered only from the download dialog, for ACTION_DOWNLOAD_COMPLETE.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// The id comes from the broadcast, defaulting to 0.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				DownloadManager.Query query = new DownloadManager.Query();

				query.setFilterById(downloadId);

				Cursor c = dm.query(query);

				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);

					// Only a successful download opens the package installer on its local URI; any
					// other status just ends polling below.
					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex)) {
						String uriString = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(uriString),
								"application/vnd.android.package-archive");
						startActivity(installIntent);
					}
				}
				c.close();
			}
			// Runs for every completion broadcast; resetting mDownloadId to 0 afterwards records
			// that the receiver is no longer registered.
			stopQuery();

			unregisterReceiver(receiver);
			mDownloadId = 0;

		}
	};

	/**
	 * 查看下载器
	 */
	public void lookDownload() {
		// Opens the system list of downloads.
		Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(intent);
	}

	/* 离开界面时停止查询，并注销未完成下载的广播 */
	@Override
	protected void onDestroy() {
		stopQuery();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// non-zero id guards this call.
		if (0 != mDownloadId) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
