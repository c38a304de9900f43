/*
 * Binds the settings screen's title bar and seven setting entries into the target activity, and
 * nulls them on unbind. All of them are text views except the back image. Several field names
 * differ from their ids: user_setup_suggestion_text takes setting_feedback, user_setup_about_text
 * takes setting_aboutus, user_setup_logout_text takes setting_exitLogin and user_setup_clear_text
 * takes setting_cleanmessage.
 */
package com.hc.wanlian.client.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class SetupActivityUnbinder<T extends SetupActivity> implements Unbinder {
  protected T target;

  public SetupActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // title_back and title_text use the same ids as the title bars of the device list and password
    // screens.
    target.title_back = finder.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_text = finder.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.user_setup_suggestion_text = finder.findRequiredViewAsType(source, R.id.setting_feedback, "field 'user_setup_suggestion_text'", TextView.class);
    target.setting_upgrade = finder.findRequiredViewAsType(source, R.id.setting_upgrade, "field 'setting_upgrade'", TextView.class);
    target.user_setup_about_text = finder.findRequiredViewAsType(source, R.id.setting_aboutus, "field 'user_setup_about_text'", TextView.class);
    target.user_setup_logout_text = finder.findRequiredViewAsType(source, R.id.setting_exitLogin, "field 'user_setup_logout_text'", TextView.class);
    target.user_setup_clear_text = finder.findRequiredViewAsType(source, R.id.setting_cleanmessage, "field 'user_setup_clear_text'", TextView.class);
    target.setting_personal = finder.findRequiredViewAsType(source, R.id.setting_personal, "field 'setting_personal'", TextView.class);
    target.setting_shortcut = finder.findRequiredViewAsType(source, R.id.setting_shortcut, "field 'setting_shortcut'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_back = null;
    target.title_text = null;
    target.user_setup_suggestion_text = null;
    target.setting_upgrade = null;
    target.user_setup_about_text = null;
    target.user_setup_logout_text = null;
    target.user_setup_clear_text = null;
    target.setting_personal = null;
    target.setting_shortcut = null;

    // Clearing the target last marks this binding as finished, so a later unbind throws.
    this.target = null;
  }
}
