/*
 * Holds a floating app's menu items, shows them as a scrolling overlay and routes a tap. getItems
 * merges the visible custom items with the built-in minimize and close entries. show turns that
 * list into rows whose clicks call select. select dismisses the overlay, flips a checkable item
 * and then dispatches it. shownView tracks the one overlay this menu has on screen, so show and
 * dismiss can be called repeatedly.
 */
package com.selvalix.android.flapps;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvalix.android.flappsfull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu shown over the screen. Unless told otherwise it ends with the default items: minimize
 * (when the app allows it) and close. A chosen item goes to the listener, or else to the app's
 * processContextMenu.
 */
public class ContextMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    private final Context context;
    private final FloatingApp app;
    private boolean showDefaultItems;
    private final List<MenuItem> items = new ArrayList<>();
    private final MenuItem minimizeItem;
    private final MenuItem closeItem;
    private OnItemSelectedListener listener = null;
    private View shownView = null;

    public ContextMenu(Context context, FloatingApp app) {
        this(context, app, true);
    }

    public ContextMenu(Context context, FloatingApp app, boolean showDefaultItems) {
        this.context = context;
        this.app = app;
        this.showDefaultItems = showDefaultItems;
        // Both built-in items have id 0, so select tells them apart from custom items by identity,
        // not by id or text.
        minimizeItem = new MenuItem(0, context.getString(R.string.common_minimize));
        closeItem = new MenuItem(0, context.getString(R.string.common_close));
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void setShowDefaultItems(boolean showDefaultItems) {
        this.showDefaultItems = showDefaultItems;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The items the menu shows, in order.
     */
    public List<MenuItem> getItems() {
        // Hidden custom items are skipped, so they get no row.
        List<MenuItem> shown = new ArrayList<>();
        for (MenuItem item : items) {
            if (!item.isHidden()) shown.add(item);
        }
        if (showDefaultItems) {
            if (app.getIsMinimize()) shown.add(minimizeItem);
            shown.add(closeItem);
        }
        return shown;
    }

    public void select(MenuItem item) {
        // A disabled item does nothing, and the menu stays open.
        if (item.isDisabled()) return;
        // The overlay is removed before dispatch, so a handler that closes the window or shows
        // another menu finds none of this menu left.
        dismiss();
        if (item.isCheckable()) {
            // The checked state flips before the listener runs, so the handler already sees the
            // new value.
            item.setChecked(!item.isChecked());
        }
        if (item == closeItem) {
            app.closeWindow();
        } else if (item == minimizeItem) {
            app.getWindow().minimize();
        } else if (listener != null) {
            listener.onItemSelected(item);
        } else {
            app.processContextMenu(item);
        }
    }

    /**
     * Shows the menu with its top left corner at x, y on the screen; a touch outside closes it.
     */
    public void show(int x, int y, int width) {
        // Any overlay already shown is removed first, so a second show replaces the menu instead
        // of stacking it.
        dismiss();
        float density = context.getResources().getDisplayMetrics().density;
        // The padding is 10 dp; at density 2.0 that is 20 px on each side.
        int pad = (int) (10 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem item : getItems()) {
            TextView row = new TextView(context);
            String mark = item.isCheckable() ? (item.isChecked() ? "\u2611 " : "\u2610 ") : "";
            row.setText(mark + item.getText());
            row.setTextColor(app.getTheme().getAppText());
            row.setPadding(pad, pad, pad, pad);
            row.setEnabled(!item.isDisabled());
            // A disabled row is dimmed to 40% and not enabled, so it takes no clicks; select
            // ignores it as well.
            row.setAlpha(item.isDisabled() ? 0.4f : 1f);
            row.setOnClickListener(v -> select(item));
            list.addView(row);
        }
        ScrollView view = new ScrollView(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(app.getTheme().getAppContent());
        frame.setStroke((int) density, app.getTheme().getAppAccent());
        view.setBackground(frame);
        view.addView(list);
        // ACTION_OUTSIDE only arrives because of FLAG_WATCH_OUTSIDE_TOUCH below. Returning false
        // leaves other touches to the ScrollView for scrolling.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) dismiss();
            return false;
        });
        // FLAG_NOT_FOCUSABLE leaves keyboard focus with the window underneath. The height wraps
        // the rows.
        WindowManager.LayoutParams params = FloatingWindow.overlayParams(width, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        params.x = x;
        params.y = y;
        windowManager().addView(view, params);
        shownView = view;
    }

    public void dismiss() {
        if (shownView != null) {
            // shownView is cleared, so a later dismiss does nothing.
            windowManager().removeView(shownView);
            shownView = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
