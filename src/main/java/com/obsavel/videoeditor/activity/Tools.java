/*
 * Collects the editor's media helpers and its export driver. Static wrappers hand trim, reverse,
 * compress and speed jobs to FfmpegTranscoder. Other static helpers sort files by extension,
 * measure storage, choose a native library by CPU and fill SerializeEditData job descriptions, and
 * a few of them start their own worker and polling threads that report to a caller's Handler. An
 * instance runs one export: its constructor stores the job and starts a worker thread, a daemon
 * Timer copies native progress into a shared array every 500 ms, and a Handler on the constructing
 * thread turns those messages into dialog, notification and callback updates. The static
 * isExporting flag keeps instance exports to one at a time, and the dialog from showExportDialog
 * has to exist before the Handler's progress and finish cases run, since they write to its views.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.bean.SdCardInfo;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.ExportNotification;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorClipActivity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MarginDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.CrashReporter;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.SdCardUtils;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.VideoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.AppInfo;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Static members hold process-wide state that several screens and threads read and write, while
 * instance fields belong to the single export an instance drives.
 */
public class Tools {
	static public int thumbWidth = 480;
	static public int thumbHeight = 320;
	static public int thumbQuality = 40;
	public static int exportMode = 1;
	private Activity activity;
	public static boolean debugLogEnabled = false; 
	/**
	 * Column list for queries on MediaStore video rows: id, file path, date taken, title,
	 * thumbnail magic, MIME type, modification date, size and duration.
	 */
	static public final String[] videoColumns = new String[] {
			MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.MINI_THUMB_MAGIC,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.DATE_MODIFIED,
			MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
	public static boolean isFlagG = false;
	public static boolean isFlagH = false;
	/**
	 * Built once when the class loads, from the external storage root at that moment.
	 */
	public static final String RGB565_PATH = Environment
			.getExternalStorageDirectory() + "/rgb565.dat";
	public static boolean isFlagJ = false;
	public static boolean isFlagK = true;
	public static int counter = 0;
	public static boolean isFlagM = true;

	/**
	 * Content URI for videos on the external volume, likewise fixed at class load.
	 */
	public static final Uri VIDEO_CONTENT_URI = MediaStore.Video.Media
			.getContentUri("external");
	/**
	 * Cache for getCpuArchitecture: -1 until the first call works out a value, after which that
	 * value is returned without reading the system again.
	 */
	private static int cpuArchitecture = -1;
	private static Bitmap srcBitmap = null;
	private static Bitmap clipBitmap = null;

	/**
	 * Seconds between the start and end uptime stamps, set only when the native export returns 0.
	 */
	public double elapsedSeconds;

	public boolean isExportSession = true;

	public static Paint paint = new Paint();
	private int exportSource = 0;
	private String tempPath = "";
	private SerializeEditData editData = null;
	private Handler progressHandler;
	private TimerTask progressTask = null;
	/**
	 * A daemon timer, so it does not keep the process alive; once cancelProgressTimer cancels it,
	 * java.util.Timer accepts no new tasks, so each instance can poll for one export only.
	 */
	private Timer progressTimer = new Timer(true);
	/**
	 * Shared by every instance: set when an export thread is started and cleared when it ends or
	 * is aborted, so startVideoExport refuses a second export while one runs.
	 */
	public static boolean isExporting = false;
	/**
	 * Cleared by abortExport to mark this instance's export as stopped.
	 */
	public boolean isExportActive = true;
	public Dialog progressDialog;
	/**
	 * Filled by nativeGetTranscodingRunningInfo on the timer thread and read by the Handler: index
	 * 0 holds the total and index 1 the amount done, so the percentage is [1]*100/[0].
	 */
	private int[] progressInfo = new int[] { 0, 0 };

	public long startTimeMillis, endTimeMillis;
	/**
	 * Notification id, -1 until the user moves the export to the background; it then becomes the
	 * hash of the database or of the output path.
	 */
	int exportTaskId = -1;
	/**
	 * Output file name shown in the background notification; empty until that switch.
	 */
	String outputFileName;

	public int pendingState = 0;

	private SeekBar progressBar = null;
	/**
	 * True for two seconds after a first stop request; a second request inside that window really
	 * stops the export.
	 */
	boolean stopPressedRecently;
	String lastExportPath = null;
	/**
	 * True once the progress notification is shown, telling the Handler and the stop paths to
	 * update or cancel it too.
	 */
	private boolean needsProgressSync;
	/**
	 * The activity finished by a confirmed stop; showExportDialog sets it, and it may differ from
	 * the activity given to the constructor.
	 */
	private Activity hostActivity;
	private MediaDatabase mediaDatabase = null;

	private TextView progressText = null;
	
	ExportCallback callback;
	/**
	 * Starts true and is set false at the end of loadFfmpegLibrary; reportLoadInfo checks it
	 * first.
	 */
	public static boolean isDebugMode = true;
	public static boolean isFlagR = false;
	/**
	 * False while the slow-motion worker is inside the native call; its polling thread stops once
	 * it sees true after sending a message.
	 */
	public static boolean isSlowMotionIdle = true;
	/**
	 * Same role for the reverse worker and its polling thread.
	 */
	public static boolean isReverseIdle = true;

	public static void nativeAbortTranscoding() { FfmpegTranscoder.abort(); }

	public static void nativeGetTranscodingRunningInfo(int[] info) { FfmpegTranscoder.runningInfo(info); }

	public static int AudioIsValidOrNot(String videoPath,
			String errorPath) { return FfmpegTranscoder.audioIsValid(videoPath); }

	public static float getVideoFPS(String videoPath) { return FfmpegTranscoder.videoFps(videoPath); }

	/**
	 * The five job wrappers below all make the same FfmpegTranscoder.transcode call, so the fields
	 * of the SerializeEditData, such as editType and the compress size, carry the choice of job
	 * rather than which wrapper is called.
	 */
	public static int nativeAVTrim(SerializeEditData data) { return FfmpegTranscoder.transcode(data); }

	public static int  nativeMultiAVTrim(SerializeEditData data) { return FfmpegTranscoder.transcode(data); }

	public static int nativeVideoReverse(SerializeEditData data) { return FfmpegTranscoder.transcode(data); }

	public static int nativeVideoCompress(SerializeEditData data) { return FfmpegTranscoder.transcode(data); }

	public static int nativeVideoSlowOrFastMotion(SerializeEditData data) { return FfmpegTranscoder.transcode(data); }

	public static int[] getVideoRealWidthHeight(String videoPath) { return FfmpegTranscoder.videoInfo(videoPath); }

	public static int getAudioRealDuration(String audioPath) { return FfmpegTranscoder.audioDuration(audioPath); }

	/**
	 * Probes one clip and drops the returned array; both export builders call it for each input
	 * before they fill the job.
	 */
	public static void getVideoClipInfo(String path) { FfmpegTranscoder.videoInfo(path); }

	/** Clears the bitmaps an earlier tool screen left, before a new one starts. */
	public static void reset() {
		srcBitmap = null;
		clipBitmap = null;
		// Also zeros the shared counter, so state from an earlier screen does not carry over.
		counter = 0;
	}

	/**
	 * Same as reset.
	 */
	public static void init() {
		reset();
	}

	public static void processBitmap(Bitmap srcBitmap, int saveTo) {

	}

	public static void blendBitmaps(Bitmap targetBitmap, Bitmap clipBitmap) {

	}
    
    
	private static void reportLoadInfo(String event,HashMap curMap)
	{
		if(isDebugMode)
		{
			if(curMap!=null)
			{
			}
		}
	}
	/**
	 * Chooses and loads the native transcoder library. A CPU ABI containing "ARM" goes to the ARM
	 * branch. Any other ABI is treated as x86: it loads the file at path slot 2 if that exists,
	 * and otherwise falls back by CPU architecture to path slot 1 or the bundled library named
	 * "ffmpeg". After any branch, isDebugMode is cleared, so later reportLoadInfo calls return at
	 * once.
	 */
	public static void loadFfmpegLibrary() {
		boolean isX86 = false;
		String cpuArchi = DeviceInfo.getCpuAbi();
		if (cpuArchi.toUpperCase().contains("ARM")) {
			isX86 = false;
			reportLoadInfo("LOAD_LIB_FFMPEG_ARM", null);
		} else {
			isX86 = true;
		}
		String loadInfo = "";
		HashMap<String, String> loadInfoMap = null;
		if (isX86) {
			DebugLog.logInfo("Tools", "loadLibrary ffmpegx86");
			try {
				String ffmpegPath = StoragePaths.getFfmpegLibPath(2);
				reportLoadInfo("LOAD_LIB_X86", null);
				// Path slot 2 is used on this branch; a full file path goes to
				// FfmpegTranscoder.load, while a bare library name goes to loadLibrary.
				if (FileUtils.fileExists(ffmpegPath)) {
					reportLoadInfo("LOAD_LIB_X86_SUCCESSFUL", null);
					FfmpegTranscoder.load(StoragePaths.getFfmpegLibPath(2));
				}
				else 
				{
					int cpuArchiInt = getCpuArchitecture();
					// Architecture 6 alone is not enough: a CPU name that contains "ARMV7" still
					// takes the "ffmpeg" choice, while architecture 6 with a name such as
					// "ARMv6-compatible" picks "ffmpegv6".
					if (6 == cpuArchiInt
							&& !DeviceInfo.getCpuName().toUpperCase()
									.contains("ARMV7"))
					{
						DebugLog.logInfo("Tools", "loadLibrary ffmpegv6");
						loadInfo = "ffmpegv6";
						reportLoadInfo("LOAD_LIB_X86ERR_ARMV6", null);
					} else {
						DebugLog.logInfo("Tools", "loadLibrary ffmpeg");
							loadInfo = "ffmpeg";
							reportLoadInfo("LOAD_LIB_X86ERR_ARMV7", null);
					}
					// The map only gathers device details for reportLoadInfo and plays no part in
					// which library loads.
					loadInfoMap = new HashMap<String, String>();
					loadInfoMap.put("appver", DeviceInfo.getVersionName(VideoEditorApplication.getInstance()));
					loadInfoMap.put("os:", DeviceInfo.getAndroidVersionName());
					loadInfoMap.put("cpuname", DeviceInfo.getCpuName());
					loadInfoMap.put("model", DeviceInfo.getModel());
					loadInfoMap.put("cpuarchi", cpuArchi);
					loadInfoMap.put("loadInfo", loadInfo);
					reportLoadInfo("LOAD_LIB_X86ERR_INFO_MAP",loadInfoMap);
					// The v6 choice loads the file at path slot 1 when it exists and otherwise the
					// bundled "ffmpeg"; any other choice goes straight to the bundled one.
					if (loadInfo.equals("ffmpegv6")) {
					if (FileUtils.fileExists(StoragePaths.getFfmpegLibPath(1)))
					{
								reportLoadInfo("LOAD_LIB_X86ERR_ARMV6_2", null);
								FfmpegTranscoder.load(StoragePaths
										.getFfmpegLibPath(1));
							} 
							else 
							{
								reportLoadInfo("LOAD_LIB_X86ERR_ARMV7_2",null);
								FfmpegTranscoder.loadLibrary("ffmpeg");
							}
						} else {
							FfmpegTranscoder.loadLibrary("ffmpeg");
						}
				} 
			} 
			catch (Exception e) 
			{
				// Any exception in the x86 branch falls back to the bundled "ffmpeg"; if that also
				// throws, the error is only printed and no library is loaded here.
				try 
				{
					    reportLoadInfo("LOAD_LIB_X86ERR_ARMV7_3", null);
						FfmpegTranscoder.loadLibrary("ffmpeg");
				} 
				catch (Exception e1) 
				{
							e1.printStackTrace();
				}
			}

		} 
		else {
			// On ARM, architecture 6 needs the file at path slot 1; when it is missing the method
			// only reports it, and the bundled library is tried only if the attempt throws. Other
			// architectures load the bundled library directly.
			if (6 == getCpuArchitecture()) {
				DebugLog.logInfo("Tools", "loadLibrary ffmpegv6");
				try {
					if (FileUtils.fileExists(StoragePaths
							.getFfmpegLibPath(1))) {
						reportLoadInfo("LOAD_LIB_FFMPEG_ARMV6",null);
						FfmpegTranscoder.load(StoragePaths.getFfmpegLibPath(
								1));
					} else {
						reportLoadInfo("LOAD_LIB_ARMV6_DOWN_FAIL",null);
					}
				} catch (Exception e4) {
					e4.printStackTrace();
					reportLoadInfo("LOAD_LIB_ARMV6_ERROR",null);
					FfmpegTranscoder.loadLibrary("ffmpeg");
				}
			} else {
				DebugLog.logInfo("Tools", "loadLibrary ffmpegV7");
				reportLoadInfo("LOAD_LIB_FFMPEG_ARMV7",null);
				FfmpegTranscoder.loadLibrary("ffmpeg");
			}

		}
		isDebugMode = false;
	}

	/**
	 * Returns the cached architecture digit. An ABI string containing V7 or V8 gives 7 without
	 * further work. Otherwise /proc/cpuinfo is read line by line until the "CPU architecture"
	 * entry, whose first character is parsed, and a CPU with no "neon" seen by then is reported as
	 * 6. Every path stores a value, so the file is read at most once per process.
	 */
	public static int getCpuArchitecture() {
		if (cpuArchitecture != -1) {
			return cpuArchitecture;
		}
		String cpuArchi = DeviceInfo.getCpuAbi();
		if (cpuArchi != null
				&& (cpuArchi.toUpperCase().contains("V7") || cpuArchi
						.toUpperCase().contains("V8"))) {
			cpuArchitecture = 7;
			reportLoadInfo("LOAD_LIB_GET_ARCHI_V7_1", null);
			return cpuArchitecture;
		}
		try {
			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);
			String[] temp;
			String line;
			boolean haveNeon = false;
			try {
				// reaching the end of the file without a match ends in the catch below
				while (true)
				{
					line = br.readLine();
					temp = line.split(":");
					// indexOf greater than 0 counts "neon" anywhere after the first character of a
					// line, such as in a features list; only lines read before the architecture
					// line are seen.
					if (line.indexOf("neon") > 0) {
						haveNeon = true;
					}
					// Lines are split on ":", and only those with exactly one colon, giving a name
					// and a value, are compared with "CPU architecture".
					if (temp.length == 2) {
						String tempName = temp[0].trim();
						String tempValue = temp[1].trim();
						if (tempName.compareToIgnoreCase("CPU architecture") == 0) {
							// Only the first character of the value is parsed, so "7" and "7
							// (v7l)" both give 7.
							cpuArchitecture = Integer.parseInt(tempValue
									.substring(0, 1));
							if (cpuArchitecture == 6) {
								reportLoadInfo("LOAD_LIB_GET_ARCHI_V6_1", null);
							} else {
								reportLoadInfo("LOAD_LIB_GET_ARCHI_V7_2", null);
							}
							// For example, "CPU architecture: 7" read before any line containing
							// "neon" becomes 6.
							if (!haveNeon) {
								cpuArchitecture = 6;
								reportLoadInfo("LOAD_LIB_GET_ARCHI_V6_2", null);
								break;
							}
							break;
						}
					}
				}
			} finally {
				br.close();
				ir.close();
				is.close();
				if (-1 == cpuArchitecture) {
					reportLoadInfo("LOAD_LIB_GET_ARCHI_V6_3", null);
					cpuArchitecture = 6;
				}
			}
		} catch (Exception e) {
			// Every exception lands here, including the one raised when readLine returns null at
			// the end of the file and one from a value whose first character is not a digit, so
			// both of those end as 7.
			cpuArchitecture = 7;
			reportLoadInfo("LOAD_LIB_GET_ARCHI_V7_3", null);
		}
		if (cpuArchitecture == 6) {
			reportLoadInfo("LOAD_LIB_GET_ARCHI_V6_4", null);
		} else {
			reportLoadInfo("LOAD_LIB_GET_ARCHI_V7_4", null);
		}
		return cpuArchitecture;
	}

