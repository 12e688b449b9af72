// 替身（stand-in）：PK 游戏 SDK（登录与支付服务）。登录回答 setUser 设置的用户，否则失败；
// 支付默认未付，只有测试自己调用 setPaid 才算已付；生命周期只记日志
package com.selrivik.pksuper.protocol.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.selrivik.pksuper.protocol.request.PKPayInfo;
import com.selrivik.pksuper.protocol.request.PKReportRoleInfo;
import com.selrivik.pksuper.protocol.response.PkUserInfo;

import lombok.Setter;

public class PKGameSDK {
    private static final String TAG = "PKGameSDK";
    private static final PKGameSDK INSTANCE = new PKGameSDK();

    public PKReportRoleInfo roleInfo;
    public PKPayInfo payInfo;
    private IPKGameCallBack callBack;
    @Setter
    private PkUserInfo user;
    @Setter
    private boolean paid;

    public static PKGameSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, IPKGameCallBack callBack) {
        this.callBack = callBack;
        callBack.onInitState(1, "init success");
    }

    public void login() {
        callBack.LoginState(user == null ? 1001 : 1000, user);
    }

    public void submitRoleInfo(Activity activity, PKReportRoleInfo info) {
        roleInfo = info;
    }

    public void pay(Activity activity, PKPayInfo info) {
        payInfo = info;
        callBack.onPayState(paid ? 2000 : 2001);
    }

    public void onGameLogout() {
        callBack.onLogout(3000);
    }

    public void onCreate(Activity a) { Log.d(TAG, "onCreate " + a); }
    public void onRestart(Activity a) { Log.d(TAG, "onRestart " + a); }
    public void onStart(Activity a) { Log.d(TAG, "onStart " + a); }
    public void onResume(Activity a) { Log.d(TAG, "onResume " + a); }
    public void onPause(Activity a) { Log.d(TAG, "onPause " + a); }
    public void onStop(Activity a) { Log.d(TAG, "onStop " + a); }
    public void onDestroy(Activity a) { Log.d(TAG, "onDestroy " + a); }

    public void onRequestPermissionsResult(Activity a, int code, String[] permissions, int[] results) {
        Log.d(TAG, "onRequestPermissionsResult " + code);
    }

    public void onActivityResult(Activity a, int code, int result, Intent data) {
        Log.d(TAG, "onActivityResult " + code + " " + result);
    }
}
