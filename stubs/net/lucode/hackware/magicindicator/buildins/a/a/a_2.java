/* Stand-in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator,
 * obfuscated as buildins.a.a.a_2): supplies the navigator's tabs. */
package net.lucode.hackware.magicindicator.buildins.a.a;

import android.content.Context;

public abstract class a_2 {

    /** getCount: number of tabs. */
    public abstract int a();

    /** getTitleView: the title of tab index. */
    public abstract d a(Context context, int index);

    /** getIndicator: the indicator drawn behind the titles. */
    public abstract c a(Context context);

    /** getTitleWeight: share of the width in adjust mode. */
    public float b(Context context, int index) {
        return 1;
    }
}
