/*
 * Gathers facts about the device and the app for the rest of the editor: hardware (CPU, memory,
 * screen, camera), build and locale strings, network state, and whether a video file can be
 * decoded. All members are static. Several getters cache their first non-empty result in static
 * fields, where null, 0 or an empty string means not loaded yet. CPU details come from files under
 * /proc and /sys, and getCpuInfoArray parses /proc/cpuinfo once into a five-slot array that
 * getCpuName and getCpuArchitecture read. Export counting keeps a running number in the "export"
 * SharedPreferences file, seeded on first use from index numbers found in the names of files in
 * the output folder.
 */
package com.syvirel.lyricalvideomaker.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Be mainly used to obtain information of Android device.
 */
@SuppressWarnings("deprecation")
public class DeviceInfo {
    /**
     * Log tag for most messages here; a few calls pass the literal "DeviceUtil" or other tags
     * instead.
     */
    static String logTag = "DeviceUtil";

    private static String cachedStringOne = null;
    private static String cachedStringTwo = null;
    private static String macAddress;
    /**
     * Telephony device id, cached by getDeviceId2; a null result leaves it null, so the lookup
     * runs again next time.
     */
    private static String deviceId = null;
    private static String cachedStringThree = null;

    /**
     * Cached by getAndroidId; null means not read yet, and a null lookup is retried on the next
     * call.
     */
    private static String androidId = null;

    /**
     * 0 means not loaded yet. A failed lookup leaves it 0, so getVersionCode(Context) tries again
     * next call.
     */
    private static int versionCode = 0;
    private static String versionName = null;
    /**
     * Filled by getCpuInfoArray with slots [processor text, "ARM"/"INTEL", ARM version number,
     * "neon"/"atom", core count].
     */
    private static Object[] cpuInfoCache = null;

    /**
     * Both sides are 0 until initScreenSize runs; the getters use 0 as the signal to measure.
     */
    private static int screenLongSide = 0;
    private static int screenShortSide = 0;
    private static int cachedIntUnset = -1;
    private static String cachedStringFour = null;
    
