/*
 * Click listener that cancels its dialog field, which must be set before the first click.
 */
package com.hc.wanlian.client.common.utils;

import android.view.View;

import com.hc.wanlian.client.common.ui.HCDialog;

class DialogCancelListener implements View.OnClickListener
{
    HCDialog dialog;

    @Override
    public void onClick(View v)
    {
        dialog.cancel();
    }
}
