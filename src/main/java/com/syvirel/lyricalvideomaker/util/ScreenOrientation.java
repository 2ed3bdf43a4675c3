/*
 * Only these three cases exist, so code that switches on them has no upside-down portrait value.
 */
package com.syvirel.lyricalvideomaker.util;

/**
 * The device orientations a rotating view follows.
 */
public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE, LANDSCAPE_REVERSE
}
