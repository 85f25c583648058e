/*
 * Registers each activity it is given with the shared ActivityTracker instance, so the tracker
 * knows of it from attach on.
 */
package app.floating.base.setup

import android.app.Activity
import android.app.Application
import com.selvalix.android.flapps.common.ActivityTracker

/**
 * Common setup of the app's activities.
 */
class ActivitySetup {
    companion object {
        fun attach(application: Application, activity: Activity) {
            ActivityTracker.getInstance().register(activity)
        }
    }
}
