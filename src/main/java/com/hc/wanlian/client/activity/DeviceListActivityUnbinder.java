/*
 * Binds three views of a device list screen into fields of the given activity and clears them
 * again. The constructor stores the activity and looks each view up by id through the Finder.
 * unbind nulls the same fields and drops the activity, and it may run only once per binding.
 */
package com.hc.wanlian.client.activity;

import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class DeviceListActivityUnbinder<T extends DeviceListActivity> implements Unbinder {
  protected T target;

  public DeviceListActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.title_back = finder.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_text = finder.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.device_Elv = finder.findRequiredViewAsType(source, R.id.device_Elv, "field 'device_Elv'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_back = null;
    target.title_text = null;
    target.device_Elv = null;

    this.target = null;
  }
}
