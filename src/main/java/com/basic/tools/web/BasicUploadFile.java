/*
 * Carries a page's file-chooser callback; whoever handles it must eventually call it, passing null
 * to cancel.
 */
package com.basic.tools.web;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 网页选择文件的请求，选择结果通过 callback 交回网页。
 */
public class BasicUploadFile {

    public final ValueCallback<Uri[]> callback;

    public BasicUploadFile(ValueCallback<Uri[]> callback) {
        this.callback = callback;
    }
}
