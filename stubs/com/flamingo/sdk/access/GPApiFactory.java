// Stand-in for the GuoPan SDK, which no registry serves; written from its callers in this project.
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApiFactory {

    /** Hands a new API object to the callback at once. */
    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(new GPApiStandIn());
    }
}
