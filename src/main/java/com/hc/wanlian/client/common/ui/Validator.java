/*
 * Lets a caller ask whether its state is valid and whether it may be cancelled.
 */
package com.hc.wanlian.client.common.ui;

public interface Validator {
	boolean isValid();
    boolean isCancelable();
}
