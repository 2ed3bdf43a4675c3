/*
 * Declares a single-method contract for anything that reports an integer count.
 */
package com.syvirel.lyricalvideomaker.adapter;

public interface CountProvider {

    int count();

}
