/*
 * Loads bitmaps for ImageViews off the UI thread and shows them, keyed by url joined with
 * startTime. displayImage checks MemoryCache first; on a miss it records the wanted key for the
 * view in viewUrls, shows a placeholder and submits a BitmapLoader to a five-thread pool. The
 * loader calls decodeBitmap, which picks a decode path from the type string, caches the result and
 * posts a BitmapDisplayer to the view's Activity. isStale compares viewUrls with the request
 * before decoding, after decoding and again on the UI thread, so a view rebound to another key
 * never gets the older bitmap. clear empties the memory and disk caches.
 */
package com.syvirel.lyricalvideomaker.database2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.fileio.MediaQuery;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.ThumbnailUtil;
import com.syvirel.lyricalvideomaker.view.CustomImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Keys are the url with startTime appended as decimal text, e.g. "/a.mp4" and 1500 give
	 * "/a.mp41500"; both display paths and the loader use this same form.
	 */
	MemoryCache memoryCache = new MemoryCache();
	com.syvirel.lyricalvideomaker.database2.DiskCache diskCache;
	/**
	 * Holds the key each view is still waiting for; no entry means nothing is pending for that
	 * view. It is written on the UI thread and read from pool threads, hence the synchronized
	 * wrapper, and weak keys let discarded views drop out.
	 */
	private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>()); // map which
	// image belongs to
	// which view

	private HashMap<String, ArrayList<ImageView>> pendingViews = new HashMap<String, ArrayList<ImageView>>();
	ExecutorService executor;
	/**
	 * Placeholder shown while a decode is pending and when the displayer receives a null or
	 * recycled bitmap.
	 */
	int emptyResId = R.drawable.empty_photo;

	private static ImageLoader instance = null;

	/**
	 * Scales 480 by screens wider than 1080, read once at class load: a 1440-wide screen gives
	 * 1440*480/1080 = 640, and thumbHeight 1440*320/1080 = 426 after integer division.
	 */
	public static int thumbWidth = VideoEditorApplication.screenWidth > 1080
			? VideoEditorApplication.screenWidth * 480 / 1080 : 480;
	public static int thumbHeight = VideoEditorApplication.screenWidth > 1080
			? VideoEditorApplication.screenWidth * 320 / 1080 : 320;

	Context context;

	/**
	 * Created on first call; the context passed on later calls is ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	public ImageLoader(Context context) {
		this.context = context;
		diskCache = new com.syvirel.lyricalvideomaker.database2.DiskCache(context);
		// At most five decodes run at once; further requests wait in the pool's queue.
		executor = Executors.newFixedThreadPool(5);
	}

	public void displayImage(String url, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImage(url, 0, imageView, type, forceFefreshUI);
	}

	public void displayImage(String url, ImageView imageView, String type) {
		displayImage(url, 0, imageView, type, true);
	}

	public void displayImage(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI) {
		DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageAction url:" + url + " type:" + type + " forceFefreshUI:"
				+ forceFefreshUI);
		// Copies the request parameters and this loader onto a CustomImageView; other views get
		// none of this.
		if (imageView instanceof CustomImageView) {
			((CustomImageView) imageView).setImageLoader(this);
			((CustomImageView) imageView).setImagePath(url);
			((CustomImageView) imageView).setImageUriExt(Uri.parse(url));
			((CustomImageView) imageView).setStartTime(startTime);
			((CustomImageView) imageView).setType(type);
			((CustomImageView) imageView).setForceRefreshUI(forceFefreshUI);
		}

		emptyResId = R.drawable.empty_photo;

		Bitmap bitmap = memoryCache.get(url + startTime);
		// A recycled bitmap counts as a miss, since the cache recycles bitmaps it evicts.
		if (bitmap != null && !bitmap.isRecycled()) {
			DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageAction show image directly");
			// Dropping the view's entry makes any loader still pending for it stale, so it cannot
			// overwrite the image set here.
			viewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			// Recorded before submitting so the loader's first isStale check sees this key; it
			// also replaces an older key, making earlier requests for this view stale.
			viewUrls.put(imageView, url + startTime);
			DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageAction show image prepare to decode");
			// Bumps the key's use count; MemoryCache.put resets it once the bitmap arrives.
			memoryCache.markUsed(url + startTime, false);
			submitLoad(url, startTime, imageView, type); // 准备加载
			// The placeholder is set after submitting; running out of memory while setting it
			// shows a toast instead of crashing.
			try {
				imageView.setImageResource(emptyResId);
			} catch (OutOfMemoryError ooe) {
				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
			}
		}
	}

	public void display(String url, ImageView imageView, String type) {
		displayImage(url, 0, imageView, type, true);
	}

	public void loadImage(String url, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImage(url, 0, imageView, type, forceFefreshUI);
	}

	/**
	 * startTime selects the video frame for video types and becomes part of the cache key, so
	 * frames of one file are cached apart.
	 */
	public void loadThumbnail(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImage(url, startTime, imageView, type, forceFefreshUI);
	}

	/**
	 * Decodes synchronously on the caller's thread, with no caching and no view.
	 */
	public static Bitmap loadBitmap(String url, int startTime, Context context, String type) {
		return decodeBitmap(url, startTime, context, type);
	}

	public static boolean removeCache(String filePath) {
		return deleteCacheBitmap(filePath);
	}

	public void clearCache() {
		clear();
	}

	public void release() {
		clear();
	}

	public void displayImageGrid(String url, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImageGrid(url, 0, imageView, type, forceFefreshUI);
	}

	/**
	 * Same flow as displayImage, but leaves CustomImageView fields and emptyResId untouched and
	 * always uses the empty_photo placeholder.
	 */
	public void displayImageGrid(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI) {
		DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid url:" + url + " type:" + type + " forceFefreshUI:"
				+ forceFefreshUI);

		Bitmap bitmap = memoryCache.get(url + startTime);
		if (bitmap != null && !bitmap.isRecycled()) {
			DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image directly");
			viewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			viewUrls.put(imageView, url + startTime);
			DebugLog.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image prepare to decode");
			memoryCache.markUsed(url + startTime, false);
			submitLoad(url, startTime, imageView, type);
			try {
				imageView.setImageResource(R.drawable.empty_photo);
			} catch (OutOfMemoryError ooe) {
				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Every call queues a new request; repeats for the same view are not merged but filtered later
	 * by isStale.
	 */
	private void submitLoad(String url, int startTime, ImageView imageView, String type) {
		ImageRequest imageRequest = new ImageRequest(url, startTime, imageView, type);
		executor.submit(new BitmapLoader(imageRequest));
	}

	/**
	 * Runs on a pool thread and hands its result to the UI thread only when the view still wants
	 * it.
	 */
	class BitmapLoader implements Runnable {

		ImageRequest request;

		BitmapLoader(ImageRequest request) {
			super();
			this.request = request;
		}

		@Override
		public void run() {
			// Skips the decode entirely when the view has moved on while the task waited in the
			// queue.
			if (isStale(request))
				return;
			Bitmap bitmap = null;
			try {
				// Any exception ends the task; the view keeps its placeholder and its viewUrls
				// entry stays.
				bitmap = decodeBitmap(request.url, request.startTime, context, request.type);
			} catch (Exception e) {
				DebugLog.logInfo("xxw", "ImageLoader GetBitmap currsor:" + e);
				e.printStackTrace();
				return;
			}
			if ((bitmap == null) || bitmap.isRecycled()) {
				return;
			}
			// Cached even when the view has since moved on, so a later request for the same key
			// hits memory.
			memoryCache.put(request.url + request.startTime, bitmap);
			// Checked again because the view may have been rebound while decoding ran.
			if (isStale(request) || (bitmap == null) || bitmap.isRecycled()) {
				return;
			}
			BitmapDisplayer bd = new BitmapDisplayer(bitmap, request);
			// The view's context must be an Activity; runOnUiThread posts the displayer to the
			// main thread.
			Activity activity = (Activity) request.imageView.getContext();
			activity.runOnUiThread(bd);
			DebugLog.logInfo("ImageLoader", "ImageLoader decode success! path:" + request.url);
		}
	}

	/**
	 * True when the view wants no key or a different one: after requesting "a0" then "b0", a
	 * loader for "a0" finds "b0" and stops.
	 */
	boolean isStale(ImageRequest request) {
		String tag = viewUrls.get(request.imageView);
		if (tag == null || !tag.equals(request.url + request.startTime))
			return true;
		return false;
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageRequest request;

		public BitmapDisplayer(Bitmap b, ImageRequest p) {
			bitmap = b;
			request = p;
		}

		@Override
		public void run() {
			// Final check on the UI thread, since the view may have been rebound after the
			// displayer was posted.
			if (isStale(request)) {
				return;
			}

			if (bitmap == null || bitmap.isRecycled()) {
				request.imageView.setImageResource(emptyResId);
			} else {
				request.imageView.setImageBitmap(bitmap);
			}
			try {
				// Removing the entry marks the request done, so later loaders for this view find
				// no key and stop.
				viewUrls.remove(request.imageView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Recycles every cached bitmap, deletes the disk cache files and asks for a garbage
	 * collection.
	 */
	public void clear() {
		if (memoryCache != null) {
			memoryCache.clear();
		}
		if (diskCache != null) {
			diskCache.clear();
		}
		if (pendingViews != null) {
			pendingViews.clear();
		}
		System.gc();
	}

	/**
	 * 不同的类型解码图片
	 */
	public static Bitmap decodeBitmap(String url, int startTime, Context context, String type) {
		Bitmap bitmap = null;
		// Screen width capped at thumbWidth; e.g. a 720-wide screen gives thumbWidth 480 and so
		// R_width 480. A screenWidth of 0 gives 0, which the branches below handle.
		int R_width = VideoEditorApplication.screenWidth > thumbWidth == true ? thumbWidth : VideoEditorApplication.screenWidth;
		// GET with a 10-second connect timeout; the stream is decoded only on status 200, so any
		// other status or an IO error returns null.
		if (type.equals("http") || type.equals("adv_http")) {
			try {
				URL pictureUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) pictureUrl.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream inputStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (type.equals("hsview") || type.equals("sortclip")) {
			// Square thumbnail a quarter of R_width, e.g. 480/4 = 120.
			int R_hsview_width = R_width / 4; // hsview item宽度
			// Zero while the screen width is unknown; it is read from display metrics and also
			// stored in VideoEditorApplication for later calls.
			if (R_hsview_width == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;

				int screenWidth = VideoEditorApplication.screenWidth;
				R_hsview_width = (screenWidth > thumbWidth ? thumbWidth : screenWidth) / 4;
			}
			// Video files give the frame at startTime; images pass false for "sortclip" and true
			// for "hsview" as the last argument.
			bitmap = MediaQuery.isVideoFile(url)
					? ThumbnailUtil.getVideoThumbnail(url, startTime, R_hsview_width, R_hsview_width)
					: (type.equals("sortclip")
							? ThumbnailUtil.getImageThumbnail(url, R_hsview_width, R_hsview_width, false)
							: ThumbnailUtil.getImageThumbnail(url, R_hsview_width, R_hsview_width, true));
		} else if (type.equals("hsview_big")) {// 大预览时生成高清图
			// Same fallback to display metrics, here for the full capped width.
			if (R_width == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;

				int screenWidth = VideoEditorApplication.screenWidth;
				R_width = screenWidth > thumbWidth == true ? thumbWidth : screenWidth;
			}

			// Keeps the thumbWidth:thumbHeight ratio, e.g. 480*320/480 = 320; video thumbnails
			// stay square.
			int R_height = R_width * thumbHeight / thumbWidth;
			bitmap = MediaQuery.isVideoFile(url) ? ThumbnailUtil.getVideoThumbnail(url, startTime, R_width, R_width)
					: ThumbnailUtil.getImageThumbnail(url, R_width, R_height, true);
		} else if (type.equals("sticker_small")) {
			// Decodes near 256 square, then center-crops to 150 square and recycles the
			// intermediate bitmap.
			bitmap = ThumbnailUtil.getImageThumbnail(url, 256, 256, false);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("sticker_small_inner")) {
			// The url holds a resource name that is resolved to a drawable id.
			Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), VideoEditorApplication.getResIdByName(url));
			bitmap = ThumbnailUtils.extractThumbnail(sticker, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("editor_choose_image")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The url must be a MediaStore image id in decimal; anything else throws
			// NumberFormatException.
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(url).intValue(),
					MediaStore.Images.Thumbnails.MICRO_KIND, options);
		} else if (type.equals("editor_choose_video")) {
			bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MICRO_KIND);
		} else if (type.equals("editor_choose_detail_image")) {
			int R_image_width = R_width / 4;
			if (R_image_width == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;

				int screenWidth = VideoEditorApplication.screenWidth;
				R_image_width = (screenWidth > thumbWidth ? thumbWidth : screenWidth) / 4;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Takes the MINI_KIND thumbnail, then crops it to a square of the quarter width and
			// recycles the source.
			Bitmap temp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(url).intValue(),
					MediaStore.Images.Thumbnails.MINI_KIND, options);
			bitmap = ThumbnailUtils.extractThumbnail(temp, R_image_width, R_image_width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("editor_choose_detail_video")) {
			int R_video_width = R_width / 4;
			if (R_video_width == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;

				int screenWidth = VideoEditorApplication.screenWidth;
				R_video_width = (screenWidth > thumbWidth ? thumbWidth : screenWidth) / 4;
			}

			bitmap = ThumbnailUtil.getVideoThumbnail(url, startTime, R_video_width, R_video_width);
		} else {
			// Any unmatched type: "image" is read as a MediaStore id, every other type as a video
			// path.
			String filePath = url;
			int R_image_width = R_width / 4;
			if (R_image_width == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;

				int screenWidth = VideoEditorApplication.screenWidth;
				R_image_width = (screenWidth > thumbWidth ? thumbWidth : screenWidth) / 4;
			}
			if (type.equals("image")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap temp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(filePath).intValue(),
						MediaStore.Images.Thumbnails.MINI_KIND, options);
				bitmap = ThumbnailUtils.extractThumbnail(temp, R_image_width, R_image_width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} else {
				bitmap = ThumbnailUtil.getVideoThumbnail(filePath, startTime, R_image_width, R_image_width);
			}
		}
		return bitmap;
	}

	/**
	 * Rebuilds a cached thumbnail's name from getImageCachePath plus the quarter-width size,
	 * adding "_0" and ".jpg" for video files, and deletes that file if present. Returns true
	 * whenever the quarter width is nonzero, even if no file existed; false when screenWidth is 0
	 * or an exception occurs.
	 */
	public static boolean deleteCacheBitmap(String filePath) {
		boolean temp = false;
		try {
			DebugLog.logInfo(null, "Optimize imgcache delCacheBitmap filePath:" + filePath);
			int R_width = VideoEditorApplication.screenWidth > thumbWidth == true ? thumbWidth : VideoEditorApplication.screenWidth;
			int R_image_width = R_width / 4; // hsview item宽度
			if (R_image_width != 0) {
				if (MediaQuery.isVideoFile(filePath)) {
					String selectCacheImgPath = StoragePaths.getImageCachePath(filePath);
					DebugLog.logInfo(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCacheImgPath);
					String thumbnailImgPath = FileUtils.getNameWithoutExtension(selectCacheImgPath) + "_" + R_image_width + "_"
							+ R_image_width + "_0" + "." + FileUtils.getExtension(selectCacheImgPath) + ".jpg";
					DebugLog.logInfo(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
					if (FileUtils.isFileExists(thumbnailImgPath)) {
						FileUtils.deleteFile(thumbnailImgPath);
					}
				} else {
					String selectCacheImgPath = StoragePaths.getImageCachePath(filePath);
					DebugLog.logInfo(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCacheImgPath);
					String thumbnailImgPath = FileUtils.getNameWithoutExtension(selectCacheImgPath) + "_" + R_image_width + "_"
							+ R_image_width + "." + FileUtils.getExtension(selectCacheImgPath);
					DebugLog.logInfo(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
					if (FileUtils.isFileExists(thumbnailImgPath)) {
						FileUtils.deleteFile(thumbnailImgPath);
					}
				}
				temp = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return temp;
	}

	/**
	 * One load request; url with startTime forms the cache key and viewUrls value checked by
	 * isStale.
	 */
	private class ImageRequest {
		public String url;
		public ImageView imageView;
		public String type;
		public int startTime;

		public ImageRequest(String url, int startTime, ImageView imageView, String type) {
			this.url = url;
			this.imageView = imageView;
			this.type = type;
			this.startTime = startTime;
		}
	}
}
