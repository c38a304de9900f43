package com.hc.wanlian.client.fragment;

import com.hc.wanlian.client.common.ui.ab.AbOnItemClickListener;

/**
 * Item click listener whose onClick ignores every position.
 */
class HomeFragment$3 implements AbOnItemClickListener {
    @Override
    public void onClick(int position)
    {
    }
}
