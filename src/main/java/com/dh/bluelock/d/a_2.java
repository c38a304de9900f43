package com.dh.bluelock.d;

import android.content.Context;

import com.dh.bluelock.core.BleScanner;

/** The lock manager under its short name; the shared instance is of this class. */
public class a_2 extends BleScanner {

    public a_2(Context context) {
        super(context);
    }

    /** getInstance */
    public static a_2 b(Context context) {
        return (a_2) getInstance(context);
    }

    /** releaseInstance */
    public static void b() {
        releaseInstance();
    }
}
