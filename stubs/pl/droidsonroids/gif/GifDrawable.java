/* Stand-in for gif-drawable's GifDrawable under its real name (pl.droidsonroids.gif): the members
 * are in the obfuscated name c, which callers use for the same class. */
package pl.droidsonroids.gif;

import android.content.res.Resources;

import java.io.IOException;

public class GifDrawable extends c {

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, id);
    }
}
