/*
 * Draws a styled subtitle by configuring a VideoTheme model, fetched from FxManager for the
 * current u3dPath, and giving it a texture made from a text image on storage. setShaderParam
 * stores each incoming value, parsing numbers from their strings, and sets needsUpdate when a
 * value changes; a changed u3dPath also replaces the model. On every frame, drawFrame pushes the
 * shared canvas size, rotation, offset and scale into the model. While needsUpdate is set, it also
 * decodes the text image and uploads it into textTexture. Decoded images stay in bitmapCache,
 * keyed by textPath, until release recycles them.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.slideshow.activity.ConfigTextActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.animation.VideoTheme;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubtitleStyleEffect extends FxEffect {


    // Output size
    static int canvasWidth,canvasHeight;
    Bitmap textBitmap=null;
    FxFrame textTexture=null;
    /**
     * Raised by setShaderParam on any change; loadTextBitmap lowers it only when the texture
     * upload reports success, so a failed upload is tried again on the next drawFrame.
     */
    boolean needsUpdate=false;

    // Shader params
    float textPosX=0,textPosY=0,rotation=0;
    float scale=0;
    int fadeEnabled=0;
    float startTime=0;
    public float editorTime;
    float[][] moveKeyframes=null;
    /**
     * Lets a textPath seen before reuse its decoded bitmap instead of decoding it again; entries
     * leave only through clearBitmapCache.
     */
    HashMap<String, Bitmap> bitmapCache=new HashMap<String, Bitmap>();
    float alpha=0;
    public String textPath;
    public String u3dPath;
    private VideoTheme u3dModel = null;
    private boolean initialized = false;

    public SubtitleStyleEffect(int width, int height) {
        setCanvasSize(width, height);
        textTexture=new FxFrame();
    }


    /**
     * Removes entries through the iterator so the map can shrink while it is walked, and skips
     * bitmaps already recycled so none is recycled twice.
     */
    private void clearBitmapCache(){
        if (bitmapCache!=null&&bitmapCache.size()>0){
            Iterator<Map.Entry<String, Bitmap>> itrator = bitmapCache.entrySet().iterator();
            while(itrator.hasNext()){
                Map.Entry<String, Bitmap> item = itrator.next();
                Bitmap value = item.getValue();
                if (value!=null&&!value.isRecycled()){
                    value.recycle();
                }
                itrator.remove();
            }
        }
    }

    public void release(){
        clearBitmapCache();
        System.gc();
    }

    /**
     * The size fields are static, so this call, which every constructor also makes, changes the
     * canvas size used by all subtitle effects at once.
     */
    public static void setCanvasSize(int width, int height){
        canvasWidth = width;
        canvasHeight = height;
    }

    void loadTextBitmap(){
        // A null or empty textPath always decodes again rather than reading the cache; otherwise
        // an uncached path is read from StoragePaths.getRootPath() with textPath appended.
        if (TextUtils.isEmpty(textPath) || !bitmapCache.containsKey(textPath)) {
            // need to create a new one
            textBitmap = BitmapFactory.decodeFile(StoragePaths.getRootPath()+textPath);
            // When decoding fails, the transparent drawable is used so the model still gets a
            // texture, and it is then cached under the same path.
            if (textBitmap==null){
                textBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.bg_transparent);
            }
            bitmapCache.put(textPath, textBitmap);
        } else {
            // we can reuse an existing
            textBitmap = bitmapCache.get(textPath);
        }
        needsUpdate = !textTexture.updateFromBitmap(textBitmap, false);
    }



    @Override
    protected void drawFrame(float time) {
        // The model only exists after a u3dPath parameter; until then each frame just logs and
        // draws nothing.
        if (u3dModel == null){
            DebugLog.logInfo("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
            return;
        }

        u3dModel.setMode(1);
        u3dModel.setSize (canvasWidth, canvasHeight);
        u3dModel.createSolidTexture(height);
        u3dModel.setRotation(rotation);
        u3dModel.setOffset (textPosX, textPosY);
        u3dModel.setScale(scale);
        // textTexture stays the same FxFrame object when loadTextBitmap refreshes its contents
        // below, so the model sees the new image.
        u3dModel.setTexture(0, textTexture);
        if (needsUpdate) {
            loadTextBitmap();
        }
        // With text drawing enabled in ConfigTextActivity and fade on, the model runs on
        // editorTime and is flagged as at subtitle end; otherwise it follows the frame time.
        if ((ConfigTextActivity.textDrawEnabled) && (fadeEnabled==1)) {
            u3dModel.setSubtitleEnd(true);
            u3dModel.setTime(editorTime);
        }else{
            u3dModel.setSubtitleEnd(false);
            u3dModel.setTime(time);
        }
    }

    @Override
    public void setShaderParam(String paramName, String path) {
        if (paramName =="u3dPath") {
            if(this.u3dPath != path){
                this.u3dPath = path;
                needsUpdate = true;
                u3dModel = FxManager.getSubtitleFxFromU3dPath(this.u3dPath,1);
            }
        }else if(paramName =="textPath"){
            if(textPath != path){
                textPath = path;
                needsUpdate=true;
            }
        }else if(paramName == "editorTime") {
            // Numeric values are parsed from the string, so a malformed number throws
            // NumberFormatException here.
            if(editorTime != Float.parseFloat(path)){
                editorTime = Float.parseFloat(path);
                needsUpdate = true;
            }
        }else if(paramName == "rotation") {
            if (rotation != Float.parseFloat(path)) {
                rotation = Float.parseFloat(path);
                needsUpdate = true;
            }
        } else if(paramName =="textPosX"){
            if(textPosX != Float.parseFloat(path)){
                textPosX=Float.parseFloat(path);
                needsUpdate=true;
            }
        }else if(paramName =="textPosY"){
            if(textPosY != Float.parseFloat(path)){
                textPosY=Float.parseFloat(path);
                needsUpdate=true;
            }
        } else if(paramName =="scale"){
            if(scale != Float.parseFloat(path)){
                scale=Float.parseFloat(path);
                needsUpdate=true;
            }
        } else if(paramName =="isFadeShow"){
            if(fadeEnabled != Integer.parseInt(path)) {
                fadeEnabled=Integer.parseInt(path);
                needsUpdate=true;
            }
        } else if(paramName =="startTime"){
            if(startTime != Float.parseFloat(path)) {
                startTime=Float.parseFloat(path);
                needsUpdate=true;
            }
        }
    }
}
