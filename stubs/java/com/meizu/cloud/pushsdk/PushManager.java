// Stand-in for the Meizu push manager (no push service: an alias subscription goes nowhere and reports nothing).
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
    }
}