    /***
     * 视频是否可以支持 判断标准是 能否解码生成bitmap
     */
    public static boolean isVideoSupported(String filePath) {
        // A file counts as supported when the platform can build a mini thumbnail from it. A null
        // path, a null bitmap or any thrown exception all give false.
        boolean isSupported = false;
        if (filePath != null) {
            DebugLog.logInfo(logTag, "videoIsSupportedOrNot filePath = " + filePath);
            Bitmap createVideoThumbnail = null;
            try {
                createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                
                if(createVideoThumbnail != null){
                
                    DebugLog.logInfo(logTag, "bitmap is okay");
                    isSupported = true;
                }else{
                    DebugLog.logInfo(logTag, "bitmap is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logInfo(logTag, "bitmap is null");
                isSupported = false;
            }finally{
                // The thumbnail is only a probe, so it is recycled at once whether the check
                // passed or failed.
                if(createVideoThumbnail != null && !createVideoThumbnail.isRecycled()){
                    createVideoThumbnail.recycle();
                }
            }
        }
        return isSupported; 
    }
    
    /**
     * Whether the video's picture is small enough for the editor to decode and export: at most
     * the export limit (long side) by the HD preview limit (short side), with the 8-pixel codec
     * margin the trim screens allow. A size that can't be read is let through.
     */
    public static boolean isVideoSizeOk(String filePath) {
        // The test compares pixel areas, not sides: a picture passes when width times height is at
        // most (exportWidthUhdAlt + 8) times (previewWidthHdAlt + 8), whatever its orientation or
        // aspect. Missing metadata makes parseInt throw on null, which lands in the catch and
        // returns true.
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            int width = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return width * height <= (hl.productor.fxlib.FxConfig.exportWidthUhdAlt + 8)
                    * (hl.productor.fxlib.FxConfig.previewWidthHdAlt + 8);
        } catch (Exception e) {
            return true;
        } finally {
            try {
                // Release runs on every path, including the early returns, and its own failure is
                // only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any one of three tests marks the device as a phone. The size class in the low four bits of
     * screenLayout is below 3, which is Configuration.SCREENLAYOUT_SIZE_LARGE. The width in dp is
     * under 600. The phone type is anything but 0, which is PHONE_TYPE_NONE. Example: 1080 px at
     * density 3.0 is 360 dp, so the device is a phone even if it has no radio.
     */
    public static boolean isTablet(Context context) {
        boolean flag = true;
        int i = 1;
        if ((0xf & context.getResources().getConfiguration().screenLayout) < 3) {
            i = 0;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels / dm.density;
        DebugLog.logInfo(logTag,
                "width=" + dm.widthPixels + "---height=" + dm.heightPixels
                        + "---density=" + dm.density);
        if (i == 0 || screenWidth < 600 || telephonyManager.getPhoneType() != 0) {
            DebugLog.logInfo(logTag, "this is phone!");
            flag = false;
        } else {
            DebugLog.logInfo(logTag, "this is tablet!");
        }
        return flag;
    }

    /**
     * Cached on the first non-null answer. The TelephonyManager call needs the phone-state
     * permission granted to the app.
     */
    public static String getDeviceId2(Context context) {
        if (deviceId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /*
     * Returns the name of the end-user-visible product
     */
    public static String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    
    /**
     * Does a case-insensitive substring search of the "http.agent" system property, the default
     * user agent string. Example: "miui" matches an agent containing "MIUI". A null name or a null
     * property gives false.
     */
    public static boolean isSpecialOS(String specifyOSName) {
        String strAgent = System.getProperty("http.agent");
        DebugLog.logInfo(logTag, "isSpecialOS specifyOSName:" + specifyOSName + " agent:" + strAgent);
        if(strAgent != null && specifyOSName != null && strAgent.toUpperCase().contains(specifyOSName.toUpperCase()) ){
            return true;
        }
        return false;
    }
    
    /** The maker's brand, as "sony". */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /** The language and country the app shows, as "zh-CN". */
    public static String getLanguageCode(Context context) {
        java.util.Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Brand and hardware are joined with no separator, so "google" and "qcom" give "googleqcom".
     */
    public static String getBrandHardware() {
        String brand = android.os.Build.BRAND;
        String harddware = android.os.Build.HARDWARE;
        String brandHardware = brand + harddware;

        return brandHardware;

    }

    public static String getSdkVersion() {
        String sdkVersion = android.os.Build.VERSION.SDK;
        return sdkVersion;
    }

    public static int getSdkInt() {

        return Build.VERSION.SDK_INT;
    }

    /**
     * Maps each SDK level up to M (23) to a display name. Any other value, including every level
     * above 23, falls to the default text.
     */
    public static String getAndroidVersionName() {
        String versionText = null;
        switch (Build.VERSION.SDK_INT) {
        case Build.VERSION_CODES.BASE:
            versionText = "Android 1.0";
            break;

        case Build.VERSION_CODES.BASE_1_1:
            versionText = "Android 1.1 Petit Four";
            break;

        case Build.VERSION_CODES.CUPCAKE:
            versionText = "Android 1.5 Cupcake";
            break;

        case Build.VERSION_CODES.DONUT:
            versionText = "Android 1.6 Donut";
            break;

        case Build.VERSION_CODES.ECLAIR:
            versionText = "Android 2.0 Éclair";
            break;

        case Build.VERSION_CODES.ECLAIR_0_1:
            versionText = "Android 2.0.1 Éclair";
            break;

        case Build.VERSION_CODES.ECLAIR_MR1:
            versionText = "Android 2.1 Éclair";
            break;

        case Build.VERSION_CODES.FROYO:
            versionText = "Android 2.2 - 2.2.3 Froyo";
            break;

        case Build.VERSION_CODES.GINGERBREAD:
            versionText = "Android 2.3 - 2.3.2 Gingerbread";
            break;

        case Build.VERSION_CODES.GINGERBREAD_MR1:
            versionText = "Android 2.3.3 - 2.3.7 Gingerbread";
            break;

        case Build.VERSION_CODES.HONEYCOMB:
            versionText = "Android 3.0 Honeycomb";
            break;

        case Build.VERSION_CODES.HONEYCOMB_MR1:
            versionText = "Android 3.1 Honeycomb";
            break;

        case Build.VERSION_CODES.HONEYCOMB_MR2:
            versionText = "Android 3.2 Honeycomb";
            break;

        case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            versionText = "4.0 - 4.0.2 Ice Cream Sandwich";
            break;
        case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            versionText = "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
            break;
        case Build.VERSION_CODES.JELLY_BEAN:
            versionText = "Android 4.1 Jelly Bean";
            break;
        case Build.VERSION_CODES.JELLY_BEAN_MR1:
            versionText = "Android 4.2 Jelly Bean";
            break;
        case Build.VERSION_CODES.JELLY_BEAN_MR2:
            versionText = "Android 4.3 Jelly Bean";
            break;
        case Build.VERSION_CODES.KITKAT:
            versionText = "Android 4.4 KitKat";
            break;
        case Build.VERSION_CODES.KITKAT_WATCH:
            versionText = "Android 4.4W";
            break;
        case Build.VERSION_CODES.LOLLIPOP:
            versionText = "Android 5.0 Lollipop";
            break;
        case Build.VERSION_CODES.LOLLIPOP_MR1:
            versionText = "Android 5.1 Lollipop";
            break;
        case Build.VERSION_CODES.M:
            versionText = "Android 6.0 Marshmallow";
            break;
        default:
        	versionText = "Android 6.0+";
            break;
        }

        return versionText;
    }

    /**
     * Cached on the first non-null value. The key passed is Settings.Secure.ANDROID_ID, read
     * through the Settings.System accessor.
     */
    public static String getAndroidId(Context context) {

        if (androidId == null) {
            androidId = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        return androidId;

    }

    /**
     * return the versionCode of current App.
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // The answer comes from this app's own PackageInfo and is cached in the static field.
        if (versionCode == 0) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * return the versionCode of specified App.
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static int getVersionCode(Context context, String packageName) {
        // Not cached. Returns 1 when the named package is not installed, so callers can't tell
        // that case from a real version 1.
        int versioncode = 1;
        try {
            versioncode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versioncode;
    }

    /**
     * Return the versionName of current App.
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Cached after the first non-null answer; a lookup failure returns null and is retried
        // next time.
        if (versionName == null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * Formats a frequency given in kHz as MHz or GHz text; "N/A" and unparsable input are returned unchanged.
     * 
     * @param ghzStr
     * @return
     */
    private static String parseFrequency(String ghzStr) {
        // The input is in kHz. "1512000" becomes 1512 MHz, which is at least 1000, so it is
        // divided again to 1.512 and rounded by StringUtils.roundDouble before "GHZ" is appended.
        // "800000" becomes "800MHZ", with the fraction cut off by the int cast. Empty text throws
        // NumberFormatException inside Double.valueOf and is returned unchanged.
        String formatGhz = ghzStr;
        if (ghzStr.equalsIgnoreCase("N/A") != true) {
            try {
                
                double i = Double.valueOf(ghzStr.trim()) / 1000;
                if (i >= 1000) {
                    i = i / 1000;
                    formatGhz = String.valueOf(StringUtils.roundDouble(i, 1, 4)) + "GHZ";
                } else {
                    formatGhz = String.valueOf((int) i) + "MHZ";
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return formatGhz;
    }

    /**
     * Get the max frequency of CPU from the file "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
     * formatted as MHz or GHz
     * 
     * @return
     */
    public static String getCpuMaxFreq() {
        // Reads the sysfs file through a cat subprocess in 24-byte chunks. For a short value such
        // as "1512000\n", one read leaves the zero-filled tail of the buffer in the string, and
        // trim strips it along with the newline. An IOException gives "N/A", which parseFrequency
        // passes through.
        String maxFreq = "";
        try {
            String[] cmds = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            ProcessBuilder builder = new ProcessBuilder(cmds);
            Process process = builder.start();
            InputStream inputStream = process.getInputStream();
            byte[] by = new byte[24];
            while (inputStream.read(by) != -1) {
                maxFreq = maxFreq + new String(by);
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            maxFreq = "N/A";
        }

        return parseFrequency(maxFreq.trim());
    }
    /**
     * Get the max frequency of CPU from the file "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
     * as the raw text read from the file
     * 
     * @return
     */
    public static String getCpuMaxFreqRaw() {
    	// Same read as getCpuMaxFreq but returns the trimmed kHz text without formatting, so
    	// callers can do arithmetic on it.
    	String maxFreq = "";
    	try {
    		String[] cmds = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
    		ProcessBuilder builder = new ProcessBuilder(cmds);
    		Process process = builder.start();
    		InputStream inputStream = process.getInputStream();
    		byte[] by = new byte[24];
    		while (inputStream.read(by) != -1) {
    			maxFreq = maxFreq + new String(by);
    		}
    		inputStream.close();
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    		maxFreq = "N/A";
    	}
    	
    	return maxFreq.trim();
    }

    /**
     * Get the min frequency of CPU from the file "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq",
     * formatted as MHz or GHz
     * 
     * @return
     */
    public static String getCpuMinFreq() {
        // Same subprocess read as getCpuMaxFreq, on the minimum-frequency file.
        String minFreq = "";
        try {
            String[] cmds = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
            ProcessBuilder builder = new ProcessBuilder(cmds);
            Process process = builder.start();
            InputStream inputStream = process.getInputStream();
            byte[] by = new byte[24];
            while (inputStream.read(by) != -1) {
                minFreq = minFreq + new String(by);
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            minFreq = "N/A";
        }

        return parseFrequency(minFreq.trim());
    }

    /**
     * Get the current frequency of CPU from the file "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
     * formatted as MHz or GHz
     * 
     * @return
     */
    public static String getCpuCurFreq() {
        // Reads the file directly rather than through cat. Only the first line is used, and "N/A"
        // stays when the file can't be opened.
        String curFreq = "N/A";
        try {
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            curFreq = br.readLine().trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseFrequency(curFreq.trim());

    }

    public static String getCpuAbi() {
        DebugLog.logInfo("DeviceUtil","Build.CPU_ABI:" + Build.CPU_ABI);
        return Build.CPU_ABI;
    }
    
    /**
     * Uses the "Processor" text from /proc/cpuinfo first, then Build.CPU_ABI, and finally the
     * fixed "ARMv7" when both are null.
     */
    public static String getCpuName() {
        String cpuName = null;
        Object[] cpuInfo = getCpuInfoArray();
        if (cpuInfo != null && cpuInfo[0] != null) {
            cpuName = cpuInfo[0].toString();
        } else {
            cpuName = getCpuAbi();
        }
        if (cpuName == null) {
            cpuName = "ARMv7";
        }
        DebugLog.logInfo("DeviceUtil","DeviceUtil.getCpuName cpuName:" + cpuName);
        return cpuName;
    }
    /**
     * Get brand CPU name field from the file "/proc/cpuinfo".
     * @return
     */
    public static String getCpuNameFromProc() {
        // Splits the first line of /proc/cpuinfo at the first colon and its following whitespace,
        // and returns the right side. Example: "Processor\t: ARMv7 Processor rev 1 (v7l)" gives
        // "ARMv7 Processor rev 1 (v7l)". A first line with no such separator throws on index 1,
        // and any error gives null.
        String cpuNameFromeProc = null;

        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String localFirstLine = br.readLine();
            String[] arrayOfString = localFirstLine.split(":\\s+", 2);
            for (int i = 0; i < arrayOfString.length; i++) {
                DebugLog.logInfo("DeviceUtil", "DeviceUtil getCpuName["+ i +"]=" + arrayOfString[i]);
            }
            cpuNameFromeProc = arrayOfString[1];
        } catch (Exception e) {
            e.printStackTrace();
            cpuNameFromeProc = null;
        }
        return cpuNameFromeProc;
    }
    
    /**
     * Using Build.CPU_ABI to determine cpu architecture FIRSTLY,
     * if failed, read file /proc/cpuinfo to get it's cpu architecture.
     * 
     * @return About Build.CPU_ABI
     */
    @SuppressWarnings("resource")
    public static String getCpuArchitecture() {
        // The ABI is returned as it stands when its upper case holds "ARM" or "X86". Example:
        // "armeabi-v7a" or "x86_64" come back unchanged.
        String cpuArchiName = getCpuAbi();
        if (cpuArchiName == null
                || !(cpuArchiName.toUpperCase().contains("ARM") || cpuArchiName.toUpperCase().contains("X86"))) {

            try {
                Object[] cpuInfo = getCpuInfoArray();
                // Only for other ABIs: first try the architecture slot of the cached cpuinfo
                // table. If that still lacks ARM, use the brand name from /proc/cpuinfo, but only
                // when it starts with "ARM". If every source is null, the answer is "ARM".
                if (cpuInfo != null && cpuInfo[1] != null) {
                    cpuArchiName = cpuInfo[1].toString();
                }
                if (cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")) {
                    String brandCpuName = getCpuNameFromProc();
                    if (brandCpuName != null && brandCpuName.startsWith("ARM")) {
                        cpuArchiName = brandCpuName;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cpuArchiName == null) {
                cpuArchiName = "ARM";
            }

        }
        DebugLog.logInfo("DeviceUtil","DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
        return cpuArchiName;

    }
    
    /**
     * this method wil be execute onece,then from cpuInfoCache return the cache
     * @return
     */
    public static Object[] getCpuInfoArray(){

        // Runs the parse once. The cache is assigned before reading, so even after a failed read
        // the same partly filled array is returned forever. For example, if /proc/cpuinfo can't be
        // opened, every slot, including the core count, stays null.
        if (cpuInfoCache != null) {
            return cpuInfoCache;
        }

        cpuInfoCache = new Object[5]; // [processor,architecture,armVersion,feature,cpuCoreCount]

        try {
            InputStream inputStream = null;
            String itemName = null;
            int cpuCoreCountTmp = 0;

            inputStream = new FileInputStream("/proc/cpuinfo");
            InputStreamReader isreader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isreader);
            try {
                cpuInfoCache[4] = 0;
                while (true) {
                    itemName = br.readLine();
                    DebugLog.logInfo("getCpuArchitecture", itemName);
                    if (itemName == null) {
                        break;
                    }

                    // Only lines with exactly one colon and a non-empty value are used. A bare
                    // "Features:" splits into one part and is skipped.
                    String[] items = itemName.split(":");
                    if (items.length == 2) {
                        String key = items[0].trim();
                        String valueStr = items[1].trim();
                        // The key match is case-sensitive: "Processor" with a capital P is the
                        // model line and "processor" with a lower-case p is a core index. The
                        // model line also sets the architecture to "ARM".
                        if (key.compareTo("Processor") == 0) {
                            int armvIndex = valueStr.indexOf("ARMv");
                            String tmp = "";
                            String armVersionTmp = "";
                            try {
                                // Collects the digits right after "ARMv". For "ARMv7 Processor rev
                                // 0 (v7l)" this gives 7. No digits make parseInt throw, and the
                                // slot becomes 0.
                                for (int index = armvIndex + 4; index < valueStr.length(); index++) {
                                    tmp = "" + valueStr.charAt(index);
                                    if (tmp.matches("\\d")) {
                                        armVersionTmp = armVersionTmp + tmp;
                                    } else {
                                        break;
                                    }
                                }

                                cpuInfoCache[2] = Integer.parseInt(armVersionTmp);
                            } catch (Exception e) {
                                cpuInfoCache[2] = 0;
                                e.printStackTrace();
                            }

                            cpuInfoCache[0] = valueStr;
                            cpuInfoCache[1] = "ARM";

                        } else if (key.compareToIgnoreCase("Features") == 0) {
                            if (valueStr.contains("neon")) {
                                cpuInfoCache[3] = "neon";
                            }
                        } else if (key.compareToIgnoreCase("model name") == 0) {
                            // An Intel model name overwrites the architecture and feature slots.
                            // Lines are applied in file order, so a later "Processor" line sets
                            // the architecture back to "ARM".
                            if (valueStr.contains("Intel")) {
                                cpuInfoCache[1] = "INTEL";
                                cpuInfoCache[3] = "atom";
                            }
                        } else if (key.compareTo("processor") == 0) {
                            try {
                                // Core indices count from 0, so the count is the highest index
                                // plus one. Lines "processor : 0" through "processor : 3" store 4.
                                cpuCoreCountTmp = Integer.parseInt(valueStr);
                                cpuCoreCountTmp = cpuCoreCountTmp + 1;
                                if (cpuCoreCountTmp > (Integer)cpuInfoCache[4]) {
                                    cpuInfoCache[4] = cpuCoreCountTmp;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } finally {
                br.close();
                isreader.close();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int index = 0; index < cpuInfoCache.length; index++) {
            DebugLog.logInfo("DeviceUtil", "DeviceUtil getCpuArchitecture["+ index +"]=" + cpuInfoCache[index]);
        }
        
        return cpuInfoCache;
    
    }

    /**
     * Returns the number of cores on the device.
     * 
     * @return The number of cores, 0 if the directory cannot be listed, or 1 if an error occurs
     */
    public static int getCpuCoreCount() {
        // Pattern.matches needs the whole file name to fit, so cpufreq and cpuidle are skipped and
        // only cpu0 through cpu9 count. A device with more numbered entries still reports at most
        // 10.
        class CpuDirFilter implements FileFilter {
            /** {@inheritDoc} */
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        int cpuCoreCount = 1; // Default value is 1
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());

            // Return the number of cores (virtual CPU devices)
            cpuCoreCount = files != null ? files.length : 0;
        } catch (Exception e) {
        }
        return cpuCoreCount;
    }
    /**
     * 手机产品名称
     * @return
     */
    public static String  getProductName(){
        String productName = Build.PRODUCT;
        return productName;
    }

    /**
     * Gets the current available memory.
     * 
     * @param context
     *            The context.
     * @return The current available memory.
     */
    public static long getAvailMemory(Context context) {
        // Free memory in bytes, as ActivityManager.MemoryInfo reports it.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * The second argument to FileUtils.formatSize is 1073741824, which is 1024 cubed.
     */
    public static String getAvailMemoryText(Context context) {
        return FileUtils.formatSize(getAvailMemory(context), 1073741824L);
    }
    /**
     * Reads the first line of /proc/meminfo. "MemTotal:  3809352 kB" splits on whitespace into
     * three parts, and part 1 times 1024 gives 3900776448 bytes. Any failure gives 0, and the
     * context is not used.
     */
    public static long getTotalMemory(Context context) {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
            String firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            String[] arrayOfString = firstLine.split("\\s+");
            for (String num : arrayOfString) {
            	DebugLog.logInfo(firstLine, num + "\t");
            }

            initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte

            localBufferedReader.close();

        } catch (Exception e) {
            initial_memory = 0;
        }
        return initial_memory;
    }
    public static String getTotalMemoryText(Context context) {
        return FileUtils.formatSize(getTotalMemory(context), 1073741824L);
    }

    /**
     * Return the total memory in GB
     * @param context
     * @return
     */
    public static double getTotalMemoryGb(Context context) {
        // The conversion is done by FileUtils.toGigabytes; any exception it throws leaves the
        // result at 0.
        double totalMemoryGb = 0;

        try {
            totalMemoryGb = FileUtils.toGigabytes(getTotalMemory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalMemoryGb;
    }

    /**
     * Gets the width of the long side in screen.
     * @param context
     * @return The width of the long side in pixel.
     */
    public static int getScreenLongSide(Context context) {
        // Measures lazily and then reuses the cached value; it is not re-measured when the display
        // changes unless initScreenSize is called again.
        int len = 0;

        if (screenLongSide == 0) {
            initScreenSize(context);
        }

        len = screenLongSide;

        return len;
    }

    /**
     * Gets the width of the short side in screen.
     * @param context
     * @return The width of the short side in pixel.
     */
    public static int getScreenShortSide(Context context) {
        int len = 0;

        if (screenShortSide == 0) {
            initScreenSize(context);
        }
        len = screenShortSide;
        return len;
    }

    /**
     * Stores the sides by length, not by orientation. A 1080 x 1920 portrait display and its 1920
     * x 1080 landscape form both give long 1920 and short 1080. It sets both fields together, so
     * either getter fills the other.
     */
    public static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width < height) {
            screenLongSide = height;
            screenShortSide = width;
        } else {
            screenLongSide = width;
            screenShortSide = height;
        }
    }

    /**
     * Returns the status of WiFi connection, must declare ACCESS_NETWORK_STATE.
     * @param context
     *            - The context.
     * @return true if it is WiFi network else other network.
     */
    public static boolean isWifiConnected(Context context) {
        // Scans every network, not just the active one, for a connected entry whose type name is
        // exactly "WIFI". A null context or manager gives false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getTypeName().equals("WIFI") && netInfo[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;

    }
    
    /**
     * Returns the status of network connection.
     * @param context
     *            The context.
     * @return The status of network connection.
     * @see ConnectivityManager#getActiveNetworkInfo()
     */
    public static boolean isNetworkAvailable(Context context) {
        // Looks only at the default active network. No active network or a null context gives
        // false.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
    
    /**
     * get the Information of phone network
     * @param context
     * @return the information
     */
    public static String getNetworkInfo(Context context) {
        // Builds three newline-ended lines. Example: with no operator name, a Wi-Fi link and a GSM
        // phone the result is "opName:noSimCard\nnetWork type:wifi\nphone type:GSM\n". Wi-Fi is
        // checked first and hides the cellular type. Types not listed, such as LTE, print as
        // "unknow".
        if (context == null) {
            return "";
        } else {
            String netWorkinfo = "";

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String networkOperatorName = telephonyManager.getNetworkOperatorName();// 取得使用者连接的ISP名称
            if (networkOperatorName == null || networkOperatorName.length() == 0) {

                netWorkinfo = netWorkinfo + "opName:noSimCard\n";

            } else {
                netWorkinfo = netWorkinfo + "opName:" + networkOperatorName + "\n";

            }
            String netWorkType = null;
            if (isWifiConnected(context)) {
                netWorkType = "wifi";
            } else {
                switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netWorkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netWorkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netWorkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netWorkType = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netWorkType = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netWorkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netWorkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netWorkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netWorkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netWorkType = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netWorkType = "UMTS";
                    break;

                default:
                    netWorkType = "unknow";
                }
            }

            netWorkinfo = netWorkinfo + "netWork type:" + netWorkType + "\n";

            String phoneType = null;
            switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;

            default:
                phoneType = "unknow";
            }

            netWorkinfo = netWorkinfo + "phone type:" + phoneType + "\n";

            return netWorkinfo;

        }
    }

    /****
     * Returns the language and country of the application locale, computed once and cached in
     * VideoEditorApplication.
     * @return
     */
    public static String getLocaleString(){
        // Reads the locale from the application only while the shared tag is null or empty. After
        // that, the stored tag is returned even if the language setting changes.
        if( TextUtils.isEmpty(VideoEditorApplication.localeTag)){
            Locale mlocale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
            VideoEditorApplication.localeTag = mlocale.getLanguage() + "-" + mlocale.getCountry();
        }
        return VideoEditorApplication.localeTag;
    }
    /*
     * get local language
     */
    public static String getLocaleString(Context context) {
        // Not cached. A null context falls back to the application's resources, and any exception
        // returns whatever VideoEditorApplication.localeTag holds at that moment.
        String localeString = "";
        Locale mlocale = null;
        try{
            if (context == null) {
                mlocale = VideoEditorApplication.getInstance().getResources().getConfiguration().locale;
            }else{
                mlocale = context.getResources().getConfiguration().locale;
            }
            localeString = mlocale.getLanguage() + "-" + mlocale.getCountry();
        }catch(Exception ex){
            ex.printStackTrace();
            localeString = VideoEditorApplication.localeTag;
        }
        return localeString;
    }
    /**
     * Obtain to use the language.
     * @return
     */
    public static String getLanguage(){
        return VideoEditorApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
    }
    
    public static String getCountry(){
        return VideoEditorApplication.getInstance().getResources().getConfiguration().locale.getCountry();
    }
    
   /**
    * Counts exports in the "export" preferences file. When the key is missing, the output folder
    * is scanned and the count is seeded with the highest index found plus 1; with no index found,
    * both branches give 1. Example: file indexes 3 and 7 store 8. Later calls add 1 to the stored
    * value, and commit writes synchronously.
    */
   public static void recordExportCount(Context context){
        if(context != null){
            SharedPreferences sp = context.getSharedPreferences("export", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            int retval= 0;
            // The folder scan runs only on the first call, because later calls find the key
            // already present.
            if(!sp.contains("export_LocalVideo_count")){
                listLocalVideos(context);
                retval = maxExportIndex(localVideoNames);
            }
            if(!sp.contains("export_LocalVideo_count") && retval == 0){
                editor.putInt("export_LocalVideo_count", 1);
            }else if(!sp.contains("export_LocalVideo_count") && retval != 0){
                editor.putInt("export_LocalVideo_count", ++retval);
            }else if(sp.contains("export_LocalVideo_count")){
                int a = sp.getInt("export_LocalVideo_count", -1);
                editor.putInt("export_LocalVideo_count", ++a);
            }
            editor.commit();
        }
    }
    
    /**
     * Takes the number between the first "第" and the first "部" in each name. Example: a name
     * holding "第12部" yields 12. At least one character must lie between the markers, and text that
     * does not parse counts as 0.
     */
    private static int maxExportIndex(List<String> list){
        int maxNum = 0;
        if(list == null || list.size()==0){
            return 0;
        }else{
            for(int i =0;i<list.size();i++){
                String videoFileName = list.get(i);
                
                int start = videoFileName.indexOf("第");
                int end = videoFileName.indexOf("部");
                if(start >= 0 && end > start+1 ){
                    String num = videoFileName.substring(start+1, end);
                    int a = 0;
                    try {
                        a = Integer.valueOf(num);
                    } catch (Exception e) {
                    }
                    if(maxNum < a){
                        maxNum = a;
                    }
                }
            }
        }
        return maxNum;
        
    }
    /**
     * Shared across calls. listLocalVideos appends to it without clearing, so names can repeat,
     * which does not change the maximum taken from it.
     */
    static List<String> localVideoNames =  new ArrayList<String>();
    /**
     * The result of listFiles is discarded; the filter does the work by adding matching names to
     * localVideoNames. Only names with a dot count, and only when the locale is zh-CN or zh-TW and
     * the name holds that locale's marker text. Any other locale, or a missing folder, adds
     * nothing.
     */
    private static List<String> listLocalVideos(final Context context){
        String exportVideoFolder = StoragePaths.getOutputDirPath(3);
        File fileFolder  = new File(exportVideoFolder);
        fileFolder.listFiles(new FileFilter() {
            
            @Override
            public boolean accept(File pathname) {
                String filePath = pathname.getName();
                if(filePath.indexOf('.') != -1){
                    if(DeviceInfo.getLocaleString(context).equals("zh-CN") && filePath.contains("乐秀")){
                        localVideoNames.add(filePath);
                        return true;
                    }else if(DeviceInfo.getLocaleString(context).equals("zh-TW") && filePath.contains("樂秀")){
                        localVideoNames.add(filePath);
                        return true;
                    }
                }
                return false;
            }
        });
        
        return localVideoNames;
    }
    
    /**
     * Returns 1 until recordExportCount has stored a value, so the first export and "none
     * recorded" read alike.
     */
    public static int getExportCount(Context context){
        SharedPreferences sp = context.getSharedPreferences("export", Context.MODE_PRIVATE);
        if(sp.contains("export_LocalVideo_count")){
            return sp.getInt("export_LocalVideo_count", -1);
        } else{
            return 1;
        }
    }
    
    /*
     * get package name
     */
    public static String getPackageName(Context context) {
        // Reads the name back through PackageManager. An empty result or an exception gives the
        // fixed "com.example.videoeditor".
        String packName = "";
        try {
            packName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            if (packName == null || packName.length() == 0) {
                packName = "com.example.videoeditor";
            }
        } catch (Exception e) {
            e.printStackTrace();
            packName = "com.example.videoeditor";
        }
        return packName;
    }
    
    public static boolean hasCamera(Context context){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
    
    /**
     * Camera.open() with no argument opens the first back-facing camera and returns null when
     * there is none. Any exception, such as the camera being in use, is swallowed into null. A
     * caller that gets a camera must release it.
     */
    public static Camera openCamera(){
        Camera camera = null;
        try{
            camera = Camera.open();
            
        }catch (Exception e) {
        }
        return camera;
    }
    
    /**
     * Returns [width, height, flag, 0, 0], starting from the application's default video size. The
     * flag is 1 only when the size came from the supported video sizes; it stays 0 when preview
     * sizes or the defaults were used.
     */
    public static int[] getCameraVideoSize(){
        int[] videoResoluation = {VideoEditorApplication.defaultVideoWidth,VideoEditorApplication.defaultVideoHeight,0,0,0};
        boolean hasCamera = hasCamera(VideoEditorApplication.getInstance());
        if(hasCamera){
            Camera camera = openCamera();
            if(camera != null){
                try {
                    Camera.Parameters camera_Parameters = camera.getParameters();
                   
                    List<Camera.Size> supportVideoSizes = camera_Parameters.getSupportedVideoSizes();
                    if((supportVideoSizes == null || supportVideoSizes.size() ==0)){
                        List<Camera.Size>  supportPreviewSizes = camera_Parameters.getSupportedPreviewSizes();
                        if(supportPreviewSizes != null && supportPreviewSizes.size() >0){
                            // Takes the first entry after sorting with CameraSizeComparator(-1).
                            // This branch is only used when the camera reports no video sizes.
                            Collections.sort(supportPreviewSizes, new CameraSizeComparator(-1));
                            videoResoluation[0] = supportPreviewSizes.get(0).width;
                            videoResoluation[1] = supportPreviewSizes.get(0).height;
                        }
                        camera.release();    

                    }else{
                        videoResoluation[2]= 1;
                        Collections.sort(supportVideoSizes, new CameraSizeComparator(-1));
                        videoResoluation[0] = supportVideoSizes.get(0).width;
                        videoResoluation[1] = supportVideoSizes.get(0).height;
                        // Every path that opened the camera releases it, including the catch, so
                        // the device camera is free again on return.
                        camera.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    camera.release();
                }
            }
        }
        
        return videoResoluation;
    }
    /**
     * Cached unless the stored value is null or empty. It uses the application context, so it
     * needs no caller context.
     */
    public static String getMacAddress2() {
        if (macAddress == null || macAddress.equals("")) {
            WifiManager wifiManager =  (WifiManager)VideoEditorApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }
}
