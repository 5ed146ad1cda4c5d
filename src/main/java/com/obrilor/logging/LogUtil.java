/*
 * Sends a message to the Android error log when logEnabled is set, and appends it to FileUtil's
 * log file when writeToFile is set; the two switches act independently.
 */
package com.obrilor.logging;

import android.util.Log;

/**
 * Log工具类
 * 
 */
public final class LogUtil {
	/**
	 * 是否打印log
	 */
	public static boolean logEnabled = true; 
	
	public static boolean verbose = false;
	
	/**
	 * 是否把log写入文件
	 */
	private static boolean writeToFile = false; 
	
	private static boolean debugEnabled = false; 
	
	public static final String logFilePath = FileUtil.funtvDir + "/obrilor.txt";
	
	public static void log(String tag, String msg) {
		if (logEnabled) {
			Log.e(tag, msg);
		} 
		
		if (writeToFile) {
			FileUtil.appendLog(msg);
		}
	}
}
