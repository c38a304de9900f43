/* Stand-in for gif-drawable's GifDrawable (pl.droidsonroids.gif): a drawable that shows the first
 * frame of a GIF resource, decoded with BitmapFactory. No animation is played, so start/stop only
 * switch the running state and setLoopCount has no loops to count. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decodeFirstFrame(res, id));
    }

    private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
        Bitmap frame = BitmapFactory.decodeResource(res, id);
        if (frame == null) {
            throw new IOException("无法解码GIF资源: " + res.getResourceName(id));
        }
        return frame;
    }

    public void setLoopCount(int loopCount) {
        // one frame: nothing loops
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
