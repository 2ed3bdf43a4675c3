/*
 * Song data set through setters only: id, title, artist, album, path, cover URL, lyric and
 * duration. It extends CommunityRequest, so it can be passed wherever that request type is
 * expected. None of its fields can be read back through a getter here.
 */
package com.syvirel.lyricalvideomaker.bean;

import com.calretor.api.request.CommunityRequest;

public class MusicInfo extends CommunityRequest {

    private int id;
    private String title;
    private String artist;
    private String album;
    private String path;
    private String coverUrl;
    private String lyric;
    /**
     * Kept as a String, unlike LyricItem, whose duration is an int.
     */
    private String duration;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
