/*
 * Shared base for Unity plugin managers, holding a lazily created CustomPluginManager singleton
 * and a reflective handle to UnityPlayer.UnitySendMessage. Init must set the target game object
 * and the debug flag before messages or logs go out.
 */
package com.ixnodex.customplugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class UnityManagerBase {
	private final String TAG = "CustomPluginManager";

	private static CustomPluginManager _instance;
	
	private Class<?> unityPlayerClass;
	private Method unitySendMessageMethod;

	private String gameObjectName;
	private boolean isDebug;

	public static CustomPluginManager instance() {
		if (_instance == null) {
			_instance = new CustomPluginManager();
		}
		
		return _instance;
	}
	
	protected Activity getActivity() {
		return UnityPlayer.currentActivity;
	}
	
	
	public UnityManagerBase() {
		try {
			unityPlayerClass = UnityPlayer.class;
			// If the lookup fails, the method stays null and UnitySendMessage then silently does
			// nothing.
			unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			
		} catch (Exception e) {
			MyLog(e.getStackTrace().toString());
		}
	}
	
	public void Init(boolean isDebug, String gameObjectName) {
		this.isDebug = isDebug;
		this.gameObjectName = gameObjectName;
	}
	
	public void MyLog(String log) {
		if(isDebug) {
			Log.i(TAG, log);
		}
	}
	
	public void UnitySendMessage(String method, Object param) {
		MyLog("call unitySendMessage() -> gameObject:" + gameObjectName + ", method:" + method + ", param:" + param);
		
		if (unitySendMessageMethod != null) {
			try {
				// The receiver is null because UnitySendMessage is static. A param that is not a
				// String makes invoke throw, and that exception is caught and logged.
				unitySendMessageMethod.invoke(null, gameObjectName, method, param);
			} catch (Exception e) {
				MyLog("UnitySendMessage() " + e.getMessage());
			}
		}
	}

}
