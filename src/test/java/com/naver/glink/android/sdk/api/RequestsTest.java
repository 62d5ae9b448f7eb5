/*
 * Pages through photos on a local stub server seeded from the sample JSON: the first page through
 * Requests, the rest through GRequests, and checks that both flavours' paths were requested.
 */
package com.naver.glink.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Await;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.GRequests;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.api.response.AllMediaResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Runs a request and waits until onSuccess stores the response; a failure never stores one, so
     * Await.until fails after 10 s.
     */
    private AllMediaResponse page(Request<AllMediaResponse> request) {
        // One-element array so the anonymous listener can hand the result out.
        final AllMediaResponse[] result = new AllMediaResponse[1];
        request.execute(Robolectric.setupActivity(Activity.class), new RequestListener<AllMediaResponse>() {
            @Override
            public void onSuccess(AllMediaResponse response) {
                result[0] = response;
            }
        });
        Await.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void photosPageByCursorUntilLastInBothFlavours() throws Exception {
        ApiServer server = ApiServer.start(JsonParser.parseReader(new FileReader("examples/glink-sample.json")).getAsJsonObject());
        GlinkConfig.apiBaseUrl = server.getBaseUrl();

        // Cursor values of -1 ask for the first page.
        AllMediaResponse first = page(Requests.photosRequest(20, -1, -1));
        assertEquals(20, first.getItems().size());
        assertFalse(first.metadata.isLast);
        // The second page starts right after the first page's last item: 26 photos leave 6.
        AllMediaResponse rest = page(GRequests.photosRequest(20, first.metadata.lastArticleId, first.metadata.lastAttachId));
        // 26 photos in the data leave 6 for the second page, and it is marked as the last.
        assertEquals(6, rest.getItems().size());
        assertTrue(rest.metadata.isLast);
        assertFalse(rest.getItems().contains(first.getItems().get(19)));
        // Requests asked the first path and GRequests the second.
        assertTrue(server.getRequestPaths().contains("/v1/media/photos"));
        assertTrue(server.getRequestPaths().contains("/global/photos.json"));
        server.stop();
    }
}
