/*
 * Declares an empty class with no fields or methods at all.
 */
package com.hc.wanlian.client.common.wxapi;


public class ZetaMarker {
}
