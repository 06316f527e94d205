/*
 * Lists the user's enterprise messages under two tabs, published and involved, and opens the
 * matching reply screen when a row is tapped. Choosing a tab shows the progress dialog and calls
 * initMessageData. On a new thread it posts the user id, under that tab's key, to that tab's URL,
 * then hands the parsed rows and a tab flag to the handler, which rebuilds the list view. On the
 * published tab a long press offers deletion: the row leaves the list at once while
 * deleteReplyData tells the server on another thread, and the handler only toasts the outcome.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.external.ADNav.ADNavSelectOnClick;
import com.daldeto.benkeinfosys.external.ADNav.ADNavView;
import com.daldeto.benkeinfosys.networking.CheckNet;
import com.daldeto.benkeinfosys.networking.JsonToBeanUtil;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterpriseMessageAdapter;
import com.daldeto.benkeinfosys.sdk.enterprise.BKEnterpriseMessageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BKEnterpriseMessageActivity extends Activity {

	private static final int FAILED = 0;
	private static final int COMPLETED = 1;
	/**
	 * Codes for the delete outcome, which only produce toasts.
	 */
	private static final int DELETE_COMPLETED = 2;
	private static final int DELETE_FAILED = 3;
	private ProgressDialog progressDialog;
	/**
	 * True while the published tab's rows are shown. It decides which screen a tap opens and
	 * whether the context menu gets items.
	 */
	private Boolean isPublishedBoolean = true;
	/**
	 * Both URLs are read once when the class loads and are shared by all instances.
	 */
	private static String publishUrlString = BKDataUrls
			.getEnterprisePublishUrlString();
	private static String involveUrlString = BKDataUrls
			.getEnterpriseInvolveUrlString();
	/**
	 * The two tabs post the same user id under different keys. The key also tells the handler
	 * which tab loaded; see msg.arg1 below.
	 */
	private static final String TAG_PUBLISH_POST_KEY_STRING = "user_id";
	private static final String TAG_INVOLVE_POST_KEY_STRING = "login_id";
	private static final String TAG_LETTER_KEY_STRING = "letter";
	private static final String TAG_TOPIC_ID_STRING = "topic_id";
	private static final String TAG_CTYPE_STRING = "ctype";
	private static final String TAG_USER_NAME_STRING = "userName";
	private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";
	private JSONArray messageArray;
	private List<BKEnterpriseMessageObject> list;
	private BKEnterpriseMessageAdapter adapter;
	private ADNavView navView;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FAILED:
				progressDialog.dismiss();
				Toast.makeText(BKEnterpriseMessageActivity.this,
						"网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETED:
				progressDialog.dismiss();
				// The rows and the tab they belong to are taken over together, on the main thread,
				// so clicks and the context menu always read the rows on screen.
				list = (List<BKEnterpriseMessageObject>) msg.obj;
				isPublishedBoolean = msg.arg1 == 1;
				initMessageListView();
				break;
			case DELETE_COMPLETED:
				Toast.makeText(BKEnterpriseMessageActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAILED:
				Toast.makeText(BKEnterpriseMessageActivity.this, "删除失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_message);
		// 显示进度条
		progressDialog = ProgressDialog.show(this, "", "加载中...", true);
		progressDialog.setCancelable(true);
		// 判断网络
		boolean network = CheckNet.checkNetWorkInfo(this);
		if (!network) {
			Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {
			// The first load is the published tab, which matches the initial value of
			// isPublishedBoolean.
			initMessageMenu();
			initMessageData(
					publishUrlString,
					BKEnterpriseMessageActivity.TAG_PUBLISH_POST_KEY_STRING,
					getUserIdString());
		}
	}

	public void onBackButtonClick(View view) {
		finish();
	}

	@SuppressWarnings("static-access")
	private void initMessageMenu() {
		List<String> series = new ArrayList<String>();
		series.add("我发布的信息");
		series.add("我参与的信息");
		navView = new ADNavView(this);
		navView.initView(series);
		navView.setSelectOnClick(new ADNavSelectOnClick() {

			@Override
			public void select(String text, int position) {

				// Positions follow the order in series: 0 is published and 1 is involved. Any
				// other position does nothing.
				switch (position) {
				case 0:
					progressDialog.show();
					initMessageData(
							publishUrlString,
							BKEnterpriseMessageActivity.TAG_PUBLISH_POST_KEY_STRING,
							getUserIdString());
					break;
				case 1:
					progressDialog.show();
					initMessageData(
							involveUrlString,
							BKEnterpriseMessageActivity.TAG_INVOLVE_POST_KEY_STRING,
							getUserIdString());
					break;
				default:
					break;
				}

			}
		});
	}

	private void initMessageData(final String urlString,
			final String tagString, final String valueString) {
		// Each call starts a new thread; its rows go to the handler in the COMPLETED message, and
		// list and isPublishedBoolean change only there.
		Thread thread = new Thread() {
			public void run() {
				JSONObject paramJsonObject = new JSONObject();
				try {
					paramJsonObject.put(tagString, valueString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(
						urlString, paramJsonObject);
				// Getting back the very parameter object counts as a failed request.
				if (jsonObject != paramJsonObject) {
					try {
						messageArray = jsonObject
								.getJSONArray(BKEnterpriseMessageActivity.TAG_LETTER_KEY_STRING);
						List<BKEnterpriseMessageObject> rows = new JsonToBeanUtil<BKEnterpriseMessageObject>()
								.getJSONs(messageArray.toString(),
										BKEnterpriseMessageObject.class);
						Message msg = new Message();
						msg.what = COMPLETED;
						msg.obj = rows;
						// The tab is recovered from the post key. For example, "login_id" gives 0,
						// so the handler sets isPublishedBoolean to false.
						msg.arg1 = tagString.equals(TAG_PUBLISH_POST_KEY_STRING) ? 1 : 0;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILED);
					}

				} else {
					Message msg = new Message();
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	private void initMessageListView() {
		// Called after every load. The adapter and both listeners are replaced, and the listeners
		// read list and isPublishedBoolean when tapped, not when set.
		ListView listView = (ListView) findViewById(R.id.activity_enterprise_message_messageListView);
		adapter = new BKEnterpriseMessageAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Intent intent = new Intent();
				// Published rows open the publish reply screen with ctype and topic_id. Involved
				// rows open the conversation screen with the four extras it reads.
				if (isPublishedBoolean) {
					intent.setClass(BKEnterpriseMessageActivity.this,
							BKEnterprisePublishReplyActivity.class);
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_CTYPE_STRING, list
									.get(arg2).getType());
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_TOPIC_ID_STRING,
							list.get(arg2).getTopic_id());
				} else {
					intent.setClass(BKEnterpriseMessageActivity.this,
							BKEnterpriseInvolveReplyDetailActivity.class);
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_TOPIC_ID_STRING,
							list.get(arg2).getTopic_id());
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_CTYPE_STRING, list
									.get(arg2).getType());
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_ANOTHER_USER_ID_STRING,
							list.get(arg2).getAnotherUser_id());
					intent.putExtra(
							BKEnterpriseMessageActivity.TAG_USER_NAME_STRING,
							list.get(arg2).getUserName());
				}
				startActivity(intent);
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {

				// On the involved tab no items are added, so nothing is offered there.
				if (isPublishedBoolean) {
					menu.setHeaderTitle("编辑菜单");
					menu.add(0, 0, 0, "删除");
					menu.add(0, 1, 0, "返回");
				}
			}

		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Item 0 is "删除". Item 1 ("返回") falls through to super with no other effect.
		if (item.getItemId() == 0) {
			// The row index comes from the adapter's getItemId for the pressed position.
			int pos = (int) adapter.getItemId(menuInfo.position);
			// The topic id is read before list.remove shifts the rows.
			final String topicId = list.get(pos).getTopic_id();
			new Thread() {
				public void run() {
					deleteReplyData(topicId);
				}
			}.start();
			// The row goes at once, without waiting for the server. If the delete fails, only a
			// toast follows and the row stays hidden until the tab reloads.
			list.remove(pos);
			adapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	private String getUserIdString() {
		return BKUserDefault.getStringSharedPreference(getBaseContext(),
				BKUserDefault.getUserIdKey());
	}

	private void deleteReplyData(final String valueString) {

		// This runs on the worker thread that onContextItemSelected starts, like initMessageData.
		String url = BKDataUrls.getEnterprisePublishReplyDeleteUrlString();
		JSONObject paramJsonObject = new JSONObject();
		try {
			paramJsonObject.put(
					BKEnterpriseMessageActivity.TAG_TOPIC_ID_STRING, valueString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url,
				paramJsonObject);
		if (jsonObject != paramJsonObject) {
			String string = jsonObject.toString();
			// Success is recognised only when the reply's text is exactly this string. Any other
			// text, even with the same content, counts as DELETE_FAILED.
			if (string.equals("{\"result\":{\"success\":\"yes\"}}")) {
				Message msg = new Message();
				msg.what = DELETE_COMPLETED;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = DELETE_FAILED;
				handler.sendMessage(msg);
			}
		} else {
			// A failed request sends the general FAILED code: the network toast appears, and the
			// dismiss call does nothing if the dialog is already gone.
			Message msg = new Message();
			msg.what = FAILED;
			handler.sendMessage(msg);
		}
	}
}
