// Stand-in for an HTTP helper library (not served): string POSTs handed on to okhttp3, answers on the main thread.
package com.network.http.client;

import android.os.Handler;
import android.os.Looper;

import com.network.http.client.callback.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;
        private MediaType mediaType;
        private final List<String[]> headers = new ArrayList<>();

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PostStringBuilder addHeader(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final PostStringBuilder builder;
        private long readTimeout;
        private long writeTimeout;
        private long connectTimeout;

        RequestCall(PostStringBuilder builder) {
            this.builder = builder;
        }

        /** Milliseconds. */
        public RequestCall readTimeout(long ms) {
            readTimeout = ms;
            return this;
        }

        /** Milliseconds. */
        public RequestCall writeTimeout(long ms) {
            writeTimeout = ms;
            return this;
        }

        /** Milliseconds. */
        public RequestCall connectTimeout(long ms) {
            connectTimeout = ms;
            return this;
        }

        /** Sends the request; the answer comes to the callback on the main thread. */
        public void execute(final ResponseCallback callback) {
            Request request;
            try {
                // A null or bad URL, an empty header name or no content fails here: it goes to onError.
                Request.Builder rb = new Request.Builder()
                        .url(builder.url)
                        .post(RequestBody.create(builder.mediaType, builder.content));
                for (String[] h : builder.headers) {
                    rb.addHeader(h[0], h[1]);
                }
                request = rb.build();
            } catch (RuntimeException e) {
                deliver(() -> callback.onError(null, null, e, 0));
                return;
            }
            OkHttpClient.Builder b = client.newBuilder();
            if (readTimeout > 0) {
                b.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            if (writeTimeout > 0) {
                b.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            }
            if (connectTimeout > 0) {
                b.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            b.build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(() -> callback.onError(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) {
                            IOException e = new IOException("request failed, response code " + r.code());
                            deliver(() -> callback.onError(call, r, e, 0));
                            return;
                        }
                        String body = r.body().string();
                        deliver(() -> callback.onResponse(body, 0));
                    } catch (IOException e) {
                        deliver(() -> callback.onError(call, response, e, 0));
                    }
                }
            });
        }

        private static void deliver(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
