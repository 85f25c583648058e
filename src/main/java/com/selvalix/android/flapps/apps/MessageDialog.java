/*
 * Builds a vertical layout of title, message, an optional body from createBody and a button row
 * from addButtons. It adds this layout directly to the WindowManager as an overlay, placed
 * relative to the owning app's window. Subclasses override only createBody and addButtons, and
 * addButton makes each button dismiss first and then report its result. dismiss does nothing when
 * no overlay is shown.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flappsfull.R;

/**
 * A message over an app's window with an OK button; the listener gets "ok".
 */
public class MessageDialog {

    public interface ResultListener {
        void onResult(String result);
    }

    protected final Context context;
    protected final FloatingApp app;
    private String title = null;
    private String message = null;
    private ResultListener listener = null;
    /**
     * The overlay now added to the WindowManager, or null when none is; dismiss checks it, so
     * calling dismiss again removes nothing.
     */
    private View view = null;

    public MessageDialog(Context context, FloatingApp app) {
        this.context = context;
        this.app = app;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The body between the message and the buttons; none here.
     */
    protected View createBody() {
        return null;
    }

    /**
     * Adds the buttons; each closes the dialog and hands its result to the listener.
     */
    protected void addButtons(LinearLayout buttons) {
        addButton(buttons, context.getString(R.string.common_ok), "ok");
    }

    protected void addButton(LinearLayout buttons, String text, String result) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(v -> {
            // The dialog is removed before the listener runs, so a listener that opens another
            // dialog does so after this one is gone.
            dismiss();
            if (listener != null) listener.onResult(result);
        });
        // Width 0 with weight 1 gives each button an equal share of the row.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels, for example 36 at density 3.0.
        int pad = (int) (12 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(app.getTheme().getAppContent());
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(app.getTheme().getAppAccent());
        layout.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(app.getTheme().getAppText());
        messageView.setPadding(0, pad, 0, pad);
        layout.addView(messageView);
        View body = createBody();
        if (body != null) layout.addView(body);
        LinearLayout buttons = new LinearLayout(context);
        addButtons(buttons);
        layout.addView(buttons);

        WindowManager.LayoutParams params = FloatingWindow.overlayParams((int) (260 * density), WindowManager.LayoutParams.WRAP_CONTENT, 0);
        // 16 dp right of and 48 dp below the app window's position; at density 2.0, a window at
        // (100, 200) puts the dialog at (132, 296).
        params.x = app.getWindow().getWindowX() + (int) (16 * density);
        params.y = app.getWindow().getWindowY() + (int) (48 * density);
        windowManager().addView(layout, params);
        // view is set only after addView returns, so dismiss then has a view to remove.
        view = layout;
    }

    public void dismiss() {
        if (view != null) {
            windowManager().removeView(view);
            view = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
