/*
 * Describes what a page host exposes: its Handler, posting Runnables, the Activity, starting
 * Intents, finishing, and registering TaskCallbacks.
 */
package com.hc.wanlian.client.common.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public interface ActivityHost {

	public Handler getHandler();

	public void post(Runnable r);

	public Activity getActivity();

	public void startIntent(Intent intent);

	public void finish();

	public void addCallback(TaskCallback callback);
}
