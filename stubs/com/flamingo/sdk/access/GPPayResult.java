// Stand-in for the GuoPan SDK, which no registry serves; written from its callers in this project.
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;

    public GPPayResult(int code) {
        mErrCode = code;
    }
}
