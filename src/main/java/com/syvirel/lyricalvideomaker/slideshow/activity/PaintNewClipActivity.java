/*
 * Builds a white PaintView on the board layout shared with DrawStickerActivity and waits for Done.
 * done refuses an empty board, saves the drawing as a time-stamped PNG at the editor's output
 * size, wraps it as the only clip of a new MediaDatabase and returns it with RESULT_OK. On any
 * refusal or failure a toast is shown and the screen stays open, with no result set.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.paintviews.PaintView;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.File;

/**
 * Paints a new picture clip for the editor: a white board of the editor's preview shape
 * (glWidthEditor x glHeightEditor); Done saves it as an image and returns a project holding that
 * one clip as "serializableImgData", which the editor appends to its own. An empty board is not
 * saved.
 */
public class PaintNewClipActivity extends BaseActivity {

    PaintView paintView;
    private int outWidth;
    private int outHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.paint_clip_title);
        // Both sizes default to 0 when the editor gave none, and are passed to save as they are.
        outWidth = getIntent().getIntExtra("glWidthEditor", 0);
        outHeight = getIntent().getIntExtra("glHeightEditor", 0);
        paintView = new PaintView(this);
        paintView.setBoardColor(Color.WHITE);
        // The listener given to buildBoard runs done when it is clicked.
        setContentView(DrawStickerActivity.buildBoard(this, paintView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        }));
    }

    void done() {
        if (!paintView.isDrawn()) {
            Toast.makeText(this, R.string.draw_nothing_drawn, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = DrawStickerActivity.drawingsDir(this, "paint");
        // The millisecond stamp gives each save a new file name, e.g. "clip_1700000000000.png".
        String path = new File(dir, "clip_" + System.currentTimeMillis() + ".png").getPath();
        // save answers false on failure; the activity then stays open so the drawing is not lost.
        if (!paintView.save(path, outWidth, outHeight)) {
            Toast.makeText(this, R.string.draw_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The one-clip project is rooted at the drawings folder the image was saved in.
        MediaDatabase clips = new MediaDatabase(dir.getPath(), "paint");
        clips.addClip(path, "image", true);
        Intent data = new Intent();
        data.putExtra("serializableImgData", clips);
        setResult(RESULT_OK, data);
        finish();
    }
}
