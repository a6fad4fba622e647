package com.lordalia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the cloud-play client (the cloud game runs on a remote machine, which is not
 * rebuilt): a plain screen that says so.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("云游戏（cloud play）: showSplash=" + getIntent().getBooleanExtra("showSplash", true));
        setContentView(text);
    }
}
