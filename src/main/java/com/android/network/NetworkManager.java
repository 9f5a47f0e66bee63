/*
 * Reports whether the device currently has a connected network. The ConnectivityManager is fetched
 * from the application context and kept in a static field. getNetworkInfo calls init itself if it
 * never ran, and wraps the network that is active at that moment, so each result is a snapshot.
 */
package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's connectivity as the payment SDK asks for it. */
public final class NetworkManager {
	private static ConnectivityManager connectivity;

	public final State state;

	private NetworkManager(NetworkInfo info) {
		state = new State(info);
	}

	public static void init(Context context) {
		connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static NetworkManager getNetworkInfo(Context context) {
		if (connectivity == null) {
			init(context);
		}
		return new NetworkManager(connectivity.getActiveNetworkInfo());
	}

	public static final class State {
		private final NetworkInfo info;

		State(NetworkInfo info) {
			this.info = info;
		}

		/**
		 * False when there is no active network at all, or when the active one is not yet
		 * connected.
		 */
		public boolean isAvailable() {
			return info != null && info.isConnected();
		}
	}
}
