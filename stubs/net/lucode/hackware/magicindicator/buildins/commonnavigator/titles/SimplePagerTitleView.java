/* Stand-in for MagicIndicator's SimplePagerTitleView (net.lucode.hackware.magicindicator.buildins.
 * commonnavigator.titles): a centred one-line tab text in the normal colour, or the selected colour
 * for the selected tab. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    protected int normalColor;
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent) {
    }

    @Override
    public void getContentBounds(RectF out) {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float textWidth = Math.min(getPaint().measureText(getText().toString()),
                getWidth() - getPaddingLeft() - getPaddingRight());
        float textHeight = metrics.bottom - metrics.top;
        float left = (getWidth() - textWidth) / 2;
        float top = (getHeight() - textHeight) / 2;
        out.set(left, top, left + textWidth, top + textHeight);
    }
}
