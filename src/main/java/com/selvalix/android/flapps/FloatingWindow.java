/*
 * Builds and manages one overlay window around a FloatingApp. The constructor attaches the app and
 * prepares layout params but puts nothing on screen. show builds the views, registers the window
 * in WindowRegistry and adds it to the WindowManager. attached tracks whether root is in the
 * WindowManager, and closed makes close happen once, so minimize, bringToFront and close never
 * remove a view twice. While childApp is set, a translucent cover blocks the content until
 * release, and closing this window closes a child opened by openChild.
 */
package com.selvalix.android.flapps;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvalix.android.flapps.apps.ActivesWindow;
import com.selvalix.android.flapps.apps.WindowRegistry;

/**
 * The window over other apps that hosts one FloatingApp: a title bar with the app's icon, name and
 * description, its menu, custom button, minimize and close, then the app's view. The window is
 * as wide as the app's width or the whole title bar, whichever is wider. The title bar moves the
 * window; the corner mark in the lower corner of a resizable app's content resizes it.
 */
public class FloatingWindow {

    public interface OnCloseListener {
        void onClose();
    }

    public static class Info {
        public final FloatingApp app;
        public final AppDescriptor descriptor;

        Info(FloatingApp app, AppDescriptor descriptor) {
            this.app = app;
            this.descriptor = descriptor;
        }
    }

    /**
     * Public so that other code can reach the hosted app and its descriptor, as FloatingService
     * does for the menu window.
     */
    public final Info info;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final float density;
    private LinearLayout root;
    private LinearLayout titleBar;
    private FrameLayout content;
    private View lockView;
    private TextView descriptionView;
    /**
     * True only while root is added to the WindowManager; every removeView here is guarded by it.
     */
    private boolean attached = false;
    /**
     * Set once by close. bringToFront then does nothing, so a closed window is never added again.
     */
    private boolean closed = false;
    /**
     * Non-null while a child holds this window locked.
     */
    private FloatingApp childApp = null;
    private FloatingWindow parentWindow = null;
    private OnCloseListener onCloseListener = null;

    public FloatingWindow(Context context, AppDescriptor descriptor, FloatingApp app, WindowSettings settings) {
        this.context = context;
        this.info = new Info(app, descriptor);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.density = context.getResources().getDisplayMetrics().density;
        // x and y are set later: show cascades them and Mover drags them.
        this.params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
        // The app gets its context and window here, before show calls getView, so getView may use
        // getContext and getWindow.
        app.attach(context, this, settings);
    }

