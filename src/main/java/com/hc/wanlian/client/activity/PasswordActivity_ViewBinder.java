package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PasswordActivity_ViewBinder implements ViewBinder<PasswordActivity> {
  /**
   * Generated binder. It only builds PasswordActivityUnbinder for ButterKnife.bind in
   * initViews.
   */
  @Override
  public Unbinder bind(Finder finder, PasswordActivity target, Object source) {
    return new PasswordActivityUnbinder<>(target, finder, source);
  }
}
