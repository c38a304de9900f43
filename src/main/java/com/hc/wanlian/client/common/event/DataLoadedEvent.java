package com.hc.wanlian.client.common.event;

/**
 * Posted by MyActivity after the synced data has been written to Realm.
 */
public class DataLoadedEvent {
}
