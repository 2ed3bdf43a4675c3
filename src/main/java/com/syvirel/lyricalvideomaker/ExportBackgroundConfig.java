/*
 * Holds static lookup tables for the export background picker and the load state of a native
 * ffmpeg library. The twenty-entry colour, circle drawable and red, green and blue arrays are
 * parallel, so one index selects the same choice in each. exportBackgroundKeys puts three
 * non-colour options, blur, black and white, in front of the twenty colour keys. The mutable
 * static fields are shared by every caller in the process and are not synchronized.
 */
package com.syvirel.lyricalvideomaker;

public class ExportBackgroundConfig {

    public static String ffmpegLibName = "libffmpeg.so";
    /**
     * Starts false on every process start, since it is a plain static field and is never
     * persisted.
     */
    public static boolean ffmpegReady = false;
    public static String ffmpegDownloadUrl = "http://files.example:8091/libs/armeabi/libffmpeg.so";

    /**
     * Must keep the same length and order as bgColorCircleDrawables and the three channel arrays,
     * so adding a colour means extending all five together.
     */
    public static final int[] videoSetBgColors = {R.color.video_set_bg_color_1, R.color.video_set_bg_color_2, R.color.video_set_bg_color_3,
            R.color.video_set_bg_color_4, R.color.video_set_bg_color_5, R.color.video_set_bg_color_6, R.color.video_set_bg_color_7,
            R.color.video_set_bg_color_8, R.color.video_set_bg_color_9, R.color.video_set_bg_color_10, R.color.video_set_bg_color_11,
            R.color.video_set_bg_color_12, R.color.video_set_bg_color_13, R.color.video_set_bg_color_14, R.color.video_set_bg_color_15,
            R.color.video_set_bg_color_16, R.color.video_set_bg_color_17, R.color.video_set_bg_color_18, R.color.video_set_bg_color_19,
            R.color.video_set_bg_color_20};
    public static final int[] bgColorCircleDrawables = {R.drawable.bg_color_circle_1_1, R.drawable.bg_color_circle_1_2, R.drawable.bg_color_circle_1_3,
            R.drawable.bg_color_circle_1_4, R.drawable.bg_color_circle_1_5, R.drawable.bg_color_circle_1_6, R.drawable.bg_color_circle_1_7,
            R.drawable.bg_color_circle_1_8, R.drawable.bg_color_circle_1_9, R.drawable.bg_color_circle_2_0, R.drawable.bg_color_circle_2_1,
            R.drawable.bg_color_circle_2_2, R.drawable.bg_color_circle_2_3, R.drawable.bg_color_circle_2_4, R.drawable.bg_color_circle_2_5,
            R.drawable.bg_color_circle_2_6, R.drawable.bg_color_circle_2_7, R.drawable.bg_color_circle_2_8, R.drawable.bg_color_circle_2_9,
            R.drawable.bg_color_circle_3_0};
    /**
     * Channel values are floats in the 0 to 255 range, and index i of the red, green and blue
     * arrays together forms colour i; for example, index 0 is 255, 181, 108.
     */
    public static final float[] bgColorRed = {255, 255, 196, 133, 125, 232, 239, 146, 99, 89, 252, 233, 193, 142, 110, 232, 231, 105, 48, 104};
    public static final float[] bgColorGreen = {181, 230, 249, 247, 236, 121, 203, 209, 214, 195, 87, 102, 136, 134, 161, 59, 53, 56, 112, 104};
    public static final float[] bgColorBlue = {108, 112, 138, 173, 231, 112, 70, 73, 122, 193, 48, 186, 209, 203, 221, 51, 145, 194, 217, 104};

    /**
     * Has 23 entries, three more than the colour arrays, so EXPORT_BACKGROUND_COLOR_n sits at
     * index n + 2 and maps to colour index n - 1; for example, COLOR_1 at index 3 maps to colour
     * index 0.
     */
    public static final String[] exportBackgroundKeys = {"EXPORT_BACKGROUND_BLUR", "EXPORT_BACKGROUND_BLACK",
            "EXPORT_BACKGROUND_WHITE", "EXPORT_BACKGROUND_COLOR_1", "EXPORT_BACKGROUND_COLOR_2", "EXPORT_BACKGROUND_COLOR_3",
            "EXPORT_BACKGROUND_COLOR_4", "EXPORT_BACKGROUND_COLOR_5", "EXPORT_BACKGROUND_COLOR_6", "EXPORT_BACKGROUND_COLOR_7",
            "EXPORT_BACKGROUND_COLOR_8", "EXPORT_BACKGROUND_COLOR_9", "EXPORT_BACKGROUND_COLOR_10", "EXPORT_BACKGROUND_COLOR_11",
            "EXPORT_BACKGROUND_COLOR_12", "EXPORT_BACKGROUND_COLOR_13", "EXPORT_BACKGROUND_COLOR_14", "EXPORT_BACKGROUND_COLOR_15",
            "EXPORT_BACKGROUND_COLOR_16", "EXPORT_BACKGROUND_COLOR_17", "EXPORT_BACKGROUND_COLOR_18", "EXPORT_BACKGROUND_COLOR_19",
            "EXPORT_BACKGROUND_COLOR_20"};
}
