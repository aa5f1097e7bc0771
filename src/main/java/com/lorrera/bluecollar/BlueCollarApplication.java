/*
 * Runs once per process at startup and sets up global state in dependency order. First come the
 * context holders, cache and file directories, two separate Volley request queues, the crash
 * handler and the app-state lifecycle callbacks. Next come the library parameter bridge and the
 * app launcher, then the IM SDK with its push handler, and finally the share SDK handles kept in
 * static fields.
 */
package com.lorrera.bluecollar;

import android.app.Application;

import com.basic.config.AppContext;
import com.basic.file.FileUtils;
import com.basic.switchapp.SwitchAppHelper;
import com.basic.util.VolleyFactory;
import com.lorrera.bluecollar.entity.AppContextHolder;
import com.lorrera.bluecollar.entity.LoginCheckCallback;
import com.lorrera.bluecollar.entity.RequestQueueHolder;
import com.lorrera.bluecollar.service.MixPushHandler;
import com.lorrera.bluecollar.utils.AppConfig;
import com.lorrera.bluecollar.utils.AppPushConfig;
import com.lorrera.bluecollar.utils.AppStateUtils;
import com.lorrera.bluecollar.utils.CacheUtils;
import com.lorrera.bluecollar.utils.CrashHandler;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 求职端 Application：设置全局 Context、请求队列、崩溃处理、前后台监听、公共库参数、云信与分享 SDK。
 */
public class BlueCollarApplication extends Application {

    /** QQ 分享（ShareDialog） */
    public static Tencent tencent;
    /** 微信分享（ShareDialog、WXEntryActivity） */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both holders first: preferences, file paths and the request URLs read them.
        AppContext.setContext(this);
        AppContextHolder.setContext(this);
        CacheUtils.createDirectories();
        FileUtils.createDirs();
        // Main and image requests are kept on distinct queues, each with its own dispatchers.
        RequestQueueHolder.setMainQueue(new VolleyFactory().newRequestQueue(this, null, false, 0));
        RequestQueueHolder.setImageQueue(new VolleyFactory().newRequestQueue(this, null, false, 0));
        CrashHandler.getInstance().init(this);
        registerActivityLifecycleCallbacks(new AppStateUtils());
        // Creating the bridge registers it as BasicParameterBridge.getInstance().
        new AppPushConfig();
        SwitchAppHelper.getInstance().setAppLauncher(new LoginCheckCallback());
        // 云信：通知栏与厂商推送的点击都交给 MixPushHandler
        MixPushHandler mixPushHandler = new MixPushHandler();
        SDKOptions options = new SDKOptions();
        // The notification config must be in the options before init reads them; null login info
        // means there is no automatic login at startup.
        options.statusBarNotificationConfig = mixPushHandler.getStatusBarConfig();
        NIMClient.init(this, null, options);
        NIMPushClient.registerMixPushMessageHandler(mixPushHandler);

        // These static fields stay null until onCreate has run.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, true);
        wxApi.registerApp(AppConfig.wechatAppId);
        tencent = Tencent.createInstance(AppConfig.qqAppId, this);
    }
}
