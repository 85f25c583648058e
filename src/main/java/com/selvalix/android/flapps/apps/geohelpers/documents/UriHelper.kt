package com.selvalix.android.flapps.apps.geohelpers.documents

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider
import java.io.File

/**
 * URIs for the app's files that other apps may read: content URIs of the app's FileProvider.
 */
class UriHelper {
    companion object {
        fun fromPath(context: Context, path: String): Uri =
            FileProvider.getUriForFile(context, context.packageName + ".files", File(path))
    }
}
