/*
 * Connects Unity scripts to the Google Nearby Messages API through a fragment with no view. Unity
 * calls start to attach the fragment, then ApiInit to build and connect the GoogleApiClient.
 * Connection outcomes come back through the ConnectionCallbacks methods and reach the
 * NearbyMsgManager game object as numeric codes. Once connected, PublishMessage and Subscribe
 * share that client, and the listener built in onCreate relays found and lost messages as strings.
 * A resolvable connection failure opens a system dialog whose result returns through MainActivity
 * to onActivityResult, which retries the connection.
 */
package com.fenlavan.nearby.messageplugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.PublishCallback;
import com.google.android.gms.nearby.messages.PublishOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeCallback;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;

public class NearbyMessagePlugin extends Fragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Result codes are sent to Unity as decimal strings, so success arrives as "1" and failure as
	 * "2". The value 0 is sent on unresolved connection failures and on expiry.
	 */
	final int NearbyPermissionDenied = 0;
	final int NearbySuccess = 1;
	final int NearbyFail = 2;

	public static NearbyMessagePlugin instance;

	public static void start() {
		instance = new NearbyMessagePlugin();
		// Adding the fragment without a view ties it to the activity's lifecycle and result
		// delivery. Because commit is asynchronous, onCreate and getActivity are only ready once
		// the transaction has run.
		UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
				.add(instance, "NearbyMessagePlugin").commit();
	}

    private static final String TAG = "Unity";
    private static final int TTL_IN_SECONDS = 3 * 60; // Three minutes.
    /**
     * Matched in onActivityResult to recognize the return from the resolution dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final Strategy PUB_SUB_STRATEGY = new Strategy.Builder()
            .setTtlSeconds(TTL_IN_SECONDS).build();

	/**
	 * Stays null until ApiInit runs. While it is null, ApiEnable, ApiDisable, Unpublish and
	 * Unsubscribe do nothing.
	 */
	private GoogleApiClient mGoogleApiClient;
	private MessageListener mMessageListener;
	/**
	 * Holds the most recently published message, which Unpublish needs in order to withdraw it.
	 * Each PublishMessage call replaces it.
	 */
	private Message mPubMessage;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

       	Log.d(TAG, "onCreate################################################");

		// Built once per fragment and reused by Subscribe and Unsubscribe, because unsubscribing
		// needs the same listener object that subscribed.
		mMessageListener = new MessageListener() {
			@Override
			public void onFound(Message message) {
		       	Log.d(TAG, "MessageListener.onFound################################################");
				// The content bytes are decoded with the platform default charset, which is UTF-8
				// on Android and matches the encoding in PublishMessage. trim strips leading and
				// trailing whitespace and control characters.
				String nearbyMessageString = new String(message.getContent()).trim();
				UnityPlayer.UnitySendMessage("NearbyMsgManager", "ReceiveFindMessages", nearbyMessageString);
			}

			@Override
			public void onLost(Message message) {
		       	Log.d(TAG, "MessageListener.onLost################################################");
				String nearbyMessageString = new String(message.getContent()).trim();
				UnityPlayer.UnitySendMessage("NearbyMsgManager", "ReceiveLostMessages", nearbyMessageString);
			}
		};
	}


	@Override
	public void onStart() {

        super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}


	/**
	 * Reconnects an existing client. Before ApiInit has built one, this does nothing.
	 */
	public void ApiEnable() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

    /**
     * Unpublish and Unsubscribe run first because both act only on a connected client, so after
     * disconnect they would be skipped.
     */
    public void ApiDisable() {
		if (mGoogleApiClient != null) {
			Unpublish();
			Unsubscribe();
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
		}
	}

    /**
     * The client is built only on the first call, against the attached activity, so the fragment
     * must already be attached. Later calls just reconnect.
     */
    public void ApiInit() {
        Log.d(TAG, "ApiInit################################################");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Nearby.MESSAGES_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

            mGoogleApiClient.connect();
        }
    }

    /**
     * Expects a client that ApiInit has connected. The text is encoded as UTF-8 and kept in
     * mPubMessage so that a later Unpublish can withdraw it.
     */
    public void PublishMessage(String message) {
        Log.d(TAG, "Publishing message: " + message);
        PublishOptions options = new PublishOptions.Builder()
                .setStrategy(Strategy.DEFAULT)
                .setCallback(new PublishCallback() {
                    @Override
                    public void onExpired() {
                        super.onExpired();
                        Log.i(TAG, "No longer publishing");
						UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveOnExpired", String.valueOf(NearbyPermissionDenied ));
                    }
                }).build();

		mPubMessage = new Message(message.getBytes(Charset.forName("UTF-8")));

        // The pending result reports only whether the publish request was accepted. A failure
        // reaches Unity as code 2 on the connection-result channel, while success is only logged.
        Nearby.Messages.publish(mGoogleApiClient, mPubMessage, options)
            .setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Log.d(TAG, "Published successfully.");
                    } else {
						Log.d(TAG, "Published fail.");
						UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveApiConnectionResult", String.valueOf(NearbyFail ));
					}
                }
            });
    }

    /**
     * Uses the listener from onCreate, so found and lost messages flow to Unity through it. Like
     * PublishMessage, it expects a connected client.
     */
    public void Subscribe() {
        Log.i(TAG, "Subscribing");
        SubscribeOptions options = new SubscribeOptions.Builder()
                .setStrategy(Strategy.DEFAULT)
                .setCallback(new SubscribeCallback() {
                    @Override
                    public void onExpired() {
                        super.onExpired();
                        Log.i(TAG, "No longer subscribing");
						UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveOnExpired", String.valueOf(NearbyPermissionDenied ));
                    }
                }).build();

        // A failure is reported as code 2 through ReceiveApiConnectionResult, the same channel
        // that publish failures use.
        Nearby.Messages.subscribe(mGoogleApiClient, mMessageListener, options)
            .setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (status.isSuccess()) {
						Log.d(TAG, "Subscribed successfully.");
					} else {
						Log.d(TAG, "Subscribed fail.");
						UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveApiConnectionResult", String.valueOf(NearbyFail ));
					}
				}
			});
    }

    /**
     * Skipped unless the client is connected and a message has been published.
     */
    public void Unpublish() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mPubMessage != null) {
            Log.d(TAG, "Unpublishing.");
            Nearby.Messages.unpublish(mGoogleApiClient, mPubMessage);
        }
    }

    public void Unsubscribe() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mMessageListener != null) {
            Log.d(TAG, "Unsubscribing.");
            Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
        }
    }
	


    /**
     * Reached through MainActivity, which forwards activity results to this fragment by tag.
     * RESULT_OK from the resolution dialog means the problem was resolved, so the connection is
     * retried. Other request codes go to the default handling.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"onActivityResult________________________________");

		if (REQUEST_RESOLVE_ERROR == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Log.e(TAG,"GoogleApiClient connect______________________");
				mGoogleApiClient.connect();
			} else {
				Log.e(TAG,"GoogleApiClient connection failed. Unable to resolve.");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Log.e(TAG,"GoogleApiClient failed.????___________________");
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
       	Log.d(TAG, "onConnectionFailed################################################");

		// A resolvable failure opens a system dialog whose result comes back as
		// REQUEST_RESOLVE_ERROR. If the dialog cannot be launched, or the failure has no
		// resolution, Unity receives code 0.
		if (connectionResult.hasResolution()) {
			try {
				Log.e(TAG,"GoogleApiClient Resolution failed");
				connectionResult.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveApiConnectionResult", String.valueOf(NearbyPermissionDenied ));
			}
		} else {
			Log.e(TAG, "GoogleApiClient connection failed");

			UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveApiConnectionResult", String.valueOf(NearbyPermissionDenied ));
		}
	}

	/**
	 * Only logs the cause; Unity receives no code for a suspension.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
       	Log.d(TAG, "onConnectionSuspended################################################");
		Log.e(TAG, "GoogleApiClient disconnected with cause: " + cause);
	}

   	/**
   	 * Sends code 1 to Unity, the signal that PublishMessage and Subscribe can now be called.
   	 */
   	@Override
   	public void onConnected(Bundle bundle) {
      	Log.d(TAG, "onConnected################################################");
		UnityPlayer.UnitySendMessage( "NearbyMsgManager", "ReceiveApiConnectionResult", String.valueOf(NearbySuccess ));
   	}
}
