package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.model.Menu;

import java.util.List;

/**
 * Answers of the cafe-level calls.
 */
public class Responses {

    public static class PlayUrlResponse extends Response {

        public boolean isEncodingComplete;
        public String playUrl;
    }

    public static class MenusResponse extends Response {

        public Metadata metadata;
        public List<Menu> menus;

        public static class Metadata {

            public int allPosts;
        }
    }

    public static class CafeResponse extends Response {
    }
}
