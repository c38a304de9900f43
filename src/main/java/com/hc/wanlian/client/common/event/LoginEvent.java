package com.hc.wanlian.client.common.event;

/**
 * Posted after a successful login (account, register or third-party bind).
 */
public class LoginEvent {
}
