// Stands in for NetEase NIM's OPPO mix-push service: a plain service; with no push server a message goes no further.
package com.netease.nimlib.mixpush.oppo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.e.b;

public class OppoPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, b message) {
    }
}
