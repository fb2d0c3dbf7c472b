package org.lanlezo.azan.scheduler;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any change to a settings field shows the Apply and Cancel buttons.
 */
class SettingsTextWatcher implements TextWatcher {
	final UserInterface userInterface;

	SettingsTextWatcher(UserInterface userInterface) {
		this.userInterface = userInterface;
	}

	/**
	 * Also fires for text set from code, so filling the fields from a city or a location fix shows
	 * the buttons too.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.userInterface.showApplyButtons();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}
}
