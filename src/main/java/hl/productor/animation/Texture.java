/*
 * Turns one image file into a GL texture in two steps. load decodes the file at path into a
 * Bitmap, picking sample size and pixel format from the mode and the device. upload then creates
 * the GL texture from that bitmap and recycles it. Ids are never deleted directly: release queues
 * them in a static list shared by every instance, and releaseAll deletes them with one GL call, so
 * it needs a current GL context. Set path and wrapMode before calling load and upload.
 */
package hl.productor.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.TraceUtil;

import hl.productor.fxlib.MediaPin;

import java.util.Vector;

public class Texture {
    static String logTag = "FxTexture";
    /**
     * Texture ids queued by release and deleted in bulk by releaseAll.
     */
    static Vector freeIds = new Vector();
    /**
     * Counts loads that take the mode 2 or 3 path; it is shown in the decode log.
     */
    static int liveCount = 0;


    public int slot = -1;
    public String path = "";
    public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;
    public Bitmap bitmap = null;
    /**
     * Stays -1 until upload creates a GL texture; upload only runs while it is negative.
     */
    int textureId = -1;
    /**
     * Mode of the last load call, read by release.
     */
    int loadMode = 0;
    public int getTextureId(){
    	return textureId;
    }

    /**
     * Does nothing unless a bitmap is loaded and no id exists yet, so repeated calls are no-ops.
     */
    public void upload() {
        if(bitmap != null && textureId < 0) {
            int[] handles = new int[1];
            GLES20.glGenTextures(1, handles, 0);
            textureId = handles[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                                   GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                                   GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                                   wrapMode);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                                   wrapMode);
            // Uploads level 0 only with no mipmaps, which matches the linear min filter.
            if(bitmap != null) GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            else DebugLog.logWarn(logTag, "The bitmap is null!!!");

            // The pixels now live on the GPU, so the CPU copy is recycled and dropped, leaving the
            // Texture holding only the GL id.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * Modes 2 and 3 use the tuned decode and return on success. Any other mode, or an exception
     * there, goes on to the regular decode below.
     */
    public void load(int mode) {
        loadMode = mode;
        if (mode == 2 || mode == 3) {
	        try {
				liveCount ++;
	        	BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				if(mode == 2){
					int min = Math.min(VideoEditorApplication.screenWidth , VideoEditorApplication.screenHeight);
					// Mode 2 switches to ARGB_4444, which uses half the bytes of the default
					// format, when the short screen side is under 720, the total-memory figure
					// divided by 1048576 is under 1024, or free memory is under 256.
					if(min < 720 || DeviceInfo.getTotalMemory(VideoEditorApplication.getInstance())/1048576.0<1024.0 || TraceUtil.getFreeMemoryMb()<256.0){
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
					}
				}
				// Holds sample size, target width and target height; the sample size stays 1
				// unless mode 3 sets it.
				int[] inSampleSize = {1, 0, 0};
				if(mode == 3){
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
					int maxSize = Math.min(VideoEditorApplication.screenWidth , VideoEditorApplication.screenHeight);
					int imageWidth , imageHeight;
					try{
						int[] wh = BitmapRotator.getImageSize(path);
						imageWidth = wh[0];
						imageHeight = wh[1];
						DebugLog.logInfo(logTag,"imageWidth:"+imageWidth+" | "+imageHeight+" * "+path);
						// When the short screen side exceeds 720, the image is fit to exactly that
						// width. For example, a 4000x3000 image with maxSize 1080 gets sample
						// round(3.70) = 4, decodes at about 1000x750, and is rescaled to 1080x810.
						if(maxSize>720){
							inSampleSize[0] = Math.round((float)imageWidth/(float)maxSize);
							inSampleSize[1] = maxSize;
							inSampleSize[2] = Math.round((float)imageHeight*(float)maxSize/(float)imageWidth);
							opt.inSampleSize = inSampleSize[0];
							bitmap = BitmapFactory.decodeFile(path, opt);
							DebugLog.logInfo(logTag,"bitmap Width="+bitmap.getWidth()+" | "+bitmap.getHeight()+" | opt.inSampleSize= "+opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount());
							if(bitmap != null && bitmap.getWidth() != inSampleSize[1]){
				   				Bitmap tempOrig = Bitmap.createScaledBitmap(bitmap, inSampleSize[1], inSampleSize[2], true);
				   				if(!bitmap.isRecycled()) bitmap.recycle();
				   				bitmap = tempOrig;
							}
							return;
						}else{
							// Otherwise only a sample size is chosen, against a width cap of twice
							// maxSize but at most 1024. Width 4000 with maxSize 720 gives
							// 4000/1024 = 3, and an image narrower than the cap gets 1.
							int of = maxSize * 2;
							if(of>1024)of = 1024;
							inSampleSize[0] = imageWidth/of;
							if(inSampleSize[0] == 0)inSampleSize[0] = 1;
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				opt.inSampleSize = inSampleSize[0];
				bitmap = BitmapFactory.decodeFile(path, opt);
			    // A null decode result makes this log call throw, and the outer catch then sends
			    // control to the fallback.
			    DebugLog.logInfo(logTag,"decodeFile bitmap Width="+bitmap.getWidth()+" | "+bitmap.getHeight()+" | opt.inSampleSize= "+opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount()+" | opt.inPreferredConfig: "+opt.inPreferredConfig+" | "+liveCount);
			    return;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        }

        // on failure above, fall back to the regular decode
        int imageWidth=0, imageHeight=0;
        // If the size probe fails, width and height stay 0 and are still passed to
        // computeScaledSize.
        try{
			int[] wh = BitmapRotator.getImageSize(path);
    		imageWidth = wh[0];
    		imageHeight = wh[1];
			DebugLog.logInfo(logTag,"imageWidth:"+imageWidth+" | "+imageHeight+" * "+path);
		}catch (Exception ex) {
			ex.printStackTrace();
		}

        try{
        	BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			// Only the first element of the result is used, as the sample size.
			int[] is = MediaPin.computeScaledSize(imageWidth, imageHeight, 1);
			opt.inSampleSize = is[0];
			bitmap = BitmapFactory.decodeFile(path, opt);
		    DebugLog.logInfo(logTag,"bitmap Width="+bitmap.getWidth()+" | "+bitmap.getHeight()+" | opt.inSampleSize= "+opt.inSampleSize+" | bitmap.getByteCount= "+bitmap.getByteCount());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Last attempt: a full-size decode with default options.
            try {
         	   bitmap = BitmapFactory.decodeFile(path);
            }catch (Exception ex2) {
		        ex2.printStackTrace();
		    }
        }
    }

    /**
     * Queues the GL id for releaseAll instead of deleting it and makes no GL call itself.
     * textureId and bitmap are left as they are.
     */
    public void release() {
        if(textureId >= 0) freeIds.add(textureId);
        if (loadMode == 2) {
        	liveCount --;
        }
    }

    /**
     * Copies the queued ids into an int array, reading each boxed Integer back through toString
     * and parseInt. It then deletes them with one glDeleteTextures call and empties the queue; an
     * empty queue does nothing.
     */
    public static void releaseAll() {
        int n = freeIds.size();
        if(n > 0) {
            int[] handles = new int[n];
            Object[] objs = freeIds.toArray();
            for(int i = 0; i < n; ++i)
                handles[i] = Integer.parseInt(objs[i].toString());

            GLES20.glDeleteTextures(n, handles, 0);
            freeIds.clear();
        }
    }
}
