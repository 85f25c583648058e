package fa;

import android.content.Context;
import android.widget.Button;

/**
 * A flat button a shade darker than FaButtonLight, on which the apps' dark text stays readable.
 */
public class FaButtonDark extends Button {

    public FaButtonDark(Context context) {
        super(context);
        setBackgroundColor(0xFFB0BEC5);
        setAllCaps(false);
    }
}
