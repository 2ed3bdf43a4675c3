/*
 * Constants only, no state: two clip kinds, 0 and 1, and a merge cap of 50.
 */
package org.dradelor.videoeditor.database;

/** Kinds of media a clip holds and the limits of a merge. */
public class VideoEditData {

    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;

    public static final int MAX_MERGE_VIDEO_NUM = 50;
}
