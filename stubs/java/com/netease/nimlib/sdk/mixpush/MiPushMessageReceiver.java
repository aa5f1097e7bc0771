// Stands in for NetEase NIM's Xiaomi mix-push receiver: the MiPush receiver as it is; with no push server NIM adds nothing.
package com.netease.nimlib.sdk.mixpush;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
}
