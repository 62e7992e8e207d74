/*
 * Runnable that calls the SDK result listener's success callback when a listener is set, so the
 * call can be posted to another thread.
 */
package com.elderex.indoorlocation.implementation;

public final class SuccessNotifier implements Runnable {
    private ElderexIndoorLocationSDK sdk;

    public SuccessNotifier(ElderexIndoorLocationSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        if(sdk.resultListener != null)
            sdk.resultListener.success();
    }
}
