// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not rebuilt here): the activity the
// game runs in, and the way Java plugins send messages to the game's objects, recorded in order and logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** The game's activity, set when UnityPlayerActivity is created. */
    public static Activity currentActivity;

    /** Every message sent to the game, oldest first, as "gameObject.method(message)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only recorded and logged here; Unity hands the message to the game object.
        String sent = gameObject + "." + method + "(" + message + ")";
        messages.add(sent);
        Log.i("Unity", "UnitySendMessage " + sent);
    }
}