	/**
	 * Returns the text after the last "/": "/sdcard/a/clip.mp4" gives "clip.mp4". String.split
	 * drops trailing empty parts, so "a/b/" gives "b", and "/" gives an empty array, which is
	 * logged and returns "".
	 */
	public static String getFileName(String path) {
		String fileName = "";
		String[] nameArr = path.split("/");
		int len = nameArr.length;
		if (len > 0) {
			fileName = nameArr[len - 1];
		} else {
			DebugLog.logInfo("UNIPLAYER", "Path formar error???????");
		}
		return fileName;
	}

	/**
	 * Returns the lower-case extension of the last path segment, or null when the path is null or
	 * empty, its last segment has no dot, or it ends with a dot. For example "/x/Clip.MP4" gives
	 * "mp4", "/x.dir/file" gives null because only "file" is searched, and "movie." gives null.
	 */
	public static String getFileExtension(String path) {
		String extName = null;
		if (path != null && path.length() > 0) {
			String fileName = getFileName(path);
			fileName = fileName.toLowerCase();
			int i = fileName.lastIndexOf('.');
			if (i >= 0 && i != fileName.length() - 1) {
				extName = fileName.substring(i + 1).toLowerCase();
			}
		}
		return extName;
	}

	/**
	 * Codes are 0 for video, 1 for audio, 2 for image and -1 for anything else, tested in that
	 * order; the export builders treat 1 as an audio-only trim.
	 */
	public static int getMediaType(String path) {
		int type = -1;
		if (Tools.isVideoFile(path)) {
			type = 0;
		} else if (Tools.isAudioFile(path)) {
			type = 1;
		} else if (Tools.isImageFile(path)) {
			type = 2;
		}
		return type;
	}

	/**
	 * Matching is case-insensitive on the extension FileUtils.getExtension returns; the three
	 * checks share this pattern and differ only in their lists.
	 */
	public static boolean isVideoFile(String path) {
		boolean ret = false;

		if (path != null && path != "") {
			String temp = path.toLowerCase();
			temp = FileUtils.getExtension(temp);
			if (temp.equalsIgnoreCase("3gp") || temp.equalsIgnoreCase("mp4")
					|| temp.equalsIgnoreCase("avi")
					|| temp.equalsIgnoreCase("mov")
					|| temp.equalsIgnoreCase("flv")
					|| temp.equalsIgnoreCase("rmvb")
					|| temp.equalsIgnoreCase("mkv")
					|| temp.equalsIgnoreCase("rm")) {
				ret = true;
			}
		}

		return ret;
	}

	public static boolean isAudioFile(String path) {
		boolean ret = false;

		if (path != null && path != "") {
			String temp = path.toLowerCase();
			temp = FileUtils.getExtension(temp);
			if (temp.equalsIgnoreCase("mp3") || temp.equalsIgnoreCase("aac")
					|| temp.equalsIgnoreCase("wma")
					|| temp.equalsIgnoreCase("amr")) {
				ret = true;
			}
		}

		return ret;
	}

