/* Stand-in for MagicIndicator's ViewPagerHelper (net.lucode.hackware.magicindicator, obfuscated
 * name d): a(indicator, pager) makes the pager's page changes drive the indicator. */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class d {

    /** bind */
    public static void a(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
