package com.selvalix.android.flapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * The content of one floating window. The window calls getView once, shows the rest of these in
 * its title bar and menu, and calls destroy when it closes.
 */
public abstract class FloatingApp {

    private static final FaTheme THEME = new FaTheme();

    /**
     * The window the user touched last; simulated keys go to it.
     */
    static FloatingWindow focusedWindow = null;

    private Context context = null;
    private FloatingWindow window = null;
    private WindowSettings windowSettings = new WindowSettings(null);

    void attach(Context context, FloatingWindow window, WindowSettings windowSettings) {
        this.context = context;
        this.window = window;
        this.windowSettings = windowSettings;
    }

    public Context getContext() {
        return context;
    }

    public FaTheme getTheme() {
        return THEME;
    }

    public FloatingWindow getWindow() {
        return window;
    }

    public WindowSettings getWindowSettings() {
        return windowSettings;
    }

    public void closeWindow() {
        if (window != null) {
            window.close();
        }
    }

    public abstract View getView();

    public void destroy() {
    }

    public AppSettings getSettings() {
        return new AppSettings(true);
    }

    public boolean getIsResizable() {
        return getSettings().isResizable();
    }

    /**
     * Height in pixels that a window which is not resizable takes for its content, once laid
     * out; 0 keeps the height of getSettings.
     */
    public int additionalResizing() {
        return 0;
    }

    public boolean getIsMinimize() {
        return true;
    }

    public ContextMenu getContextMenu() {
        return new ContextMenu(getContext(), this);
    }

    public void processContextMenu(MenuItem item) {
    }

    public String getCurrentDescription() {
        return null;
    }

    public CustomButton getCustom1() {
        return null;
    }

    public String getOverrideBackButtonAction() {
        return null;
    }

    public List<String> getBackButtonExtraActions() {
        return null;
    }

    /**
     * Types the text into the focused view of the window touched last.
     */
    public static void simulateKey(String text) {
        View focused = focusedWindow == null ? null : focusedWindow.getRootView().findFocus();
        if (focused == null) return;
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (events == null) return;
        for (KeyEvent event : events) {
            focused.dispatchKeyEvent(event);
        }
    }

    /**
     * An extra button of the title bar.
     */
    public static class CustomButton {
        public Drawable icon = null;
        public ButtonAction action = null;
    }

    public static abstract class ButtonAction {
        public abstract void onClick();
    }
}