	public static boolean isImageFile(String path) {
		boolean ret = false;

		if (path != null && path != "") {
			String temp = path.toLowerCase();
			temp = FileUtils.getExtension(temp);
			if (temp.equalsIgnoreCase("jpg") || temp.equalsIgnoreCase("jpeg")
					|| temp.equalsIgnoreCase("png") || temp.equalsIgnoreCase("bmp")
					|| temp.equalsIgnoreCase("gif")
) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Returns the installed package's version name, or "" when it is null, empty or the lookup
	 * throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Finds a removable card mount point from /proc/mounts. Lines mentioning "secure" or "asec"
	 * are skipped; for lines from vold block devices or /dev/fuse, the second space-separated
	 * field, the mount point, is kept in file order. With two or more entries the second is
	 * returned unless it equals the primary external storage path; with one entry it is returned
	 * only if it differs from that path; otherwise the result is null. For example, entries
	 * [/storage/emulated/0, /storage/sdcard1] give "/storage/sdcard1".
	 */
	public static String getExternalSdCardPath() {

		ArrayList<String> path_array = new ArrayList<String>();

		Scanner s = null;
		try {
			s = new Scanner(new File("/proc/mounts"));
			while (s.hasNext()) {
				String curstr = s.nextLine();
				if (curstr.contains("secure") || curstr.contains("asec")) {
					continue;
				}
				if (curstr.startsWith("/dev/block/vold/")) {
					String[] strings_line = curstr.split(" ");

					if (strings_line != null && strings_line.length > 1) {
						path_array.add(strings_line[1]);
					}
				} else if (curstr.startsWith("/dev/fuse")) {
					String[] strings_line = curstr.split(" ");
					if (strings_line != null && strings_line.length > 1) {
						path_array.add(strings_line[1]);
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// A missing /proc/mounts is only printed and leaves the list empty, which gives null
			// below.
			e1.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}

		String base_path = Environment.getExternalStorageDirectory().getPath();
		DebugLog.logInfo("VIDEOEDIT", "Environment.getExternalStorageDirectory " + base_path);

		for (int i = 0; i < path_array.size(); i++) {
			DebugLog.logInfo("VIDEOEDIT", "sdcard info_" + i + ":" + path_array.get(i));
		}

		// Each branch below overwrites this, so the result is either a mount point or null.
		String ret = "";
		if (path_array.size() > 1) {
			ret = path_array.get(1);
			if (base_path.equals(ret)) {
				ret = null;
			}
		} else if (path_array.size() <= 0) {
			ret = null;
		} else {
			if (!path_array.get(0).equals(base_path)) {
				ret = path_array.get(0);
			} else {
				ret = null;
			}
		}
		return ret;

	}

	/**
	 * Lists free and total bytes for the primary storage (sdCardNum 1) and the external card
	 * (sdCardNum 2) as found by SdCardUtils. The list is empty when external storage is not
	 * mounted and null when any step throws. Sizes are block count times block size: 1,000,000
	 * free blocks of 4,096 bytes give 4,096,000,000 bytes.
	 */
	private static ArrayList<SdCardInfo> getStorageInfoList() {
		ArrayList<SdCardInfo> infoList = new ArrayList<SdCardInfo>();

		String status = Environment.getExternalStorageState();
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(status);
		if (sdCardExist) {
			try {
				Map<String, File> sdStoragePathMap = SdCardUtils.getStorageLocations();
				File internalSd = sdStoragePathMap.get("sdCard");
				File externalSd = sdStoragePathMap.get("externalSdCard");
				if (internalSd != null) {
					StatFs iStat = new StatFs(internalSd.getPath());
					// The block size is widened to long before multiplying, so large volumes do
					// not overflow int arithmetic.
					long blockSize = iStat.getBlockSize();
					long allBlockCount = iStat.getBlockCount();
					long avaliableBlockCount = iStat.getAvailableBlocks();
					SdCardInfo info = new SdCardInfo();
					info.totalSize = allBlockCount * blockSize;
					info.freeSize = avaliableBlockCount * blockSize;
					info.sdCardNum = 1;
					info.sdCardPath = internalSd.getPath();
					infoList.add(info);
				}
				if (externalSd != null) {
					StatFs iStat = new StatFs(externalSd.getPath());
					long blockSize = iStat.getBlockSize();
					long allBlockCount = iStat.getBlockCount();
					long avaliableBlockCount = iStat.getAvailableBlocks();
					SdCardInfo info = new SdCardInfo();
					info.totalSize = allBlockCount * blockSize;
					info.freeSize = avaliableBlockCount * blockSize;
					info.sdCardNum = 2;
					info.sdCardPath = externalSd.getPath();
					infoList.add(info);
				}

			} catch (Exception e) {
				infoList = null;
				e.printStackTrace();
			}
		}

		return infoList;
	}

	/**
	 * Gives the free bytes on the storage whose sdCardNum matches. When none matches, or the match
	 * has 0 free, the first entry's free size is used instead. 0 is returned when the list is null
	 * or empty. For example, asking for 2 on a device with only primary storage returns the
	 * primary's free bytes.
	 */
	public static long getAvailableStorageSize(int mStorageType) {
		ArrayList<SdCardInfo> infoList = getStorageInfoList();
		long size = 0;

		if (null != infoList && infoList.size() > 0) {
			for (SdCardInfo info : infoList) {
				if (info.sdCardNum == mStorageType) {
					size = info.freeSize;
					break;
				}
			}

			if (size == 0) {
				for (SdCardInfo info : infoList) {
					size = info.freeSize;
					break;
				}
			}
		}

		return size;
	}

	/**
	 * Unlike the free-size lookup, there is no fallback: a type with no entry gives 0, and if
	 * several entries matched, the last would win.
	 */
	public static long getTotalStorageSize(int mStorageType) {
		ArrayList<SdCardInfo> infoList = getStorageInfoList();
		long size = 0;

		if (null != infoList && infoList.size() > 0) {
			for (SdCardInfo info : infoList) {
				if (info.sdCardNum == mStorageType) {
					size = info.totalSize;
				}
			}
		}

		return size;
	}

	/**
	 * Integer division truncates: 1,500 free bytes report as 1 KB.
	 */
	public static long getAvailableStorageKb(int mSdCardType) {
		long sizeB = getAvailableStorageSize(mSdCardType);
		long sizeK = sizeB / 1024;

		return sizeK;
	}



	/**
	 * Runs a speed-change export of the first input on two new threads and returns at once. The
	 * job is a single trim of editType 0 with ffSpeed set. trimDuration is durationMsec minus
	 * startTimeMsec, so durationMsec acts as an end position: start 2,000 and durationMsec 7,000
	 * give 5,000 ms. tempDir only becomes ffTmpDir, and the scratch files go under
	 * StoragePaths.getTempDir. Results reach handler as what 0 messages: progress with arg1 done,
	 * arg2 total and obj false, then a final 100/100.
	 */
	public static void startSlowMotionExport(final Activity activity,
			final Handler handler,ArrayList<String> inputFile,String outputFile,int startTimeMsec,int durationMsec,int speedRate,int videoWidth,int videoHeight,String tempDir,boolean disableAudio)
	{
	
		final SerializeEditData data = new SerializeEditData();
		data.ffSpeed = speedRate;
		// Both limits come from FxConfig; taking the larger gives one limit that the longer side
		// is held to, for landscape and portrait input alike.
		int shortSide = Math.max(FxConfig.shortSide720,
				FxConfig.longSide720);
		int compressWidth = videoWidth;
		int compressHeight = videoHeight;
		// scale the longer side down to the limit, keeping the other side a multiple of 8
		if (Math.max(videoWidth, videoHeight) > shortSide) {
			if (videoWidth >= videoHeight) {
				compressWidth = shortSide;
				// For example, if the limit were 1280, a 1920x1036 input gives width 1280 and
				// height round(1280/1920*1036) = 691, trimmed to 688; the side set to the limit is
				// not rounded.
				compressHeight = Math.round((float) shortSide / videoWidth
						* videoHeight);
				int grid8 = compressHeight % 8;
				compressHeight = compressHeight - grid8;

			} else {
				compressHeight = shortSide;
				compressWidth = Math.round((float) shortSide / videoHeight
						* videoWidth);
				int grid8 = compressWidth % 8;
				compressWidth = compressWidth - grid8;
			}
		}
		data.compressWidth = compressWidth;
		data.compressHeight = compressHeight;
		String blankPath = StoragePaths.getBlankAacPath();
        data.blankAudioPath = blankPath;
		
        data.ffTmpDir = tempDir;
        // disableAudio sets the source video's volume to 0; otherwise it stays at 1.
        if(disableAudio == true)
        {
        	data.ffVideoVolume = 0 ;  
        }
        else
        {
        	data.ffVideoVolume = 1;
        }
		data.editType = 0;
		data.inputFileTotalNum = 1;

		data.trimTotalNum = 1;
		data.trimOnlyAudioOrNot = 0;
		// Five slots, of which only index 0 is used because trimTotalNum is 1.
		data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
		data.trimStartTime[0] = startTimeMsec;
		data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
		data.trimDuration[0] = durationMsec - startTimeMsec;
		data.inputFilePath = new ArrayList<String>();
		data.inputFilePath.add(inputFile.get(0));
		data.trimFilePath = new ArrayList<String>();
		data.trimFilePath.add(outputFile);
		// File names are appended to this directory string without a separator, so it is expected
		// to end with one; the folder is created if missing.
		String userPathFile = StoragePaths.getTempDir();
		File userFolder = new File(userPathFile);
		if (!userFolder.exists()) {
			userFolder.mkdirs();
		}
		String trimTmpFilePath0;
		String trimTmpFilePath1;
		String trimTmpInputListFile0;
		String trimTmpInputListFile1;
		String trimTsFile0;
		String trimTsFile1;
		
		// Two scratch media files keep the input's extension, alongside two .ts files and two .txt
		// list files; the names are fixed, so jobs sharing a temp directory reuse the same files.
		trimTmpFilePath0 = userPathFile
				+ "trimtmpfile0." + FileUtils.getExtension(inputFile.get(0));
		trimTmpFilePath1 = userPathFile
				+ "trimtmpfile1." + FileUtils.getExtension(inputFile.get(0));
		data.trimTmpFilePath = new ArrayList<String>();
		data.trimTmpFilePath.add(trimTmpFilePath0);
		data.trimTmpFilePath.add(trimTmpFilePath1);

		trimTsFile0 = userPathFile
				+ "trimtmpfile0.ts";
		trimTsFile1 = userPathFile
				+ "trimtmpfile1.ts";
		data.trimTsFilePath = new ArrayList<String>();
		data.trimTsFilePath.add(trimTsFile0);
		data.trimTsFilePath.add(trimTsFile1);

		trimTmpInputListFile0 = userPathFile
				+ "trimtmpfile0.txt";
		trimTmpInputListFile1 = userPathFile
				+ "trimtmpfile1.txt";
		data.trimTmpInputListFilePath = new ArrayList<String>();
		data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
		data.trimTmpInputListFilePath.add(trimTmpInputListFile1);

		
		Runnable renderrun = new Runnable() {
			@Override					
			public void run() {
				DebugLog.logInfo("FF", "nativeVideoSlowOrFastMotion call begin");
				// The idle flag is false only while the native call runs; the polling thread
				// watches it to decide when to stop.
				isSlowMotionIdle = false;
				int ret = Tools.nativeVideoSlowOrFastMotion(data);
				isSlowMotionIdle = true;
				DebugLog.logInfo("FF", "nativeVideoSlowOrFastMotion call end");
				if(handler!=null)
				{
					// The final message always reports 100/100, whether or not the call succeeded;
					// obj tells the two apart.
					Message msg = new Message();
					msg.arg1 = 100;
					msg.arg2 = 100;
					// obj true marks a successful final 100/100 message; polling messages and a
					// failed run carry false.
					msg.obj = ret == 0;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};
		

		
		// The worker starts before the poller, and the poller first waits 200 ms, so the native
		// side has time to begin before the first progress read.
		Thread thread = new Thread(renderrun);
		thread.start();
		
		
		Runnable progressRenderrun = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				// Sends progress every 500 ms, but only once the native total is above 0. The loop
				// breaks only after sending a message while the worker is idle, so a last progress
				// message can arrive after the final 100/100 one.
				while (true) {
					int[] progressArr = new int[] { 0, 0 };
					Tools.nativeGetTranscodingRunningInfo(progressArr);
					if (handler != null) {
						if (progressArr[0] > 0) {
							Message msg = new Message();
							msg.arg1 = progressArr[1];
							msg.arg2 = progressArr[0];
							msg.obj = false;
							msg.what = 0;
							DebugLog.logInfo("FF", "nativeGetTranscodingRunningInfo call result:"+msg.arg1+"/"+msg.arg2);						
							handler.sendMessage(msg);

							if(isSlowMotionIdle == true)
							{
								break;
							}

						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
				}
			}
		};
		
		Thread progressThread = new Thread(progressRenderrun);
		progressThread.start();
		
	}
	


	/**
	 * Same pattern as startSlowMotionExport, for a reverse job of editType 6 that reports to
	 * handler with what 5 messages. No speed or volume is set, and tempDir is both created and
	 * used for the scratch file names. durationTimeMsec is likewise used as an end position, so
	 * start 1,000 and durationTimeMsec 4,000 give a 3,000 ms segment.
	 */
	public static void startReverseExport(final Activity activity,
			final Handler handler,ArrayList<String> inputFile,String outputFile,int startTimeMsec,int durationTimeMsec,int speedRate,int videoWidth,int videoHeight,String tempDir,boolean disableAudio)
	{
		
		
		
		final SerializeEditData data = new SerializeEditData();
		int shortSide = Math.max(FxConfig.shortSide720,
				FxConfig.longSide720);
		int compressWidth = videoWidth;
		int compressHeight = videoHeight;
		// scale the longer side down to the limit, keeping the other side a multiple of 8
		if (Math.max(videoWidth, videoHeight) > shortSide) {
			if (videoWidth >= videoHeight) {
				compressWidth = shortSide;
				compressHeight = Math.round((float) shortSide / videoWidth
						* videoHeight);
				int grid8 = compressHeight % 8;
				compressHeight = compressHeight - grid8;

			} else {
				compressHeight = shortSide;
				compressWidth = Math.round((float) shortSide / videoHeight
						* videoWidth);
				int grid8 = compressWidth % 8;
				compressWidth = compressWidth - grid8;
			}
		}
		data.compressWidth = compressWidth;
		data.compressHeight = compressHeight;
		data.blankAudioPath = StoragePaths.getBlankAacPath();
		data.editType = 6;
		data.inputFileTotalNum = 1;

		data.trimTotalNum = 1;
		data.trimOnlyAudioOrNot = 0;
		data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
		data.trimStartTime[0] = startTimeMsec;
		data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
		data.trimDuration[0] = durationTimeMsec - startTimeMsec;
		data.inputFilePath = new ArrayList<String>();
		data.inputFilePath.add(inputFile.get(0));
		data.trimFilePath = new ArrayList<String>();
		data.trimFilePath.add(outputFile);
		// tempDir must end with a separator for the names below to land inside it.
		File userFolder = new File(tempDir);
		if (!userFolder.exists()) {
			userFolder.mkdirs();
		}
		String trimTmpFilePath0;
		String trimTmpFilePath1;
		String trimTmpInputListFile0;
		String trimTmpInputListFile1;
		String trimTsFile0;
		String trimTsFile1;
		
		trimTmpFilePath0 = tempDir
				+ "trimtmpfile0." + FileUtils.getExtension(inputFile.get(0));
		trimTmpFilePath1 = tempDir
				+ "trimtmpfile1." + FileUtils.getExtension(inputFile.get(0));
		data.trimTmpFilePath = new ArrayList<String>();
		data.trimTmpFilePath.add(trimTmpFilePath0);
		data.trimTmpFilePath.add(trimTmpFilePath1);

		trimTsFile0 = tempDir
				+ "trimtmpfile0.ts";
		trimTsFile1 = tempDir
				+ "trimtmpfile1.ts";
		data.trimTsFilePath = new ArrayList<String>();
		data.trimTsFilePath.add(trimTsFile0);
		data.trimTsFilePath.add(trimTsFile1);

		trimTmpInputListFile0 = tempDir
				+ "trimtmpfile0.txt";
		trimTmpInputListFile1 = tempDir
				+ "trimtmpfile1.txt";
		data.trimTmpInputListFilePath = new ArrayList<String>();
		data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
		data.trimTmpInputListFilePath.add(trimTmpInputListFile1);
        
		
		Runnable reverserun = new Runnable() {
			@Override					
			public void run() {
				DebugLog.logInfo("REVERSE", "nativeVideoReverse call begin");
				isReverseIdle = false;
				EditorClipActivity.reverseState = 0;
				int ret = Tools.nativeVideoReverse(data);
				isReverseIdle = true;
				DebugLog.logInfo("REVERSE", "nativeVideoReverse call end");
				if(handler!=null)
				{
					Message msg = new Message();
					msg.arg1 = 100;
					msg.arg2 = 100;
					// Success only when the reverse ran to its end; a stopped or failed run must
					// not be taken for a finished file.
					msg.obj = ret == 0;
					msg.what = 5;
					handler.sendMessage(msg);
				}
			}
		};
		

		
		Thread thread = new Thread(reverserun);
		thread.start();
		
		
		Runnable progressRenderrun = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
				// While EditorClipActivity.reversePaused is true, no progress is read, but the
				// loop keeps sleeping 500 ms; it ends after a message sent while idle, or once
				// isReverseIdle is true at the check.
				do {
					if(!EditorClipActivity.reversePaused)
					{
						int[] progressArr = new int[] { 0, 0 };
						Tools.nativeGetTranscodingRunningInfo(progressArr);
						if (handler != null) {
							if (progressArr[0] > 0) {
								Message msg = new Message();
								msg.arg1 = progressArr[1];
								msg.arg2 = progressArr[0];
								msg.obj = false;
								msg.what = 5;
								DebugLog.logInfo("REVERSE", "nativeVideoReverse call result:"+msg.arg1+"/"+msg.arg2);						
								handler.sendMessage(msg);
								if(isReverseIdle == true)
								{
									break;
								}

							}
						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
				} while (!isReverseIdle);
			}
		};
		
		Thread progressThread = new Thread(progressRenderrun);
		progressThread.start();
		
	
	}

	/**
	 * Builds an export job from the screen's inputs and, when it is valid, opens the share screen
	 * with it; in every outcome the calling activity is finished. editType 0 is a single trim,
	 * audio-only when the output path is an audio file; 1 splits the input at startTime into two
	 * outputs; 2 merges every input; any other value is a trim with trimMode 1. A split starting
	 * at 0, a default trim with both times 0, or more inputs than
	 * VideoEditData.MAX_MERGE_VIDEO_NUM shows a toast instead.
	 */
	public static void readyForVideoExport(final Activity activity,int editType,
			ArrayList<String> inputPath,String outputPath,String outputPath2,int startTime,int endTime,int compressWidth,int compressHeight,int exportDuration,String editorType)
	{
		// The list must hold at least one path; get(0) throws otherwise.
		String inputFile = inputPath.get(0);
		DebugLog.logInfo("PPPPP", " 111 Tools.readyForVideoExport inputPath:"+inputFile
				+"\noutputPath:"+outputPath
				+"\nstartTime:" + startTime + " endTime:" + endTime
				+"\ncompressWidth:"+compressWidth+" compressWidth:"+compressWidth
				);
		SerializeEditData data = new SerializeEditData();
		int ret = 1;

		Iterator<String> iter_inputFile = inputPath.iterator();
		while(iter_inputFile.hasNext())
		{
			String tempFile = iter_inputFile.next();
			// Each input is probed before the job is built; the results are not kept.
			getVideoClipInfo(tempFile);
		}

		if(editType == 0)
		{
			data.editType = 0;
			data.inputFileTotalNum = 1;

			data.trimTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			// For example, an output ending in ".mp3" gives media type 1, so only audio is
			// trimmed.
			if (Tools.getMediaType(outputPath) == 1) {
				data.trimOnlyAudioOrNot = 1;
			} else {
				data.trimOnlyAudioOrNot = 0;
			}
			data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
			data.trimStartTime[0] = startTime;
			data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
			// The duration is end minus start: 3,000 to 10,000 gives 7,000 ms.
			data.trimDuration[0] = endTime - startTime;
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;

			trimTmpFilePath0 = userPathFile + "trimtmpfile0."
					+ FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile + "trimtmpfile1."
					+ FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);

			trimTsFile0 = userPathFile + "trimtmpfile0.ts";
			trimTsFile1 = userPathFile + "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile + "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile + "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);
		}
		else if(editType == 1)
		{
			data.editType = 1;
			data.inputFileTotalNum = 1;
			data.splitTotalNum = 2;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			data.splitStartTime = new int[]{0,0,0,0,0};
			data.splitDuration = new int[]{0,0,0,0,0};
			data.splitStartTime[0] = 0;
			data.splitStartTime[1] = startTime;
			// Example: startTime 3,000 and endTime 10,000 give part 0 from 0 for 3,000 ms to
			// outputPath, and part 1 from 3,000 for 7,000 ms to outputPath2.
			data.splitDuration[0] = startTime;
			data.splitDuration[1] = endTime - startTime;
			// With startTime 0 the first part would have length 0, so the job is rejected.
			if(startTime==0)
			{
				ret = 0;
			}
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.splitOutputFilePath = new ArrayList<String>();
			data.splitOutputFilePath.add(outputPath);
			data.splitOutputFilePath.add(outputPath2);
		}
		else if(editType == 2)
		{
			data.editType = 2;
			// Counts start at 0 and rise once per input; three inputs give 3, with scratch files
			// input0.ts, input1.ts and input2.ts in the temp directory.
			data.inputFileTotalNum = 0;
			data.mergeTotalNum = 0;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			data.inputFilePath = new ArrayList<String>();
			Iterator<String> iter = inputPath.iterator();
			while(iter.hasNext())
			{
				data.inputFilePath.add(iter.next());
				data.inputFileTotalNum++;
				data.mergeTotalNum++;
			}
			data.mergeOutputFilePath = new ArrayList<String>();
			data.mergeOutputFilePath.add(outputPath);
			data.mergeTmpFilePath = new ArrayList<String>();
			int i=0;
			Iterator<String> iter_2 = inputPath.iterator();
			while(iter_2.hasNext())
			{
				iter_2.next();
				String tempPath = StoragePaths.getTempDir()
				+ "input" + i + ".ts";
				data.mergeTmpFilePath.add(tempPath);
				i++;
			}
		}
		else
		{
			data.editType = 0;
			data.inputFileTotalNum = 1;

			data.trimTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			data.trimMode = 1;
			// Both times at 0 would give an empty range, so this case is rejected too.
			if(startTime==0&&endTime==0)
			{
				ret=0;
			}
			data.trimOnlyAudioOrNot = 0;
			data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
			data.trimStartTime[0] = startTime;
			data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
			data.trimDuration[0] = endTime - startTime;
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}
			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;

			trimTmpFilePath0 = userPathFile
					+ "trimtmpfile0." + FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile
					+ "trimtmpfile1." + FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);
			trimTsFile0 = userPathFile
					+ "trimtmpfile0.ts";
			trimTsFile1 = userPathFile
					+ "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile
					+ "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile
					+ "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);
		}
		// The input count is checked before the validity flag, so an oversize merge gets the merge
		// toast rather than the invalid-parameter one.
		if(data.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM){
			ResourceToastHelper.showWithDuration(activity.getResources().getString(R.string.merge_toomany),
					-1, Toast.LENGTH_LONG);
			activity.finish();
		}else if (ret == 1) {
			DebugLog.logInfo("PPPPP", "readyForVideoExport EXPORT_TYPE_TRIM");
			Intent intent = new Intent();
			// Named, not referenced: Tools is below the screens in the build and ShareActivity above it.
			intent.setClassName(activity, "com.syvirel.lyricalvideomaker.slideshow.activity.ShareActivity");
			intent.putExtra("path", "");
			intent.putExtra("exporttype", "1");
			intent.putExtra("exportduration", exportDuration);
			// The job travels under the key "date", and the same editorType value goes under both
			// "editorType" and "editor_type".
			intent.putExtra("date", data);
			intent.putExtra("trimOnlyAudio", true);
			intent.putExtra("tag", 1);
			intent.putExtra("enableads", true);
			intent.putExtra("export2share", true);
			intent.putExtra("editorType", editorType);
			intent.putExtra("editor_type", editorType);
			VideoEditorApplication.shareState = 0;
			activity.startActivity(intent);
			activity.finish();
		}else{
			ResourceToastHelper.showWithDuration(
					activity.getResources().getString(
							R.string.invalid_param),
					-1, Toast.LENGTH_LONG);
			activity.finish();
		}
	}
	
	/**
	 * Builds the same job as readyForVideoExport but returns it instead of opening the share
	 * screen. It also handles two more types: 5, a multi-range trim from
	 * VideoEditorApplication.trimClipList, and 6, laid out like a single trim. On too many inputs,
	 * or an invalid split or default trim, it shows a toast, finishes the activity and returns
	 * null, so callers must check for null.
	 */
	public static SerializeEditData buildVideoExportData(final Activity activity,int editType,
			ArrayList<String> inputPath,String outputPath,String outputPath2,int startTime,int endTime,int compressWidth,int compressHeight,int grid8)
	{
		String inputFile = inputPath.get(0);
		DebugLog.logInfo("PPPPP", "222 Tools.readyForVideoExport inputPath:"+inputFile
				+"\noutputPath:"+outputPath
				+"\nstartTime:" + startTime + " endTime:" + endTime
				+"\ncompressWidth:"+compressWidth+" compressWidth:"+compressWidth
				);
		final SerializeEditData data = new SerializeEditData();
		int ret = 1;
		
		Iterator<String> iter_inputFile = inputPath.iterator();
		while(iter_inputFile.hasNext())
		{
			String tempFile = iter_inputFile.next();
			getVideoClipInfo(tempFile);
		}
		
		if(editType == 0)
		{
			data.editType = 0;
			data.inputFileTotalNum = 1;

			data.trimTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			if (Tools.getMediaType(outputPath) == 1) {
				data.trimOnlyAudioOrNot = 1;
			} else {
				data.trimOnlyAudioOrNot = 0;
			}
			data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
			data.trimStartTime[0] = startTime;
			data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
			data.trimDuration[0] = endTime - startTime;
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;

			trimTmpFilePath0 = userPathFile + "trimtmpfile0."
					+ FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile + "trimtmpfile1."
					+ FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);

			trimTsFile0 = userPathFile + "trimtmpfile0.ts";
			trimTsFile1 = userPathFile + "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile + "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile + "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);

		} else if (editType == 5) {
			data.editType = 5;
			data.inputFileTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			if (Tools.getMediaType(outputPath) == 1) {
				data.trimOnlyAudioOrNot = 1;
			} else {
				data.trimOnlyAudioOrNot = 0;
			}
			// One range per entry of the shared list, with arrays sized to the list: entries
			// (1,000, 2,000) and (5,000, 1,500) give trimTotalNum 2, starts [1,000, 5,000] and
			// durations [2,000, 1,500]. Durations come from the entries directly, not from an end
			// minus a start.
			ArrayList<MediaClipTrim> mediaClipTrimList = VideoEditorApplication.trimClipList;
			int itemCount = mediaClipTrimList.size();
			data.trimTotalNum = itemCount;
			data.trimStartTime = new int[itemCount];
			data.trimDuration = new int[itemCount];
			for (int i = 0; i < itemCount; i++) {
				MediaClipTrim mediaClipTrim = mediaClipTrimList.get(i);
				data.trimStartTime[i] = mediaClipTrim.startTime;
				data.trimDuration[i] = mediaClipTrim.duration;

			}
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			// Only this type also records the temp directory on the job.
			data.tempDir = userPathFile;
			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;

			trimTmpFilePath0 = userPathFile + "trimtmpfile0."
					+ FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile + "trimtmpfile1."
					+ FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);

			trimTsFile0 = userPathFile + "trimtmpfile0.ts";
			trimTsFile1 = userPathFile + "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile + "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile + "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);

		}else if (editType == 6) {
			data.editType = editType;
			data.inputFileTotalNum = 1;

			data.trimTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			if (Tools.getMediaType(outputPath) == 1) {
				data.trimOnlyAudioOrNot = 1;
			} else {
				data.trimOnlyAudioOrNot = 0;
			}
			data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
			data.trimStartTime[0] = startTime;
			data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
			data.trimDuration[0] = endTime - startTime;
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;

			trimTmpFilePath0 = userPathFile + "trimtmpfile0."
					+ FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile + "trimtmpfile1."
					+ FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);

			trimTsFile0 = userPathFile + "trimtmpfile0.ts";
			trimTsFile1 = userPathFile + "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile + "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile + "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);
			
		}else if(editType == 1)
		{
			data.editType = 1;
			data.inputFileTotalNum = 1;
			data.splitTotalNum = 2;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			data.splitStartTime = new int[]{0,0,0,0,0};
			data.splitDuration = new int[]{0,0,0,0,0};
			data.splitStartTime[0] = 0;
			data.splitStartTime[1] = startTime;
			data.splitDuration[0] = startTime;
			data.splitDuration[1] = endTime - startTime;
			if(startTime==0)
			{
				ret = 0;
			}
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.splitOutputFilePath = new ArrayList<String>();
			data.splitOutputFilePath.add(outputPath);
			data.splitOutputFilePath.add(outputPath2);
		}
		else if(editType == 2)
		{
			data.editType = 2;
			data.inputFileTotalNum = 0;
			data.mergeTotalNum = 0;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;			
			data.inputFilePath = new ArrayList<String>();
			Iterator<String> iter = inputPath.iterator();
			while(iter.hasNext())
			{
				data.inputFilePath.add(iter.next());
				data.inputFileTotalNum++;
				data.mergeTotalNum++;
			}
			data.mergeOutputFilePath = new ArrayList<String>();
			data.mergeOutputFilePath.add(outputPath);
			data.mergeTmpFilePath = new ArrayList<String>();
			int i=0;
			Iterator<String> iter_2 = inputPath.iterator();
			while(iter_2.hasNext())
			{
				iter_2.next();
				String tempPath = StoragePaths.getTempDir()
				+ "input" + i + ".ts";
				data.mergeTmpFilePath.add(tempPath);
				i++;
			}
		}
		else
		{
			data.editType = 0;
			data.inputFileTotalNum = 1;

			data.trimTotalNum = 1;
			data.compressWidth = compressWidth;
			data.compressHeight = compressHeight;
			data.trimMode = 1;
			if(startTime==0&&endTime==0)
			{
				ret=0;
			}
			data.trimOnlyAudioOrNot = 0;
			data.trimStartTime = new int[] { 0, 0, 0, 0, 0 };
			data.trimStartTime[0] = startTime;
			data.trimDuration = new int[] { 0, 0, 0, 0, 0 };
			data.trimDuration[0] = endTime - startTime;
			data.inputFilePath = new ArrayList<String>();
			data.inputFilePath.add(inputFile);
			data.trimFilePath = new ArrayList<String>();
			data.trimFilePath.add(outputPath);
			String userPathFile = StoragePaths.getTempDir();
			File userFolder = new File(userPathFile);
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}
			String trimTmpFilePath0;
			String trimTmpFilePath1;
			String trimTmpInputListFile0;
			String trimTmpInputListFile1;
			String trimTsFile0;
			String trimTsFile1;
			
			trimTmpFilePath0 = userPathFile
					+ "trimtmpfile0." + FileUtils.getExtension(inputPath.get(0));
			trimTmpFilePath1 = userPathFile
					+ "trimtmpfile1." + FileUtils.getExtension(inputPath.get(0));
			data.trimTmpFilePath = new ArrayList<String>();
			data.trimTmpFilePath.add(trimTmpFilePath0);
			data.trimTmpFilePath.add(trimTmpFilePath1);
			trimTsFile0 = userPathFile
					+ "trimtmpfile0.ts";
			trimTsFile1 = userPathFile
					+ "trimtmpfile1.ts";
			data.trimTsFilePath = new ArrayList<String>();
			data.trimTsFilePath.add(trimTsFile0);
			data.trimTsFilePath.add(trimTsFile1);

			trimTmpInputListFile0 = userPathFile
					+ "trimtmpfile0.txt";
			trimTmpInputListFile1 = userPathFile
					+ "trimtmpfile1.txt";
			data.trimTmpInputListFilePath = new ArrayList<String>();
			data.trimTmpInputListFilePath.add(trimTmpInputListFile0);
			data.trimTmpInputListFilePath.add(trimTmpInputListFile1);
			
		}
		// Too many inputs takes precedence over an invalid range; either way the caller gets null
		// after its activity is finished.
		if(data.inputFileTotalNum > VideoEditData.MAX_MERGE_VIDEO_NUM){
			ResourceToastHelper.showWithDuration(activity.getResources().getString(R.string.merge_toomany),
					-1, Toast.LENGTH_LONG);
			activity.finish();
			return null;
		}else{
			if (ret != 1) {
				ResourceToastHelper.showWithDuration(
						activity.getResources().getString(
								R.string.invalid_param),
						-1, Toast.LENGTH_LONG);
				activity.finish();
				return null;
			}
		}
		return data;
	}
	
