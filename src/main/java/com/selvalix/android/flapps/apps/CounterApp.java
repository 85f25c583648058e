/*
 * Opens or creates a file-backed Counter and shows its count above a minus and a plus button. Each
 * press adds its step, saves, updates the text and asks ActivesWindow to refresh, so the
 * description in the actives list follows the count.
 */
package com.selvalix.android.flapps.apps;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.support.Counter;
import com.selvalix.android.flapps.common.StorageHelper;

import java.io.File;
import java.util.Random;

/**
 * A tally counter: the counter whose file APPDATA names, or a new one in the "counters" folder.
 * Every count is saved at once.
 */
public class CounterApp extends FloatingApp {

    private Counter counter = null;
    private TextView countView = null;

    /**
     * Valid only after getView has created the counter.
     */
    public File getFile() {
        return counter.getFile();
    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(180, 150, true);
    }

    @Override
    public View getView() {
        String appData = getWindowSettings().appData;
        // A new name is built from the seconds since the epoch plus a random number below 100000.
        // For example, 1234567 ms and random 42 give counter_1234-42.json.
        File file = appData != null ? new File(appData)
                : StorageHelper.getFile(getContext(), "counters", "counter_" + (System.currentTimeMillis() / 1000L) + "-" + new Random().nextInt(100000) + ".json");
        counter = new Counter(getContext(), file);
        // Saved right away, so a new counter's file exists before the first press.
        counter.save();

        countView = new TextView(getContext());
        countView.setTextSize(40);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(getTheme().getAppText());
        countView.setText(counter.getCountAsString());

        LinearLayout buttons = new LinearLayout(getContext());
        // Width 0 with weight 1 on both buttons splits the row evenly.
        buttons.addView(button("\u2212", -1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("+", 1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the count all spare height; the button row keeps its own
        // height.
        root.addView(countView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        return root;
    }

    private Button button(String text, int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextSize(24);
        button.setOnClickListener(v -> {
            counter.setCount(counter.getCount() + step);
            counter.save();
            countView.setText(counter.getCountAsString());
            ActivesWindow.refreshDescriptions(false);
        });
        return button;
    }

    @Override
    public String getCurrentDescription() {
        // Null until getView creates the counter.
        return counter == null ? null : counter.getSyntheticName(getContext()) + ": " + counter.getCountAsString();
    }
}
