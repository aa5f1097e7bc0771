/*
 * Fetches one GlideUrl asynchronously with OkHttp and hands Glide a stream of the response body.
 * loadData builds the request, copies in the URL's headers and enqueues it. The callback runs on
 * an OkHttp thread and stores the body and stream in fields, which cleanup closes once Glide is
 * done with the data. The data are reported as coming from a remote source.
 */
package com.basic.tools.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.glideUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder request = new Request.Builder().url(glideUrl.toStringUrl());
        // Each header is added, not set, so a name that appears more than once is sent each time.
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            request.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request key = request.build();
        // enqueue returns at once; Glide hears of success or failure only through the callback, on
        // an OkHttp dispatcher thread.
        client.newCall(key).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onLoadFailed(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                responseBody = response.body();
                if (response.isSuccessful()) {
                    // When the length is known, the wrapper makes a body that ends early fail the
                    // read instead of yielding a truncated image.
                    long contentLength = responseBody.contentLength();
                    stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                    callback.onDataReady(stream);
                } else {
                    // A response outside the 2xx range becomes an HttpException that carries the
                    // status message and code, for example 404; responseBody is still set, so
                    // cleanup can close it.
                    callback.onLoadFailed((Exception) new HttpException(response.message(), response.code()));
                }
            }
        });
    }

    @Override
    public void cleanup() {
        try {
            // The stream is closed before the body; either one stays null if the call failed
            // before a response arrived.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
