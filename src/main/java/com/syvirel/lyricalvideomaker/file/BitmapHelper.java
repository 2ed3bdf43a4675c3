/*
 * Static helpers that write bitmaps to PNG files or byte arrays, copy or squeeze bitmaps onto new
 * ARGB_8888 canvases, and render text into transparent PNG images for theme titles and subtitles.
 * The two save methods recycle the bitmap they are given after writing, so callers must not use it
 * afterwards. The two render methods write under a directory taken from StoragePaths and store the
 * result back on the entity passed in: the full path for titles, only the file name for subtitles.
 * Both render methods return false when any step throws, and close their stream and recycle their
 * working bitmap in finally.
 */
package com.syvirel.lyricalvideomaker.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.model.FxThemeU3DEffectEntity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dradelor.videoeditor.database.TextEntity;

import textlayout.measure.util.TextMeasurer;

public class BitmapHelper {
   public BitmapHelper() {
   }

   /**
    * Writes the bitmap as PNG with quality hint 30, then recycles it. A null bitmap, or a null or
    * empty path, does nothing and leaves the bitmap untouched. Open and write errors are printed
    * and swallowed, so the caller cannot tell whether the file exists afterwards.
    */
   public static void saveBitmapLowQuality(String path, Bitmap bitmap) {
      if(bitmap != null && path != null && !path.equalsIgnoreCase("")) {
         try {
            File file = new File(path);
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            bitmap.compress(format, 30, stream);
            stream.flush();
            stream.close();
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Recycling happens even when writing failed, so the bitmap is gone either way.
         if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
         }

      }
   }

   /**
    * Same as saveBitmapLowQuality but with quality hint 100; the bitmap is recycled after the
    * attempt whether or not the write succeeded.
    */
   public static void saveBitmap(String path, Bitmap bitmap) {
      if(bitmap != null && path != null && !path.equalsIgnoreCase("")) {
         try {
            File file = new File(path);
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            bitmap.compress(format, 100, stream);
            stream.flush();
            stream.close();
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
         }

      }
   }

   /**
    * Returns a new targetWidth by targetHeight bitmap with the whole source drawn from the
    * top-left corner. Each axis of the destination rectangle is the source size clamped to the
    * target size, so an oversized axis is squeezed rather than cropped. For example, 200x100 into
    * 150x150 gives a 150x100 destination: the image is compressed horizontally and the bottom 50
    * rows stay transparent. A null source returns null, and the source is not recycled.
    */
   public static Bitmap fitBitmap(Bitmap source, int targetWidth, int targetHeight) {
      Bitmap result = null;
      Bitmap target;
      if(source != null) {
         int width = source.getWidth();
         int height = source.getHeight();
         target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
         result = target;
         if(target != null) {
            Canvas canvas = new Canvas(target);
            Rect srcRect = new Rect(0, 0, width, height);
            Rect dstRect = new Rect();
            // The four branches cover every combination of width and height being within or over
            // the target, so dstRect is always set before drawing.
            if(width <= targetWidth && height <= targetHeight) {
               dstRect.set(srcRect);
            } else if(height > targetHeight && width <= targetWidth) {
               dstRect.set(0, 0, width, targetHeight);
            } else if(height <= targetHeight && width > targetWidth) {
               dstRect.set(0, 0, targetWidth, height);
            } else if(height > targetHeight && width > targetWidth) {
               dstRect.set(0, 0, targetWidth, targetHeight);
            }

            canvas.drawBitmap(source, srcRect, dstRect, (Paint)null);
            result = target;
         }
      }

      target = result;
      return target;
   }

   /**
    * Makes a same-size ARGB_8888 copy by drawing the source onto a fresh canvas, so the copy uses
    * that config whatever the source used. A null source gives null.
    */
   public static Bitmap copyBitmap(Bitmap source) {
      Bitmap result = null;
      Bitmap copy;
      if(source != null) {
         int width = source.getWidth();
         int height = source.getHeight();
         copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         result = copy;
         if(copy != null) {
            Canvas canvas = new Canvas(copy);
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawBitmap(source, rect, rect, (Paint)null);
            result = copy;
         }
      }

      copy = result;
      return copy;
   }

