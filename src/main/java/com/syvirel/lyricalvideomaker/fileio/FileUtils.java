package com.syvirel.lyricalvideomaker.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * Replaces any existing file at path. If the write throws, the exception is swallowed and the
     * file is deleted, so callers get no error for a failed write, only for failing to create the
     * file.
     */
    public static void writeFile(String path, byte[] data) throws FileNotFoundException, IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // Throws NullPointerException when path has no parent directory, since getParentFile
        // returns null.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
        } catch (Exception e) {
            // A failed write leaves no partial file behind
            file.delete();
        } finally {
            // Flush and close run even after a failed write; an exception from them still reaches
            // the caller.
            if (outputStream!=null) {
                try {
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            }
        }
    }
}
