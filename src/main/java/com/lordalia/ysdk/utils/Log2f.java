/*
 * Logs through logcat and, when DEBUG is true, also appends timestamped lines to Log2f-host.txt.
 * getLog reads that file back. Both the writer and the reader choose the folder the same way: the
 * external storage root if it is mounted, otherwise the files directory of the Context passed to
 * init. getLog returns null until init has been called, and without init the writer does nothing
 * when storage is not mounted.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log2f {
	private static final String TAG = "Log2f";
	private static final String LOG_FILE_NAME = "Log2f-host.txt";
	private static Context mContext = null;
	/**
	 * Off by default, so i only reaches logcat until this is set to true.
	 */
	public static boolean DEBUG = false;
	/**
	 * Returns null if init was never called or if reading fails; a read failure prints its stack
	 * trace. Returned lines end in \r\n.
	 */
	public static String getLog() {
		String log = null;
		if (mContext != null) {
			String logPath = "";
			String state = Environment.getExternalStorageState();
			//先判断是否有sd卡
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();//获取跟目录
				logPath = sdCardDir.getAbsolutePath();
			} else {
				Log.d(TAG, "SD card is not avaiable/writeable right now.");
				if (mContext == null) {
					return null;
				} else {
					File fileDir = mContext.getFilesDir();
					logPath = fileDir.getAbsolutePath();
				}
			}
			if (!TextUtils.isEmpty(logPath)) {
				File logFile = new File(logPath, LOG_FILE_NAME);
				try {
					log = readTextFile(logFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return log;
	}

	/**
	 * 使用该方法之前，需要先调用Log2f.init();
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		if (DEBUG) {
			writeFileToSD(tag, msg);
		}
	}

	/**
	 * The context is kept in a static field and used by every later call.
	 */
	public static void init(Context ctx) {
		mContext = ctx;
	}

	private static String readTextFile(File file) throws IOException {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readTextInputStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private static String readTextInputStream(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			for (String line; (line = reader.readLine()) != null; ) {
				out.append(line).append("\r\n");
			}
			return out.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

    /**
     * Each entry has the form "<yyyy-MM-dd-HH:mm:ss.SSS> tag: msg" followed by a newline. Any
     * exception is logged and swallowed, so a failed write never reaches the caller.
     */
    private static void writeFileToSD(String tag, String msg) {
        msg = getDateStr() + " " + tag + ": " + msg + "\n";
        String logPath = "";
        String state = Environment.getExternalStorageState();
        //先判断是否有sd卡
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();//获取跟目录
            logPath = sdCardDir.getAbsolutePath();
        } else {
            Log.d(TAG, "SD card is not avaiable/writeable right now.");
	        if (mContext == null) {
	        	return;
	        } else {
	        	File fileDir = mContext.getFilesDir();
	            logPath = fileDir.getAbsolutePath();
	        }
        }
        if (TextUtils.isEmpty(logPath)) {
			return;
		}
        try {
			File pathFile = new File(logPath);
			File file = new File(logPath, LOG_FILE_NAME);
			Log.i(TAG, file.getAbsolutePath());
			// Creates only the last folder level and the empty file when they are missing, before
			// opening the file for writing.
			if (!pathFile.exists()) {
				Log.d(TAG, "Create the path:" + logPath);
				pathFile.mkdir();
			}
			if (!file.exists()) {
				Log.d(TAG, "Create the file:" + LOG_FILE_NAME);
				file.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				// Seeking to the current length makes each write append instead of overwriting
				// earlier entries.
				raf.seek(file.length());
				raf.write(msg.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error on writeFilToSD. Error msg:" + e.getMessage());
		}
    }

	private static String getDateStr() {
		Date date = new Date();
		// A new formatter is built on every call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
		return format.format(date);
	}
}
