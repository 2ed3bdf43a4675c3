package com.syvirel.lyricalvideomaker.helper;

/**
 * Held by the editors for their helper work; they call none of its members yet.
 */
public class EditorHelper {
}
