/*
 * Displays the progress of the UpdateDownloader singleton in a full-screen, non-cancelable dialog.
 * Showing posts the first UPDATE_PROGRESS message; MyHandler then calls getDownloadProgress every
 * DURATION ms, and each call refreshes the bar, sizes, speed and remaining time from the shared
 * update state. When the percentage reaches 100, the progress field stops the loop and complete()
 * switches to the finished view once. Dismissing clears any queued work and reports how long the
 * dialog was shown.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.UpdateDownloader;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows UpdateDownloader progress. Polling runs from show until 100% or dismiss, and the dialog
 * closes itself 1 s after reaching 100%.
 */
public class DownloadPluginDialog extends Dialog{

	private static final int UPDATE_PROGRESS = 0;

	private static final int DURATION = 331;

	private static final int SPEED_COUNT = 3;
	public  static final int SPEED_TIME = 3;

	/**
	 * Guards complete() so the finished text and the delayed dismiss are set up only once.
	 */
	private boolean hasComplete;

	private ImageView iv_icon;
	private TextView tv_update_name;
	private TextView tv_last_time;
	private TextView tv_current_size;
	private TextView tv_total_size;
	private TextView tv_speed;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	private Button btn_reset;
	private Button btn_exist;
	private Button btn_go_on;
	private MyHandler handler;
	private List<Float> speeds;
	/**
	 * Byte deltas since the previous tick, at most SPEED_COUNT of them, emptied each time an
	 * average is taken.
	 */
	private List<Float> currentSizes;
	private float lastTimeSize=0f;
	/**
	 * Latest whole percentage, written on each tick and read by MyHandler; the value 100 ends the
	 * loop.
	 */
	public int progress;
	private Context mContext;
	private long startStay;
	private SDKInterface sdkInterface;

