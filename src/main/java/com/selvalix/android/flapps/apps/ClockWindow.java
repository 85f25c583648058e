/*
 * Shows a fixed-width floating clock that re-renders the current time every 200 ms. getView
 * inflates the layout, picks a time pattern from the device's 12/24-hour setting and starts a
 * Timer whose ticks call updateClock. updateClock posts the formatting and text update to the
 * clock view's UI thread, stores the string for getCurrentDescription and asks the actives window
 * to refresh. destroy cancels the timer, so getView must have run first.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockWindow extends FloatingApp {

    private Timer timer = null;
    /**
     * Chosen once per getView call; later changes to the device's 24-hour setting are not picked
     * up until the view is rebuilt.
     */
    private String timeFormat = null;
    /**
     * Stays null until the first posted update runs, so getCurrentDescription can return null
     * right after the window opens.
     */
    private String currentTime = null;
    private View rootView = null;
    private TextView clockView = null;
    /**
     * Reused on every tick instead of allocating a new Calendar; only touched inside runnables
     * posted to the UI thread.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    public void destroy() {
        timer.cancel();
    }

    @Override
    public boolean getIsResizable() {
        return false;
    }

    @Override
    public AppSettings getSettings() {

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Screen height in dp, for example 1920 px at density 3.0 gives 640, so the window is 140
        // wide and as tall as the screen in dp.
        final int dpHeight = (int)((metrics.heightPixels / metrics.density));

        return new AppSettings(140, dpHeight, false);

    }

    @Override
    public View getView() {

        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_40_view, null);
        clockView = (TextView) rootView.findViewById(R.id.app40_clock);

        if (DateFormat.is24HourFormat(getContext())) {
            // From API level 23 the "HH" pattern is used; older versions get "kk" for the 24-hour
            // case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeFormat = "HH:mm:ss";
            } else {
                timeFormat = "kk:mm:ss";
            }
        } else {
            timeFormat = "hh:mm:ss a";
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                updateClock();
            }
        };

        // First tick fires immediately, then every 200 ms, so a seconds change shows within about
        // a fifth of a second.
        timer.scheduleAtFixedRate(timerTask, 0L, 200L);

        return rootView;
    }

    /**
     * Runs on the Timer thread, so all view work is handed to the UI thread through post.
     */
    private void updateClock() {

        // Guards ticks that arrive before getView has assigned the view.
        if (clockView == null) {
            return;
        }

        clockView.post(new Runnable() {
            @Override
            public void run() {
                calendar.setTimeInMillis(System.currentTimeMillis());
                currentTime = DateFormat.format(timeFormat, calendar).toString();
                clockView.setText(currentTime);
                ActivesWindow.refreshDescriptions(false);
            }
        });

    }

    @Override
    public int additionalResizing() {
        return rootView.findViewById(R.id.appd_body).getHeight();
    }

    @Override
    public ContextMenu getContextMenu() {

        ContextMenu menu = new ContextMenu(getContext(), this);
        menu.setShowDefaultItems(false);

        return menu;

    }

    @Override
    public String getCurrentDescription() {
        return currentTime;
    }

}
