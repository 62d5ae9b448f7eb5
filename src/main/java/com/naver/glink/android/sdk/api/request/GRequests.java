package com.naver.glink.android.sdk.api.request;

import android.net.Uri;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.GResponses;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.response.AllMediaResponse;

/**
 * The same calls as {@link Requests} in the global API flavour: .json paths under /global of
 * {@link GlinkConfig#apiBaseUrl}, arguments in the query.
 */
public class GRequests {

    private static String url(String path) {
        return GlinkConfig.apiBaseUrl + "/global" + path;
    }

    public static Request<Responses.PlayUrlResponse> playUrlRequest(String vid) {
        return new Request<>(url("/play_url.json?vid=" + Uri.encode(vid)), Responses.PlayUrlResponse.class);
    }

    public static Request<AllMediaResponse> videosRequest(int size, int lastArticleId, int lastAttachId) {
        return new Request<>(url("/videos.json" + Requests.page(size, lastArticleId, lastAttachId)), AllMediaResponse.class);
    }

    public static Request<AllMediaResponse> photosRequest(int size, int lastArticleId, int lastAttachId) {
        return new Request<>(url("/photos.json" + Requests.page(size, lastArticleId, lastAttachId)), AllMediaResponse.class);
    }

    public static Request<Responses.CafeResponse> cafeRequest() {
        return new Request<>(url("/cafe.json"), Responses.CafeResponse.class);
    }

    public static Request<Responses.MenusResponse> menusRequest() {
        return new Request<>(url("/menus.json"), Responses.MenusResponse.class);
    }

    public static Request<GResponses.ArticleResponse> articleRequest(int articleId) {
        return new Request<>(url("/article.json?articleId=" + articleId), GResponses.ArticleResponse.class);
    }

    /**
     * menuId -1 lists the articles of all menus.
     */
    public static Request<GResponses.ArticlesResponse> articlesRequest(int menuId) {
        return new Request<>(url("/articles.json?menuId=" + menuId), GResponses.ArticlesResponse.class);
    }

    public static Request<Response> writeRequest(int menuId, String subject, String content) {
        return new Request<>(com.android.volley.Request.Method.POST, url("/write.json"), Response.class,
                Requests.writeParams(menuId, subject, content));
    }
}
