// Stand-in for Google Play services' Nearby MessageListener (not served on these registries): hears the messages
// that nearby devices publish, and when they stop.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    public abstract void onFound(Message message);

    public void onLost(Message message) {
    }
}
