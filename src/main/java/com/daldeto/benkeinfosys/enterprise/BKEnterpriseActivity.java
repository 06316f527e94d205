/*
 * Shows a list of enterprise supply or buy entries and lets the user switch between the two, open
 * one, or reach publish, message, account and search screens from a popup menu. Each fetch runs on
 * its own worker thread, which reads JSON from a URL, turns the array under the tab's key into
 * BKEnterpriseObject rows and posts them to the handler. On the UI thread the handler stores the
 * rows and the isSupplyBoolean tab flag together and rebuilds the list view. Every action that
 * needs an account first checks the stored login flag and opens the login screen instead when it
 * is not "YES".
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.account.BKAccountDetailActivity;
import com.daldeto.benkeinfosys.account.BKAccountLoginActivity;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.ADNav.ADNavSelectOnClick;
import com.daldeto.benkeinfosys.external.ADNav.ADNavView;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterpriseAdatper;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterpriseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint warning about the anonymous Handler subclass at the end, which
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BKEnterpriseActivity extends Activity {
	
	/**
	 * Message codes for the handler; FAILED covers both a null JSON response and a JSONException.
	 */
	private final static int COMPLETED = 1;
    private final static  int FAILED = 0;
    
    private ProgressDialog progressDialog;
    /**
     * True while the supply tab's rows are shown. It starts true to match the first load of the
     * supply URL, and only the handler changes it.
     */
    private Boolean isSupplyBoolean = true;
	/**
	 * Null until rotateMoreButton first runs, which looks the button up and stores it here.
	 */
	private Button moreButton;
	/**
	 * A new window is built on each more click; its dismiss listener sets this back to null.
	 */
	private PopupWindow popupWindow;
	private ADNavView navView;
	/**
	 * Both URLs are read once, when the class loads.
	 */
	private static String supplyUrlString = BKDataUrls.getEnterpriseSupplyUrlString();
	private static String buyUrlString = BKDataUrls.getEnterpriseBuyUrlString();
	private JSONArray enterpriseArray;
	/**
	 * The rows currently shown; item clicks index into it by list position.
	 */
	private List<BKEnterpriseObject> list;
	/**
	 * JSON keys of the response arrays; the key also chooses the tab flag sent with the result.
	 */
	private static final String TAG_SUPPLIES_STRING = "supplies";
	private static final String TAG_BUYS_STRING = "buys";
	/**
	 * Extra names for the reply screen's intent.
	 */
	private static final String TAG_LETTER_ID_STRING = "letter_id";
	private static final String TAG_CTYPE_STRING = "ctype";
	private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_enterprise);
		
		// The same dialog is shown again by each tab selection. Because it is cancelable, back
		// closes it while a fetch is still running.
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		
		boolean netWorkState = CheckNet.checkNetWorkInfo(BKEnterpriseActivity.this);
		// When offline, neither the menu nor any fetch is set up, so the screen stays empty.
		if (!netWorkState) {
			Toast.makeText(BKEnterpriseActivity.this, "网络不给力，请检查网络链接" , Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}else {
			initEnterpriseMenu();
			initEnterpriseData(supplyUrlString, TAG_SUPPLIES_STRING);
		}	
	}
	
//	back button on click
	public void onBackButtonClick(View v) {
		finish();
	}
	
//	more button on click
	public void onMoreButtonClick(View v) {
		// rotateMoreButton stores moreButton, and initPopUpMore anchors the popup to it, so this
		// order is required.
		rotateMoreButton(0, 270);
		
		initPopUpMore();
	}
	
//	write button on click
	public void onWriteButtonClick(View  v) {	
		Intent intent = new Intent();
		// Any stored value other than "YES" sends the user to the login screen.
		if (BKUserDefault.getStringSharedPreference(getBaseContext(), 
				BKUserDefault.getIsLoginedKey()).equals("YES")) {	
			intent.setClass(BKEnterpriseActivity.this, BKEnterprisePublishActivity.class);
			
			// The publish screen's title follows the tab currently shown.
			if (isSupplyBoolean) {
				intent.putExtra("title", "发布供应信息");
			}else {
				intent.putExtra("title", "发布求购信息");
			}
			
		}else {
			intent.setClass(BKEnterpriseActivity.this, BKAccountLoginActivity.class);
		}
		
        startActivity(intent);
        
	    // Turns the more button back and closes the popup; the popup's dismiss listener then also
	    // turns it back and clears the field.
	    rotateMoreButton(270, 0);
	    popupWindow.dismiss();	
	}
	
//	message button on click
	public void onMessageButtonClick(View v) {	
		Intent intent = new Intent();
		
        if (BKUserDefault.getStringSharedPreference(getBaseContext(), 
				BKUserDefault.getIsLoginedKey()).equals("YES")) {
        	
      	   intent.setClass(BKEnterpriseActivity.this, BKEnterpriseMessageActivity.class);
    	   
         }else {    	   
    	   intent.setClass(BKEnterpriseActivity.this, BKAccountLoginActivity.class);
        }
         
        startActivity(intent);
        
        rotateMoreButton(270, 0);
        popupWindow.dismiss();
	}
	
