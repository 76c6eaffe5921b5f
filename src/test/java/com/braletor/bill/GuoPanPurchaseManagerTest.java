/*
 * Tests the GuoPan purchase manager through the process event bus. Each test fires event codes or
 * calls the manager, runs the main looper so the SDK's posted answers arrive, then checks what the
 * listeners heard, the bus payloads, the logs and the arguments the SDK received. Static state
 * shared across tests is reset by reflection before each one: the manager's flags, the config
 * singleton and the bus listeners. answerSdk swaps the manager's SDK object for a proxy whenever a
 * test needs to script an answer.
 */
package com.braletor.bill;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Robolectric supplies the Android classes, real activities and a main looper whose posted tasks
 * wait until idle() runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuoPanPurchaseManagerTest {

    /**
     * realCurrencyAmount 600 is expected to arrive at the SDK as a price of 6.0.
     */
    private static final String ORDER = "{\"orderId\":\"o1\",\"goodsName\":\"gems\",\"iapId\":\"gems60\",\"roleId\":\"r1\","
            + "\"roleName\":\"Tom\",\"realCurrencyAmount\":600,\"serverId\":7,\"cpOrderId\":\"cp1\"}";
    /**
     * The exact text expected when a pay of ORDER fails; it is compared as a string, so key order
     * and spacing must stay as getPayMessage produces them.
     */
    private static final String PAY_FAIL = "payFail:{\"iap_id\":\"gems60\",\"order_id\":\"o1\",\"status\":3,"
            + "\"msg\":\"pay fail\",\"cp_order_id\":\"cp1\"}";

    /** What the listeners and the bus heard, in order: events by their code. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Holds the last message per code; a later event with the same code overwrites it.
     */
    private final Map<Integer, Object> payloads = new HashMap<>();
    /**
     * Arguments of every call caught by answerSdk during the test, in call order.
     */
    private final List<Object[]> sdkCalls = new ArrayList<>();
    private Activity activity;
    private GuoPanPurchaseManager manager;

    @Before
    public void setUp() throws Exception {
        // These flags are static, so without this reset one test's init or login would carry into
        // the next.
        for (String flag : new String[]{"isInited", "hasGotApi", "shouldLoginAgain"}) {
            field(GuoPanPurchaseManager.class, flag).set(null, false);
        }
        // Dropping the singleton makes the next getInstance reload the file, which undoes an
        // earlier emptyAppKey.
        field(PlatformConfig.class, "sInstance").set(null, null);
        ((List<?>) field(EventBus.class, "mListeners").get(EventBus.getInstance())).clear();
        // Registered right after the clear, so the recorder comes before every manager on the bus
        // and hears each code before a manager acts on it.
        EventBus.getInstance().register((code, msg) -> {
            heard.add(String.valueOf(code));
            payloads.put(code, msg);
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = newManager();
    }

    /**
     * Builds a manager whose listeners append to heard: "logout", "loginError", or the message
     * prefixed with payFail: or payCancel:.
     */
    private GuoPanPurchaseManager newManager() {
        GuoPanPurchaseManager m = new GuoPanPurchaseManager();
        m.setPlatformListener(new CommonPurchase.PlatformListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("logout");
            }

            @Override
            public void onLoginError(String msg) {
                heard.add("loginError");
            }
        });
        m.setPayListener(new CommonPurchase.PayListener() {
            @Override
            public void payFail(String msg) {
                heard.add("payFail:" + msg);
            }

            @Override
            public void payCancel(String msg) {
                heard.add("payCancel:" + msg);
            }
        });
        return m;
    }

    /**
     * Finds a field declared on that exact class, private or static, and opens it; set(null, …)
     * then writes a static.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Runs every task queued on the main looper, including tasks those tasks post; this is how SDK
     * answers and postEvent deliveries arrive.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Searches all Log output of the current test by substring; a ShadowLog.clear inside a test
     * limits the search to later lines.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Delivers synchronously; anything the handlers post still needs idle().
     */
    private static void fire(int code, Object msg) {
        EventBus.getInstance().fireEvent(code, msg);
    }

    /**
     * Brings the manager to a logged-in state. Each idle lets the posted init and login answers
     * run, and clearing heard leaves tests to see only what follows.
     */
    private void login() {
        manager.initSdk(activity);
        idle();
        manager.login();
        idle();
        heard.clear();
    }

    /**
     * Blanks guopan_appkey in the loaded config until setUp drops the singleton; a manager
     * initialized after this reads the empty value.
     */
    private static void emptyAppKey() throws Exception {
        ((Properties) field(PlatformConfig.class, "mConfig").get(PlatformConfig.getInstance()))
                .setProperty("guopan_appkey", "");
    }

    /** Lets the test answer the SDK's {@code method} in place of the stand-in; other calls go on to it. */
    private void answerSdk(String method, Consumer<Object[]> answer) throws Exception {
        // mIGPApi must already be set by initSdk, because forwarded calls go to whatever the field
        // held.
        Field api = field(GuoPanPurchaseManager.class, "mIGPApi");
        IGPApi real = (IGPApi) api.get(manager);
        api.set(manager, Proxy.newProxyInstance(IGPApi.class.getClassLoader(), new Class<?>[]{IGPApi.class},
                (proxy, m, args) -> {
                    if (!m.getName().equals(method)) {
                        return m.invoke(real, args);
                    }
                    // Arguments are recorded before the answer runs, so an answer already counts
                    // its own call in sdkCalls.
                    sdkCalls.add(args);
                    answer.accept(args);
                    // Returning null suits only void methods such as buy, exit and
                    // uploadPlayerInfo.
                    return null;
                }));
    }

    /**
     * Checks the key read from the config on a first init. It then checks that an empty key makes
     * a second manager's init fail and its login go no further than the log line, with no listener
     * or bus call.
     */
    @Test
    public void initReadsTheConfigAndAnEmptyKeyIsAConfigError() throws Exception {
        manager.initSdk(activity);
        idle();
        assertEquals("sample-app-key", GuoPanPurchaseManager.guopan_appkey);
        assertTrue(logged("初始化成功"));

        emptyAppKey();
        // isInited is shared by all managers; clearing it makes the second manager run its own
        // init instead of treating init as done.
        field(GuoPanPurchaseManager.class, "isInited").set(null, false);
        GuoPanPurchaseManager other = newManager();
        other.initSdk(activity);
        idle();
        assertTrue(logged("初始化配置错误"));
        other.login();
        idle();
        assertTrue(logged("调用登录方法时初始化还没完成"));
        // No loginError here, unlike the next test, where the shared flag is still set when login
        // runs.
        assertEquals(List.of(), heard);
    }

    /**
     * The 1100 payload is a map whose third_login_message is JSON text. It holds account_type 11
     * and an extra_str that is itself JSON, carrying the token, a non-empty game_uin and a
     * positive t. The static mUserInfo must match that message.
     */
    @Test
    public void loginSendsTheThirdLoginMessage() throws Exception {
        login();
        JSONObject message = new JSONObject((String) ((Map<?, ?>) payloads.get(1100)).get("third_login_message"));
        assertEquals(11, message.getInt("account_type"));
        JSONObject extra = new JSONObject(message.getString("extra_str"));
        UserInfo user = GuoPanPurchaseManager.mUserInfo;
        assertEquals(11, user.getAccountType());
        assertEquals(message.getString("extra_str"), user.getExtraStr());
        assertEquals(user.getToken(), extra.getString("token"));
        assertFalse(extra.getString("game_uin").isEmpty());
        assertTrue(extra.getLong("t") > 0);
    }

    /**
     * The login comes before the init answer has run, so it is only logged; after idle, once init
     * completes, it must still fire 1100.
     */
    @Test
    public void loginBeforeInitIsDeferredAndAFailedLoginIsReported() throws Exception {
        manager.initSdk(activity);
        manager.login();
        assertTrue(logged("调用登录方法时初始化还没完成"));
        assertEquals(List.of(), heard);
        idle();
        assertTrue(heard.contains("1100"));

        // this one's SDK init fails while the shared flag says that init is done
        emptyAppKey();
        heard.clear();
        GuoPanPurchaseManager other = newManager();
        other.initSdk(activity);
        // Init and login both run on the idle below; the expected outcome is loginError alone,
        // with no 1100.
        other.login();
        idle();
        assertEquals(List.of("loginError"), heard);
    }

    /**
     * A manager that never logged in still reports logout. After a real logout an order must end
     * in PAY_FAIL, and a logout raised from the SDK side reports logout again.
     */
    @Test
    public void logoutEndsTheSessionAndTellsTheListener() throws Exception {
        newManager().logout();
        assertEquals(List.of("logout"), heard);

        login();
        manager.logout();
        fire(1106, ORDER);
        idle();
        // Takes the observer the manager gave the SDK object and calls it as the SDK would.
        Object api = field(GuoPanPurchaseManager.class, "mIGPApi").get(manager);
        ((IGPSDKInnerEventObserver) field(api.getClass(), "mInnerEventObserver").get(api)).onSdkLogout();
        // The recorder hears 1106 before the pay answer, which arrives only on idle.
        assertEquals(List.of("logout", "1106", PAY_FAIL, "logout"), heard);
    }

    /**
     * A String order pays, and GPApiStandIn ends it as payCancel with the plain text "pay cancel".
     * A JSONObject payload is heard on the bus but starts no payment. With buy scripted to answer
     * 0, the payment fields are checked and 1104 carries jk_order_id.
     */
    @Test
    public void payBuildsTheGuoPanPaymentAndReportsTheAnswer() throws Exception {
        login();
        fire(1106, ORDER);
        idle();
        fire(1106, new JSONObject(ORDER));
        idle();
        assertEquals(List.of("1106", "payCancel:pay cancel", "1106"), heard);

        heard.clear();
        // Here onPayFinish runs inside buy itself, not on a later looper turn.
        answerSdk("buy", args -> ((IGPPayObsv) args[1]).onPayFinish(new GPPayResult(0)));
        fire(1106, ORDER);
        idle();
        GPSDKGamePayment payment = (GPSDKGamePayment) sdkCalls.get(0)[0];
        // 600 hundredths becomes 6.0 in both price fields, and serverId 7 arrives as the text "7"
        // in mServerName.
        assertEquals(6.0f, payment.mItemPrice, 0);
        assertEquals(6.0f, payment.mItemOrigPrice, 0);
        assertEquals("o1", payment.mSerialNumber);
        assertEquals("gems60", payment.mItemId);
        assertEquals("7", payment.mServerName);
        assertEquals(List.of("1106", "1104"), heard);
        assertEquals(Map.of("jk_order_id", "o1"), payloads.get(1104));
    }

    /**
     * Feeds each result code straight to handlePayResult after one order, whose stored details
     * fill the PAY_FAIL text. Codes 0, 3 and 7 fire 1104, 4 calls payCancel and 6 gives nothing.
     * Every other code, including unlisted ones such as 1000 and 42, calls payFail.
     */
    @Test
    public void everyPayAnswerReachesItsListener() {
        login();
        fire(1106, ORDER);
        // This idle also drains the order's own cancel answer before the loop clears heard.
        idle();
        for (int code : new int[]{0, 3, 7, 4, 6, -1, -2, 1, 2, 5, 8, 9, 1000, 42}) {
            heard.clear();
            manager.handlePayResult(new GPPayResult(code));
            idle();
            List<String> expected = code == 0 || code == 3 || code == 7 ? List.of("1104")
                    : code == 4 ? List.of("payCancel:pay cancel") : code == 6 ? List.of() : List.of(PAY_FAIL);
            assertEquals("code " + code, expected, heard);
        }
    }

    /**
     * With a role id present the success line is logged. An empty role_id is expected to be sent
     * as empty rather than defaulted, and GPApiStandIn fails an upload without a player id.
     */
    @Test
    public void roleInfoIsUploadedAndItsResultLogged() {
        login();
        fire(1012, "{\"event_id\":113,\"role_id\":\"r1\"}");
        idle();
        assertTrue(logged("上报数据回调:成功"));
        fire(1012, "{\"event_id\":112,\"role_id\":\"\"}");
        idle();
        assertTrue(logged("上报数据回调:失败"));
    }

    /**
     * Only 112, 113 and 184 reach the SDK, as types 102, 100 and 101. 111, an empty object and
     * text that is not JSON make no call, and the last also logs role info error. A missing field
     * is sent as "1", except the VIP level, which is sent as "0".
     */
    @Test
    public void roleEventIdsMapToUploadTypesWithDefaults() throws Exception {
        login();
        // The scripted upload posts nothing, so no idle is needed and each call is recorded
        // synchronously.
        answerSdk("uploadPlayerInfo", args -> { });
        fire(1012, "{\"event_id\":112}");
        fire(1012, "{\"event_id\":113,\"server_id\":\"7\",\"server_name\":\"S7\",\"role_id\":\"r1\","
                + "\"role_name\":\"Tom\",\"role_level\":45,\"vip_level\":2}");
        fire(1012, "{\"event_id\":184}");
        fire(1012, "{\"event_id\":111}");
        fire(1012, "{}");
        fire(1012, "not json");
        assertTrue(logged("role info error"));
        assertEquals(3, sdkCalls.size());
        GPSDKPlayerInfo defaults = (GPSDKPlayerInfo) sdkCalls.get(0)[0];
        GPSDKPlayerInfo given = (GPSDKPlayerInfo) sdkCalls.get(1)[0];
        assertEquals(102, defaults.mType);
        assertEquals(100, given.mType);
        assertEquals(101, ((GPSDKPlayerInfo) sdkCalls.get(2)[0]).mType);
        assertEquals(List.of("1", "1", "1", "1", "1", "0"), List.of(defaults.mGameLevel, defaults.mPlayerId,
                defaults.mPlayerNickName, defaults.mServerId, defaults.mServerName, defaults.mGameVipLevel));
        assertEquals(List.of("45", "r1", "Tom", "7", "S7", "2"), List.of(given.mGameLevel, given.mPlayerId,
                given.mPlayerNickName, given.mServerId, given.mServerName, given.mGameVipLevel));
    }

    /**
     * A security manager turns System.exit into a SecurityException, so the test survives the
     * confirmed exit that GPApiStandIn gives; afterwards the activity must be finishing.
     */
    @Test
    public void backPressQuitsOnlyWhenTheExitIsConfirmed() throws Exception {
        manager.initSdk(activity);
        idle();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exit is raised during idle, when the posted exit answer runs.
            assertThrows(SecurityException.class, () -> {
                fire(-10, null);
                idle();
            });
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Re-init stores the new activity; the bus already holds the manager, so register adds
        // nothing.
        manager.initSdk(next);
        // the exit dialog answers 7 (closed), then 6 (failed)
        answerSdk("exit", args -> ((IGPExitObsv) args[0]).onExitFinish(new GPExitResult(6 + sdkCalls.size() % 2)));
        // Two back presses give two exit calls; 6 + size % 2 yields 7 at size 1 and 6 at size 2.
        fire(-10, null);
        fire(-10, null);
        idle();
        assertEquals(2, sdkCalls.size());
        assertFalse(next.isFinishing());
    }

    /**
     * A 1011 sent before any activity is stored does nothing; after init it logs the start line
     * and a fresh successful init.
     */
    @Test
    public void reInitRunsOnlyOnceAnActivityIsStored() {
        manager.onEvent(1011, null);
        assertFalse(logged("LINK START"));
        manager.initSdk(activity);
        idle();
        // Clears the first init's logs, so the assertions below can only match the re-init.
        ShadowLog.clear();
        fire(1011, null);
        idle();
        assertTrue(logged("LINK START"));
        assertTrue(logged("初始化成功"));
    }

    /**
     * These are handled at once on the firing thread, with no idle needed: 1010 logs its message
     * text, and 1105 logs only when the payload is a String.
     */
    @Test
    public void platformInfoAndThirdLoginSuccessAreLogged() {
        manager.initSdk(activity);
        fire(1010, "info");
        // The expected text uses a full-width colon, which must match exactly.
        assertTrue(logged("OAuthManager msg：info"));
        fire(1105, 5);
        assertFalse(logged("THIRD_LOGIN_SUCCESS"));
        fire(1105, "{}");
        assertTrue(logged("THIRD_LOGIN_SUCCESS"));
    }
}
