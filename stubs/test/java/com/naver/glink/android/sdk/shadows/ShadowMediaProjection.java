// Stands in for the device's screen capture service (Robolectric's getMediaProjection answers null):
// a granted result gives a projection whose virtual displays come from the real DisplayManager; stop()
// ends them (their callbacks' onStopped) and runs the projection callbacks' onStop on their handlers.
package com.naver.glink.android.sdk.shadows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();
    private final List<IVirtualDisplayCallback> displays = new ArrayList<>();
    private DisplayManager displayManager;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager dm) {
        displayManager = dm;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        callbacks.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = displayManager.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        displays.add(display.getToken());
        return display;
    }

    @Implementation
    protected void stop() throws RemoteException {
        callbacks.forEach((callback, handler) -> handler.post(callback::onStop));
        for (IVirtualDisplayCallback display : displays) {
            DisplayManagerGlobal.getInstance().releaseVirtualDisplay(display);
            display.onStopped();
        }
        displays.clear();
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            Context context = RuntimeEnvironment.getApplication();
            // Any granted result with an intent gives a projection here, built with a null service
            // binder; the platform instead reads that binder from the intent's extras and returns
            // null when there is none.
            return resultCode != Activity.RESULT_OK || resultData == null ? null
                    : new MediaProjection(context, null, context.getSystemService(DisplayManager.class));
        }
    }
}
