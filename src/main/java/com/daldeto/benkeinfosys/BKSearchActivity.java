/*
 * Search screen. It posts the keyword from its launching intent to a search endpoint on a worker
 * thread and passes the outcome to a main-thread Handler as message codes. With no match it shows
 * a web search page in the initial layout. With matches it switches to the results layout, shows
 * the web page there, and turns the first result into two clickable promotion images. A download
 * path queues an APK with DownloadManager, polls its status every five seconds through the same
 * Handler, and on the completion broadcast stops polling, unregisters its receiver and starts the
 * installer. The keyword, result list and dialog are fields shared by the worker thread, the
 * Handler and the click listeners.
 */
package com.daldeto.benkeinfosys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.common.RoundCornerImageView;
import com.daldeto.benkeinfosys.external.image.ImageManager2;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*描述            ：搜索界面（有结果、无结果两种情况）
 *主要功能        ：
 *                  1、根据关键词搜索网站和网站附带的软件
 *                  2、无结果/有结果，界面转换
 * */
public class BKSearchActivity extends Activity {
    
    /*变量*/
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        // The Handler is built while the activity is constructed on the main thread, so these
        // cases run on the UI thread even though initData's worker sends the messages; views are
        // therefore changed only from here.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) 
            {
                case FAILED:
                // On failure the loading dialog is dismissed here, because no page load will
                // follow to dismiss it.
                progressDialog.dismiss();
                Toast.makeText(BKSearchActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
                break;
                
                case COMPLETED_NO_RESULT:
                // The no-result path keeps the initial layout; the dialog stays up until the web
                // page's onPageFinished dismisses it.
                initWebData(keyword);
                break;
                
                case COMPLETED_HAS_RESULT:
                // The layout switch must come before both calls below, because they look up views
                // by ids that exist only in the results layout.
                setContentView(R.layout.activity_main_search_has_result);
                initHasResultWebData(keyword);
                initPromotion();
                break;
                
                default:
                break;
            }
        }
    };
    
    // JSON
    private JSONArray companyListArray;
    // 展示列表
    private ArrayList<HashMap<String, String>> list;
    // 搜索关键词
    private static String keyword;
    
    // 控件
    private RoundCornerImageView appImageView;
    private RelativeLayout appLayout;
    private WebView webView;
    private ImageView webImageView;
    private RelativeLayout webLayout;
    
    // 等待框
    private ProgressDialog progressDialog;
    
    //下载管理  
    private DownloadManager downloadManager;  
    /**
     * Id returned by DownloadManager.enqueue; startQuery treats 0 as no download to track.
     */
    private long mDownloadId;
    /**
     * The unit is milliseconds, as handler.postDelayed expects.
     */
    int step=5000;  //每隔5秒取一次state
    //创建Runnable对象，定时执行
    QueryRunnable runnable = new QueryRunnable();
    
  //网站链接JSON对应的TAG
    private static final String TAG_WEB_URL_STRING = "webUrl";
    // 公司列表JSON对应的TAG
    private static final String TAG_COMPANY_LIST_STRING = "companylist";
    // 网站图标JSON对应的TAG
    private static final String TAG_IMG_URL_STRING = "img";
    // 应用图标JSON对应的TAG
    private static final String TAG_ICON_URL_STRING = "icon";
    // 应用下载JSON对应的TAG
    private static final String TAG_ANDROID_LINK_STRING = "androidLink";
    // 网站关键词JSON对应的TAG
    private static final String TAG_KEY_STRING = "kw";
    // 应用名称JSON对应的TAG
    private static final String TAG_APP_NAME_STRING = "appName";
    // 应用H5JSON对应的TAG
    private static final String TAG_HTML_FIVE_STRING = "htmlFive";
    
    /**
     * Message codes sent from the worker thread to handler's switch: 1 for the empty-list
     * response, 0 for request or parse failure, 2 once the list has been parsed.
     */
    private static final int COMPLETED_NO_RESULT = 1;

    private static final int FAILED = 0;
    
    private static final int COMPLETED_HAS_RESULT = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 初始化
         * 1、启用“加载中”
         * 2、根据关键词得到搜索结果
         * */
        super.onCreate(savedInstanceState);
        // The initial layout holds the WebView used on the no-result path.
        setContentView(R.layout.activity_main_search);
        
        // 得到搜索关键词
        keyword = getIntent().getStringExtra("keyword");
        
        // The dialog is shown before the network check so that both branches below can dismiss it;
        // being cancelable, back closes it without stopping the worker thread.
        progressDialog = ProgressDialog.show(BKSearchActivity.this, "", "加载中...", true);  
        progressDialog.setCancelable(true);
        
        /*检测网络状态*/  
        boolean networkState = CheckNet.checkNetWorkInfo(this);
        // When offline no request is made, and the screen stays on the initial layout with no page
        // loaded.
        if (!networkState)
        {
            Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
        else
        {
            // 根据关键词获取搜索结果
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
     * 展示H5
     * @param keyword
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebData(String keyword) {
        // Looks up the WebView of the initial layout, so this only works while that layout is set.
        webView = (WebView)findViewById(R.id.activity_main_search_webView);
        WebSettings webSettings = webView.getSettings();
        // 执行JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 可以缩放
        webSettings.setBuiltInZoomControls(true);
        
        // The page is fetched with the same keyword that was posted to the search API;
        // setWebViewClient runs in the same main-thread step, so the client is in place before any
        // callback for this load.
        webView.loadUrl(BKDataUrls.getSearchUrlString(keyword));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击后还是在当前webview中显示要跳转的网址
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                return true;
            }
            
            // Called for every finished page, including later in-page navigations; once the dialog
            // is gone the isShowing check makes this do nothing.
            public void onPageFinished(WebView view, String url) {
                // 页面加载完毕取消进度条
                if(progressDialog.isShowing() && progressDialog!= null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
    
    /**
     * 展示H5
     * @param keyword
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initHasResultWebData(String keyword) {
        // Same setup as initWebData, but against the results layout's WebView; both methods assign
        // the webView field that onKeyDown uses.
        webView = (WebView)findViewById(R.id.activity_main_search_webView_has_result);
        WebSettings webSettings = webView.getSettings();
        // 执行JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 可以缩放
        webSettings.setBuiltInZoomControls(true);
        
        webView.loadUrl(BKDataUrls.getSearchUrlString(keyword));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击后还是在当前webview中显示要跳转的网址
                view.loadUrl(url);
                return true;
            }
            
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
        // Back first walks the WebView history; webView is still null while the search request is
        // pending, and back then falls through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {   //点击返回按钮的时候判断有没有上一页  
            webView.goBack();   //goBack()表示返回WebView的上一页面  
            return true;  
        }  
        
        // With no history left, default handling closes the activity.
        return super.onKeyDown(keyCode, event);  
    }
    
    /*
     * 子线程
     * */
    private void initData() {
        // 子线程得到JSON
        Thread thread = new Thread(){
            // Runs off the main thread and reports only through handler messages, without touching
            // views.
            public void run() {
                String urlString = BKDataUrls.getMainSearchUrlString();
                
                // A fresh list is created on each run, which replaces any earlier results.
                list = new ArrayList<HashMap<String,String>>();
                
                // 初始化POST带上的JSON数据
                JSONObject paramJsonObject = new JSONObject();
                // The request body is a one-field object holding the keyword under TAG_KEY_STRING.
                try {
                    // 设置关键词
                    paramJsonObject.put(TAG_KEY_STRING, keyword);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                
                JSONParser jsonParser = new JSONParser();
                // 根据URL连接加载JSON文件
                JSONObject getJsonObject = jsonParser.getJSONWithPostFromUrl(urlString, paramJsonObject);
                
                // Reference comparison: getting back the very request object is treated as
                // failure, and any other object as a server response.
                if(getJsonObject != paramJsonObject)
                {
                    // 有结果，进行下一步
                    
                    // 无结果，展示H5，至于显示“加载中”
                    if (getJsonObject.toString().equals("{\"companylist\":[]}")) {
                        // The empty result is detected by comparing the whole serialized response
                        // with the exact text {"companylist":[]}; a response with extra keys or
                        // different formatting goes to the parsing branch instead.
                        Message msg = new Message();
                        msg.what = COMPLETED_NO_RESULT;
                        handler.sendMessage(msg);
                    }
                    else {
                        // 取得数组JSON Array
                        try {
                            // Every entry must carry all six keys; getString throws on a missing
                            // one, which ends in FAILED while list may still hold the entries
                            // already added.
                            companyListArray = getJsonObject.getJSONArray(TAG_COMPANY_LIST_STRING);
                            for (int i = 0; i < companyListArray.length(); i++) {
                                // Storing each json item in variable
                                JSONObject jsonArray = companyListArray.getJSONObject(i); 
                                
                                // 网站图标链接
                                String imgUrlString = jsonArray.getString(TAG_IMG_URL_STRING);
                                // 应用图标链接
                                String iconUrlString = jsonArray.getString(TAG_ICON_URL_STRING);
                                // 网站链接
                                String webUrlString = jsonArray.getString(TAG_WEB_URL_STRING);
                                // 安卓下载链接
                                String androidLinkString = jsonArray.getString(TAG_ANDROID_LINK_STRING);
                                // 应用名称
                                String appNameString = jsonArray.getString(TAG_APP_NAME_STRING);
                                // 应用H5
                                String htmlFiveString = jsonArray.getString(TAG_HTML_FIVE_STRING);
                                
                                // create new HashMap 
                                HashMap<String, String> map = new HashMap<String, String>();
                                
                                // 增加“图标名称”到HashMap
                                map.put(TAG_IMG_URL_STRING, imgUrlString);
                                // Each map reuses the JSON tag names as its keys, so initPromotion
                                // and download look values up with the same constants.
                                map.put(TAG_ICON_URL_STRING, iconUrlString);
                                map.put(TAG_WEB_URL_STRING, webUrlString);
                                map.put(TAG_ANDROID_LINK_STRING, androidLinkString);
                                map.put(TAG_APP_NAME_STRING, appNameString);
                                map.put(TAG_HTML_FIVE_STRING, htmlFiveString);
                                
                                // 把HashMap添加至ArrayList
                                list.add(map);
                            }
                            
                            // Sent only after every entry of the array has been parsed into list.
                            Message msg = new Message();
                            msg.what = COMPLETED_HAS_RESULT;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error ends in the same FAILED handling as a network failure.
                            handler.sendEmptyMessage(FAILED);
                        }
                    }
                }
                else {
                    // Reached when the parser returned the request object itself.
                    Message msg = new Message();
                    msg.what = FAILED;
                    handler.sendMessage(msg);
                }
            };  
        };
        
        thread.start();
    }
    
    /*
     * 展示推广信息
     * */
    private void initPromotion() {
        // Splits the screen width in half; for example 1080 px gives two 540 px columns, with the
        // web promotion on the left and the app promotion to its right.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels / 2;
        
        // 布局
        LayoutParams webLayoutParams = new LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);
        webLayout = (RelativeLayout) findViewById(R.id.activity_main_search_webLayout_has_result);
        // 设置间距
        webLayout.setPadding(0, 10, 0, 10);
        webLayout.setLayoutParams(webLayoutParams);
        
        // 布局
        LayoutParams appLayoutParams = new LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);
        appLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.activity_main_search_webLayout_has_result);
        appLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        appLayout = (RelativeLayout) findViewById(R.id.activity_main_search_appLayout_has_result);
        appLayout.setLayoutParams(appLayoutParams);
        
        webImageView = (ImageView)findViewById(R.id.activity_main_search_webImageView_has_result);
        appImageView = (RoundCornerImageView)findViewById(R.id.activity_main_search_appImageView_has_result);
        
        // 加载图片
        ImageManager2.from(this).displayImage(webImageView, getImageUrlString(list.get(0).get(TAG_IMG_URL_STRING)), 0);
        // Both images come from list.get(0), so this method relies on at least one parsed entry;
        // each stored value is a path that getImageUrlString appends to the image base URL.
        ImageManager2.from(this).displayImage(appImageView, getImageUrlString(list.get(0).get(TAG_ICON_URL_STRING)), 0);
        
        // 点击事件
        webImageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BKSearchActivity.this, BKSearchResultActivity.class);
                // This key must match the one BKSearchResultActivity reads with getStringExtra.
                intent.putExtra(TAG_WEB_URL_STRING, list.get(0).get(TAG_WEB_URL_STRING));
                startActivity(intent);
            }
        });
        appImageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The next screen receives the first result's app name, Android link and H5 link
                // under the keys "title", "link" and "htmlFive".
                intent.putExtra("title", list.get(0).get(TAG_APP_NAME_STRING));
                intent.putExtra("link", list.get(0).get(TAG_ANDROID_LINK_STRING));
                intent.putExtra("htmlFive", list.get(0).get(TAG_HTML_FIVE_STRING));
                
                intent.setClass(BKSearchActivity.this, BKSearchResultHtmlActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 拼接图片地址
     */
    private String getImageUrlString(String url) {
        // Plain concatenation with no separator added, so the stored path must fit the base string
        // exactly as it is.
        return BKDataUrls.getMainSearchImgUrlString() + url;
    }
    /**
     * Asks for confirmation first. For the entry at index, which must exist in list, it then
     * registers the completion receiver, queues the APK into the public Downloads folder under the
     * app's name, allowing mobile or Wi-Fi but not roaming, and starts status polling. The
     * negative button only closes the dialog.
     */
    private void download(Context context,final int index) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("确度要下载该软件吗？");
        dialog.setMessage("点击确定后，软件会直接在后台下载，并在完成下载后自动跳转到安装页面");
        dialog.setPositiveButton("确定", new  android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {            
                IntentFilter intentFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);  
                // The receiver is registered before enqueue so that the completion broadcast
                // cannot arrive before anything listens; it unregisters itself in onReceive.
                registerReceiver(receiver,intentFilter); 
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(list.get(index).get(TAG_ANDROID_LINK_STRING)));  
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)  
                    .setAllowedOverRoaming(false)  
                    .setTitle(list.get(index).get(TAG_APP_NAME_STRING))  
                    .setDescription("")  
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, list.get(index).get(TAG_APP_NAME_STRING) + ".apk");
                // Downloadmanager把下载任务加入下载队列，并且返回一个ID唯一标识该请求，这ID可用于查询下载的结果、取消下载任务等。  
                mDownloadId = downloadManager.enqueue(request);  
                // Polling starts with the id just returned; startQuery skips an id of 0.
                startQuery(mDownloadId);
                Toast.makeText(BKSearchActivity.this,"软件下载中，请稍候",Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create();
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }  
    //创建广播
    BroadcastReceiver receiver = new BroadcastReceiver() {  
        
        @Override  
        public void onReceive(Context context, Intent intent) { 
            //调用下载管理对象  
            DownloadManager dManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);  
            //获取action  
            String action=intent.getAction();  
            //是否下载完成  
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))  
            {  
                // 0 is the fallback when the broadcast carries no id.
                long downId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);  
                //实现安装功能  
                DownloadManager.Query query=new DownloadManager.Query();//设置过滤  
                query.setFilterById(downId);  
                // The status is looked up by the id carried in the broadcast, not by mDownloadId.
                Cursor c=dManager.query(query);  
                if(c.moveToFirst())  
                {  
                    int columnIndex=c.getColumnIndex(DownloadManager.COLUMN_STATUS);  
                    //判断是否下载成功  
                    if(DownloadManager.STATUS_SUCCESSFUL==c.getInt(columnIndex))  
                    {  
                        //获得文件本地下载链接  
                        String uri=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));  
                        //开启安装  
                        Intent install=new Intent(Intent.ACTION_VIEW);  
                        // ACTION_VIEW with the APK MIME type passes the local file URI on to the
                        // package installer.
                        install.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");  
                        startActivity(install); 
                    }  
                }  
            }  
            
            // Polling stops and the receiver unregisters after the first broadcast it receives, so
            // another download needs a new registration.
            stopQuery();
            //注销广播  
            unregisterReceiver(receiver);  
        }  
    };
    
    //将 Download Manager不同的状态显示出来
    private String statusMessage(int st)
    {
        // Placeholder; every path through the switch below overwrites it.
        String msg="???";
        switch(st)
        {  
        case DownloadManager.STATUS_FAILED:
            msg="下载失败";
            break;
        case DownloadManager.STATUS_PAUSED:  
            msg="下载中止";
            break;
        case DownloadManager.STATUS_PENDING:  
            msg="下载等待中...";
            break;
        case DownloadManager.STATUS_RUNNING:
            msg="正在下载中...";
            break;
        case DownloadManager.STATUS_SUCCESSFUL:
            msg="下载完成！";
            break;
        default:
            // Any status outside the five DownloadManager constants reads as an unknown error.
            msg="未知错误";
            break;
        }
        return msg;
    }
    //停止Query的线程，实际上就是移除Queue
    private void stopQuery() {
        // Removes every pending post of runnable from handler, which ends the self-rescheduling
        // loop in QueryRunnable.run.
        handler.removeCallbacks(runnable);
    }
    
    //查询
    private void queryState(long downID) {
        // Each call opens a new cursor, which is closed at the end of the non-null branch.
        Cursor c = downloadManager.query(new Query().setFilterById(downID));
        if (c == null) {
            Toast.makeText(this, "没找到可用下载资源!", Toast.LENGTH_LONG).show();
        } else {// 以下是从游标中进行信息提取
            if (c.moveToFirst()) {
                // 下载编号
                int idx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                long nid = c.getLong(idx);
                // Columns are found by name through getColumnIndex; these values are only logged.
                Log.d("TAG", "Column_id : "+nid);
                // 已经下载文件大小
                idx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long dsize = c.getLong(idx);
                Log.d("TAG", "Column_bytes_downloaded so far : "+dsize);
                // 最后修改时间
                idx = c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
                long stp = c.getLong(idx);
                Log.d("TAG", "Column last modified timestamp : "+stp);
                // 下载文件存放路径
                idx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String luri = c.getString(idx);
                Log.d("TAG", "Column local uri : "+luri);
                // 下载控制信息
                idx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int pst = c.getInt(idx);
                Log.d("TAG", "Column statue : "+pst);
                // 失败或暂停的原因
                idx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int psc = c.getInt(idx);
                Log.d("TAG", "Column reason : "+psc);
                // 得到当前下载状态，调用statusMessage将down状态解释出来
                int st = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // A toast appears on every poll, that is, every five seconds while the download is
                // tracked.
                Toast.makeText(this, statusMessage(st), Toast.LENGTH_LONG).show();
            }
            c.close();
        }
    }
    //开启查询
    private void startQuery(long downloadId) {  
        // An id of 0 starts no polling; otherwise the first status check runs one step, 5000 ms,
        // later.
        if(downloadId != 0){
            // Only one id is tracked: a later startQuery overwrites DownID on the shared runnable.
            runnable.DownID = downloadId;
            handler.postDelayed(runnable, step);
        }
    }  
    /**
     * Self-rescheduling poll: each run queries DownID and posts itself again after step ms, until
     * stopQuery removes it.
     */
    class QueryRunnable implements Runnable {
        public long DownID;
        @Override
        public void run() {
            //定时循环查询下载状态
            queryState(DownID);
            handler.postDelayed(runnable, step);
        }
    }
    
    public void lookDownload(){
        // Opens the system's list of downloads.
        Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);  
        startActivity(i);
    }
    
}
