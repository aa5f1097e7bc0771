/*
 * Namespace for the callback that receives a push token string.
 */
package com.basic.component.push;

public class PushTokenListenerHolder {

    public interface TokenListener {
        void onToken(String token);
    }
}
