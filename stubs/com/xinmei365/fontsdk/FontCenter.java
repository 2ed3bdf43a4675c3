// Stand-in for the font SDK: fonts are files in a catalogue folder, downloaded by copying them into the local folder.
package com.xinmei365.fontsdk;

import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The font catalogue (setting "fontsdk.catalog", a folder of .ttf/.otf files, one sub-folder per
 * tag) and the local fonts (setting "fontsdk.local").
 */
public class FontCenter {

    private static FontCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    private final Map<String, Boolean> paused = new HashMap<>();

    public static synchronized FontCenter getInstance() {
        if (instance == null) {
            instance = new FontCenter();
        }
        return instance;
    }

    /** Called once the app starts using fonts. */
    public void onUse() {
        getLocalFolder().mkdirs();
    }

    public File getCatalogFolder() {
        return new File(System.getProperty("fontsdk.catalog",
                new File(System.getProperty("java.io.tmpdir"), "fontsdk/catalog").getPath()));
    }

    public File getLocalFolder() {
        return new File(System.getProperty("fontsdk.local",
                new File(System.getProperty("java.io.tmpdir"), "fontsdk/local").getPath()));
    }

    private static List<File> fontFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    public void getLocalFontList(FontScanCallBack callBack) {
        File folder = getLocalFolder();
        if (!folder.isDirectory()) {
            callBack.onFailure("no font folder: " + folder);
            return;
        }
        List<Font> fonts = new ArrayList<>();
        for (File f : fontFiles(folder)) {
            fonts.add(new Font(f));
        }
        callBack.onSuccess(fonts);
    }

    /** A page (from 1) of the catalogue fonts under the first tag that has a folder. */
    public void getFontListByTag(String[] tags, int page, int size, IHttpCallBack callBack) {
        File folder = getCatalogFolder();
        for (String tag : tags) {
            File tagged = new File(folder, tag);
            if (tagged.isDirectory()) {
                folder = tagged;
                break;
            }
        }
        if (!folder.isDirectory()) {
            callBack.onErr(404, "no font catalogue: " + folder);
            return;
        }
        List<File> files = fontFiles(folder);
        ArrayList<Font> fonts = new ArrayList<>();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < files.size() && i < from + size; i++) {
            fonts.add(new Font(files.get(i)));
        }
        callBack.onSuccess(fonts);
    }

    public void getPreviewTypeface(Font font, FontTypefaceCallBack callBack) {
        font.getPreviewTypeface(callBack);
    }

    public synchronized void addDownloadFontListener(Font font, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(font.getFontIdNo());
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(font.getFontIdNo(), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeDownloadFontListener(Font font, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(font.getFontIdNo());
        if (list != null) {
            list.remove(listener);
        }
    }

    private synchronized List<DownloadListener> listenersOf(Font font, DownloadListener extra) {
        List<DownloadListener> all = new ArrayList<>();
        List<DownloadListener> list = listeners.get(font.getFontIdNo());
        if (list != null) {
            all.addAll(list);
        }
        if (extra != null && !all.contains(extra)) {
            all.add(extra);
        }
        return all;
    }

    public void pauseDownloadFont(Font font) {
        synchronized (this) {
            paused.put(font.getFontIdNo(), true);
        }
        font.setFontState(FontStatus.PAUSE);
    }

    /** Copies the font from the catalogue into the local folder on a worker thread. */
    public void downloadFont(final Font font, final DownloadListener listener) {
        synchronized (this) {
            paused.remove(font.getFontIdNo());
        }
        final File target = new File(font.getFontLocalPath());
        final DownloadInfo info = new DownloadInfo(font, font.getSource().length());
        font.setFontState(FontStatus.PREPARE);
        notify(font, listener, info, 0, -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    font.setFontState(FontStatus.PROCESS);
                    try (InputStream in = new FileInputStream(font.getSource());
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            synchronized (FontCenter.this) {
                                if (paused.containsKey(font.getFontIdNo())) {
                                    FontCenter.this.notify(font, listener, info, 3, -1);
                                    return;
                                }
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            info.setDone(done);
                            FontCenter.this.notify(font, listener, info, 1, -1);
                        }
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot move " + part + " to " + target);
                    }
                    font.setFontState(FontStatus.LOCAL);
                    FontCenter.this.notify(font, listener, info, 2, -1);
                } catch (IOException e) {
                    part.delete();
                    font.setFontState(FontStatus.NONE);
                    FontCenter.this.notify(font, listener, info, 4, 1);
                }
            }
        }).start();
    }

    /** stage: 0 prepared, 1 processing, 2 done, 3 paused, 4 failed. */
    private void notify(Font font, DownloadListener extra, final DownloadInfo info, final int stage,
                        final int error) {
        final List<DownloadListener> targets = listenersOf(font, extra);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : targets) {
                    switch (stage) {
                        case 0: l.prepared(info); break;
                        case 1: l.processing(info); break;
                        case 2: l.successed(info); break;
                        case 3: l.paused(info); break;
                        default: l.failed(info, error); break;
                    }
                }
            }
        });
    }
}
