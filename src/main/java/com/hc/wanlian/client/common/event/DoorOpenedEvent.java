package com.hc.wanlian.client.common.event;

/**
 * Posted (sticky) by OpenDoorActivity when a door has been opened.
 */
public class DoorOpenedEvent {
}
