/*
 * Holds decoded bitmaps in memory under string keys and recycles the least recently used ones once
 * their total byte size passes a limit. The map is a synchronized LinkedHashMap in access order,
 * so trimToSize iterates from the least recently accessed entry. currentSize sums sizeOf over
 * stored bitmaps: put adds to it, trimToSize and clear lower it. useCounts is a separate tally
 * that markUsed raises and put clears.
 */
package com.syvirel.lyricalvideomaker.database2;

import android.graphics.Bitmap;

import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.util.TraceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemoryCache {
	private final String tag = "MemoryCache";
	/**
	 * Access order true: each get moves the entry to the end, so iteration starts with the least
	 * recently used.
	 */
	private Map<String, Bitmap> entries = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private HashMap<String, Integer> useCounts = new HashMap<>();

	/**
	 * Keys here are skipped during trimming; a null list skips none.
	 */
	private List<String> pinnedKeys; // 永不删除的key值
	private long currentSize = 0;// current allocated size
	private long maxSize = 1000000;// max memory in bytes
	Boolean lock = false;

	public MemoryCache() {
		clear();
		// Asks for a tenth of the maximum heap, which setLimit may cap further.
		setLimit(Runtime.getRuntime().maxMemory() / 10); // 默认只使用1/10内存
	}

	/**
	 * The cap is 30 four-byte-per-pixel thumbnails: 480*320*4*30 = 18,432,000 bytes, about 17.6
	 * MB; the smaller of the cap and new_limit is used.
	 */
	public void setLimit(long new_limit) {

		// 屏幕分辨率越高，缓存大小越大
		int maxCacheSize = ImageLoader.thumbWidth * ImageLoader.thumbHeight
				* 4 * 30;
		if (new_limit > maxCacheSize) {
			maxSize = maxCacheSize;
		} else {
			maxSize = new_limit;
		}

		TraceUtil.trace("MemoryCache setLimit:");
		DebugLog.logInfo(
				tag,
				"MemoryCache limitMemory: "
						+ StringUtils.roundDouble(maxSize / 1024.0 / 1024.0, 4, 4) + "MB");
	}

	public void markUsed(String key, boolean isPinned) {
		try {
			if (!useCounts.containsKey(key)) {
				useCounts.put(key, 1);
			} else {
				// A pinned mark resets the count to 1; otherwise it grows by one.
				useCounts.put(key, isPinned ? 1 : useCounts.get(key) + 1);
			}
		} catch (NullPointerException ex) {
		}
	}

	public void clearUseCount(String key) {
		try {
			if (useCounts.containsKey(key)) {
				useCounts.remove(key);
			}
		} catch (NullPointerException ex) {
		}
	}

	public Bitmap get(String id) {
		Bitmap image = null;
		try {
			if (!entries.containsKey(id))
				return null;
			image = entries.get(id);
		} catch (NullPointerException ex) {
		}

		return image;
	}

	/**
	 * An existing key keeps its old bitmap and null or recycled bitmaps are ignored, but the key's
	 * use count is cleared either way.
	 */
	public void put(String id, Bitmap bitmap) {
		DebugLog.logInfo(
				tag,
				"put id=" + id + " before size:"
						+ StringUtils.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4) + "MB");
		TraceUtil.trace("MemoryCache put before:");
		try {
			clearUseCount(id);

			if (entries.containsKey(id) || null == bitmap
					|| bitmap.isRecycled())
				return;

			entries.put(id, bitmap);
			currentSize += sizeOf(bitmap);

			DebugLog.logInfo(
					tag,
					"put after size:" + StringUtils.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4) + "MB");
			trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}

		TraceUtil.trace("MemoryCache put after:");
	}

	private void trimToSize() {
		DebugLog.logInfo(
				tag,
				"checkSize-1 size=" + StringUtils.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4) + "MB"
						+ " length=" + entries.size());

		synchronized (lock) {
			if (currentSize > maxSize) {
				Iterator<Map.Entry<String, Bitmap>> iter = entries.entrySet()
						.iterator();
				// once under the limit, a further tenth of the entries is freed
				int to_delete_count = entries.size() / 10 + 1;
				while (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter.next();
					if (null != pinnedKeys && pinnedKeys.contains(entry.getKey())) {
						continue;
					}
					Bitmap value = entry.getValue();
					// Subtracted before recycling, while the bitmap's size can still be read; a
					// null value counts as 0.
					currentSize -= sizeOf(value);
					if (null != value && !value.isRecycled()) {
						value.recycle();

						DebugLog.logInfo(tag,
								"checkSize-2 bitmap recycle~");
					}

					iter.remove();
					if (currentSize <= maxSize) {
						to_delete_count--;
						if (to_delete_count <= 0) {
							break;
						}
					}

					DebugLog.logInfo(tag,
							"checkSize-3 Clean cache. New size "
									+ entries.size()
									+ " remove counter:"
									+ to_delete_count);
				}
			}
			DebugLog.logInfo(tag,
					"checkSize-4");
		}
		DebugLog.logInfo(
				tag,
				"checkSize-5 size=" + StringUtils.roundDouble(currentSize / 1024.0 / 1024.0, 4, 4) + "MB"
						+ " length=" + entries.size());
	}

	/**
	 * Recycles every live bitmap, then resets the size total and use counts; failures are logged
	 * and swallowed.
	 */
	public void clear() {
		DebugLog.logInfo(tag, "clear all~");
		TraceUtil.trace("MemoryCache clear before:");
		try {
			if (null != entries && 0 != entries.size()) {
				for (Bitmap bitmap: entries.values()) {
					if (null == bitmap || bitmap.isRecycled()) {
						continue;
					}
					bitmap.recycle();
				}
				entries.clear();
			}
			currentSize = 0;
			useCounts.clear();
			System.gc();
		} catch (Exception e) {
			DebugLog.logError(tag, "清理内存出错 NullPointer");
			e.printStackTrace();
		}
		TraceUtil.trace("MemoryCache clear after:");
	}

	/**
	 * Bytes per row times height, e.g. a 120x120 bitmap at four bytes per pixel gives 480*120 =
	 * 57,600.
	 */
	long sizeOf(Bitmap bitmap) {
		return null == bitmap ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

}
