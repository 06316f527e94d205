/*
 * Shows the customer-service screen with two click handlers: one finishes the screen, the other
 * starts BKCustomerServiceChatActivity on top of it.
 */
package com.daldeto.benkeinfosys.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldeto.benkeinfosys.R;

/**
 * 客服中心
 * */
public class BKCustomerServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerservice);
	}

	public void onBackButtonClick(View view) {
		finish();
	}

	// 在线客服
	public void onChatButtonClick(View view) {
		// This screen is not finished, so going back from the chat returns here.
		Intent intent = new Intent();
		intent.setClass(BKCustomerServiceActivity.this, BKCustomerServiceChatActivity.class);
		startActivity(intent);
	}
}
