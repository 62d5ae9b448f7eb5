// Stand-in for Google Play services' Nearby SubscribeCallback (not served on these registries): told when a subscribe
// runs out of its strategy's time to live.
package com.google.android.gms.nearby.messages;

public abstract class SubscribeCallback {

    public void onExpired() {
    }
}
