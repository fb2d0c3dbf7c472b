package org.lanlezo.azan.scheduler;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.EditText;

import java.util.Locale;

class UserLocationListener implements LocationListener {
	final UserInterface userInterface;

	UserLocationListener(UserInterface userInterface) {
		this.userInterface = userInterface;
	}

	/**
	 * The first fix fills the fields to three decimals and ends the search. String.format uses
	 * Locale.US, so the digits and the decimal point are the ones that Apply parses.
	 */
	public void onLocationChanged(Location location) {
		EditText _latitude = (EditText) this.userInterface.findViewById(R.id.editLatitude);
		EditText _longitude = (EditText) this.userInterface.findViewById(R.id.editLongitude);
		
		_latitude.setText(String.format(Locale.US, "%.3f", location.getLatitude()));
		_longitude.setText(String.format(Locale.US, "%.3f", location.getLongitude()));
		
		this.userInterface.stopLocationSearch();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
