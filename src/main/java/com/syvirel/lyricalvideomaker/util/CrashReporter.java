/*
 * Writes the running job's description and progress to export_record.txt in the app's files
 * directory on every start and progress call, and deletes the file on reset. Each write begins
 * with the writing process's pid, so takeEarlierRecord can ignore the current process's own record
 * and return only one left by a process that ended before reset ran. When
 * VideoEditorApplication.appContext is not yet set, calls only change the fields in memory. The
 * state-changing methods synchronize on the single, eagerly created instance.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Keeps a record of the encode or export that is running in a small file of the app, so that
 * after a crash in the middle of one the next start can tell what was being made. The record is
 * dropped when the job ends normally.
 */
public class CrashReporter {

    private static final String RECORD_FILE = "export_record.txt";
    /**
     * Created with the class, so getInstance needs no locking.
     */
    private static final CrashReporter instance = new CrashReporter();

    /**
     * An empty job means nothing is running; flush relies on this to write nothing.
     */
    private String job = "";
    private String progress = "";

    public static CrashReporter getInstance() {
        return instance;
    }

    /** An encode of the tools (trim, compress, reverse, ...) starts; type names the kind. */
    public synchronized void startEncoding(Object editData, int type) {
        job = "encode type=" + type + " data=" + editData;
        progress = "0";
        // Each start overwrites the whole file, so only the latest job is on record.
        write();
    }

    public synchronized void updateProgress(String newProgress) {
        progress = newProgress;
        write();
    }

    public synchronized void finishEncoding() {
        reset();
    }

    /** An export of the editor starts; renderInfo is the renderer's description of it. */
    public synchronized void startExportRecord(Object renderInfo, int type) {
        job = "export type=" + type + " render=" + renderInfo;
        progress = "0";
        write();
    }

    /**
     * begin and record are startExportRecord under other names; likewise updateExportProgress and
     * logProgress call updateProgress, and clear and end call reset.
     */
    public void begin(Object renderInfo, int type) {
        startExportRecord(renderInfo, type);
    }

    public void record(Object renderInfo, int type) {
        startExportRecord(renderInfo, type);
    }

    public void updateExportProgress(String newProgress) {
        updateProgress(newProgress);
    }

    public void logProgress(String newProgress) {
        updateProgress(newProgress);
    }

    public synchronized void reset() {
        job = "";
        progress = "";
        File file = recordFile();
        if (file != null) {
            // delete's result is ignored; a missing file is the normal state when no job is
            // running.
            file.delete();
        }
    }

    public void clear() {
        reset();
    }

    public void end() {
        reset();
    }

    /** Writes the record as it stands now. */
    public synchronized void flush() {
        // Skips the write when no job has started, so flush alone never creates a record.
        if (job.length() > 0) {
            write();
        }
    }

    /**
     * The record a process before this one left, i.e. a job it did not finish because it died;
     * the record is dropped once taken. Null when there is none.
     */
    public synchronized String takeEarlierRecord() {
        File file = recordFile();
        if (file == null || !file.isFile()) {
            return null;
        }
        String record;
        try {
            record = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
        // A record starting with this process's pid, e.g. "pid=1234\n" while running as 1234,
        // belongs to a job still running now, so it is left on disk and null is returned.
        if (record.startsWith("pid=" + android.os.Process.myPid() + "\n")) {
            return null;
        }
        // Deleting before returning means an earlier record is reported at most once.
        file.delete();
        return record;
    }

    private void write() {
        File file = recordFile();
        if (file == null) {
            return;
        }
        // FileWriter without append truncates, so every write replaces the previous record; the
        // text is a pid line, a job line and a progress line, e.g. "pid=1234\nexport type=2
        // render=...\nprogress=0\n".
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("pid=" + android.os.Process.myPid() + "\n" + job + "\nprogress=" + progress + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File recordFile() {
        Context context = VideoEditorApplication.appContext;
        // Null until the application has set appContext; every caller treats null as nothing to
        // persist.
        return context == null ? null : new File(context.getFilesDir(), RECORD_FILE);
    }
}
