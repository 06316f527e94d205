/*
 * Shows news headlines for a keyword. It starts with a fixed keyword, fetches an RSS feed on a
 * worker thread, cuts each item into a BKNewsObject with plain string searches, and posts the list
 * to a main-thread Handler that builds the ListView. The more button rotates and opens a popup
 * whose buttons add a keyword to the booklist table, open BKNewsBookListActivity for a result, or
 * open BKNewsDaldetoInfoActivity. A keyword picked in the list comes back through onActivityResult
 * and starts a new fetch. moreButton is only looked up by rotateMoreButton, so that call must come
 * before the popup is built.
 */
package com.daldeto.benkeinfosys.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.DatabaseHelper;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.HttpClientUtil;
import com.daldeto.benkeinfosys.networking.HttpResultObject;
import com.daldeto.benkeinfosys.sdk.news.BKNewsObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BKNewsActivity extends Activity {
	// 定义各种控件
	private ArrayList<BKNewsObject> newsObjects;
	private ArrayList<String> bookArrayList;
	private ProgressDialog progressDialog;
	private PopupWindow popupWindow;
	private Button moreButton;
	/**
	 * Set from the DatabaseHelper singleton each time the add dialog opens.
	 */
	private DatabaseHelper mDBHelper = null;
	/**
	 * Opened in the add dialog's positive handler and closed after a successful insert.
	 */
	private SQLiteDatabase bookListDatabase = null;
	/**
	 * Keyword for the next fetch; the worker thread reads it when it runs, so it must be set
	 * before initXMLData is called.
	 */
	private String searchString;
	private SimpleAdapter listItemAdapter;
	private Layout topBarLayout;
	/**
	 * Raw feed text written by the worker thread; null when the request gave no result.
	 */
	private String xmlString;
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private static final int COMPLETED = 0;
	private static final int FAILED = 1;
	// 创建Handler实例自动更新UI
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				// The worker's new list replaces the shown one here, on the UI thread, with the rows.
				newsObjects = (ArrayList<BKNewsObject>) msg.obj;
				initListViewData();
				progressDialog.dismiss();
				break;
			case FAILED:
				Toast.makeText(BKNewsActivity.this, "网络不给力，请检查网络链接",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// 加载中的动画效果
		progressDialog = ProgressDialog.show(BKNewsActivity.this, "", "加载中...",
				true);
		progressDialog.setCancelable(true);

		// Without a network no fetch starts, so newsObjects stays null and the handler never runs.
		boolean networkState = CheckNet.checkNetWorkInfo(this);
		if (!networkState) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			newsObjects = new ArrayList<BKNewsObject>();
			// Default keyword used until one is picked from the keyword list.
			searchString = "陶瓷";
			initXMLData();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 carries a picked keyword, in the bookPicked extra; the request code
		// is not checked.
		if (resultCode == 20) {
			Bundle bundle = data.getExtras();
			searchString = bundle.getString("bookPicked");
			initXMLData();
			// This only redraws the current rows; the new list arrives later through the handler,
			// which builds a fresh adapter.
			if (listItemAdapter != null) {
				listItemAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * ============================================================
	 * 监听事件的获取
	 * ============================================================
	 */
	// 点击返回按钮时执行
	public void onBackButtonClick(View view) {
		finish();
	}

	// 点击导航条上的动作按钮时执行
	public void onMoreButtonClick(View view) {
		// Rotation must come first, because rotateMoreButton is what assigns moreButton, which
		// initPopUpMore then anchors the popup to.
		rotateMoreButton(0, 270);
		initPopUpMore();
	}

	/**
	 * ============================================================
	 * 弹框内的监听事件处理 ============================================================
	 */
	// 添加关键词
	public void onAddBookButtonClick() {
		mDBHelper = DatabaseHelper.getInstance(BKNewsActivity.this);
		View myview = LayoutInflater.from(BKNewsActivity.this).inflate(
				R.layout.alertdialog_news_addbook, null);
		final EditText inputEditText = (EditText) myview
				.findViewById(R.id.alertdialog_news_addbook);
		// 设置EditText获得焦点打开输入法并默认输入在EditText
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so typing goes straight into the field.
		imm.toggleSoftInputFromWindow(inputEditText.getWindowToken(), 0, 0);
		AlertDialog.Builder inputAlert = new AlertDialog.Builder(
				BKNewsActivity.this);
		inputAlert.setTitle("添加订阅");
		inputAlert.setMessage("请输入所想订阅的关键字：");
		inputAlert.setView(myview);
		// 点击添加按钮
		inputAlert.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 确定按键处理事件
				bookListDatabase = mDBHelper.getReadableDatabase();
				String textString = inputEditText.getText().toString();
				// The check trims the text, but the untrimmed text is what gets stored; input made
				// only of whitespace counts as empty.
				if (!inputEditText.getText().toString().trim().equals("")) {
					ContentValues cValues = new ContentValues();
					cValues.put("name", textString);
					bookListDatabase.insert("booklist", null, cValues);
					bookListDatabase.close();
					inputEditText.setFocusable(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputEditText.getWindowToken(),
							0);
					Toast.makeText(BKNewsActivity.this, "添加成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(BKNewsActivity.this, "不能输入空值，请重新输入",
							Toast.LENGTH_SHORT).show();
					// Blank input opens a fresh dialog, so the user stays in the prompt until a
					// keyword is added or the return button is pressed.
					onAddBookButtonClick();
				}
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			// 取消按键处理事件，直接隐藏软键盘
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inputEditText.setFocusable(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			}
		});
		inputAlert.create();
		// Not cancelable, so Back or a tap outside does not close it; only the two buttons do.
		inputAlert.setCancelable(false);
		inputAlert.show();
	}

	// 点击弹框内的订阅列表按钮时执行
	public void onBookListButtonClick(View view) {
		Intent intent = new Intent();
		intent.setClass(BKNewsActivity.this, BKNewsBookListActivity.class);
		// Request code 0; the picked keyword comes back in onActivityResult.
		BKNewsActivity.this.startActivityForResult(intent, 0);
		popupWindow.dismiss();
	}

	// 点击弹框内的BenkeInfo按钮时执行
	public void onDaldetoInfoButtonClick(View view) {
		Intent intent = new Intent();
		intent.setClass(BKNewsActivity.this, BKNewsDaldetoInfoActivity.class);
		BKNewsActivity.this.startActivity(intent);
		popupWindow.dismiss();
	}

	/*
	 * ============================================================
	 * 自定义函数 ============================================================
	 */
	// 根据关键词获取新闻
	private String getResultFromHttp(String keyword) {
		String encodeString = null;
		try {
			// The feed takes the keyword in GB2312; if that encoding fails, encodeString stays
			// null and the URL carries the text null.
			encodeString = URLEncoder.encode(keyword, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlString = "http://news.baidu.com/ns?word=" + encodeString
				+ "&tn=newsrss&sr=0&cl=2&rn=20&ct=0";
		HttpResultObject<String> resultObject = new HttpClientUtil()
				.GetHttp(urlString);
		// A null here is what the worker thread treats as a failed fetch.
		return resultObject.getResult();
	}

	// 读取xml文件，并获取标签字符串
	private String getXMLItemString(String xml) {
		String resultString;
		String startKeyString = "<item>";
		String endKeyString = "</item>";
		// Cuts out the first item, tags included: 7 is the length of the closing tag. For
		// "<a><item>x</item>" startPos is 3, the end tag is at 10, endPos is 17, giving
		// "<item>x</item>".
		if (xml.length() > 0) {
			int startPos = xml.indexOf(startKeyString);
			int endPos = xml.indexOf(endKeyString) + 7;
			resultString = xml.substring(startPos, endPos);
		} else {
			resultString = "";
		}
		return resultString;
	}

	// 读取xml文件标签字符串，获取该标签下的内容
	private String getXMLElementString(String itemString, String keyString) {
		String startKeyString = "<" + keyString + ">";
		String endKeyString = "</" + keyString + ">";
		String cdataString;
		if (itemString.length() > 0) {
			// The added 2 covers the angle brackets, so for title the start moves 7 past the tag's
			// index, onto the first character of its content.
			int startPos = itemString.indexOf(startKeyString)
					+ keyString.length() + 2;
			int endPos = itemString.indexOf(endKeyString);
			String elementString = itemString.substring(startPos, endPos);
			// The raw content then goes through getCDATAString, which strips the CDATA wrapper or
			// a leading link.
			cdataString = this.getCDATAString(elementString);
		} else {
			cdataString = "";
		}
		return cdataString;
	}

	// 从标签内容中获取CDATA
	private String getCDATAString(String elementString) {
		String resultString = "";
		String startKeyString = "<![CDATA[";
		String endKeyString = "]]>";
		if (elementString.length() > 0) {
			int startPos;
			// When the element holds a link, the text starts after the first "</a><br>", 8
			// characters long; otherwise it starts right after the CDATA opener.
			if (elementString.indexOf("<a href=") != -1) {
				startPos = elementString.indexOf("</a><br>") + 8;
			} else {
				startPos = elementString.indexOf(startKeyString)
						+ startKeyString.length();
			}
			// Text not wrapped in CDATA has no "]]>" marker and is taken as it is.
			int endPos = elementString.indexOf(endKeyString);
			resultString = endPos == -1 ? elementString : elementString.substring(startPos, endPos);
		}
		return resultString;
	}

	// 初始化更多按钮弹框
	private void initPopUpMore() {
		// 获取弹框内显示的View
		View popupView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popup_news_more, null);
		// 初始化弹框窗口
		popupWindow = new PopupWindow(findViewById(R.id.newsLayout),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 填充Popwindow内容
		popupWindow.setContentView(popupView);
		// 设置可以获得焦点
		popupWindow.setFocusable(true);
		// 设置背景，实现点击外部自动消失
		PaintDrawable paintDrawable = new PaintDrawable();
		popupWindow.setBackgroundDrawable(paintDrawable);
		// 设置是否可以触摸
		popupWindow.setTouchable(true);
		// 设置外部是否可以点击
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		moreButton.getLocationOnScreen(location);
		// Drops just below the more button with no offset.
		popupWindow.showAsDropDown(moreButton, 0, 0);
		// 关闭Popwindow时恢复初始状态
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Rotates the button back and clears the field, so the next tap builds a new
				// popup.
				rotateMoreButton(270, 0);
				popupWindow = null;
			}
		});
		// 找到对应的按钮设置监听事件
		Button addBookButton = (Button) popupView
				.findViewById(R.id.popup_news_addBookButton);
		Button bookListButton = (Button) popupView
				.findViewById(R.id.popup_news_bookListButton);
		Button daldetoInfoButton = (Button) popupView
				.findViewById(R.id.popup_news_benkeinfoButton);
		addBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddBookButtonClick();
			}
		});
		bookListButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBookListButtonClick(v);
			}
		});
		daldetoInfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDaldetoInfoButtonClick(v);
			}
		});
	}

	/*
	 * ============================================================
	 * 初始化各种数据
	 * ============================================================
	 */
	// 显示订阅的新闻列表
	private void initListViewData() {
		ListView newsListView = (ListView) this
				.findViewById(R.id.activity_news_newsListView);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each news object becomes one row map whose keys match the from array below, so a key
		// renamed in one place must be renamed in the other.
		for (int i = 0; i < newsObjects.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("titleTextView", newsObjects.get(i).getTitleString());
			map.put("contentTextView", newsObjects.get(i).getContentString());
			map.put("dateTextView", newsObjects.get(i).getReleaseDateString());
			listItem.add(map);
		}
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.listivew_news, new String[] { "titleTextView",
						"contentTextView", "dateTextView" }, new int[] {
						R.id.listview_news_titleTextView,
						R.id.listview_news_contentTextView,
						R.id.listview_news_dateTextView });
		newsListView.setAdapter(listItemAdapter);

		// arg2 is the clicked row's position, which equals the index in newsObjects because the
		// rows are built in list order.
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(BKNewsActivity.this, BKNewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("linkString", newsObjects.get(arg2)
						.getLinkString());
				intent.putExtras(bundle);
				BKNewsActivity.this.startActivity(intent);
			}
		});
	}

	// 从网络获取最新的新闻
	private void initXMLData() {
		Thread thread = new Thread() {
			public void run() {
				// Runs off the main thread; xmlString is written here, and a fresh list, so results
				// from the previous keyword are dropped, is handed to the main thread's handler.
				ArrayList<BKNewsObject> objects = new ArrayList<BKNewsObject>();
				xmlString = getResultFromHttp(searchString);
				if (xmlString != null) {
					String tmpString = xmlString;
					// Each pass takes the first remaining item, builds an object from its title,
					// description, pubDate and link, then deletes that item's text so the next
					// search finds the following one.
					while (tmpString.indexOf("<item>") != -1) {
						String itemString = getXMLItemString(tmpString);
						BKNewsObject newsObject = new BKNewsObject();
						newsObject.setTitleString(getXMLElementString(
								itemString, "title"));
						newsObject.setContentString(getXMLElementString(
								itemString, "description"));
						newsObject.setReleaseDateString(getXMLElementString(
								itemString, "pubDate"));
						newsObject.setLinkString(getXMLElementString(itemString,
								"link"));
						objects.add(newsObject);
						// replace removes every copy of the item text, so identical items yield
						// one row.
						tmpString = tmpString.replace(itemString, "");
					}
					Message message = new Message();
					message.what = COMPLETED;
					message.obj = objects;
					handler.sendMessage(message);

				} else {
					// A null response sends FAILED with no list, and the handler keeps the rows
					// already shown.
					Message message = new Message();
					message.what = FAILED;
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	// 旋转访问更多按钮
	private void rotateMoreButton(int startAngle, int endAngle) {
		// 创建旋转动画对象
		RotateAnimation rAnimation = new RotateAnimation(startAngle, endAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 设置动画的播放时间
		rAnimation.setDuration(800);
		// 当动画结束时，保持动画的结束状态
		rAnimation.setFillAfter(true);
		// 获取更多按钮并播放动画
		moreButton = (Button) findViewById(R.id.activity_news_moreButton);
		// Fill-after holds the end angle, so the button stays at 270 degrees while the popup is
		// open and returns to 0 after it closes.
		moreButton.startAnimation(rAnimation);
		moreButton.setEnabled(true);
	}
}
