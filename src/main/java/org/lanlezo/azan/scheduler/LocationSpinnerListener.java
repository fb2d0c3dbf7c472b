/*
 * Reacts to a choice in the location spinner by starting a location search for position 1 or
 * copying preset coordinates into the latitude and longitude fields, then refreshing the GMT field
 * and clearing text focus.
 */
package org.lanlezo.azan.scheduler;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class LocationSpinnerListener implements AdapterView.OnItemSelectedListener {
	final UserInterface userInterface;

	LocationSpinnerListener(UserInterface userInterface) {
		this.userInterface = userInterface;
	}

	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		UiUtils.hideKeyboard(view);
		
		// A set ignoreSpinnerEvent swallows exactly one selection, after the keyboard is already
		// hidden, and is then reset.
		if (this.userInterface.ignoreSpinnerEvent) {
			this.userInterface.ignoreSpinnerEvent = false;
		} else {
			if (pos == 1) {
				// If the search cannot start, onClickCancel(null) runs and the method returns
				// before the GMT field is touched.
				if (!this.userInterface.startLocationSearch()) {
					this.userInterface.onClickCancel(null);
					return;
				}
			} else {
				this.userInterface.stopLocationSearch();
				EditText _latitude = (EditText) this.userInterface.findViewById(R.id.editLatitude);
				EditText _longitude = (EditText) this.userInterface.findViewById(R.id.editLongitude);
				// Entries have the form "latitude#longitude"; one without "#" splits into a single
				// piece and leaves both fields unchanged.
				String[] _pieces = this.userInterface.coordinates[pos].split("#");
				
				if (_pieces.length > 1) {
					_latitude.setText(_pieces[0]);
					_longitude.setText(_pieces[1]);
				}
			}
			((EditText) this.userInterface.findViewById(R.id.editGmt)).setText(this.userInterface.currentGmtOffset());
			this.userInterface.clearTextFocus();
		}
	}

	public void onNothingSelected(AdapterView adapterview) {
	}
}
