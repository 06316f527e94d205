/*
 * Lists the videos of the category passed as the "category" extra and supports pull-to-refresh,
 * paged load-more and a genre filter. Worker threads fetch and parse JSON, then pass their results
 * in msg.obj to the main-thread handler. Only that handler changes list and the views: COMPLETED
 * replaces and rebinds the list, LOAD_MORE_COMPLETED appends a page, GENRE_COMPLETED opens the
 * genre popup, and FAILED shows a toast. Picking a genre sets genre and genreParamString, which
 * refresh and load-more then append to their URLs. The page counter is shared by onLoadMore,
 * onRefresh, the genre pick and the FAILED branch.
 */
package com.daldeto.benkeinfosys.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.XListView.XListView;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.video.BKVideoAdapter;
import com.daldeto.benkeinfosys.sdk.video.BKVideoObject;
import com.daldeto.benkeinfosys.sdk.video.genre.BKGenreAdapter;
import com.daldeto.benkeinfosys.sdk.video.genre.BKGenreObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示视频列表的Activity
 */
public class BKVideoActivity extends Activity implements XListView.IXListViewListener {
	
	/**更新UI的标志，COMPLETED用于显示视频*/
	private static final int COMPLETED = 1;
	
	/**更新UI的标志，LOAD_MORE_COMPLETED用于加载更多*/
	private static final int LOAD_MORE_COMPLETED = 3;
	
	/**更新UI的标志，GENRE_COMPLETED用于显示类型*/
	private static final int GENRE_COMPLETED = 2;
	
	/**更新UI的标志，FAILED用于提示网络错误*/
	private static final int FAILED = 0;
	
	/**存放字段shows*/
	private static final String TAG_VIDEO_STRING = "shows";
	
	/**存放字段categories*/
	private static final String TAG_CATEGORY_STRING = "categories";
	
	/**存放字段label*/
	private static final String TAG_LABEL_STRING = "label";
	
	/**存放字段genre*/
	private static final String TAG_GENRE_STRING = "genre";
	
	/**视频分类名称的TextView*/
	private TextView titleTextView;
	
	/**分类的Button*/
	private Button genreButton;
	
	/**视频细目的List*/
	private List<BKVideoObject> list;
	
	/**视频细目的List, 用在加载功能*/
	private List<BKVideoObject> tmpList;
	
	/**视频细目的Adapter*/
	private BKVideoAdapter videoAdapter;
	
	/**视频内容的JSONArray*/
	private JSONArray videoArray;
	
	/**视频分类型的JSONArray*/
	private JSONArray categoryArray;
	
	/**加载中的窗口*/
	private ProgressDialog progressDialog;
	
	/** 视频细目的ListView*/
	private XListView xListView;
	
	/**视频排序的方式*/
	private String orderByString = "view-today-count";
	
	/**视频分类的名称*/
	private String category = ""; 
	
	/**视频子分类的名称*/
	private String genre = "";
	
	/**The picked genre as a url parameter ("&genre=label"), empty until a genre is picked.*/
	private String genreParamString = "";
	
	/**视频子分类的列表*/
	private List<BKGenreObject> genreList;
	
	/**弹窗Window*/
	private PopupWindow popupWindow;
	
	/**用于加载更多的页码*/
	private int page = 1;
	
	/**视频列表的URL*/
	private String url = "";
	
	/**
	 * 用于延迟刷新和加载更多的Handler
	 */
	private Handler mHandler;

