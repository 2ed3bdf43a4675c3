package hl.productor.fxlib;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;

import java.io.File;

/**
 * What the renderer leaves on disk while it makes a video: the encoded stream and the audio
 * pieces in the temp folder. Cleared once the export is saved.
 */
public class RenderCache {

    public static void clear() {
        File[] files = new File(StoragePaths.getTempDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
