/*
 * Opens the given file read-write, creating it if absent, and seeks to the given offset. Each
 * write then continues directly after the previous one, and write and close are synchronized on
 * the instance.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileSegmentWriter implements Serializable {
    private RandomAccessFile file;
    private long offset;

    public FileSegmentWriter() throws IOException {
        this("", 0);
    }

    public FileSegmentWriter(String filePath, long offset) throws IOException {
        file = new RandomAccessFile(filePath, "rw");
        this.offset = offset;
        file.seek(offset);
    }

    /**
     * Returns len unchanged, since RandomAccessFile.write either writes the whole range or throws.
     */
    public synchronized int write(byte buffer[], int off, int len) throws IOException {
        file.write(buffer, off, len);
        return len;
    }

    /**
     * Closes the underlying file once all writes for this segment are done.
     */
    public synchronized void close() throws IOException {
        file.close();
    }

}
