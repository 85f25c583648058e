package helpers.tools.android.intents;

import android.content.Context;
import android.content.Intent;

/**
 * Whether an installed activity handles an intent.
 */
public class IntentResolver {

    public static boolean canResolve(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
