package fa;

import android.content.Context;
import android.widget.Button;

/**
 * A flat button on a dark ground.
 */
public class FaButtonDark extends Button {

    public FaButtonDark(Context context) {
        super(context);
        setBackgroundColor(0xFF455A64);
        setAllCaps(false);
    }
}