	public DownloadPluginDialog(Context context) {
		super(context);
		this.mContext = context;
		try {
			// If the context does not implement SDKInterface, the exception is swallowed and
			// analytics calls receive null.
			this.sdkInterface = (SDKInterface) this.mContext;
		} catch (Throwable e) {
			;
		}
		this.speeds = new ArrayList<>();
		this.currentSizes  = new ArrayList<>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getWindow().setWindowAnimations(-1); // 取消window自带动画
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		View layout = View.inflate(context,ResourceUtil.getLayoutId(context, "layout_download_plugin"), null);
		setContentView(layout);
		initView(layout);
		// Created before the show listener, which posts the first tick through it.
		handler = new MyHandler(this);
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Polling starts every time the dialog is shown, not at construction.
				handler.sendEmptyMessage(UPDATE_PROGRESS);
				startStay = System.currentTimeMillis();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears pending ticks and the delayed dismiss posted by complete().
				handler.removeCallbacksAndMessages(null);
				int diffTime = (int)(System.currentTimeMillis() - startStay);
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_PLUGIN_stay_length", diffTime);
			}
		});

	}


	/**
	 * 初始化控件
	 *
	 * @param layout
	 */
		private void initView(View layout) {

			tv_progress = (TextView) layout.findViewById(ResourceUtil.getId(getContext(), "tv_progress"));
			tv_speed = (TextView) layout.findViewById(ResourceUtil.getId(getContext(),"tv_speed"));
			tv_current_size = (TextView) layout.findViewById(ResourceUtil.getId(getContext(), "tv_current_size"));
			tv_total_size = (TextView) layout.findViewById(ResourceUtil.getId(getContext(), "tv_total_size"));
			tv_last_time = (TextView) layout.findViewById(ResourceUtil.getId(getContext(),"tv_last_time"));
			tv_update_name = (TextView) layout.findViewById(ResourceUtil.getId(getContext(), "tv_update_name"));
			btn_reset = (Button) layout.findViewById(ResourceUtil.getId(getContext(),"btn_reset"));
			btn_exist = (Button) layout.findViewById(ResourceUtil.getId(getContext(), "btn_exist"));
			btn_go_on = (Button) layout.findViewById(ResourceUtil.getId(getContext(), "btn_go_on"));
			pb_progress = (ProgressBar) layout.findViewById(ResourceUtil.getId(getContext(), "pb_progress"));
			iv_icon = (ImageView) layout.findViewById(ResourceUtil.getId(getContext(), "iv_icon"));
            tv_update_name.setText(DeviceState.getAppName(mContext)+"资源（");
            Drawable appIcon = DeviceState.getAppIcon(mContext);
            if(appIcon != null){
                iv_icon.setImageDrawable(appIcon);
            }

		}

		/**
		 * 完成
		 */
		private void complete(){
			hasComplete = true;
			// Runs after getCurrentSpeed in the same tick, so this text replaces the size just
			// written, and no later tick overwrites it because progress is already 100.
			tv_current_size.setText("更新成功");

			tv_last_time.setVisibility(View.INVISIBLE);
			tv_speed.setVisibility(View.INVISIBLE);
			tv_total_size.setVisibility(View.GONE);

			// Closes the dialog one second after completion; onDismiss then clears the handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			},1000);
		}

		private String formateSize(float size) {
		DecimalFormat formater = new java.text.DecimalFormat("0.00");
		return formater.format(size);
	}
	/**
	 * Averages three per-tick byte deltas into a speed: 2048 KB per 331 ms tick gives
	 * 2048/331*1000 ≈ 6187.31 KB/s, which exceeds 1024 and is shown as "6.04MB/s"; the averaging
	 * tick's own delta is not stored.
	 */
	private void getCurrentSpeed(UpdateDownloader.UpdateState updateState) {
		float currentSize = updateState.currentLength;
		float fileSize = updateState.fileLength;
		float currentSizeTemp = currentSize-lastTimeSize;
		lastTimeSize  = currentSize;
		if (currentSizes.size() < SPEED_COUNT) {
			currentSizes.add(currentSizeTemp);
		} else {

			float totalCurrentSize = 0;
			for (float sizetemp : currentSizes) {
				totalCurrentSize += sizetemp;
			}
			currentSizes.clear();
			float preSize = totalCurrentSize/SPEED_COUNT;
			LOG.i("wj", "preSize:" + preSize +" totalCurrentSize:"+totalCurrentSize);
			float speed = preSize/1024/DURATION*1000;
			String speedStr = speed>1024?formateSize(speed /1024)+ "MB/s" : formateSize(speed)+ "KB/s";
			tv_speed.setText(speedStr);
			float lastSize = fileSize-currentSize;

			if (speed > 0) setLastTime(lastSize/1024/speed);
			tv_progress.setText(updateState.buildProgressInt()+"%");
			tv_current_size.setText(formateSize(currentSize/1024/1024)+ "MB");


		}
	}

	/**
	 * 更新进度条信息
	 */
	public void getDownloadProgress(){
		UpdateDownloader.UpdateState updateState = UpdateDownloader.getInstance().getUpdateState();
		LOG.i("progress",updateState.buildProgressInt()+"");
		// progress is set before the views are updated, so MyHandler sees this tick's value as
		// soon as the call returns.
		progress = updateState.buildProgressInt();
		getCurrentSpeed(updateState);
		float currentFileSize = 	updateState.fileLength/1048576f;
		tv_total_size.setText("/"+formateSize(currentFileSize)+"MB");
		pb_progress.setProgress(updateState.buildProgressInt());
		// hasComplete keeps the finished view and dismiss timer from being set up again.
		if(updateState.buildProgressInt()==100 && !hasComplete){
			complete();
		}

	}

	/**
	 * 设置预计剩余时间
	 * @param lastTime
	 */
	private void setLastTime(float lastTime){
		tv_last_time.setText("预计还需要" +Global.lastTime((int)lastTime));
		LOG.i("剩余时间",lastTime+"");
	}

	/**
	 * Static with a weak reference, so pending ticks do not keep a closed dialog alive.
	 */
	public static class MyHandler extends Handler{
		WeakReference<DownloadPluginDialog> weakReference;
		private MyHandler(DownloadPluginDialog dialog)
		{
			weakReference = new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PROGRESS:{
				DownloadPluginDialog dialog = weakReference.get();
				if(dialog!=null) {
					dialog.getDownloadProgress();
					// Stops rescheduling once progress reaches 100, which leaves complete()'s
					// delayed dismiss as the only queued work.
					if(dialog.progress!=100) {
						sendEmptyMessageDelayed(UPDATE_PROGRESS, DURATION);
					}
				}
				break;
			}
			default:
				break;
			}
		}

	}

	
}
