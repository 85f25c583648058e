package common.view.menu;

import android.content.Context;
import android.view.MenuInflater;

/**
 * A menu inflater for views that are no part of an activity.
 */
public class SimpleMenuInflater extends MenuInflater {

    public SimpleMenuInflater(Context context) {
        super(context);
    }
}
