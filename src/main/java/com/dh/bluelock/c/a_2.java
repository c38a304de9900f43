package com.dh.bluelock.c;

import com.dh.bluelock.api.BleCallback;

/** The callback base class under its short name. */
public abstract class a_2 extends BleCallback {
}
