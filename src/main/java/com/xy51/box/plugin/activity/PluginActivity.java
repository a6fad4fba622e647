package com.xy51.box.plugin.activity;

import android.app.Activity;

/**
 * Base activity of the box plugin framework. Run on its own (no box host) it is a plain Activity.
 */
public class PluginActivity extends Activity {
}
