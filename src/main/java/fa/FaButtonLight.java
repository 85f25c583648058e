package fa;

import android.content.Context;
import android.widget.Button;

/**
 * A flat button on a light ground.
 */
public class FaButtonLight extends Button {

    public FaButtonLight(Context context) {
        super(context);
        setBackgroundColor(0xFFECEFF1);
        setAllCaps(false);
    }
}
