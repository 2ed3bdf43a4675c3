/*
 * Reads the GIF bytes fully on a new thread, then decode renders them with android.graphics.Movie
 * into bitmaps appended to the shared GifData. Each add updates frames, duration and decodedCount
 * together under the GifData's lock, so a reader locking the same object sees them agree while
 * frames keep arriving. The two load methods differ only in where the bytes come from; a read
 * failure still reaches decode, with null bytes.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.syvirel.lyricalvideomaker.entity.GifData;
import com.syvirel.lyricalvideomaker.gifdecoder.GifFrame;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes a GIF from a resource or a file into a GifData's frame list on a thread of its own,
 * one frame per FRAME_DELAY ms of the animation. A file that is not animated gives one frame; one
 * that can't be read gives one empty frame, so that a reader waiting for the first frame goes on.
 */
public class GifLoader {
    /**
     * Sampling step in ms: the animation is drawn every 100 ms, whatever frame delays the GIF
     * itself stores.
     */
    static final int FRAME_DELAY = 100;

    private final Context context;
    private final GifData data;

    public GifLoader(Context context, GifData data) {
        this.context = context;
        this.data = data;
    }

    public void loadResource(final int resId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                try {
                    bytes = readAll(context.getResources().openRawResource(resId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decode(bytes);
            }
        }).start();
    }

    public void loadPath(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                try {
                    bytes = readAll(new FileInputStream(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decode(bytes);
            }
        }).start();
    }

    static byte[] readAll(InputStream input) throws java.io.IOException {
        InputStream in = new BufferedInputStream(input);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            // The loop ends when read gives 0 or -1; the stream is closed in finally even when a
            // read throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    void decode(byte[] bytes) {
        Movie movie = null;
        if (bytes != null) {
            try {
                movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            } catch (Throwable e) {
                movie = null;
            }
        }
        // A Movie with zero duration, width or height counts as not animated and goes to the still
        // path below.
        if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
            for (int t = 0; t < movie.duration(); t += FRAME_DELAY) {
                Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(t);
                movie.draw(new Canvas(bitmap), 0, 0);
                // The last frame gets only the time left: for a 250 ms GIF, t is 0, 100, 200 with
                // delays 100, 100, 50, summing to 250.
                add(bitmap, Math.min(FRAME_DELAY, movie.duration() - t));
            }
            return;
        }
        Bitmap still = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (still == null) {
            // A blank 1x1 bitmap with delay 0 is added when nothing decodes, so the frame list
            // never stays empty.
            still = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        add(still, 0);
    }

    private void add(Bitmap bitmap, int delay) {
        synchronized (data) {
            data.frames.add(new GifFrame(bitmap, delay));
            data.duration += delay;
            data.decodedCount = data.frames.size();
        }
    }
}