//	account button on click
	public void onAccountButtonClick(View v) {
		Intent intent = new Intent();
		if (BKUserDefault.getStringSharedPreference(getBaseContext(), 
				BKUserDefault.getIsLoginedKey()).equals("YES")) {
			intent.setClass(BKEnterpriseActivity.this, BKAccountDetailActivity.class);
		}else {
			intent.setClass(BKEnterpriseActivity.this, BKAccountLoginActivity.class);
		}
		
		startActivity(intent);
		
		rotateMoreButton(0, 270);
		popupWindow.dismiss();
	}
	
//	searchInfo button on click
	public void onSearchInfoButtonClick() {
		// A fresh view and dialog are built on every call, so calling this again opens a new
		// dialog.
		View view = LayoutInflater.from(BKEnterpriseActivity.this).inflate(R.layout.alertdialog_news_addbook, null);
		final EditText inputEditText = (EditText) view.findViewById(R.id.alertdialog_news_addbook);
		
		//设置	inputEditText自动获得焦点,自动弹出键盘
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggling the soft input here is meant to bring up the keyboard along with the dialog.
		inputMethodManager.toggleSoftInputFromWindow(inputEditText.getWindowToken(), 0, 0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(BKEnterpriseActivity.this);
		builder.setTitle("搜索信息");
		builder.setMessage("请输入所想搜索的关键字：");
		builder.setView(view);
		builder.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String textString = inputEditText.getText().toString();
				
				// Blank input is tested after trimming, but the untrimmed text is sent. "   "
				// shows a toast and reopens the dialog; " pump " is sent as " pump ".
				if (inputEditText.getText().toString().trim().equals("")) {
					Toast.makeText(BKEnterpriseActivity.this, "不能输入空值，请重新输入" , Toast.LENGTH_SHORT).show();
					onSearchInfoButtonClick();
				}else {
					Intent intent = new Intent();
					intent.putExtra("key", textString);
					
					// The search type follows the tab flag set by the last completed load.
					if (isSupplyBoolean) {
						intent.putExtra("type", "supply");
					}else {
						intent.putExtra("type", "buy");
					}
					intent.setClass(BKEnterpriseActivity.this, BKEnterpriseSearchResultActivity.class);
					
					startActivity(intent);
					// A touch outside the popup may have closed it, and cleared the field, while
					// this dialog was open.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					
					//隐藏键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				}
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dropping focus before hiding the keyboard keeps the field from taking input
				// again while the dialog closes.
				inputEditText.setFocusable(false);
				
				//隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				
			}
		});
		
		builder.create();
		// Not cancelable, so back and outside touches do nothing; only the two buttons close the
		// dialog.
		builder.setCancelable(false);
		builder.show();
	}
	
//	init enterprise menu
	private void initEnterpriseMenu() {
		// The order of these titles gives the indexes 0 and 1 handled in select.
		List<String> menuDataList = new ArrayList<String>();
		menuDataList.add("供应信息");
		menuDataList.add("求购信息");
		
		navView = new ADNavView(BKEnterpriseActivity.this);
		navView.initView(menuDataList);
		// A selection only starts a fetch. The tab flag changes when its result arrives, so after
		// a failure the previous rows and flag stay.
		navView.setSelectOnClick(new ADNavSelectOnClick() {
			
			@Override
			public void select(String title, int index) {
				switch (index) {
				case 0:
					progressDialog.show();
					initEnterpriseData(supplyUrlString, TAG_SUPPLIES_STRING);
					break;
				case 1:
					progressDialog.show();
					initEnterpriseData(buyUrlString, TAG_BUYS_STRING);
					break;

				default:
					break;
				}
				
			}
		});
	}
	
//	init enterprise data (supply or buy)
	private void initEnterpriseData(final String urlString, final String key) {		
		// Each call starts its own thread, and results are applied in the order their messages
		// reach the handler.
		Thread thread = new Thread() {			
			@Override
			public void run() {
				// The new rows go to the handler in the COMPLETED message; list is replaced only there,
				// on the UI thread, when they are shown.
				JSONParser jsonParser = new JSONParser();
				// A null result sends FAILED.
				JSONObject jsonObject = jsonParser.getJSONFromUrl(urlString);
				
				if (jsonObject != null) {
					try {
						// getJSONArray throws JSONException when the key is missing or not an
						// array, which sends FAILED.
						enterpriseArray = jsonObject.getJSONArray(key);
						JsonToBeanUtil<BKEnterpriseObject> jsonToBeanUtil = new JsonToBeanUtil<BKEnterpriseObject>();
						List<BKEnterpriseObject> rows = jsonToBeanUtil.getJSONs(enterpriseArray.toString(),
								BKEnterpriseObject.class);
												
						Message message = new Message();
						message.what = COMPLETED;
						message.obj = rows;
						// "supplies" gives arg1 1, so the handler sets the flag to true; "buys"
						// gives 0, so it sets false.
						message.arg1 = key.equals(TAG_SUPPLIES_STRING) ? 1 : 0;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILED);
					}
				
				}else {
					Message message = new Message();
					message.what = FAILED;
					handler.sendMessage(message);
				}
			}
		};
		
		thread.start();
	}
	
