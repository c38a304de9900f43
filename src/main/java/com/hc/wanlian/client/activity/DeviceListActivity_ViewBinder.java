/*
 * Butter Knife view binder for DeviceListActivity, whose bind passes the target, finder and source
 * to a new DeviceListActivityUnbinder and returns it.
 */
package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeviceListActivity_ViewBinder implements ViewBinder<DeviceListActivity> {
  @Override
  public Unbinder bind(Finder finder, DeviceListActivity target, Object source) {
    return new DeviceListActivityUnbinder<>(target, finder, source);
  }
}
