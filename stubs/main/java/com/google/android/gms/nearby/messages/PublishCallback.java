// Stand-in for Google Play services' Nearby PublishCallback (not served on these registries): told when a publish
// runs out of its strategy's time to live.
package com.google.android.gms.nearby.messages;

public abstract class PublishCallback {

    public void onExpired() {
    }
}
