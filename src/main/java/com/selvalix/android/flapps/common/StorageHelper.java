package com.selvalix.android.flapps.common;

import android.content.Context;

import java.io.File;

/**
 * The app's own folders ("shortcuts", "counters", "configs", ...) in its private storage.
 */
public class StorageHelper {

    public static File getDirectory(Context context, String folder) {
        return new File(context.getFilesDir(), folder);
    }

    /**
     * A file of the folder; the folder is made when missing.
     */
    public static File getFile(Context context, String folder, String name) {
        File directory = getDirectory(context, folder);
        directory.mkdirs();
        return new File(directory, name);
    }
}
