// Stand-in for an HTTP helper library (not served): the answer of a request, delivered on the main thread.
package com.network.http.client.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback {
    /** Any failure: no or bad URL (call and response null), I/O error, or a non-2xx answer (response given). */
    public abstract void onError(Call call, Response response, Exception e, int id);

    /** A 2xx answer's body. */
    public abstract void onResponse(String response, int id);
}
