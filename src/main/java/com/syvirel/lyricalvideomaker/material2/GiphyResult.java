/*
 * Wraps a list of items in a public data field that the getter returns as is; toString prints the
 * list through the list's own toString.
 */
package com.syvirel.lyricalvideomaker.material2;

import java.util.ArrayList;

public class GiphyResult {
    public ArrayList<GiphyItem> data;

    public ArrayList<GiphyItem> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GiphyResult{" +
                "data=" + data +
                '}';
    }
}
