/*
 * Shows one video: the title bar gets the "videoName" intent extra, and the WebView loads the
 * "videoLink" extra with JavaScript on and its own WebViewClient. The back button closes the
 * screen.
 */
package com.daldeto.benkeinfosys.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daldeto.benkeinfosys.R;

/**
 * 视频详情
 * */
public class BKVideoDetailActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);

		TextView titleTextView = (TextView) findViewById(R.id.activity_video_detail_titleTextView);
		titleTextView.setText(getIntent().getStringExtra("videoName"));

		WebView webView = (WebView) findViewById(R.id.activity_video_detail_webView);
		// 播放页面需要JavaScript，链接在本页面内打开
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("videoLink"));
	}

	/**
	 * Finishes without setting a result. The View argument is not used.
	 */
	public void onBackButtonClick(View view) {
		finish();
	}
}
