package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * A {@link ViewBinder} to help you inject view references and bind event listeners into
 * {@link com.hc.wanlian.client.activity.MainFrameActivity}.
 */
public final class MainFrameActivity_ViewBinder implements ViewBinder<MainFrameActivity> {
  /**
   * Each bind call returns a new unbinder, with target, finder and source passed straight through.
   */
  @Override
  public Unbinder bind(Finder finder, MainFrameActivity target, Object source) {
    return new MainFrameActivityUnbinder<>(target, finder, source);
  }
}
