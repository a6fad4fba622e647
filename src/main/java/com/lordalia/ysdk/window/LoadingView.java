/*
 * A title-less dialog whose layout is found by name at run time; being non-cancellable, back and
 * outside taps leave it open, so its owner must dismiss it.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 检查更新时的加载框
 */
public class LoadingView extends Dialog {

    public LoadingView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "layout_loading_view"));
        setCancelable(false);
    }
}
