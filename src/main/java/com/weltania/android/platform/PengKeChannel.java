/*
 * Adapts the WeltaNiaChannel base to PKGameSDK. Each game call (init, login, role upload, payment,
 * logout) and each activity event is forwarded to the SDK singleton, and the numeric state codes
 * that the SDK reports to sdkCallback are mapped back to the base class's success or failure
 * hooks. Login takes two steps. After the SDK reports success, verifyUserToken posts the user's
 * token with a sign built by generationSign to a check endpoint, and only a status of "1" leads to
 * updateUserIdentify, which passes real-name data to onIdentify and then reports the login.
 * Results reach the base class only through sdkCallback, which is registered in onInit.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.selrivik.pksuper.protocol.request.PKPayInfo;
import com.selrivik.pksuper.protocol.request.PKReportRoleInfo;
import com.selrivik.pksuper.protocol.response.PkUserInfo;
import com.selrivik.pksuper.protocol.sdk.IPKGameCallBack;
import com.selrivik.pksuper.protocol.sdk.PKGameSDK;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PengKeChannel extends WeltaNiaChannel implements BRLifecycleListener {
    /**
     * Used as the tag for log output, including the Log.e call in verifyUserToken.
     */
    static final String TAG = "朋克";
    /**
     * Channel code passed to the base class in setSdkCode.
     */
    static final String FLAG = "brpk";

    public PengKeChannel() {
        // Registering itself sends the activity lifecycle callbacks below on to PKGameSDK.
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String sdkCode, String sdkType) {
        // Both arguments are ignored; the channel always reports the code "brpk" and the type
        // "brpk_sdk".
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    /**
     * Maps the SDK's result codes. Success is 1 for init, 1000 for login, 2000 for payment and
     * 3000 for logout; any other code is a failure, except in onLogout, where other codes are
     * ignored.
     */
    private final IPKGameCallBack sdkCallback = new IPKGameCallBack() {
        // 初始化相关回调
        @Override
        public void onInitState(int type, String info) {
            BRLogger.d("%d %s", type, info);
            if (type == 1) {
                // PengKeChannel.super reaches the base class's hooks from inside this anonymous
                // class.
                PengKeChannel.super.onInitSuccess();
            } else {
                PengKeChannel.super.onInitFailure(info);
            }
        }

        // 登录相关回调
        @Override
        public void LoginState(int type, final PkUserInfo data) {
            BRLogger.d("%d %s", type, BRJson.toJson(data));
            if (type == 1000) {
                // A successful SDK login is not reported yet. The token is first checked with the
                // server, and that check later reports success or failure.
                verifyUserToken(data);
            } else {
                // The raw numeric code is passed on as the failure reason.
                PengKeChannel.super.onLoginFailure(type);
            }
        }

        // 支付相关回调
        @Override
        public void onPayState(int type) {
            BRLogger.d("%d", type);
            if (type == 2000) {
                PengKeChannel.super.onPaymentSuccess();
            } else {
                PengKeChannel.super.onPaymentFailure(type);
            }
        }

        // 退出登录回调
        @Override
        public void onLogout(int type) {
            BRLogger.d("%d", type);
            if (type == 3000) {
                // The LogoutExit param, which defaults to "true", decides between closing the app
                // and telling the game that it logged out.
                if (BRUtils.fmtBool(getParams("LogoutExit", "true"))) {
                    BRUtils.exitApp();
                } else {
                    PengKeChannel.super.onLogoutSuccess();
                }
            }
        }
    };

    @Override
    public void onInit(WeltaNiaState state) {
        BRLogger.d("onInit...start...");
        // Registers sdkCallback with the SDK; the init result arrives later through onInitState.
        PKGameSDK.getInstance().init(getActivity(),sdkCallback);
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean logout) {
        BRLogger.d("onLogin...start...%s", String.valueOf(logout));
        // The result arrives later through LoginState; the logout flag is only logged.
        PKGameSDK.getInstance().login();
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState type, WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));
        PKReportRoleInfo pkReportRoleInfo = new PKReportRoleInfo();
        // Numeric fields fall back to "0" through fmtNull; text fields use fmtNull's one-argument
        // form.
        pkReportRoleInfo.setRole_id(
                fmtNull(role.getRoleId(), "0"));
        pkReportRoleInfo.setRole_name(fmtNull(role.getRoleName()));
        pkReportRoleInfo.setRole_level(fmtNull(role.getRoleLevel(), "0"));
        pkReportRoleInfo.setZone_id(fmtNull(role.getServerId(), "0"));
        pkReportRoleInfo.setZone_name(fmtNull(role.getServerName()));
        pkReportRoleInfo.setBalance(fmtNull(role.getBalance(), "0"));
        pkReportRoleInfo.setVip(fmtNull(role.getVipLevel(), "0"));

        pkReportRoleInfo.setParty_name(fmtNull(role.getPartyName()));
        // attach is always the value fmtNull gives for null, the same value a missing text field
        // gets.
        pkReportRoleInfo.setAttach(fmtNull(null));
        PKGameSDK.getInstance().submitRoleInfo(getActivity(),pkReportRoleInfo);

        // Success is reported straight after submitting, without waiting for any result from the
        // SDK.
        onUpRoleSuccess();
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState sdkState, WeltaNiaPay pay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));
        PKPayInfo pkPayInfo = new PKPayInfo();
        // The price is divided by 100 as a float; if fmtInt gives 648, the amount is 6.48.
        pkPayInfo.setAmount( BRUtils.fmtInt(pay.getProductPrice())/100f);
        pkPayInfo.setRole_id(
                fmtNull(pay.getRoleId(),"0"));
        // The order number is sent twice, as attach and as cp_order_sn.
        pkPayInfo.setAttach(fmtNull(pay.getOrderNum()));
        pkPayInfo.setRole_name(fmtNull(pay.getRoleName()));

        pkPayInfo.setProduct_id(fmtNull(pay.getProductId(),"0"));
        pkPayInfo.setProduct_name(fmtNull(pay.getProductName()));
        pkPayInfo.setCp_order_sn(fmtNull(pay.getOrderNum()));
        pkPayInfo.setZone_id(fmtNull(pay.getServerId(),"0"));
        pkPayInfo.setZone_name(fmtNull(pay.getServerName()));
        pkPayInfo.setRole_level(BRUtils.fmtInt( pay.getRoleLevel()));

        // The outcome comes back through onPayState and not from this method.
        PKGameSDK.getInstance().pay(getActivity(),pkPayInfo);

        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState sdkState) {
        BRLogger.d("onLogout...start...");
        // The outcome comes back through the onLogout(int) callback, where only code 3000 acts.
        PKGameSDK.getInstance().onGameLogout();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        super.onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isShow) {
        // Only logged; nothing is forwarded to the SDK.
        BRLogger.d("onFloating...start...%s", String.valueOf(isShow));
    }

    // 验证用户Token
    private void verifyUserToken(final PkUserInfo data) {
        BRLogger.d("%s", "");
        // The sign is computed over exactly these three entries and added afterwards, so it does
        // not cover itself.
        BRHashMap bmParams = new BRHashMap()
                .put("app_id", getMetaData("PK_APPID", ""))
                .put("mem_id",data.getPublish_user_id())
                .put("user_token",data.getCp_user_token());
        bmParams.put("sign", generationSign(bmParams));
        // The PKCheckUrl param can override the default check endpoint.
        httpPost(getParams("PKCheckUrl", "https://sdk.punkyx.com/cp/user/check"), bmParams, new BRHttpListener() {
            @Override
            protected void onSuccess(String body) throws Throwable {
                try {
                    JSONObject json = new JSONObject(body);
                    Log.e(TAG, json.optString("status") + " " + json.optString("msg"));
                    // Only status "1" passes. Any other status throws with the server's msg, which
                    // the catch below turns into a login failure with that message.
                    if (TextUtils.equals("1",json.getString("status"))) {
                        updateUserIdentify(data, json);
                    } else {
                        throw new IllegalArgumentException(json.getString("msg"));
                    }
                } catch (Throwable e) {
                    // This also catches JSON errors from a malformed body or from missing keys in
                    // updateUserIdentify, so each failure inside onSuccess ends in onLoginFailure.
                    BRLogger.w(e);
                    PengKeChannel.super.onLoginFailure(e.getMessage());
                }
            }

            @Override
            protected void onFailure(Throwable error, String msg) {
                BRLogger.w(error, msg);
                PengKeChannel.super.onLoginFailure(msg);
            }
        });

    }

    // 更新实名信息
    private void updateUserIdentify(final PkUserInfo data, JSONObject json) throws JSONException {
        BRLogger.d("%s", "");
        // Expects a data object with real_name, id_card and pi; a missing key throws
        // JSONException, which the catch in onSuccess turns into a login failure.
        JSONObject user = json.getJSONObject("data");
        String userId = data.getPublish_user_id();
        String userName = user.getString("real_name");
        String userNo = user.getString("id_card");
        String userPi = user.getString("pi");
        // The status passed to onIdentify is always unknown here.
        PiStatus piStatus = PiStatus.unknown;

        onIdentify(userId, userName, userNo, userPi, piStatus, new BRValueListener<Boolean>() {
            @Override
            public void onValue(Boolean flag) {
                // Login succeeds whatever flag onIdentify passes back; the user id is the SDK's
                // publish user id and not anything from the server reply.
                PengKeChannel.super.onLoginSuccess(data.getPublish_user_id());
            }
        });
    }

    private String generationSign(BRHashMap bmParams) {
        StringBuilder arg = new StringBuilder();
        // Builds "key=value&" for each entry in the map's iteration order, then appends app_key
        // last; entries a=1 and b=2 with key K give "a=1&b=2&app_key=K" before hashing.
        for (String key : bmParams.keySet()) {
            arg.append(key).append("=").append(bmParams.get(key)).append("&");
        }

        // Taken from the PKServerKey param, or empty if that param is not set.
        arg.append("app_key").append("=").append(getParams("PKServerKey", ""));
        return BRUtils.getLongMd5(arg.toString());
    }


    @Override public void onActivityCreated(Activity activity, Bundle bundle) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);
        PKGameSDK.getInstance().onCreate(activity);
    }

    @Override public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
        // Each start forwards both onRestart and onStart to the SDK.
        PKGameSDK.getInstance().onRestart(activity);
        PKGameSDK.getInstance().onStart(activity);
    }

    @Override public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
        PKGameSDK.getInstance().onResume(activity);
    }

    @Override public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
        PKGameSDK.getInstance().onPause(activity);
    }

    @Override public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
        PKGameSDK.getInstance().onStop(activity);
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Only logged; the bundle is not passed to the SDK.
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);
    }

    @Override public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
        PKGameSDK.getInstance().onDestroy(activity);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // Forwards getActivity() and not an activity passed in, since this callback receives none.
        PKGameSDK.getInstance().onRequestPermissionsResult(getActivity(),requestCode,permissions,grantResults);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
        // As above, the SDK receives the channel's current activity together with the result data.
        PKGameSDK.getInstance().onActivityResult(getActivity(),requestCode,resultCode,data);
    }

    @Override public void onConfiguration(Configuration configuration) {
        BRLogger.d("onConfiguration...start...%s", configuration);
    }
}
