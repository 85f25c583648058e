/*
 * Starts FloatingService through ServiceStarter whenever a broadcast arrives, after configuring
 * and initializing SdkInit with the same arguments the viewer activities use. The incoming
 * intent's action is never checked.
 */
package com.selvalix.android.flapps.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvalix.android.flapps.FloatingService;

import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;
import app.floating.base.launch.ServiceStarter;

public class ReceiverBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkInit.configure(24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 0, 5 * 60 * 1000, 4 * 1024, 256 * 1024, false, false);
        SdkInit.initialize(context, SdkParams.defaults(), "YOUR_SDK_KEY", "f:gp f:full b:release");
        Context wrapped = SdkInit.wrapContext(context, context);
        // The service intent is built on the wrapped context and carries the APPID extra "start".
        Intent start = new Intent(wrapped, FloatingService.class);
        start.putExtra("APPID", "start");
        ServiceStarter.start(wrapped, start);
    }
}
