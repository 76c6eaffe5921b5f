// Stand-in for the GuoPan SDK, which no registry serves; written from its callers in this project.
package com.flamingo.sdk.access;

public class GPExitResult {
    public int mResultCode;

    public GPExitResult(int code) {
        mResultCode = code;
    }
}
