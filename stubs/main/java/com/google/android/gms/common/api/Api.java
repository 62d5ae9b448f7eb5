// Stand-in for Google Play services' Api (not served on these registries): a service a GoogleApiClient adds with
// addApi; it hears when such a client disconnects, so it can drop what the client held.
package com.google.android.gms.common.api;

public class Api {

    /**
     * Play services' Api has no such hook.
     */
    protected void onDisconnected(GoogleApiClient client) {
    }
}
