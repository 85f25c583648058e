package com.selvalix.android.flapps.common;

/**
 * How a page shows its content: in the window, or as a full-screen view (a video).
 */
public enum WindowState {
    NORMAL,
    FULLSCREEN
}