	/**
	 * Multiplies and logs both values: 14 with stretch 1.5 gives 21.
	 */
	public static float scaleFloat(float l, float stretch) {
		float after = l * stretch;
		DebugLog.logInfo("cxs","字体改变了  0 ="+l);
		DebugLog.logInfo("cxs","字体改变了  1 ="+after);
		return after;
	}
	
	
	/**
	 * Builds an asset path for a changelog. The English flag gives "changelog/changelog_en.txt".
	 * For Chinese the country is added, as in "changelog/changelog_zh_CN.txt", and other languages
	 * use the language only, as in "changelog/changelog_fr.txt". readAssetText falls back to the
	 * English file when the chosen one is missing.
	 */
	public static String getChangelogPath(Context context, boolean isEnglishVersion) {
        String changelogFilePath;
        
        if (isEnglishVersion)
        {
            changelogFilePath = String.format("%s%s", "changelog/changelog" + "_en", ".txt");
        }
        else
        {
            Locale locale = context.getResources().getConfiguration().locale;
        
            if( locale.getLanguage().equals("zh") )
                changelogFilePath = String.format("%s_%s_%s%s", "changelog/changelog", locale.getLanguage(), locale.getCountry(), ".txt");
            else
                changelogFilePath = String.format("%s_%s%s", "changelog/changelog", locale.getLanguage(), ".txt");
        }
        return changelogFilePath;
    }

