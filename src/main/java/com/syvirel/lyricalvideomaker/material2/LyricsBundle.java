package com.syvirel.lyricalvideomaker.material2;

import java.io.Serializable;
import java.util.List;

        /**
         * Holds lines only; serializing a non-empty list fails because LyricLine is not
         * Serializable.
         */
        public class LyricsBundle implements Serializable {

        private static final long serialVersionUID = 1L;
        private List<LyricLine> lines;

        public List<LyricLine> getLines() {
        return lines;
        }

        }
