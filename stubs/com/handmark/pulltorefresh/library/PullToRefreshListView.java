/* Stand-in for Android-PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library):
 * wraps a ListView whose first row is a non-selectable header holding the pull/refresh hint, which
 * is why list item positions start at 1 for the callers. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView hint;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Unlike the library, which gives this list the id android.R.id.list, the stub leaves it
        // with no id.
        ListView listView = new ListView(context, attrs);
        // The attributes are the wrapper's, so its id must not be copied onto the list.
        listView.setId(View.NO_ID);

        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setVisibility(View.GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void onPull(int distance, boolean pastThreshold) {
        if (distance <= 0) {
            setHint(0, null);
        } else {
            // The stub fixes these labels, unlike the library, which takes them from its string
            // resources and lets them be changed at run time.
            setHint(distance, pastThreshold ? "松开刷新" : "下拉刷新");
        }
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        if (refreshing) {
            setHint(getRefreshThreshold(), "正在刷新...");
        } else {
            setHint(0, null);
        }
    }

    @Override
    protected int getRefreshThreshold() {
        return Math.round(48 * getResources().getDisplayMetrics().density);
    }

    private void setHint(int height, CharSequence text) {
        hint.setText(text);
        hint.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hint.getLayoutParams();
        params.height = height;
        hint.setLayoutParams(params);
    }
}
