package com.selvalix.android.flapps.apps.filebrowser.documents;

import android.net.Uri;

/**
 * Where a document's data comes from.
 */
public class DocumentSource {

    private final Uri uri;

    public DocumentSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
