/*
 * Read-only holder for a list of entries that each carry one URL; with no setters or constructors,
 * its fields stay null unless filled from outside.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.util.List;

public class GiphyGallery {

    private List<GalleryEntry> items;

    public List<GalleryEntry> getItems() {
        return items;
    }

    public static class GalleryEntry {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
