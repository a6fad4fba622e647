/*
 * Shows a store prompt whose single button opens the UpdateInfo jump URL when one is set, then
 * closes and calls the callback. setUpdateInfo has to be called before the press, since the
 * listener reads the field only at click time.
 */
package com.lordalia.ysdk.window;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.ResourceUtil;

/**
 * 不允许应用内更新时，提示去应用商店更新：按钮打开 jumpUrl，然后继续启动
 */
public class UpdateFromStore extends Dialog {
    /**
     * Read when the button is pressed, not when the dialog is built; null skips opening anything.
     */
    private UpdateInfo updateInfo;

    public UpdateFromStore(final Context context, final UpdateFormStoreCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "layout_update_from_store"));
        setCancelable(false);
        Button btn_to_store = (Button) findViewById(ResourceUtil.getId(context, "btn_to_store"));
        btn_to_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getJumpUrl())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getJumpUrl()));
                        // NEW_TASK lets the intent start even when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.i("UpdateFromStore", "没有应用商店:" + updateInfo.getJumpUrl());
                    }
                }
                // Reached whether the URL opened, was empty or had no handler, so the caller's
                // flow continues in each of these cases.
                dismiss();
                callback.ok();
            }
        });
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public interface UpdateFormStoreCallback {
        void ok();
    }
}
