/*
 * Wraps android.util.Log behind the static enabled flag: while it is false every log method
 * returns without logging, and init sets it to true when LogcatHelper.isLogEnabled or
 * Tools.isDebuggable reports true for the context. Each log method appends " | " and the current
 * thread name to the message and uses the "videoshow" tag when the given tag is null or empty. A
 * null message, or a null throwable in the throwable variants, suppresses the entry. The remaining
 * helpers build strings for messages.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.util.Log;

import com.calretor.logcat.LogcatHelper;
import com.obsavel.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugLog {
	/**
	 * Public, and init only ever sets it to true, so once on it stays on unless other code writes
	 * it.
	 */
	public static boolean enabled = false;
	private static String defaultTag = "videoshow";

	/**
	 * Either check enables logging; calling init again cannot turn logging off.
	 */
	public static void init(Context ctx) {
		if (LogcatHelper.isLogEnabled(ctx)) {
			enabled = true;
		} else if (Tools.isDebuggable(ctx)) {
			enabled = true;
		}
	}

	public static void logError(String tag,String msg) {
		if(enabled && msg != null){
			// A message "load" logged on thread "main" becomes "load | main".
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.e(tag, sb.toString());
			}else{
				Log.e(defaultTag, sb.toString());
			}
		}
	}

	public static void logErrorWithThrowable(String tag,String msg, Throwable tr) {
		// The entry is skipped entirely when tr is null rather than logged without a trace.
		if(enabled && msg != null && tr != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.e(tag, sb.toString(), tr);
			}else{
				Log.e(defaultTag, sb.toString(), tr);
			}
		}
	}

	/**
	 * ctx is not read, so this logs exactly as logInfo does.
	 */
	public static void logInfoWithContext(String tag,Context ctx,String msg) {
		if(enabled && msg != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.i(tag, sb.toString());
			}else{
				Log.i(defaultTag, sb.toString());
			}
		}
	}

	public static void logInfo(String tag,String msg) {
		if(enabled && msg != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.i(tag, sb.toString());
			}else{
				Log.i(defaultTag, sb.toString());
			}
		}
	}

	public static void logInfoWithThrowable(String tag,String msg, Throwable tr) {
		if(enabled && msg != null && tr != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.i(tag, sb.toString(), tr);
			}else{
				Log.i(defaultTag, sb.toString(), tr);
			}
		}
	}

	public static void logWarn(String tag,String msg) {
		if(enabled && msg != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.w(tag, sb.toString());
			}else{
				Log.w(defaultTag, sb.toString());
			}
		}
	}

	public static void logDebug(String tag,String msg) {
		if(enabled && msg != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.d(tag, sb.toString());
			}else{
				Log.d(defaultTag, sb.toString());
			}
		}
	}

	public static void logVerbose(String tag,String msg) {
		if(enabled && msg != null){
			StringBuilder sb = new StringBuilder();
			sb.append(msg);
			sb.append(" | ");
			sb.append(Thread.currentThread().getName());
			if(tag !=null && tag.length() > 0){
				Log.v(tag, sb.toString());
			}else{
				Log.v(defaultTag, sb.toString());
			}
		}
	}

	/**
	 * Prints the trace into a PrintWriter over a StringWriter and returns the collected text; a
	 * null t throws NullPointerException.
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Returns null, not an empty string, for a null or empty array; null elements print as "null",
	 * so {"a", 1} gives "a | 1".
	 */
	public static String joinObjects(Object[] objects) {
		String ret = null;
		if (objects == null || objects.length == 0) {
			return ret;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			sb.append(objects[i]);
			if (i != (objects.length - 1)) {
				sb.append(" | ");
			}
		}
		ret = sb.toString();
		return ret;
	}

	/**
	 * Same joining rule as joinObjects, so {3, 5, 7} gives "3 | 5 | 7" and an empty array gives
	 * null.
	 */
	public static String joinInts(int[] ints) {
		String ret = null;
		if (ints == null || ints.length == 0) {
			return ret;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ints.length; i++) {
			sb.append(ints[i]);
			if (i != (ints.length - 1)) {
				sb.append(" | ");
			}
		}
		ret = sb.toString();
		return ret;
	}
}
