package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PasswordActivity_ViewBinder implements ViewBinder<PasswordActivity> {
  /**
   * Generated binder. It only builds PasswordActivity_ViewBinding for ButterKnife.bind in
   * initViews.
   */
  @Override
  public Unbinder bind(Finder finder, PasswordActivity target, Object source) {
    return new PasswordActivity_ViewBinding<>(target, finder, source);
  }
}
