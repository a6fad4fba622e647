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
	public static final String PHONE_STATE_ID = "PHONE_STATE_ID";
	public static final int PHONE_TYPE_SIP = 3;
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;
	private Context mContext;
	private static DeviceState mPhoneState;
	private static final String TAG = "DeviceState";
	private static final String MEM_INFO_PATH = "/proc/meminfo";

	private DeviceState(Context paramContext) {
		this.mContext = paramContext;
	}

	public static DeviceState get(Context paramContext) {
		if (mPhoneState == null)
			mPhoneState = new DeviceState(paramContext);
		return mPhoneState;
	}

	public static Drawable getAppIcon(Context paramContext) {
		try {
			// 获取packagemanager
			PackageManager packageManager = paramContext.getPackageManager();
			return packageManager.getApplicationInfo(
					paramContext.getPackageName(), 0).loadIcon(packageManager);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	public static String getAppName(Context paramContext) {
		try {
			// 获取包管理
			PackageManager packageManager = paramContext.getPackageManager();
			return packageManager.getApplicationInfo(
					paramContext.getPackageName(), 0).loadLabel(packageManager)
					.toString();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	public static String getCpuString() {
		CpuInfo.Cpu localCpu = CpuInfo.getInstance().getCpu();
		StringBuilder localStringBuilder = new StringBuilder();
		String str1 = localCpu.getHardware().replace(",", "");
		String str2 = localCpu.getProcessor().replace(",", "");
		localStringBuilder.append(str1);
		List localList = localCpu.getCpuCores();

		if (localList != null) {
			if (TextUtils.isEmpty(str1)) {
				localStringBuilder.append(str2);
			}
			localStringBuilder.append(" ");
			localStringBuilder.append("Cores ").append(localList.size())
					.append(" ").append(CpuInfo.getInstance().getMaxCpu())
					.append("GHz");
		}
		return localStringBuilder.toString();
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getInternalSpace(Context paramContext,
			String paramString) {
		String str = Environment.getDataDirectory().getPath();
		Log.d("DeviceState", "root path is " + str);
		StatFs localStatFs = new StatFs(str);

		long l1 = localStatFs.getBlockSize();
		long l2 = localStatFs.getAvailableBlocks();
		long l3 = localStatFs.getBlockCount();
		String result = "";
		switch (paramString) {
		case "totalSpace":
			result = Formatter.formatFileSize(paramContext, l1 * l3);
			break;
		case "useredSpace":
			l3 -= l2;
			result = Formatter.formatFileSize(paramContext, l1 * l3);
			break;
		case "availableSpace":
			l3 = l2;
			result = Formatter.formatFileSize(paramContext, l1 * l3);
			break;

		default:
			break;
		}
		return result;
	}

	public static String getMemInfoIype(Context paramContext, String paramString) {
		try {
			FileReader localFileReader = new FileReader(MEM_INFO_PATH);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader);
			String s;
			do {
				s = localBufferedReader.readLine();
			} while ((s != null) && (!s.contains(paramString)));

			String[] arrayOfString = s.split("\\s+");
			long length = Long.parseLong(arrayOfString[1]) * 1024;
			Log.i(TAG, "length: " + length);
			localBufferedReader.close();
			String str1 = Formatter.formatFileSize(paramContext, length);
			return str1;
		} catch (FileNotFoundException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		return null;
	}

	private static int getNumber(int paramInt1, int paramInt2) {
		if (paramInt1 == paramInt2) {
			return paramInt1;
		}
		int i = paramInt1 > paramInt2 ? paramInt1 : paramInt2;
		int j = paramInt1 < paramInt2 ? paramInt1 : paramInt2;
		return getNumber(i - j, j);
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
	public static long getFreeMemoryLong(Context paramContext) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * 总内存（/proc/meminfo 的 MemTotal），单位字节，读不到为 0
	 */
	public static long getTotalMemoryByConfig() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(MEM_INFO_PATH));
			String s;
			do {
				s = reader.readLine();
			} while ((s != null) && (!s.contains("MemTotal")));
			reader.close();
			return Long.parseLong(s.split("\\s+")[1]) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 设备支持的 OpenGL ES 版本，如 "2.0"
	 */
	public static String getMaxOpenGlVersion(Context paramContext) {
		ConfigurationInfo info = ((ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
		return info.getGlEsVersion();
	}

	public static int[] getRealScreenSize(Context paramContext) {
		int[] arrayOfInt = new int[2];
		WindowManager localWindowManager = (WindowManager) paramContext
				.getSystemService("window");
		Display localDisplay = localWindowManager.getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		try {
			Method localMethod1 = Display.class.getMethod("getRawWidth");
			i = ((Integer) localMethod1.invoke(localDisplay)).intValue();
			Method localMethod2 = Display.class.getMethod("getRawHeight");
			j = ((Integer) localMethod2.invoke(localDisplay)).intValue();
		} catch (Exception localException1) {
		}
		try {
			Point localPoint = new Point();
			Method localMethod3 = Display.class.getMethod("getRealSize",
					new Class[] { Point.class });
			localMethod3.invoke(localDisplay, new Object[] { localPoint });
			i = localPoint.x;
			j = localPoint.y;
		} catch (Exception localException2) {
		}
		arrayOfInt[0] = i;
		arrayOfInt[1] = j;
		return arrayOfInt;
	}

	public static double getScreenInches(Context paramContext) {
		int[] arrayOfInt = getRealScreenSize(paramContext);
		DisplayMetrics localDisplayMetrics = paramContext.getResources()
				.getDisplayMetrics();
		return Math.sqrt(Math.pow(arrayOfInt[0] / localDisplayMetrics.xdpi, 2.0D)
				+ Math.pow(arrayOfInt[1] / localDisplayMetrics.ydpi, 2.0D));
	}

	public static double getScreenInchesFormate(Context paramContext) {
		double d = getScreenInches(paramContext);
		BigDecimal localBigDecimal = new BigDecimal(d).setScale(2, 0);
		return localBigDecimal.doubleValue();
	}

	public static String getScreenScale(Context paramContext) {
		int[] arrayOfInt = getRealScreenSize(paramContext);
		int i = getNumber(arrayOfInt[0], arrayOfInt[1]);
		return arrayOfInt[0] / i + ":" + arrayOfInt[1] / i;
	}

	public static String getTotalMemory(Context paramContext) {
		return getMemInfoIype(paramContext, "MemTotal");
	}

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

	public static int getVersionCode(Context paramContext) {
		int i = 0;
		try {
			PackageManager manager = paramContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(paramContext
					.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception localException) {

		}
		return i;
	}

	public static boolean hasCameraFeature(Context paramContext) {
		return paramContext.getPackageManager().hasSystemFeature(
				"android.hardware.camera");
	}

	public static boolean hasGpsFeature(Context paramContext) {
		return paramContext.getPackageManager().hasSystemFeature(
				"android.hardware.location.gps");
	}

	public static boolean hasTelethonyFeature(Context paramContext) {
		return paramContext.getPackageManager().hasSystemFeature(
				"android.hardware.telephony");
	}

	private String intToIp(int paramInt) {
		return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
				+ (0xFF & paramInt >> 16) + "." + (paramInt >> 24 & 0xFF);
	}

	public static boolean isPhoneDevice(Context paramContext) {
		boolean bool1 = hasCameraFeature(paramContext);
		LOG.i("dbg", "hasCameraFeature = " + bool1);
		boolean bool2 = hasGpsFeature(paramContext);
		LOG.i("dbg", "hasGpsFeature = " + bool2);
		boolean bool3 = hasTelethonyFeature(paramContext);
		LOG.i("dbg", "hasTelethonyFeature = " + bool3);

		return (bool1) && (bool2) && (bool3);
	}

	public static String mobileNetType2String(int paramInt) {
		String result = "unknown";
		switch (paramInt) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = "lte";
			break;
		case 14:
			result = "ehrpd";
			break;
		case 15:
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
		case 11:
			result = "iden";
			break;
		case 12:
			result = "evdo_b";
			break;
		}
		return result;
	}

	public static String phoneType2String(int result) {
		String str = "unknown";
		switch (result) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			str = "cdma";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			str = "gsm";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			str = "none";
			break;
		case PHONE_TYPE_SIP:
			str = "sip";
			break;
		}
		return str;
	}

	public String getDeviceId() {
		String s = android.provider.Settings.Secure.getString(
				this.mContext.getContentResolver(), "android_id");

		if (!TextUtils.isEmpty(s)) {
			if ("9774d56d682e549c".equals(s))
				s = "";
		}
		if (TextUtils.isEmpty(s) || "0".equals(s)) {
			PreferenceUitl preferenceUitl = PreferenceUitl.getInstance(mContext);
			s = preferenceUitl.getString(PHONE_STATE_ID, "");
			if (TextUtils.isEmpty(s)) {
				s = UUID.randomUUID().toString();
				preferenceUitl.saveString(PHONE_STATE_ID, s);
			}
		}
		if (LOG.DEBUG)
			LOG.i("DeviceState", "getPhoneId() androidId = " + s);

		if (s.length() > 15) {
			s = s.substring(0, 15);
		}
		return s;
	}

	public String getIP() {
		WifiManager wifiManager = (WifiManager) this.mContext
				.getSystemService("wifi");
		if (!wifiManager.isWifiEnabled())
			return intToIp(0);
		WifiInfo info = wifiManager.getConnectionInfo();
		int i = info.getIpAddress();
		return intToIp(i);
	}

	public int getMobileNetType() {
		return 0;
	}

	public String getNetworkOpertor() {
		return "null";
	}

	public String getPhoneIMSI() {
		return "null";
	}

	public String getPhoneId() {
		String deviceId = "";
		if (!TextUtils.isEmpty(deviceId)) {
			if (!TextUtils.isEmpty(deviceId))
				if (!"9774d56d682e549c".equals(deviceId)) {
					deviceId = android.provider.Settings.Secure.getString(
							this.mContext.getContentResolver(), "android_id");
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

	public int getPhoneType() {
		return 0;
	}
}
