package com.hc.wanlian.client.common.event;

/**
 * Posted when a card has been written to a lock, so the pending card configs are uploaded.
 */
public class CardConfigChangedEvent {
}
