package com.dh.bluelock.codec;

// switches LockCodec.logDebug on or off
public final class DebugConfig {

	public static boolean enabled = false;
}
