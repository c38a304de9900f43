package com.hc.wanlian.client.common.event;

/**
 * Posted when a stored unread notice counter has been reset.
 */
public class UnreadCountChangedEvent {
}
