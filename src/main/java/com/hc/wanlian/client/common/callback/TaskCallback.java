/*
 * A callback with one no-argument onComplete notification; ActivityHost.addCallback accepts it.
 */
package com.hc.wanlian.client.common.callback;

public interface TaskCallback {

	public void onComplete();
}
