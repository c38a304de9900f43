/*
 * Wires the login screen's two edit fields and three text views into the target activity when
 * constructed, and nulls them in unbind. Field names and view ids differ: login_name_edit receives
 * enter_et_tel and login_text receives enter_bt_enter. A layout change must therefore be mirrored
 * here by id. A second unbind throws because target is already null.
 */
package com.hc.wanlian.client.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class LoginActivityUnbinder<T extends LoginActivity> implements Unbinder {
  protected T target;

  public LoginActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.login_name_edit = finder.findRequiredViewAsType(source, R.id.enter_et_tel, "field 'login_name_edit'", EditText.class);
    target.login_pwd_edit = finder.findRequiredViewAsType(source, R.id.enter_et_password, "field 'login_pwd_edit'", EditText.class);
    target.login_text = finder.findRequiredViewAsType(source, R.id.enter_bt_enter, "field 'login_text'", TextView.class);
    target.register_title = finder.findRequiredViewAsType(source, R.id.enter_tv_login, "field 'register_title'", TextView.class);
    target.login_forget_password = finder.findRequiredViewAsType(source, R.id.enter_tv_forget, "field 'login_forget_password'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.login_name_edit = null;
    target.login_pwd_edit = null;
    target.login_text = null;
    target.register_title = null;
    target.login_forget_password = null;

    this.target = null;
  }
}
