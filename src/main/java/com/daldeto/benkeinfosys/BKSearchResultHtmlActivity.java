/*
 * Shows an HTML page in a WebView and lets the user download an APK through the system
 * DownloadManager, then offers the installer when the download finishes. The intent extras
 * "title", "htmlFive" and "link" supply the title bar text, the page address and the download
 * address. Confirming the download dialog registers the completion receiver, enqueues the request
 * and starts a self-repeating Handler poll that toasts the status every step milliseconds. Either
 * the completion broadcast or onDestroy stops the poll, and a nonzero mDownloadId marks that the
 * receiver is still registered.
 */
package com.daldeto.benkeinfosys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.networking.CheckNet;

public class BKSearchResultHtmlActivity extends Activity {

	private WebView webView;
	private DownloadManager downloadManager;
	private long mDownloadId;
	/**
	 * Only used to schedule runnable on the main thread; handleMessage adds nothing beyond the
	 * base class.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	int step = 5000; // 五秒一次
	/**
	 * A single shared instance, so stopQuery removes exactly the callback that startQuery and run
	 * have posted.
	 */
	QueryRunnable runnable = new QueryRunnable();

	/**
	 * Each run queries the download held in DownID and then posts itself again after step ms, so
	 * polling repeats until removeCallbacks cancels it; with step 5000 the status toasts appear
	 * about 5 s, 10 s and 15 s after enqueue.
	 */
	public class QueryRunnable implements Runnable {
		public long DownID;

		@Override
		public void run() {
			queryState(DownID);
			handler.postDelayed(runnable, step);
		}
	}

	/**
	 * Handles ACTION_DOWNLOAD_COMPLETE: if the row for the broadcast's id reports
	 * STATUS_SUCCESSFUL, its local file URI is opened with the APK MIME type so the package
	 * installer is offered.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			String action = intent.getAction();

			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				Query query = new Query();
				query.setFilterById(downId);
				Cursor c = dm.query(query);
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex)) {
						// 获取下载文件的URI.获得本地下载的路径
						String uriString = c.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						Intent installIntent = new Intent(
								Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.parse(uriString),
								"application/vnd.android.package-archive");
						startActivity(installIntent);
					}
				}
				c.close();
			}
			// Cleanup runs for every broadcast received, successful or not: the poll stops, the
			// receiver unregisters itself and mDownloadId returns to 0 so onDestroy does not
			// unregister it again.
			stopQuery();
			unregisterReceiver(receiver);
			mDownloadId = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);

		// 获取下载管理服务
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// 设置标题
		TextView titleTextView = (TextView) findViewById(R.id.activity_company_detail_titleTextView);
		// The same title extra is reused in download as the request title and the saved file name.
		titleTextView.setText(getIntent().getStringExtra("title"));

		// 请求加载
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);

		// 检查网络
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		// Without a network the spinner is dismissed at once and initData is never called, so
		// webView stays null; onKeyDown checks for that.
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			// 加载数据
			initData();
		}
	}

	public void onBackButtonClick(View view) {
		finish();
	}

	/**
	 * Only asks for confirmation; the download itself starts in the dialog's positive button.
	 */
	public void onDownloadButtonClick(View view) {
		download(this);
	}
	
