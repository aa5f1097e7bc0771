// Stand-in for the QQ SDK's error record (the app reads none of its fields).
package com.tencent.tauth;

/**
 * Holds no fields, unlike the QQ SDK's error with its code and message.
 */
public class UiError {
}
