package com.selvalix.android.flapps.apps.browser;

import android.content.Context;

import com.selvalix.android.flapps.common.WindowState;

/**
 * What the app hosting an FABrowser view hears from it.
 */
public interface BrowserCallback {

    /**
     * Asked before each navigation; false keeps the page from loading the address.
     */
    boolean shouldLoadUrl(Context context, String url);

    void onPageInfoChanged(String title, String url);

    void onPageLoaded();

    void onCloseRequested();

    void onWindowStateChanged(WindowState state);
}