    public static WindowManager.LayoutParams overlayParams(int width, int height, int flags) {
        // TYPE_PHONE is used before Android O. From O on, only TYPE_APPLICATION_OVERLAY may draw
        // over other apps.
        @SuppressWarnings("deprecation")
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | flags, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the top-left of the screen, which Mover and
        // the menu placement rely on.
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    private int dp(int value) {
        // The result truncates: dp(36) at density 1.5 is 54 px, and dp(1) at 0.75 is 0.
        return (int) (value * density);
    }

    /**
     * Builds the window around the app's view and puts it on the screen.
     */
    public void show() {
        FloatingApp app = info.app;
        FaTheme theme = app.getTheme();
        AppSettings settings = app.getSettings();
        // getView and getCustom1 are called once per show. The menu fetched below only decides
        // whether the menu button appears; showContextMenu asks the app for a new one.
        View appView = app.getView();
        ContextMenu menu = app.getContextMenu();

        titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(theme.getAppAccent());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(dp(4), dp(2), dp(4), dp(2));

        ImageView icon = new ImageView(context);
        icon.setImageResource(info.descriptor.getIcon());
        // SRC_IN draws the icon white, whatever its own colours.
        icon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        titleBar.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(6), 0, dp(6), 0);
        TextView title = new TextView(context);
        title.setText(info.descriptor.getName());
        title.setTextColor(0xFFFFFFFF);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(0xDDFFFFFF);
        descriptionView.setTextSize(11);
        descriptionView.setSingleLine(true);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setVisibility(View.GONE);
        texts.addView(descriptionView);
        // Zero width with weight 1 lets the texts fill the space the buttons leave, and ellipsize
        // when it runs out.
        titleBar.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FloatingApp.CustomButton custom = app.getCustom1();
        if (custom != null) {
            ImageView button = new ImageView(context);
            button.setImageDrawable(custom.icon);
            button.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            button.setOnClickListener(v -> custom.action.onClick());
            titleBar.addView(button, new LinearLayout.LayoutParams(dp(32), dp(24)));
        }
        // With default items on, close is in the list, so the button appears. A null menu, or one
        // with default items off and no visible items, gets no button.
        if (menu != null && !menu.getItems().isEmpty()) {
            titleBar.addView(titleButton("\u2261", v -> showContextMenu()));
        }
        if (app.getIsMinimize()) {
            titleBar.addView(titleButton("\u2013", v -> minimize()));
        }
        // The close button is added unconditionally.
        titleBar.addView(titleButton("\u00d7", v -> close()));
        titleBar.setOnTouchListener(new Mover(false));

        content = new FrameLayout(context);
        content.setBackgroundColor(theme.getAppContent());
        content.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lockView = new View(context);
        lockView.setBackgroundColor(0x66000000);
        lockView.setClickable(true);
        lockView.setVisibility(View.GONE);
        content.addView(lockView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(theme.getAppAccent());
        root.setPadding(dp(1), 0, dp(1), dp(1));
        // the title bar sets the width, at least the app's; the content takes the same width
        titleBar.setMinimumWidth(dp(settings.getWidth()));
        // The title bar is 36 dp high. showContextMenu places the menu just below it with the same
        // dp(36).
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(36)));
        // The content height comes from the app's settings: 300 dp by default, which is 600 px at
        // density 2.0.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(settings.getHeight())));
        if (app.getIsResizable()) {
            TextView grip = titleButton("\u21f2", null);
            grip.setBackgroundColor(theme.getAppAccent());
            grip.setOnTouchListener(new Mover(true));
            // Index 1 puts the grip above the app view but below the lock cover, so a locked
            // window cannot be resized either.
            content.addView(grip, 1, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.BOTTOM | Gravity.END));
        } else {
            // Posted, so it runs after show has returned and the window has been added. A result
            // of 0 or less keeps the height from the settings.
            content.post(() -> {
                int height = app.additionalResizing();
                if (height > 0) {
                    content.getLayoutParams().height = height;
                    content.requestLayout();
                }
            });
        }

        // Each open window, counted modulo 8, shifts a new window by 24 dp. With 3 windows open,
        // the new one lands at 92, 112 dp. With 8 open, it starts again at 20, 40.
        int cascade = WindowRegistry.getWindows().size() % 8;
        params.x = dp(20 + 24 * cascade);
        params.y = dp(40 + 24 * cascade);
        // Registered before addView, so the count above excludes this window and ActivesWindow
        // finds it when refreshed below.
        WindowRegistry.add(this);
        windowManager.addView(root, params);
        attached = true;
        // The newly shown window takes the target for simulateKey.
        FloatingApp.focusedWindow = this;
        // refresh needs lockView and descriptionView, which exist only once show has built them.
        refresh();
        ActivesWindow.refreshDescriptions(true);
    }

    private TextView titleButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(32), ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Drags the window by the title bar, or its size by the corner mark.
     */
    private class Mover implements View.OnTouchListener {
        /**
         * resize picks what the drag changes. baseX and baseY hold the window position when
         * moving, or the content size when resizing, as captured on ACTION_DOWN.
         */
        private final boolean resize;
        private float startX, startY;
        private int baseX, baseY;

        Mover(boolean resize) {
            this.resize = resize;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                FloatingApp.focusedWindow = FloatingWindow.this;
                startX = event.getRawX();
                startY = event.getRawY();
                baseX = resize ? content.getWidth() : params.x;
                baseY = resize ? content.getHeight() : params.y;
                // Consuming the down event is needed to get the MOVE events that follow.
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Offsets are taken from the down point in raw screen coordinates, so the window
                // moving under the finger does not skew them.
                int dx = (int) (event.getRawX() - startX);
                int dy = (int) (event.getRawY() - startY);
                if (resize) {
                    // Width is set through the title bar's minimum, since the content matches the
                    // title bar's width. The floor is 100 dp wide and 60 dp high, which is 200 by
                    // 120 px at density 2.
                    titleBar.setMinimumWidth(Math.max(dp(100), baseX + dx));
                    content.getLayoutParams().height = Math.max(dp(60), baseY + dy);
                    content.requestLayout();
                } else {
                    params.x = baseX + dx;
                    params.y = baseY + dy;
                }
                // Only a view the WindowManager currently holds may be updated.
                if (attached) windowManager.updateViewLayout(root, params);
                return true;
            }
            // Other actions, such as UP, are not consumed.
            return false;
        }
    }

    public void showContextMenu() {
        ContextMenu menu = info.app.getContextMenu();
        if (menu != null) {
            // The menu starts a third of the way across, just under the title bar, and is two
            // thirds of the window's width but at least 160 dp. A 600 px window at x 100 gives x
            // 300 and a width of 400 px.
            menu.show(params.x + root.getWidth() / 3, params.y + dp(36), Math.max(dp(160), root.getWidth() * 2 / 3));
        }
    }

    /**
     * Updates the description in the title bar; true when it changed.
     */
    public boolean refreshDescription() {
        String description = info.app.getCurrentDescription();
        // A hidden line counts as showing null, so a null description against the initial GONE
        // state reports no change.
        String shown = descriptionView.getVisibility() == View.VISIBLE ? descriptionView.getText().toString() : null;
        if (TextUtils.equals(description, shown)) return false;
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null ? View.GONE : View.VISIBLE);
        return true;
    }

    /**
     * Shows the lock of a window that has an open child, and the current description.
     */
    public void refresh() {
        lockView.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
        refreshDescription();
    }

    public void close() {
        if (closed) return;
        // Marked closed first, so a listener or destroy that calls close again returns at once.
        closed = true;
        if (attached) windowManager.removeView(root);
        attached = false;
        WindowRegistry.remove(this);
        try {
            // A failure in the app's destroy is logged, and the rest of close still runs: the
            // listener and the ActivesWindow refresh.
            info.app.destroy();
        } catch (RuntimeException e) {
            com.selvalix.tools.log.FaLog.warn("App failed to close.", e);
        }
        // For a parent, this closes the child linked by openChild.
        if (onCloseListener != null) onCloseListener.onClose();
        ActivesWindow.refreshDescriptions(true);
    }

    /**
     * Takes the window off the screen until bringToFront.
     */
    public void minimize() {
        // The window stays in WindowRegistry and closed stays false, so it still counts in the
        // cascade and bringToFront can restore it.
        if (attached) windowManager.removeView(root);
        attached = false;
        ActivesWindow.refreshDescriptions(true);
    }

    public void bringToFront() {
        if (closed) return;
        // Removing and adding again puts the window above the other overlays; the same call
        // restores a minimized window.
        if (attached) windowManager.removeView(root);
        windowManager.addView(root, params);
        attached = true;
        FloatingApp.focusedWindow = this;
        ActivesWindow.refreshDescriptions(true);
    }

    /**
     * Opens child over this window: this one stays locked until the child releases it, and
     * closing this one closes the child.
     */
    public void openChild(FloatingWindow child) {
        childApp = child.info.app;
        child.parentWindow = this;
        // Replaces any earlier close listener, so closing a parent closes only its latest child.
        setOnCloseListener(child::close);
        // Shows the lock cover at once.
        refresh();
    }

    public FloatingWindow getParentWindow() {
        return parentWindow;
    }

    /**
     * Unlike openChild, this sets no parent or close link and does not refresh; the lock shows at
     * the next refresh.
     */
    public void setChildApp(FloatingApp app) {
        childApp = app;
    }

    public boolean isLocked() {
        return childApp != null;
    }

    /**
     * Clears the lock only. The child keeps this window as parentWindow, and this window's close
     * listener still closes the child.
     */
    public void release() {
        childApp = null;
        refresh();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public int getWindowX() {
        return params.x;
    }

    public int getWindowY() {
        return params.y;
    }

    /**
     * Null before show. simulateKey searches this view for the focused view.
     */
    public View getRootView() {
        return root;
    }
}
