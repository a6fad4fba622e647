/*
 * Builds a title-less, non-cancellable dialog with one title and two buttons; the views are found
 * by name once in the constructor, and the setters fill them afterwards.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 提示框：标题与左右两个按钮
 */
public class YTSTipsDialog extends Dialog {
    private TextView tv_tips_title;
    private Button btn_tips_left;
    private Button btn_tips_right;

    public YTSTipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "layout_tips_dialog"));
        setCancelable(false);
        tv_tips_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_tips_title"));
        btn_tips_left = (Button) findViewById(ResourceUtil.getId(context, "btn_tips_left"));
        btn_tips_right = (Button) findViewById(ResourceUtil.getId(context, "btn_tips_right"));
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument selects this method, which writes
     * the layout's text view because the window has no title bar.
     */
    public void setTitle(String title) {
        tv_tips_title.setText(title);
    }

    /**
     * The listener replaces any earlier one and does not dismiss the dialog; it has to call
     * dismiss itself, since the dialog cannot be cancelled.
     */
    public void setLeftBtn(String text, View.OnClickListener listener) {
        btn_tips_left.setText(text);
        btn_tips_left.setOnClickListener(listener);
    }

    public void setRightBtn(String text, View.OnClickListener listener) {
        btn_tips_right.setText(text);
        btn_tips_right.setOnClickListener(listener);
    }
}
