/*
 * Drives the SDK the way a game screen would: onCreate registers exit and plugin-message callbacks
 * and starts launch, buttons send login, pay, role, scene, logout and exit calls, and every answer
 * is appended as a line to tv_result. Key and touch events go to SDKCore first and reach normal
 * dispatch only when SDKCore returns false; activity results are passed on to the SDK.
 */
package com.xy51.box.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordalia.ysdk.api.YTSSDK;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.xy51.swsh.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's main screen (the game itself is not part of this app): it calls the
 * SDK as a game does and shows what each callback returned.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_result = (TextView) findViewById(R.id.tv_result);
        // One listener serves every button; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_login, R.id.btn_pay, R.id.btn_role_create, R.id.btn_game_account,
                R.id.btn_scene_change, R.id.btn_logout, R.id.btn_exit}) {
            findViewById(id).setOnClickListener(this);
        }

        YTSSDK sdk = YTSSDK.getInstance();
        // Tells the SDK which activity is the game's main screen; the test reads it back through
        // getCPMainActivity.
        sdk.setCPMainActivity(MainActivity.class);
        sdk.setOnExitListener(new YTSSDK.ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                show("退出成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                show("退出失败 " + code + " " + msg);
            }
        });
        sdk.setOnPluginMessageCallback(new YTSSDK.OnPluginMessageCallback() {
            @Override
            public void onPluginMessage(String message) {
                show("插件消息 " + message);
            }
        });
        show("启动中…");
        // A login pressed before this completes is answered after it; the test checks that the
        // completion line comes first.
        sdk.launch(this, new YTSSDK.LaunchCallback() {
            @Override
            public void onComplete(boolean success) {
                show(success ? "启动完成" : "启动失败");
            }

            @Override
            public void onLogoutSuccess(Bundle bundle) {
                // Logout results arrive through this launch callback rather than one passed to
                // logout, which is why logout takes no arguments.
                show("注销成功 code=" + bundle.getInt("code"));
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                show("注销失败 " + code + " " + msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        YTSSDK sdk = YTSSDK.getInstance();
        int id = v.getId();
        if (id == R.id.btn_login) {
            sdk.login(new YTSSDK.ResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    show("登录成功 " + bundle.getString("userName") + " type=" + bundle.getInt("loginType"));
                }

                @Override
                public void onFailure(int code, String msg) {
                    show("登录失败 " + code + " " + msg);
                }
            });
        } else if (id == R.id.btn_pay) {
            // Each tap makes a new order id from the current time, so taps do not reuse one; money
            // is text, and the SDK rejects text that is not a number with NumberFormatException
            // before sending.
            Map<String, String> order = new HashMap<>();
            order.put("orderId", "order_" + System.currentTimeMillis());
            order.put("goodsId", "goods_60");
            order.put("money", "6.00");
            order.put("notifyUrl", "http://127.0.0.1:18765/notify");
            order.put("payDesc", "60钻石");
            order.put("attach", "role=1001");
            sdk.pay(order, new YTSSDK.PayCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    show("支付成功 " + bundle.getString("orderCode"));
                }

                @Override
                public void onFailure(int code, String msg) {
                    show("支付失败（未支付） code=" + code + " " + msg);
                }
            });
        } else if (id == R.id.btn_role_create) {
            // roleCreate and setGameAccount report nothing back, so the line is written right
            // after the call; scene change answers through the plugin-message callback instead.
            sdk.roleCreate(gameAccount());
            show("已创建角色");
        } else if (id == R.id.btn_game_account) {
            sdk.setGameAccount(gameAccount());
            show("已上报角色");
        } else if (id == R.id.btn_scene_change) {
            sdk.onSceneChange("main_city");
        } else if (id == R.id.btn_logout) {
            sdk.logout();
        } else if (id == R.id.btn_exit) {
            sdk.exit();
        }
    }

    private GameAccount gameAccount() {
        GameAccount account = new GameAccount();
        account.setRoleId("1001");
        account.setRoleName("勇者");
        account.setRoleLevel("1");
        account.setServerId("1");
        account.setServerName("一区");
        return account;
    }

    /**
     * append keeps earlier lines, so the view holds the whole sequence that the tests search.
     */
    private void show(String text) {
        tv_result.append(text + "\n");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YTSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The SDK sees every key first; a true return consumes it and the activity's own dispatch
        // is skipped. Key presses switch the mode to TV and finger touches switch it back to
        // phone.
        return SDKCore.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return SDKCore.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
