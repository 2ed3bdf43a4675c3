package com.syvirel.lyricalvideomaker.fileio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.syvirel.lyricalvideomaker.file.UriPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/** Files and folders: make, copy, move, delete, list, names and sizes. */
public class FileUtils {

    private static final String SPECIAL_SYMBOLS = "\\/:*?\"<>|";

    // ---- existence ----

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * True when a picked file can't be used: no path, missing, or empty. showTip is the caller's
     * wish to be told and changes nothing here.
     */
    public static boolean isRejectedPath(Context context, String path, boolean showTip) {
        if (path == null || path.length() == 0) {
            return true;
        }
        File file = new File(path);
        return !file.isFile() || file.length() <= 0;
    }

    public static boolean isPathRestricted(Context context, String path, boolean showTip) {
        return isRejectedPath(context, path, showTip);
    }

    public static boolean shouldRejectFile(Context context, String path, boolean showTip) {
        return isRejectedPath(context, path, showTip);
    }

    public static boolean isFileBlocked(Context context, String path, boolean showTip) {
        return isRejectedPath(context, path, showTip);
    }

    public static boolean isFileDamaged(Context context, String path, boolean showTip) {
        return isRejectedPath(context, path, showTip);
    }

    /** Names the lists leave out: hidden names, those starting with a dot. */
    public static boolean isExcludedName(String name) {
        return name != null && name.startsWith(".");
    }

    public static boolean hasSpecialSymbols(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (SPECIAL_SYMBOLS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    // ---- folders ----

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A folder path as the app keeps it: with one "/" at its end; null stays null. */
    public static String normalizeDirPath(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path.trim();
        while (trimmed.endsWith("/") && trimmed.length() > 1) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "/";
    }

    public static boolean createDirs(String path) {
        return makeDirs(path);
    }

    public static boolean ensureDir(String path) {
        return makeDirs(path);
    }

    /** Makes an empty file (and its folder); true when it was made now. */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAppFilesDir() {
        return getRootDir() + "/Android/data/com.syvirel.lyricalvideomaker/files";
    }

    /**
     * Lists the files in a folder, in its subfolders too when recursive: full paths go in paths,
     * the bare names in names.
     */
    public static void collectFiles(List<String> paths, List<String> names, String dir, boolean recursive) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(paths, names, file.getAbsolutePath(), true);
                }
            } else {
                paths.add(file.getAbsolutePath());
                names.add(file.getName());
            }
        }
    }

    public static void getAllFiles(List<String> paths, List<String> names, String dir, boolean recursive) {
        collectFiles(paths, names, dir, recursive);
    }

    // ---- copy, move, delete ----

    /** Copies a file over the target; false when the source is missing or the copy fails. */
    public static boolean copyFile(String from, String to) {
        if (!exists(from) || to == null) {
            return false;
        }
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies a file into a folder under its own name. */
    public static boolean copyToDir(String from, String dir) {
        if (from == null || dir == null) {
            return false;
        }
        makeDirs(dir);
        return copyFile(from, new File(dir, new File(from).getName()).getAbsolutePath());
    }

    public static boolean moveFile(String from, String to) {
        if (!exists(from) || to == null) {
            return false;
        }
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        if (new File(from).renameTo(target)) {
            return true;
        }
        return copyFile(from, to) && new File(from).delete();
    }

    public static boolean renameFile(String from, String to) {
        return moveFile(from, to);
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteAll(String path) {
        if (path == null) {
            return false;
        }
        return deleteTree(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deleteAll(path);
    }

    private static boolean deleteTree(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- names ----

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The name without folder and extension: "/a/b/clip.mp4" gives "clip". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getNameWithoutExtension(String path) {
        return stripExtension(path);
    }

    public static String getDisplayName(String path) {
        return getBaseName(path);
    }

    /** The path without its extension: "/a/b/clip.mp4" gives "/a/b/clip". */
    public static String stripExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /** The extension in lower case without the dot, or "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    public static String getParent(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    public static String getParentPath(String path) {
        return getParent(path);
    }

    // ---- sizes ----

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** The size of a file, or with recursive of a folder and all it holds. */
    public static long getFileSize(String path, boolean recursive) {
        if (path == null) {
            return 0;
        }
        return sizeOf(new File(path), recursive);
    }

    private static long sizeOf(File file, boolean recursive) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null && recursive) {
            for (File child : children) {
                total += sizeOf(child, true);
            }
        }
        return total;
    }

    /** A byte count in the largest unit up to maxUnit (bytes of that unit), e.g. "1.50MB". */
    public static String formatSize(long size, long maxUnit) {
        String[] names = {"B", "KB", "MB", "GB", "TB"};
        long unit = 1;
        int i = 0;
        while (i < names.length - 1 && unit * 1024 <= maxUnit && size >= unit * 1024) {
            unit *= 1024;
            i++;
        }
        if (i == 0) {
            return size + names[0];
        }
        return String.format(Locale.US, "%.2f%s", size / (double) unit, names[i]);
    }

    public static String formatSize(long size, int maxUnit) {
        return formatSize(size, (long) maxUnit);
    }

    public static String formatBytes(long size, long maxUnit) {
        return formatSize(size, maxUnit);
    }

    public static String bytesToUnit(long size, long maxUnit) {
        return formatSize(size, maxUnit);
    }

    /** A byte count in gigabytes (1024^3), e.g. 3221225472 gives 3.0. */
    public static double toGigabytes(long bytes) {
        return bytes / (1024.0 * 1024.0 * 1024.0);
    }

    /** The whole number a small file holds, or 0 when it is missing or holds none. */
    public static int readIntFile(String path) {
        if (!exists(path)) {
            return 0;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[64];
            int n = in.read(buffer);
            return n <= 0 ? 0 : Integer.parseInt(new String(buffer, 0, n, "UTF-8").trim());
        } catch (Exception e) {
            return 0;
        } finally {
            close(in);
        }
    }

    /** Writes a bitmap as a JPEG of that quality (0-100); false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    // ---- pictures and uris ----

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The file path a picked uri stands for: file uris directly, content uris by their _data. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            String path = UriPathUtils.uriToPath(uri);
            return path != null ? path : uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public static String getContentPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getStreamPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getPathFromContentUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getPathFromStreamUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
    /**
     * Replaces any existing file at path. If the write throws, the file is deleted and the
     * exception reaches the caller.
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
            throw e;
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
