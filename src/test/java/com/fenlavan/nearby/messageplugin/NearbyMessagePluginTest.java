/*
 * Robolectric tests for the plugin that bridges Nearby Messages to a game. Each test calls the
 * plugin's public methods and checks what it sends to UnityPlayer, recorded in
 * UnityPlayer.messages as "Object.Method(arg)". A second GoogleApiClient plays another device that
 * publishes "hi" and records what it finds and loses. The main looper is idled after each
 * asynchronous step so connection and message callbacks have run before the checks.
 */
package com.fenlavan.nearby.messageplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NearbyMessagePluginTest {
    /**
     * Prefix of every message the plugin sends: the receiving object's name and a dot.
     */
    private static final String M = "NearbyMsgManager.";
    private MainActivity game;
    private NearbyMessagePlugin plugin;
    /**
     * What the other device's listener found or lost, in the order it happened.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startGame() {
        // The message log is static, so it is cleared to keep earlier tests out of this one.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        NearbyMessagePlugin.start();
        idle();
        // Read after idling, so any work start queued on the main thread has run first.
        plugin = NearbyMessagePlugin.instance;
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other device: a second client that publishes hi and hears what it finds and loses. */
    private GoogleApiClient otherDevice(Message hi) {
        GoogleApiClient other = new GoogleApiClient.Builder(game).addApi(Nearby.MESSAGES_API).build();
        other.connect();
        // Idled so the client has connected before it publishes and subscribes.
        idle();
        Nearby.Messages.publish(other, hi, new PublishOptions.Builder().build());
        Nearby.Messages.subscribe(other, new MessageListener() {
            @Override
            public void onFound(Message m) {
                heard.add("found " + new String(m.getContent()));
            }

            @Override
            public void onLost(Message m) {
                heard.add("lost " + new String(m.getContent()));
            }
        }, new SubscribeOptions.Builder().build());
        return other;
    }

    @Test
    public void gameSharesMessagesWithANearbyDevice() {
        // Expected: connection result 1, then the plugin finds "hi"; the other device finds
        // "hello" and loses it after Unpublish. ApiEnable and ApiDisable add nothing to either
        // log.
        otherDevice(new Message("hi".getBytes()));
        plugin.ApiInit();
        idle();
        plugin.Subscribe();
        plugin.PublishMessage("hello");
        idle();
        plugin.Unpublish();
        plugin.Unsubscribe();
        plugin.ApiEnable();
        plugin.ApiDisable();
        idle();
        assertEquals(Arrays.asList(M + "ReceiveApiConnectionResult(1)", M + "ReceiveFindMessages(hi)"), UnityPlayer.messages);
        assertEquals(Arrays.asList("found hello", "lost hello"), heard);
    }

    @Test
    public void lostWhenTheOtherDeviceUnpublishes() {
        Message hi = new Message("hi".getBytes());
        GoogleApiClient other = otherDevice(hi);
        plugin.ApiInit();
        idle();
        plugin.Subscribe();
        idle();
        // Unpublishing on the other side makes the plugin report the lost message; it is at index
        // 2, after the connection result and the found message.
        Nearby.Messages.unpublish(other, hi);
        idle();
        assertEquals(M + "ReceiveLostMessages(hi)", UnityPlayer.messages.get(2));
    }

    @Test
    public void publishAndSubscribeExpire() {
        plugin.ApiInit();
        idle();
        plugin.PublishMessage("hello");
        plugin.Subscribe();
        // Six minutes of looper time pass, after which the publish and the subscription each
        // report ReceiveOnExpired(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(Arrays.asList(M + "ReceiveApiConnectionResult(1)", M + "ReceiveOnExpired(0)", M + "ReceiveOnExpired(0)"),
                UnityPlayer.messages);
    }

    @Test
    public void unresolvableFailureAnswers0ThenPublishAndSubscribeFail() {
        // A failure with no resolution intent: the plugin answers 0, then each of the two later
        // calls answers 2.
        GoogleApiClient.nextConnectionFailure = new ConnectionResult(null);
        plugin.ApiInit();
        idle();
        plugin.PublishMessage("hello");
        plugin.Subscribe();
        idle();
        String fail = M + "ReceiveApiConnectionResult(2)";
        assertEquals(Arrays.asList(M + "ReceiveApiConnectionResult(0)", fail, fail), UnityPlayer.messages);
    }

    @Test
    public void resolutionResultReconnectsAndCancelReportsNothing() {
        // A failure that carries a resolution intent: the plugin starts it for a result with
        // request code 1001; a cancelled result sends nothing, an OK result reconnects and reports
        // 1.
        GoogleApiClient.nextConnectionFailure = new ConnectionResult(new Intent("resolve"));
        plugin.ApiInit();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, UnityPlayer.messages.size());
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList(M + "ReceiveApiConnectionResult(1)"), UnityPlayer.messages);
    }
}
