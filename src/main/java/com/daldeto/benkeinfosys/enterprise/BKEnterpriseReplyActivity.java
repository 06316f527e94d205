/*
 * Lets a user write a reply and post it to the server on a worker thread. onSendButtonClick
 * rejects empty text, shows a cancelable progress dialog and calls postDataToServer.
 * postDataToServer builds a JSON body from the stored user id, the typed text and three intent
 * extras, posts it, and sends one of three message codes to the handler. The handler runs on the
 * main thread, dismisses the dialog that onSendButtonClick stored, shows a toast and closes the
 * screen only on success, so a send must always set the dialog field before the handler runs.
 */
package com.daldeto.benkeinfosys.enterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.daldeto.benkeinfosys.R;
import com.daldeto.benkeinfosys.common.BKUserDefault;
import com.daldeto.benkeinfosys.common.JSONParser;
import com.daldeto.benkeinfosys.sdk.common.BKDataUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 *
 * 功能描述: 写回复的界面
 *
 **********************************************************/
public class BKEnterpriseReplyActivity extends Activity {

    private EditText inputEditText;
    /**
     * Message codes the worker sends to the handler; the three values only need to differ from
     * each other.
     */
    private static final int COMPLETED = 2;
    private static final int FAILED = 0;
    private static final int REPLY_FAILED = 1;
    private ProgressDialog progressDialog;
    /**
     * Keys of the JSON body posted to the reply URL; the last three match the intent extra names
     * the search result screen fills in.
     */
    private static final String TAG_USER_ID_STRING = "user_id";
    private static final String TAG_CONTENT_STRING = "content";
    private static final String TAG_CTYPE_STRING = "ctype";
    private static final String TAG_LETTER_ID_STRING = "letter_id";
    private static final String TAG_ANOTHER_USER_ID_STRING = "anotherUser_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_reply);

        inputEditText = (EditText) findViewById(R.id.activity_enterprise_reply_inputContentEditText);
    }

    public void onBackButtonClick(View view) {
        this.finish();
    }

    public void onSendButtonClick(View view) {
        // Only an empty field is rejected; text of only spaces has a length above zero and is
        // still sent.
        if (inputEditText.getText().toString().length() > 0) {
            // Kept in the field so the handler can dismiss it when the worker reports back; being
            // cancelable, the user can close it while the post is still running.
            progressDialog = ProgressDialog.show(this, "", "加载中...", true);
            progressDialog.setCancelable(true);
            postDataToServer();
        } else {
            Toast.makeText(this, "不能回复空信息", Toast.LENGTH_SHORT).show();
        }
    }

    private void postDataToServer() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The request runs here, off the main thread, and the text and intent extras are
                // also read from this thread.
                String url = BKDataUrls.getEnterpriseReplyUrlString();

                JSONObject paramJsonObject = new JSONObject();
                // A JSONException is only printed, so the body is then posted with whatever keys
                // were put before it.
                try {
                    paramJsonObject.put(TAG_USER_ID_STRING, BKUserDefault.getStringSharedPreference(getBaseContext(), BKUserDefault.getUserIdKey()));
                    paramJsonObject.put(TAG_CONTENT_STRING, inputEditText.getText().toString());
                    paramJsonObject.put(TAG_CTYPE_STRING, getIntent().getStringExtra("ctype"));
                    paramJsonObject.put(TAG_LETTER_ID_STRING, getIntent().getStringExtra("letter_id"));
                    paramJsonObject.put(TAG_ANOTHER_USER_ID_STRING, getIntent().getStringExtra("anotherUser_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONParser jsonParser = new JSONParser();
                JSONObject jsonObject = jsonParser.getJSONWithPostFromUrl(url, paramJsonObject);

                // Getting the request object back is reported as a network problem, while any
                // other reply that is not the exact success text is reported as a failed reply.
                if (jsonObject != paramJsonObject) {
                    // Success needs the whole serialized text to match, so for example
                    // {"result":{"success":"yes","id":1}} goes to REPLY_FAILED.
                    if (jsonObject.toString().equals("{\"result\":{\"success\":\"yes\"}}")) {
                        // Each branch sends exactly one message, and only the handler touches the
                        // UI.
                        Message msg = new Message();
                        msg.what = COMPLETED;
                        handler.sendMessage(msg);
                    } else{
                        Message msg = new Message();
                        msg.what = REPLY_FAILED;
                        handler.sendMessage(msg);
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


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case dismisses the dialog first; only COMPLETED also closes the screen, so
            // after a failure the typed text stays for another try.
            switch (msg.what) {
                case FAILED:
                    progressDialog.dismiss();
                    Toast.makeText(BKEnterpriseReplyActivity.this, "网络不给力，请检查网络链接", Toast.LENGTH_SHORT).show();
                    break;
                case REPLY_FAILED:
                    progressDialog.dismiss();
                    Toast.makeText(BKEnterpriseReplyActivity.this, "回复失败, 请重新尝试", Toast.LENGTH_SHORT).show();
                    break;
                case COMPLETED:
                    progressDialog.dismiss();
                    Toast.makeText(BKEnterpriseReplyActivity.this, "回复成功，请到我的私信查看", Toast.LENGTH_SHORT).show();
                    BKEnterpriseReplyActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Touching outside a view drops focus from the input and hides the soft keyboard; it returns
     * false, leaving the event unhandled, when no view holds focus after clearing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputEditText.clearFocus();
        return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
