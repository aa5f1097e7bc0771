/*
 * Plain WebView subclass with the two constructors needed to create it in code and from layout
 * XML.
 */
package com.basic.tools.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BasicWebView extends WebView {

    public BasicWebView(Context context) {
        super(context);
    }

    public BasicWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
