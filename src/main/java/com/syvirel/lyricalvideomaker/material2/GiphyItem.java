/*
 * Nested read-only model for one item: an id plus an images group that offers a still image URL
 * and a fixed-height rendition with a URL, an MP4 URL and a size. Each field is private with only
 * a getter, so values come from whatever fills the object directly and otherwise stay null.
 */
package com.syvirel.lyricalvideomaker.material2;

public class GiphyItem {
    private String id;
    private GiphyImages images;

    public String getId() {
        return id;
    }

    public GiphyImages getImages() {
        return images;
    }

    public static class GiphyImages {
        private Still still;
        private FixedHeight fixedHeight;

        public Still getStill() {
            return still;
        }

        public FixedHeight getFixedHeight() {
            return fixedHeight;
        }

        public static class FixedHeight {
            private String url;
            private String mp4Url;
            /**
             * Kept as a String, so callers must parse it before doing arithmetic with it.
             */
            private String size;

            public String getUrl() {
                return url;
            }

            public String getMp4Url() {
                return mp4Url;
            }

            /** The file size in bytes, as the server writes it. */
            public String getSize() {
                return size;
            }
        }

        public static class Still {
            private String url;
            public String getUrl() {
                return url;
            }
        }
    }
}
