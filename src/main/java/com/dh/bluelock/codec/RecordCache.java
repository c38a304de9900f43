package com.dh.bluelock.codec;

import java.util.HashMap;

// lookup table of LockCodec (LockCodec.lookup)
public class RecordCache extends HashMap<Object, Object> {
}
