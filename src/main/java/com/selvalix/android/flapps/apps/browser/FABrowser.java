/*
 * Builds the browser's view: it inflates the layout, configures the WebView from the JavaScript
 * and desktop flags, and forwards navigation checks, title and address changes, close requests and
 * fullscreen changes to the callback. Page alerts go first to the clipboard menu. The listener
 * receives the WebView before the start address loads.
 */
package com.selvalix.android.flapps.apps.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.support.BrowserClipboardMenu;
import com.selvalix.android.flapps.common.WindowState;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

/**
 * The browser view of the browser windows: a WebView with an edit bar (home, web search, back,
 * forward, refresh, find, copy, paste) and a find bar. It asks the callback before each
 * navigation and tells it about the page; the page's alerts carry the selection for the
 * clipboard menu.
 */
public class FABrowser {

    public interface WebViewListener {
        void onWebViewCreated(WebView view);
    }

    /**
     * desktopMode only turns on the wide viewport; every client event calls the callback, so it
     * has to be non-null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static View getBrowserView(final Context context, final BrowserClipboardMenu clipboardMenu, WebViewListener listener,
                                      FloatingApp app, boolean desktopMode, boolean javaScript, String startUrl,
                                      final BrowserCallback callback, final String name) {
        View root = LayoutInflater.from(context).inflate(R.layout.browser_view, null);
        final WebView webView = root.findViewById(R.id.browser_webView);
        webView.getSettings().setJavaScriptEnabled(javaScript);
        webView.getSettings().setUseWideViewPort(desktopMode);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Inverts the answer for WebView: shouldLoadUrl false becomes true, which tells
                // WebView the URL was handled, so the page does not load it.
                return !callback.shouldLoadUrl(context, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Title and address are reported at start, at finish and when a title arrives, so
                // the callback may get the same pair more than once.
                callback.onPageInfoChanged(view.getTitle(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageInfoChanged(view.getTitle(), url);
                // onPageLoaded comes after the info update, so the callback already has the
                // finished page's title and address.
                callback.onPageLoaded();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This event carries only the title, so the address is read from the view.
                callback.onPageInfoChanged(title, view.getUrl());
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Only alerts the clipboard menu recognises are confirmed and consumed; returning
                // false lets WebView handle the alert its default way.
                if (clipboardMenu.handleBrowserMessage(message)) {
                    result.confirm();
                    return true;
                }
                return false;
            }

            @Override
            public void onCloseWindow(WebView window) {
                callback.onCloseRequested();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The custom view itself is not attached anywhere here; only the FULLSCREEN state
                // is reported.
                callback.onWindowStateChanged(WindowState.FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                callback.onWindowStateChanged(WindowState.NORMAL);
            }
        });

        final View findBar = root.findViewById(R.id.browser_search_bar);
        EditText findField = root.findViewById(R.id.browser_search_field);
        findField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search over the field's whole text, so the highlights
                // follow every keystroke.
                webView.findAllAsync(s.toString());
            }
        });
        root.findViewById(R.id.browser_search_next).setOnClickListener(v -> webView.findNext(true));
        root.findViewById(R.id.browser_search_close).setOnClickListener(v -> {
            // Highlights are cleared before the bar hides; the field keeps its text.
            webView.clearMatches();
            findBar.setVisibility(View.GONE);
        });

        // The listener gets the WebView before loadUrl, so changes it makes apply to the first
        // page load.
        listener.onWebViewCreated(webView);
        FaLog.info("Browser {} opens {}", name, startUrl);
        webView.loadUrl(startUrl);
        return root;
    }
}
