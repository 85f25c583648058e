/*
 * Wraps the shared floating browser view around the social site's mobile pages and adds
 * site-specific controls. getView builds the browser through FABrowser, keeps the WebView it hands
 * back, wires the toolbar buttons and applies the saved edit-bar visibility. The context menu
 * items carry numeric action codes that processContextMenu dispatches after BrowserClipboardMenu
 * has had first chance at them. Page callbacks keep the current title and url, which feed the
 * window description and the intent that opens the native app; outgoing redirect links are sent to
 * the separate browser app instead.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.apps.browser.BrowserCallback;
import com.selvalix.android.flapps.apps.browser.FABrowser;
import com.selvalix.android.flapps.apps.support.BrowserClipboardMenu;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.WindowState;
import com.selvalix.android.flapps.design.IconFactory;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import helpers.tools.android.intents.IntentResolver;
import app.floating.base.launch.ServiceStarter;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FacebookApp extends FloatingApp implements BrowserCallback {

    /**
     * Shared with the browser view; it also receives the WebView so its copy, paste and search
     * items can act on the page.
     */
    private BrowserClipboardMenu browserActions = new BrowserClipboardMenu();

    private String title = null;
    private View rootView = null;

    /**
     * Set by the callback passed to FABrowser, so it can still be null while buttons and menu
     * items are used; every use checks for that.
     */
    private WebView webView = null;
    /**
     * Last url reported through onPageInfoChanged; null until the first page reports.
     */
    private String url = null;

    @Override
    public void destroy() {

        // The paused WebView is looked up again from the root view rather than the stored field.
        browserActions.release();

        if (rootView != null) {
            try {
                WebView webView = (WebView) rootView.findViewById(R.id.browser_webView);
                // onPause is invoked by reflection and any failure is ignored, so teardown
                // continues even if the call is not available.
                Method method = Class.forName("android.webkit.WebView").getMethod(
                        "onPause");
                method.invoke(webView);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onWindowStateChanged(WindowState state) {

    }

    @Override
    public void onCloseRequested() {
        // Closes the whole floating window when the page asks to close.
        getWindow().close();
    }

    @Override
    public List<String> getBackButtonExtraActions() {
        List<String> list = new ArrayList<>();
        list.add("go_back");
        return list;
    }

    @Override
    public View getView() {

        // The callback runs once the WebView exists; it stores the view, hands it to the clipboard
        // menu and switches to the mobile user agent.
        rootView = FABrowser.getBrowserView(getContext(), browserActions,
                view -> {

                    webView = view;
                    browserActions.setWebView(view);
                    webView.getSettings().setUserAgentString(UserAgents.getMobileUserAgent());

                }, this, false, true, "http://m.facebook.com", this, "facebook");

        // Everything inside is best effort: if one of the unguarded button ids is missing, the
        // exception stops the remaining wiring and the view is still returned.
        try {

            // Home and web-search buttons are optional in the layout, so they are null-checked;
            // the others are assumed present.
            View homeButton = rootView.findViewById(R.id.eb_home);
            if (homeButton != null) {
                homeButton.setOnClickListener(v -> {
                    if (webView != null) {
                        webView.loadUrl("http://m.facebook.com");
                    }
                });
            }

            View searchWebButton = rootView.findViewById(R.id.eb_search_web);
            if (searchWebButton != null) {
                searchWebButton.setOnClickListener(v -> browserActions.onMenuItemClicked(browserActions.getSearchItem()));
            }

            rootView.findViewById(R.id.eb_back).setOnClickListener(v -> {
                if (webView != null) {
                    webView.goBack();
                }

            });

            rootView.findViewById(R.id.eb_forward).setOnClickListener(v -> {
                if (webView != null) {
                    webView.goForward();
                }

            });

            rootView.findViewById(R.id.eb_refresh).setOnClickListener(v -> {
                if (webView != null) {
                    webView.reload();
                }

            });

            rootView.findViewById(R.id.eb_search).setOnClickListener(v -> showSearchBar());

            rootView.findViewById(R.id.eb_copy).setOnClickListener(v -> {
                browserActions.onMenuItemClicked(browserActions.getCopyItem());
            });
            rootView.findViewById(R.id.eb_paste).setOnClickListener(v -> {
                browserActions.onMenuItemClicked(browserActions.getPasteItem());
            });

            // The preference defaults to true, so the edit bar starts hidden until the user turns
            // it on.
            if (Prefs.getPreferences(getContext(), "General").getBoolean("FACEBOOK_HIDE_EDITBAR", true)) {
                rootView.findViewById(R.id.app24_editbar).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.app24_editbar).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Ok, nope
        }

        return rootView;
    }

    /**
     * Extra title-bar button that navigates back in the page history.
     */
    @Override
    public CustomButton getCustom1() {
        CustomButton cb = new CustomButton();
        cb.icon = IconFactory.Companion.getIcon(getContext(), R.drawable.ai_left);
        cb.action = new ButtonAction() {
            @Override
            public void onClick() {
                if (webView != null) {
                    webView.goBack();
                }
            }
        };
        return cb;
    }

    /**
     * Action codes used here are handled in processContextMenu: 10 back, 11 forward, 12 reload, 13
     * open the native app, 14 open the fixed page, 15 find on page, 133 toggle the edit bar.
     */
    @Override
    public ContextMenu getContextMenu() {

        ContextMenu menu = new ContextMenu(getContext(), this);

        MenuItem item = new MenuItem(14, getContext().getString(R.string.app_browser_back));
        item.setAction(10);
        menu.addItem(item);

        item = new MenuItem(6, getContext().getString(R.string.app_browser_forward));
        item.setAction(11);
        menu.addItem(item);
        item = new MenuItem(15, getContext().getString(R.string.app_browser_reload));
        item.setAction(12);
        menu.addItem(item);

        // The open-in-app item is added only when some activity can handle the deep-link intent.
        if (IntentResolver.canResolve(getContext(), createFacebookAppIntent())) {
            item = new MenuItem(49, getContext().getString(R.string.app_facebook_open_main_app));
            item.setAction(13);
            menu.addItem(item);
        }

        item = new MenuItem(52, getContext().getString(R.string.universal_fa_on_social));
        item.setAction(14);
        menu.addItem(item);

        browserActions.addMenuItems(getContext(), menu, false);

        item = new MenuItem(22, getContext().getString(R.string.app_browser_find_on_page));
        item.setAction(15);
        menu.addItem(item);

        item = new MenuItem(7, getContext().getString(R.string.app_notes_hide_editbar));
        item.setAction(133);
        // The checked state mirrors the stored preference, using the same default of hidden.
        item.setChecked(Prefs.getPreferences(getContext(), "General")
                .getBoolean("FACEBOOK_HIDE_EDITBAR", true)
        );
        menu.addItem(item);

        menu.setShowDefaultItems(true);

        return menu;
    }

    @Override
    public void processContextMenu(MenuItem item) {

        // Clipboard and search items are consumed by BrowserClipboardMenu first; only unhandled
        // items reach the code checks below.
        if (browserActions.onMenuItemClicked(item)) {
            return;
        }

        if (item.getAction() == 10) {
            if (webView != null) {
                webView.goBack();
            }
        }
        if (item.getAction() == 11) {
            if (webView != null) {
                webView.goForward();
            }
        }
        if (item.getAction() == 12) {
            if (webView != null) {
                webView.reload();
            }
        }
        if (item.getAction() == 13) {
            try {
                getContext().startActivity(createFacebookAppIntent());
                // The floating window closes only when starting the activity did not throw.
                getWindow().close();
            } catch (Exception e) {
                FaLog.warn("Cannot open intent.", e);
            }
        }
        if (item.getAction() == 14) {
            if (webView != null) {
                webView.loadUrl("https://m.facebook.com/ExamplePage");
            }
        }

        if (item.getAction() == 15) {
            if (webView != null) {
                showSearchBar();
            }
        }

        if (item.getAction() == 133) {
            // Stores the item's checked state, then applies it at once so the edit bar matches the
            // saved value.
            Prefs.getPreferences(getContext(), "General")
                    .edit()
                    .putBoolean("FACEBOOK_HIDE_EDITBAR", item.isChecked())
                    .apply();
            if (item.isChecked()) {
                rootView.findViewById(R.id.app24_editbar).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.app24_editbar).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public String getCurrentDescription() {
        return title;
    }

    @Override
    public void onPageInfoChanged(String title, String url) {
        this.url = url;
        // A title that is only the site name, ignoring case and surrounding spaces, is dropped so
        // the description becomes null.
        if (title != null && title.trim().equalsIgnoreCase("facebook")) {
            this.title = null;
        } else {
            this.title = title;
        }
        // Passes true to the descriptions refresh, unlike the other apps' tick updates.
        ActivesWindow.refreshDescriptions(true);
    }

    @Override
    public boolean shouldLoadUrl(Context context, String url) {
        // Outgoing link redirects are opened in the separate browser app
        if (url.contains("facebook.com/l.php")) {
            Intent i = new Intent(context, FloatingService.class);
            i.putExtra("APPID", "browser");
            i.putExtra("APPDATA", url);
            ServiceStarter.start(context, i);
            return false;
        }
        return true;
    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(300, 400, true);
    }

    /**
     * Shows the find bar, focuses its field and clears any previous query.
     */
    private void showSearchBar() {
        View searchBar = rootView.findViewById(R.id.browser_search_bar);
        if (searchBar != null) {
            searchBar.setVisibility(View.VISIBLE);
            searchBar.findViewById(R.id.browser_search_field).requestFocus();
            ((EditText) searchBar.findViewById(R.id.browser_search_field)).setText("");
        }
    }

    /**
     * Builds a deep link that asks the native app to show the current page, falling back to the
     * desktop home page when no url has been reported yet.
     */
    public Intent createFacebookAppIntent() {

        String uri = null;
        if (url == null) {
            uri = "fb://facewebmodal/f?href=" + URLEncoder.encode("https://www.facebook.com/");
        } else {
            // The url is percent-encoded so it survives as a single query value, for example
            // a/b?c=d becomes a%2Fb%3Fc%3Dd.
            uri = "fb://facewebmodal/f?href=" + URLEncoder.encode(url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;

    }
}
