package com.hc.wanlian.client.common.ui.ab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Banner pager: shows the added views as pages, moves to the next page every sleepTime ms while
 * playing, and reports a tapped page to the item click listener.
 */
public class AbSlidingPlayView extends FrameLayout {
    /** After the last page, play type 1 starts again at the first page. */
    private static final int PLAY_TYPE_LOOP = 1;

    private final ViewPager pager;
    private final ArrayList<View> pages = new ArrayList<View>();
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = pages.get(position);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are replaced as a whole, so every page is rebuilt after a change.
            return POSITION_NONE;
        }
    };

    private int playType = PLAY_TYPE_LOOP;
    private int sleepTime = 5000;
    private boolean playing = false;
    private AbOnItemClickListener itemClickListener;

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            int count = pages.size();
            if (!playing || count == 0) {
                return;
            }
            int next = pager.getCurrentItem() + 1;
            if (next >= count) {
                if (playType != PLAY_TYPE_LOOP) {
                    // Other play types stop at the last page.
                    playing = false;
                    return;
                }
                next = 0;
            }
            pager.setCurrentItem(next, next != 0);
            postDelayed(this, sleepTime);
        }
    };

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(pagerAdapter);
        super.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * @param sleepTime ms each page stays before the next one
     */
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * Adds the views as pages after the current ones. The list is copied; the views must not
     * have a parent.
     */
    public void addViews(ArrayList<View> views) {
        pages.addAll(views);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes all pages (the pager itself stays).
     */
    @Override
    public void removeAllViews() {
        pages.clear();
        pagerAdapter.notifyDataSetChanged();
    }

    public void startPlay() {
        removeCallbacks(playNext);
        playing = true;
        postDelayed(playNext, sleepTime);
    }

    public void stopPlay() {
        playing = false;
        removeCallbacks(playNext);
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        itemClickListener = listener;
    }
}
