package com.selvalix.android.flapps.cloud;

import android.content.Context;

import com.selvalix.tools.log.FaLog;

/**
 * Stand-in for the maker's cloud sync service, which can't be had: a sync request is only logged.
 */
public class CloudSync {

    public static void requestSync(Context context, boolean force) {
        FaLog.info("Cloud sync requested (force: {})", force);
    }
}
