/*
 * Opens the URL passed in the linkString extra in a WebView; its click handler finishes the
 * screen.
 */
package com.daldeto.benkeinfosys.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldeto.benkeinfosys.R;

/**
 * 新闻详情
 * */
public class BKNewsDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		WebView webView = (WebView) findViewById(R.id.activity_news_detailWebView);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		// getStringExtra returns null when the caller did not supply linkString.
		webView.loadUrl(getIntent().getStringExtra("linkString"));
	}

	// 点击返回按钮时执行
	public void onBackButtonClick(View view) {
		finish();
	}
}
