package com.dh.bluelock.c;

import com.dh.bluelock.api.BlueLockScanner;

/** The scanner interface under its short name. */
public interface b extends BlueLockScanner {
}
