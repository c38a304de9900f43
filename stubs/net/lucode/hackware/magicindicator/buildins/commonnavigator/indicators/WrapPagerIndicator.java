/* Stand-in for MagicIndicator's WrapPagerIndicator (net.lucode.hackware.magicindicator.buildins.
 * commonnavigator.indicators): a rounded block in the fill colour wrapped around the selected
 * title's text, sliding between titles as the pager scrolls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final int horizontalPadding;
    private final int verticalPadding;

    private List<RectF> positions = new ArrayList<>();
    private int position;
    private float positionOffset;

    public WrapPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalPadding = Math.round(10 * density);
        verticalPadding = Math.round(6 * density);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions.isEmpty()) {
            return;
        }
        int index = Math.min(Math.max(position, 0), positions.size() - 1);
        RectF current = positions.get(index);
        RectF next = index + 1 < positions.size() ? positions.get(index + 1) : current;
        float offset = positionOffset;
        drawRect.set(current.left + (next.left - current.left) * offset - horizontalPadding,
                current.top + (next.top - current.top) * offset - verticalPadding,
                current.right + (next.right - current.right) * offset + horizontalPadding,
                current.bottom + (next.bottom - current.bottom) * offset + verticalPadding);
        float radius = drawRect.height() / 2;
        canvas.drawRoundRect(drawRect, radius, radius, paint);
    }

    @Override
    public void onPositionDataProvide(List<RectF> contentBounds) {
        positions = contentBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /** Moves straight to the selected page's title. */
    @Override
    public void onPageSelected(int position) {
        // In this stub the mark jumps to the title, unlike the library's WrapPagerIndicator, whose
        // onPageSelected does nothing and which moves only with the scroll.
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }
}
