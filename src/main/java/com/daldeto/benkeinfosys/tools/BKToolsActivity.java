/*
 * Runs a software-center screen that loads a promotion carousel and a tab-filtered list of apps,
 * then downloads and installs the app the user picks. onCreate builds the tab menu and, if the
 * network check passes, starts a worker thread that posts the promotion request. The handler on
 * the main thread turns the parsed results into ViewFlipper pages of three, which then starts the
 * recommended-list request whose result fills the ListView. Picking an image or a row opens a
 * confirm dialog that enqueues a DownloadManager request, polls its status every 5000 ms through
 * the same handler, and lets a broadcast receiver launch the installer when the download finishes.
 * Worker threads and the main thread share promotionList, list and the handler, and horizontal
 * flings captured in dispatchTouchEvent turn the carousel pages.
 */
package com.daldeto.benkeinfosys.tools;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.common.PixDip;
import com.daldeto.benkeinfosys.common.RoundCornerImageView;
import com.daldeto.benkeinfosys.external.ADNav.ADNavSelectOnClick;
import com.daldeto.benkeinfosys.external.ADNav.ADNavView;
import com.daldeto.benkeinfosys.external.image.ImageManager2;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.tools.BKToolsAdapter;
import com.daldeto.benkeinfosys.sdk.tools.BKToolsObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件中心
 * */
public class BKToolsActivity extends Activity implements GestureDetector.OnGestureListener{

	/**
	 * These keys are used both to read each JSON entry and as keys of the per-entry maps in
	 * promotionList, so the parser and the page builder must use the same constants.
	 */
	private static final String TAG_TOOLS_STRING = "tools";
	private static final String TAG_TITLE_STRING = "title";
	private static final String TAG_PICURL_STRING = "picUrl";
	private static final String TAG_APPID_STRING = "app_id";
	private static final String TAG_IS_PROMOTION_STRING = "promotion";
	private static final String TAG_IS_RECOMMENDED_STRING = "isRecommended";
	private static final String TAG_IS_HOT_STRING = "isHot";
	private static final String TAG_IS_RANKING_STRING = "";
	
	/**
	 * Values of Message.what sent by the worker threads; each worker run sends exactly one of them
	 * to the handler.
	 */
	private static final int PROMOTION_COMPLETED = 1;
	private static final int FAILED = 0;
	private static final int TOOLS_COMPLETED = 2;
	
	/**
	 * View ids set on the dynamically created image and text views so that a text's
	 * RelativeLayout.BELOW rule can point at the image above it. Each column item holds one image
	 * and one text, so the rule resolves inside that item even though every page reuses the same
	 * ids.
	 */
	private static final int LEFT_IMAGE = 10;
	private static final int LEFT_TEXT = 11;
	private static final int MIDDLE_IMAGE = 12;
	private static final int MIDDLE_TEXT = 13;
	private static final int RIGHT_IMAGE = 14;
	private static final int RIGHT_TEXT = 15;
	/**
	 * Minimum horizontal distance in pixels between fling start and end for a page turn; a fling
	 * from x 400 to x 250 moves 150, which is over 100, so the next page is shown.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	
	private GestureDetector detector;
	private ViewFlipper viewFlipper;
	private ProgressDialog progressDialog;
	private ADNavView navView;
	
	/**
	 * Written by the promotion worker thread and read on the main thread after
	 * PROMOTION_COMPLETED, and again by the image click listeners at tap time through their stored
	 * indices.
	 */
	private ArrayList<HashMap<String,String>> promotionList;
	/**
	 * Replaced on the main thread by each TOOLS_COMPLETED message; the list adapter and the row
	 * click listener both read it.
	 */
	private List<BKToolsObject> list;
	private JSONArray promotionArray;
	private JSONArray toolsArray;
	
