/*
 * Builds the game center: a four-tab navigation bar, a swipeable ViewFlipper of promotion images
 * and a game list. When the network is up, onCreate starts two background threads, one fetching
 * promotions with a GET and one fetching games with a POST naming the chosen tab's flag; each
 * stores its list in a field and posts a message to the handler, which builds the views on the
 * main thread. Tabs 0 and 1 reload the game list, while tabs 2 and 3 open category and theme
 * screens for a result. Every touch is also fed to a GestureDetector, so horizontal flings
 * anywhere flip the promotions.
 */
package com.daldeto.benkeinfosys.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.ADNav.ADNavSelectOnClick;
import com.daldeto.benkeinfosys.external.ADNav.ADNavView;
import com.daldeto.benkeinfosys.external.image.ImageManager2;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.game.BKGameAdapter;
import com.daldeto.benkeinfosys.sdk.game.BKGameObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中心
 * */
public class BKGameActivity extends Activity implements GestureDetector.OnGestureListener{

	/**
	 * games holds the array in both replies; the other two are flag names sent in the POST body.
	 */
	private static final String TAG_GAME_STRING = "games";
	private static final String TAG_IS_RECOMMENDED_STRING = "isRecommended";
	private static final String TAG_IS_HOT_STRING = "isHot";

	/**
	 * Message codes the loading threads send to the handler.
	 */
	private static final int FAILED = 0;
	private static final int PROMOTION_COMPLETED = 1;
	private static final int GAME_COMPLETED = 2;

	/**
	 * Minimum horizontal travel, in pixels, for a fling to flip the promotions.
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	private GestureDetector detector;
	private ViewFlipper viewFlipper;
	private ProgressDialog progressDialog;
	private ADNavView navView;

	/**
	 * Written by the loading threads and read by the handler only after their message arrives.
	 */
	private List<BKGameObject> promotionList;
	private List<BKGameObject> list;

	/**
	 * Last list tab chosen, 0 or 1; passed to the category and theme screens and re-checked when
	 * they return.
	 */
	private int position = 0;

