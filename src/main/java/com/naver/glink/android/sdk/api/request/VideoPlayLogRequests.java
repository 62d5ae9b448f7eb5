/*
 * Builds the POST that reports a video play: the vid goes as a form param to apiBaseUrl +
 * "/playlog", which does not use the "/v1" prefix that Requests adds, and the body is parsed into
 * the empty PlayLogResponse.
 */
package com.naver.glink.android.sdk.api.request;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that a video started playing.
 */
public class VideoPlayLogRequests {

    public static class PlayLogResponse extends Response {
    }

    public static Request<PlayLogResponse> sendPlayLogRequest(String vid) {
        Map<String, String> params = new HashMap<>();
        params.put("vid", vid);
        return new Request<>(com.android.volley.Request.Method.POST, GlinkConfig.apiBaseUrl + "/playlog", PlayLogResponse.class, params);
    }
}
