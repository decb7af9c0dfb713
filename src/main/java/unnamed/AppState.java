/*
 * Lazily created singleton holding the roster navigator, the network manager and the session,
 * last-receive and last-send times in milliseconds; markSent and markReceived stamp the current
 * clock.
 */
package unnamed;

import multime.MultiME;

public final class AppState {
	private static AppState instance;
	public RosterNavigator navigator;
	public NetworkManager network;
	public long sessionStart, lastReceiveTime, lastSendTime;

	static {
		MultiME.classLoaded("mr");
	}
	
	public final void markSent () {
		lastSendTime = System.currentTimeMillis();
	}
	
	public final void markReceived () {
		lastReceiveTime = System.currentTimeMillis();
	}
	
	private AppState () { }
	
	public static AppState getInstance () {
		if (instance == null) instance = new AppState();
		return instance;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("mr");
	}

	/**
	 * Dropping the instance makes the next getInstance build a fresh one.
	 */
	public static void staticSuperCleaningRoutine() {
		instance = null;
	}
	
}
