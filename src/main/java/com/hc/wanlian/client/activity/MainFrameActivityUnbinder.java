/*
 * Attaches nineteen views of the main screen to the target activity's fields when constructed, and
 * releases them in unbind. Each lookup goes through the Finder with the view id, a field
 * description for error messages and the expected class. A missing or mistyped view makes
 * construction fail before later fields are set. unbind clears every field bound here and then the
 * target, so the two lists must stay in step when a view is added or removed.
 */
package com.hc.wanlian.client.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.ui.ab.AbSlidingPlayView;

public class MainFrameActivityUnbinder<T extends MainFrameActivity> implements Unbinder {
  /**
   * Activity whose fields were filled; it is null after unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  public MainFrameActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mSet = finder.findRequiredViewAsType(source, R.id.bt_set, "field 'mSet'", Button.class);
    target.mBanner = finder.findRequiredViewAsType(source, R.id.main_banner, "field 'mBanner'", ImageView.class);
    target.mLocation = finder.findRequiredViewAsType(source, R.id.main_location, "field 'mLocation'", TextView.class);
    target.mDevices = finder.findRequiredViewAsType(source, R.id.main_device, "field 'mDevices'", TextView.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.main_title, "field 'mTitle'", TextView.class);
    target.mKey = finder.findRequiredViewAsType(source, R.id.main_key, "field 'mKey'", TextView.class);
    target.mSend = finder.findRequiredViewAsType(source, R.id.main_send_password, "field 'mSend'", TextView.class);
    target.mTel = finder.findRequiredViewAsType(source, R.id.main_tel, "field 'mTel'", TextView.class);
    // Looked up without a class argument, so any View type at this id is accepted and no cast is
    // checked.
    target.mAnnouncement = finder.findRequiredView(source, R.id.main_announcement, "field 'mAnnouncement'");
    target.mAnnouncementIcon = finder.findRequiredViewAsType(source, R.id.main_announcement_icon, "field 'mAnnouncementIcon'", ImageView.class);
    target.main_notice_enter_layout = finder.findRequiredViewAsType(source, R.id.main_notice_enter_layout, "field 'main_notice_enter_layout'", LinearLayout.class);
    target.mNoticeIcon = finder.findRequiredViewAsType(source, R.id.main_notice_text_icon, "field 'mNoticeIcon'", ImageView.class);
    target.mNoticeOne = finder.findRequiredViewAsType(source, R.id.main_notice_one, "field 'mNoticeOne'", TextView.class);
    target.mNoticeMore = finder.findRequiredViewAsType(source, R.id.main_notice_more, "field 'mNoticeMore'", TextView.class);
    target.main_center_image = finder.findRequiredViewAsType(source, R.id.main_center_image, "field 'main_center_image'", ImageView.class);
    target.mNoticeListView = finder.findRequiredViewAsType(source, R.id.main_notice_list_view, "field 'mNoticeListView'", ListView.class);
    target.mOpen = finder.findRequiredViewAsType(source, R.id.main_open_door, "field 'mOpen'", Button.class);
    target.mOpendoorSuccess = finder.findRequiredViewAsType(source, R.id.main_opendoor_success, "field 'mOpendoorSuccess'", ImageView.class);
    // The field named viewPager is bound to the custom AbSlidingPlayView with id viewPager_menu,
    // not to a platform ViewPager.
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager_menu, "field 'viewPager'", AbSlidingPlayView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second call, since the first one leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSet = null;
    target.mBanner = null;
    target.mLocation = null;
    target.mDevices = null;
    target.mTitle = null;
    target.mKey = null;
    target.mSend = null;
    target.mTel = null;
    target.mAnnouncement = null;
    target.mAnnouncementIcon = null;
    target.main_notice_enter_layout = null;
    target.mNoticeIcon = null;
    target.mNoticeOne = null;
    target.mNoticeMore = null;
    target.main_center_image = null;
    target.mNoticeListView = null;
    target.mOpen = null;
    target.mOpendoorSuccess = null;
    target.viewPager = null;

    // Dropping the reference stops this unbinder from keeping the activity reachable.
    this.target = null;
  }
}
