/*
 * Implements ButterKnife's ViewBinder for VisitorsActivity: bind delegates to bindActivity, which
 * builds a VisitorsActivityBinding that serves as the returned Unbinder.
 */
package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VisitorsActivity_ViewBinder implements ViewBinder<VisitorsActivity> {
  @Override public Unbinder bind(Finder finder, VisitorsActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, VisitorsActivity target, Object source) {
    return new VisitorsActivityBinding<>(target, finder, source);
  }
}
