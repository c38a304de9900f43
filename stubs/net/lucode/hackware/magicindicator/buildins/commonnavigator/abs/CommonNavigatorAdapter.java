/* Stand-in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator.buildins.
 * commonnavigator.abs): supplies the navigator's tabs. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    /** number of tabs */
    public abstract int getCount();

    /** the title of tab index */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** the indicator drawn behind the titles */
    public abstract IPagerIndicator getIndicator(Context context);

    /** share of the width in adjust mode */
    public float getTitleWeight(Context context, int index) {
        return 1;
    }
}
