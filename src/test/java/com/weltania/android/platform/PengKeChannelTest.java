/*
 * Drives PengKeChannel end to end under Robolectric. A test activity inits the channel in onCreate
 * with the shared PARAMS and records each result as "STATE success msg" in RESULTS. The PKGameSDK
 * stub supplies init, login users, pay outcomes and lifecycle logs. The tests cover init and the
 * channel codes, server-checked login with real-name data, role reporting with defaults, price
 * conversion and pay states, logout and exit killing the process, and lifecycle forwarding to the
 * SDK.
 */
package com.weltania.android.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.selrivik.pksuper.protocol.response.PkUserInfo;
import com.selrivik.pksuper.protocol.sdk.PKGameSDK;
import com.selrivik.pksuper.protocol.server.PKUserCheckServer;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PengKeChannelTest {
    /**
     * Static so the activity that Robolectric creates can read and write them; the instance
     * initializer clears both before each test.
     */
    static final Map<String, String> PARAMS = new HashMap<String, String>();
    static final List<String> RESULTS = new ArrayList<String>();

    // 游戏：只做游戏的部分
    public static class GameActivity extends Activity {
        PengKeChannel channel = new PengKeChannel();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            channel.init(this, PARAMS, (state, success, msg) -> RESULTS.add(state + " " + success + " " + msg));
        }
    }

    private final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
    /**
     * A shared singleton whose user and paid flag survive between tests, which is why the tests
     * reset them after use.
     */
    private final PKGameSDK sdk = PKGameSDK.getInstance();

    {
        PARAMS.clear();
        RESULTS.clear();
    }

    private PengKeChannel start() {
        Bundle meta = new Bundle();
        meta.putInt("PK_APPID", 1001);
        // Puts PK_APPID 1001 into the app meta-data before setup runs onCreate, and with it
        // channel.init.
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo(controller.get().getPackageName()).applicationInfo.metaData = meta;
        // setup creates, starts and resumes the activity, so the INIT result is already recorded
        // when this returns.
        return controller.setup().get().channel;
    }

    private String lastResult() throws InterruptedException {
        // Index 0 is always the INIT result. The loop idles the main looper until a second result
        // arrives or roughly 10 seconds pass, because results from the login check are posted to
        // the main looper.
        for (int i = 0; i < 500 && RESULTS.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removing index 1 lets the next call wait for a fresh result; if none arrived, remove
        // throws IndexOutOfBoundsException.
        return RESULTS.remove(1);
    }

    @Test
    public void initSucceedsAndGameReadsChannelCode() {
        PengKeChannel channel = start();
        assertEquals("[INIT true null]", RESULTS.toString());
        assertEquals("brpk brpk_sdk", channel.getSdkCode() + " " + channel.getSdkType());
    }

    @Test
    public void loginChecksTokenWithServer() throws Exception {
        PKUserCheckServer server = new PKUserCheckServer("1001", "KEY").addUser("u1", "t1", "张三", "1101", "pi");
        PARAMS.put("PKCheckUrl", server.getUrl());
        PARAMS.put("PKServerKey", "KEY");
        sdk.setUser(new PkUserInfo("u1", "t1"));
        PengKeChannel channel = start();
        channel.login(false);
        assertEquals("LOGIN true u1", lastResult());
        assertEquals("1101", channel.getIdentify()[2]);
        // Checks that the real name from the server response never appears in the logs.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(i -> String.valueOf(i.msg).contains("张三")));

        PARAMS.put("PKServerKey", "WRONG");
        channel.login(false);
        // The server signs with KEY, so a channel signing with WRONG is expected to get the
        // server's "sign error" as the failure message.
        assertEquals("LOGIN false sign error", lastResult());

        server.stop();
        channel.login(false);
        // With the server stopped, the message is expected to be the connection exception's
        // toString.
        assertTrue(lastResult().startsWith("LOGIN false java.net.ConnectException"));

        sdk.setUser(null);
        channel.login(false);
        // With no SDK user, the stub answers 1001, which is expected as the failure text.
        assertEquals("LOGIN false 1001", lastResult());
    }

    @Test
    public void roleReportFillsMissingValues() {
        start().upRole(WeltaNiaState.ENTER_GAME, new WeltaNiaRole().setRoleId("r1").setServerId("").setPartyName("P"));
        var r = sdk.roleInfo;
        // Expected trace: the role id stays r1; the missing name, server name and attach become
        // empty strings; the missing level, balance and vip and the empty server id become "0";
        // and the party name stays P.
        assertEquals("r1  0 0  0 0 P ", String.join(" ", r.role_id, r.role_name, r.role_level,
                r.zone_id, r.zone_name, r.balance, r.vip, r.party_name, r.attach));
        assertEquals("ENTER_GAME true null", RESULTS.get(1));
    }

    @Test
    public void paymentPassesOrderAndReportsPayState() {
        PengKeChannel channel = start();
        WeltaNiaPay pay = new WeltaNiaPay().setProductPrice("650").setOrderNum("o1").setServerName("S1");
        channel.pay(pay);
        var p = sdk.payInfo;
        // A price of 650 in cents is expected as amount 6.5. The order number fills both
        // cp_order_sn and attach, and the missing product id, role id and level become 0.
        assertEquals("6.5 o1 o1 0 0 S1 0", p.amount + " " + String.join(" ", p.cp_order_sn, p.attach,
                p.product_id, p.role_id, p.zone_name) + " " + p.role_level);
        sdk.setPaid(true);
        channel.pay(pay);
        sdk.setPaid(false);
        // The stub answers 2001 when unpaid and 2000 when paid; the failed payment is expected to
        // carry 2001 as text.
        assertEquals("[INIT true null, PAYMENT false 2001, PAYMENT true null]", RESULTS.toString());
    }

    @Test
    public void logoutExitsUnlessLogoutExitIsFalse() {
        // Only the string "false" is expected to keep the process alive on logout; clearing PARAMS
        // brings back the kill.
        PARAMS.put("LogoutExit", "false");
        PengKeChannel channel = start();
        channel.logout();
        assertEquals("LOGOUT true null", RESULTS.get(1));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        PARAMS.clear();
        channel.logout();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the kill record so that exit's own kill is checked separately.
        ShadowProcess.clearKilledProcesses();
        channel.exit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pkSdkHearsLifecycleAndResults() {
        PengKeChannel channel = start();
        channel.requestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        channel.activityResult(8, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // The stub logs each call with its name as the first word, so this checks the exact order
        // in which the SDK heard the calls.
        assertEquals("onCreate,onRestart,onStart,onResume,onRequestPermissionsResult,onActivityResult,onPause,onStop,onDestroy",
                ShadowLog.getLogsForTag("PKGameSDK").stream().map(i -> i.msg.split(" ")[0]).collect(Collectors.joining(",")));
    }
}
