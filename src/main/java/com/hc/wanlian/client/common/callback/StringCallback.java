/*
 * A callback with a single method, onString, that receives one String value.
 */
package com.hc.wanlian.client.common.callback;

public interface StringCallback {

	public void onString(String s);
}
