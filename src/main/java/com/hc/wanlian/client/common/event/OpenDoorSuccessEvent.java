package com.hc.wanlian.client.common.event;

/**
 * Posted (sticky) by MainFrameActivity when a door has been opened.
 */
public class OpenDoorSuccessEvent {
}
