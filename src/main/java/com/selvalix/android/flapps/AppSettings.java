package com.selvalix.android.flapps;

/**
 * Window size of an app in dp, and whether the user may resize it.
 */
public class AppSettings {

    private final int width;
    private final int height;
    private final boolean resizable;

    public AppSettings(int width, int height, boolean resizable) {
        this.width = width;
        this.height = height;
        this.resizable = resizable;
    }

    public AppSettings(boolean resizable) {
        this(250, 300, resizable);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public boolean isResizable() { return resizable; }
}
