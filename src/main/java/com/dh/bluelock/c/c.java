package com.dh.bluelock.c;

import com.dh.bluelock.api.BleCommander;

/** The command interface under its short name. */
public interface c extends BleCommander {
}
