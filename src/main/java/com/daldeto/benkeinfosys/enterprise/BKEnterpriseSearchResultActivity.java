/*
 * Shows search results for a keyword from the launch intent as a list of supply or buy entries,
 * with a two-item nav bar to switch between the two kinds. onCreate checks the network, builds the
 * nav bar and starts a load for the intent's type, and each nav click starts another load.
 * initEnterpriseData posts the keyword and type on a worker thread, maps the result array to rows
 * and sends them with a supply flag to the handler. The handler, on the main thread, replaces the
 * list and flag together and rebuilds the list view. Item clicks then open the reply screen with
 * the chosen row's ids, or the login screen when the stored login flag is not YES.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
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

/**********************************************************
 *
 * 功能描述: 搜索企业信息结果界面
 *
 **********************************************************/
public class BKEnterpriseSearchResultActivity extends Activity{

    /**
     * Created once in onCreate and shown again on each nav click; each load dismisses it in the
     * handler.
     */
    private ProgressDialog progressDialog;
    private static final int COMPLETED = 1;
    private static final int FAILED = 0;
    private TextView titleTextView;
    /**
     * Set in onCreate and again by every COMPLETED message; item clicks read it to pick the supply
     * or buy id.
     */
    private Boolean isSupplyBoolean;
    private ADNavView navView;
    private static final String TAG_RESULT_STRING = "result";
    /**
     * Written by the worker thread and used there only to build the rows.
     */
    private JSONArray enterpriseArray;
    /**
     * Replaced only in the handler; the adapter and the click listener work on this same list.
     */
    private List<BKEnterpriseObject> list;
    /**
     * Extra names read by BKEnterpriseReplyActivity, so they must match the keys it looks up.
     */
    private static final String TAG_CTYPE_STRING = "ctype";
    private static final String TAG_LETTER_ID_STRING = "letter_id";
    private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_search_result);

        titleTextView = (TextView) findViewById(R.id.activity_enterprise_search_result_titleTextView);

        // Without a network the dialog is dismissed at once, the nav bar is not built and nothing
        // loads.
        progressDialog = ProgressDialog.show(this, "", "加载中...", true);
        progressDialog.setCancelable(true);
        boolean networkState = CheckNet.checkNetWorkInfo(this);
        if (networkState == false) {
            Toast.makeText(this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        } else {
            initEnterpriseMenu();
            // Any type other than supply is treated as buy; for example type=buy titles the screen
            // for buy results and moves the indicator to the second nav item, index 1.
            if (getIntent().getStringExtra("type").equals("supply")) {
                isSupplyBoolean = true;
                titleTextView.setText("搜索供应信息结果");
            } else {
                isSupplyBoolean = false;
                titleTextView.setText("搜索求购信息结果");
                navView.moveIndicator(1);
            }
            // The intent's type string is sent as it is, so the handler's flag ends up true only
            // when it equals supply.
            initEnterpriseData(getIntent().getStringExtra("type"));
        }
    }

    public void onBackButtonClick(View view) {
        this.finish();
    }

    private void initEnterpriseMenu() {
        // The order of the titles sets checkId: index 0 is supply and index 1 is buy, matching the
        // switch below.
        List<String> series = new ArrayList<String>();
        series.add("供应信息");
        series.add("求购信息");
        navView = new ADNavView(this);
        navView.initView(series);
        navView.setSelectOnClick(new ADNavSelectOnClick() {

            @Override
            public void select(String title, int checkId) {
                switch (checkId) {
                    case 0:
                        // The flag that item clicks read changes in the handler, together with the
                        // list, when the new rows are shown.
                        progressDialog.show();
                        initEnterpriseData("supply");
                        titleTextView.setText("搜索供应信息结果");
                        break;
                    case 1:
                        // The title changes at once, while the list still shows the old rows until
                        // the handler rebuilds it.
                        progressDialog.show();
                        initEnterpriseData("buy");
                        titleTextView.setText("搜索求购信息结果");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initEnterpriseData(final String type) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The rows go to the handler in the COMPLETED message, so item clicks on the old
                // adapter keep reading the old list until the new rows are shown.
                String url = BKDataUrls.getEnterpriseBuySupplySearchInfoUrlString();

                JSONObject paramJsonObject = new JSONObject();
                try {
                    // The keyword always comes from the launch intent, so switching tabs searches
                    // the same keyword with the other type.
                    paramJsonObject.put("kw", getIntent().getStringExtra("key"));
                    paramJsonObject.put("type", type);//视图页面类型，有求购页面和供应页面两种
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);
                // Getting the request object back is reported as FAILED; a reply without a result
                // array throws in getJSONArray and is reported the same way.
                if (jsonObject != paramJsonObject) {
                    try {
                        enterpriseArray = jsonObject.getJSONArray(TAG_RESULT_STRING);
                        // The array is turned back into text and mapped to BKEnterpriseObject rows
                        // by JsonToBeanUtil.
                        List<BKEnterpriseObject> rows = new JsonToBeanUtil<BKEnterpriseObject>().getJSONs(enterpriseArray.toString(), BKEnterpriseObject.class);

                        Message msg = new Message();
                        msg.what = COMPLETED;
                        msg.obj = rows;
                        // arg1 is 1 for supply and 0 for any other type, so the flag and the list
                        // set from one message always belong to the same load.
                        msg.arg1 = type.equals("supply") ? 1 : 0;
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

    /**
     * This runs on the main looper, so the list view is built on the main thread from the rows the
     * worker sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAILED:
                    progressDialog.dismiss();
                    Toast.makeText(BKEnterpriseSearchResultActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
                    break;
                case COMPLETED:
                    progressDialog.dismiss();
                    // obj holds the list the worker built; the unchecked cast relies on COMPLETED
                    // being sent only with that list.
                    list = (List<BKEnterpriseObject>) msg.obj;
                    isSupplyBoolean = msg.arg1 == 1;
                    initEnterpriseSearchResultListView();
                    break;
            }
        }
    };

    private void initEnterpriseSearchResultListView() {
        // A new adapter and click listener are set on each load; the listener reads the list and
        // flag fields at click time, so it follows the latest load.
        ListView listView = (ListView) findViewById(R.id.activity_enterprise_search_result_enterpriseListView);
        BKEnterpriseAdatper adapter = new BKEnterpriseAdatper(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The stored login flag must equal YES exactly; any other value opens the login
                // screen instead.
                if (BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getIsLoginedKey()).equals("YES")) {
                    if (isSupplyBoolean) {
                        // Supply items pass their supply id and buy items their buy id under the
                        // same letter id key. The reply screen uses the ctype extra to tell them
                        // apart.
                        intent.putExtra(TAG_LETTER_ID_STRING, list.get(position).getSupply_id());
                        intent.putExtra(TAG_CTYPE_STRING, "supply");
                    } else {
                        intent.putExtra(TAG_LETTER_ID_STRING, list.get(position).getBuy_id());
                        intent.putExtra(TAG_CTYPE_STRING, "buy");
                    }
                    // The row's user id becomes the other user of the reply, and position indexes
                    // the same list the adapter shows.
                    intent.putExtra(TAG_ANOTHER_USER_ID_STRING, list.get(position).getUser_id());
                    intent.setClass(BKEnterpriseSearchResultActivity.this, BKEnterpriseReplyActivity.class);
                } else {
                    intent.setClass(BKEnterpriseSearchResultActivity.this, BKAccountLoginActivity.class);
                }
                startActivity(intent);
            }
        });
    }
}
