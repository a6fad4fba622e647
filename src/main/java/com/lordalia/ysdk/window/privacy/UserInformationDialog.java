/*
 * Shows the privacy text from assets in a non-cancellable dialog and keeps the agreement flag in
 * the shared preference file. Disagree closes the dialog and finishes the host activity; agree
 * runs only what setPositiveButton installs, and saving the choice is left to saveUserInformation.
 */
package com.lordalia.ysdk.window.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 隐私协议：同意后记住，不同意关闭页面
 */
public class UserInformationDialog extends Dialog {
    private static final String KEY_AGREE = "user_information_agree";
    private Button btn_agree;

    public UserInformationDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "layout_user_information"));
        setCancelable(false);
        TextView tv_privacy = (TextView) findViewById(ResourceUtil.getId(context, "tv_privacy"));
        tv_privacy.setText(ChannelUtils.getPrivacyWithAsset(context));
        btn_agree = (Button) findViewById(ResourceUtil.getId(context, "btn_agree"));
        findViewById(ResourceUtil.getId(context, "btn_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // For a non-Activity context only the dismiss happens.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setPositiveButton(View.OnClickListener listener) {
        btn_agree.setOnClickListener(listener);
    }

    /**
     * Reads false until true has been saved, so a fresh install counts as not agreed.
     */
    public static boolean informationAgree(Context context) {
        return PreferenceUitl.getInstance(context).getBoolean(KEY_AGREE, false);
    }

    public static void saveUserInformation(Context context, boolean agree) {
        PreferenceUitl.getInstance(context).saveBoolean(KEY_AGREE, agree);
    }
}
