// Stand-in for Google Play services' ResultCallback (not served on these registries): receives a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
