/*
 * Shows a full-screen drawing board with a bar of pen colours, Clear and Done, and on Done writes
 * the drawing to a PNG in the app's files and returns its path to the caller. onCreate makes the
 * PaintView, gives it a transparent board and passes it to buildBoard, whose Done button calls
 * done. done refuses an undrawn board, saves under drawingsDir, and finishes with RESULT_OK only
 * when the save succeeds.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.paintviews.PaintView;

import java.io.File;

/**
 * The sticker drawing board opened from the sticker editor: the user draws on a transparent
 * board and Done saves it as a PNG and returns its path as "draw_sticker_path". An empty board
 * is not saved.
 */
public class DrawStickerActivity extends BaseActivity {

    /**
     * One pen button per entry, left to right in this order; a tap sets the board's paint colour
     * to that entry.
     */
    static final int[] PEN_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};

    PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.draw_sticker_title);
        paintView = new PaintView(this);
        // The board colour is set before the board is placed in the layout.
        paintView.setBoardColor(Color.TRANSPARENT);
        setContentView(buildBoard(this, paintView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        }));
    }

    /** The board with a row of pen colours, Clear and Done under it. */
    static LinearLayout buildBoard(final BaseActivity activity, final PaintView board, View.OnClickListener onDone) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the board all the height the bar below it leaves.
        root.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.GRAY);
        bar.setPadding(8, 8, 8, 8);
        for (final int color : PEN_COLORS) {
            Button pen = new Button(activity);
            pen.setBackgroundColor(color);
            pen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    board.setPaintColor(color);
                }
            });
            // Width 0 and weight 1 share out equally among the six pens the width that Clear and
            // Done leave.
            bar.addView(pen, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        }
        Button clear = new Button(activity);
        clear.setText(R.string.draw_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.clear();
            }
        });
        bar.addView(clear);
        Button done = new Button(activity);
        done.setId(R.id.draw_done);
        done.setText(android.R.string.ok);
        done.setOnClickListener(onDone);
        bar.addView(done);
        root.addView(bar);
        return root;
    }

    /** The app's folder for drawings of one kind, on external storage when it is there. */
    static File drawingsDir(BaseActivity activity, String kind) {
        // getExternalFilesDir returns null when shared storage is not available, so internal
        // storage is used instead.
        File base = activity.getExternalFilesDir(null);
        if (base == null) {
            base = activity.getFilesDir();
        }
        // The kind's subfolder is only named here, not created.
        return new File(base, kind);
    }

    void done() {
        if (!paintView.isDrawn()) {
            Toast.makeText(this, R.string.draw_nothing_drawn, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = new File(drawingsDir(this, "UserSticker"), "draw_" + System.currentTimeMillis() + ".png").getPath();
        // On a failed save no result is set and the activity stays open, so the drawing is kept
        // for another try.
        if (!paintView.save(path, 0, 0)) {
            Toast.makeText(this, R.string.draw_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("draw_sticker_path", path);
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, data);
        finish();
    }
}
