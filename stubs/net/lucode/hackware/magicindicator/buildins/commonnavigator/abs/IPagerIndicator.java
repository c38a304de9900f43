/* Stand-in for MagicIndicator's IPagerIndicator: the mark that follows the selected tab. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

import java.util.List;

public interface IPagerIndicator {

    /** The content bounds of each title, in the navigator's coordinates. */
    void onPositionDataProvide(List<RectF> contentBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The pager's page is position: the mark moves straight to its title. */
    void onPageSelected(int position);
}
