package app.floating.base.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service, as a foreground service where the system asks for one. The service gets a
 * copy of the intent, as the system hands on, so callers may change theirs for the next start.
 */
public class ServiceStarter {

    public static void start(Context context, Intent intent) {
        intent = new Intent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
