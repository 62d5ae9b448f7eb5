/*
 * Builds the Request objects of the local API. Each factory joins GlinkConfig.apiBaseUrl, "/v1"
 * and a resource path into a URL, and pairs it with the class that the response body is parsed
 * into. GET calls carry their arguments in the path or in the query string. writeRequest is the
 * one POST, and its form params come from writeParams. Nothing here sends a request; the caller
 * runs execute on the returned object.
 */
package com.naver.glink.android.sdk.api.request;

import android.net.Uri;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.response.AllMediaResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The calls of the local API flavour: REST paths under /v1 of {@link GlinkConfig#apiBaseUrl}.
 */
public class Requests {

    /**
     * apiBaseUrl is read on every call, so a base URL set after this class loads is still used.
     */
    private static String url(String path) {
        return GlinkConfig.apiBaseUrl + "/v1" + path;
    }

    /**
     * Size 20, lastArticleId 512 and lastAttachId 3 give
     * "?size=20&lastArticleId=512&lastAttachId=3". The two ids are the cursor that the previous
     * page's metadata returns.
     */
    static String page(int size, int lastArticleId, int lastAttachId) {
        return "?size=" + size + "&lastArticleId=" + lastArticleId + "&lastAttachId=" + lastAttachId;
    }

    public static Request<Responses.PlayUrlResponse> playUrlRequest(String vid) {
        // Uri.encode keeps characters such as "/" or "?" in the vid inside one path segment.
        return new Request<>(url("/videos/" + Uri.encode(vid) + "/play-url"), Responses.PlayUrlResponse.class);
    }

    public static Request<AllMediaResponse> videosRequest(int size, int lastArticleId, int lastAttachId) {
        return new Request<>(url("/media/videos" + page(size, lastArticleId, lastAttachId)), AllMediaResponse.class);
    }

    public static Request<AllMediaResponse> photosRequest(int size, int lastArticleId, int lastAttachId) {
        return new Request<>(url("/media/photos" + page(size, lastArticleId, lastAttachId)), AllMediaResponse.class);
    }

    public static Request<Responses.CafeResponse> cafeRequest() {
        return new Request<>(url("/cafe"), Responses.CafeResponse.class);
    }

    public static Request<Responses.MenusResponse> menusRequest() {
        return new Request<>(url("/menus"), Responses.MenusResponse.class);
    }

    public static Request<GResponses.ArticleResponse> articleRequest(int articleId) {
        return new Request<>(url("/articles/" + articleId), GResponses.ArticleResponse.class);
    }

    /**
     * menuId -1 lists the articles of all menus.
     */
    public static Request<GResponses.ArticlesResponse> articlesRequest(int menuId) {
        // With -1 the path is "/articles". With 7 it is "/menus/7/articles".
        String path = menuId == -1 ? "/articles" : "/menus/" + menuId + "/articles";
        return new Request<>(url(path), GResponses.ArticlesResponse.class);
    }

    public static Request<Response> writeRequest(int menuId, String subject, String content) {
        return new Request<>(com.android.volley.Request.Method.POST, url("/articles"), Response.class,
                writeParams(menuId, subject, content));
    }

    /**
     * menuId goes as its decimal text. subject and content are put as given.
     */
    static Map<String, String> writeParams(int menuId, String subject, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("menuId", String.valueOf(menuId));
        params.put("subject", subject);
        params.put("content", content);
        return params;
    }
}
