/*
 * Callback that receives two strings together in one onPair call.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

public interface PairListener {
    void onPair(String str, String str2);
}
