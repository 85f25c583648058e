package com.selvalix.android.flapps.apps.dialogs;

import android.content.Context;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ConfirmDialog;
import com.selvalix.android.flappsfull.R;

/**
 * Asks before a deletion; the action runs once the user agrees.
 */
public class ConfirmHelper {

    /**
     * Runs the action at once when skip is set, else after the user's yes.
     */
    public static void confirm(Context context, FloatingApp app, boolean skip, Runnable action) {
        if (skip) {
            action.run();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, app);
        dialog.setTitle(context.getString(R.string.common_delete));
        dialog.setMessage(context.getString(R.string.common_delete_question));
        dialog.setListener(result -> {
            if (result.equals("yes")) action.run();
        });
        dialog.show();
    }

    public static void confirmDelete(Context context, FloatingApp app, Runnable action) {
        confirm(context, app, false, action);
    }
}
