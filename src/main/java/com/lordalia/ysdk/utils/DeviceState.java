/*
 * Collects device, app, screen, memory, storage and network facts from Android system services,
 * Build fields, /proc/meminfo and package metadata. Most methods are static and take a Context on
 * each call. The instance methods work through the single object from get(), which holds the first
 * Context passed in. Screen inches and aspect ratio both start from getRealScreenSize. The two id
 * methods share the PHONE_STATE_ID preference, so a UUID generated once is reused by later calls.
 */
package com.lordalia.ysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class DeviceState {
	/**
	 * Preference key under which a generated fallback device id is stored and read back by
	 * getDeviceId and getPhoneId.
	 */
	public static final String PHONE_STATE_ID = "PHONE_STATE_ID";
	public static final int PHONE_TYPE_SIP = 3;
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;
	/**
	 * Context from the first call to get(); used only by the instance methods.
	 */
	private Context mContext;
	private static DeviceState instance;
	private static final String TAG = "DeviceState";
	private static final String MEM_INFO_PATH = "/proc/meminfo";

	private DeviceState(Context context) {
		this.mContext = context;
	}

	/**
	 * The first caller's Context is kept for the life of the instance; Context arguments passed on
	 * later calls are ignored.
	 */
	public static DeviceState get(Context context) {
		if (instance == null)
			instance = new DeviceState(context);
		return instance;
	}

	/**
	 * Returns null if the package lookup or icon load throws.
	 */
	public static Drawable getAppIcon(Context context) {
		try {
			// 获取packagemanager
			PackageManager packageManager = context.getPackageManager();
			return packageManager.getApplicationInfo(
					context.getPackageName(), 0).loadIcon(packageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null instead of throwing when the label cannot be loaded.
	 */
	public static String getAppName(Context context) {
		try {
			// 获取包管理
			PackageManager packageManager = context.getPackageManager();
			return packageManager.getApplicationInfo(
					context.getPackageName(), 0).loadLabel(packageManager)
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Commas are stripped from the hardware and processor strings. The processor name is appended
	 * only when hardware is empty, and only when a core list exists. With no core list, the result
	 * is just the hardware text, possibly empty.
	 */
	public static String getCpuString() {
		CpuInfo.Cpu cpu = CpuInfo.getInstance().getCpu();
		StringBuilder builder = new StringBuilder();
		String hardware = cpu.getHardware().replace(",", "");
		String processor = cpu.getProcessor().replace(",", "");
		builder.append(hardware);
		List cpuCores = cpu.getCpuCores();

		if (cpuCores != null) {
			if (TextUtils.isEmpty(hardware)) {
				builder.append(processor);
			}
			builder.append(" ");
			builder.append("Cores ").append(cpuCores.size())
					.append(" ").append(CpuInfo.getInstance().getMaxCpu())
					.append("GHz");
		}
		return builder.toString();
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	/**
	 * Sizes come from the data partition as block size times block count, formatted for display.
	 * For "useredSpace" it is total minus available blocks. Any spaceType other than the three
	 * handled keys returns the empty string.
	 */
	public static String getInternalSpace(Context context,
			String spaceType) {
		String rootPath = Environment.getDataDirectory().getPath();
		Log.d("DeviceState", "root path is " + rootPath);
		StatFs statFs = new StatFs(rootPath);

		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		long blocks = statFs.getBlockCount();
		String result = "";
		switch (spaceType) {
		case "totalSpace":
			result = Formatter.formatFileSize(context, blockSize * blocks);
			break;
		case "useredSpace":
			blocks -= availableBlocks;
			result = Formatter.formatFileSize(context, blockSize * blocks);
			break;
		case "availableSpace":
			blocks = availableBlocks;
			result = Formatter.formatFileSize(context, blockSize * blocks);
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Scans /proc/meminfo for the first line containing memInfoKey. The second whitespace field is
	 * taken as kB and multiplied by 1024; for example "MemTotal: 3911236 kB" gives 4005105664
	 * bytes before formatting. Returns null on a read failure.
	 */
	public static String getMemInfoIype(Context context, String memInfoKey) {
		try {
			FileReader fileReader = new FileReader(MEM_INFO_PATH);
			BufferedReader reader = new BufferedReader(
					fileReader);
			String line;
			do {
				line = reader.readLine();
			} while ((line != null) && (!line.contains(memInfoKey)));

			String[] fields = line.split("\\s+");
			long length = Long.parseLong(fields[1]) * 1024;
			Log.i(TAG, "length: " + length);
			reader.close();
			return Formatter.formatFileSize(context, length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Greatest common divisor by repeated subtraction: gcd(1920, 1080) steps down through
	 * (840,1080), (240,840) and so on to (120,120), giving 120.
	 */
	private static int gcd(int a, int b) {
		if (a == b) {
			return a;
		}
		int larger = a > b ? a : b;
		int smaller = a < b ? a : b;
		return gcd(larger - smaller, smaller);
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneSDK() {
		return Build.VERSION.SDK;
	}

	/**
	 * 可用内存，单位字节
	 */
	public static long getFreeMemoryLong(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * 总内存（/proc/meminfo 的 MemTotal），单位字节，读不到为 0
	 */
	public static long getTotalMemoryByConfig() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(MEM_INFO_PATH));
			String line;
			do {
				line = reader.readLine();
			} while ((line != null) && (!line.contains("MemTotal")));
			reader.close();
			return Long.parseLong(line.split("\\s+")[1]) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 设备支持的 OpenGL ES 版本，如 "2.0"
	 */
	public static String getMaxOpenGlVersion(Context context) {
		ConfigurationInfo info = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
		return info.getGlEsVersion();
	}

	/**
	 * Starts from the display metrics, then tries getRawWidth/getRawHeight and then getRealSize by
	 * reflection. Each later call that succeeds overwrites the earlier values, and each failure is
	 * ignored, so the last method that works decides. Returns {width, height} in pixels.
	 */
	public static int[] getRealScreenSize(Context context) {
		int[] size = new int[2];
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		try {
			Method getRawWidth = Display.class.getMethod("getRawWidth");
			width = ((Integer) getRawWidth.invoke(display)).intValue();
			Method getRawHeight = Display.class.getMethod("getRawHeight");
			height = ((Integer) getRawHeight.invoke(display)).intValue();
		} catch (Exception e) {
		}
		try {
			Point point = new Point();
			Method getRealSize = Display.class.getMethod("getRealSize",
					new Class[] { Point.class });
			getRealSize.invoke(display, new Object[] { point });
			width = point.x;
			height = point.y;
		} catch (Exception e) {
		}
		size[0] = width;
		size[1] = height;
		return size;
	}

	/**
	 * Diagonal in inches: each pixel size is divided by its own axis dpi. For example, 1080x1920
	 * at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.589.
	 */
	public static double getScreenInches(Context context) {
		int[] size = getRealScreenSize(context);
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		return Math.sqrt(Math.pow(size[0] / metrics.xdpi, 2.0D)
				+ Math.pow(size[1] / metrics.ydpi, 2.0D));
	}

	public static double getScreenInchesFormate(Context context) {
		double inches = getScreenInches(context);
		// ROUND_UP rounds away from zero at two decimals, so 4.5894 becomes 4.59.
		return new BigDecimal(inches).setScale(2, BigDecimal.ROUND_UP).doubleValue();
	}

	/**
	 * Reduces the real pixel size by its gcd, for example 1080x1920 becomes "9:16".
	 */
	public static String getScreenScale(Context context) {
		int[] size = getRealScreenSize(context);
		int divisor = gcd(size[0], size[1]);
		return size[0] / divisor + ":" + size[1] / divisor;
	}

	public static String getTotalMemory(Context context) {
		return getMemInfoIype(context, "MemTotal");
	}

	/**
	 * Joins manufacturer and model with "_" after replacing their spaces with underscores.
	 */
	public static String getTvBoxInfo() {
		return getTvFacturerWithoutSpacing() + "_"
				+ getTvModelWithoutSpacing();
	}

	public static String getTvFacturerWithoutSpacing() {
		return Build.MANUFACTURER.replaceAll(" ", "_");
	}

	public static String getTvModelWithoutSpacing() {
		return Build.MODEL.replaceAll(" ", "_");
	}

	/**
	 * Returns 0 if the package info cannot be read.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context
					.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}

	public static boolean hasCameraFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	public static boolean hasGpsFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_LOCATION_GPS);
	}

	public static boolean hasTelethonyFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TELEPHONY);
	}

	private String intToIp(int ip) {
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
				+ (0xFF & ip >> 16) + "." + (ip >> 24 & 0xFF);
	}

	/**
	 * Counts as a phone only when the camera, GPS and telephony features are all present.
	 */
	public static boolean isPhoneDevice(Context context) {
		boolean hasCamera = hasCameraFeature(context);
		LOG.i("dbg", "hasCameraFeature = " + hasCamera);
		boolean hasGps = hasGpsFeature(context);
		LOG.i("dbg", "hasGpsFeature = " + hasGps);
		boolean hasTelephony = hasTelethonyFeature(context);
		LOG.i("dbg", "hasTelethonyFeature = " + hasTelephony);

		return (hasCamera) && (hasGps) && (hasTelephony);
	}

	/**
	 * Maps TelephonyManager network type codes to short lowercase names; any code not listed
	 * returns "unknown".
	 */
	public static String mobileNetType2String(int networkType) {
		String result = "unknown";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = "lte";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = "ehrpd";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = "hspap";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = "umts";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = "cdma";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = "edge";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = "evdo_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = "evd0_a";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = "gprs";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = "hsdpa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = "hspa";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = "hsupa";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = "1xrtt";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = "iden";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = "evdo_b";
			break;
		}
		return result;
	}

	/**
	 * The SIP case uses this class's own PHONE_TYPE_SIP constant; other codes return "unknown".
	 */
	public static String phoneType2String(int phoneType) {
		String result = "unknown";
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			result = "cdma";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			result = "gsm";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			result = "none";
			break;
		case PHONE_TYPE_SIP:
			result = "sip";
			break;
		}
		return result;
	}

	/**
	 * Prefers ANDROID_ID but clears one fixed value. When the result is empty or "0", it uses the
	 * id stored under PHONE_STATE_ID, or creates a random UUID and saves it, so later calls return
	 * the same value. The result is cut to 15 characters; a UUID "123e4567-e89b-12d3-..." becomes
	 * "123e4567-e89b-1".
	 */
	public String getDeviceId() {
		String deviceId = android.provider.Settings.Secure.getString(
				this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (!TextUtils.isEmpty(deviceId)) {
			if ("9774d56d682e549c".equals(deviceId))
				deviceId = "";
		}
		if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
			PreferenceUitl preferenceUitl = PreferenceUitl.getInstance(mContext);
			deviceId = preferenceUitl.getString(PHONE_STATE_ID, "");
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString();
				preferenceUitl.saveString(PHONE_STATE_ID, deviceId);
			}
		}
		if (LOG.DEBUG)
			LOG.i("DeviceState", "getPhoneId() androidId = " + deviceId);

		if (deviceId.length() > 15) {
			deviceId = deviceId.substring(0, 15);
		}
		return deviceId;
	}

	public String getIP() {
		WifiManager wifiManager = (WifiManager) this.mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			return intToIp(0);
		WifiInfo info = wifiManager.getConnectionInfo();
		return intToIp(info.getIpAddress());
	}

	/**
	 * Always returns 0.
	 */
	public int getMobileNetType() {
		return 0;
	}

	/**
	 * Returns the four-letter text "null", not a null reference, and the same holds for
	 * getPhoneIMSI.
	 */
	public String getNetworkOpertor() {
		return "null";
	}

	public String getPhoneIMSI() {
		return "null";
	}

	/**
	 * deviceId starts empty, so the ANDROID_ID lookup inside the first block is not reached. The
	 * id therefore comes from the PHONE_STATE_ID preference or a newly saved UUID, truncated to 15
	 * characters like getDeviceId.
	 */
	public String getPhoneId() {
		String deviceId = "";
		if (!TextUtils.isEmpty(deviceId)) {
			if (!TextUtils.isEmpty(deviceId))
				if (!"9774d56d682e549c".equals(deviceId)) {
					deviceId = android.provider.Settings.Secure.getString(
							this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
		}
		if (TextUtils.isEmpty(deviceId) || "0".equals(deviceId)) {
			PreferenceUitl preferenceUitl = PreferenceUitl.getInstance(mContext);
			deviceId = preferenceUitl.getString(PHONE_STATE_ID, "");
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = UUID.randomUUID().toString();
				preferenceUitl.saveString(PHONE_STATE_ID, deviceId);
			}
		}
		if (LOG.DEBUG)
			LOG.i("DeviceState", "getPhoneId() androidId = " + deviceId);
		if (deviceId.length() > 15) {
			deviceId = deviceId.substring(0, 15);
		}

		return deviceId;
	}

	/**
	 * Always returns 0.
	 */
	public int getPhoneType() {
		return 0;
	}
}
