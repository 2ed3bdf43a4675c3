/*
 * Passes folder creation straight to FileUtils.makeDirs and returns its result unchanged.
 */
package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.fileio.FileUtils;

/** Folder making for the caches. */
public class FileHelper {

    public static boolean makeDirs(String path) {
        return FileUtils.makeDirs(path);
    }
}
