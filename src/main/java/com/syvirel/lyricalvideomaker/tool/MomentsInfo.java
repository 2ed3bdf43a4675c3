/*
 * A plain data holder for one moment, filled and read by other classes.
 */
package com.syvirel.lyricalvideomaker.tool;

import java.util.ArrayList;

/** One day's new photos ("moment"): its row id, the day, a cover picture and how many there are. */
public class MomentsInfo {

    public int dbId;
    public String dateStr;
    public String imagePath;
    public int pictureCount;
    /**
     * Starts as an empty list, so it is never null on a new object.
     */
    public ArrayList<ImageDetailInfo> images = new ArrayList<ImageDetailInfo>();
}