	/**
	 * Configures the WebView and loads the htmlFive extra; the client's onPageFinished closes the
	 * spinner opened in onCreate.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		// 获得组件id
		webView = (WebView) findViewById(R.id.activity_company_detail_webView);

		// 使得WebView支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置是否支持变焦
		webView.getSettings().setSupportZoom(true);
		// 设置是否显示变焦控制
		webView.getSettings().setBuiltInZoomControls(true);
		// 加载html网页地址
		webView.loadUrl(getIntent().getStringExtra("htmlFive"));


		// 设置WeiView的时间监听
		webView.setWebViewClient(new WebViewClient() {

			// Loading the URL into the same view and returning true keeps link navigation in this
			// WebView's back history, which onKeyDown walks.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器窗口
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(WebView view, String url) {
			    if(progressDialog.isShowing() && progressDialog != null)
			        progressDialog.dismiss();
			}
		});
	}

	private void download(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("确度要下载该软件吗？");
		dialog.setMessage("点击确定后，软件会直接在后台下载，并在完成下载后自动跳转到安装页面");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Registering before enqueue means the receiver is already in place when
						// the completion broadcast is sent.
						IntentFilter filter = new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						registerReceiver(receiver, filter);

						Request request = new Request(Uri.parse(getIntent()
								.getStringExtra("link")));
						// Allows Wi-Fi or mobile data but not roaming, and saves to the public
						// Downloads directory as the title plus .apk; a title of App gives
						// App.apk.
						request.setAllowedNetworkTypes(
								Request.NETWORK_WIFI
										| Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false).setTitle(
										getIntent().getStringExtra("title"))
								.setDescription("")
								.setDestinationInExternalPublicDir(
										Environment.DIRECTORY_DOWNLOADS,
										getIntent().getStringExtra("title")
												+ ".apk");
						// The returned id drives both the poll and the receiver; a nonzero value
						// also tells onDestroy that the receiver is registered.
						mDownloadId = downloadManager.enqueue(request);
						startQuery(mDownloadId);
						Toast.makeText(BKSearchResultHtmlActivity.this,
								"软件下载中，请稍候", Toast.LENGTH_SHORT).show();
					}
				});
		dialog.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

					}
				});
		dialog.create();
		// Not cancelable, so the dialog closes only through its two buttons; the negative button
		// does nothing beyond closing it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Maps a DownloadManager status code to the text toasted by queryState; any other code keeps
	 * the unknown-error default.
	 */
	private String statusMessage(int st) {
		String string = "未知错误";

		switch (st) {
		case DownloadManager.STATUS_PAUSED:
			string = "下载中止";
			break;
		case DownloadManager.STATUS_PENDING:
			string = "下载等待中...";
			break;
		case DownloadManager.STATUS_RUNNING:
			string = "正在下载中...";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			string = "下载完成！";
			break;
		case DownloadManager.STATUS_FAILED:
			string = "下载失败";
			break;
		default:
			break;
		}
		return string;
	}

	private void stopQuery() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Reads the row for downID, logs its id, progress, timestamp, local URI, status and reason,
	 * then toasts the status text; an empty result closes the cursor and returns without a toast.
	 */
	private void queryState(long downID) {
		Query query = new Query();
		query.setFilterById(downID);
		Cursor c = downloadManager.query(query);
		if (c == null) {
			Toast.makeText(this, "没找到可用下载资源!", Toast.LENGTH_LONG).show();
		} else { // 需要自己写入对Cursor对象的管理，否则会有内存泄露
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
			Log.d("TAG",
					"Column local uri : "
							+ c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			Log.d("TAG",
					"Column statue : "
							+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
			Log.d("TAG",
					"Column reason : "
							+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

			int st = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String state = statusMessage(st);
			Toast.makeText(this, state, Toast.LENGTH_LONG).show();
			c.close();
		}
	}

	// 启动下载状态类
	private ProgressDialog progressDialog;
	/**
	 * Id 0 means no download, so nothing is scheduled; the first check happens step ms after
	 * enqueue, not immediately.
	 */
	private void startQuery(long downID) {
		if (downID != 0) {
			runnable.DownID = downID;
			handler.postDelayed(runnable, step);
		}
	}

	/**
	 * Opens the system list of downloads.
	 */
	public void lookDownload() {
		startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
	}

	// 离开界面时停止查询，并注销未完成下载的广播
	@Override
	protected void onDestroy() {
		// The poll is always stopped; the receiver is unregistered only while mDownloadId is
		// nonzero, that is between enqueue and the completion broadcast.
		stopQuery();
		if (mDownloadId != 0) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; with no previous page, or no WebView set up,
		// the key goes to default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
