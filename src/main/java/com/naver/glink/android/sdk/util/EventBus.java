package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the library, usable from any thread.
 */
public class EventBus {

    /**
     * ThreadEnforcer.ANY lifts Otto's main-thread check. Subscribers then run on whichever thread
     * posts.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
