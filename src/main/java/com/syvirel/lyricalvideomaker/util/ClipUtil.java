/*
 * Deep-copies project lists and text entities by writing them through Java serialization into a
 * byte array and reading them back, so the copy shares no objects with the source. Every public
 * method funnels into copyObject; the typed list variants replace a null or failed copy with an
 * empty list, while copy and the single-TextEntity deepCopy pass null through. Every element type,
 * and everything it references, must be Serializable or the copy fails.
 */
package com.syvirel.lyricalvideomaker.util;

import com.syvirel.lyricalvideomaker.model.FxEntity;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Deep copies of the project's parts, made by serializing, so a screen can edit a copy and put
 * the original back when the user cancels.
 */
public class ClipUtil {

    /** A deep copy of anything Serializable, or null when it can't be copied. */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copyObject(T object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream so the byte array holds the whole graph before it
            // is read back.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // The unchecked cast holds because the object read back is a copy of the same runtime
            // type that was written.
            return (T) in.readObject();
        } catch (Exception e) {
            // Any failure, e.g. NotSerializableException from one element, is printed and reported
            // as null.
            e.printStackTrace();
            return null;
        }
    }

    public static <T extends Serializable> ArrayList<T> copy(ArrayList<T> list) {
        // Unlike the typed list variants, a failed copy stays null here.
        return copyObject(list);
    }

    public static TextEntity deepCopy(TextEntity text) {
        return copyObject(text);
    }

    public static ArrayList<TextEntity> deepCopy(ArrayList<TextEntity> list) {
        return orEmpty(copyObject(list));
    }

    public static ArrayList<MediaClip> copyClips(ArrayList<MediaClip> clips) {
        return orEmpty(copyObject(clips));
    }

    public static ArrayList<FxEntity> copyFxEntities(ArrayList<FxEntity> list) {
        return orEmpty(copyObject(list));
    }

    public static ArrayList<SoundEntity> copySoundList(ArrayList<SoundEntity> list) {
        return orEmpty(copyObject(list));
    }

    public static ArrayList<FxStickerEntity> copyStickerList(ArrayList<FxStickerEntity> list) {
        return orEmpty(copyObject(list));
    }

    private static <T> ArrayList<T> orEmpty(ArrayList<T> list) {
        // A null input and a failed copy both come back as a new empty list, so callers can
        // iterate the result without a check.
        return list == null ? new ArrayList<T>() : list;
    }
}
