/*
 * Populates the password screen's fields on the target activity: a back image, a title, five text
 * views describing a visit code and three buttons. Lookups run in declaration order through the
 * Finder, and each one checks the view's class. unbind nulls the same ten fields before releasing
 * the target. Calling unbind a second time throws IllegalStateException instead of passing
 * silently.
 */
package com.hc.wanlian.client.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class PasswordActivityUnbinder<T extends PasswordActivity> implements Unbinder {
  protected T target;

  public PasswordActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.title_back = finder.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_text = finder.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.visit_code_label = finder.findRequiredViewAsType(source, R.id.visit_code_label, "field 'visit_code_label'", TextView.class);
    target.visit_code = finder.findRequiredViewAsType(source, R.id.visit_code, "field 'visit_code'", TextView.class);
    target.visit_position = finder.findRequiredViewAsType(source, R.id.visit_position, "field 'visit_position'", TextView.class);
    target.visit_reason = finder.findRequiredViewAsType(source, R.id.visit_reason, "field 'visit_reason'", TextView.class);
    target.valid_date = finder.findRequiredViewAsType(source, R.id.valid_date, "field 'valid_date'", TextView.class);
    // The three buttons are typed as Button, so the layout must declare a Button or a subclass at
    // these ids or binding fails.
    target.password_yes = finder.findRequiredViewAsType(source, R.id.password_yes, "field 'password_yes'", Button.class);
    target.password_sms_send = finder.findRequiredViewAsType(source, R.id.password_sms_send, "field 'password_sms_send'", Button.class);
    target.password_qq_share = finder.findRequiredViewAsType(source, R.id.password_qq_share, "field 'password_qq_share'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound/unbound flag: null means the fields were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_back = null;
    target.title_text = null;
    target.visit_code_label = null;
    target.visit_code = null;
    target.visit_position = null;
    target.visit_reason = null;
    target.valid_date = null;
    target.password_yes = null;
    target.password_sms_send = null;
    target.password_qq_share = null;

    this.target = null;
  }
}
