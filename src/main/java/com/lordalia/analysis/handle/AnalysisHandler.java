/*
 * Records analytics events into a per-day JSON log file and uploads older log files to a server.
 * Each recording method reads the current log via getCurrentDateAnalysisModel, changes it, writes
 * it back with saveToFile, then calls onEvent, which runs sendAnalysis at most once per 24 hours.
 * An upload skips the file named by getAnalysisLogName, sends each other file separately and
 * deletes a file only when the server answers success. One instance is shared through getInstance,
 * and lastSendDataTime is the only state kept between calls.
 */
package com.lordalia.analysis.handle;

import android.content.Context;

import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.analysis.net.AnalysiNetworkUtils;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.utils.ALOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 行为统计管理
 */
public class AnalysisHandler 
{
	private static AnalysisHandler mInstance;
	private Context mAppContext;
	/**
	 * Zero until the first send made with network, so the first recorded event after start
	 * triggers sendAnalysis.
	 */
	private long lastSendDataTime; 

	
	
	private AnalysisHandler(Context context) {
		mAppContext = context;
	}

	/**
	 * Looks for the file named by getAnalysisLogName in the log directory and parses it; if the
	 * file is absent, parsing throws or yields null, a new AnalysisModel built from the context is
	 * returned instead.
	 */
	private AnalysisModel getCurrentDateAnalysisModel(){
		File an_dir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		File an_file_usefull = null;
		File [] anFiles = null;
		if(an_dir.exists()){
			anFiles = an_dir.listFiles();
			for(int i = 0 ; i < anFiles.length ; i++){
				File an_file = anFiles[i];
				if(an_file.getName().equals(AnalysisModel.getAnalysisLogName())){
					an_file_usefull =  an_file;
					break;
				}
			}
		}
		
		if(an_file_usefull != null){
			try {
				AnalysisModel anmd =  AnalysisModel.getInstanceFromJson(getFileContent(an_file_usefull));
				if(anmd != null) return anmd;
				ALOG.CC("getCurrentDateAnalysisModel File info : "+an_file_usefull.getName());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	

		return new AnalysisModel(mAppContext);
	}
	
	
	/**
	 * Concatenates the lines without separators, so line breaks are dropped; returns null when
	 * reading fails.
	 */
	private String getFileContent(File file){
		InputStreamReader reader = null;
		BufferedReader buffer =  null;
		try {
			reader = new InputStreamReader(new FileInputStream(file));
			buffer = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer() ;
			String line = null;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(buffer != null){
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}	
		return null;
	}
	
	/**
	 * The context given on the first call is kept; contexts passed later are ignored.
	 */
	public static AnalysisHandler getInstance(Context context) {
		if (mInstance == null)
			mInstance = new AnalysisHandler(context);
		return mInstance;
	}

	private void onEvent(){
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; an event 86,400,001 ms after the last send
		// triggers a new send.
		if(System.currentTimeMillis() - lastSendDataTime > 24 * 60 * 60 * 1000){
			sendAnalysis();
		}
	}
	
	private void sendAnalysis(){
		// Returning here leaves lastSendDataTime unchanged, so the next event tries again.
		if(!AnalysiNetworkUtils.hasNetwork(mAppContext)) return;
		lastSendDataTime = System.currentTimeMillis();
		
		File an_dir = new File(AnalysisModel.getAnalysisLogDir(mAppContext));
		if(!an_dir.exists()) an_dir.mkdirs();
		File [] anFiles = null;
		anFiles = an_dir.listFiles();

		if(anFiles == null) return;
		
		if(ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis anFileSize:"+anFiles.length);
		for(int i = 0 ; i < anFiles.length ; i++){
			
			final File an_file = anFiles[i];
			// the current day's log is still being written, skip it
			if(!an_file.getName().equals(AnalysisModel.getAnalysisLogName())){
				String jsonStr = getFileContent(an_file);
				byte[] data = null;
				try {
					// Log text is URL-encoded as UTF-8 and then zipped.
					data = AnalysiUtils.zip(URLEncoder.encode(jsonStr, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				} 
				// The callback captures an_file so the reply for each request deletes the matching
				// file.
				AnalsiApi.getInstance(mAppContext).postAnalysisLog(data, new AnalysiTaskCallback<String>() {
					@Override
					public void onSuccess(String result) {
						if(ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis onSuccess:"+result);
						try {
							JSONObject jo = new JSONObject(result);
							String response = jo.optString("return");
							boolean del = false;
							// Any other reply, or an error, keeps the file for the next send.
							if(response.equals("success"))
								del = an_file.delete();
							if(ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis del:"+del);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onError(int statusCode) {
						if(ALOG.DEBUG) ALOG.CC("AnalysisHandler.sendAnalysis onError:"+statusCode);
					}
				});
			}
		}
	}
	
	
	/**
	 * The day's log is re-read from disk on each call and written back, so events from separate
	 * calls accumulate in one file.
	 */
	public void addEvent(String eventId) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.getEventModel(mAppContext).event(eventId);
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 
	
	
	
	public void addEvent(String eventId, String label) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.getEventModel(mAppContext).event(eventId,label);
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 
	 
	public void addEvent(String eventId, String label , HashMap<String, String> mapData) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.getEventModel(mAppContext).event(eventId,label,mapData);
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 

	
	
	/**
	 * Returns without saving when the model has no device or GPU info.
	 */
	public void onGetGpuInfo(String renderer, String vendor,String ver,String extensions) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		if(eventFileModel == null 
				|| eventFileModel.device_info == null 
				|| eventFileModel.device_info.gpu_info == null) return;
		
		eventFileModel.device_info.gpu_info.gl_renderer = renderer;
		eventFileModel.device_info.gpu_info.gl_vendor = vendor;
		eventFileModel.device_info.gpu_info.gl_version = ver;
		eventFileModel.device_info.gpu_info.gl_extensions= extensions;
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 
	
	
	
	public void pageStart(String pageName) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.getEventModel(mAppContext).onPageStart(pageName);
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 
	
	public void pageEnd(String pageName) {
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.getEventModel(mAppContext).onPageEnd(pageName);
		eventFileModel.saveToFile(mAppContext, null);
		onEvent();
	} 
	
	
	/**
	 * 初始化
	 */
	public void init() {
		if(ALOG.DEBUG) ALOG.CC("---AnalysisHandler.init ");
		AnalysisModel eventFileModel = getCurrentDateAnalysisModel();
		eventFileModel.saveToFile(mAppContext, null);
		// Saving first makes sure the day's file exists; the send then runs at once, without the
		// 24-hour check in onEvent.
		sendAnalysis();
	}

}
