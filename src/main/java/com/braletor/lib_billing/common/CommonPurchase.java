/*
 * Holds what every channel's purchase manager shares. initSdk stores the activity and subscribes
 * the object to the process bus; from then on bus events reach onEvent, which does nothing here.
 * The game sets the platform and pay listeners to hear logout, login errors and payment failures,
 * and getPayMessage builds the JSON text passed to them.
 */
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.util.JsonUtils;

/**
 * The base of a channel's purchase manager. The game hands it its listeners and reaches it
 * through EventBus once initSdk has run.
 */
public abstract class CommonPurchase implements EventBus.EventListener {

    public interface PlatformListener {
        void onLogoutSuccess();

        void onLoginError(String msg);
    }

    public interface PayListener {
        void payFail(String msg);

        void payCancel(String msg);
    }

    protected Activity mActivity;
    protected PlatformListener platformListener;
    protected PayListener mPayListener;
    protected String mOrderId;

    public void setPlatformListener(PlatformListener listener) {
        this.platformListener = listener;
    }

    public void setPayListener(PayListener listener) {
        this.mPayListener = listener;
    }

    public void initSdk(Activity activity) {
        this.mActivity = activity;
        // A second call replaces the stored activity but adds no second subscription, since the
        // bus skips a listener it already holds.
        EventBus.getInstance().register(this);
    }

    public abstract void login();

    public void logout() {
    }

    /**
     * Runs on whichever thread fired the event, or on the main thread for postEvent.
     */
    @Override
    public void onEvent(int code, Object msg) {
    }

    /**
     * For example, gems60, o1, 3, "pay fail" and cp1 give
     * {"iap_id":"gems60","order_id":"o1","status":3,"msg":"pay fail","cp_order_id":"cp1"}.
     */
    protected String getPayMessage(String iapId, String orderId, int status, String msg, String cpOrderId) {
        return new JsonUtils().toJson("iap_id", iapId)
                .toJson("order_id", orderId)
                .toJson("status", status)
                .toJson("msg", msg)
                .toJson("cp_order_id", cpOrderId)
                .toString();
    }
}
