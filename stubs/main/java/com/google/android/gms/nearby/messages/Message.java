// Stand-in for Google Play services' Nearby Message (not served on these registries): the bytes a device publishes.
package com.google.android.gms.nearby.messages;

public class Message {

    private final byte[] content;

    public Message(byte[] content) {
        // No null or size check here, unlike Play services' Message.
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
