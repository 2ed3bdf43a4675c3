/*
 * Stores the video editor's settings and one-time tip counters in one private SharedPreferences
 * file named by PREF_FILE_NAME, and exposes read-only values loaded from a bundled properties
 * resource. Most typed accessors write their value as a string through putStringPref and read it
 * back through getStringPref. The reader then parses it to an int or boolean and falls back to a
 * default when the stored string is empty or unparseable. The rate-control id is different: it is
 * written and read as a native int through putIntPref and getIntPref. The shouldShow methods read
 * a counter, test it against a threshold and may write an updated counter back, so each call can
 * change stored state and repeated calls can return different answers. All members are static and
 * share only the preferences file and the properties loaded once when the class is initialized.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import java.io.InputStreamReader;
import java.util.Properties;

public class VideoEditorPrefs {

	/**
	 * Filled once by the static initializer below and only read afterwards, through getProperty.
	 */
	private static Properties propertys = new Properties();
	
	/**
	 * Key for the one setting here that is stored as a native int rather than as a string. It must
	 * be read with getIntPref, because SharedPreferences throws ClassCastException when a key is
	 * read as a different type than it was written with.
	 */
	private static String videoRateControlId = "video_rate_control_id";
	
	static {
		// Runs once, when the class is loaded. If the resource is absent, getResourceAsStream
		// returns null, building the reader throws, and the exception is printed. In that case
		// propertys stays empty and getProperty returns null for every flag.
		try {
			InputStreamReader inputStream = new InputStreamReader(VideoEditorPrefs.class.getResourceAsStream("/" + "videoeditor.properties"), "UTF-8");
			// Properties.load parses key=value lines. Reading through the UTF-8 reader lets
			// non-ASCII values load intact, instead of going through the Latin-1 decoding that the
			// InputStream overload of load applies.
			propertys.load(inputStream);
			inputStream.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every accessor in this class opens this same file in MODE_PRIVATE, so the keys of all
	 * methods share one namespace. Two methods that used the same key with different value types
	 * would overwrite each other's data.
	 */
	protected static final String PREF_FILE_NAME = "VideoEditor";
	/**
	 * Holds a show counter as a decimal string, which shouldShowCameraMusicVideoTip increments.
	 */
	protected static final String PREF_CAMERA_MUSIC_VIDEO_TIP = "camera_music_video_tip";
	/**
	 * Holds either a call counter or the sentinel -1, both written through setExportEvaluateTips.
	 */
	protected static final String PREF_EXPORT_EVALUATE_TIPS = "export_evaluate_tips";
	protected static final String PREF_CLICK_TO_SET_IMAGE_DURATION_FLAG = "click_to_set_image_duration_flag";
	protected static final String PREF_EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG = "editor_clip_show_video_speed_preview_tip_flag";
	protected static final String PREF_CLICK_TO_VIDEO_MUTE_FLAG = "click_to_video_mute_flag";
	private static final String PREF_EDITOR_CLIP_SELECT_A_CLIP_TIP_FLAG = "editor_clip_select_a_clip_tip_flag";
	/**
	 * Joined with a camera id by string concatenation, which gives each camera its own key; for
	 * example, camera id 1 gives "capture_select_video_dpi1".
	 */
	private static final String PREF_CAPTURE_SELECT_VIDEO_DPI = "capture_select_video_dpi";
	private static final String PREF_CAPTURE_SELECT_PHOTO_DPI = "capture_select_photo_dpi";
	
	/**
	 * 拖拽添加预览的轴
	 */
	private static final String PREF_PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG = "preview_trim_add_drag_axis_flag";
	/**
	 * Suffixed with a numeric theme id, which keeps one saved flag per music theme.
	 */
	private static final String PREF_IS_SAVE_MUSIC_THEME_RAW_FLAG = "is_save_music_theme_raw_flag";
	private static final String PREF_TRIM_VIDEO_WAY = "trim_video_way";
	
	private static final String PREF_EXPORT_TYPE = "export_type";
	/**
	 * Holds an int as a string, written by setExportFloatUnallowTips and read by
	 * getExportFloatUnallowTips.
	 */
	private static final String PREF_EXPORT_FLOAT_UNALLOW_TIPS = "export_float_unallow_tips";
	/**
	 * Holds a counter or the sentinel -1, both handled by shouldShowBackgroundExportTips and
	 * setBackgroundExportTips.
	 */
	private static final String PREF_BACKGROUND_EXPORT_TIPS = "background_export_tips";
	
	private static final String PREF_FFSPEED = "set_ff_speed";
	/**
	 * 导出前景和背景图
	 */
	private static final String PREF_OUTPUT_BACKGROUND_TYPE = "output_background_type";
	private static final String PREF_FORE_BG_EXPORT_CHECK_FLAG = "fore_bg_export_check_flag";
	private static final String PREF_VIDEO_DEC_RGB24_OR_RGB565_CHECK_FLAG = "video_dec_rgb24_or_rgb565_check_flag";
	
	/**
	 * 导出目录设置
	 */
	private static final String PREF_OUTPUT_PATH_TYPE = "output_path_type";

	private static final String PREF_VIDEO_BACKGROUND = "video_background";
	
	/**
	 * 显示新建贴纸2.0的提示
	 */
	private static final String PREF_SET_NEW_GIF_STICKER_V2_TIP_FLAG = "set_new_gif_sticker_v2_tip_flag";
	
	/**
	 * 工程列表 主题推荐素材列表
	 */
	private static final String PREF_THEME_RECOMMEND_MATERIAL_LIST_STR = "theme_recommend_material_list_str";
	
	/**
	 * 工程列表 复古推荐素材列表
	 */
	private static final String PREF_FX_RECOMMEND_MATERIAL_LIST_STR = "fx_recommend_material_list_str";
	
	/**
	 * 是否是激活状态的应用
	 */
	private static final String PREF_SET_APP_RUNING_FLAG = "set_app_runing_flag";
	
	/**
	 * 工程排序
	 */
	private static final String PREF_SORT_TYPE = "sort_type";
	
	/**
	 * 图片导出选项
	 */
	private static final String PREF_PHOTO_OPTION = "set_photo_option";
	
	/**
	 * 图片选择的选项
	 */
	private static final String PREF_QUALITY_OPTION = "set_quality_option";
	private static final String PREF_WATERMARK_OPEN_THEME3D_FLAG = "watermark_open_theme3d_flag";
	
	/**
	 * Returns _def when the key is absent. If the stored value is not an int (for example, one
	 * written through putStringPref), the ClassCastException is caught and _def is still returned.
	 */
	public static int getIntPref(Context _contx, String _key, int _def) {
		int _re = _def;
		try {
			_re = _contx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getInt(_key, _def);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
    /**
     * Returns true whenever commit() completes without throwing; the boolean that commit() itself
     * returns is not passed on to the caller.
     */
    public static boolean putIntPref(Context _context, String _key, int _value) {
    	boolean _re = false;
    	try {
        	// commit() writes to disk synchronously, so the value is persisted before this method
        	// returns and the calling thread waits for that I/O.
        	SharedPreferences.Editor _editor = _context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        	_editor.putInt(_key, _value);
        	_editor.commit();
        	_re = true;
    	} catch (Exception _e) {
    		_e.printStackTrace();
    	}
    	return _re;
    }
    
    /**
     * The string is stored unchanged, so callers turn numbers and booleans into text with "" +
     * value before calling, and the getters parse that text back.
     */
    public static boolean putStringPref(Context _context, String _key, String _value) {
    	boolean _re = false;
    	try {
        	SharedPreferences.Editor _editor = _context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        	_editor.putString(_key, _value);
        	_editor.commit();
        	_re = true;
    	} catch (Exception _e) {
    		_e.printStackTrace();
    	}
    	return _re;
    }
    
    public static String getStringPref(Context _contx, String _key) {
    	// The initial "" is what the caller gets if getSharedPreferences or getString throws. Such
    	// an exception is, for example, the ClassCastException raised when the key holds an int.
    	String _re = "";
		try {
			// An absent key also yields "". Because of this, callers throughout the class treat
			// the empty string as "not set".
			_re = _contx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(_key, "");
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
    }
	
    public static boolean putLongPref(Context _context, String _key, long _value) {
    	boolean _re = false;
		try {
        	SharedPreferences.Editor _editor = _context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
			_editor.putLong(_key, _value);
	        _editor.commit();
	        _re = true;
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * Unlike getIntPref, this method takes no caller default. Both an absent key and a failed read
	 * give 0.
	 */
	public static long getLongPref(Context _context, String _key) {
		long _re = 0;
		try {
			_re = _context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(_key, 0);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * Returns null for any flag that is not in videoeditor.properties, which means every flag when
	 * loading failed in the static initializer.
	 */
	public static String getProperty(String _flag) {
		return propertys.getProperty(_flag);
	}
	
	/**
	 * Shows the tip on the first two calls only. On the first call the stored "" gives count 0,
	 * the method returns true and stores "1". On the second call "1" passes the test, the method
	 * returns true and stores "2". From then on, 2 fails the test, nothing is written, and every
	 * call returns false.
	 */
	public static boolean shouldShowCameraMusicVideoTip(Context _context) {
		boolean _pop = false;
		int _count = 0;
		try {
			String _temp = getStringPref(_context, PREF_CAMERA_MUSIC_VIDEO_TIP);
			if (!_temp.equals("")) {
				_count = Integer.parseInt(_temp);
			} else {
				_count = 0;
			}
		} catch (Exception _e) {
			// An unparseable stored value counts as 0, which restarts the two-show cycle.
			_count = 0;
		}
		// Logs the parsed count under the tag "Prefs" before the threshold test. The other counter
		// methods log in the same way.
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			// The counter is written back only when the tip is shown, so it stops at 2 and never
			// grows past it.
			putStringPref(_context, PREF_CAMERA_MUSIC_VIDEO_TIP, "" + _count);
		}
		return _pop;
	}
	
	public static boolean shouldShowExportEvaluateTip(Context _context) {
		// Starts as true, so a stored value that fails to parse still shows the tip, because the
		// exception skips every assignment to false.
		boolean _pop = true;
		try {
			String _temp = getStringPref(_context, PREF_EXPORT_EVALUATE_TIPS);
			if ("".equals(_temp)) {
				// The first call only seeds the counter with 0 and shows the tip.
				setExportEvaluateTips(_context, 0);
			} else {
				int _count = Integer.parseInt(_temp);
				// -1 is a sentinel that a caller stores through setExportEvaluateTips to turn the
				// tip off for good. In that case no count is written back.
				if (_count == -1) {
					_pop = false;
				} else {
					// The counter is advanced and saved before the test, so the tip shows on every
					// fifth call after seeding. For example, a stored 4 becomes 5, 5 % 5 == 0, and
					// the method returns true; a stored 5 becomes 6 and the method returns false.
					++_count;
					setExportEvaluateTips(_context, _count);
					// 每5次提示一次
					if (_count % 5 != 0) {
						_pop = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _pop;
	}
	
	/**
	 * Also the way callers store the sentinel -1 that turns the tip off in
	 * shouldShowExportEvaluateTip.
	 */
	public static boolean setExportEvaluateTips(Context _context, int _count) {
		return putStringPref(_context, PREF_EXPORT_EVALUATE_TIPS, "" + _count);
	}
	
	/**
	 * 获取前置/后置相机选中的dpi值,默认返回空String
	 * @param _context
	 * @param _cameraId 
	 * @return
	 */
	public static String getCaptureSelectVideoDpi(Context _context, int _cameraId) {
		// Reads the key for this camera id. A camera with no saved choice reads "", the documented
		// default.
		String _re = "";
		try {
			_re = getStringPref(_context, PREF_CAPTURE_SELECT_VIDEO_DPI+_cameraId);
		} catch(Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 设置前置/后置相机选中的dpi值
	 * @param _context
	 * @param _select
	 * @param _cameraId 
	 * @return
	 */
	public static boolean setCaptureSelectVideoDpi(Context _context, String _select, int _cameraId) {
		// Writes to the same per-camera key that getCaptureSelectVideoDpi reads. Video and photo
		// selections use different key prefixes, so they never overwrite each other.
		return putStringPref(_context, PREF_CAPTURE_SELECT_VIDEO_DPI+_cameraId, _select);
	}

	/**
	 * 获取前置/后置相机选中的dpi值,默认返回空String
	 * @param _context
	 * @param _cameraId 
	 * @return
	 */
	public static String getCaptureSelectPhotoDpi(Context _context, int _cameraId) {
		String _re = "";
		try {
			// Same per-camera lookup as the video variant, under the photo key prefix.
			_re = getStringPref(_context, PREF_CAPTURE_SELECT_PHOTO_DPI+_cameraId);
		} catch(Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 设置前置/后置相机选中的dpi值
	 * @param _context
	 * @param _select
	 * @param _cameraId 
	 * @return
	 */
	public static boolean setCaptureSelectPhotoDpi(Context _context, String _select, int _cameraId) {
		return putStringPref(_context, PREF_CAPTURE_SELECT_PHOTO_DPI+_cameraId, _select);
	}
	
	/**
	 * The same two-show counter as shouldShowCameraMusicVideoTip, kept under its own key so each
	 * tip is counted separately.
	 */
	public static boolean shouldShowClickToSetImageDuration(Context _context) {
		boolean _pop = false;
		int _count = 0;
		try {
			String _temp = getStringPref(_context, PREF_CLICK_TO_SET_IMAGE_DURATION_FLAG);
			if (!_temp.equals("")) {
				_count = Integer.parseInt(_temp);
			} else {
				_count = 0;
			}
		} catch (Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, PREF_CLICK_TO_SET_IMAGE_DURATION_FLAG, "" + _count);
		}
		return _pop;
	}
	
	/**
	 * The same two-show counter again: true on the first two calls, then false with no further
	 * writes.
	 */
	public static boolean shouldShowVideoSpeedPreviewTip(Context _context) {
		boolean _pop = false;
		int _count = 0;
		try {
			String _temp = getStringPref(_context, PREF_EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG);
			if (!_temp.equals("")) {
				_count = Integer.parseInt(_temp);
			} else {
				_count = 0;
			}
		} catch (Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, PREF_EDITOR_CLIP_SHOW_VIDEO_SPEED_PREVIEW_TIP_FLAG, "" + _count);
		}
		return _pop;
	}
	
	public static boolean shouldShowClickToVideoMute(Context _context) {
		boolean _pop = false;
		// Read outside the try, since getStringPref already catches its own exceptions. The try
		// below guards only the parse.
		String _temp = getStringPref(_context, PREF_CLICK_TO_VIDEO_MUTE_FLAG);
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, PREF_CLICK_TO_VIDEO_MUTE_FLAG, "" + _count);
		}
		return _pop;
	}

	/**
	 * A two-show counter for the "select a clip" tip, with the same reset-to-0 rule for
	 * unparseable stored values.
	 */
	public static boolean shouldShowSelectAClipTip(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, PREF_EDITOR_CLIP_SELECT_A_CLIP_TIP_FLAG);
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, PREF_EDITOR_CLIP_SELECT_A_CLIP_TIP_FLAG, "" + _count);
		}
		return _pop;
	}
	
	/**
	 * 预览界面
	 * @param _context
	 * @return
	 */
	public static boolean shouldShowPreviewTrimAddDragAxis(Context _context) {
		// The same two-show counter, but without the debug log.
		boolean _show = false;
		String _temp = getStringPref(_context, PREF_PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG);
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		if (_count < 2) {
			_show = true;
		}
		if (_show) {
			_count++;
			putStringPref(_context, PREF_PREVIEW_TRIM_ADD_DRAG_AXIS_FLAG, "" + _count);
		}
		return _show;
	}
	
	/**
	 * 是否保存音乐主题raw文件
	 * @param _context
	 * @param _value
	 * @param _id
	 * @return
	 */	
	public static boolean setSaveMusicThemeRaw(Context _context, boolean _value, int _id) {
		// The boolean is stored as "true" or "false" under a key suffixed with the theme id.
		return putStringPref(_context, PREF_IS_SAVE_MUSIC_THEME_RAW_FLAG + _id, "" + _value);
	}	
	
	/**
	 * 是否保存音乐主题raw文件
	 * @param _context
	 * @param _id
	 * @return
	 */
	public static boolean isSaveMusicThemeRaw(Context _context, int _id) {
		boolean _flag = false;
		try {				
			String _value = getStringPref(_context, PREF_IS_SAVE_MUSIC_THEME_RAW_FLAG + _id);
			// An unset key stays false. Boolean.parseBoolean returns true only for "true" in any
			// letter case, so any other stored text also reads as false.
			if (!_value.equals("")) {
				_flag = Boolean.parseBoolean(_value);
			}
		} catch(Exception _e) {
			_e.printStackTrace();
		}
		return _flag;
	}	

	
	/**
	 * 获取剪辑的下标
	 * @param _context
	 * @return
	 */
	public static int getTrimVideoWay(Context _context) {
		// Starts at 0 so that a NumberFormatException from the parse still returns 0.
		// Integer.valueOf's result is auto-unboxed into _re.
		int _re = 0;
		try {
			String _temp = getStringPref(_context, PREF_TRIM_VIDEO_WAY);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = 0;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	/**
	 * 设置剪辑的下标
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setTrimVideoWay(Context _context, int _value) {
		return putStringPref(_context, PREF_TRIM_VIDEO_WAY, "" + _value);
	}
	
	/**
	 * 导出的类型，前台或后台
	 * @param _context
	 * @return type
	 */
	public static int getExportType(Context _context, int _defType) {
		// Starting from _defType means that both an unset key and an unparseable value return the
		// caller's default. For example, a stored "abc" throws, and _defType comes back unchanged.
		int _re = _defType;
		try {
			String _temp = getStringPref(_context, PREF_EXPORT_TYPE);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defType;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 导出的类型，前台或后台
	 * @param _context
	 * @param _type
	 * @return
	 */
	public static boolean setExportType(Context _context, int _type) {
		// Stored as a decimal string; getExportType parses it back and falls back to the caller's
		// default.
		return putStringPref(_context, PREF_EXPORT_TYPE, "" + _type);
	}
	
	/**
	 * 设置导出前景和背景
	 * @param _context
	 * @param _type
	 * @return
	 */
	public static boolean setOutputBackgroundType(Context _context, int _type) {
		return putStringPref(_context, PREF_OUTPUT_BACKGROUND_TYPE, "" + _type);
	}
	
	/**
	 * 获取导出前景和背景
	 * @param _context
	 * @param _defType 传入默认值
	 * @return 
	 */
	public static int getOutputBackgroundType(Context _context, int _defType) {
		// Follows the same default rule as getExportType: an empty or non-numeric value returns
		// _defType.
		int _re = _defType;
		try {
			String _temp = getStringPref(_context, PREF_OUTPUT_BACKGROUND_TYPE);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defType;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 设置就否导出前景和背景的复选框，是否选中
	 * @param _context
	 * @param _check
	 * @return boolean
	 */
	public static boolean setForeBgExportCheck(Context _context, int _check) {
		return putStringPref(_context, PREF_FORE_BG_EXPORT_CHECK_FLAG, "" + _check);
	}
	
	/**
	 * 获取就否导出前景和背景的复选框，是否选中
	 * @param _context
	 * @param _defCheck
	 * @return int
	 */
	public static int getForeBgExportCheck(Context _context, int _defCheck) {
		// Falls back to _defCheck both when nothing is stored and when the stored text is not an
		// integer.
		int _re = _defCheck;
		try {
			String _temp = getStringPref(_context, PREF_FORE_BG_EXPORT_CHECK_FLAG);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defCheck;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 硬解时 -， 获取硬解RGB24或RGB565选择标识
	 * @param _context
	 * @param _defCheck
	 * @return int 默认返回 _defCheck
	 */
	public static int getVideoDecRgb24OrRgb565Check(Context _context, int _defCheck) {
		// Returns whatever int setVideoDecRgb24OrRgb565Check stored, or _defCheck when that value
		// is missing or unreadable.
		int _re = _defCheck;
		try {
			String _temp = getStringPref(_context, PREF_VIDEO_DEC_RGB24_OR_RGB565_CHECK_FLAG);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defCheck;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 硬解时 - RGB24或RGB565选择标识
	 * @param _context
	 * @param _check
	 * @return boolean
	 */
	public static boolean setVideoDecRgb24OrRgb565Check(Context _context, int _check) {
		return putStringPref(_context, PREF_VIDEO_DEC_RGB24_OR_RGB565_CHECK_FLAG, "" + _check);
	}
	
	
	/**
	 * 设置导出目录
	 * @param _context
	 * @param _pathType
	 * @return boolean
	 */
	public static boolean setOutputPathType(Context _context, int _pathType) {
		return putStringPref(_context, PREF_OUTPUT_PATH_TYPE, "" + _pathType);
	}
	
	/**
	 * 获取导出目录默认值
	 * @param _context
	 * @param _defType 传入默认值
	 * @return 
	 */
	public static int getOutputPathType(Context _context, int _defType) {
		// Same fallback shape as getOutputBackgroundType: the caller's default is returned for a
		// missing or unparseable value.
		int _re = _defType;
		try {
			String _temp = getStringPref(_context, PREF_OUTPUT_PATH_TYPE);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defType;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	public static boolean setVideoBackground(Context _context, int _background) {
		return putStringPref(_context, PREF_VIDEO_BACKGROUND, "" + _background);
	}
	
	public static int getVideoBackground(Context _context, int _defBackground) {
		// Returns _defBackground until setVideoBackground has stored a parseable value.
		int _re = _defBackground;
		try {
			String _temp = getStringPref(_context, PREF_VIDEO_BACKGROUND);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = _defBackground;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}
	
	/**
	 * 获取水印是否是3D
	 * @param _context
	 * @return int 默认返回 0
	 */
	public static int getWatermarkOpenTheme3d(Context _context) {
		// Returns 0 both when nothing is stored and when parsing fails.
		int _re = 0;
		try {
			String _temp = getStringPref(_context, PREF_WATERMARK_OPEN_THEME3D_FLAG);
			if (_temp != null && !_temp.equals("")) {
				_re = Integer.valueOf(_temp);
			} else {
				_re = 0;
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _re;
	}	
	
	/**
	 * 获取是否显示新建贴纸2.0提示
	 * @param _context
	 * @return  默认显示
	 */
	public static boolean getSetNewGifStickerV2Tip(Context _context) {
		// Defaults to true. Once any value is stored, only "true" (in any letter case) keeps the
		// tip visible, and any other non-empty text hides it.
		boolean _show = true;
		try {
			String _isNotShow = getStringPref(_context, PREF_SET_NEW_GIF_STICKER_V2_TIP_FLAG);
			if (_isNotShow != null && !_isNotShow.equals("")) {
				_show = Boolean.parseBoolean(_isNotShow);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _show;
	}
	
	/**
	 * 获取主题推荐素材的标记id List
	 * @param _context
	 * @return
	 */
	public static String getThemeRecommendMaterialList(Context _context) {
		// The null start value is replaced by getStringPref's result, so an unset key returns ""
		// here rather than null.
		String _idStr = null;
		try {
			_idStr = getStringPref(_context, PREF_THEME_RECOMMEND_MATERIAL_LIST_STR);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _idStr;
	}
	
	/**
	 * 获取FX推荐素材的标记id List
	 * @param _context
	 * @return
	 */
	public static String getFxRecommendMaterialList(Context _context) {
		// Behaves the same as getThemeRecommendMaterialList: the stored text is returned as-is, or
		// "" when nothing is stored.
		String _idStr = null;
		try {
			_idStr = getStringPref(_context, PREF_FX_RECOMMEND_MATERIAL_LIST_STR);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _idStr;
	}
	
	/**
	 * 设置应用程序是否是激活状态
	 * @param _context
	 * @param _str true/false
	 * @return
	 */
	public static boolean setAppRunning(Context _context, String _str) {
		// The argument is stored verbatim, so its spelling (for example "true" or "false") is
		// whatever the caller passes.
		return putStringPref(_context, PREF_SET_APP_RUNING_FLAG, _str);
	}
	
	/**
	 * 返回应用程序是否是激活状态
	 * @param _context
	 * @return true/false
	 */
	public static String getAppRunning(Context _context) {
		String _isRuning = "false";
		try {
			// For an unset key getStringPref returns "", not null, so callers read "" rather than
			// "false" until setAppRunning has been called; the null check does not apply to that
			// case.
			_isRuning = getStringPref(_context, PREF_SET_APP_RUNING_FLAG);
			if (_isRuning == null)
				_isRuning = "false";
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _isRuning;
	}
	
	/**
	 * 设置用户工程的排序方式
	 * @param _context
	 * @param _sortType
	 * @return
	 */
	public static boolean setSortType(Context _context, int _sortType) {
		return putStringPref(_context, PREF_SORT_TYPE, "" + _sortType);
	}
	
	/**
	 * 获取用户的工程的排序方式
	 * @param _context
	 * @return
	 */
	public static int getSortType(Context _context) {
		// Returns 0 when nothing is stored or when parsing fails.
		int _sortType = 0;
		try {
			String _type = getStringPref(_context, PREF_SORT_TYPE);
			if (_type != null && !_type.equals("")) {
				_sortType = Integer.parseInt(_type);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _sortType;
	}
	
	/**
	 * 获取图片导出选项 
	 */
	public static int getPhotoOption(Context _context) {
		// Catches only NumberFormatException, because the reader call handles its own exceptions.
		int _type = 0;
		try {
			String _temp = getStringPref(_context, PREF_PHOTO_OPTION);
			if (_temp != null && !_temp.equals("")) {
				_type = Integer.parseInt(_temp);
			}
		} catch (NumberFormatException _e) {
			_e.printStackTrace();
		}
		return _type;
	}
	
	/**
	 * 设置图片导出选项
	 * @param _context
	 * @param _photoOption
	 * @return boolean
	 */
	public static boolean setPhotoOption(Context _context, int _photoOption) {
		return putStringPref(_context, PREF_PHOTO_OPTION, "" + _photoOption);
	}
	
	/**
	 * 设置图片选择选项
	 * @param _context
	 * @param _qualityOption
	 * @return boolean
	 */
	public static boolean setQualityOption(Context _context, int _qualityOption) {
		return putStringPref(_context, PREF_QUALITY_OPTION, "" + _qualityOption);
	}

	/** The export quality for the option set by setQualityOption (option + 1); _def when none is set. */
	public static int getExportQuality(Context _context, int _def) {
		String _temp = getStringPref(_context, PREF_QUALITY_OPTION);
		try {
			// The stored option is shifted up by one, so option 0 gives quality 1 and option 2
			// gives 3. An unset or non-numeric value returns _def without the shift.
			return (_temp == null || _temp.equals("")) ? _def : Integer.parseInt(_temp) + 1;
		} catch (NumberFormatException _e) {
			return _def;
		}
	}
	
	/**
	 * 设置导出草稿箱json的标记，是否上传成功
	 * @param _context
	 * @param _result
	 * @return
	 */
	public static boolean setDraftBoxJsonUp(Context _context, boolean _result) {
		return putStringPref(_context, "draft_box_json_up_flag", _result + "");
	}
	
	/**
	 * 获取草稿箱json的标记，是否上传成功
	 * @param _context
	 * @return  默认为true
	 */
	public static boolean getDraftBoxJsonUp(Context _context) {
		// Defaults to true, so an install that never recorded an upload result reads as uploaded.
		boolean _isUp = true;
		try {
			String _isUpFlag = getStringPref(_context, "draft_box_json_up_flag");
			if (_isUpFlag != null && !_isUpFlag.equals("")) {
				_isUp = Boolean.parseBoolean(_isUpFlag);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _isUp;
	}
	
	/**
	 * 获取LiteUnlocker ProUnlocker标记位
	 * @param _context
	 * @return  默认返回0
	 */
	public static int getLiteUnlockerProFlag(Context _context) {
		int _liteProFlag = 0;
		try {
			// The key is read as a string and parsed. Once seeded, it holds only what
			// setLiteUnlockerProFlag writes.
			String _flag = getStringPref(_context, "lite_unlocker_pro_flag");
			if (_flag != null && !"".equals(_flag)) {
				_liteProFlag = Integer.parseInt(_flag);
			} else {
				// When the key is empty, the flag is seeded from the integer that
				// FileUtils.readIntFile reads at StoragePaths.getStorageDir() + ".lup.dat": 1
				// stores 1, and any other result stores 0. _liteProFlag is not updated on this
				// path, so this first call returns 0 and the seeded value appears from the next
				// call.
				if (FileUtils.readIntFile(StoragePaths.getStorageDir() + ".lup.dat") == 1) {
					setLiteUnlockerProFlag(_context, 1);
				} else {
					setLiteUnlockerProFlag(_context, 0);
				}
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _liteProFlag;
	}
	
	/**
	 * 设置LiteUnlocker ProUnlocker标记位
	 * @param _context
	 * @param flag
	 * @return boolean
	 */
	public static boolean setLiteUnlockerProFlag(Context _context, int flag) {
		return putStringPref(_context, "lite_unlocker_pro_flag", flag + "");
	}
	
	/**
	 * 设置主界面上升级版 或pro解锁 的changeloglayout是否显示
	 * @param _context
	 * @param _num 数组下标
	 * @param _flag 是否显示
	 * @return
	 */
	public static boolean setMainProfunAndChangelog(Context _context, int _num, boolean _flag) {
		// Each index gets its own key; for example, _num 1 gives "main_profun_and_changelog1".
		return putStringPref(_context, "main_profun_and_changelog" + _num, _flag + "");
	}

	/**
	 * 获取主界面上升级版 或pro解锁 的changeloglayout是否显示
	 * @param _context
	 * @param _num
	 * @return  默认显示
	 */
	public static boolean getMainProfunAndChangelog(Context _context, int _num) {
		// Defaults to true, so a layout index that has never been set counts as shown.
		boolean _flag = true;
		try {
			String _flagStr = getStringPref(_context, "main_profun_and_changelog" + _num);
			if (_flagStr != null && !_flagStr.equals("")) {
				_flag = Boolean.parseBoolean(_flagStr);
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _flag;
	}
	
	/**
	 * 获取快进时的倍速 
	 */
	public static int getFfSpeed(Context _context) {
		// Returns 0 until a parseable speed has been stored by setFfSpeed.
		int _type = 0;
		try {
			String _temp = getStringPref(_context, PREF_FFSPEED);
			if (_temp != null && !_temp.equals("")) {
				_type = Integer.parseInt(_temp);
			}
		} catch (NumberFormatException _e) {
			_e.printStackTrace();
		}
		return _type;
	}
	
	/**
	 * 设置快进选择选项
	 * @param _context
	 * @param _ffSpeed
	 * @return boolean
	 */
	public static boolean setFfSpeed(Context _context, int _ffSpeed) {
		return putStringPref(_context, PREF_FFSPEED, "" + _ffSpeed);
	}
	
	/**
	 * 设置设置页自选导出文件大小测试标记
	 * @param _context
	 * @param _str
	 * @return
	 */
	public static boolean setSelfExportSizeTestValue(Context _context, String _str) {
		return putStringPref(_context, "self_export_size_test_value", _str);
	}
	
	/**
	 * 获取设置页自选导出大小是标记
	 * @param _context
	 * @return  
	 */
	public static String getSelfExportSizeTestValue(Context _context) {
		// Returns "" when nothing is stored, because getStringPref substitutes "" for an absent
		// key.
		String _value = null;
		try {
			_value = getStringPref(_context, "self_export_size_test_value");
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return _value;
	}
	
	/**
	 * 设置是否显示不能悬浮导出（具体看value对象）
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setExportFloatUnallowTips(Context _context, int _value) {
		return putStringPref(_context, PREF_EXPORT_FLOAT_UNALLOW_TIPS, _value + "");
	}

	/** The value set by setExportFloatUnallowTips; _def when none is set. */
	public static int getExportFloatUnallowTips(Context _context, int _def) {
		String _temp = getStringPref(_context, PREF_EXPORT_FLOAT_UNALLOW_TIPS);
		try {
			// An empty or non-numeric stored value returns _def. Any parsed int, including a
			// negative one, is returned as-is.
			return (_temp == null || _temp.equals("")) ? _def : Integer.parseInt(_temp);
		} catch (NumberFormatException _e) {
			return _def;
		}
	}
	
	/**
	 * 是否该进行后台导出提示
	 * @param _context
	 * @return
	 */
	public static boolean shouldShowBackgroundExportTips(Context _context) {
		// The first call only seeds 0 and returns false. Each later call adds one, saves the
		// result, and returns true once the count reaches 5. That is the sixth call, and every
		// call after it, as the count keeps rising by one per call.
		boolean _pop = false;
		try {
			String _temp = getStringPref(_context, PREF_BACKGROUND_EXPORT_TIPS);
			if ("".equals(_temp)) {
				setBackgroundExportTips(_context, 0);
			} else {
				int _count = Integer.parseInt(_temp);
				// The sentinel -1 stops both the counting and the tip, and leaves the stored value
				// untouched.
				if (_count != -1) {
					++_count;
					setBackgroundExportTips(_context, _count);
					// 累计5次及以上才提示
					if (_count >= 5) {
						_pop = true;
					}
				}
			}
		} catch (Exception e) {
			// A stored value that fails to parse lands here with _pop still false, so the tip
			// stays hidden.
			e.printStackTrace();
		}
		return _pop;
	}
	
	/**
	 * Storing -1 here turns off the background-export tip for good. Storing 0 restarts the
	 * five-step count.
	 */
	public static boolean setBackgroundExportTips(Context _context, int _count) {
		return putStringPref(_context, PREF_BACKGROUND_EXPORT_TIPS, "" + _count);
	}
	
	/**
	 * 获取是否激活BEPRO任务
	 * @param _contex
	 * @return
	 */
	public static boolean getBeproActivateTask(Context _contex) {
		boolean _isActivate = false;
		try {
			// Reads "true"/"false" text written by setBeproActivateTask. An unset key, or any text
			// other than "true", gives false.
			String _value = getStringPref(_contex, "bepro_activate_task");
			if (!"".equals(_value)) {
				_isActivate = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isActivate;
	}
	
	/**
	 * 设置是否激活
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setBeproActivateTask(Context _context, boolean _value) {
		return putStringPref(_context, "bepro_activate_task", "" + _value);
	}
	
	/**
	 * 获取是否完成大任务 - 学习剪辑技巧
	 * @param _contex
	 * @return
	 */
	public static boolean getBeproLearnEditingSkillTask(Context _contex) {
		boolean _isActivate = false;
		try {
			// The same boolean-as-text pattern as getBeproActivateTask, under its own key.
			String _value = getStringPref(_contex, "bepro_learn_editing_skill_task");
			if (!"".equals(_value)) {
				_isActivate = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isActivate;
	}
	
	/**
	 * 设置是否完成大任务 - 学习剪辑技巧
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setBeproLearnEditingSkillTask(Context _context, boolean _value) {
		return putStringPref(_context, "bepro_learn_editing_skill_task", "" + _value);
	}
	
	/**
	 * 获取是否完成子任务 - 学习剪辑技巧
	 * @param _contex
	 * @param _index 大任务中的子任务下标
	 * @return
	 */
	public static boolean getBeproLearnEditingSkillSubtask(Context _contex, int _index) {
		boolean _isFinish = false;
		try {
			// Each subtask index has its own key; for example, index 2 reads
			// "bepro_learn_editing_skill_subtask_2". Indexes never set read as false.
			String _value = getStringPref(_contex, "bepro_learn_editing_skill_subtask_" + _index);
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置是否完成子任务 - 学习剪辑技巧
	 * @param _context
	 * @param _value
	 * @param _index 子任务下标
	 * @return
	 */
	public static boolean setBeproLearnEditingSkillSubtask(Context _context, boolean _value, int _index) {
		return putStringPref(_context, "bepro_learn_editing_skill_subtask_" + _index, "" + _value);
	}
	
	/**
	 * 获取是否完成任务 - 在FB跟随我们的主页
	 * @param _contex
	 * @return
	 */
	public static boolean getBeproFollowFacebookTask(Context _contex) {
		boolean _isFinish = false;
		try {
			// False until setBeproFollowFacebookTask has stored "true".
			String _value = getStringPref(_contex, "bepro_follow_facebook_task");
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置是否完成任务 - 在FB跟随我们的主页
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setBeproFollowFacebookTask(Context _context, boolean _value) {
		return putStringPref(_context, "bepro_follow_facebook_task", "" + _value);
	}
	
	/**
	 * 获取是否完成任务 - 分享到朋友圈
	 * @param _contex
	 * @return
	 */
	public static boolean getBeproSharedToFriendTask(Context _contex) {
		boolean _isFinish = false;
		try {
			// False until setBeproSharedToFriendTask has stored "true".
			String _value = getStringPref(_contex, "bepro_shared_to_friend_task");
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置是否完成任务 - 分享到朋友圈
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setBeproSharedToFriendTask(Context _context, boolean _value) {
		return putStringPref(_context, "bepro_shared_to_friend_task", "" + _value);
	}
	
	/**
	 * 获取是否完成任务 - 观看视频广告
	 * @param _contex
	 * @return
	 */
	public static boolean getBeproWatchVideoAdsTask(Context _contex) {
		boolean _isFinish = false;
		try {
			// False until setBeproWatchVideoAdsTask has stored "true".
			String _value = getStringPref(_contex, "bepro_watch_video_ads_task");
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置是否完成任务 - 观看视频广告
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setBeproWatchVideoAdsTask(Context _context, boolean _value) {
		return putStringPref(_context, "bepro_watch_video_ads_task", "" + _value);
	}
	
	/**
	 * 获取“新模板”下载
	 * @param _contex
	 * @return
	 */
	public static boolean getNewThemeDownload(Context _contex) {
		boolean _isFinish = false;
		try {
			// False unless "true" (in any letter case) is stored under "new_theme_download".
			String _value = getStringPref(_contex, "new_theme_download");
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置“新模板”下载
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setNewThemeDownload(Context _context, boolean _value) {
		return putStringPref(_context, "new_theme_download", "" + _value);
	}
	
	/**
	 * 获取“多音乐”下载
	 * @param _contex
	 * @return
	 */
	public static boolean getNewMultiMusic(Context _contex) {
		boolean _isFinish = false;
		try {
			// False unless "true" (in any letter case) is stored under "new_multi_music".
			String _value = getStringPref(_contex, "new_multi_music");
			if (!"".equals(_value)) {
				_isFinish = Boolean.parseBoolean(_value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isFinish;
	}
	
	/**
	 * 设置“多音乐”下载
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setNewMultiMusic(Context _context, boolean _value) {
		return putStringPref(_context, "new_multi_music", "" + _value);
	}
	
	/**
	 * 设置硬件编码器测试成功
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setHwEncoderSuccessful(Context _context, boolean _value) {
		return putStringPref(_context, "hw_encoder_successful", "" + _value);
	}
	
	/**
	 * 获取硬件编码器是否成功
	 * @param _context
	 * @return
	 */
	public static boolean getHwEncoderSuccessful(Context _context) {
		boolean _result = false;
		try {
			String _value = getStringPref(_context, "hw_encoder_successful");
			// No empty check is needed, because Boolean.parseBoolean("") is false, so an unset key
			// reads as false.
			_result = Boolean.parseBoolean(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _result;
	}
	
	/**
	 * 设置硬件编码器失败
	 * @param _context
	 * @param _value
	 * @return
	 */
	public static boolean setHwEncoderErr(Context _context, boolean _value) {
		return putStringPref(_context, "hw_encoder_err", _value + "");
	}
	
	/**
	 * 获取硬件编码器是否失败
	 * @param _context
	 * @return
	 */
	public static boolean getHwEncoderErr(Context _context) {
		boolean _result = false;
		try {
			String _value = getStringPref(_context, "hw_encoder_err");
			// The same as getHwEncoderSuccessful but under its own key; the success and error
			// flags are stored independently of each other.
			_result = Boolean.parseBoolean(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _result;
	}
	
	public static int getHwEncoderErrTipCounter(Context _context) {
		int _result = 0;
		try {
			String _value = getStringPref(_context, "hw_encoder_err_tip_counter");
			if (_value != null && !_value.equals("")) {
				// Returns 0 when nothing is stored or the value is not numeric.
				// setHwEncoderErrTipCounter writes this key.
				_result = Integer.parseInt(_value);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return _result;
	}
	
	/**
	 * 设置累加计数器，显示弹窗
	 * @param _context
	 * @param _count
	 * @return
	 */
	public static boolean setHwEncoderErrResetCounter(Context _context, int _count) {
		// Writes the reset counter. The tip counter is a separate key, written by
		// setHwEncoderErrTipCounter.
		return putStringPref(_context, "hw_encoder_err_reset_counter", _count + "");
	}
	
	public static int getHwEncoderErrResetCounter(Context _context) {
		int _result = 0;
		try {
			String _value = getStringPref(_context, "hw_encoder_err_reset_counter");
			if (_value != null && !_value.equals("")) {
				// Returns 0 when nothing is stored or parsing fails.
				_result = Integer.parseInt(_value);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return _result;
	}
	
	public static boolean setHwEncoderErrTipCounter(Context _context, int _count) {
		return putStringPref(_context, "hw_encoder_err_tip_counter", _count + "");
	}
	
	/**
	 * 获取关闭push
	 * @param _context
	 * @param b
	 * @return
	 */
	public static boolean getContinuousLoginRewardsClosePush(Context _context, boolean b) {
		try {
			String _value = getStringPref(_context, "continuous_login_rewards_close_push");
			// The b argument is overwritten by the parse result, so an unset key returns false
			// whatever b was. b is returned only if an exception skips this assignment.
			b = Boolean.parseBoolean(_value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public static int getFileScanNotificationOpen(Context _context) {
		int _isOpen = 0;
		try {
			String _open = getStringPref(_context, "file_scan_notification_open_flag");
			if (_open != null && !_open.equals("")) {
				// The stored decimal text is unboxed to an int. A parse failure leaves 0.
				_isOpen = Integer.valueOf(_open);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _isOpen;
	}
	
	/**
	 * 设置全盘扫描完成通知栏通知是否打开
	 * @param _context
	 * @param _open
	 * @return
	 */
	public static boolean setFileScanNotificationOpen(Context _context, int _open) {
		return putStringPref(_context, "file_scan_notification_open_flag", _open + "");
	}
	
	public static boolean setFirstRunAppLoginDate(Context _context, String _date) {
		return putStringPref(_context, "first_run_app_login_date_flag", _date);
	}

	public static String getFirstRunAppLoginDate(Context _context, String _default) {
		String _date = getStringPref(_context, "first_run_app_login_date_flag");
		// An empty stored value returns _default, so callers can tell "never recorded" apart from
		// a real date string.
		if (_date == null || _date.length() == 0) {
			_date = _default;
		}
		return _date;
	}
	
	/**
	 * 设置全盘扫描完成通知栏的明天时间
	 * @param _context
	 * @param _date
	 * @return
	 */
	public static boolean setTimetaskFileScanCurExecDate(Context _context, String _date) {
		// Concatenating with "" turns a null _date into the four-character text "null". That text
		// is not empty, so the getter returns it instead of the default.
		return putStringPref(_context, "timetask_file_scan_cur_exec_date", _date + "");
	}
	
	public static String getTimetaskFileScanCurExecDate(Context _context, String _default) {
		String _date = getStringPref(_context, "timetask_file_scan_cur_exec_date");
		// An empty stored value returns _default.
		if (_date == null || _date.length() == 0) {
			_date = _default;
		}
		return _date;
	}
	
	public static int getVideoRateControlId(Context _context, int _defaultRateCtrlId) {
		// Reads the native int written by setVideoRateControlId and returns the caller's default
		// when none is stored.
		return getIntPref(_context , videoRateControlId, _defaultRateCtrlId);
	}
	
	public static boolean setVideoRateControlId(Context _context, int _rateCtrlId) {
		return putIntPref(_context , videoRateControlId , _rateCtrlId);
	}
	
	/**
	 * 剪辑界面      --    取帧 剪辑 设置提示功能
	 */
	public static boolean shouldShowClickFastSettingWithClipTrim(Context _context) {
		// A two-show counter under its own key: true on the first two calls, then false with no
		// further writes.
		boolean _pop = false;
		String _temp = getStringPref(_context, "click_fastSetting_with_clip_trim_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "click_fastSetting_with_clip_trim_flag", "" + _count);
		}
		return _pop;
	}

	/**
	 * 剪辑界面      ---     滤镜界面          设置提示功能
	 */
	public static boolean shouldShowClickFastSettingWithFx(Context _context) {
		// The same two-show counter, kept separate from the clip-trim one so that each tip is
		// counted on its own.
		boolean _pop = false;
		String _temp = getStringPref(_context, "click_fastSetting_with_fx_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 2) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "click_fastSetting_with_fx_flag", "" + _count);
		}
		return _pop;
	}
	/**
	 * Shown once only: "" gives 0, the method returns true and stores "1". Every later call reads
	 * 1, fails the test, writes nothing and returns false.
	 */
	public static boolean shouldShowEditorPopbtnWindow(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editor_popbtn_window_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editor_popbtn_window_flag", "" + _count);
		}
		return _pop;
	}
	/**
	 * The same show-once counter as shouldShowEditorPopbtnWindow, kept under a separate key.
	 */
	public static boolean shouldShowEditorThemePopbtnWindow(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editor_theme_popbtn_window_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editor_theme_popbtn_window_flag", "" + _count);
		}
		return _pop;
	}

	/**
	 * A show-once counter for the clip duration pop-up window.
	 */
	public static boolean shouldShowEditorclipPopbtnWindowDuration(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editorclip_popbtn_window_duration_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editorclip_popbtn_window_duration_flag", "" + _count);
		}
		return _pop;
	}

	/**
	 * A show-once counter for the clip trim pop-up window. An unparseable stored value resets it
	 * to 0, so the window shows once more.
	 */
	public static boolean shouldShowEditorclipPopbtnWindowTrim(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editorclip_popbtn_window_trim_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editorclip_popbtn_window_trim_flag", "" + _count);
		}
		return _pop;
	}
	/**
	 * A show-once counter for the clip zoom pop-up window, under its own key.
	 */
	public static boolean shouldShowEditorclipPopbtnWindowZoom(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editorclip_popbtn_window_zoom_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editorclip_popbtn_window_zoom_flag", "" + _count);
		}
		return _pop;
	}
	/**
	 * A show-once counter for the clip reverse pop-up window. Like the other counters, it writes
	 * only when it returns true.
	 */
	public static boolean shouldShowEditorclipPopbtnWindowReverse(Context _context) {
		boolean _pop = false;
		String _temp = getStringPref(_context, "editorclip_popbtn_window_reverse_flag");
		int _count = 0;
		try {
			if (_temp.equals("")) {
				_count = 0;
			} else {
				_count = Integer.parseInt(_temp);
			}
		} catch(Exception _e) {
			_count = 0;
		}
		DebugLog.logInfo("Prefs", "pop count=" + _count);
		if (_count < 1) {
			_pop = true;
		}
		if (_pop) {
			_count++;
			putStringPref(_context, "editorclip_popbtn_window_reverse_flag", "" + _count);
		}
		return _pop;
	}




}