//	init enterprise listview with list data
	private void initEnterpriseListView() {
		ListView enterpriseListView = (ListView) findViewById(R.id.activity_enterprise_enterpriseListView);
		// The adapter and click listener are replaced on every successful load, each bound to the
		// list stored just before.
		BKEnterpriseAdatper adapter = new BKEnterpriseAdatper(this, list);

		enterpriseListView.setAdapter(adapter);
		enterpriseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				
				if (BKUserDefault.getStringSharedPreference(getBaseContext(), 
						BKUserDefault.getIsLoginedKey()).equals("YES")) {
					
					// Supply rows pass getSupply_id and buy rows getBuy_id, both as letter_id,
					// together with the row's user id.
					if (isSupplyBoolean) {
						intent.putExtra(TAG_LETTER_ID_STRING, list.get(arg2).getSupply_id());
						intent.putExtra(TAG_CTYPE_STRING, "supply");
					}else {
						intent.putExtra(TAG_LETTER_ID_STRING, list.get(arg2).getBuy_id());
						intent.putExtra(TAG_CTYPE_STRING, "buy");
					}
					intent.putExtra(TAG_ANOTHER_USER_ID_STRING, list.get(arg2).getUser_id());
					intent.setClass(BKEnterpriseActivity.this, BKEnterpriseReplyActivity.class);
		
				}else {
					intent.setClass(BKEnterpriseActivity.this, BKAccountLoginActivity.class);
				}
				    
				startActivity(intent);
			}
		});
	}
	
//	init more pop menu
	private void initPopUpMore() {
		// The inflated content uses the application context.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_enterprise_more, null);		
		popupWindow = new PopupWindow(findViewById(R.id.enterpriseLayout), 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		// Focusable together with a background drawable and outside touch lets a touch outside or
		// the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		int[] location = new int[2];
		moreButton.getLocationOnScreen(location);
		// Drops down directly below the more button, with no offset.
		popupWindow.showAsDropDown(moreButton, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Returns the button to 0 degrees on every dismiss, however it happened.
				rotateMoreButton(270, 0);
				popupWindow = null;
			}
		});
				
		// Each popup button forwards to the matching public click method; the write forward passes
		// its own button as v.
		Button writeButton = (Button) view.findViewById(R.id.popup_enterprise_writeButton);
		writeButton.setOnClickListener(new View.OnClickListener() {		
			
			@Override
			public void onClick(View v) {
//				onWriteButtonClick : here ,if I use v,it is writeButton
				onWriteButtonClick(v);
			}
		});
		
		Button messageButton = (Button) view.findViewById(R.id.popup_enterprise_messageButton);
		messageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMessageButtonClick(v);				
			}
		});
		
		Button accountButton = (Button) view.findViewById(R.id.popup_enterprise_accountButton);
		accountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAccountButtonClick(v);				
			}
		});
		
		Button searchInfoButton = (Button) view.findViewById(R.id.popup_enterprise_searchInfoButton);
		searchInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchInfoButtonClick();				
			}
		});
	}
	
//	Rotate more button
	private void rotateMoreButton(int start, int end) {
		// Pivots about the button's centre. Taking 800 ms, with fillAfter holding the end angle, 0
		// to 270 leaves it turned three quarters and 270 to 0 turns it back.
		RotateAnimation rAnimation = new RotateAnimation(start, end, 
				Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f );
        rAnimation.setDuration(800);
        rAnimation.setFillAfter(true);
        moreButton = (Button) findViewById(R.id.activity_enterprise_moreButton);
        moreButton.startAnimation(rAnimation);
        // Re-enables the button after the animation has started.
        moreButton.setEnabled(true);
	}
	
	/**
	 * Created in a field initializer with no Looper given, so it binds to the thread that builds
	 * the activity, and handleMessage runs there, on the UI thread.
	 */
	private Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETED:
				progressDialog.dismiss();
				// The rows and their tab's flag change together, when the rows are shown. The flag
				// decides which id and ctype item clicks send, and which title and type the publish
				// and search screens receive.
				list = (List<BKEnterpriseObject>) msg.obj;
				isSupplyBoolean = msg.arg1 == 1;
				initEnterpriseListView();
				break;
			case FAILED:
				// On failure the rows shown and the tab flag are left as they were.
				progressDialog.dismiss();
				Toast.makeText(BKEnterpriseActivity.this, "网络不给力，请检查网络链接" , Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
		
	};
}
