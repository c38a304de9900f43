package com.hc.wanlian.client.common.callback;

/**
 * Exposes the page's ActivityHost and reports readiness through isReady.
 */
public interface PageController {

    public ActivityHost getHost();

    public boolean isReady();
}