	/**
	 * Tab index of the last list loaded (0, 1 or 3); the category tab leaves it unchanged so it
	 * can be sent there and restored afterwards.
	 */
	private int position = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROMOTION_COMPLETED:
				// Building the pages also starts the recommended-list request, so the list is
				// loaded only after promotion data arrived successfully.
				initPromotionViewFlipper();
				progressDialog.dismiss();
				break;
			case FAILED:
				progressDialog.dismiss();
				Toast.makeText(BKToolsActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case TOOLS_COMPLETED:
				progressDialog.dismiss();
				// The unchecked cast matches the List<BKToolsObject> that initToolsData puts in
				// msg.obj.
				list = (List<BKToolsObject>) msg.obj;
				initToolsListView();
				break;

			default:
				break;
			}
		};
	};
	
	private DownloadManager downloadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);
		
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.activity_tools_promotionViewFlipper);
		// The activity is its own gesture listener; dispatchTouchEvent feeds every touch event to
		// this detector.
		detector = new GestureDetector(getBaseContext(), this);
		
		progressDialog = ProgressDialog.show(BKToolsActivity.this, "", "加载中...",true);
		// Cancelable so the user can close the spinner with back while loading is still in
		// progress.
		progressDialog.setCancelable(true);
		
		// The menu is built before the network check, so the tabs exist even when offline and
		// tapping one still starts a request.
		initToolsMenu();
		// 判断网络是否可用
		boolean isConnection = CheckNet.checkNetWorkInfo(this);
		if(!isConnection){
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else{
			// Starts the load chain: promotion data, then carousel pages, then the recommended
			// list.
			initPromotionData();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the started activity returns result code 20, the nav selection is set back to
		// position, the tab of the last loaded list; any other result leaves the selection as the
		// user left it.
		if(resultCode == 20)
			navView.setSelectCheckedId(position);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// 离开页面时停止查询下载进度，并注销尚未收到下载完成广播的接收器
		stopQuery();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, which happens when no download was started or the receiver already
		// unregistered itself on completion.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册或已在下载完成时注销
		}
		super.onDestroy();
	}
	
	public void onBackButtonClick(View view){
		finish();
	}
	
	/**
	 * 初始化导航菜单
	 * */
	private void initToolsMenu(){
		// This local list of tab titles shadows the field of the same name; the order here fixes
		// the checkId values handled below.
		List<String> list = new ArrayList<String>();
		list.add("推荐");
		list.add("热门");
		list.add("分类");
		list.add("排行");
		
		navView = new ADNavView(BKToolsActivity.this);
		navView.initView(list);
		navView.setSelectOnClick(new ADNavSelectOnClick() {
			@Override
			public void select(String title, int checkId) {
				// 按radioButton的id分别做选择加载不同的内容
				switch (checkId) {
				// Tabs 0, 1 and 3 each start a new list request with a different key and record
				// the tab in position.
				case 0:
					initToolsData(TAG_IS_RECOMMENDED_STRING);
					position = 0;
					break;
				case 1:
					initToolsData(TAG_IS_HOT_STRING);
					position = 1;
					break;
				case 2:
					// The category tab opens another activity with request code 100 instead of
					// loading a list, and does not change position, so the extra carries the last
					// list tab.
					Intent intent = new Intent();
					intent.setClass(BKToolsActivity.this, BKToolsCategoryActivity.class);
					intent.putExtra("position", position);
					startActivityForResult(intent, 100);
					break;
				case 3:
					initToolsData(TAG_IS_RANKING_STRING);
					position = 3;
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 加载推荐软件的数据
	 * */
	private void initPromotionData(){
		// The network request runs off the main thread; results reach the UI only through handler
		// messages.
		Thread thread = new Thread(){
			@Override
			public void run() {
				// A fresh list on each run, so entries from an earlier call are not kept.
				promotionList = new ArrayList<HashMap<String,String>>();
				JSONObject paramJsonObject = new JSONObject();
				try {
					// The request body is a JSON object with "promotion" set to "1".
					paramJsonObject.put(TAG_IS_PROMOTION_STRING, "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String url = BKDataUrls.getToolsUrlString();
				// 创建JSONParse对象，用以解析JSON数有据
				JSONParser jsonParser = new JSONParser();
				// 获取推荐软件数据
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				// Parsing proceeds only when the parser returned a different object from the
				// request object; otherwise FAILED is sent.
				if(jsonObject != paramJsonObject){
					try {
						// 获取软件列表数据
						promotionArray = jsonObject.getJSONArray(TAG_TOOLS_STRING);
						for (int i = 0; i < promotionArray.length(); i++) {
                            // 获取单个软件的JSON对象
                            JSONObject toolJsonObject = promotionArray.getJSONObject(i);
                            // 获取该软件的各项内容
                            String titleString = toolJsonObject.getString(TAG_TITLE_STRING);
                            String picUrlString = toolJsonObject.getString(TAG_PICURL_STRING);
                            String appIdString = toolJsonObject.getString(TAG_APPID_STRING);
                            // 存入相应的内容到相应的hashMap对象中
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TAG_TITLE_STRING, titleString);
                            map.put(TAG_PICURL_STRING, picUrlString);
                            map.put(TAG_APPID_STRING, appIdString);
                            
                            // 将该软件添加到推荐列表中
                            promotionList.add(map);
                        }
						// 发送数据已加载完成的消息
						Message msg = new Message();
						msg.what = PROMOTION_COMPLETED;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// 发送failed消息到主线程
						Message msg = new Message();
						msg.what = FAILED;
						handler.sendMessage(msg);
					}
				}else{
					// 发送failed消息到主线程
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 初始化推荐软件的viewFlipper的内容
	 * */
	private void initPromotionViewFlipper(){
		
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each column gets a third of the screen width in pixels; a 1080 px wide screen gives 360
		// px per column.
		int itemWeight = (dm.widthPixels ) / 3;
		
		// 判断获取的数据是几的整数, 分页
		int pagers = promotionList.size() / 3;
		// 获取多余的页数, 如果存在只需要单独适配
		int extra = promotionList.size() % 3;
		
		// The condition i + 3 <= size builds only full pages, one per page counted in pagers;
		// leftovers are handled after the loop.
		for (int i = 0; i + 3 <= promotionList.size() ; i+=3) {
			// The listeners read promotionList at tap time using this copied start index, plus 0,
			// 1 or 2 for the column.
			final int index = i;
			
			// The three column items share the width itemWeight and are pinned left, center and
			// right within the page.
			LayoutParams leftItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			leftItemLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			LayoutParams middleItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			middleItemLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			LayoutParams rightItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			rightItemLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			RelativeLayout viewLayout = new RelativeLayout(this);
			viewLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			
			// One 65 dp square, horizontally centered, with a 10 dp top margin, shared by all
			// three images of the page.
			LayoutParams layoutParams= new LayoutParams(PixDip.dip2px(getBaseContext(), 65),PixDip.dip2px(getBaseContext(), 65));
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams.setMargins(0, PixDip.dip2px(getBaseContext(), 10), 0, 0);
			
			// Each text's params point BELOW the image id of its own column, which is why each
			// image gets a distinct id before being added.
			LayoutParams layoutParams2= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.BELOW,LEFT_IMAGE);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams2.setMargins(0, 3, 0, 0);
			
			LayoutParams layoutParams3= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams3.addRule(RelativeLayout.BELOW,MIDDLE_IMAGE);
			layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams3.setMargins(0, 3, 0, 0);
			
			LayoutParams layoutParams4= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams4.addRule(RelativeLayout.BELOW,RIGHT_IMAGE);
			layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams4.setMargins(0, 3, 0, 0);

			RelativeLayout leftItem = new RelativeLayout(BKToolsActivity.this);
			leftItem.setLayoutParams(leftItemLP);
			RelativeLayout middleItem = new RelativeLayout(BKToolsActivity.this);
			middleItem.setLayoutParams(middleItemLP);
			RelativeLayout rightItem = new RelativeLayout(BKToolsActivity.this);
			rightItem.setLayoutParams(rightItemLP);
			
			// 左边
			RoundCornerImageView leftImageView = new RoundCornerImageView(BKToolsActivity.this);
			leftImageView.setId(LEFT_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(leftImageView, getImageUrlString(promotionList.get(i).get(TAG_PICURL_STRING)), 0);
			leftImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			leftImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens the download confirmation with this entry's app_id and title.
					download(BKToolsActivity.this, promotionList.get(index).get(TAG_APPID_STRING), promotionList.get(index).get(TAG_TITLE_STRING));
				}
			});
			
			// 中间
			RoundCornerImageView middleImageView = new RoundCornerImageView(BKToolsActivity.this);
			middleImageView.setId(MIDDLE_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(middleImageView, getImageUrlString(promotionList.get(i+1).get(TAG_PICURL_STRING)), 0);
			middleImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			middleImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					download(BKToolsActivity.this, promotionList.get(index + 1).get(TAG_APPID_STRING), promotionList.get(index + 1).get(TAG_TITLE_STRING));
				}
			});
			
			// 最右边
			RoundCornerImageView rightImageView = new RoundCornerImageView(BKToolsActivity.this);
			rightImageView.setId(RIGHT_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(rightImageView, getImageUrlString(promotionList.get(i+2).get(TAG_PICURL_STRING)), 0);
			rightImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			rightImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					download(BKToolsActivity.this, promotionList.get(index + 2).get(TAG_APPID_STRING), promotionList.get(index + 2).get(TAG_TITLE_STRING));
				}
			});
			
			Resources resources = getResources();
			// 左边名称
			TextView leftTextView = new TextView(this);
			leftTextView.setId(LEFT_TEXT);
			leftTextView.setText(promotionList.get(i).get(TAG_TITLE_STRING));
			leftTextView.setLayoutParams(layoutParams2);
			leftTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 中间名称
			TextView middleTextView = new TextView(this);
			middleTextView.setId(MIDDLE_TEXT);
			middleTextView.setText(promotionList.get(i+1).get(TAG_TITLE_STRING));
			middleTextView.setLayoutParams(layoutParams3);
			middleTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 最右边名称
			TextView rightTextView = new TextView(this);
			rightTextView.setId(RIGHT_TEXT);
			rightTextView.setText(promotionList.get(i+2).get(TAG_TITLE_STRING));
			rightTextView.setLayoutParams(layoutParams4);
			rightTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 左边
			leftItem.addView(leftImageView);
			leftItem.addView(leftTextView);
			// 中间
			middleItem.addView(middleImageView);
			middleItem.addView(middleTextView);
			// 最右边
			rightItem.addView(rightImageView);
			rightItem.addView(rightTextView);
			
			// 将子项目添加到包含的viewFlipper里
			viewLayout.addView(leftItem);
			viewLayout.addView(middleItem);
			viewLayout.addView(rightItem);
			
			// Each page is one child of the flipper; showNext and showPrevious in onFling step
			// through these children in the order added.
			viewFlipper.addView(viewLayout, new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		/**多余的单一布局*/
		// 如果布局中还剩余一个
		if(extra == 1){
			// First leftover entry; with 7 entries this is 6, so the single page shows entry 6 in
			// the left column.
			final int index = pagers * 3;
			
			LayoutParams leftItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			leftItemLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

			RelativeLayout viewLayout = new RelativeLayout(this);
			viewLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			
			LayoutParams layoutParams= new LayoutParams(PixDip.dip2px(getBaseContext(), 65),PixDip.dip2px(getBaseContext(), 65));
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams.setMargins(0, PixDip.dip2px(getBaseContext(), 10), 0, 0);
			
			LayoutParams layoutParams2= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.BELOW,LEFT_IMAGE);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams2.setMargins(0, 3, 0, 0);
			
			RelativeLayout leftItem = new RelativeLayout(BKToolsActivity.this);
			leftItem.setLayoutParams(leftItemLP);
			
			// 左边
			RoundCornerImageView leftImageView = new RoundCornerImageView(BKToolsActivity.this);
			leftImageView.setId(LEFT_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(leftImageView, getImageUrlString(promotionList.get(pagers * 3).get(TAG_PICURL_STRING)), 0);
			leftImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			leftImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					download(BKToolsActivity.this, promotionList.get(index).get(TAG_APPID_STRING), promotionList.get(index).get(TAG_TITLE_STRING));
				}
			});
			
			Resources resources = getResources();
			// 左边名称
			TextView leftTextView = new TextView(this);
			leftTextView.setId(LEFT_TEXT);
			leftTextView.setText(promotionList.get(pagers * 3).get(TAG_TITLE_STRING));
			leftTextView.setLayoutParams(layoutParams2);
			leftTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 左边
			leftItem.addView(leftImageView);
			leftItem.addView(leftTextView);
			
			// 将子项目添加到包含的viewFlipper里
			viewLayout.addView(leftItem);
			
			viewFlipper.addView(viewLayout, new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// 如果还剩余下两个
		else if(extra == 2){
			// With 5 entries, pagers is 1, so the leftover entries 3 and 4 fill the left and
			// middle columns.
			final int index = pagers * 3;
			
			LayoutParams leftItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			leftItemLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			LayoutParams middleItemLP = new LayoutParams(itemWeight,LayoutParams.FILL_PARENT);
			middleItemLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			RelativeLayout viewLayout = new RelativeLayout(this);
			viewLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			
			LayoutParams layoutParams= new LayoutParams(PixDip.dip2px(getBaseContext(), 65), PixDip.dip2px(getBaseContext(), 65));
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams.setMargins(0, PixDip.dip2px(getBaseContext(), 10), 0, 0);
			
			LayoutParams layoutParams2= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.BELOW,LEFT_IMAGE);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams2.setMargins(0, 3, 0, 0);
			
			LayoutParams layoutParams3= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams3.addRule(RelativeLayout.BELOW,MIDDLE_IMAGE);
			layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			layoutParams3.setMargins(0, 3, 0, 0);

			RelativeLayout leftItem = new RelativeLayout(BKToolsActivity.this);
			leftItem.setLayoutParams(leftItemLP);
			RelativeLayout middleItem = new RelativeLayout(BKToolsActivity.this);
			middleItem.setLayoutParams(middleItemLP);
			
			// 左边
			RoundCornerImageView leftImageView = new RoundCornerImageView(BKToolsActivity.this);
			leftImageView.setId(LEFT_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(leftImageView, getImageUrlString(promotionList.get(pagers * 3).get(TAG_PICURL_STRING)), 0);
			leftImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			leftImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					download(BKToolsActivity.this, promotionList.get(index).get(TAG_APPID_STRING), promotionList.get(index).get(TAG_TITLE_STRING));
				}
			});
			
			// 中间
			RoundCornerImageView middleImageView = new RoundCornerImageView(BKToolsActivity.this);
			middleImageView.setId(MIDDLE_IMAGE);
			// 设置imageView的图片
			ImageManager2.from(BKToolsActivity.this).displayImage(middleImageView, getImageUrlString(promotionList.get(pagers * 3 + 1).get(TAG_PICURL_STRING)), 0);
			middleImageView.setLayoutParams(layoutParams);
			// 设置图片的点击事件
			middleImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					download(BKToolsActivity.this, promotionList.get(index + 1).get(TAG_APPID_STRING), promotionList.get(index + 1).get(TAG_TITLE_STRING));
				}
			});
			
			Resources resources = getResources();
			// 左边名称
			TextView leftTextView = new TextView(this);
			leftTextView.setId(LEFT_TEXT);
			leftTextView.setText(promotionList.get(pagers * 3).get(TAG_TITLE_STRING));
			leftTextView.setLayoutParams(layoutParams2);
			leftTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 中间名称
			TextView middleTextView = new TextView(this);
			middleTextView.setId(MIDDLE_TEXT);
			middleTextView.setText(promotionList.get(pagers * 3 + 1).get(TAG_TITLE_STRING));
			middleTextView.setLayoutParams(layoutParams3);
			middleTextView.setTextColor(resources.getColor(R.color.gray));
			
			// 左边
			leftItem.addView(leftImageView);
			leftItem.addView(leftTextView);
			
			// 中间
			middleItem.addView(middleImageView);
			middleItem.addView(middleTextView);
			
			// 将子项目添加到包含的viewFlipper里
			viewLayout.addView(leftItem);
			viewLayout.addView(middleItem);
			
			viewFlipper.addView(viewLayout, new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The recommended list is requested only here, after the carousel pages exist.
		initToolsData(TAG_IS_RECOMMENDED_STRING);
	}
	
	/**
	 * 获取数据
	 * @param key 服务器查询的JSONObject的key值
	 * */
	private void initToolsData(final String key){
		// Each call starts its own thread; if tabs are tapped quickly, responses may arrive in any
		// order and the last TOOLS_COMPLETED handled decides which list is shown.
		Thread thread = new Thread(){
			@Override
			public void run() {
				JSONObject paramJsonObject = new JSONObject();
				try {
					// The request body is a JSON object with the given key set to "1", so each tab
					// asks the same URL with a different flag.
					paramJsonObject.put(key, "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 工作线程只填充自己的列表，由主线程换下正在显示的列表
				List<BKToolsObject> toolsList = new ArrayList<BKToolsObject>();
				String url = BKDataUrls.getToolsUrlString();
				// 创建JSONParse对象，用以解析JSON数有据
				JSONParser jsonParser = new JSONParser();
				// 获取软件数据
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				try {
					// 获取软件列表数据
					toolsArray = jsonObject.getJSONArray(TAG_TOOLS_STRING);
					// 解析json数据
					JsonToBeanUtil<BKToolsObject> jsonToBeanUtil = new JsonToBeanUtil<BKToolsObject>();
					// The array is turned back into text and handed to JsonToBeanUtil with the
					// bean class to build the list.
					toolsList = jsonToBeanUtil.getJSONs(toolsArray.toString(), BKToolsObject.class);
					
					// 发送数据加载完成的消息到主线程
					Message msg = new Message();
					msg.what = TOOLS_COMPLETED;
					msg.obj = toolsList;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// 发送failed消息到主线程
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 初始化工具列表
	 * */
	private void initToolsListView(){
		// A new adapter is built on every list arrival; since the listener reads the list field at
		// tap time, it stays in step with the adapter because both are replaced together.
		ListView listView = (ListView) findViewById(R.id.activity_tools_toolsListView);
		BKToolsAdapter adapter = new BKToolsAdapter(BKToolsActivity.this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The position parameter here shadows the tab-position field and is the row index
				// into list.
				download(BKToolsActivity.this, list.get(position).getApp_id(), list.get(position).getTitle());
			}
		});
		
	}
	
	/**
	 * 获取图片完整的路径
	 * @param appIdString
	 * */
    private String getImageUrlString(String appIdString){
    	// Plain concatenation with no separator added, so the base string must end where the value
    	// should start.
    	return BKDataUrls.getToolsImageUrlString() + appIdString;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Touches that reach the activity itself are also fed to the gesture detector, whose
		// result is returned.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector before the views handle it, so a fling across the
		// carousel images is seen; the method always returns true, reporting the event as handled.
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Clickable is set back on at each new touch, after onFling turned it off.
		viewFlipper.setClickable(true);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		viewFlipper.setClickable(false);
		// A leftward fling over 100 px shows the next page and a rightward one the previous page;
		// shorter flings change nothing and return false.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			// 设置动画效果
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
			viewFlipper.showNext();
			return true;
		}else if(e1.getX() - e2.getX() < -FLING_MIN_DISTANCE){
			// 设置动画效果
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
			viewFlipper.showPrevious();
			return true;
		}
		return false;
	}
	
	/**
	   * 下载
	   * @param context
	   */
	private void download(Context context,final String appId,final String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("确度要下载该软件吗？");
		builder.setMessage("点击确定后，软件会直接在后台下载，并在完成下载后自动跳转到安装页面");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/*  
				 * 注册BroadcastReceiver。当该应用程序的DownloadManager下载完成一个文件，
				 * DownloadManager会发送一个： android.intent.action.DOWNLOAD_COMPLETE广播消息，该BroadcastReceiver接收这样的广播。
				 * 以执行相应的操作:) 
				 */
				IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// The receiver is registered at each confirmation and unregisters itself when a
				// completion broadcast arrives.
				registerReceiver(receiver, filter);
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(appId));
				// Allows Wi-Fi and mobile data but not roaming, and saves into the public
				// Downloads folder under a name built from the title.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE) // 设置下载的网络方式
						.setAllowedOverRoaming(false).setTitle(title).setDescription("")// 设置标题，描述
						.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,getApkFileName(title));// 设置存储目录
				// enqueue returns the download id; only the latest id is kept in mDownloadId.
				mDownloadId = downloadManager.enqueue(request);
				
				// Polling starts after step milliseconds, so the first status toast appears about
				// 5 seconds after confirming.
				startQuery(mDownloadId);
				
				Toast.makeText(BKToolsActivity.this, "软件下载中，请稍候", Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.show();
	}
	private String getApkFileName(String title) {
		// String.valueOf turns a null title into "null"; slashes become underscores so the name
		// holds no path separator, e.g. "A/B" gives "A_B.apk".
		return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".apk";
	}
	private String statusMessage(int statusCode) {
		// Maps a DownloadManager status to toast text; any code outside the five listed gives the
		// unknown-error text.
		String message = "";
		switch (statusCode) {
		case DownloadManager.STATUS_FAILED:
			message = "下载失败";
			break;
		case DownloadManager.STATUS_PAUSED:
			message = "下载中止";
			break;
		case DownloadManager.STATUS_PENDING:
			message = "下载等待中...";
			break;
		case DownloadManager.STATUS_RUNNING:
			message = "正在下载中...";
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			message = "下载完成！";
			break;
		default:
			message = "未知错误";
			break;
		}
		return message;
	}

    /*停止查询*/
    private void stopQuery() {
        // Removes pending posts of the shared runnable; because the runnable reposts itself on
        // each run, this ends the polling loop.
        handler.removeCallbacks(runnable);
    }

    /*
 * 此处查询下载进度并通过Toast显示
 * */
    private void queryState(long downID) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downID);//设置过滤ID
        Cursor c = downloadManager.query(query);//查询下载情况
        // A null cursor shows a toast; a cursor with no row, such as for a removed download, is
        // closed without any message.
        if (c == null) {
            Toast.makeText(BKToolsActivity.this, "没找到可用下载资源!", Toast.LENGTH_LONG).show();
        } else {
            if (!c.moveToFirst()) {
                c.close();
            } else {
                // The same variable holds several columns in turn, each only logged.
                long size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                Log.d("TAG", "Column_id : " + size);

                size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Log.d("TAG", "Column_bytes_downloaded so far : " + size);

                size = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                Log.d("TAG", "Column last modified timestamp : " + size);

                String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Log.d("TAG", "Column local uri : " + filename);

                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.d("TAG", "Column statue : " + status);

                int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                Log.d("TAG", "Column reason : " + reason);
                
                // The status is read again for the toast; the toast repeats every poll until
                // polling stops.
                int statusCode =  c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));//通过游标获取状态码
                Toast.makeText(BKToolsActivity.this, statusMessage(statusCode), Toast.LENGTH_LONG).show();
                c.close();
            }
        }
    }
	private long mDownloadId;
    /**
     * Delay in milliseconds both before the first poll and between polls.
     */
    int step=5000;
    /**
     * One shared runnable, so a later download overwrites DownID and only the newest id is polled.
     */
    QueryRunnable runnable=new QueryRunnable();

    /*通过传入的ID启动Runnable 开始查询下载情况*/
    private void startQuery(long downID) {
        // An id of 0 starts no polling.
        if (0 != downID) {
            runnable.DownID = downID;
            handler.postDelayed(runnable, step);
        }
    }
    class QueryRunnable implements Runnable {
        public long DownID;

        @Override
        public void run() {
            queryState(DownID);
            // Reposts itself every step milliseconds until stopQuery removes it.
            handler.postDelayed(runnable, step);
        }
    }
    /* 广播监听下载完成*/
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	DownloadManager downloadManager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        	String action = intent.getAction();
	        if ( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
	        	// The finished download's id comes from the broadcast extra, with 0 if it is
	        	// missing.
	        	long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);  
	        	DownloadManager.Query query = new DownloadManager.Query();
	        	query.setFilterById(downId);  
	        	Cursor c = downloadManager.query(query); 
	        	if (c.moveToFirst()) {  
	        		int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);  
	        		// Only a successful download launches the installer, using the local file URI
	        		// and the APK MIME type; other statuses just end polling.
	        		if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {  
	        			String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	        			Intent install = new Intent(Intent.ACTION_VIEW);
	        			install .setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
	        			startActivity(install);
	        		}
	        	}
	        }

            // Any completion broadcast reaching this point stops polling and unregisters, so the
            // next download registers the receiver again in download().
            stopQuery();
            unregisterReceiver(receiver);
        }
    };

    /*查看下载列表*/
    public void lookDownload() {
        // Opens the system downloads list.
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }
}
