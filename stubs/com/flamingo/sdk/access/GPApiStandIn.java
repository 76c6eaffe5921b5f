// Stand-in for the GuoPan SDK, which no registry serves; written from its callers in this project.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The API object. Every answer comes later on the main thread. Nobody can pay here, so buy
 * answers that the player cancelled; the exit dialog is taken as confirmed.
 */
class GPApiStandIn implements IGPApi {

    private static int sLastUin;

    private boolean mInited;
    private String mUin;
    private String mToken;
    private String mAccountName;
    /** Kept for the SDK's own logout, which the player starts from the SDK's screens, not from here. */
    private IGPSDKInnerEventObserver mInnerEventObserver;

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public void setLogOpen(boolean open) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
        int code = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
        answer(() -> {
            mInited |= code == 0;
            obsv.onInitFinish(new GPSDKInitResult(code));
        });
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mInnerEventObserver = observer;
    }

    @Override
    public void login(Application application, IGPUserObsv obsv) {
        answer(() -> {
            if (mInited) {
                mUin = String.valueOf(++sLastUin);
                mToken = UUID.randomUUID().toString();
                mAccountName = "player" + mUin;
            }
            obsv.onFinish(new GPUserResult(mInited ? 0 : 1));
        });
    }

    @Override
    public void logout() {
        mUin = mToken = mAccountName = null;
    }

    @Override
    public void exit(IGPExitObsv obsv) {
        answer(() -> obsv.onExitFinish(new GPExitResult(1)));
    }

    @Override
    public String getLoginToken() {
        return mToken;
    }

    @Override
    public String getLoginUin() {
        return mUin;
    }

    @Override
    public String getAccountName() {
        return mAccountName;
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        int code = mToken == null ? -1
                : TextUtils.isEmpty(payment.mSerialNumber) || TextUtils.isEmpty(payment.mItemId)
                        || !(payment.mItemPrice > 0) ? -2 : 4;
        answer(() -> obsv.onPayFinish(new GPPayResult(code)));
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv obsv) {
        int code = info.mType >= 100 && info.mType <= 102 && !TextUtils.isEmpty(info.mPlayerId) ? 0 : 1;
        answer(() -> obsv.onUploadFinish(new GPUploadPlayerInfoResult(code)));
    }
}
