package com.hc.wanlian.client.common.event;

/**
 * Asks subscribers to reload their data (AsyncDataService fetch).
 */
public class DataRefreshEvent {
}
