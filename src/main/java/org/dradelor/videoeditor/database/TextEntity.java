/*
 * A public-field record of one text's content, style, placement and timing, extending TextEntity2;
 * apart from setBorder it has no methods, so callers read and write the fields directly.
 */
package org.dradelor.videoeditor.database;

import com.syvirel.lyricalvideomaker.model.TextEntity2;

/**
 * A text (lyrics line or subtitle) of the editor's project. startTime/endTime are seconds on the
 * timeline, gVideoStartTime/gVideoEndTime the same in milliseconds; start_time/end_time are the
 * milliseconds of texts that older drafts kept on one clip.
 */
public class TextEntity extends TextEntity2 {

    public static final long serialVersionUID = 1L;

    public int TextId;
    public String id;
    /**
     * Starts at -1 until a caller assigns an order.
     */
    public int sort = -1;
    public String title;
    public int color;
    public String font_type;
    public float size;
    public float freeTextSize;
    public int hightLines;
    /**
     * Four zeros by default; setBorder replaces the array reference rather than copying values, so
     * later writes to the passed array show up here.
     */
    public int[] border = new int[]{0, 0, 0, 0};

    public float offset_x;
    public float offset_y;
    public float config_offset_x;
    public float config_offset_y;
    public float config_size;
    public float cellWidth;
    public float cellHeight;
    public int text_width;
    public int text_height;
    /**
     * Starts as nine zeros until a caller fills it.
     */
    public float[] matrix_value = new float[9];
    public float rotate_init;
    public float rotate_rest;
    /**
     * Both scales start at 1.0, while the other floats here start at 0.
     */
    public float scale_sx = 1.0f;
    public float scale_sy = 1.0f;

    public int start_time;
    public int end_time;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isNotOpgl;

    public int subtitleU3dId;
    public float subtitleDuration;
    public float subtitleScale = 1.0f;
    public float subtitleInitScale;
    public int subtitleInitGravity;
    public int subtitleInitIsGravity;
    public int subtitleTextAlign;
    public float subtitleTextWidth;
    public float subtitleTextHeight;

    public int textModifyViewWidth;
    public int textModifyViewHeight;
    public float textModifyViewPosX;
    public float textModifyViewPosY;

    public void setBorder(int[] border) {
        this.border = border;
    }
}
