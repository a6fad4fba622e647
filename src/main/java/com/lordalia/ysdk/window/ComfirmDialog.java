/*
 * Runs the app-update dialog: it picks a landscape or portrait layout, checks the network, and
 * then either starts polling the CheckUpdateDownloader singleton at once (Wi-Fi or Ethernet) or
 * waits for the user to choose. Polling is a self-rescheduling message on MyHandler every DURATION
 * ms, and each tick reads the shared update state to refresh progress, size, speed and remaining
 * time. setStatus switches the screen between downloading, error, mobile-network and finished
 * states, and the finished state launches the package installer for the file given to
 * setCompleteFile. Dismissing clears every queued message, resets the downloader state and reports
 * how long the dialog stayed open.
 */
package com.lordalia.ysdk.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.CheckUpdateDownloader;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.utils.ScreenUtil;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载更新对话框
 */
public class ComfirmDialog extends Dialog implements View.OnFocusChangeListener {

	
	/**
	 * The only message MyHandler acts on; each one triggers a progress refresh and, unless
	 * stopped, schedules the next one.
	 */
	private static final int UPDATE_PROGRESS = 0;
	/**
	 * Polling interval in ms; getCurrentSpeed also treats it as the time between two samples when
	 * turning bytes into KB/s.
	 */
	private static final int DURATION = 331;

	/**
	 * Number of per-tick byte deltas collected before an averaged speed is shown, so the speed
	 * text changes on every fourth tick.
	 */
	private static final int SPEED_COUNT = 3;
	/**
	 * Status codes understood by setStatus; any other value is ignored there.
	 */
	public static final int NET_ERROR = 1;
	public static final int NO_STROAGE = 2;
	public static final int DOWNLOADING = 3;
	public static final int NET_MOBILE = 4;
	public static final int DOWNLOAD_COMPLETE = 5;
	
	public static final int SPEED_TIME = 6;
	/**
	 * Delayed auto-install posted by complete(); kept in a field so the install button can cancel
	 * it before installing by hand.
	 */
	private InstallRunnable installRunnable;
	/**
	 * Set once the download is finished; from then on the back key triggers the double-press exit.
	 */
	private boolean hasComplete;
	/**
	 * APK handed to the installer; setCompleteFile must be called before installNow runs.
	 */
	private File apkFile;

	private ImageView iv_icon;
	private TextView tv_update_name;
	private TextView tv_last_time;
	private TextView tv_current_size;
	private TextView tv_total_size;
	private TextView tv_speed;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	private Button btn_clear_app;
	private Button btn_exist;
	private Button btn_go_on;
	private ComfirmCallback callback;
	private MyHandler handler;
	private Context context;
	private TextView tv_update_title;


	public interface ComfirmCallback{
		public void cancle();
		public void goOn();
		public void setting(int type);
	}
	private PercentLinearLayout ll_btn_box;
	private List<Float> speeds;
	/**
	 * Byte deltas since the previous tick, at most SPEED_COUNT of them, emptied each time an
	 * average is taken.
	 */
	private List<Float> currentSizes;
	/**
	 * Downloaded length seen on the previous tick, used to turn the cumulative length into a
	 * per-tick delta.
	 */
	private float lastTimeSize=0f;
	private int status;

	/**
	 * Read by MyHandler to decide whether to schedule the next tick.
	 */
	public int progress;
	private Context mContext;
	/**
	 * Time of the last back press after completion; it starts at 0, so the first press only shows
	 * the toast.
	 */
	private long mExitTime;
	private long startStay;

	private SDKInterface sdkInterface;
	
