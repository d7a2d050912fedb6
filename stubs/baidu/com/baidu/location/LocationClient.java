// Stand-in for the Baidu Location SDK's LocationClient (not on any registry here). It
// reports the position that the device's LocationManager gives, with the address fields
// that android.location.Geocoder gives for it, to each registered listener.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final Context context;
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started)
			return;
		started = true;
		try {
			// Positions come from the device's own providers and android.location.Geocoder rather
			// than from Baidu's location service, so the latitude and longitude are the platform's
			// values as given.
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		manager.removeUpdates(this);
	}

	/** Delivers the newest last known position, if there is one. */
	public void requestLocation() {
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (best != null)
			onLocationChanged(best);
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation bd = new BDLocation();
		bd.latitude = location.getLatitude();
		bd.longitude = location.getLongitude();
		try {
			List<Address> found = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				bd.province = text(a.getAdminArea());
				bd.city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
				bd.district = text(a.getSubLocality());
				bd.street = text(a.getThoroughfare());
				bd.streetNumber = text(a.getSubThoroughfare());
				bd.addrStr = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bd);
		}
	}

	/** An address part the geocoder lacks is reported as an empty text. */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
