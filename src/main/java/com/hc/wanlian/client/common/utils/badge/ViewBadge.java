/*
 * Attaches a count badge to one target view. The count goes through setCount and can be chained
 * into show or showWithMargins. Both of those lazily create a single BadgeView using the
 * application's current activity, attach it to the target, set its background, and set its text
 * from getBadgeText. A null count gives null text, and anything from 100 up is capped at "99+".
 */
package com.hc.wanlian.client.common.utils.badge;

import android.content.Context;
import android.view.View;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.common.MyApplication;
import com.hc.wanlian.client.common.ui.BadgeView;

public class ViewBadge {
    private View targetView;
    private Integer count;
    private BadgeView badgeView;

    public ViewBadge(View targetView) {
        this.targetView = targetView;
    }

    /**
     * For example, a count of 7 gives "7", 99 gives "99", and 100 or 250 give "99+". A null count
     * returns null rather than an empty string.
     */
    public final String getBadgeText() {
        if (count == null) {
            return null;
        } else {
            return count >= 100 ? "99+" : count.toString();
        }
    }

    public final ViewBadge setCount(Integer count) {
        this.count = count;
        return this;
    }

    public final ViewBadge show() {
        // The context comes from the application's current activity at the time of the call, not
        // from the target view.
        Context ctx = MyApplication.getMyInstance().getMyActivity();
        // The badge view is built once and reused, so later calls update the same badge, and it
        // keeps the context from the first call.
        if(badgeView == null) badgeView = new BadgeView(ctx);
        badgeView.setTargetView(targetView);
        badgeView.setBadgeBackground(45, ctx.getResources().getColor(R.color.product_detail_buy_now_bg));
        badgeView.setBadgeCount(getBadgeText());
        return this;
    }

    /**
     * Works like show, but also applies the four margin values and uses the common badge colour
     * resource instead of the buy-now colour.
     */
    public final ViewBadge showWithMargins(int x, int y, int centerX, int centerY) {
        Context ctx = MyApplication.getMyInstance().getMyActivity();
        if(badgeView == null) badgeView = new BadgeView(ctx);
        badgeView.setTargetView(targetView);
        badgeView.setBadgeMargin(x,y,centerX,centerY);
        badgeView.setBadgeBackground(45, ctx.getResources().getColor(R.color.common_badge_view_bg));
        badgeView.setBadgeCount(getBadgeText());
        return this;
    }
}
