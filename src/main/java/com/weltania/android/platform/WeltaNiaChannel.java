/*
 * Base class for one login and payment channel. The game calls the public entry points, and most
 * of them forward to an abstract hook that a subclass implements. The subclass reports back
 * through the protected success and failure helpers, which pass the state, a success flag and a
 * message to the listener given at init. init must run first: it stores the activity, params and
 * listener that later helpers read, and it registers the lifecycle listeners the subclass added
 * beforehand. HTTP posts run on a new thread, and their result is posted back to the main looper.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BRResultListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import lombok.Getter;

// 渠道基类：游戏调用 init/login/upRole/pay/logout/exit/floating 等，结果回到 BRResultListener
public abstract class WeltaNiaChannel {

    /**
     * unknown is the only value, and onIdentify stores its name as the fifth identify entry.
     */
    public enum PiStatus {
        unknown
    }

    /**
     * Subclasses fill this through addOnLifecycleListener. Only entries present when init runs are
     * registered with the application, but the forwarding methods reach every entry.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<BRLifecycleListener>();
    /**
     * Bound to the main looper, so httpPost callbacks run on the main thread whichever thread made
     * the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Set by init; getParams reads it, so getParams called before init throws
     * NullPointerException.
     */
    private Map<String, String> params;
    private BRResultListener listener;
    /**
     * Remembered by upRole so that onUpRoleSuccess reports the same event the game passed, for
     * example ENTER_GAME.
     */
    private WeltaNiaState roleState;
    @Getter
    private String sdkCode, sdkType;
    // 实名信息：用户 id、姓名、身份证号、pi、状态
    @Getter
    private String[] identify;

    protected WeltaNiaChannel() {
        // Both codes start as null, and a subclass constructor can call setSdkCode afterwards to
        // give the game its own codes.
        setSdkCode(null, null);
    }

    public void init(Activity activity, Map<String, String> params, BRResultListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        for (BRLifecycleListener l : lifecycleListeners) {
            activity.getApplication().registerActivityLifecycleCallbacks(l);
            // Besides being registered, each listener is told onActivityCreated for this activity
            // right away, with a null saved state.
            l.onActivityCreated(activity, null);
        }
        // The game hears the init outcome only once the subclass calls onInitSuccess or
        // onInitFailure, because the listener is private to this class.
        onInit(WeltaNiaState.INIT);
    }

    public void login(boolean logout) {
        onLogin(logout);
    }

    public void upRole(WeltaNiaState type, WeltaNiaRole role) {
        // The type is stored before the hook runs, so an onUpRoleSuccess called synchronously
        // inside the hook already sees it.
        roleState = type;
        onUpRole(type, role);
    }

    public void pay(WeltaNiaPay pay) {
        onPayment(WeltaNiaState.PAYMENT, pay);
    }

    public void logout() {
        onLogout(WeltaNiaState.LOGOUT);
    }

    public void exit() {
        onExit();
    }

    public void floating(boolean isShow) {
        onFloating(isShow);
    }

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded in registration order to every lifecycle listener, including those added after
        // init.
        lifecycleListeners.forEach(l -> l.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        lifecycleListeners.forEach(l -> l.onActivityResult(requestCode, resultCode, data));
    }

    public void configurationChanged(Configuration configuration) {
        lifecycleListeners.forEach(l -> l.onConfiguration(configuration));
    }

    // 渠道实现
    public abstract void onInit(WeltaNiaState state);
    public abstract void onLogin(boolean logout);
    public abstract void onUpRole(WeltaNiaState type, WeltaNiaRole role);
    public abstract void onPayment(WeltaNiaState sdkState, WeltaNiaPay pay);
    public abstract void onLogout(WeltaNiaState sdkState);
    public abstract void onFloating(boolean isShow);

    /**
     * By default this kills the current process; subclasses can override it to run their own exit
     * flow.
     */
    public void onExit() {
        BRUtils.exitApp();
    }

    protected void addOnLifecycleListener(BRLifecycleListener l) {
        lifecycleListeners.add(l);
    }

    protected void setSdkCode(String sdkCode, String sdkType) {
        this.sdkCode = sdkCode;
        this.sdkType = sdkType;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected String getParams(String key, String def) {
        // A missing key and a null value both give def, while an empty string is returned
        // unchanged.
        String value = params.get(key);
        return value == null ? def : value;
    }

    /**
     * Reads application meta-data. Any value type comes back as its String.valueOf text (an int
     * 1001 gives "1001"), and a missing bundle, key or package gives def.
     */
    protected String getMetaData(String key, String def) {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? def : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }

    protected String fmtNull(String s) {
        return fmtNull(s, "");
    }

    protected String fmtNull(String s, String def) {
        // Null or empty input maps to def; for example, fmtNull("", "0") gives "0".
        return TextUtils.isEmpty(s) ? def : s;
    }

    // 表单 POST，在子线程请求，结果回到主线程
    protected void httpPost(final String url, final BRHashMap params, final BRHttpListener l) {
        // Each call starts its own thread, and nothing limits how many posts run at once.
        new Thread(() -> {
            try {
                StringJoiner form = new StringJoiner("&");
                for (String key : params.keySet()) {
                    // Keys go out in insertion order and are not encoded; only the values are
                    // URL-encoded as UTF-8.
                    form.add(key + "=" + URLEncoder.encode(params.get(key), StandardCharsets.UTF_8));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                // The stream is closed after reading. An HTTP error status makes getInputStream
                // throw IOException, which reaches the catch below.
                try (InputStream is = conn.getInputStream()) {
                    String body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                    // The body is read fully on the worker thread, and only dispatch is posted to
                    // the main thread.
                    mainHandler.post(() -> l.dispatch(body, null));
                }
            } catch (Exception e) {
                // Any failure, such as a refused connection, reaches the listener as onFailure on
                // the main thread.
                mainHandler.post(() -> l.dispatch(null, e));
            }
        }).start();
    }

    // 保存实名信息，回答是否已实名（有身份证号）
    protected void onIdentify(String userId, String userName, String userNo, String userPi,
            PiStatus piStatus, BRValueListener<Boolean> l) {
        // Replaces any earlier identity, so after this call getIdentify()[2] is the id number just
        // given.
        identify = new String[]{userId, userName, userNo, userPi, String.valueOf(piStatus)};
        // A null or empty id number answers false.
        l.onValue(!TextUtils.isEmpty(userNo));
    }

    protected void onInitSuccess() {
        listener.onResult(WeltaNiaState.INIT, true, null);
    }

    protected void onInitFailure(String msg) {
        listener.onResult(WeltaNiaState.INIT, false, msg);
    }

    protected void onLoginSuccess(String userId) {
        listener.onResult(WeltaNiaState.LOGIN, true, userId);
    }

    /**
     * Numeric codes become their decimal text, so 1001 is reported as "1001".
     */
    protected void onLoginFailure(int code) {
        onLoginFailure(String.valueOf(code));
    }

    protected void onLoginFailure(String msg) {
        listener.onResult(WeltaNiaState.LOGIN, false, msg);
    }

    protected void onUpRoleSuccess() {
        // Reports the type from the most recent upRole call, or null if upRole was never called.
        listener.onResult(roleState, true, null);
    }

    protected void onPaymentSuccess() {
        listener.onResult(WeltaNiaState.PAYMENT, true, null);
    }

    protected void onPaymentFailure(int code) {
        listener.onResult(WeltaNiaState.PAYMENT, false, String.valueOf(code));
    }

    protected void onLogoutSuccess() {
        listener.onResult(WeltaNiaState.LOGOUT, true, null);
    }
}
