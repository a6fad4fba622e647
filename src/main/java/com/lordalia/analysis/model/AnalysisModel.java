/*
 * Builds one analytics record and stores it as JSON. The record holds the app, device and misc
 * snapshot taken by BaseModel, an ApplicationModel made in the constructor, and an EventModel made
 * only when first asked for. saveToFile writes the Gson form of the whole object to a file under
 * the app's files directory, replacing any file already there, and getInstanceFromJson turns such
 * JSON back into an object.
 */
package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.stv.Gson;
import com.lordalia.analysis.utils.ALOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AnalysisModel extends BaseModel {

	public static String getAnalysisLogDir(Context context) {
		return context.getFilesDir() + "/.anis";
	}

	/**
	 * The name is whatever AnalysiUtils.getCurrentDateLogName returns with ".log" added, so every
	 * save that gets the same base name targets the same file and replaces it.
	 */
	public static String getAnalysisLogName() {
		return AnalysiUtils.getCurrentDateLogName() + ".log";
	}

	public static AnalysisModel getInstanceFromJson(String jsonString) {
		if (ALOG.DEBUG) {
			ALOG.CC("AnalysisModel.getInstanceFromJson json:" + jsonString);
		}
		// Gson fills fields straight from the JSON, so any field missing from the text stays null
		// here, event_info included.
		return new Gson().fromJson(jsonString, AnalysisModel.class);
	}

	public ApplicationModel device_app_infos;

	public EventModel event_info;

	public AnalysisModel(Context context) {
		super(context);
		device_app_infos = new ApplicationModel(context);
	}

	/**
	 * Because event_info starts null, a record that never asks for events leaves the field out of
	 * Gson's output, while the first call creates the list that later calls reuse.
	 */
	public EventModel getEventModel(Context context) {
		if (event_info == null) {
			event_info = new EventModel(context);
		}
		return event_info;
	}

	public void saveToFile(Context context, File saveFile) {
		// A null file falls back to getAnalysisLogDir plus getAnalysisLogName.
		if (saveFile == null) {
			saveFile = new File(getAnalysisLogDir(context) + "/" + getAnalysisLogName());
		}
		if (saveFile.exists()) {
			saveFile.delete();
			System.gc();
		}
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		FileOutputStream fo = null;
		// Any failure is printed and dropped, so the caller cannot tell whether the file was
		// written; the stream is still closed in finally.
		try {
			fo = new FileOutputStream(saveFile);
			String jsonstr = toJson();
			if (ALOG.DEBUG) {
				ALOG.CC("AnalysisModel.saveToFile file:" + saveFile.getAbsolutePath());
				ALOG.CC("AnalysisModel.saveToFile json:" + jsonstr);
			}
			fo.write(jsonstr.getBytes());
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
	 * Serializes every field, the inherited app_info, device_info and misc_info included.
	 */
	public final String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
