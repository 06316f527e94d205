/*
 * Shows one company's detail page and lets the user download and install its app. The title and
 * page address come from the launching intent's "title" and "htmlFive" extras; the page loads in a
 * WebView, and a progress dialog is dismissed when the page finishes loading. The download button
 * asks for confirmation, registers a completion receiver, queues the "link" extra with
 * DownloadManager and polls its status every 5 s with a toast. When the completion broadcast
 * arrives it opens the installer if the download succeeded, stops polling, unregisters itself and
 * zeroes mDownloadId, the flag onDestroy reads to decide whether the receiver is still registered.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.networking.CheckNet;

public class BKCompanyDetailActivity extends Activity{
	private DownloadManager downloadManager;
	/**
	 * Id returned by enqueue; it is nonzero only between confirming a download and the completion
	 * broadcast, the same span in which the receiver is registered.
	 */
	private long mDownloadId;
	private WebView webView;
	
	private ProgressDialog progressDialog;
	
	// 线程通讯
		Handler handler = new Handler() {
			// Messages get only default handling; the handler matters as the main-thread queue
			// that QueryRunnable posts itself on.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// 检测步长时间
		int step = 5000; // 5s
		/**
		 * One shared instance: startQuery stores the id on it and stopQuery removes it by
		 * identity, so every repost must use this same object.
		 */
		QueryRunnable runnable = new QueryRunnable();

		public class QueryRunnable implements Runnable {
			public long DownID;

			@Override
			public void run() {
				queryState(DownID);
				// Reposting itself makes a loop: after enqueue the status is queried at 5 s, 10 s,
				// 15 s and so on until stopQuery removes the pending post.
				handler.postDelayed(runnable, step); // 每隔5s执行
			}
		}
		
	    BroadcastReceiver receiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	            String action = intent.getAction();
	            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
	                // Falls back to 0 when the extra is absent, and the query is then filtered by
	                // id 0.
	                long downloadId = intent.getLongExtra(
	                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
	                DownloadManager.Query query = new DownloadManager.Query();
	                query.setFilterById(downloadId);
	                Cursor c = dm.query(query);
	                // An empty cursor skips the install step but still reaches close and the
	                // cleanup below.
	                if (c.moveToFirst()) {
	                    int columnIndex = c
	                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
	                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
	                    	// The local URI of the finished file goes into an ACTION_VIEW intent
	                    	// with the APK MIME type, so the system package installer opens it.
	                    	String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	                        Intent install = new Intent(Intent.ACTION_VIEW);
	                        install.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
	                        startActivity(install);
	                    }
	                }
	                c.close();
	            }
	            // Cleanup runs after the first broadcast whatever its status, and zeroing
	            // mDownloadId keeps onDestroy from unregistering a second time.
	            stopQuery();
	            unregisterReceiver(receiver);
	            mDownloadId = 0;
	        }
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		TextView titleTextView = (TextView) findViewById(R.id.activity_company_detail_titleTextView);
		titleTextView.setText(getIntent().getStringExtra("title"));
		
		// Indeterminate and cancelable, so the user can dismiss it before the page loads.
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		// Without a network the WebView is never set up and webView stays null, which is why
		// onKeyDown checks it.
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			initData();
		}
		
	}
	
	public void onBackButtonClick(View v) {
		this.finish();
	}
	 
	public void onDownloadButtonClick(View v) {
		download(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void initData(){
		webView = (WebView)findViewById(R.id.activity_company_detail_webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);  
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.loadUrl(getIntent().getStringExtra("htmlFive"));
		webView.setWebViewClient(new WebViewClient(){
			@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                 // Loads every clicked link in this same WebView; returning true tells WebView the
                 // app has handled the navigation.
                 view.loadUrl(url);  
                 return true;  
            }  
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load; once the dialog is gone, isShowing is false and
				// nothing more happens.
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		
	}
	
	    // 下载方法
		private void download(Context context) {
			// Only the positive button starts the download; the negative button simply closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("确度要下载该软件吗？");

			// 设置dialog消息内容
			builder.setMessage("点击确定后，软件会直接在后台下载，并在完成下载后自动跳转到安装页面");

			// 确定按钮
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 注册下载完成监听广播
					IntentFilter filter = new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE);
					// Registered once per confirmation; the receiver unregisters itself after its
					// first broadcast.
					registerReceiver(receiver, filter);
					
					// 定义URL连接下载对象
	                DownloadManager.Request request = new DownloadManager.Request
	                		(Uri.parse(getIntent().getStringExtra("link")));
	                // Allows mobile or Wi-Fi but not roaming, and saves to the public Downloads
	                // folder as the title plus ".apk", so a title "Foo" gives Download/Foo.apk.
	                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
	                /* 连接网络类型，WIFI或者移动数据网络 */
	                   .setAllowedOverRoaming(false)
	                /* 漫游时不下载 */
	                   .setTitle(getIntent().getStringExtra("title"))
	                /* 下载的软件名称 */
	                   .setDescription("") // could be blank
	                   .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, 
	                		   getIntent().getStringExtra("title")+".apk");

	                // 开始下载
	                mDownloadId = downloadManager.enqueue(request);
	                
	                // 查询进度
					startQuery(mDownloadId);

	                Toast.makeText(BKCompanyDetailActivity.this, "软件下载中，请稍候", Toast.LENGTH_SHORT).show();
				}
			});

			// 返回按钮
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});

			// 创建dialog
			builder.create();

			// With cancel disabled, back or an outside tap won't close the dialog; one of the two
			// buttons must be pressed.
			builder.setCancelable(false);

			builder.show();

		}
	    
		// 下载状态信息
		private String statusMessage(int st) {
			// Maps a DownloadManager status code to toast text; any code outside the five known
			// states gets the default text.
			String msgString = null;
			switch (st) {
			case DownloadManager.STATUS_PENDING:
				msgString = "下载等待中...";
				break;
			case DownloadManager.STATUS_RUNNING:
				msgString = "正在下载中...";
				break;
			case DownloadManager.STATUS_PAUSED:
				msgString = "下载中止";
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				msgString = "下载完成！";
				break;
			case DownloadManager.STATUS_FAILED:
				msgString = "下载失败";
				break;
			default:
				msgString = "未知错误";
				break;
			}

			return msgString;
		}
		
		// 停止查询
		private void stopQuery() {
			// Drops the pending repost of the shared runnable, which ends the polling loop.
			handler.removeCallbacks(runnable);
		}
		
		// 查询下载状态
		private void queryState(long downID) {

			// Asks for the single row of the given download id.
			Cursor c = downloadManager.query(new DownloadManager.Query()
					.setFilterById(downID));

			// A null cursor only shows a toast; polling continues because run reposts regardless
			// of the result.
			if (c == null) {
				Toast.makeText(this, "没找到可用下载资源!", Toast.LENGTH_LONG).show();
			} else {
				if (!c.moveToFirst()) {
					c.close();
				} else {
					// Logs id, bytes so far, timestamp, local URI, status and reason, then reads
					// the status again for the toast.
					Log.d("TAG",
							"Column_id : "
									+ c.getLong(c
											.getColumnIndex(DownloadManager.COLUMN_ID)));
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
									+ c.getInt(c
											.getColumnIndex(DownloadManager.COLUMN_STATUS)));
					Log.d("TAG",
							"Column reason : "
									+ c.getInt(c
											.getColumnIndex(DownloadManager.COLUMN_REASON)));

					int st = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// A long toast on every poll, so a 5 s interval keeps one on screen for the
					// whole download.
					Toast.makeText(this, statusMessage(st), Toast.LENGTH_LONG)
							.show();
					c.close();
				}
			}
		}
		
		// 查询下载
		private void startQuery(long DownID) {
			// Id 0 means nothing was queued, so no polling starts.
			if (DownID != 0) {
				runnable.DownID = DownID;
				handler.postDelayed(runnable, step);
			}
		}
		
		public void lookDownload() {
			// Opens the system list of downloads.
			Intent mIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			startActivity(mIntent);
		}
		
		// 离开界面时停止查询，并注销未完成下载的广播
		@Override
		protected void onDestroy() {
			stopQuery();
			// A nonzero id means the receiver is still registered, so it is unregistered here
			// before the activity goes away.
			if (mDownloadId != 0) {
				unregisterReceiver(receiver);
			}
			super.onDestroy();
		}
		
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back first steps through the WebView's history and closes the screen only when there
			// is none left.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

}
