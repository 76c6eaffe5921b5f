/*
 * Runs one session under Robolectric and prints what comes back. It builds an activity, sets the
 * manager's listeners, inits and logs in, then fires a role event, an order, a logout and the
 * back-press code. Each idle runs the answers queued on the main looper, so the printout follows
 * the steps in order.
 */
package com.braletor.bill;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.lib_billing.common.CommonPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: does the game's part with the adapter, printing what it hears back.
 * Its last step, the back press, ends the process with 0.
 */
@RunWith(RobolectricTestRunner.class)
public class GuoPanExample {

    @Test
    public void run() {
        // Sends Log output to stdout, so the manager's log lines show among the printed events.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before the manager, so each event is printed before the manager acts on it.
        EventBus.getInstance().register((code, msg) -> System.out.println("event " + code + ": " + msg));

        GuoPanPurchaseManager manager = new GuoPanPurchaseManager();
        manager.setPlatformListener(new CommonPurchase.PlatformListener() {
            @Override
            public void onLogoutSuccess() {
                System.out.println("platform listener: logout success");
            }

            @Override
            public void onLoginError(String msg) {
                System.out.println("platform listener: login error " + msg);
            }
        });
        manager.setPayListener(new CommonPurchase.PayListener() {
            @Override
            public void payFail(String msg) {
                System.out.println("pay listener: fail " + msg);
            }

            @Override
            public void payCancel(String msg) {
                System.out.println("pay listener: cancel " + msg);
            }
        });
        manager.initSdk(activity);
        // Lets init finish before login is called, so the login goes ahead at once instead of
        // being deferred.
        shadowOf(getMainLooper()).idle();
        manager.login();
        shadowOf(getMainLooper()).idle();

        // The role fields mix text and numbers; the test expects all of them to reach the SDK as
        // text, e.g. role_level 45 as "45".
        EventBus.getInstance().fireEvent(1012, "{\"event_id\":113,\"server_id\":\"7\",\"server_name\":\"S7\","
                + "\"role_id\":\"r42\",\"role_name\":\"Tom\",\"role_level\":45,\"vip_level\":2}");
        shadowOf(getMainLooper()).idle();
        // GPApiStandIn answers buy with 4, which the pay listener prints as a cancel.
        EventBus.getInstance().fireEvent(1106, "{\"orderId\":\"o1\",\"goodsName\":\"60 gems\",\"iapId\":\"gems60\","
                + "\"roleId\":\"r42\",\"roleName\":\"Tom\",\"realCurrencyAmount\":600,\"serverId\":7,\"cpOrderId\":\"cp1\"}");
        shadowOf(getMainLooper()).idle();
        manager.logout();
        EventBus.getInstance().fireEvent(-10, null);
        shadowOf(getMainLooper()).idle();
    }
}
