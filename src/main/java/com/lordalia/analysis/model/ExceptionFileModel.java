/*
 * Collects records of thrown exceptions together with the BaseModel snapshot and writes them as
 * JSON. Each record is an UncatchException holding a hash-based id, the message, the time and a
 * URL-encoded stack trace. A model is built with zero or one exception, grown with
 * appendException, then saved with saveToFile to a new file named by the current time in
 * milliseconds under the app's ".ex" directory.
 */
package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.stv.Gson;
import com.lordalia.analysis.utils.ALOG;
import com.lordalia.analysis.utils.AnalysiFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ExceptionFileModel extends BaseModel {


	public static String getExecptionLogDir(Context context) {
		return context.getFilesDir() + "/.ex";
	}
	public static ExceptionFileModel getInstanceFromJson(String jsonString) {
		return new Gson().fromJson(jsonString, ExceptionFileModel.class);
	}
	
	public static final class UncatchException {
		public int id;
		public long time;
		public String message;
		public String stack_trace;

		public UncatchException(final Throwable e) {
			// Every frame adds "file class.method line", for example "Main.java com.x.Main.run
			// 42", with no separator between frames. The hash of the whole string becomes id, so
			// equal traces share an id whatever the message, and different traces can collide
			// because the hash is 32-bit.
			StackTraceElement[] stackTraces = e.getStackTrace();
			StringBuffer classLoc = new StringBuffer();
			for (int i = 0; i < stackTraces.length; i++) {
				classLoc.append(new StringBuffer()
						.append(stackTraces[i].getFileName() + " ")//
						.append(stackTraces[i].getClassName() + ".")//
						.append(stackTraces[i].getMethodName() + " ")//
						.append(stackTraces[i].getLineNumber() + ""));
			}
			// 通过类的位置得到
			id = classLoc.toString().hashCode();
			// getMessage can be null for a throwable built without a message.
			message = e.getMessage();
			time = System.currentTimeMillis();
			String stackTrace;
			// If encoding throws, stack_trace stays null. UTF-8 is a charset every Java platform
			// must support, so that branch is not expected to run.
			try {
				stackTrace = AnalysiFileUtils.getStackTraceString(e);
				// URL encoding turns spaces into '+' and line breaks into escapes.
				stackTrace = URLEncoder.encode(stackTrace, "UTF-8");
				this.stack_trace = stackTrace;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

	}	
	public ArrayList<UncatchException> exceptions = new ArrayList<UncatchException>();

	public ExceptionFileModel(Context context) {
		super(context);

	}
	public ExceptionFileModel(Context context, UncatchException exception) {
		// Same as the one-argument constructor, with the first exception already in the list.
		super(context);
		exceptions.add(exception);

	}

	public void appendException(UncatchException exception){
		exceptions.add(exception);
	}
	public void saveToFile(Context context, File saveFile) {
		// The default name is the current time in milliseconds, so two saves in the same
		// millisecond hit the same path and the second replaces the first.
		if (saveFile == null) {
			saveFile = new File(getExecptionLogDir(context) + "/"
					+ System.currentTimeMillis() + ".log");
		}
		if (saveFile.exists()) {
			saveFile.delete();
		}
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		FileOutputStream fo = null;
		// Errors are printed and swallowed, so the caller gets no signal of failure. The debug log
		// runs only after a successful write, and its tag still names AnalysisModel.
		try {
			fo = new FileOutputStream(saveFile);
			String jsonstr = toJson();
			fo.write(jsonstr.getBytes());
			if (ALOG.DEBUG) {
				ALOG.CC("AnalysisModel.saveToFile file:" + saveFile.getAbsolutePath());
				ALOG.CC("AnalysisModel.saveToFile json:" + jsonstr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException el) {
					el.printStackTrace();
				}
			}
		}
	}

	/**
	 * Unlike AnalysisModel.toJson, this is not final, so subclasses may change the serialized
	 * form.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
	@Override
	public String toString() {
		return toJson();
	}

}
