/*
 * Attaches the registration screen's five edit fields and three text views to the target activity,
 * and clears them in unbind. Most ids carry a login_ prefix while the fields are named for
 * registration. For example, register_pwd_confirm_edit takes login_et_password2 and register_text
 * takes login_bt_login, so the mapping here is the only link between them.
 */
package com.hc.wanlian.client.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class RegisterActivityUnbinder<T extends RegisterActivity> implements Unbinder {
  protected T target;

  public RegisterActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Lookups run in the same order as the clearing below; construction stops at the first view
    // that is missing or of the wrong class.
    target.member_name_edit = finder.findRequiredViewAsType(source, R.id.login_et_name, "field 'member_name_edit'", EditText.class);
    target.register_pwd_edit = finder.findRequiredViewAsType(source, R.id.login_et_password, "field 'register_pwd_edit'", EditText.class);
    target.register_pwd_confirm_edit = finder.findRequiredViewAsType(source, R.id.login_et_password2, "field 'register_pwd_confirm_edit'", EditText.class);
    target.register_moblie_phone_edit = finder.findRequiredViewAsType(source, R.id.login_et_tel, "field 'register_moblie_phone_edit'", EditText.class);
    target.register_message_edit = finder.findRequiredViewAsType(source, R.id.login_et_code, "field 'register_message_edit'", EditText.class);
    target.register_text = finder.findRequiredViewAsType(source, R.id.login_bt_login, "field 'register_text'", TextView.class);
    target.register_get_message = finder.findRequiredViewAsType(source, R.id.register_get_message, "field 'register_get_message'", TextView.class);
    target.register_login = finder.findRequiredViewAsType(source, R.id.register_login, "field 'register_login'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.member_name_edit = null;
    target.register_pwd_edit = null;
    target.register_pwd_confirm_edit = null;
    target.register_moblie_phone_edit = null;
    target.register_message_edit = null;
    target.register_text = null;
    target.register_get_message = null;
    target.register_login = null;

    this.target = null;
  }
}
