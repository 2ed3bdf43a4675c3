/*
 * Extracts a zip archive entry by entry into a target folder, creating folders as needed and
 * checking where each entry resolves before writing anything for it.
 */
package com.syvirel.lyricalvideomaker.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks downloaded material archives. */
public class FileCopyUtil {

    /**
     * Unpacks the zip into the folder. With overwrite, files already there are replaced;
     * without, they are kept. An entry that would land outside the folder is refused.
     */
    public static void unzip(String zipPath, String targetDir, boolean overwrite)
            throws IOException {
        File dir = new File(targetDir);
        dir.mkdirs();
        // The trailing separator makes the prefix test exact: with root /a/b/, a sibling path
        // /a/bc/x is rejected, which a bare /a/b prefix would let through.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve .. and links, so an entry named ../x resolves outside
                // root and aborts the whole unzip with an exception; files already written stay on
                // disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Skipping is safe for the stream: the next getNextEntry moves past this entry's
                // unread data.
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
