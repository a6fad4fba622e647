/*
 * Gathers the app, device and locale snapshot that each saved record carries. The BaseModel
 * constructor builds AppInfo, DeviceInfo and MiscInfo in that order. Each nested class fills its
 * public fields once, in its own constructor, from PackageManager, Build, StatFs, InputDevice and
 * the lordalia helper classes. Nothing is refreshed later, so the values reflect the moment the
 * record was made, and Gson turns the field names straight into JSON keys.
 */
package com.lordalia.analysis.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.view.InputDevice;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.net.AnalysiNetworkUtils;
import com.lordalia.analysis.utils.AnalysiDeviceState;
import com.lordalia.analysis.utils.AnalysiFileUtils;
import com.lordalia.analysis.utils.AnalysiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseModel {
	public AppInfo app_info;
	public DeviceInfo device_info;
	public MiscInfo misc_info;

	protected BaseModel(Context context) {
		// All three builds share one try, so if AppInfo throws NameNotFoundException, device_info
		// and misc_info also stay null. An exception in DeviceInfo leaves misc_info null.
		try {
			app_info = new AppInfo(context);
			device_info = new DeviceInfo(context);
			misc_info = new MiscInfo(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final class AppInfo {
		public String app_id, label, channel;
		public String version_name, package_name;
		public int version_Code;

		/**
		 * Both lookups use this app's own package name with flags 0, while app_id and channel come
		 * from static getters on Analysis rather than from the package.
		 */
		public AppInfo(Context context) throws PackageManager.NameNotFoundException {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			app_id = Analysis.getStvAppID();
			label = pm.getApplicationLabel(ai).toString();
			version_name = pinfo.versionName;
			version_Code = pinfo.versionCode;
			package_name = context.getPackageName();
			channel = Analysis.getChannel();
		}
	}

	public static final class DeviceInfo {
		public String device_id, mac_address, model, cpu_info, os, os_version;
		public String device_board, device_brand, device_manufacturer, device_manuid, device_name;
		public long device_manutime;
		public Resolution resolution;

		public List<MountsStorage> mounts_storages;
		public GPUInfo gpu_info;

		public List<Gamepad> gamepads;

		/**
		 * Hardware ids, model and CPU text come from AnalysiDeviceState. The Build fields are
		 * copied as they are, and os is fixed to "Android".
		 */
		public DeviceInfo(Context context) {
			device_id = AnalysiDeviceState.get(context).getPhoneId();
			mac_address = AnalysiDeviceState.getMacAddress(context);
			model = AnalysiDeviceState.getTvModelWithoutSpacing();
			cpu_info = AnalysiDeviceState.readCPUinfo();
			os = "Android";
			os_version = Build.VERSION.RELEASE;
			resolution = new Resolution(context);
			device_board = android.os.Build.BOARD;
			device_brand = android.os.Build.BRAND;
			device_manufacturer = android.os.Build.MANUFACTURER;
			device_manuid = android.os.Build.ID;
			device_manutime = android.os.Build.TIME;
			device_name = android.os.Build.MODEL;
			// The no-argument constructor leaves all four GL strings null, so gpu_info carries no
			// values unless they are set later.
			gpu_info = new GPUInfo();
			List<String> devArray = AnalysiFileUtils.scanDevMounts();
			// mounts_storages is created only when scanDevMounts returns at least one path, so
			// with no mounts it stays null and is left out of the JSON instead of being an empty
			// list.
			for (int i = 0; i < devArray.size(); i++) {
				if (mounts_storages == null) {
					mounts_storages = new ArrayList<MountsStorage>();
				}
				mounts_storages.add(new MountsStorage(devArray.get(i)));
			}

			int[] deviceIds = InputDevice.getDeviceIds();
			// Only devices that AnalysiUtils.isGamepad accepts are kept, and as with mounts the
			// gamepads list stays null when none is found.
			for (int deviceId : deviceIds) {
				InputDevice device = InputDevice.getDevice(deviceId);
				if (AnalysiUtils.isGamepad(device)) {
					if (gamepads == null) {
						gamepads = new ArrayList<Gamepad>();
					}
					gamepads.add(new Gamepad(device));
				}
			}
		}

		public static final class Gamepad {
			public String descriptor = "";
			public String name;

			@SuppressLint("NewApi")
			public Gamepad(InputDevice device) {
				// getDescriptor is read only when isKeyAdaptableMinVersion holds, which is why the
				// NewApi lint warning is suppressed; otherwise descriptor keeps its initial value.
				if (AnalysiUtils.isKeyAdaptableMinVersion()) {
					descriptor = device.getDescriptor();
				}
				name = device.getName();
			}

		}

		public static final class GPUInfo {
			public String gl_renderer, gl_vendor, gl_version, gl_extensions;

			public GPUInfo() {

			}

			/**
			 * Lets a caller supply the four GL strings directly.
			 */
			public GPUInfo(String gl_renderer, String gl_vendor, String gl_version, String gl_extensions) {
				this.gl_renderer = gl_renderer;
				this.gl_vendor = gl_vendor;
				this.gl_version = gl_version;
				this.gl_extensions = gl_extensions;
			}
		}

		public static final class MountsStorage {
			public long free, total;

			@SuppressWarnings("deprecation")
			public MountsStorage(String mountsDir) {
				File path = new File(mountsDir);
				StatFs stat = new StatFs(path.getPath());
				// Sizes are in bytes, block size times block count, worked in long because
				// blockSize is long; for example, 4096-byte blocks with 1000 available give free =
				// 4,096,000.
				long blockSize = stat.getBlockSize();
				free = blockSize * stat.getAvailableBlocks();
				total = blockSize * stat.getBlockCount();
			}
		}

		public static final class Resolution {
			public int width, height;

			public Resolution(Context context) {
				// The array must have at least two entries, width first and height second.
				int[] widthHeight = AnalysiDeviceState.getResolution(context);
				width = widthHeight[0];
				height = widthHeight[1];
			}
		}
	}

	public static final class MiscInfo {
		public String time_zone, language, access_type, country;

		public MiscInfo(Context context) {
			// time_zone is the default zone's display name, not its id, and access_type is the
			// enum constant name returned by getNetworkState.
			time_zone = TimeZone.getDefault().getDisplayName();
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
			access_type = AnalysiNetworkUtils.getNetworkState(context).name();
		}
	}

}
