/* Stand-in for gif-drawable's GifImageView (pl.droidsonroids.gif): an ImageView that layouts can
 * inflate; the code sets its drawable (a GifDrawable) itself. */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
