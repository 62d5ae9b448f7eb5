// Stand-in for Google Play services' Nearby (not served on these registries): the Messages API to add to a
// GoogleApiClient, and the entry point of its calls.
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public final class Nearby {

    public static final Messages Messages = new Messages();

    public static final Api MESSAGES_API = Messages;

    private Nearby() {
    }
}
