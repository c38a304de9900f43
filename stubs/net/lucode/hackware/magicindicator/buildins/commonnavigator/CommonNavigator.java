/* Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator.buildins.
 * commonnavigator): a row of tab titles from its adapter with the adapter's indicator behind them.
 * In adjust mode the titles share the width by weight. Page events from the MagicIndicator move
 * the indicator and recolour the titles: a drag is followed, a selected page is shown at once. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean attached;

    private LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private IPagerIndicator indicator;

    private int selectedIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /** Set when a page is selected while the pager still moves; its scroll is then not followed. */
    private boolean settlingToSelection;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        if (attached) {
            build();
        }
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) {
            build();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        build();
    }

    private void build() {
        removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int count = adapter.getCount();
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }

        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // The titles sit in a plain LinearLayout, so outside adjust mode a row wider than the
        // navigator cannot be scrolled, unlike the library, which puts them in a
        // HorizontalScrollView.
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titles.add(title);
            LinearLayout.LayoutParams params;
            if (adjustMode) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, adapter.getTitleWeight(context, i));
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            titleContainer.addView((View) title, params);
        }
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        snapTitles();
        if (indicator != null) {
            indicator.onPageSelected(selectedIndex);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<RectF> bounds = new ArrayList<>();
        for (IPagerTitleView title : titles) {
            View view = (View) title;
            RectF rect = new RectF();
            title.getContentBounds(rect);
            rect.offset(titleContainer.getLeft() + view.getLeft(), titleContainer.getTop() + view.getTop());
            bounds.add(rect);
        }
        indicator.onPositionDataProvide(bounds);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While settling to a selected page this stub drops the scroll for both indicator and
        // titles, unlike the library's navigator, which passes every scroll on to its indicator.
        if (settlingToSelection) {
            return;
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (positionOffset > 0 && position + 1 < titles.size()) {
            int count = titles.size();
            titles.get(position).onLeave(position, count, positionOffset);
            titles.get(position + 1).onEnter(position + 1, count, positionOffset);
        }
    }

    /**
     * The selected tab is shown at once (e.g. on a tab click); the scroll that brings the pager to
     * the page is not followed. A drag is followed until a page is selected.
     */
    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        settlingToSelection = scrollState != ViewPager.SCROLL_STATE_IDLE;
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        snapTitles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state != ViewPager.SCROLL_STATE_SETTLING) {
            settlingToSelection = false;
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (indicator != null) {
                indicator.onPageSelected(selectedIndex);
            }
            snapTitles();
        }
    }

    private void snapTitles() {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
    }
}
