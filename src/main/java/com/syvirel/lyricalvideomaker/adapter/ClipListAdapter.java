package com.syvirel.lyricalvideomaker.adapter;

/**
 * The editor's clip strip adapter slot; the editor calls none of its members yet.
 */
public class ClipListAdapter {
}