	public ComfirmDialog(Context context,ComfirmCallback callback) {
		super(context);
		this.mContext = context;
		try {
			// If the context does not implement SDKInterface, the ClassCastException is swallowed
			// and sdkInterface stays null, which is still passed to every analytics call.
			this.sdkInterface = (SDKInterface) this.mContext;
		} catch (Throwable e) {
			;
		}

		this.callback  =callback;
		this.context  =context;
		this.speeds = new ArrayList<>();
		this.currentSizes  = new ArrayList<>();
		// The handler and install runnable must exist before initNetStatus, which can start
		// polling straight away through performClick.
		handler = new MyHandler(this);
		installRunnable = new InstallRunnable();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the back key alone never closes the dialog; dispatchKeyEvent handles
		// back after completion.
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
		// The landscape or portrait layout is chosen once, at construction time.
		View layout = View.inflate(context,
                ResourceUtil.getLayoutId(context, ScreenUtil.isLandscapeOrientation(this.getContext()) ?
						"layout_confirm":"layout_confirm_portrait"), null);
		setContentView(layout);
		initView(layout);

		// Views must be bound before listeners are attached, and listeners before initNetStatus
		// drives setStatus and possibly a click.
		initEvent();
		initNetStatus();
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startStay = System.currentTimeMillis();
			}
		});
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ComfirmDialog.this.endUpdate();
				// Milliseconds between show and dismiss, cast to int for the analytics event.
				int diffTime = (int)(System.currentTimeMillis() - startStay);
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_stay_length", diffTime);
			}
		});
	}
	/**
	 * Records the status and reshapes the screen; the error, no-storage and mobile-network cases
	 * break out to endUpdate, which stops polling and resets the downloader, while DOWNLOADING
	 * leaves polling running and DOWNLOAD_COMPLETE hands over to complete().
	 */
	public void setStatus(int status){
		this.status =status;
		switch (status) {
		case DOWNLOADING:
			tv_last_time.setVisibility(View.VISIBLE);
			ll_btn_box.setVisibility(View.INVISIBLE);
			return;
		case NO_STROAGE:
			tv_last_time.setVisibility(View.INVISIBLE);
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.GONE);
			btn_clear_app.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			break;
		case NET_ERROR:
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.VISIBLE);
			btn_clear_app.setText("设置网络");
			btn_clear_app.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the system Wi-Fi settings screen through its action string.
							Intent intent = new Intent("android.settings.WIFI_SETTINGS");

							context.startActivity(intent);
						}
					});

			tv_speed.setText("网络连接失败，\u8BF7\u68C0\u67E5\u7f51\u7edc");

			btn_clear_app.setFocusable(true);

			tv_last_time.setVisibility(View.INVISIBLE);
			break;
		case NET_MOBILE:
			// Shows the button box so the user can choose to continue or exit on a mobile
			// connection.
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.GONE);
			tv_speed.setText("您正在使用移动网络");
			tv_last_time.setVisibility(View.INVISIBLE);
			break;
		case DOWNLOAD_COMPLETE:
			complete();
			return;
		default:
			return;
		}
		endUpdate();
	}
	/**
	 * 初始化右侧按钮
	 */
	private void initEvent() {
		btn_clear_app.setOnFocusChangeListener(this);
		btn_exist.setOnFocusChangeListener(this);
		btn_go_on.setOnFocusChangeListener(this);
		btn_exist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed only when a callback exists; the click event is reported
				// either way.
				if(callback!=null) {
					callback.cancle();
					ComfirmDialog.this.dismiss();
				}


				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_clicked");
			}
		});
		btn_go_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue notifies the callback, switches to the downloading screen and starts
				// the polling loop; without a callback only the event is reported.
				if(callback!=null) {
					callback.goOn();
					ComfirmDialog.this.setStatus(DOWNLOADING);
					startUpdate();
				}
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_clicked");
			}
		});
	}

	private void initNetStatus() {

		NetworkUtils.NetworkState netStatus = NetworkUtils.getNetworkState(this.context);
		int status = 0;
		if(netStatus == NetworkUtils.NetworkState.NETWORN_NONE){
			status  = NET_ERROR;
		}else if(netStatus == NetworkUtils.NetworkState.NETWORN_WIFI || netStatus==NetworkUtils.NetworkState.ETHERNET){
			status  = DOWNLOADING;
			setStatus(status);
			btn_go_on.performClick();
			return;
		}else{
			status  = NET_MOBILE;
		}
		setStatus(status);
	}

	/**
	 * 初始化控件
	 * 
	 * @param layout
	 */
	private void initView(View layout) {

		tv_progress = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_progress"));
		tv_speed = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_speed"));
		tv_current_size = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_current_size"));
		tv_total_size = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_total_size"));
		tv_update_name = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_update_name"));
		tv_last_time = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_last_time"));
		tv_update_title = (TextView) layout.findViewById(ResourceUtil.getId(context, "tv_update_title"));
		btn_clear_app = (Button) layout.findViewById(ResourceUtil.getId(context, "btn_clear_app"));
		btn_exist = (Button) layout.findViewById(ResourceUtil.getId(context, "btn_exist"));
		btn_go_on = (Button) layout.findViewById(ResourceUtil.getId(context, "btn_go_on"));
		pb_progress = (ProgressBar) layout.findViewById(ResourceUtil.getId(context,"pb_progress"));
		ll_btn_box = (PercentLinearLayout) layout.findViewById(ResourceUtil.getId(context, "ll_btn_box"));
		iv_icon = (ImageView) layout.findViewById(ResourceUtil.getId(context,"iv_icon"));
		tv_update_name.setText(DeviceState.getAppName(mContext)+"（");
		Drawable appIcon = DeviceState.getAppIcon(mContext);
		if(appIcon != null){
			iv_icon.setImageDrawable(appIcon);
		}

	}
	/**
	 * 完成
	 */
	private void complete(){
		// Stops polling and clears anything queued before the final refresh, so no later tick
		// overwrites the finished screen.
		handler.removeCallbacksAndMessages(null);
		hasComplete = true;
		// One last read of the shared state so the bar, percentage and size match the finished
		// download.
		getDownloadProgress();
		setDownloadSize(CheckUpdateDownloader.getInstance().getUpdateState().currentLength);
		tv_speed.setText("已完成");
		tv_update_title.setText("下载完成");

		tv_last_time.setVisibility(View.INVISIBLE);
		ll_btn_box.setVisibility(View.VISIBLE);
		btn_go_on.setVisibility(View.INVISIBLE);
		btn_exist.setVisibility(View.INVISIBLE);
		btn_clear_app.setVisibility(View.VISIBLE);
		
		btn_clear_app.setText("立即安装");
		btn_clear_app.setFocusable(true);
		btn_clear_app.setFocusableInTouchMode(true);
		btn_clear_app.requestFocus();
		// Installs automatically after 400 ms unless the install button is pressed first.
		handler.postDelayed(installRunnable, 400);
		
		btn_clear_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending auto-install so the installer is not launched twice.
				handler.removeCallbacks(installRunnable);
				installNow();
			}
		});
		
	}
	/**
	 * Always two decimals, e.g. 1.5 becomes "1.50"; DecimalFormat uses the default locale's
	 * decimal separator.
	 */
	private String formateSize(float size) {
		DecimalFormat formater = new java.text.DecimalFormat("0.00");
		return formater.format(size);
	}
	/**
	 * Turns the cumulative downloaded length into a display speed by averaging per-tick deltas
	 * over SPEED_COUNT ticks, then also refreshes the remaining time, percentage and size text.
	 */
	private void getCurrentSpeed(CheckUpdateDownloader.UpdateState updateState) {
		float currentSize = updateState.currentLength;
		float fileSize = updateState.fileLength;
		float currentSizeTemp = currentSize-lastTimeSize;
		lastTimeSize  = currentSize;
		// The first three ticks only store deltas; the fourth averages them, discards its own
		// delta (lastTimeSize is still updated) and starts a new round.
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
			// Bytes per tick to KB/s: deltas of 102400, 122880 and 143360 bytes average 122880
			// bytes = 120 KB per 331 ms, so 120/331*1000 ≈ 362.54 KB/s; above 1024 KB/s it is
			// shown in MB/s.
			float speed = preSize/1024/DURATION*1000;
			String speedStr = speed>1024?formateSize(speed /1024)+ "MB/s" : formateSize(speed)+ "KB/s";
			tv_speed.setText(speedStr);
			float lastSize = fileSize-currentSize;

			// Remaining KB divided by KB/s gives seconds, e.g. 10240 KB left at 362.54 KB/s is
			// about 28.2, passed on as 28; a zero speed skips the update to avoid dividing by
			// zero.
			if (speed > 0) setLastTime(lastSize/1024/speed);
			tv_progress.setText(updateState.buildProgressInt()+"%");
			setDownloadSize(currentSize);


		}
	}

	/**
	 * 下载完成后，连按两次返回键退出程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on ACTION_UP only, so one press counts once; before completion the key goes to the
		// default handling.
		if (isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (hasComplete) {
					exit();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private void exit(){
		// A second press within 2000 ms of the toast ends the whole process; otherwise the toast
		// is shown again and the timer restarts.
		if((System.currentTimeMillis() - mExitTime) > 2000){
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		}else{
			System.exit(0);
		}
	}
	/**
	 * 更新进度条信息
	 */
	public void getDownloadProgress(){
		// Returns without touching the views while the downloader has no state.
		CheckUpdateDownloader.UpdateState updateState = CheckUpdateDownloader.getInstance().getUpdateState();
		if(updateState==null){
			return;
		}
		int value = updateState.buildProgressInt();
		LOG.i("progress",value+"");
		// 1048576 bytes per MB, e.g. 52428800 bytes shows "/50.00MB".
		float currentFileSize = 	updateState.fileLength/1048576f;
		getCurrentSpeed(updateState);
		tv_total_size.setText("/"+formateSize(currentFileSize)+"MB");
		tv_progress.setText(value+"%");
		pb_progress.setProgress(value);
	}
	/**
	 * 设置更新完成的文件路径
	 * @param apkFile
	 */
	public void setCompleteFile(File apkFile){
		this.apkFile = apkFile;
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
	 * 设置更新的文件大小
	 * @param currentLength
	 */
	private void setDownloadSize(float currentLength) {
		tv_current_size.setText(formateSize(currentLength/1024/1024)+ "MB");
	}

	private class InstallRunnable implements Runnable{

		@Override
		public void run() {
			installNow();
		}
		
	}
	@SuppressLint("NewApi")
	/**
	 * 更新之后的安装方式
	 */
	private void installNow() {
		Uri data;
		// From Android N on, file Uris cannot be passed to other apps, so a FileProvider Uri under
		// the package's ".fileprovider" authority is used together with a read grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			data = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider", apkFile);
		} else {
			data = Uri.fromFile(apkFile);
		}
		Intent intent = new Intent();
		// NEW_TASK lets the installer start even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		}
		// The package-archive MIME type routes the view intent to the system installer.
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 启动更新
	 */
	private void startUpdate() {
		handler.sendEmptyMessage(UPDATE_PROGRESS);
	}

	/**
	 * dismiss对话框时停止更新
	 */
	private void endUpdate() {
		// Removes every queued tick and any pending auto-install before resetting the shared
		// downloader state.
		handler.removeCallbacksAndMessages(null);
		CheckUpdateDownloader.getInstance().resetState();
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a closed dialog
	 * alive; once it is collected the loop stops.
	 */
	public static class MyHandler extends Handler{
		WeakReference<ComfirmDialog> weakReference;
		private MyHandler(ComfirmDialog comfirmDialog)
		{
			weakReference = new WeakReference<>(comfirmDialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PROGRESS:{
				ComfirmDialog dialog = weakReference.get();
				if(dialog!=null) {
					dialog.getDownloadProgress();
					// Schedules the next tick unless progress reads 100; complete() and
					// endUpdate() also end the loop by clearing the queue.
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

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is reported; the event name depends on which of the three buttons it
		// is.
		if(hasFocus){
			if (v == this.btn_clear_app) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_clear_app_selected");
			} else if (v == this.btn_exist) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_selected");
			} else if (v == this.btn_go_on) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_selected");
			}
		}
	}
}
