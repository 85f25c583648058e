/*
 * Keeps one process-wide list of open windows behind a shared lock; callers add and remove windows
 * and read copies of the list, which forEachWindow walks in opening order.
 */
package com.selvalix.android.flapps.apps;

import com.selvalix.android.flapps.FloatingWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating windows that are open, in the order they were opened.
 */
public class WindowRegistry {

    public interface WindowVisitor {
        void visit(FloatingWindow window);
    }

    private static final List<FloatingWindow> windows = new ArrayList<>();

    public static synchronized void add(FloatingWindow window) {
        windows.add(window);
    }

    public static synchronized void remove(FloatingWindow window) {
        windows.remove(window);
    }

    public static synchronized List<FloatingWindow> getWindows() {
        return new ArrayList<>(windows);
    }

    /**
     * The visitor runs on a copy, outside the lock, so it may add or remove windows without
     * disturbing this loop.
     */
    public static void forEachWindow(WindowVisitor visitor) {
        for (FloatingWindow window : getWindows()) {
            visitor.visit(window);
        }
    }
}
