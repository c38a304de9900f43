/*
 * An empty class declaration with no fields or methods.
 */
package com.hc.wanlian.client.common.wxapi;


public class DeltaMarker {
}
