/*
 * Binds a SetupActivity by returning a SetupActivityUnbinder built from the given target, finder
 * and source.
 */
package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetupActivity_ViewBinder implements ViewBinder<SetupActivity> {
  @Override
  public Unbinder bind(Finder finder, SetupActivity target, Object source) {
    return new SetupActivityUnbinder<>(target, finder, source);
  }
}
