package com.hc.wanlian.client.common.event;

/**
 * Posted when opening a door timed out (result code -6).
 */
public class OpenDoorTimeoutEvent {
}
