package com.hc.wanlian.client.common.event;

/**
 * Posted by CommonUtil.logout after the login key is removed.
 */
public class LogoutEvent {
}
