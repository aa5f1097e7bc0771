// Stand-in for the Meizu unregistration status.
package com.meizu.cloud.pushsdk.platform.message;

/**
 * Only the flag, fixed when built; Meizu's status also carries a code and message.
 */
public class UnRegisterStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }
}
