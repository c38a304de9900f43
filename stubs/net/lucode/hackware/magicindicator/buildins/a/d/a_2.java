/* Stand-in for MagicIndicator's ColorTransitionPagerTitleView (net.lucode.hackware.magicindicator,
 * obfuscated as buildins.a.d.a_2): a tab title whose colour blends between normal and selected as
 * the pager scrolls towards or away from it. */
package net.lucode.hackware.magicindicator.buildins.a.d;

import android.animation.ArgbEvaluator;
import android.content.Context;

public class a_2 extends b {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    public a_2(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, normalColor, selectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, selectedColor, normalColor));
    }
}