	/**
	 * 更新UI的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Every worker result arrives here on the main thread. This handler is the only code that
		// writes list, so the adapter never sees a list being changed from a worker.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case COMPLETED:
				// genre is empty until a genre is picked and then holds " - label". For example,
				// category "A" with genre "B" gives the title "A - B".
				titleTextView.setText(category + genre);
				list = (List<BKVideoObject>) msg.obj;
				initListViewData();
				progressDialog.dismiss();
				break;
			case FAILED:
				Toast.makeText(BKVideoActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				// xListView stays null until the first COMPLETED binds it, so a failure on the
				// first load only shows the toast.
				if(xListView != null){
					xListView.stopLoadMore();
				}
				// A failed load-more steps page back, so the next load-more asks for it again.
				if(msg.arg1 == page){
					page = page - 1;
				}
				break;
			case GENRE_COMPLETED:
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The popup is half the screen in each direction. For example, a 1080x1920 display
				// gives a 540x960 popup.
				int height = dm.heightPixels / 2;
				int width = dm.widthPixels / 2;
				initPopUpMore(width, height);
				break;
			case LOAD_MORE_COMPLETED:
				// Appends loadMoreVideoData's page to list here on the UI thread, then tells the
				// adapter.
				list.addAll((List<BKVideoObject>) msg.obj);
				videoAdapter.notifyDataSetChanged();
				// onLoad stops both spinners and stamps the refresh time once the new rows are
				// shown.
				onLoad();
				break;
			default:
				break;
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// This base URL always carries page 1. Genre picks and refreshes append genreParamString
		// to it instead of rebuilding it.
		url = BKDataUrls.getVideoUrlString(getIntent().getStringExtra("category"), orderByString, page);
		
		titleTextView = (TextView) findViewById(R.id.activity_video_titleTextView);
		// The same category string is matched against the "label" fields in initGenreData to find
		// the genres to offer.
		category = getIntent().getStringExtra("category");
		titleTextView.setText(category);
		genreButton = (Button) findViewById(R.id.activity_video_genreButton);
		
		
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
        progressDialog.setCancelable(true);
		
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		// When no network is found, nothing is fetched. xListView stays unbound, so refresh and
		// load-more are not available.
		if(networkState == false){
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else{
			initVideoData(url);
		}
	}
	
	/**
	 * 页面后退的按钮回调函数
	 * @param view
	 */
	public void onBackButtonClick(View view){
		this.finish();
	}
	
	/**
	 * 视频分类按钮的回调函数
	 * @param view
	 */
	public void onCategoryButtonClick(View view){
		// Each click fetches the genres again, and a new popup opens only when GENRE_COMPLETED
		// arrives.
		initGenreData();
	}

