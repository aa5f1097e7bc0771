/*
 * Abstract hook through which the host app supplies context, push, notification, channel and build
 * settings to the shared library. The most recently constructed subclass instance becomes the one
 * getInstance returns.
 */
package com.basic.core;

import android.content.Context;

import com.basic.component.push.PushTokenListenerHolder;
import com.basic.push.KeyValuePair;

/**
 * 由宿主应用提供的参数桥：创建子类实例即完成注册。
 */
public abstract class BasicParameterBridge {

    private static BasicParameterBridge instance;

    protected BasicParameterBridge() {
        instance = this;
    }

    /**
     * Returns null until a subclass has been constructed.
     */
    public static BasicParameterBridge getInstance() {
        return instance;
    }

    public abstract Context getContext();

    public abstract PushTokenListenerHolder.TokenListener getPushConfig();

    /**
     * key 为通知点击的 URI 前缀，value 为打开通知的 Activity 类名
     */
    public abstract KeyValuePair getAppConfig();

    public abstract String getChannel();

    /**
     * FileProvider 的 authority
     */
    public abstract String getAppName();

    public abstract boolean isDebug();

    public abstract boolean isReleaseBuild();
}
