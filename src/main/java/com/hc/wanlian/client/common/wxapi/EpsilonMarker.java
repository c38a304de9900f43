/*
 * Declares an empty class that has no members of its own.
 */
package com.hc.wanlian.client.common.wxapi;


public class EpsilonMarker {
}
