/*
 * Declares an empty interface with no methods; implementing it adds no behaviour.
 */
package com.hc.wanlian.client.common.utils.badge;

public interface BadgeMarker {
}
