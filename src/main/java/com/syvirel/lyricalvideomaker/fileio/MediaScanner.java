/*
 * Connects to the system scanner in the constructor, asks it to scan the one file once the
 * connection is up, and disconnects when the scan reports completion.
 */
package com.syvirel.lyricalvideomaker.fileio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Hands a file the app made to the system media scanner, so that galleries and players list it.
 * Scanning starts as soon as the object is made.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScanner(Context context, File file) {
        this.file = file;
        // The application context is used so that the connection holds no activity while the scan
        // runs.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
