/*
 * Shows one web page whose URL arrives in the launching intent under "webUrl". A loading dialog
 * stays up until a page finishes, or is dismissed at once when no network is available. Links stay
 * inside the same WebView, and the back key steps back through its history before it closes the
 * screen.
 */
package com.daldeto.benkeinfosys;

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

import com.daldeto.benkeinfosys.networking.CheckNet;

public class BKSearchResultActivity extends Activity {

    /*变量*/
    private WebView webView;
    
    // 得到的H5网址
    private static final String TAG_WEB_URL_STRING = "webUrl";
    
    // 等待页面
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 初始化
         * */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search_result);

        // The dialog is shown first so that both the offline branch and the page-finished callback
        // can dismiss it.
        progressDialog = ProgressDialog.show(BKSearchResultActivity.this, "", "加载中...", true);  
        progressDialog.setCancelable(true);
        
        /*检测网络状态*/  
        boolean networkState = CheckNet.checkNetWorkInfo(this);
        if (!networkState)
        {
            Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
        else
        {
            initData();
        }
    }
    
    /*
     * 响应返回按钮点击事件
     * */
    public void onBackButtonClick(View view) {
        finish();
    }
    
    /**
     * 展示跳转的H5
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initData() {
        // The URL below is read under TAG_WEB_URL_STRING, which must match the key
        // BKSearchActivity puts; the client is set in the same main-thread step, so it is in place
        // before any page callback.
        webView = (WebView)findViewById(R.id.activity_main_search_result_webView);
        WebSettings webSettings = webView.getSettings();
        // 执行JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 可以缩放
        webSettings.setBuiltInZoomControls(true);
        
        // 得到跳转的H5链接
        webView.loadUrl(getIntent().getStringExtra(TAG_WEB_URL_STRING));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击后还是在当前webview中显示要跳转的网址
                view.loadUrl(url);
                // Returning true after loading here keeps every followed link in this WebView.
                return true;
            }
            
            // Runs for every finished page; after the first one the dialog is already gone and
            // nothing happens.
            public void onPageFinished(WebView view, String url) {
                // 页面加载完毕取消进度条
                if(progressDialog.isShowing() && progressDialog!= null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView stays null when offline because initData never runs, so back then just closes
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {   //点击返回按钮的时候判断有没有上一页  
            webView.goBack();   //goBack()表示返回WebView的上一页面  
            return true;  
        }  
        
        return super.onKeyDown(keyCode, event);  
    }
    
}
