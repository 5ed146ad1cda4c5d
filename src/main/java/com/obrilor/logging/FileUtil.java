/*
 * Provides fixed external-storage paths, a synchronized appender for a log file under the app
 * directory, an MD5-based short hash and a formatter for a string's first bytes. The paths are
 * computed once when the class loads, while appendLog rechecks the mount state before every write.
 */
package com.obrilor.logging;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 文件相关常用操作工具类
 * 
 */
public final class FileUtil {
	/**
	 * 外部存储所在的根目录
	 */
	public static final String externalDir = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 应用程序目录
	 */
	public static final String funtvDir = externalDir + "/funtv";

	public static final String baseDir = funtvDir;

	/**
	 * 配置文件
	 */
	public static final String configFilePath = externalDir
			+ "/SYSTEM_OBRILOR.ini";

	/**
	 * log 文件
	 */
	private static final String fsLogPath = funtvDir + "/fslog.txt";

	/**
	 * 应用程序目录下的一个log文件
	 */
	public static File logFile = new File(fsLogPath);

	/**
	 * 检查 SD 卡是否准备好
	 */
	private static boolean isStorageMounted() {
		// Any exception from the state query leaves the result false, so an error counts as
		// unmounted.
		boolean ret = false;
		try {
			ret = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Synchronized on the class so concurrent appends never interleave; empty or null text, or
	 * unmounted storage, writes nothing, and any I/O failure is silently dropped.
	 */
	public synchronized static void appendLog(String logInfo) {
		if (!TextUtils.isEmpty(logInfo) && isStorageMounted()) {
			try {
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				RandomAccessFile randomFile = new RandomAccessFile(logFile, "rw");
				try {
					long lengthOfFile = randomFile.length();
					// Seeking to the current length makes "rw" mode append; no newline is added,
					// so callers supply their own separators.
					randomFile.seek(lengthOfFile);
					randomFile.write(logInfo.getBytes("UTF-8"));
				} finally {
					randomFile.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 返回 MD5 十六进制串的中间16位（大写）
	 * @param text
	 * @return
	 */
	public static String md5(String text){
		// Stays null when MD5 or UTF-8 is unavailable, so callers must handle a null result.
		String value = null;
		byte[] source; 
		MessageDigest digest;
		try {
			source = text.getBytes("UTF-8");
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(source);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.log("FileUtil", e.toString()); 
			return value;
		} catch (UnsupportedEncodingException e) {
			LogUtil.log("FileUtil", e.toString()); 
			return value;
		}
		source = digest.digest();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < source.length; i++) {
			// Pads single-digit bytes, e.g. 0x0A gives "a" and becomes "0a", so the 16-byte digest
			// always yields 32 hex characters.
			if (Integer.toHexString(0xFF & source[i]).length() == 1) {
				buffer.append("0").append(Integer.toHexString(0xFF & source[i]));
			}else{
				buffer.append(Integer.toHexString(0xFF & source[i]));
			}
		}
		value = buffer.substring(8, 24).toUpperCase();
		return value;
	}

	/**
	 * 以 prefix 开头，取 userData 前10个字节的字符，每两个字节以 ":" 分隔，结果转为小写
	 */
	public static String formatPrefix(final String userData, final String prefix) {
		if (userData == null) {
			return "";
		}

		String result = "";
		try {
			int nNeedLen = 10;
			int nInputLen = 0;
			char[] buff = userData.toCharArray();
			StringBuilder param = new StringBuilder();

			param.append(prefix);
			param.append(":");
			int nByteCnt = 0;
			int i = 0;
			// Counts UTF-8 bytes, not chars, and stops once 10 are reached, so a multi-byte char
			// can push past 10. Example: userData "AABBCCDDEEFF" with prefix "X" builds
			// "X:AA:BB:CC:DD:EE", returned as "x:aa:bb:cc:dd:ee".
			while (i < buff.length && nNeedLen > nInputLen) {
				String tmp = String.valueOf(buff[i]);
				nByteCnt = tmp.getBytes("UTF-8").length;
				nInputLen += nByteCnt;
				param.append(buff[i]);
				// A colon follows every even running byte count except exactly 10, so ASCII input
				// gets no trailing colon.
				if (0 == nInputLen % 2 && nInputLen != nNeedLen) {
					param.append(":");
				}
				i++;
			}
			result = param.toString();

			if (!TextUtils.isEmpty(result)) {
				result = result.trim().toLowerCase(Locale.US);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	

}
