/*
 * Declares an empty class, with no fields or methods.
 */
package com.hc.wanlian.client.common.wxapi;


public class GammaMarker {
}
