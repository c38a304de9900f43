/*
 * Binds the single success image of the door-opening screen into the target activity and clears it
 * on unbind, throwing if unbind is called twice.
 */
package com.hc.wanlian.client.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

import pl.droidsonroids.gif.GifImageView;

public class OpenDoorActivityUnbinder<T extends OpenDoorActivity> implements Unbinder {
  protected T target;

  public OpenDoorActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Same id as the main screen's success image, but here the view must be a GifImageView.
    target.mOpendoorSuccess = finder.findRequiredViewAsType(source, R.id.main_opendoor_success, "field 'mOpendoorSuccess'", GifImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOpendoorSuccess = null;

    this.target = null;
  }
}
