/*
 * A serializable path with start and end times; nothing checks that endtime comes after starttime.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** A voice-over recorded on one clip, as drafts of the older editor kept it (times in ms). */
public class VoiceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public int starttime;
    public int endtime;
}
