package com.hc.wanlian.client.common.event;

/**
 * Asks subscribers to reload their data (MainFrameActivity views, AsyncDataService fetch).
 */
public class DataRefreshEvent {
}
