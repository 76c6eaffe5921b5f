/*
 * Connects the game's CommonPurchase billing layer to the IGPApi SDK. initSdk fetches the API
 * object asynchronously and initialises it with the app id and key from PlatformConfig. Only after
 * the init observer reports code 0 does login go straight to the SDK; a login requested earlier
 * sets shouldLoginAgain so the init callback performs it instead. Login results are wrapped as
 * JSON and fired on the EventBus as event 1100. Orders arrive through onEvent code 1106, are paid
 * by payGuopan, and handlePayResult turns the SDK result code into an EventBus post or a pay
 * listener call.
 */
package com.braletor.bill;

import android.app.Activity;
import android.text.TextUtils;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.braletor.lib_billing.common.util.EmptyUtils;
import com.braletor.lib_billing.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init and login flags and mUserInfo are static, so their state is shared by every instance,
 * while the API object and the current order belong to one instance.
 */
public class GuoPanPurchaseManager extends CommonPurchase {

    /**
     * 国盘平台信息
     */

    public static String guopan_appid = "";
    /**
     * Both credentials start empty and are filled from PlatformConfig each time initSdk runs; init
     * hands them to the SDK's own initSdk.
     */
    public static String guopan_appkey = "";

    /**
     * Filled on login success with account type 11, the SDK token and the extra JSON string, so
     * other code can read the last logged-in user.
     */
    public static UserInfo mUserInfo = new UserInfo();

    /**
     * Stays null until the factory callback in initSdk delivers it; logout and quit test for null,
     * the other callers rely on that callback having run.
     */
    private IGPApi mIGPApi;
    /**
     * Set by payGuopan and read by handlePayResult, so a pay result is always matched to the most
     * recently started order.
     */
    private Order order;
    /**
     * Set to true only by init result code 0, and never reset here.
     */
    private static boolean isInited = false;
    private static boolean hasGotApi = false;
    private static boolean shouldLoginAgain = false;

    private String uin;
    private String loginToken;
    private String accountName;

    public GuoPanPurchaseManager() {
        LogUtils.d("SDKGuoPanPurchaseManager");
    }

    /**
     * Stores the activity and credentials, then asks the factory for the API object; everything
     * that needs the object runs inside the callback because it arrives later.
     */
    @Override
    public void initSdk(Activity activity) {
        super.initSdk(activity);
        LogUtils.d("SDKGuoPanPurchaseManager--initSdk");
        this.mActivity = activity;
        guopan_appid = PlatformConfig.getInstance().get("guopan_appid");
        guopan_appkey = PlatformConfig.getInstance().get("guopan_appkey");
        GPApiFactory.getGPApiForMarshmellow(mActivity, new Callback() {
            @Override
            public void onCallBack(IGPApi iGPApi) {
                LogUtils.d("SDKGuoPanPurchaseManager 获取API对象成功");
                hasGotApi = true;
                mIGPApi = iGPApi;
                mIGPApi.setLogOpen(false);
                // onCreate is called before init so the SDK has the activity before its own
                // initialisation starts.
                mIGPApi.onCreate(mActivity);
                init();
                // A logout started inside the SDK is passed on to platformListener like a
                // game-initiated logout; account switches are ignored.
                mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                    @Override
                    public void onSdkLogout() {
                        LogUtils.d("SDKGuoPanPurchaseManager sdk登出成功");
                        if (platformListener != null) {
                            platformListener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onSdkSwitchAccount() {
                    }
                });
            }
        });
    }

    /**
     * Called from login, from init result code 1 and from event 1011. Without an API object it
     * restarts the whole initSdk sequence instead of failing.
     */
    private void init() {
        if (hasGotApi) {
            LogUtils.d("获取到了对应的API对象");
            mIGPApi.initSdk(mActivity, guopan_appid, guopan_appkey, mInitObsv);
        } else {
            LogUtils.e("未获取对应的API对象");
            this.initSdk(mActivity);
        }
    }

    @Override
    public void login() {
        if (isInited) {
            LogUtils.d("调用登录方法时已经初始化完成");
            mIGPApi.login(mActivity.getApplication(), mUserObsv);
        } else {
            LogUtils.e("调用登录方法时初始化还没完成");
            // Remembers the request so the init observer logs in as soon as code 0 arrives.
            shouldLoginAgain = true;
            init();
        }
    }