	/**
	 * 初始化视频数据
	 */
	private void initVideoData(final String url){
		Thread thread = new Thread(){
			@Override
			public void run() {
				JSONParser jsonParser = new JSONParser();
				// The url parameter hides the field, so a genre pick or refresh can pass an
				// extended URL without changing the base.
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				if(jsonObject != null){
					// A response without "shows" throws and is reported as FAILED.
					try {
						videoArray = jsonObject.getJSONArray(TAG_VIDEO_STRING);
						JsonToBeanUtil<BKVideoObject> jsonToBeanUtil = new JsonToBeanUtil<BKVideoObject>();
						// The handler replaces list with this new object; initListViewData then
						// builds a fresh adapter over it.
						List<BKVideoObject> shows = jsonToBeanUtil.getJSONs(videoArray.toString(), BKVideoObject.class);
						Message msg = new Message();
						msg.what = COMPLETED;
						msg.obj = shows;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.getStackTrace();
						// This path sends arg1 0, so the FAILED branch leaves page unchanged.
						handler.sendEmptyMessage(FAILED);
					}
				}else{
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
		
	}
	
	
	/**
	 * 初始化ListView，绑定数据
	 */
	private void initListViewData(){
		// This runs on every COMPLETED. A genre pick or refresh therefore builds a new adapter
		// over the new list and replaces mHandler.
		xListView = (XListView) this.findViewById(R.id.activity_video_videoListView);
		videoAdapter = new BKVideoAdapter(this, list);
		xListView.setAdapter(videoAdapter);
		// Load-more is enabled and this activity is registered as the listener, which is what
		// triggers onRefresh and onLoadMore.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(BKVideoActivity.this, BKVideoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoLink", list.get(arg2).getPlay_link());
				bundle.putString("videoName", list.get(arg2).getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		
	}
	
	/**
	 * 初始化弹出更多框的界面
	 * 
	 * @param width
	 * @param height
	 */
	private void initPopUpMore(int width, int height) {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(getApplicationContext());
		View contentView = mLayoutInflater.inflate(
				R.layout.popup_video_genre, null);
		// The window is created with the given half-screen size, and its content is replaced by
		// the inflated genre layout on the next line.
		popupWindow = new PopupWindow(
				this.findViewById(R.id.videoLayout), width, height);
		popupWindow.setContentView(contentView);
		// 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
		popupWindow.setFocusable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		// 获取分类按钮在屏幕上的位置
		genreButton.getLocationOnScreen(location);

		// The popup is anchored directly below the genre button, with no offset.
		popupWindow.showAsDropDown(genreButton, 0, 0);

		ListView genreListView = (ListView) contentView.
				findViewById(R.id.popup_video_genreListView);
		BKGenreAdapter adapter = new BKGenreAdapter(this, genreList);
		genreListView.setAdapter(adapter);
		genreListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Only the title uses this value. The URL uses the raw label through
						// genreParamString.
						genre = " - " + genreList.get(arg2).getLabel();
						// Appends the genre to the base url, which still carries page 1, and resets page;
						// load-more and refresh append the same genre.
						genreParamString = "&genre=" + genreList.get(arg2).getLabel();
						page = 1;
						String urlWithGenreString = url + genreParamString;
						initVideoData(urlWithGenreString);
						// The dialog is shown again, and the next COMPLETED or FAILED dismisses
						// it.
						progressDialog.show();
						popupWindow.dismiss();
					}
					
				});
		

		// 添加popupWindow的关闭事件，事件是set方法的参数,参数使用接口
		// 实现接口onDismiss-当popupWindow关闭的时候，会触发该方法，即此方法用来控制opupWindow的关闭
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The reference is cleared so that each genre fetch builds a fresh window.
				popupWindow = null;
			}
		});

	}

	
	/**
	 * 初始化GenreListView的数据
	 */
	private void initGenreData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// genreList is replaced on the worker before GENRE_COMPLETED is sent, so the popup
				// always reads the finished list.
				genreList = new ArrayList<BKGenreObject>();
				String url = BKDataUrls.getVideoCategoryUrlString();
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				
				
				try {
					// The code finds the first category whose "label" equals the current category
					// and collects the "label" of each of its "genre" entries. If nothing matches,
					// genreList stays empty and an empty popup still opens.
					categoryArray = jsonObject.getJSONArray(TAG_CATEGORY_STRING);
					for(int i = 0; i < categoryArray.length(); i++){
						JSONObject json = categoryArray.getJSONObject(i);
						String categoryString = json.getString(TAG_LABEL_STRING);
						if(categoryString.equals(category)){
							JSONArray genreArray = json.getJSONArray(TAG_GENRE_STRING);
							for(int j = 0; j < genreArray.length(); j++){
								JSONObject genreObject = genreArray.getJSONObject(j);
								String genreString = genreObject.getString(TAG_LABEL_STRING);
								BKGenreObject object = new BKGenreObject();
								object.setLabel(genreString);
								genreList.add(object);
							}
							break;
						}
					}
					Message msg = new Message();
					msg.what = GENRE_COMPLETED;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// An exception sends no message, so neither a popup nor a toast appears.
					e.getStackTrace();
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 加载指定页码的视频数据并追加到列表
	 */
	private void loadMoreVideoData(final int page){
		Thread thread = new Thread(){
			@Override
			public void run() {
				tmpList = new ArrayList<BKVideoObject>();
				// Builds the url from the category, the page and the picked genre, if any.
				String aUrl = BKDataUrls.getVideoUrlString(getIntent().getStringExtra("category"), orderByString, page) + genreParamString;
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONFromUrl(aUrl);
				if(jsonObject != null){
					try {
						videoArray = jsonObject.getJSONArray(TAG_VIDEO_STRING);
						JsonToBeanUtil<BKVideoObject> jsonToBeanUtil = new JsonToBeanUtil<BKVideoObject>();
						// tmpList only carries this page to the handler. The handler appends it to
						// list there.
						tmpList = jsonToBeanUtil.getJSONs(videoArray.toString(), BKVideoObject.class);
						Message msg = new Message();
						msg.what = LOAD_MORE_COMPLETED;
						msg.obj = tmpList;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure sends arg1 0, so this page number is not stepped back.
						handler.sendEmptyMessage(FAILED);
					}
					
				}else{
					Message msg = new Message();
					msg.what = FAILED;
					// The failed page, so that the handler can ask for it again.
					msg.arg1 = page;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 停止ListView的刷新和加载
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// mHandler runs on the main thread, so the page reset and the refetch start there after a
		// 2000 ms delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reloads page 1 of the picked genre, if any, and resets page; onLoad runs right
				// away, not after the fetch finishes.
				page = 1;
				// url is the page-1 base field, so a refresh always returns to the first page of
				// the current genre.
				initVideoData(url + genreParamString);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is incremented here, stepped back by a failed fetch and reset to 1 by a refresh.
				page = page + 1;
				// The new value is captured as the final parameter, so later changes to the field
				// do not affect this request.
				loadMoreVideoData(page);
			}
		}, 2000);
	}
	
	
	
	
}
