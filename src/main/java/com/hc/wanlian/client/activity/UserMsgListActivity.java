/*
 * Shows messages in three swipeable tabs, All, Unread and Read. Each page is a UserMsgFragment
 * created with its tab index, and a MagicIndicator title bar is bound to the ViewPager. Both the
 * fragment list and the indicator take their counts from tabTitles, so pages and titles stay in
 * step. The first tab shown comes from the "showflag" intent extra.
 */
package com.hc.wanlian.client.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.wanlian.client.R;
import com.hc.wanlian.client.fragment.UserMsgFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class UserMsgListActivity extends MyActivity {

    private static final String TAG = UserMsgListActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    /**
     * The list order fixes the index that each page's fragment receives in initData, and the order
     * of the titles.
     */
    private List<String> tabTitles = Arrays.asList("全部", "未读", "已读");
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private UserMsgListActivity.TabPagerAdapter pagerAdapter;
    private int initialPage;

    @Override
    protected void initLayout() {
        setContentView(R.layout.user_msg_list_activity);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_text);
        magicIndicator = findViewById(R.id.user_msg_list_magic_indicator);
        viewPager = findViewById(R.id.vp_user_msg_list_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBackButton(backButton);
        titleText.setText(R.string.user_msg_list_title);

        // Index i, from 0 to 2, is passed to UserMsgFragment.newInstance, so page i pairs with
        // title i.
        for (int i = 0; i < tabTitles.size(); i++) {
            fragments.add(UserMsgFragment.newInstance(i));
        }

        pagerAdapter = new UserMsgListActivity.TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Defaults to the first tab. ViewPager limits an out-of-range value to the nearest valid
        // page.
        initialPage = getIntent().getIntExtra("showflag", 0);

        // The indicator is bound before the jump to the first page, so it moves to that page too.
        initIndicator();

        viewPager.setCurrentItem(initialPage);
    }

    @Override
    protected void initListeners() {
        // All three callbacks are empty, and tab and page syncing is left to ViewPagerHelper.bind.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setBackgroundColor(Color.WHITE);
        // Adjust mode spreads the titles across the full width, and equal weights of 1.0 give each
        // of the three tabs a third.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title colour shifts between grey and white as the pager scrolls, and the
                // selected title is white on the filled indicator.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.c_686868));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager, and the bound indicator follows.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setFillColor(getResources().getColor(R.color.custom_tab_indicator));
                return indicator;

            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    /**
     * Serves pages from the activity's fragments list, so the page count always equals the number
     * of tabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        int pageIndex = 0;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
