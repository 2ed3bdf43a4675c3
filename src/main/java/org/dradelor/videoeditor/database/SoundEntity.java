/*
 * A track record built mostly through createSoundEntity, which fills fields declared here and
 * fields inherited from SoundEntity2, and derives the duration from the file span.
 */
package org.dradelor.videoeditor.database;

import com.syvirel.lyricalvideomaker.model.SoundEntity2;

/**
 * A music or voice track of the editor's project. Times are in milliseconds: start_time/end_time
 * select the part of the file, gVideoStartTime/gVideoEndTime place it on the timeline.
 */
public class SoundEntity extends SoundEntity2 {

    private static final long serialVersionUID = 1L;

    public String name;
    public String local_path;
    /** Share of the music against the clips' own sound, 0 to 100. */
    public int musicset_video = 50;
    public int musicset_video_tmp = 50;
    public boolean isCamera;
    public boolean isTheme;
    public boolean deletable = true;

    /**
     * Parameters run start_time, timeline start, timeline end, then end_time, so the two file
     * times are not adjacent; mixing them up gives a wrong duration without any error.
     */
    public static SoundEntity createSoundEntity(String name, String path, int start_time,
            int gVideoStartTime, int gVideoEndTime, int end_time, boolean isLoop, int musicset_video) {
        SoundEntity entity = new SoundEntity();
        entity.name = name;
        entity.path = path;
        entity.local_path = path;
        entity.start_time = start_time;
        entity.end_time = end_time;
        // Only the file span gives duration: start_time 2000 and end_time 7000 give 5000 whatever
        // the timeline times are, and an end before the start gives a negative value unchecked.
        entity.duration = end_time - start_time;
        entity.gVideoStartTime = gVideoStartTime;
        entity.gVideoEndTime = gVideoEndTime;
        entity.isLoop = isLoop;
        entity.musicset_video = musicset_video;
        // The spare copy starts equal to the chosen share, just as local_path starts equal to
        // path.
        entity.musicset_video_tmp = musicset_video;
        return entity;
    }

    public String getLocal_path() {
        return local_path;
    }
}
