/*
 * Shows one remote page in a WebView with browser controls. onCreate opens a cancelable progress
 * dialog and checks connectivity: when offline it shows a toast, closes the dialog and only binds
 * the WebView; when online, initData configures the WebView, loads the read address from
 * BKDataUrls and installs a client that closes the dialog when a page finishes.
 */
package com.daldeto.benkeinfosys.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

public class BKReadActivity extends Activity {

	ProgressDialog progressDialog;

	private WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);

		progressDialog = ProgressDialog.show(BKReadActivity.this, "", "加载中...",
				true);
		progressDialog.setCancelable(true);

		boolean isDone = CheckNet
				.checkNetWorkInfo(BKReadActivity.this);
		if (!isDone) {
			Toast.makeText(BKReadActivity.this, "网络不给力，请检查网络链接",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			// Bound even though nothing is loaded, so the navigation handlers and the back key act
			// on a WebView rather than on a null field.
			webView = (WebView) this.findViewById(R.id.activity_read_webView);
		} else {
			initData();
		}

	}

	public void onBackButtonClick(View view) {
		this.finish();
	}

	public void onBrowserNavBarPreButtonClick(View view) {
		webView.goBack();
	}

	public void onBrowserNavBarNextButtonClick(View view) {
		webView.goForward();
	}

	public void onBrowserNavBarRefreshButtonClick(View view) {
		webView.reload();
	}

	public void onBrowserNavBarStopButtonClick(View view) {
		webView.stopLoading();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initData() {
		webView = (WebView) this.findViewById(R.id.activity_read_webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		String urlString = BKDataUrls.getReadUrlString();

		webView.loadUrl(urlString);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// Runs after every finished page, including later navigations, and dismisses the
			// dialog only while it is still showing.
			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; the default back handling runs only when there
		// is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
