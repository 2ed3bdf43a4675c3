/*
 * Keeps a text bitmap in step with an effect entity's textPath. It reuses obj across calls,
 * creating one when obj is null, and always refreshes source and type.
 */
package hl.productor.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;

import hl.productor.fxlib.FxNode;

public class TextTexture {
    public Bitmap bitmap;
    public String path;
    public boolean dirty;
    public FxNode source;
    public int type;
    public Bitmap cachedBitmap;

    public static TextTexture update(TextTexture obj, FxThemeU3DEffectEntity fte, FxNode node) {
        if(obj == null)
            obj = new TextTexture();
        // Bitmap work happens only when textWhRatio is positive; otherwise only source and type
        // change.
        if(fte.textWhRatio > 0) {
            // Reloads when the bitmap is missing or recycled, or when the path differs, and
            // recycles the old bitmap first. decodeFile returns null for an unreadable file, which
            // makes the next call try again.
            if((obj.bitmap == null || obj.bitmap.isRecycled())
                    || obj.path == null
                    || !obj.path.equals(fte.textPath)) {
                if(obj.bitmap != null && !obj.bitmap.isRecycled()) {
                    obj.bitmap.recycle();
                    obj.bitmap = null;
                }

                if(!TextUtils.isEmpty(fte.textPath)) {
                    obj.bitmap = BitmapFactory.decodeFile(fte.textPath);
                    obj.path = fte.textPath;
                } else {
                    // An empty path gets a 2x1 placeholder, so a bitmap still exists and path ""
                    // marks it.
                    obj.bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
                    obj.path = "";
                }
            }
        }

        obj.source = node;
        obj.type = fte.type;

        return obj;
    }
}