    /**
     * The listener is told logout succeeded even when no API object exists yet.
     */
    @Override
    public void logout() {
        super.logout();
        LogUtils.d("SDKGuoPanPurchaseManager--logout");
        if (mIGPApi != null) {
            mIGPApi.logout();
        }
        if (platformListener != null) {
            platformListener.onLogoutSuccess();
        }
    }

    /**
     * Opens the SDK exit flow; whether the app actually closes is decided by mExitObsv.
     */
    private void quit() {
        LogUtils.d("SDKGuoPanPurchaseManager--quit");
        if (mIGPApi != null) {
            mIGPApi.exit(mExitObsv);
        }
    }

    /**
     * Code 0 marks the SDK ready and runs any deferred login. Code 1 calls init again straight
     * away. Codes 2 and 3 only log, so isInited stays false and the next login call runs init
     * again.
     */
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult result) {
            LogUtils.d("SDKGuoPanPurchaseManager mInitErrCode: " + result.mInitErrCode);
            // only whether a token exists is logged, never its value
            LogUtils.d("loginToken" + (TextUtils.isEmpty(mIGPApi.getLoginToken()) ? "" : "***"));
            switch (result.mInitErrCode) {
                case 0:
                    isInited = true;
                    LogUtils.d("SDKGuoPanPurchaseManager 初始化回调:初始化成功");
                    if (shouldLoginAgain) {
                        LogUtils.d("SDKGuoPanPurchaseManager 初始化成功后需要再次调用登录");
                        mIGPApi.login(mActivity.getApplication(), mUserObsv);
                    }

                    break;
                case 1:
                    LogUtils.e("SDKGuoPanPurchaseManager 初始化回调:初始化网络错误");
                    init();
                    break;
                case 2:
                    LogUtils.e("SDKGuoPanPurchaseManager 初始化回调:初始化配置错误");
                    break;
                case 3:
                    LogUtils.e("SDKGuoPanPurchaseManager 初始化回调:游戏需要更新");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On code 0 the uin, token and account name are read back from the SDK, because the result
     * object itself is not used for them.
     */
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult result) {
            // 处理登陆回调
            LogUtils.e("SDKGuoPanPurchaseManager GPUserResult:" + result.mErrCode);
            switch (result.mErrCode) {
                case 0:
                    shouldLoginAgain = false;
                    LogUtils.d("SDKGuoPanPurchaseManager 登录回调:登录成功");
                    uin = mIGPApi.getLoginUin();
                    loginToken = mIGPApi.getLoginToken();
                    accountName = mIGPApi.getAccountName();
                    LogUtils.d("用户UIN：" + uin + "\n用户AccountName：" + accountName);

                    mUserInfo.setAccountType(11);
                    mUserInfo.setToken(loginToken);

                    // Chains game_uin, token and the current time in milliseconds into one JSON
                    // string, so two logins produce different strings.
                    String extraStr = new JsonUtils().toJson("game_uin", uin)
                            .toJson("token", loginToken)
                            .toJson("t", System.currentTimeMillis())
                            .toString();
                    mUserInfo.setExtraStr(extraStr);
                    // The extra string is nested as a string value under extra_str, next to
                    // account_type 11, and the whole object is sent again as a string under
                    // third_login_message in the event 1100 map.
                    JSONObject loginMessage = new JSONObject();
                    try {
                        loginMessage.put("extra_str", extraStr);
                        loginMessage.put("account_type", 11);
                        Map<String, String> map = new HashMap<>();
                        map.put("third_login_message", loginMessage.toString());
                        EventBus.getInstance().fireEvent(1100, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1:
                    // Other codes than 0 and 1 are ignored, so the game gets neither success nor
                    // error for them.
                    LogUtils.e("SDKGuoPanPurchaseManager 登录回调:登录失败");
                    if (!EmptyUtils.checkObject(platformListener))
                        platformListener.onLoginError(result.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only code 1 ends the app, by finishing the activity and then exiting the process with status
     * 0; codes 6 and 7 only log.
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult result) {
            switch (result.mResultCode) {
                case 7:
                    LogUtils.e("退出回调:调用关闭退出弹框");
                    break;
                case 6:
                    LogUtils.e("退出回调:调用退出弹框失败");
                    break;
                case 1:
                    LogUtils.i("退出回调成功");
                    mActivity.finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };

    //上报玩家信息
    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {
        @Override
        public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
            // The result is moved to the UI thread, where it is only logged.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpUploadPlayerInfoResult.mResultCode == 0) {
                        LogUtils.d("上报数据回调:成功");
                    } else {
                        LogUtils.e("上报数据回调:失败");
                    }
                }
            });
        }
    };

    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult result) {
            // A null result returns early, so the pay listener gets no callback for that purchase.
            if (result == null)
                return;
            handlePayResult(result);
        }
    };

    /**
     * Stores the order before calling buy because handlePayResult later reads both order and
     * mOrderId.
     */
    protected void payGuopan(Order order) {
        this.order = order;
        this.mOrderId = order.orderId;

        GPSDKGamePayment payObj = new GPSDKGamePayment();
        payObj.mItemName = order.goodsName;
        payObj.mPaymentDes = order.goodsName;
        // realCurrencyAmount is divided by 100, e.g. 600 becomes 6.0; the same price is used as
        // the original price, so no discount is shown.
        payObj.mItemPrice = (float) (order.realCurrencyAmount / 100.0);
        payObj.mItemOrigPrice = payObj.mItemPrice;
        payObj.mItemCount = 1;
        payObj.mCurrentActivity = mActivity;
        payObj.mSerialNumber = order.orderId;
        payObj.mItemId = order.iapId;
        payObj.mReserved = "jinke";
        payObj.mPlayerId = order.roleId;
        payObj.mPlayerNickName = order.roleName;
        // String concatenation turns serverId into text, and that same text is also used as the
        // server name.
        payObj.mServerId = "" + order.serverId;
        payObj.mServerName = "" + order.serverId;
        payObj.mRate = 100.0f;
        mIGPApi.buy(payObj, mPayObsv);
    }

    /**
     * Codes 0, 3 and 7 post event 1104 with the jk_order_id, code 4 reports a cancel, and code 6
     * only logs and leaves the order waiting. Every other code, including unknown ones, calls
     * payFail.
     */
    void handlePayResult(GPPayResult result) {
        // The failure message is built before the switch from the stored order with status 3, even
        // when the result is a success.
        String errorMsg = getPayMessage(order.iapId, order.orderId, 3, "pay fail", order.getCpOrderId());
        Map<String, String> orderMsg = new HashMap<>();
        orderMsg.put("jk_order_id", mOrderId);
        switch (result.mErrCode) {
            case 0:
                LogUtils.d("SDKGuoPanPurchaseManager 支付回调:购买成功");
                EventBus.getInstance().postEvent(1104, orderMsg);
                break;
            case -1:
                LogUtils.d("支付回调:无登陆");
                mPayListener.payFail(errorMsg);
                break;
            case -2:
                LogUtils.d("支付回调:参数错误");
                mPayListener.payFail(errorMsg);
                break;
            case 9:
                LogUtils.d("支付回调:登录态失效");
                mPayListener.payFail(errorMsg);
                break;
            case 1:
                LogUtils.d("支付回调:用户被限制");
                mPayListener.payFail(errorMsg);
                break;
            case 2:
                LogUtils.d("支付回调:余额不足");
                mPayListener.payFail(errorMsg);
                break;
            case 1000:
                LogUtils.d("支付回调:其他错误");
                mPayListener.payFail(errorMsg);
                break;
            case 4:
                LogUtils.d("SDKGuoPanPurchaseManager 支付回调:用户取消");
                mPayListener.payCancel("pay cancel");
                break;
            case 5:
                LogUtils.d("支付回调:服务器错误");
                mPayListener.payFail(errorMsg);
                break;
            case 3:
                LogUtils.d("支付回调:该订单已经完成");
                EventBus.getInstance().postEvent(1104, orderMsg);
                break;
            case 6:
                // No listener or event fires here, so a later result has to settle this order.
                LogUtils.d("SDKGuoPanPurchaseManager 支付回调:后台正在轮循购买");
                break;
            case 7:
                LogUtils.d("SDKGuoPanPurchaseManager 支付回调:后台购买成功");
                EventBus.getInstance().postEvent(1104, orderMsg);
                break;
            case 8:
                LogUtils.d("SDKGuoPanPurchaseManager 支付回调:后台购买超时");
                mPayListener.payFail(errorMsg);
                break;
            default:
                LogUtils.d("支付回调:未知错误 " + result.toString());
                mPayListener.payFail(errorMsg);
                break;
        }
    }

    /**
     * super.onEvent runs first, so the base class sees every event before the codes below.
     */
    @Override
    public void onEvent(int code, Object msg) {
        super.onEvent(code, msg);
        switch (code) {
            case 1010:
                LogUtils.d("SDKGuoPanPurchaseManager--PLATFORM_INFO ");
                if (!TextUtils.isEmpty(msg.toString())) {
                    LogUtils.d("OAuthManager msg：" + msg.toString());
                }
                break;
            case 1011:
                LogUtils.d("SDKGuoPanPurchaseManager--EXTRA_INITIALIZATION");
                // Code 1011 only re-runs init once initSdk has stored an activity.
                if (mActivity != null) {
                    LogUtils.d("SDKGuoPanPurchaseManager--LINK START");
                    init();
                }
                break;
            case 1012:
                LogUtils.d("SDKGuoPanPurchaseManager--GAME_ROLE_INFO ");
                handleRoleInfo(String.valueOf(msg));
                break;
            case -10:
                LogUtils.d("SDKGuoPanPurchaseManager--MAIN_ACTIVITY_ON_BACK_PRESSED");
                quit();
                break;
            case 1106:
                // Only String messages are parsed into an Order and paid; other message types are
                // dropped.
                if(msg instanceof String){
                    LogUtils.d("SDKGuoPanPurchaseManager--THIRD_CREATE_ORDER_SUCCESS === ");
                    payGuopan(JsonUtils.fromJson(msg.toString(),Order.class));
                }
                break;
            case 1105:
                if(msg instanceof String){
                    LogUtils.d("SDKGuoPanPurchaseManager--THIRD_LOGIN_SUCCESS === ");
                }
                break;
        }
    }

    /**
     * Only event_id 112, 113 and 184 lead to an upload, mapped to type 102, 100 and 101. Missing
     * fields fall back to "1", level 1 and VIP 0. For example {"event_id":113,"role_level":25}
     * uploads level "25", type 100 and server "1". A missing event_id makes getInt throw; the
     * exception is caught and logged.
     */
    private void handleRoleInfo(String infoMsg) {
        try {
            JSONObject roleObj = new JSONObject(infoMsg);
            int action = roleObj.getInt("event_id");
            String serverId, serverName, roleId, roleName, levelStr;
            int vipLevel;

            if (action == 112 || action == 113 || action == 184) {
                serverId = roleObj.optString("server_id", "1");
                serverName = roleObj.optString("server_name", "1");
                roleId = roleObj.optString("role_id", "1");
                roleName = roleObj.optString("role_name", "1");
                // optLong reads the level as a number, and the concatenation turns it into the
                // text field the SDK expects.
                levelStr = "" + roleObj.optLong("role_level", 1);
                vipLevel = roleObj.optInt("vip_level", 0);

                GPSDKPlayerInfo infoObj = new GPSDKPlayerInfo();
                infoObj.mGameLevel = levelStr;
                infoObj.mPlayerId = roleId;
                infoObj.mPlayerNickName = roleName;
                infoObj.mServerId = serverId;
                infoObj.mServerName = serverName;
                infoObj.mBalance = 0;
                infoObj.mGameVipLevel = "" + vipLevel;
                infoObj.mPartyName = "";
                switch (action) {
                    case 112:
                        infoObj.mType = 102;
                        break;
                    case 113:
                        infoObj.mType = 100;
                        break;
                    case 184:
                        infoObj.mType = 101;
                        break;
                    // This branch is never reached because the outer if already limits action to
                    // the three handled values.
                    default:
                        break;
                }
                mIGPApi.uploadPlayerInfo(infoObj, mGPUploadPlayerInfoObsv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d(this.getClass().getName() + " role info error" + e);
        }
    }

}
