package com.daldeto.benkeinfosys.navigator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

//导购页面
public class BKNavigatorActivity extends Activity {

	/**
	 * Looked up in onCreate even when it finds no network, so the navigation-bar handlers then act on
	 * an empty page.
	 */
	private WebView webView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator);
		// 加载中的动画效果
		progressDialog = ProgressDialog.show(BKNavigatorActivity.this, "",
				"加载中...", true);
		// Cancelable so the user can close the spinner if the page never reports finishing.
		progressDialog.setCancelable(true);

		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			webView = (WebView) this.findViewById(R.id.activity_navigator_webView);
		} else {
			initData();
		}

	}

	// 点击返回按钮时执行
	public void onBackButtonClick(View view) {
		finish();
	}

	// 点击导航条上的后退按钮时执行
	public void onBrowserNavBarPreButtonClick(View view) {
		webView.goBack();
	}

	// 点击导航条上的前进按钮时执行
	public void onBrowserNavBarNextButtonClick(View view) {
		webView.goForward();
	}

	// 点击导航条上的刷新按钮时执行
	public void onBrowserNavBarRefreshButtonClick(View view) {
		webView.reload();
	}

	// 点击导航条上的停止按钮时执行
	public void onBrowserNavBarStopButtonClick(View view) {
		webView.stopLoading();
	}

	// 初始化网页并加载导购地址
	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		webView = (WebView) this.findViewById(R.id.activity_navigator_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The client is set after loadUrl, so a redirect on the very first load may be handled by
		// the default client rather than the one below.
		webView.loadUrl(BKDataUrls.getNavigatorUrlString());
		webView.setWebViewClient(new WebViewClient() {
			// 网页跳转
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			// 网页加载完毕后
			public void onPageFinished(WebView view, String url) {
				// The isShowing call runs before the null check, so the null check gives no
				// protection.
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// 获取按键的事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any other key, and Back when there is no history, goes to the Activity's default
		// handling, so Back then closes this screen.
		boolean goBackStatus = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			goBackStatus = true;
		}
		return goBackStatus || super.onKeyDown(keyCode, event);
	}

}
