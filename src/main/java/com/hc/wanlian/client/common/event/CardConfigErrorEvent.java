package com.hc.wanlian.client.common.event;

/**
 * Posted by CardListActivity when writing a card to the lock times out (result code -6).
 */
public class CardConfigErrorEvent {
}
