package app.floating.base.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvalix.android.flapps.FloatingService;

/**
 * Hands the data of a VIEW or SEND intent to a floating app: APPDATA is the prefix followed by the
 * data's URI. An intent without data opens nothing.
 */
public class IntentOpener {

    public static void open(Context context, Intent intent, String appId) {
        openWithPrefix(context, intent, appId, "");
    }

    public static void openWithPrefix(Context context, Intent intent, String appId, String prefix) {
        Uri data = intent.getData();
        if (data == null) {
            data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (data == null) {
            return;
        }
        Intent service = new Intent(context, FloatingService.class);
        service.putExtra("APPID", appId);
        service.putExtra("APPDATA", prefix + data);
        ServiceStarter.start(context, service);
    }
}
