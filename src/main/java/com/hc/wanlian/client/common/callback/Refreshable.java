/*
 * Declares one no-argument refresh action that implementers supply.
 */
package com.hc.wanlian.client.common.callback;


public interface Refreshable {

    public void refresh();
}
