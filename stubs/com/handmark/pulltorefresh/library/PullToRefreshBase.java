/* Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
 * vertical layout around a refreshable view. Pulling down while the view is at its top and letting
 * go past the threshold, or calling setRefreshing(), shows the refreshing state and calls the
 * OnRefreshListener; onRefreshComplete() ends that state. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Drag distance is divided by this, so the header follows the finger at half speed. */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;

    private final int touchSlop;
    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a downward drag pulls. */
    protected abstract boolean isReadyForPull();

    /** Shows the header pulled by the given distance in pixels (0 hides it). */
    protected abstract void onPull(int distance, boolean pastThreshold);

    /** Shows or hides the header's refreshing state. */
    protected abstract void onRefreshingChanged(boolean refreshing);

    /** Distance to pull past before letting go starts a refresh. */
    protected abstract int getRefreshThreshold();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Enters the refreshing state and calls the listener, as letting go of a pull does. */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        onRefreshingChanged(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        onRefreshingChanged(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && event.getY() - initialY > touchSlop && isReadyForPull()) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || !beingDragged) {
            return false;
        }
        int distance = Math.max(0, Math.round((event.getY() - initialY) / FRICTION));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onPull(distance, distance >= getRefreshThreshold());
                return true;
            case MotionEvent.ACTION_UP:
                beingDragged = false;
                onPull(0, false);
                if (distance >= getRefreshThreshold()) {
                    setRefreshing();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                onPull(0, false);
                return true;
        }
        return true;
    }
}
