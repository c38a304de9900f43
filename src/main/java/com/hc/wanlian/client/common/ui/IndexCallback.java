/*
 * Callback that receives the index of the item the user selected.
 */
package com.hc.wanlian.client.common.ui;

public interface IndexCallback {
    void onSelected(int index);
}
