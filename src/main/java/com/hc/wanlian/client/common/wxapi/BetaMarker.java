/*
 * Declares an empty class; it has no fields or methods.
 */
package com.hc.wanlian.client.common.wxapi;


public class BetaMarker {
}
