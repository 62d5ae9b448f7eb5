package com.naver.glink.android.sdk.api;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;

/**
 * Keeps the first successful cafe and menus answers and hands them to later calls until
 * {@link #clear()}.
 */
public class CacheRequests {

    private static Responses.CafeResponse cafeResponse;
    private static Responses.MenusResponse menusResponse;

    public static void loadCafeResponse(Activity activity, final RequestListener<Responses.CafeResponse> listener) {
        if (cafeResponse != null) {
            listener.onSuccess(cafeResponse);
            listener.onFinally(cafeResponse, null);
            return;
        }
        Request<Responses.CafeResponse> request = GlinkHelper.usesLocalApi() ? Requests.cafeRequest() : GRequests.cafeRequest();
        request.execute(activity, new Relay<Responses.CafeResponse>(listener) {
            @Override
            public void onSuccess(Responses.CafeResponse response) {
                cafeResponse = response;
                super.onSuccess(response);
            }
        });
    }

    public static void loadMenusResponse(Activity activity, final RequestListener<Responses.MenusResponse> listener) {
        if (menusResponse != null) {
            listener.onSuccess(menusResponse);
            listener.onFinally(menusResponse, null);
            return;
        }
        Request<Responses.MenusResponse> request = GlinkHelper.usesLocalApi() ? Requests.menusRequest() : GRequests.menusRequest();
        request.execute(activity, new Relay<Responses.MenusResponse>(listener) {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                menusResponse = response;
                super.onSuccess(response);
            }
        });
    }

    public static void clear() {
        cafeResponse = null;
        menusResponse = null;
    }

    /**
     * Passes every callback, the progress dialog included, on to the caller's listener.
     */
    private static class Relay<T extends Response> extends RequestListener<T> {

        private final RequestListener<T> target;

        Relay(RequestListener<T> target) {
            this.target = target;
        }

        @Override
        public void onStart(Activity activity) {
            target.onStart(activity);
        }

        @Override
        public void onEnd() {
            target.onEnd();
        }

        @Override
        public void onSuccess(T response) {
            target.onSuccess(response);
        }

        @Override
        public void onFailure(T response, VolleyError error) {
            target.onFailure(response, error);
        }

        @Override
        public void onFinally(T response, VolleyError error) {
            target.onFinally(response, error);
        }
    }
}
