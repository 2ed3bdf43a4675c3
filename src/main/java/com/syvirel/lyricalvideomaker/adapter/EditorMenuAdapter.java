package com.syvirel.lyricalvideomaker.adapter;

/**
 * The old editor's menu adapter slot; the editor calls none of its members yet.
 */
public class EditorMenuAdapter {
}