   /**
    * The labeled block lets a successful encode break out before bytes is overwritten with null. A
    * null bitmap, or an IOException from closing the stream, returns null.
    */
   public static byte[] toPngBytes(Bitmap bitmap) {
      ByteArrayOutputStream stream;
      byte[] bytes;
      encoded: {
         byte[] none = null;
         if(bitmap != null) {
            try {
               stream = new ByteArrayOutputStream();
               Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
               bitmap.compress(format, 100, stream);
               bytes = stream.toByteArray();
               stream.close();
               break encoded;
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         bytes = none;
      }

      return bytes;
   }

   /**
    * Names the image by hashing the effect path, device id, title and a trailing "B", so the same
    * title on the same effect and device maps to one file, which is reused if it exists. An empty
    * title sets textPath to "" and still returns true.
    */
   public static boolean renderTitleImage(String dirPath, FxThemeU3DEffectEntity entity) {
      FileOutputStream stream = null;
      Bitmap bitmap = null;
      try {
         String imagePath;
         if(TextUtils.isEmpty(entity.textTitle)) {
            imagePath = "";
         } else {
            String imageDir = dirPath + StoragePaths.TEXT_IMAGE_DIR;
            FileUtils.makeDirs(imageDir);
            imagePath = imageDir + FontIdUtil.hashString(entity.u3dEffectPath
                  + DeviceInfo.getDeviceId2(VideoEditorApplication.appContext)
                  + entity.textTitle + "B") + ".png";
            // an image rendered earlier for the same title is reused
            if(!FileUtils.exists(imagePath)) {
               // Only element 1 of the measurement is used: it becomes the height, and the width
               // is that height divided by textWhRatio. For example, 60 with a ratio of 0.5 gives
               // a 120x60 bitmap.
               int[] textSize = TextMeasurer.measureText(entity.textTitle, 50.0F, (String)null);
               int width = Math.round((float)textSize[1] / entity.textWhRatio);
               int height = textSize[1];
               bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(bitmap);
               canvas.drawColor(Color.TRANSPARENT);
               Paint paint = new Paint();
               paint.setStyle(Paint.Style.FILL);
               paint.setColor(entity.textColor);
               paint.setTextSize(50.0F);
               paint.setTextAlign(Paint.Align.CENTER);
               paint.setAntiAlias(true);
               // With CENTER alignment, x is the horizontal middle; y is the text baseline, placed
               // 15 pixels below the vertical middle.
               canvas.drawText(entity.textTitle, (float)(width / 2), (float)(height / 2 + 15), paint);
               stream = new FileOutputStream(imagePath);
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
               DebugLog.logInfo("xxw", "ok");
            }
         }

         // Also reached when the cached file is reused, in which case no bitmap or stream was
         // created.
         entity.textPath = imagePath;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         // Runs on success, failure and early return alike; on the cached path both values are
         // still null, so nothing is closed or recycled.
         try {
            if(stream != null) {
               stream.close();
            }
            if(bitmap != null && !bitmap.isRecycled()) {
               bitmap.recycle();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Renders entity.title as wrapped, multi-line text into a PNG whose size comes from the
    * subtitle text box scaled to the view width, then stores only the file name in
    * subtitleTextPath. The file name includes the current time, so each call writes a new file. An
    * empty title returns true without changing the entity.
    */
   public static boolean renderSubtitleText(TextEntity entity, int glViewWidth) {
      FileOutputStream stream = null;
      Bitmap bitmap = null;
      try {
         if(TextUtils.isEmpty(entity.title)) {
            return true;
         }

         String subtitleDir = StoragePaths.getSubtitleDir();
         FileUtils.makeDirs(subtitleDir);

         // When an app context exists, the screen width replaces the glViewWidth argument; if that
         // lookup throws, the passed value is kept.
         try {
            if(VideoEditorApplication.appContext != null) {
               glViewWidth = VideoEditorApplication.getScreenWidth(VideoEditorApplication.appContext, true);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         String fileName = FontIdUtil.hashString(entity.subtitleU3dPath + System.currentTimeMillis() + entity.font_type + entity.title + entity.color + glViewWidth) + ".png";
         String filePath = subtitleDir + fileName;
         String[] lines = entity.title.split("\n");
         float fontSize;
         // The starting font size follows width tiers, e.g. 1440 starts at 200. Below 1080, a
         // title with at most 2 lines and 20 characters starts at 60, any other at 30.
         if(glViewWidth >= 2048) {
            fontSize = 300.0F;
         } else if(glViewWidth >= 1440) {
            fontSize = 200.0F;
         } else if(glViewWidth >= 1080) {
            fontSize = 120.0F;
         } else if(lines.length <= 2 && entity.title.length() <= 20) {
            fontSize = 60.0F;
         } else {
            fontSize = 30.0F;
         }

         // The scale makes the bitmap width equal glViewWidth times subtitleInitScale. For
         // example, width 1080, init scale 0.5 and a 200x50 text box give scale 2.7 and a 540x135
         // bitmap.
         float scale = (float)glViewWidth * entity.subtitleInitScale / entity.subtitleTextWidth;
         int width = Math.round(entity.subtitleTextWidth * scale);
         int height = Math.round(scale * entity.subtitleTextHeight);
         bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         canvas.drawColor(Color.TRANSPARENT);
         DebugLog.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() width = " + width + " | height = " + height + " | glViewWidth: " + glViewWidth);
         TextPaint paint = new TextPaint();
         paint.setStyle(Paint.Style.FILL);
         paint.setColor(entity.color);
         paint.setAntiAlias(true);
         if(entity.font_type != null) {
            paint.setTypeface(VideoEditorApplication.getTypeface(entity.font_type));
         }

         Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
         // 1 aligns to the start side, 2 centers and 3 aligns to the end side; any other value
         // keeps the centered default.
         switch(entity.subtitleTextAlign) {
         case 1:
            alignment = Layout.Alignment.ALIGN_NORMAL;
            break;
         case 2:
            alignment = Layout.Alignment.ALIGN_CENTER;
            break;
         case 3:
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            break;
         default:
            break;
         }

         // shrink the font until the laid-out text fits the bitmap height
         StaticLayout layout;
         int layoutHeight;
         while(true) {
            paint.setTextSize(fontSize);
            layout = new StaticLayout(entity.title, paint, width, alignment, 1.0F, 0.0F, false);
            DebugLog.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() staticLayout.getHeight() = " + layout.getHeight() + " | fontSize = " + fontSize);
            layoutHeight = layout.getHeight();
            // Stops once the layout fits the bitmap height or the font reaches 0.1. The step is
            // 1.0 from 6 up and 0.1 below, so small sizes are searched finely, and the <= test
            // ends the loop despite float rounding in the steps.
            if(layoutHeight <= height || fontSize <= 0.1F) {
               break;
            }

            if(fontSize < 6.0F) {
               fontSize -= 0.1F;
            } else {
               fontSize -= 1.0F;
            }
         }

         // center the text block vertically
         canvas.translate(0.0F, Math.abs(layoutHeight - height) / 2.0F);
         // Flags 3 add anti-aliasing and bitmap filtering to every draw on this canvas.
         canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
         layout.draw(canvas);
         stream = new FileOutputStream(filePath);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         DebugLog.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() ok");
         // Only the name is stored, so readers must join it with the subtitle directory
         // themselves.
         entity.subtitleTextPath = fileName;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         // Closes the stream and recycles the bitmap whether rendering succeeded or threw; an
         // early return on an empty title finds both still null.
         try {
            if(stream != null) {
               stream.close();
            }
            if(bitmap != null && !bitmap.isRecycled()) {
               bitmap.recycle();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
