/*
 * Robolectric tests for the plugin manager, run inside a UnityPlayerActivity. Messages go to the
 * game object named in Init, text is copied to the clipboard under a fixed label, and
 * ShowCustomWebView starts a WebviewActivity whose five flags decide title bar, full screen,
 * screen-on and loading dialog. The web activity is built from the intent the game started, and
 * closing it sends the last finished URL back to the game.
 */
package com.ixnodex.customplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPluginManagerTest {
    private static final String URL = "https://example.org/start";
    /**
     * One shared manager; Init in startGame names its receiving object "Game".
     */
    private final CustomPluginManager plugin = CustomPluginManager.instance();
    private Activity game;

    @Before
    public void startGame() {
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        plugin.Init(true, "Game");
    }

    /**
     * Passes one value for all five flags, then builds the activity from the intent the game
     * started, so its setup runs as it would after a real launch.
     */
    private WebviewActivity showWebView(boolean on) {
        plugin.ShowCustomWebView(URL, on, on, on, on, on, "OnWebClosed");
        return Robolectric.buildActivity(WebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static int flags(Activity a) {
        return a.getWindow().getAttributes().flags;
    }

    @Test
    public void messagesReachTheGameObjectAndNonStringsOnlyLog() {
        plugin.UnitySendMessage("OnReady", "ok");
        // The int message is not forwarded; only the string one reaches the log.
        plugin.UnitySendMessage("OnCount", 3);
        assertEquals(Arrays.asList("Game.OnReady(ok)"), UnityPlayer.messages);
    }

    @Test
    public void messageBeforeInitGoesToNoGameObject() {
        // A fresh manager that was never initialised has no object name, which shows as "null" in
        // the log.
        new CustomPluginManager().UnitySendMessage("OnReady", "ok");
        assertEquals(Arrays.asList("null.OnReady(ok)"), UnityPlayer.messages);
    }

    @Test
    public void copyToClipboard() {
        plugin.CopyToClipboard("kakao-42");
        ClipData clip = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The label is fixed and the text is copied as given.
        assertEquals("KakaoID: ", clip.getDescription().getLabel());
        assertEquals("kakao-42", clip.getItemAt(0).getText());
    }

    @Test
    public void webViewSendsItsLastUrlWhenClosed() {
        WebviewActivity web = showWebView(false);
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());
        // The page moves on before closing, so the message carries the last finished URL, not the
        // one first loaded.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "https://example.org/next");
        web.backButton.performClick();
        assertTrue(web.isFinishing());
        assertEquals(Arrays.asList("Game.OnWebClosed(https://example.org/next)"), UnityPlayer.messages);
    }

    @Test
    public void webViewHonoursEveryFlag() {
        WebviewActivity on = showWebView(true);
        // All flags on: no title bar, both window flags set, and the loading dialog shows on page
        // start and hides on page finish.
        assertNull(on.titleBar);
        int both = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(both, flags(on) & both);
        WebViewClient client = shadowOf(on.webView).getWebViewClient();
        client.onPageStarted(on.webView, URL, null);
        assertTrue(on.loadingDialog.isShowing());
        client.onPageFinished(on.webView, URL);
        assertFalse(on.loadingDialog.isShowing());

        WebviewActivity off = showWebView(false);
        // All flags off: the back button sits in the title bar, neither window flag is set, and no
        // loading dialog is created.
        assertEquals(off.titleBar, off.backButton.getParent());
        assertEquals(0, flags(off) & both);
        assertNull(off.loadingDialog);
    }
}
