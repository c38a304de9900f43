/* Stand-in for ShortcutLib's ShortcutUtils (com.xys.shortcut_lib): asks the launcher to pin a
 * shortcut through android.content.pm.ShortcutManager. */
package com.xys.shortcut_lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.util.UUID;

public class ShortcutUtils {

    /**
     * A shortcut named name with the given icon that starts actionIntent. Without
     * allowRepeat the shortcut's id is its name, so asking again pins the same shortcut.
     */
    public static void addShortcut(Context context, Intent actionIntent, String name, boolean allowRepeat, Bitmap icon) {
        String id = allowRepeat ? name + "#" + UUID.randomUUID() : name;
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, id)
                .setShortLabel(name)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(actionIntent)
                .build();
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        shortcutManager.requestPinShortcut(shortcut, null);
    }
}
