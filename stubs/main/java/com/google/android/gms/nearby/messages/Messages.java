// Stand-in for Google Play services' Nearby Messages API (not served on these registries), reached as
// Nearby.Messages. One medium in this process: every connected client is one nearby device. A published message is
// found by the subscribers of the other clients, now or when they subscribe later, and lost on unpublish, on its
// client's disconnect, or when its strategy's time to live runs out (then its callback's onExpired runs); a
// subscription also expires after its time to live. A call on a client that is not connected answers a failed
// Status. Results and listener calls arrive on the main looper.
package com.google.android.gms.nearby.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Messages extends Api {

    private static final int SUCCESS = 0;
    private static final int API_NOT_CONNECTED = 17;

    /** A publication (message set) or a subscription (listener set) of one client. */
    private static class Entry {
        final GoogleApiClient client;
        final Message message;
        final MessageListener listener;

        Entry(GoogleApiClient client, Message message, MessageListener listener) {
            this.client = client;
            this.message = message;
            this.listener = listener;
        }
    }

    private final List<Entry> publications = new ArrayList<>();
    private final List<Entry> subscriptions = new ArrayList<>();
    private Context application;

    public PendingResult<Status> publish(GoogleApiClient client, Message message, final PublishOptions options) {
        if (!joined(client)) {
            return answer(API_NOT_CONNECTED);
        }
        final Entry publication = new Entry(client, message, null);
        publications.add(publication);
        for (Entry s : subscriptions) {
            if (s.client != client) {
                deliver(s.listener, message, true);
            }
        }
        later(options.strategy, () -> {
            if (withdraw(publication) && options.callback != null) {
                options.callback.onExpired();
            }
        });
        return answer(SUCCESS);
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener, final SubscribeOptions options) {
        if (!joined(client)) {
            return answer(API_NOT_CONNECTED);
        }
        unsubscribe(client, listener);
        final Entry subscription = new Entry(client, null, listener);
        subscriptions.add(subscription);
        for (Entry p : publications) {
            if (p.client != client) {
                deliver(listener, p.message, true);
            }
        }
        later(options.strategy, () -> {
            if (subscriptions.remove(subscription) && options.callback != null) {
                options.callback.onExpired();
            }
        });
        return answer(SUCCESS);
    }

    public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        if (!joined(client)) {
            return answer(API_NOT_CONNECTED);
        }
        for (Entry p : new ArrayList<>(publications)) {
            // This matches by identity; Play services' Message compares by content, so an equal
            // copy would also match there.
            if (p.client == client && p.message == message) {
                withdraw(p);
            }
        }
        return answer(SUCCESS);
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        if (!joined(client)) {
            return answer(API_NOT_CONNECTED);
        }
        for (Entry s : new ArrayList<>(subscriptions)) {
            if (s.client == client && s.listener == listener) {
                subscriptions.remove(s);
            }
        }
        return answer(SUCCESS);
    }

    @Override
    protected void onDisconnected(GoogleApiClient client) {
        for (Entry p : new ArrayList<>(publications)) {
            if (p.client == client) {
                withdraw(p);
            }
        }
        for (Entry s : new ArrayList<>(subscriptions)) {
            if (s.client == client) {
                subscriptions.remove(s);
            }
        }
    }

    /**
     * Whether the client may use the medium. Clients of one application share it; a new application (a new process,
     * as each Robolectric test is) starts with an empty one.
     */
    private boolean joined(GoogleApiClient client) {
        if (!client.isConnected()) {
            return false;
        }
        Context app = client.getContext().getApplicationContext();
        if (app != application) {
            publications.clear();
            subscriptions.clear();
            application = app;
        }
        return true;
    }

    /** Ends a publication: the other clients' subscribers lose its message. */
    private boolean withdraw(Entry publication) {
        if (!publications.remove(publication)) {
            return false;
        }
        for (Entry s : subscriptions) {
            if (s.client != publication.client) {
                deliver(s.listener, publication.message, false);
            }
        }
        return true;
    }

    private static void deliver(final MessageListener listener, final Message message, final boolean found) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (found) {
                listener.onFound(message);
            } else {
                listener.onLost(message);
            }
        });
    }

    private static void later(Strategy strategy, Runnable expiry) {
        new Handler(Looper.getMainLooper()).postDelayed(expiry, strategy.ttlSeconds * 1000L);
    }

    private static PendingResult<Status> answer(int statusCode) {
        return new PendingResult<>(new Status(statusCode));
    }
}
