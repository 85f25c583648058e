/*
 * Replaces MessageDialog's single OK button with two buttons, labelled with the common yes and no
 * strings unless setButtons changes them before show. The results stay "yes" and "no" whatever the
 * labels say.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.widget.LinearLayout;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

/**
 * A question over an app's window with two buttons; the listener gets "yes" or "no".
 */
public class ConfirmDialog extends MessageDialog {

    private String yes;
    private String no;

    public ConfirmDialog(Context context, FloatingApp app) {
        super(context, app);
        yes = context.getString(R.string.common_yes);
        no = context.getString(R.string.common_no);
    }

    public void setButtons(String yes, String no) {
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void addButtons(LinearLayout buttons) {
        addButton(buttons, yes, "yes");
        addButton(buttons, no, "no");
    }
}
