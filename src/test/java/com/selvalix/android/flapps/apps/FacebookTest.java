/*
 * Robolectric tests for a window that wraps a WebView on a mobile social site. They check what the
 * window loads, how its context menu drives the page, how redirect links are handed to the browser
 * app, how page titles become the window description, and how BrowserClipboardMenu reacts to
 * messages sent from page script. Menu items are looked up by their text through item. The
 * WebView's Robolectric shadow supplies the last loaded URL, the back and reload counts, and the
 * installed clients.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.apps.support.BrowserClipboardMenu;
import com.selvalix.android.flappsfull.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Returns the first menu item whose text matches exactly; when none matches, the test fails
     * with the missing text as the message.
     */
    private MenuItem item(FloatingWindow window, String text) {
        List<MenuItem> items = window.info.app.getContextMenu().getItems();
        for (MenuItem item : items) if (item.getText().equals(text)) return item;
        throw new AssertionError(text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWindowLoadsTheMobilePageAndItsMenuDrivesIt() {
        host.send("facebook", null);
        FloatingWindow window = Host.window("facebook");
        WebView web = Host.find(window.getRootView(), WebView.class, 0);
        // The mobile site is loaded over plain http, and the user agent string carries "Mobile".
        assertEquals("http://m.facebook.com", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("Mobile"));
        // The edit bar starts hidden.
        assertEquals(View.GONE, window.getRootView().findViewById(R.id.app24_editbar).getVisibility());

        // Without setCanGoBack(true) the Back item would have nothing to go back to; with it, one
        // goBack call is expected, along with one reload.
        shadowOf(web).setCanGoBack(true);
        window.info.app.getContextMenu().select(item(window, "Back"));
        window.info.app.getContextMenu().select(item(window, "Reload"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        window.info.app.getContextMenu().select(item(window, "Find on page"));
        assertEquals(View.VISIBLE, window.getRootView().findViewById(R.id.browser_search_bar).getVisibility());

        // At this point selecting "Hide edit bar" makes the bar visible, since the bar starts
        // hidden.
        window.info.app.getContextMenu().select(item(window, "Hide edit bar"));
        View bar = window.getRootView().findViewById(R.id.app24_editbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper();
        // Scrolling far right and checking each button with shownWhole shows that the last buttons
        // of the bar can be reached in full.
        bar.scrollTo(10000, 0);
        for (String button : new String[]{"Find", "Copy", "Paste"}) assertTrue(button, Host.shownWhole(bar, button));
        window.close();
        // After reopening, the bar is visible and the item unchecked, so this state carries over
        // to a new window.
        host.send("facebook", null);
        assertEquals(View.VISIBLE, Host.window("facebook").getRootView().findViewById(R.id.app24_editbar).getVisibility());
        assertFalse(item(Host.window("facebook"), "Hide edit bar").isChecked());
    }

    @Test
    public void redirectsGoToTheBrowserAppAndTheTitleRuleNamesTheWindow() {
        host.send("facebook", null);
        FloatingWindow window = Host.window("facebook");
        WebView web = Host.find(window.getRootView(), WebView.class, 0);

        // A link through the site's redirect page is taken over (true); a service is started with
        // APPID "browser" and the unchanged redirect URL as APPDATA.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/l.php?u=http%3A%2F%2F127.0.0.1%2F"));
        Intent browser = shadowOf(host.app).getNextStartedService();
        assertEquals("browser", browser.getStringExtra("APPID"));
        assertEquals("https://m.facebook.com/l.php?u=http%3A%2F%2F127.0.0.1%2F", browser.getStringExtra("APPDATA"));
        // An ordinary page of the site stays inside the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/home.php"));

        // A title that is only the site name, here padded and in mixed case, leaves the
        // description null; any other title, such as "Friends", becomes the description and is
        // shown in the window.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, " FaceBook ");
        assertNull(window.info.app.getCurrentDescription());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Friends");
        assertEquals("Friends", window.info.app.getCurrentDescription());
        assertTrue(Host.texts(window.getRootView()).contains("Friends"));
    }

    @Test
    public void theClipboardMenuHandlesTheSelectionMessages() {
        host.send("facebook", null);
        FloatingWindow window = Host.window("facebook");
        WebView web = Host.find(window.getRootView(), WebView.class, 0);
        // The clipboard menu is built on its own, added to the window's context menu and bound to
        // its WebView.
        BrowserClipboardMenu menu = new BrowserClipboardMenu();
        menu.addMenuItems(host.app, window.info.app.getContextMenu(), true);
        menu.setWebView(web);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);

        // A "BCTC:" message carries a JSON string; the escaped \n becomes a real newline in the
        // copied clip.
        assertTrue(menu.handleBrowserMessage("BCTC:\"one\\ntwo\""));
        assertEquals("one\ntwo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Text made only of spaces counts as no selection and produces a toast instead of a copy.
        assertTrue(menu.handleBrowserMessage("BCTC:\"  \""));
        assertEquals("No text is selected.", ShadowToast.getTextOfLatestToast());

        // "BCTW:" runs a web search; the text is URL-encoded, with the space becoming "+", and
        // passed as APPDATA to the started service.
        assertTrue(menu.handleBrowserMessage("BCTW:\"a b\""));
        assertEquals("https://www.google.com/search?q=a+b", shadowOf(host.app).getNextStartedService().getStringExtra("APPDATA"));

        // "BCT:" reports the current selection: an empty string or an unreadable payload disables
        // Copy, and any non-empty text enables it.
        assertTrue(menu.handleBrowserMessage("BCT:\"\""));
        assertTrue(menu.getCopyItem().isDisabled());
        assertTrue(menu.handleBrowserMessage("BCT:\"x\""));
        assertFalse(menu.getCopyItem().isDisabled());
        assertTrue(menu.handleBrowserMessage("BCT: "));
        assertTrue(menu.getCopyItem().isDisabled());
        // A message without a known prefix returns false.
        assertFalse(menu.handleBrowserMessage("hello"));

        menu.onMenuItemClicked(menu.getCopyItem());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("javascript:alert('BCTC:' + window.getSelection().toString());", shadowOf(web).getLastLoadedUrl());
    }
}
