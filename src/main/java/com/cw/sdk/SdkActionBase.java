package com.cw.sdk;

/** The base of the SDK's menu actions (SdkActionHandler): its start, and a share screen this SDK does not have. */
public abstract class SdkActionBase implements SdkMenuActions {

    public abstract void init();

    @Override
    public void showShareUI() {
    }
}
