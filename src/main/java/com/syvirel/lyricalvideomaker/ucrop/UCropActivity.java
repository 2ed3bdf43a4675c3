/*
 * Decodes the image at the input Uri in onCreate, shows it above a single OK button, and on that
 * button compresses the same bitmap to the output Uri with the format and quality from the extras.
 * A failure while reading or writing finishes the activity with RESULT_ERROR and the exception;
 * success finishes with RESULT_OK and the output Uri. Leaving by Back sets no result, so the
 * caller sees a cancellation.
 */
package com.syvirel.lyricalvideomaker.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picked image and, on Done, writes it to the output Uri in the
 * chosen format and quality. It answers result OK with the output, 96 with the error, or
 * cancelled.
 */
public class UCropActivity extends Activity {

    /**
     * Decoded once in onCreate and reused by saveAndFinish; it stays null only when decoding
     * failed, and then the activity has already finished.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        try {
            bitmap = decode(input);
        } catch (IOException e) {
            // Returning here skips building the UI, so saveAndFinish can't be reached with a null
            // bitmap.
            finishWithError(e);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        // Height 0 with weight 1 lets the image take all the height the button leaves over.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private Bitmap decode(Uri input) throws IOException {
        if (input == null) {
            throw new IOException("no input image");
        }
        InputStream in = getContentResolver().openInputStream(input);
        if (in == null) {
            throw new IOException("cannot open " + input);
        }
        // The stream is closed in finally whether decoding succeeds, yields null or throws.
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            // decodeStream returns null instead of throwing for data it can't decode; this turns
            // that into the error result.
            if (b == null) {
                throw new IOException("not an image: " + input);
            }
            return b;
        } finally {
            in.close();
        }
    }

    void saveAndFinish() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        String formatName = getIntent().getStringExtra(UCrop.EXTRA_COMPRESS_FORMAT);
        // An absent format falls back to JPEG and, on the next line, an absent quality to 90.
        Bitmap.CompressFormat format = formatName != null ? Bitmap.CompressFormat.valueOf(formatName)
                : Bitmap.CompressFormat.JPEG;
        int quality = getIntent().getIntExtra(UCrop.EXTRA_COMPRESS_QUALITY, 90);
        try {
            if (output == null) {
                throw new IOException("no output");
            }
            OutputStream out = getContentResolver().openOutputStream(output);
            if (out == null) {
                throw new IOException("cannot write " + output);
            }
            // The output stream is closed even when compress throws.
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException from a missing output, an unopenable Uri or the write ends the screen
            // with RESULT_ERROR.
            finishWithError(e);
            return;
        }
        // A fresh intent carries the output Uri back, which UCrop.getOutput reads.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
