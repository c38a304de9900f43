package com.hc.wanlian.client.common.ui.ab;

/**
 * Click on a page of an AbSlidingPlayView.
 */
public interface AbOnItemClickListener {

    /**
     * @param position index of the tapped page, in the order the views were added
     */
    void onClick(int position);
}
