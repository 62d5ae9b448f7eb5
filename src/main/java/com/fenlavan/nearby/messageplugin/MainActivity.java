/*
 * Hosts the Unity player and passes each activity result to the fragment added under this tag, the
 * one NearbyMessagePlugin.start registers, when it is attached.
 */
package com.fenlavan.nearby.messageplugin;

import android.app.Fragment;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {	
	private static final String FRAGMENT_TAG = "NearbyMessagePlugin";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
