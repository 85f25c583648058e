package com.selvalix.android.flapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvalix.android.flapps.apps.WindowRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's part for tests and the start: hands the intents the app starts to the one
 * FloatingService and to the activities, as Android does.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> activities = new ArrayList<>();
    private ServiceController<FloatingService> service = null;
    private int startId = 0;

    public static Host withOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        return new Host();
    }

    public FloatingService service() {
        return service == null ? null : service.get();
    }

    /**
     * Starts what the app asked for until nothing is left; returns the intents of activities
     * that are no part of the app (settings screens, other apps).
     */
    public List<Intent> deliver() {
        List<Intent> outside = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                startService(next);
                continue;
            }
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                outside.add(next);
            }
        }
        return outside;
    }

    public void startService(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(FloatingService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        ShadowLooper.idleMainLooper();
    }

    public void send(String appId, String appData) {
        Intent intent = new Intent(app, FloatingService.class).putExtra("APPID", appId);
        if (appData != null) intent.putExtra("APPDATA", appData);
        startService(intent);
        deliver();
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<FloatingWindow> windows() {
        return WindowRegistry.getWindows();
    }

    public static FloatingWindow window(String internalName) {
        for (FloatingWindow w : windows()) {
            if (w.info.descriptor.getInternalName().equals(internalName)) return w;
        }
        return null;
    }

    /**
     * The views over other apps: windows, menus, the quick launch.
     */
    public List<View> overlayViews() {
        android.view.WindowManager wm = (android.view.WindowManager) service().getSystemService(android.content.Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /**
     * The skip+1-th view of the type under root, in layout order.
     */
    @SuppressWarnings("unchecked")
    public static <T> T find(View root, Class<T> type, int skip) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (type.isInstance(v) && skip-- == 0) return (T) v;
        }
        return null;
    }

    private static void collect(View view, List<View> all) {
        all.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), all);
        }
    }

    /**
     * Whether the window is on the screen (not minimized, not closed).
     */
    public boolean shown(FloatingWindow window) {
        return overlayViews().contains(window.getRootView());
    }

    /**
     * The quick launch button over other apps, or null.
     */
    public View quickLaunch() {
        for (View view : overlayViews()) {
            if ("Floating menu".contentEquals(String.valueOf(view.getContentDescription()))) return view;
        }
        return null;
    }

    /**
     * Taps the first view under root that shows the text.
     */
    public static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            v.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (texts(group.getChildAt(i)).contains(text)) {
                    tap(group.getChildAt(i), text);
                    return;
                }
            }
        }
        throw new AssertionError("No " + text);
    }

    /**
     * The texts a view and its children show, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Whether the first view under root that shows the text shows all of it on the screen as last
     * laid out: on one line, not cut off, squeezed or shortened with an ellipsis.
     */
    public static boolean shownWhole(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                android.graphics.Rect seen = new android.graphics.Rect();
                android.text.Layout layout = ((TextView) v).getLayout();
                return v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && layout != null
                        && layout.getLineCount() == 1 && layout.getEllipsisCount(0) == 0;
            }
        }
        throw new AssertionError("No " + text);
    }

    /**
     * Closes every window and stops the service, so the next test starts from nothing.
     */
    public void shutdown() {
        WindowRegistry.forEachWindow(FloatingWindow::close);
        if (service != null) service.destroy();
    }
}
