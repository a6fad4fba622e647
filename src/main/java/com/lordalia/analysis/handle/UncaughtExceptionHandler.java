/*
 * Records crashes to exception log files, uploads them and ends the process once a crash has been
 * handled. init first uploads logs left from earlier runs without ending the process, then
 * installs a default uncaught exception handler once. On a crash the handler reads a timestamp
 * file in the exception log directory to skip crashes within 3 seconds of the last recorded one,
 * writes the new time, saves the exception and uploads all pending logs. onException and
 * onJniException save and upload the same way but without the timestamp check.
 */
package com.lordalia.analysis.handle;

import android.content.Context;
import android.text.TextUtils;

import com.lordalia.analysis.model.ExceptionFileModel;
import com.lordalia.analysis.net.AnalysiNetworkUtils;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.utils.ALOG;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 错误处理类
 */
public class UncaughtExceptionHandler 
{
	private static UncaughtExceptionHandler mInstance;
	private Context mAppContext;
	/**
	 * Set by the first init call; later init calls see it non-null and install nothing new.
	 */
	private Thread.UncaughtExceptionHandler handler;
	
	public static UncaughtExceptionHandler getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new UncaughtExceptionHandler(context);
		}
		return mInstance;
	}

	private UncaughtExceptionHandler(Context context) {
		mAppContext = context;
	}

	/**
	 * 异常信息记录
	 */
	private void saveException(Throwable ex) {
		// Each call builds a new ExceptionFileModel holding just this exception and saves it.
		ExceptionFileModel exceptionFileModel = new ExceptionFileModel(mAppContext);
		exceptionFileModel.appendException(new ExceptionFileModel.UncatchException(ex));
		exceptionFileModel.saveToFile(mAppContext,null);
	}

	private String getFileContent(File file){
		InputStreamReader reader = null;
		BufferedReader buffer =  null;
		try {
			// Unlike the reader in AnalysisHandler, a missing file returns null without opening a
			// stream.
			if(!file.exists()) return null;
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
	 * compKillApp is true after a crash, so the process ends once an upload is answered or no
	 * network is available; init passes false so leftovers are sent while the app keeps running.
	 */
	private void sendException(final boolean compKillApp){
		if(!AnalysiNetworkUtils.hasNetwork(mAppContext)) {
			if ( compKillApp )
				killApp();
			return;
		}
		
		File ex_dir = new File(ExceptionFileModel.getExecptionLogDir(mAppContext));
		if(!ex_dir.exists()) ex_dir.mkdirs();
		File [] exFiles = null;
		exFiles = ex_dir.listFiles();
		if(exFiles == null) return;
		
		if(ALOG.DEBUG) ALOG.CC("UncaughtExceptionHandler.sendException exFileSize:"+exFiles.length);
		for(int i = 0 ; i < exFiles.length ; i++){
			
			final File ex_file = exFiles[i];
			// the timestamp file is not an exception log, skip it
			if(!ex_file.getName().equals(getExcpTimeFileName())){
				String jsonStr = getFileContent(ex_file);
				byte[] data = null;
				try {
					// Exception logs are zipped as plain text, without the URL encoding applied to
					// analytics logs.
					data = AnalysiUtils.zip(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				} 

				AnalsiApi.getInstance(mAppContext).postStackTrance(data, new AnalysiTaskCallback<String>() {

					@Override
					public void onSuccess(String result) {
						if(ALOG.DEBUG) ALOG.CC("UncaughtExceptionHandler.sendException onSuccess:"+result);
						try {
							JSONObject jo = new JSONObject(result);
							String response = jo.optString("return");
							boolean del = false;
							// Any other reply leaves the file in place for a later send.
							if("success".equals(response))
								del = ex_file.delete();
							
							if(ALOG.DEBUG) ALOG.CC("UncaughtExceptionHandler.sendException onSuccess result:"+result+" del:"+del);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// With compKillApp the process ends in this callback, after the first
						// answer for any file. Without network, sendException ends the process
						// before sending.
						if ( compKillApp )
							killApp();
					}

					@Override
					public void onError(int statusCode) {
						if(ALOG.DEBUG) ALOG.CC("UncaughtExceptionHandler.sendException onError:"+statusCode);
						if ( compKillApp )
							killApp();
					}
					
				});

			}
		}
	}
	
	/**
	 * Ends the process through System.exit, followed by killProcess on this process's own pid.
	 */
	private void killApp(){
		if(ALOG.DEBUG) ALOG.CC("UncaughtExceptionHandler kill_app");
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	
	public void onException(Throwable ex){
		saveException(ex);
		sendException(true);
	}
	
	/**
	 * The native stack text becomes the message of a new Exception so it is saved like a Java
	 * exception.
	 */
	public void onJniException( String stack ){
		saveException( new Exception(stack) );
		sendException(true);
	}
	

	public void init() {
		if(ALOG.DEBUG) ALOG.CC("---UncaughtExceptionHandler.init "+Thread.getDefaultUncaughtExceptionHandler());
		sendException(false);
		if(handler == null){
			handler = new Thread.UncaughtExceptionHandler() {
				
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					if(ALOG.DEBUG)
						{
						ALOG.CC(">>>>>>>>>>>>>uncaughtException<<<<<<<<<<<<<<<<");
						ex.printStackTrace();
						}
					// do not record exceptions thrown within 3 seconds of the last recorded one
					try {
						String time = getFileContent(getExctptionTimeFile(mAppContext));
						
						if(!TextUtils.isEmpty(time)){
							// Crashes within 3000 ms of the stored time are not recorded; the process
							// ends. For example, stored 1000 and now 3500 gives 4000 > 3500.
							// A non-numeric stored value throws, is caught, and the crash is
							// recorded.
							if(Long.valueOf(time) + 3000 > System.currentTimeMillis()){
								killApp();
								return;
							}
						}
					} catch (Exception e) {
					}
					// The time is written before saving and sending, so a second crash during the
					// upload falls inside the 3-second window.
					saveExctptionTime(mAppContext);
					saveException(ex);
					sendException(true);
				}
			};
			// The new handler replaces the current default one, which is neither stored nor
			// called.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		if(ALOG.DEBUG) ALOG.CC("---UncaughtExceptionHandler.init end "+Thread.getDefaultUncaughtExceptionHandler());
		

	}
	
	
	/**
	 * 
	 * 保存Exception抛出时间
	 * 
	 */
	public void saveExctptionTime(Context context) {
		// Writes the current time in milliseconds as a decimal string, the form the crash handler
		// parses with Long.valueOf.
		File file = getExctptionTimeFile(context);
	
		
		// Deleting first leaves only the latest time in the file.
		if (file.exists()) {
			file.delete();
			System.gc();
		}
		// Creates the exception log directory when absent, so the output stream can open the file.
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(String.valueOf(System.currentTimeMillis()).getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	

	private String getExcpTimeFileName(){
		return "exceptionTime";
	}
	
	/**
	 * The timestamp file sits in the exception log directory, which is why sendException skips
	 * this name when uploading.
	 */
	private File getExctptionTimeFile(Context context) {
		return new File(ExceptionFileModel.getExecptionLogDir(context)+"/"+getExcpTimeFileName());
	}
	
}
