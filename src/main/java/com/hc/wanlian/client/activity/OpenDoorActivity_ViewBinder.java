package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class OpenDoorActivity_ViewBinder implements ViewBinder<OpenDoorActivity> {
  /**
   * Generated binder. It only builds OpenDoorActivityUnbinder for ButterKnife.bind in
   * initViews.
   */
  @Override
  public Unbinder bind(Finder finder, OpenDoorActivity target, Object source) {
    return new OpenDoorActivityUnbinder<>(target, finder, source);
  }
}
