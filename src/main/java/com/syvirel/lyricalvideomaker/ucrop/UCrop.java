/*
 * Builds the intent that opens UCropActivity and reads back what that screen answers. of() puts
 * the input and output Uris into a Bundle, withOptions() merges the compression extras into that
 * same Bundle, and start() copies the Bundle into the intent and launches the activity for a
 * result. The caller's onActivityResult then reads getOutput on RESULT_OK or getError on
 * RESULT_ERROR. Options must be applied before start, because start takes the extras as they stand
 * at that call.
 */
package com.syvirel.lyricalvideomaker.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts the crop screen for an image and reads its answer: request code 69, result OK with the
 * output Uri, or result 96 with the error.
 */
public class UCrop {

    /**
     * Default request code for start(Activity); RESULT_ERROR is the code UCropActivity sets on
     * failure, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    /**
     * These keys are read by UCropActivity under the same names, so both sides must change
     * together.
     */
    static final String EXTRA_INPUT_URI = "com.syvirel.lyricalvideomaker.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.syvirel.lyricalvideomaker.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.syvirel.lyricalvideomaker.ucrop.Error";
    static final String EXTRA_COMPRESS_FORMAT = "com.syvirel.lyricalvideomaker.ucrop.CompressionFormatName";
    static final String EXTRA_COMPRESS_QUALITY = "com.syvirel.lyricalvideomaker.ucrop.CompressionQuality";

    /**
     * One intent and one option bundle per UCrop; the bundle collects everything until start
     * copies it into the intent.
     */
    private final Intent cropIntent = new Intent();
    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        // putAll overwrites keys already present, so when withOptions is called twice the later
        // Options win.
        cropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public void start(Activity activity) {
        start(activity, REQUEST_CROP);
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, UCropActivity.class);
        // The extras are copied into the intent at this call, so options changed after start do
        // not reach the crop screen.
        cropIntent.putExtras(cropOptionsBundle);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    public static Uri getOutput(Intent intent) {
        // Null for a null intent and also when the extra is absent, e.g. a cancelled crop that
        // finished without setting data.
        return intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        // The error travels as a Serializable extra, as UCropActivity.finishWithError puts it.
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Output settings of the crop. */
    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            // Stored as the enum constant's name so the activity can rebuild it with
            // CompressFormat.valueOf.
            optionBundle.putString(EXTRA_COMPRESS_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            optionBundle.putInt(EXTRA_COMPRESS_QUALITY, quality);
        }
    }
}
