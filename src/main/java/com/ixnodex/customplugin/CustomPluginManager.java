/*
 * Gives Unity callers two Android UI actions through the shared singleton from UnityManagerBase:
 * opening a page in WebviewActivity with display options, and copying text to the clipboard. Both
 * methods post their work to the UI thread of Unity's current activity.
 */
package com.ixnodex.customplugin;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;

import com.unity3d.player.UnityPlayer;

public class CustomPluginManager extends UnityManagerBase {	
	
	public void ShowCustomWebView(final String url, final boolean showLoadingDialog, final boolean disableStatusBar, final boolean keepScreenOn, final boolean disableTitle, final boolean disableBackButton, final String callBackMethodName) {
		// Posted to the UI thread because the caller may not be on it. The flags become intent
		// extras that the launched activity reads.
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				
				// Launch webview activity.
				Intent proxyStarter = new Intent(getActivity(), WebviewActivity.class);
				proxyStarter.putExtra("url", url);
				/////// Extras
				proxyStarter.putExtra("backButton", disableBackButton);
				proxyStarter.putExtra("statusBar", disableStatusBar);
				proxyStarter.putExtra("keepScreenOn", keepScreenOn);
				proxyStarter.putExtra("title", disableTitle);
				proxyStarter.putExtra("loadingDialog", showLoadingDialog);
				/////// For callback.
				proxyStarter.putExtra("callBackMethodName", callBackMethodName);
				
				getActivity().startActivity(proxyStarter);
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void CopyToClipboard(final String input) {
		
		getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				
				Object cmb = UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				
				// Before Honeycomb only the text clipboard exists. Later versions use ClipData,
				// and the NewApi suppression covers it because this check guards the call.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
				{
					ClipboardManager clipboard = (ClipboardManager)cmb;
					clipboard.setText(input);
				}
				else
				{
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)cmb;
					ClipData clip = ClipData.newPlainText("KakaoID: ", input);
					clipboard.setPrimaryClip(clip);
				}
			}
		});
	}
}
