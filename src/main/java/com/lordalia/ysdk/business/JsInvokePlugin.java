/*
 * Connects a web page with the native side. Page script calls the @JavascriptInterface methods to
 * report exit and touch events, which SdkHelper sends on as scene-change events, and to read the
 * stored WebView size and TV/phone mode. setWebViewData hooks a layout listener that writes the
 * WebView's measured size and screen position to the "webview_size" and "webview_xy" preference
 * files. getWebViewSize and getTouchPoint read those files back, so the values stay 0 until a
 * layout pass has run. The static methods reach preferences through the Application returned by
 * getApplicationByReflection.
 */
package com.lordalia.ysdk.business;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class JsInvokePlugin {
	private static final String TAG = "JsInvokePlugin";
	public final String rqexitui = "rqexitui";

	public static JsInvokePlugin instance ;

	// Lazily creates the shared instance under a class lock, so only the first caller that finds
	// it null constructs it.
	public static JsInvokePlugin getInstances() {
		if (instance == null) {
			synchronized (JsInvokePlugin.class) {
				if (instance == null) {
					instance = new JsInvokePlugin();
				}
			}
		}
		return instance;
	}

	@JavascriptInterface
	public void exitGame() {
		Log.i(TAG, "exitGame");
		SdkHelper.onSceneChange(rqexitui);
	}

	@JavascriptInterface
	public void touchByJsMessage(String message) {
		// getTouchPoint turns the message into a touch-event JSON string, which is forwarded in
		// place of a scene name.
		SdkHelper.onSceneChange(getTouchPoint(message));
	}

	@JavascriptInterface
	public static String getWebViewSize(String message) {
		Log.i(TAG, "getWebViewSize: " + message);
		// Expects "key=value" and reads only the text after the first '='. A message without '='
		// leaves data[1] out of range. parseBoolean is false for anything but "true" in any case,
		// and a false flag returns the fixed refusal text.
		String[] data = message.split("=");
		boolean canSend = Boolean.parseBoolean(data[1]);
		String ret = "can not send message";
		if (canSend) {
			Application application = getApplicationByReflection();
			SharedPreferences pref = application.getSharedPreferences("webview_size", Context.MODE_PRIVATE);
			int width = pref.getInt("width", 0);// 默认0
			int height = pref.getInt("height", 0);// 默认0
			// Both values are 0 until saveWebViewSize has stored them; stored 1920 and 1080 give
			// "type=0,width=1920,height=1080".
			ret = "type=0,width=" + width + ",height=" + height;
			Log.i(TAG, "getWebViewSize: " + ret);
		}
		return ret;
	}

	@JavascriptInterface
	public static boolean isTvOption() {
		boolean isTv = true;

		Application application = getApplicationByReflection();
		SharedPreferences pref = application.getSharedPreferences("tvOrPhone", Context.MODE_PRIVATE);
		// Defaults to true when setTVOption has never stored a value.
		isTv = pref.getBoolean("isTV", true);// 默认true
		Log.i(TAG, "isTvOption: " + isTv);

		return isTv;
	}

	public static void saveWebViewSize(Context context, View view) {

		// Measured sizes are 0 before the view has been measured, which is why setWebViewData
		// calls this from a layout callback; commit writes synchronously.
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		String webViewSize = "width=" + width + ",height=" + height;
		Log.i(TAG, "webViewSize" + webViewSize);

		SharedPreferences.Editor editor = context.getSharedPreferences("webview_size", Context.MODE_PRIVATE).edit();
		editor.putInt("width", width);
		editor.putInt("height", height);
		editor.commit();
	}

	public String getTouchPoint(String message) {
		Log.i(TAG, "getTouchPoint: " + message);
		float x, y;
		String[] fields = message.split(",");
		// The message needs at least three comma-separated fields, each at least 7 characters
		// long. The first 7 characters of each are dropped, and the rest must parse as a number
		// (an integer for the third field).
		String stringX = fields[0].substring(7, fields[0].length());
		String stringY = fields[1].substring(7, fields[1].length());
		String stringAction = fields[2].substring(7, fields[2].length());

		// Page coordinates are relative to the WebView, so the view's stored screen position (0
		// until saveViewLocation runs) is added. A view at (100, 50) and a touch at 20.5, 10 give
		// x 120.5 and y 60.0.
		Application application = getApplicationByReflection();
		SharedPreferences webview = application.getSharedPreferences("webview_xy", Context.MODE_PRIVATE);
		int webviewX = webview.getInt("webview_x", 0);
		int webviewY = webview.getInt("webview_y", 0);

		x = Float.parseFloat(stringX) + Float.parseFloat(webviewX + "");
		y = Float.parseFloat(stringY) + Float.parseFloat(webviewY + "");

		Log.i(TAG, "getTouchPoin:   webview_x: " + webviewX + "  webview_y: " + webviewY + " x:" 
				+ x + "  y:" + y + " action:" + stringAction);

		JSONObject object = new JSONObject();
		try {
			object.put("jsonType", "touchEvent");
			// An action text that is not an integer throws NumberFormatException, which this catch
			// does not handle.
			object.put("action", Integer.valueOf(stringAction));
			object.put("x", x);
			object.put("y", y);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "getTouchPoint: " + object.toString());
		return object.toString();
	}

	public static void saveViewLocation(Context context, View webview) {
		if (webview == null)
			return;
		int[] location = new int[2];
		// Fills location with the view's top-left corner in absolute screen coordinates.
		webview.getLocationOnScreen(location);
		int x = location[0];// 获取在整个屏幕内的绝对坐标
		int y = location[1];
		String webViewLocation = " x=" + x + ",y=" + y;
		Log.i(TAG, "webViewLocation" + webViewLocation);

		SharedPreferences.Editor editor = context.getSharedPreferences("webview_xy", Context.MODE_PRIVATE).edit();
		editor.putInt("webview_x", x);
		editor.putInt("webview_y", y);
		editor.commit();
	}

	public static void setWebViewData(final Context context, final View view) {
		// The listener is not removed here, so both saves run after every layout pass and the
		// stored size and position follow later resizes and moves.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				saveWebViewSize(context, view);
				saveViewLocation(context, view);
			}
		});
	}

	public static void setTVOption(boolean isTv) {
		Application application = getApplicationByReflection();
		SharedPreferences.Editor editor = application.getSharedPreferences("tvOrPhone", Context.MODE_PRIVATE).edit();
		editor.putBoolean("isTV", isTv);
		editor.commit();
		Log.i(TAG, "setTVOption: " + isTv);

	}

	public static void setTv(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			// getString throws JSONException when "isTVOpt" is absent, so the mode is stored only
			// when the key exists. getBoolean accepts a JSON boolean or the strings
			// "true"/"false".
			String isTvOpt = jsonObject.getString("isTVOpt");
			if (isTvOpt != null) {
				boolean isTv = jsonObject.getBoolean("isTVOpt");
				setTVOption(isTv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static String sendEventMessage(String message) {

		String content = "";
		Log.i(TAG, "message " + message);
		try {
			// On any parse failure content stays empty and the script is still returned, with ''. For
			// {"action":"a","code":"3"} the result is
			// javascript:sendMessageToJs('type=1,action=a,code=3').
			JSONObject jsonObject = new JSONObject(message);
			String action = jsonObject.getString("action");
			String code = jsonObject.getString("code");

			content = "type=1,action=" + action + ",code=" + code;

			// Runs only when both "action" and "code" were read, and passes the same message so
			// that an "isTVOpt" field also updates the stored TV/phone mode.
			setTv(message);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "JSONException: " + e.getMessage());
		}

		Log.i(TAG, "sendMessageToJs: " + content);
		return "javascript:sendMessageToJs('" + content + "')";
	}
	// 反射機制獲得Application.
    public static Application getApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // currentApplication is a static method, so it is invoked with a null receiver; any
            // failure is logged and the method returns null.
            Object app = activityThread.getMethod("currentApplication").invoke(null, (Object[]) null);
            return (Application) app;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getApplicationByReflection: context???");
        }
        return null;
    }
}
