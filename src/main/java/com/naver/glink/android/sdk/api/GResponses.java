package com.naver.glink.android.sdk.api;

import com.naver.glink.android.sdk.ui.write.model.ImageAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers of the article calls.
 */
public class GResponses {

    public static class ArticleResponse extends Response {

        public int articleId;
        public int menuId;
        public String menuName;
        public String subject;
        public String content;
        public String writeDate;
        public List<ImageAttachment> images;
        public List<Video> videos;

        public static class Video {

            public String vid;
            public String thumbnail;
        }

        /**
         * The images the viewer pages through, in article order; the same list on every call.
         */
        public List<ImageAttachment> getAllViewerImages() {
            if (images == null) {
                images = new ArrayList<>();
            }
            return images;
        }
    }

    public static class ArticlesResponse extends Response {

        public List<ArticleResponse> articles;
    }
}
