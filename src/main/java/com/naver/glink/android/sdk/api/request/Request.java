package com.naver.glink.android.sdk.api.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.login.LoginHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One API call: sent through Volley with the signed-in token, its JSON body read into T, and the
 * listener called on the main thread. An HTTP error body is read into T as well, so the listener
 * sees the server's error; an unreachable server gives a null response.
 */
public class Request<T extends Response> {

    private static final Gson GSON = new Gson();
    private static RequestQueue queue;

    private final int method;
    private final String url;
    private final Class<T> responseClass;
    private final Map<String, String> params;

    private com.android.volley.Request<T> call;
    private RequestListener<T> listener;

    Request(int method, String url, Class<T> responseClass, Map<String, String> params) {
        this.method = method;
        this.url = url;
        this.responseClass = responseClass;
        this.params = params;
    }

    Request(String url, Class<T> responseClass) {
        this(com.android.volley.Request.Method.GET, url, responseClass, null);
    }

    public void execute(Activity activity, final RequestListener<T> listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(activity.getApplicationContext());
        }
        final String token = LoginHelper.getInstance().isLogin(activity) ? LoginHelper.getInstance().getToken() : null;
        this.listener = listener;

        call = new com.android.volley.Request<T>(method, url, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
                T parsed = parse(response);
                if (parsed == null) {
                    return com.android.volley.Response.error(new ParseError(response));
                }
                return com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(T response) {
                done();
                if (listener != null) {
                    listener.onSuccess(response);
                    listener.onFinally(response, null);
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                done();
                T response = parse(error.networkResponse);
                if (listener != null) {
                    listener.onFailure(response, error);
                    listener.onFinally(response, error);
                }
            }
        };
        call.setShouldCache(false);
        // Not retried: a write must not be sent twice, and a login error does not change on retry.
        call.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));

        if (listener != null) {
            listener.onStart(activity);
        }
        queue.add(call);
    }

    /**
     * A cancelled request calls none of its listener's callbacks; its progress dialog goes away.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
            done();
        }
    }

    private void done() {
        call = null;
        if (listener != null) {
            listener.onEnd();
        }
    }

    private T parse(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        try {
            return GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), responseClass);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
