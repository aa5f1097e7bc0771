/*
 * Lazily creates one shared OkHttpClient; the synchronized getter stops concurrent first calls
 * from building two.
 */
package com.basic.tools.glide;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
