package com.dh.bluelock.codec;

import java.util.HashMap;

// values kept in memory for LockCodec (LockCodec.cache)
public class MemoryCache extends HashMap<Object, Object> {
}
