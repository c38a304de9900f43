/*
 * Binds the views of the visitors screen into fields of the target activity, in the style of
 * Butter Knife. The constructor asks the Finder for each required view by resource id and writes
 * it into the matching field of target. unbind later sets those same fields to null and drops the
 * target. The calls must come in order: construct once, then unbind once, because a second unbind
 * throws.
 */
package com.hc.wanlian.client.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;

public class VisitorsActivityBinding<T extends VisitorsActivity> implements Unbinder {
  /**
   * Holds the activity whose fields were filled. It stays set until unbind, and null afterwards is
   * how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each lookup goes through Butter Knife's findRequiredViewAsType, which throws if a view is
   * missing or has the wrong type. The quoted field description becomes part of that error
   * message, so a layout change that drops an id fails here, at bind time.
   */
  public VisitorsActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title_back = finder.findRequiredViewAsType(source, R.id.title_back, "field 'title_back'", ImageView.class);
    target.title_text = finder.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.title_filter = finder.findRequiredViewAsType(source, R.id.title_filter, "field 'title_filter'", TextView.class);
    target.visitors_choose_house_layout = finder.findRequiredViewAsType(source, R.id.visitors_choose_house_layout, "field 'visitors_choose_house_layout'", LinearLayout.class);
    target.visitors_choose_house = finder.findRequiredViewAsType(source, R.id.visitors_choose_house, "field 'visitors_choose_house'", TextView.class);
    // From here on, several field names differ from their ids (visitors_today goes into mToday,
    // rg_a into mRg_a). The description string names the field, not the id.
    target.mToday = finder.findRequiredViewAsType(source, R.id.visitors_today, "field 'mToday'", RadioButton.class);
    target.mTomorrow = finder.findRequiredViewAsType(source, R.id.visitors_tomorrow, "field 'mTomorrow'", RadioButton.class);
    target.mRg_a = finder.findRequiredViewAsType(source, R.id.rg_a, "field 'mRg_a'", RadioGroup.class);
    target.mRg_b = finder.findRequiredViewAsType(source, R.id.rg_b, "field 'mRg_b'", RadioGroup.class);
    target.mRadioG_day = finder.findRequiredViewAsType(source, R.id.radiog_day, "field 'mRadioG_day'", RadioGroup.class);
    target.mDate = finder.findRequiredViewAsType(source, R.id.visitors_date, "field 'mDate'", TextView.class);
    target.visitors_choose_active_time_layout = finder.findRequiredViewAsType(source, R.id.visitors_choose_active_time_layout, "field 'visitors_choose_active_time_layout'", LinearLayout.class);
    target.visitors_choose_active_time = finder.findRequiredViewAsType(source, R.id.visitors_choose_active_time, "field 'visitors_choose_active_time'", TextView.class);
    target.mYes = finder.findRequiredViewAsType(source, R.id.visitors_yes, "field 'mYes'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, which would otherwise null the fields of an activity that
    // was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title_back = null;
    target.title_text = null;
    target.title_filter = null;
    target.visitors_choose_house_layout = null;
    target.visitors_choose_house = null;
    target.mToday = null;
    target.mTomorrow = null;
    target.mRg_a = null;
    target.mRg_b = null;
    target.mRadioG_day = null;
    target.mDate = null;
    target.visitors_choose_active_time_layout = null;
    target.visitors_choose_active_time = null;
    target.mYes = null;

    // Releasing the target reference also arms the guard above for any later call.
    this.target = null;
  }
}
