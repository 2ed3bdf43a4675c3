/*
 * Stores the arguments of an ImageLoader.displayImage call on the view, and repeats that call when
 * the bitmap it shows turns out to be recycled at draw time. Callers set the loader, path, start
 * time, type and refresh flag when they load the image. Without a loader and a path, the view just
 * draws nothing while its bitmap is recycled.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvirel.lyricalvideomaker.database2.ImageLoader;

/**
 * An ImageView that remembers what the ImageLoader put in it, so a picture whose bitmap was
 * freed from the cache while shown is loaded again instead of drawing a recycled bitmap.
 */
public class CustomImageView extends ImageView {

    private ImageLoader imageLoader;
    private String imagePath;
    /**
     * Kept only for callers that read it back; drawing never looks at it.
     */
    private Uri imageUriExt;
    private int startTime;
    private String type;
    private boolean forceRefreshUI;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUriExt(Uri imageUriExt) {
        this.imageUriExt = imageUriExt;
    }

    public Uri getImageUriExt() {
        return imageUriExt;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForceRefreshUI(boolean forceRefreshUI) {
        this.forceRefreshUI = forceRefreshUI;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        Drawable drawable = getDrawable();
        // Drawing a recycled bitmap makes the canvas throw, so the frame is skipped instead.
        if (drawable instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null
                && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap().isRecycled()) {
            if (imageLoader != null && imagePath != null) {
                // Passes the stored start time, type and refresh flag back unchanged, together
                // with this view as the target.
                imageLoader.displayImage(imagePath, startTime, this, type, forceRefreshUI);
            }
            // Nothing is drawn this frame, whether or not a reload was started.
            return;
        }
        super.onDraw(canvas);
    }
}
