/*
 * Shows the main_activity layout, then after one second passes an intent for MainFrameActivity to
 * CommonUtil.startActivityAfterLogin with true. The four MyActivity setup hooks are left empty.
 */
package com.hc.wanlian.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.utils.CommonUtil;

public class MainActivity extends MyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		// The Handler runs the task on the thread that created it, here the main thread, after
		// 1000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent=new Intent(MainActivity.this, MainFrameActivity.class);
				CommonUtil.startActivityAfterLogin(MainActivity.this, intent, true);
			}
		}, 1000);
	}

	@Override
	protected void initLayout() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initListeners() {

	}
}
