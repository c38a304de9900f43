package com.hc.wanlian.client.common.callback;

/**
 * Exposes the page's ActivityHost and whether the page is stopped.
 */
public interface PageController {

    public ActivityHost getHost();

    public boolean isStopped();
}
