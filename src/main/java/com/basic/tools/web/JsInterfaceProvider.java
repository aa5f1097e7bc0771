/*
 * Supplies the object and the name passed to WebView.addJavascriptInterface.
 */
package com.basic.tools.web;

/**
 * 注入网页的 JS 接口：对象与名称。
 */
public interface JsInterfaceProvider {

    Object getJsInterface();

    String getInterfaceName();
}
