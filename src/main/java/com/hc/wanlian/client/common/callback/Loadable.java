/*
 * Declares one no-argument load action that implementers define.
 */
package com.hc.wanlian.client.common.callback;


public interface Loadable {

    public void load();
}
