/*
 * Returns fixed, fully opaque ARGB colours and a normal text size. Each getter returns a constant.
 */
package com.selvalix.android.flapps;

/**
 * Colours and text size the floating apps draw with.
 */
public class FaTheme {

    public int getAppContent() { return 0xFFFAFAFA; }

    public int getAppAccent() { return 0xFF1E88E5; }

    public int getAppText() { return 0xFF212121; }

    public int getAppButtonLightText() { return 0xFF212121; }

    public int getAppPanelText() { return 0xFF424242; }

    public int getAppRedText() { return 0xFFD32F2F; }

    public float getFontSizeNormal() { return 14f; }
}
