/* Stand-in for MagicIndicator's IPagerTitleView: one tab title. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** While scrolling towards this tab; enterPercent goes from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent);

    /** While scrolling away from this tab; leavePercent goes from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent);

    /** Bounds of the visible content (the text), in the title's own coordinates. */
    void getContentBounds(RectF out);
}
