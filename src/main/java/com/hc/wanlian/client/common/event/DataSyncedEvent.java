package com.hc.wanlian.client.common.event;

/**
 * Posted by AsyncDataService after a background sync has been written to Realm.
 */
public class DataSyncedEvent {
}
