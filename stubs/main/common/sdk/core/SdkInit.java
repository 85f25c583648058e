package common.sdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuInflater;

/**
 * Stand-in for a third-party SDK that wraps each activity's context, resources and menu
 * inflater. The SDK itself can't be had: this plain pass-through hands everything back unchanged.
 */
public class SdkInit {

    public static void configure(int a, int b, int c, int d, int e, int f, int g, int h, boolean i, boolean j) {
    }

    public static void initialize(Context context, SdkParams params, String key, String flags) {
    }

    public static Context wrapContext(Context base, Object owner) {
        return base;
    }

    public static MenuInflater wrapMenuInflater(Object owner, MenuInflater inflater) {
        return inflater;
    }

    public static Resources wrapResources(Resources resources) {
        return resources;
    }

    public static void release(Object owner) {
    }
}
