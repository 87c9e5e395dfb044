package com.telvivik;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: Robolectric's LocationManager refuses the GpsStatus APIs above SDK 30, which a device
 * still serves to this SDK 10 app. This shadow serves them: listeners are kept and told the events
 * that sendGpsEvent gives, and getGpsStatus holds the last satellite status. Set for every test in
 * robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	private final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();
	/**
	 * Starts as an empty status, so getGpsStatus has something to wrap before the first
	 * sendGpsEvent.
	 */
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The argument is not filled; each call builds a new GpsStatus from the last satellite
		// status given.
		return GpsStatus.create(gnssStatus, 0);
	}

	public void sendGpsEvent(int event, GnssStatus status) {
		// A null status still fires the event but keeps the last satellite status.
		if (status != null) {
			gnssStatus = status;
		}
		// Iterates a copy, so a listener added during a callback does not throw
		// ConcurrentModificationException.
		for (GpsStatus.Listener listener : new ArrayList<>(gpsListeners)) {
			listener.onGpsStatusChanged(event);
		}
	}
}
