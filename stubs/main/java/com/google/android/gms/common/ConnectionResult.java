// Stand-in for Google Play services' ConnectionResult (not served on these registries): why a GoogleApiClient could
// not connect, and, when the user can fix it, the activity that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    /**
     * Play services keeps an error code and a PendingIntent; this stub keeps only an Intent.
     */
    private final Intent resolution;

    /** A failed connection; resolution is the activity that can fix it, or null when nothing can. */
    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the fixing activity for a result with requestCode; its result comes back to the activity. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
