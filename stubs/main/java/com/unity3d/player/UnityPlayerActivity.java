// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity (the engine is not rebuilt here): the
// activity a Unity game runs in; creating it makes it UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's, this onCreate builds no player view.
        UnityPlayer.currentActivity = this;
    }
}
