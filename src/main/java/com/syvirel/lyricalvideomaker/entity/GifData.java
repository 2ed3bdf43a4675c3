/*
 * Holds an animated sticker's decoded frames and its span on the timeline; the frame list starts
 * null and the counters start at zero.
 */
package com.syvirel.lyricalvideomaker.entity;

import com.syvirel.lyricalvideomaker.gifdecoder.GifFrame;

import java.util.ArrayList;

/**
 * The frames of an animated sticker as GifLoader decodes them, with the sticker's time span.
 * duration is the sum of the frame delays so far, in ms.
 */
public class GifData {
    public ArrayList<GifFrame> frames;
    public int decodedCount = 0;
    public int duration = 0;
    public float startTime = 0;
    public float endTime = 0;
}