    /**
     * Blocks are separated by a blank line and parsed one by one: "A\nx\ny\n\nB\nz" gives A with
     * info "x\ny\n" and B with info "z\n". An empty input yields one null entry, since "".split
     * gives [""]. String.split drops trailing empty strings, so a trailing blank line adds no
     * entry.
     */
    public static ArrayList<AppInfo> parseAppInfoList(String appInfoText){
        ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
        String[] appList = appInfoText.split("\n\n");
        for (String currentItem : appList) {
            appInfoList.add(parseAppInfo(currentItem));
        }
        return appInfoList;
    }

    /**
     * The first line becomes the title, and every later line is appended to info with a trailing
     * newline; an empty block returns null, and that null is still added to the list.
     */
    private static AppInfo parseAppInfo(String appText) {
        if (appText.equals(""))
            return null;
        String[] infoItems = appText.split("\n");
        AppInfo info = new AppInfo();
        info.title = infoItems[0];
        info.info = "";

        for (int j = 0; j < infoItems.length; j++) {
            if (j == 0)
                continue;
            info.info = info.info + infoItems[j] + "\n";
        }

        return info;
    }
    
	/**
	 * Reads an asset as text, adding "\n" after each line. If the asset is missing, the English
	 * changelog is read instead, whatever path was asked for. Any other read error is printed, and
	 * the text read so far, possibly "", is returned.
	 */
	public static String readAssetText(Context context,String filePath) {
        BufferedReader bufReader = null;
        String appInfoText = "";
        try {
            try {
                bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath)));
            } catch (FileNotFoundException e) {
                bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open("changelog/changelog" + "_en" + ".txt")));
            }
            while (true) {
                String line;
                line = bufReader.readLine();
                if (line != null)
                    appInfoText += line + "\n";
                else
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return appInfoText;
    }
    
	
    /**
     * True when the app's ApplicationInfo carries FLAG_DEBUGGABLE; showExportSpaceInfo uses this
     * to show its details only in debuggable builds.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception nnfe) {
            nnfe.printStackTrace();
        }
        return debuggable;
    }
    
    
    /**
     * Returns width and height in pixels and the density factor, in that order, from the default
     * display of the activity's window.
     */
    public static float[] getScreenMetrics(Activity context) {
        float[] dimensions = new float[3];
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dimensions[0] = dm.widthPixels;
        dimensions[1] = dm.heightPixels;
        dimensions[2] = dm.density;
        return dimensions;
    }



    
    /**
     * A null activity, or neither a database nor edit data, returns without starting anything.
     * Otherwise the job is stored and the export starts at once, so the Handler is created on the
     * calling thread, which needs a Looper. setCallback and showExportDialog are expected next,
     * before the first progress or finish message is handled.
     */
    public Tools(Activity activity,int exportSourceTemp,MediaDatabase mediaData,SerializeEditData dataVideo,String outputPath)
    {
    	DebugLog.logDebug("PPPPP","Tools init");
    	if(activity==null)
    	{
    		return;
    	}
    	DebugLog.logInfo("cxs","正在导出");
    	this.activity = activity;
    	if(mediaData==null&&dataVideo==null)
    	{
    		return ;
    	}
    	isExportSession = true;
    	exportSource = exportSourceTemp;
    	mediaDatabase = mediaData;
    	editData = dataVideo;
    	this.tempPath = outputPath;
		startVideoExport();
		DebugLog.logDebug("PPPPP","Tools init 111");
	}
    /**
     * The Handler reads the callback only when the finish message is handled, so setting it after
     * construction still takes effect.
     */
    public void setCallback(ExportCallback cb)
    {
    	this.callback = cb;
    }

	/**
	 * Does nothing when any instance is already exporting. Otherwise it creates the worker thread,
	 * assigns the Handler and then starts the thread, so the worker never posts to an unset
	 * progressHandler; last, it schedules progress polling. The worker reports 1 for a nonzero
	 * native result and 2 for success, clearing isExporting either way.
	 */
	private void startVideoExport()
	{
		DebugLog.logInfo("PPPPP", "startVideoExport20");
		if(isExporting)
		{
			DebugLog.logInfo("Tools", "startVideoExport20 is exporting~");
			return;
		}
		DebugLog.logInfo("PPPPP", "startVideoExport20 real");
		isExporting = true;
		Thread exportThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DebugLog.logInfo("Tools", "startVideoExport20 begin exporting");
			startTimeMillis = SystemClock.uptimeMillis();
			int ret = 0;
			// A nonzero compress size sends any job through nativeVideoCompress, whatever its
			// editType; only when a size is 0 does editType pick the call.
			if (editData.compressWidth != 0 && editData.compressHeight != 0) {
				CrashReporter.getInstance().startEncoding(editData, 6);
				ret = Tools.nativeVideoCompress(editData);

			} else {
				if (editData.editType == 5) {
					CrashReporter.getInstance().startEncoding(editData, 5);
					ret = Tools.nativeMultiAVTrim(editData);

				} else if (editData.editType == 6) {
					CrashReporter.getInstance().startEncoding(editData, 5);
					
					ret = Tools.nativeVideoReverse(editData);

				} else if (editData.editType == 0) {
					CrashReporter.getInstance().startEncoding(editData, 7);
					ret = Tools.nativeAVTrim(editData);
				} else {
					CrashReporter.getInstance().startEncoding(editData, 4);
					ret = Tools.nativeAVTrim(editData);
				}															
			}
			DebugLog.logInfo("Tools", "startVideoExport20 end exporting");
			if (ret != 0) {

				progressHandler.sendEmptyMessage(1);
				isExporting = false;
			} else {

					endTimeMillis = SystemClock.uptimeMillis();
					// For example, stamps of 5,000 and 17,345 ms give 12.345 seconds.
					elapsedSeconds = (endTimeMillis-startTimeMillis)/1000.0;
				progressHandler.sendEmptyMessage(2);
				isExporting = false;
				CrashReporter.getInstance().finishEncoding();
			}

		}
		});
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// An "errcode" string in the message data overrides what and tears the export
				// down: toast, stop polling, abort, dismiss the dialog and finish the activity.
				if (bundle != null && bundle.getString("errcode") != null) {
					String errcode = bundle.getString("errcode");
					ResourceToastHelper.showWithDuration(errcode,
							-1, Toast.LENGTH_LONG);
					cancelProgressTimer();
					abortExport();
					progressDialog.dismiss();
					activity.finish();
					if (needsProgressSync) {
						ExportNotification.cancel(exportTaskId);
					}
					return;
				}
				switch (msg.what) {
				case 0:
					// Progress is computed only when both counts are positive; for example, total
					// 250 and done 100 give 40, and values above 100 show as 100.
					if(progressInfo[0] > 0 && progressInfo[1] > 0)								
					{
						int newProgress = progressInfo[1]*100/progressInfo[0];
						if (newProgress <= 100) {
							progressBar.setProgress(newProgress);

						} else {
							progressBar.setProgress(100);
						}
                        CrashReporter.getInstance().updateProgress(String.valueOf(newProgress));
                        if (newProgress<=100)
                        {
                            progressText.setText(newProgress + "/100");
                        }
                        else
                        {
                            progressText.setText("100" + "/100");
                        }
						DebugLog.logInfo("cxs","正在导出="+newProgress);
						if (needsProgressSync) {
							ExportNotification.updateProgress(outputFileName,
									exportTaskId, newProgress);
						}
					}																	
					break;
				// A failed export only shows a toast and closes the dialog; the activity stays
				// open.
				case 1:
					ResourceToastHelper.showWithDuration(activity.getResources().getString(R.string.merge_info),
					-1, Toast.LENGTH_LONG);
					cancelProgressTimer();
					if (progressDialog != null) {
						progressDialog.dismiss();
						DebugLog.logInfo("cxs","startVideoExport case 1 " );

					}
					break;
				case 2:
					handleExportFinish();
					break;

				}
			}
		};
		exportThread.start();
		// Polls from time 0 every 500 ms on the timer thread, writing progressInfo there and
		// leaving all view work to the Handler.
		progressTask = new TimerTask() {
			@Override
			public void run() {
				Tools.nativeGetTranscodingRunningInfo(progressInfo);
				DebugLog.logInfo("VIDEOEDIT","javaget exportprogress "+progressInfo[0]+":"+progressInfo[1]);
				progressHandler.sendEmptyMessage(0);
			}
		};
		progressTimer.schedule(progressTask, 0, 500);
	}
    /**
     * Cancels the polling task and the timer; clearing progressTask also tells handleExportFinish
     * that polling has already stopped. Because a cancelled Timer takes no new tasks, this
     * instance cannot poll again afterwards.
     */
    public void cancelProgressTimer() {
		if (progressTask != null) {
			while (!progressTask.cancel())
				;
			progressTimer.cancel();
			progressTask = null;
		}
	}
    /**
     * Clearing the shared flag here lets a new export start without waiting for the worker thread
     * to return.
     */
    public void abortExport()
	{
		isExporting = false;
		CrashReporter.getInstance().finishEncoding();
		isExportActive = false;
		Tools.nativeAbortTranscoding();
	}

    /**
     * Builds and shows the progress dialog for this export and resets the background-notification
     * state. The bar is disabled so the user cannot move it. The stop button and a back-key
     * release both go through stopExport, and the dialog cannot be cancelled or closed by touching
     * outside. activityTemp becomes the activity that a confirmed stop finishes.
     */
    public void showExportDialog(Activity activityTemp)
	{
		DebugLog.logDebug("PPPPP","Tools showExportDialog");
		needsProgressSync = false;
		outputFileName = "";
		exportTaskId = -1;
		LayoutInflater inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dlayout = inflate.inflate(R.layout.activity_export, null);
		progressDialog = new MarginDialog(activity);
		progressDialog.setContentView(dlayout);
		progressBar = (SeekBar) dlayout.findViewById(R.id.progressBar1);
		progressBar.setClickable(false);
		progressBar.setEnabled(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressBar.setFocusableInTouchMode(false);

		progressText = (TextView) dlayout.findViewById(R.id.textView1);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		Button bt = (Button) dlayout.findViewById(R.id.bt_export_stop);
		hostActivity = activityTemp;
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View x) {
				stopExport();
			}
		});

		Button btbg = (Button) dlayout.findViewById(R.id.bt_export_background);
		btbg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugLog.logInfo("cxs","切换后台");
				try {
					// Source 0 names the notification after the database's result file and uses
					// the database hash as the id; without a result path, the click returns before
					// the toast and the move home.
					if (exportSource == 0) {
						if (mediaDatabase != null
								&& mediaDatabase.getResultFilePath() != null) {
							outputFileName = mediaDatabase.getResultFilePath()
									.substring(
											mediaDatabase.getResultFilePath()
													.lastIndexOf("/") + 1,
											mediaDatabase.getResultFilePath()
													.length());
							exportTaskId = mediaDatabase.hashCode();
						} else {
							return;
						}
					} else {
						String outputPath;
						if (editData.editType == 0) {
							outputPath = editData.trimFilePath.get(0);
						} else if (editData.editType == 1) {
							outputPath = editData.splitOutputFilePath.get(0);
						} else {
							outputPath = editData.mergeOutputFilePath.get(0);
						}
						// For example, "/sdcard/out/clip.mp4" gives "clip.mp4"; the id is the hash
						// of the full path.
						outputFileName = outputPath.substring(outputPath
								.lastIndexOf("/") + 1, outputPath.length());
						exportTaskId = outputPath.hashCode();
						DebugLog.logInfo("cxs","导出路径 = "+ outputFileName);
					}
					ExportNotification.show(outputFileName, exportTaskId,
							activity);
					needsProgressSync = true;
				} catch (Exception e) {
					// An exception while setting up the notification is printed, and the toast and
					// the move home still happen.
					e.printStackTrace();
				}
				ResourceToastHelper.showWithDuration(activity.getResources().getString(R.string.switch2background),
						-1, Toast.LENGTH_LONG);

				// Sends the user to the home screen; the export keeps running on its threads.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(home);
			}
		});

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first release of a back press counts, so a held key does not act as the
				// confirming second press.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					stopExport();
				}
				// Returning false lets the event go on to default handling, which
				// setCancelable(false) keeps from closing the dialog.
				return false;
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	/**
	 * A null progressTask means polling was already cancelled, as after a confirmed stop, so
	 * nothing is done. Otherwise the bar is set to 100, polling stops and the first output path
	 * for the job's type is recorded. The dialog is dismissed only while the activity is still
	 * alive, and then the callback gets the path and the database.
	 */
	private void handleExportFinish()
	{
		if(progressTask==null) 
		{
				
		} 
		else 
		{
			if(needsProgressSync){
				ExportNotification.updateProgress(outputFileName, exportTaskId, 100);
			}
			progressBar.setProgress(100);
			cancelProgressTimer();

			// Types 0, 5 and 6 write to trimFilePath, type 1 to the first split output, and any
			// other type to the merge output.
			if (editData.editType == 0) {
				lastExportPath = editData.trimFilePath.get(0);
			} else if (editData.editType == 5) {
                DebugLog.logInfo("cxs", "Ultracut_success_save");
                lastExportPath = editData.trimFilePath.get(0);
			} else if (editData.editType == 1) {
				lastExportPath = editData.splitOutputFilePath.get(0);
			}else if (editData.editType == 6) {
				lastExportPath = editData.trimFilePath.get(0);
				DebugLog.logInfo("cxs", "tools_reverse_success_save");
				
			} else {
				lastExportPath = editData.mergeOutputFilePath.get(0);
			}
			
			try {
				if (activity != null && !activity.isFinishing() &&!VideoEditorApplication.isActivityDestroyed(activity)) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();

					}
				}
			} catch (Exception e) {
				// A dismiss failure is reported with the export_outofmemory message; the callback
				// below still runs.
				ResourceToastHelper.showWithDuration(activity.getResources()
						.getString(R.string.export_outofmemory),
						-1, Toast.LENGTH_LONG);

			}
			DebugLog.logInfo("cxs", "dialog.dismiss handleFinish");
			if(callback != null)
			{
				callback.onExportFinished(lastExportPath,mediaDatabase);
			}
		}	
	}

     /**
      * Only cancels when the background button has shown a notification.
      */
     public void dismissExportNotification()
     {
    	 if(needsProgressSync)
    	 {
    		 ExportNotification.cancel(exportTaskId);
    	 }
     }
    /**
     * Needs two presses within two seconds. The first shows a toast and opens the window. The
     * second stops polling, aborts the native job, dismisses the dialog, finishes hostActivity,
     * cancels any notification and deletes the partly written output. hostActivity is set by
     * showExportDialog, which must run first.
     */
    public void stopExport()
	{
		if(stopPressedRecently)
		{
			cancelProgressTimer();
			abortExport();
			DebugLog.logInfo("cxs", "OUTPUT_STOP_EXPORTING" );
			progressDialog.dismiss();
			hostActivity.finish();
			if(needsProgressSync)
			{
				ExportNotification.cancel(exportTaskId);
			}
			String outputPath = null;
			if (exportSource == 0)
			{
				if(mediaDatabase!=null)
				{
					outputPath = mediaDatabase.getResultFilePath();
				}
			}
			else
			{
				if(editData!=null)
				{
					// Output selection mirrors handleExportFinish but checks each list for null
					// and emptiness, so a job without outputs simply deletes nothing.
					if ((editData.editType == 0||
							editData.editType == 5||editData.editType==6)
							&& editData.trimFilePath!=null&&editData.trimFilePath.size()>0) 
					{
						outputPath = editData.trimFilePath.get(0);
					} 
					else if(editData.editType == 1
							&& editData.splitOutputFilePath!=null&&editData.splitOutputFilePath.size()>0)
					{
						outputPath = editData.splitOutputFilePath.get(0);
					}
					else if(editData.mergeOutputFilePath!=null&&editData.mergeOutputFilePath.size()>0)
					{
						outputPath = editData.mergeOutputFilePath.get(0);
					}
				}
			}
			if(outputPath!=null)
			{
				File outFile  = new File(outputPath);
				if(outFile.exists())
				{
					outFile.delete();
				}
			}
		
		} 
		else 
		{
			ResourceToastHelper.showWithDuration(
					activity.getResources().getString(
							R.string.pressagain_stopexport),
					-1, Toast.LENGTH_LONG);
			// The window is timed on a separate thread so the UI thread is not blocked; if the
			// sleep is interrupted, the flag stays true.
			new Thread() {
				@Override
				public void run() {
					stopPressedRecently = true;
					try {
						Thread.sleep(2000);
						stopPressedRecently = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	/**
	 * Called on the Handler's thread after a successful export, with the recorded output path and
	 * the database given to the constructor, which can be null.
	 */
	public interface ExportCallback
	{
		void onExportFinished(String outOutputPath,MediaDatabase tempDatabase);
	}
	/**
	 * Runs a trim synchronously on the calling thread and returns the native result, where 0 means
	 * success as elsewhere here.
	 */
	public static int runAVTrim(final SerializeEditData dataVideo)
	{
		int ret = nativeAVTrim(dataVideo);
		return ret;
	}
	/**
	 * Shows export sizes only in debuggable builds. Sizes arrive in KB and are shifted left by 10
	 * into bytes, so 2,048 becomes 2,097,152. Output dimensions are shown when outPutWidth is
	 * nonzero; otherwise the source size is shown when it is nonzero; free and needed space always
	 * appear. The text goes to a long toast and, with newlines turned into spaces, to the log.
	 */
	public static void showExportSpaceInfo(long freeSize,long needSize,int outPutWidth,int outPutHeight,long orignSize)
	{
		if(isDebuggable(VideoEditorApplication.getInstance()))
		{
			freeSize = freeSize<<10;
			needSize = needSize<<10;
			orignSize = orignSize<<10;
			String showMsg = "";
			if(outPutWidth!=0)
			{
				showMsg = "Export Video Info:"+"\n"
						        +"outPutWidth:"+outPutWidth+"\n"
						        +"outPutHeight:"+outPutHeight+"\n"
						        +"freeSize:"+FileUtils.formatSize(freeSize,1073741824L)+"\n"
						        +"needSize:"+FileUtils.formatSize(needSize,1073741824L);
			}
			else
			{
				if(orignSize!=0)
				{
					showMsg = "Export Video Info:"+"\n"
					        +"orignSize:"+FileUtils.formatSize(orignSize,1073741824L)+"\n"
					        +"freeSize:"+FileUtils.formatSize(freeSize,1073741824L)+"\n"
					        +"needSize:"+FileUtils.formatSize(needSize,1073741824L);
				}
				else
				{
					showMsg = "Export Video Info:"+"\n"
					        +"freeSize:"+FileUtils.formatSize(freeSize,1073741824L)+"\n"
					        +"needSize:"+FileUtils.formatSize(needSize,1073741824L);
				}
			}

			Toast.makeText(VideoEditorApplication.getInstance(),
					showMsg, Toast.LENGTH_LONG).show();
			DebugLog.logInfo("Tools",showMsg.replaceAll("\n", " "));
		}

	}
	/**
	 * Which key frame to look for around a time: the one before, the one after, or the nearer of
	 * the two.
	 */
	public static enum VideoKeyFrameMode {
		mode_pre,
		mode_next,
		mode_closer
	}
	/**
	 * Returns the key-frame time chosen by mode, using VideoProvider lookups. A findTime of 0 or
	 * less returns 0 with no lookup, and a negative lookup result falls back to findTime itself.
	 * In closer mode ties go to the earlier frame: findTime 5,000 with frames at 4,000 and 6,000
	 * gives 4,000.
	 */
	public static int getVideoKeyFrameTime(String videoPath,int findTime,VideoKeyFrameMode mode)
	{
		int ret = 0;
		if(findTime>0)
		{
			DebugLog.logInfo("Tools", "Tools.getVideoKeyFrameTime findTime:"+findTime
					+ " mode:"+mode+" path:"+videoPath);
			if(mode==VideoKeyFrameMode.mode_pre)
			{
				ret = VideoProvider.getRealTrimSpotPrev(videoPath, findTime);
			}
			else if(mode==VideoKeyFrameMode.mode_next)
			{
				ret = VideoProvider.getRealTrimSpotFwd(videoPath, findTime);
			}
			else if(mode==VideoKeyFrameMode.mode_closer)
			{
				int keyFrameTimePre = VideoProvider.getRealTrimSpotPrev(videoPath, findTime);
				int keyFrameTimeNext = VideoProvider.getRealTrimSpotFwd(videoPath, findTime);
				
				DebugLog.logInfo("Tools", "Tools.getVideoKeyFrameTime keyFrameTimePre:"+keyFrameTimePre
						+" keyFrameTimeNext:"+keyFrameTimeNext);
				// For example, findTime 5,000 with previous 4,200 and next 5,600 gives distances
				// of 800 and 600, so 5,600 wins.
				if((findTime-keyFrameTimePre)<=(keyFrameTimeNext-findTime))
				{
					ret = keyFrameTimePre;
				}
				else
				{
					ret = keyFrameTimeNext;
				}
			}
			DebugLog.logInfo("Tools", "Tools.getVideoKeyFrameTime keyFrameTime:"+ret);
			
			if(ret<0)
			{
				ret = findTime;
				DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
				DebugLog.logInfo("Tools", "Tools.getVideoKeyFrameTime FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_FAILED");
			}
			else
			{
				DebugLog.logInfoWithContext("cxs", VideoEditorApplication.getInstance(), "FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
				DebugLog.logInfo("Tools", "Tools.getVideoKeyFrameTime FIND_VIDEO_SPECIFY_TIME_KEY_FRAME_SUCCESSFUL");
			}
		}
		return ret;
	}

}
