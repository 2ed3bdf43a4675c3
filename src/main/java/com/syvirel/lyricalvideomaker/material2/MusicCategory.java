/*
 * Serializable named group of MusicMaterial entries; the name and the list are exposed through
 * getters only and start out null.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<MusicMaterial> musics;

    public String getName() {
        return name;
    }

    public ArrayList<MusicMaterial> getMusics() {
        return musics;
    }

    @Override
    public String toString() {

        return null;
    }
}
