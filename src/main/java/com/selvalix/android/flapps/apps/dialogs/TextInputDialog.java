/*
 * Shows a single-line text field with OK and Cancel over an app's window, turning the base
 * dialog's button result into the entered text for OK or null for anything else before the result
 * listener sees it.
 */
package com.selvalix.android.flapps.apps.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.MessageDialog;
import com.selvalix.android.flappsfull.R;

/**
 * Asks for a text over an app's window: the listener gets the text, or null when cancelled.
 */
public class TextInputDialog extends MessageDialog {

    public interface OnResultListener {
        void onResult(Object result);
    }

    private EditText field = null;
    private String hint = null;
    private OnResultListener resultListener = null;

    public TextInputDialog(Context context, FloatingApp app) {
        super(context, app);
        // field is set only in createBody, so this assumes the body was built before any result
        // arrives; with no result listener set, the result is dropped.
        setListener(result -> {
            if (resultListener != null) resultListener.onResult(result.equals("ok") ? field.getText().toString() : null);
        });
    }

    /**
     * The hint is read in createBody, so it takes effect only when set before the body is built.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    @Override
    protected View createBody() {
        field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        return field;
    }

    @Override
    protected void addButtons(LinearLayout buttons) {
        addButton(buttons, context.getString(R.string.common_ok), "ok");
        addButton(buttons, context.getString(R.string.common_cancel), "cancel");
    }
}