	/**
	 * Created during field initialisation on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Promotions arriving do not dismiss the dialog; only a failure or the game list does.
			case PROMOTION_COMPLETED:
				initPromotionViewFlipper();
				break;
			case FAILED:
				progressDialog.dismiss();
				Toast.makeText(BKGameActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case GAME_COMPLETED:
				progressDialog.dismiss();
				initGameListView();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		viewFlipper = (ViewFlipper) findViewById(R.id.activity_game_promotionViewFlipper);
		detector = new GestureDetector(getBaseContext(), this);

		// Cancelable and indeterminate; dismissed when the game list arrives, when a load fails,
		// or at once when there is no network.
		progressDialog = ProgressDialog.show(BKGameActivity.this, "", "加载中...",true);
		progressDialog.setCancelable(true);

		initGameMenu();
		// 判断网络是否可用
		boolean isConnection = CheckNet.checkNetWorkInfo(this);
		// With no network nothing is fetched, so the flipper and list stay empty.
		if(!isConnection){
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else{
			initPromotionData();
			initGameData(TAG_IS_RECOMMENDED_STRING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 20 puts the navigation bar back on the tab saved in position, which a
		// tap on tab 2 or 3 had moved away from.
		if(resultCode == 20)
			navView.setSelectCheckedId(position);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackButtonClick(View view){
		finish();
	}

	/**
	 * 初始化导航菜单
	 * */
	private void initGameMenu(){
		List<String> list = new ArrayList<String>();
		list.add("推荐");
		list.add("热门");
		list.add("分类");
		list.add("专题");

		navView = new ADNavView(BKGameActivity.this);
		navView.initView(list);
		navView.setSelectOnClick(new ADNavSelectOnClick() {
			@Override
			public void select(String title, int checkId) {
				// 按radioButton的id分别做选择加载不同的内容
				Intent intent = new Intent();
				// checkId is the tab's index in the title list above.
				switch (checkId) {
				case 0:
					initGameData(TAG_IS_RECOMMENDED_STRING);
					position = 0;
					break;
				case 1:
					initGameData(TAG_IS_HOT_STRING);
					position = 1;
					break;
				case 2:
					// Request code 100 is not checked on return; only the result code matters.
					intent.setClass(BKGameActivity.this, BKGameCategoryActivity.class);
					intent.putExtra("position", position);
					startActivityForResult(intent, 100);
					break;
				case 3:
					intent.setClass(BKGameActivity.this, BKGameThemeActivity.class);
					intent.putExtra("position", position);
					startActivityForResult(intent, 100);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 加载推荐游戏的数据
	 * */
	private void initPromotionData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				String url = BKDataUrls.getGamePromotionUrlString();
				// 创建JSONParse对象，用以解析JSON数据
				JSONParser jsonParser = new JSONParser();
				// 获取推荐游戏数据
				JSONObject jsonObject = jsonParser.getJSONFromUrl(url);
				Message msg = new Message();
				try {
					// When the GET fails, getJSONFromUrl returns null and this line throws
					// NullPointerException, which the broad catch turns into FAILED.
					JSONArray promotionArray = jsonObject.getJSONArray(TAG_GAME_STRING);
					promotionList = new JsonToBeanUtil<BKGameObject>().getJSONs(promotionArray.toString(), BKGameObject.class);
					// 发送数据已加载完成的消息
					msg.what = PROMOTION_COMPLETED;
				} catch (Exception e) {
					// 发送failed消息到主线程
					msg.what = FAILED;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 初始化推荐游戏的viewFlipper的内容，每个游戏一张图片
	 * */
	private void initPromotionViewFlipper(){
		// Appends one image per promotion; the promotions are only loaded from onCreate, so this
		// runs at most once.
		for (int i = 0; i < promotionList.size(); i++) {
			ImageView imageView = new ImageView(BKGameActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Each picture path is relative and gets the image base URL prepended.
			ImageManager2.from(BKGameActivity.this).displayImage(imageView, getImageUrlString(promotionList.get(i).getPicUrl()), 0);
			viewFlipper.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 获取数据
	 * @param key 服务器查询的JSONObject的key值
	 * */
	private void initGameData(final String key){
		Thread thread = new Thread(){
			@Override
			public void run() {
				JSONObject paramJsonObject = new JSONObject();
				try {
					// Sends for example {"isHot":"1"} to ask for hot games.
					paramJsonObject.put(key, "1");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String url = BKDataUrls.getGameUrlString();
				// 创建JSONParse对象，用以解析JSON数据
				JSONParser jsonParser = new JSONParser();
				// 获取游戏数据
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
				Message msg = new Message();
				// On failure getJSONWithPostFromUrl returns the params object itself, which has no
				// games key, so getJSONArray throws JSONException and FAILED is sent.
				try {
					// 获取游戏列表数据
					JSONArray gameArray = jsonObject.getJSONArray(TAG_GAME_STRING);
					// 解析json数据
					list = new JsonToBeanUtil<BKGameObject>().getJSONs(gameArray.toString(), BKGameObject.class);
					// 发送数据加载完成的消息到主线程
					msg.what = GAME_COMPLETED;
				} catch (JSONException e) {
					msg.what = FAILED;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 初始化游戏列表
	 * */
	private void initGameListView(){
		// A new adapter over the freshly loaded list replaces the old one each time a tab reloads.
		ListView listView = (ListView) findViewById(R.id.activity_game_gameListView);
		BKGameAdapter adapter = new BKGameAdapter(BKGameActivity.this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取图片完整的路径
	 * @param picUrl
	 * */
	private String getImageUrlString(String picUrl){
		// Plain concatenation of the image base URL and the relative path.
		return BKDataUrls.getGameImageUrlString() + picUrl;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before the children see it, so flings over the list or
		// flipper still reach onFling; returning true claims the event whatever the children did.
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
		// A positive difference means the finger moved left: from x 300 to 150 gives 150 > 100 and
		// shows the next image; from 150 to 300 gives -150 < -100 and shows the previous one.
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
}
