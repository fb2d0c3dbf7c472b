package org.lanlezo.azan.scheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

// Main activity showing the prayer schedule and settings
public class UserInterface extends Activity
{
	// Indonesian day and month names
	private static final String[] dayNames = { "Ahad", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu" };
	/**
	 * Index matches Time.month, which runs 0 to 11; dayNames likewise follows Time.weekDay with 0
	 * as Sunday.
	 */
	private static final String[] monthNames = { "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember" };

	// Prayer time calculation lib
	private PrayerTimeCalculator settings;

	/**
	 * Entries run parallel to cityNames by index, and the spinner position is saved as the city
	 * ID, so both arrays must keep the same order and length. Each entry is "latitude#longitude";
	 * the first two are placeholders for the manual and search modes.
	 */
	String[] coordinates = { "#", "#", // Manual and GPS or Internet
			"-1.27#116.9", // Balikpapan
			"-5.38#105.25", // Bandar Lampung
			"-6.92#107.62", // Bandung
			"1.1#104.0", // Batam
			"-6.6#106.8", // Bogor
			"-6.0#106.0", // Cilegon
			"-8.64#115.19", // Denpasar
			"-8.57#125.57", // Dilli
			"1.01#101.2", // Duri
			"-7.16#112.68", // Gresik
			"-6.18#106.83", // Jakarta
			"-1.58#103.61", // Jambi
			"-8.0#112.63", // Malang
			"3.57#98.68", // Medan
			"1.53#124.92", // Menado
			"-0.88#100.35", // Padang
			"-2.98#104.78", // Palembang
			"-6.88#109.66", // Pekalongan
			"-7#106.6", // Pelabuhan Ratu
			"-0.15#109.4", // Pontianak
			"-6.7#111.4", // Rembang
			"-0.38#117.18", // Samarinda
			"-6.98#110.43", // Semarang
			"-6.11#106.17", // Serang
			"-7.57#110.8", // Solo
			"-7.22#112.72", // Surabaya
			"-5.07#119.55", // Ujung Pandang
			"-7.8#110.37", // Yogyakarta
	};

	/**
	 * Position 1 is the search mode that onClickSearch checks for, so inserting a name before it
	 * shifts that logic.
	 */
	private String[] cityNames = { "Manual", "GPS or Internet", "Balikpapan", "Bandar Lampung", "Bandung",
			"Batam", "Bogor", "Cilegon", "Denpasar", "Dilli", "Duri (Riau)", "Gresik", "Jakarta", "Jambi",
			"Malang", "Medan", "Menado", "Padang", "Palembang", "Pekalongan", "Pelabuhan Ratu",
			"Pontianak", "Rembang", "Samarinda", "Semarang", "Serang", "Solo", "Surabaya", "Ujung Pandang",
			"Yogyakarta" };
	
	/**
	 * Created in onResume only once settings are complete, so it stays null until then; onPause
	 * checks for that.
	 */
	private RepeatingTimer timer;
	int searchState = 0;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Animation busyAnimation;

	// Text editor change listener
	private TextWatcher textWatcher = new SettingsTextWatcher(this);

	// Minute of current time
	private int lastMinute = 100;

	// Current time of the device
	private Time currentTime = new Time();

	// Set when the spinner selection is changed from code
	boolean ignoreSpinnerEvent = false;

	// Selected tab
	private int currentTabId = R.id.tabSchedule;

	/**
	 * Gets minutes number difference between two given time (time format: HHMM).
	 */
	private int minutesBetween(int time1, int time2)
	{
		// Works on HHMM integers, so hours and minutes are split before subtracting. For example,
		// 1305 and 1150 give (5 - 50) + (1 * 60) = 15 minutes. The result is negative when time1
		// is earlier.
		int minutes1 = time1 % 100;
		int hours1 = time1 / 100;
		int minutes2 = time2 % 100;
		int hours2 = time2 / 100;
		return (minutes1 - minutes2) + ((hours1 - hours2) * 60);
	}

	/**
	 * Formats a given data into HH:MM format
	 */
	private String formatTime(int hours, int minutes)
	{
		// Pads only values under 10, so 7 and 5 give "07:05"; values above 99 are not truncated.
		String hiFormat = hours < 10 ? "0" + hours : "" + hours;
		return minutes < 10 ? hiFormat + ":0" + minutes : hiFormat + ":" + minutes;
	}

	/**
	 * Update label-labels (text views) of the prayer times.
	 */
	private void updateTimeTable()
	{
		// Recalculate prayer times
		settings.recalculate();
		
		// Time and date view
		TextView dateTime = (TextView) findViewById(R.id.textDateTime);
		// A fresh reading is taken here so the header and the highlight always use the same
		// instant within one refresh.
		Time now = new Time();
		now.setToNow();
		String time = "<b>" + formatTime(now.hour, now.minute) + "</b>";
		dateTime.setText(Html.fromHtml("<b>" + dayNames[now.weekDay] + "</b>, " + now.monthDay
				+ " " + monthNames[now.month] + " " + now.year + " &nbsp;" + time));

		// Prayer time text fields
		TextView sText = (TextView) findViewById(R.id.textSubuh);
		TextView sunText = (TextView) findViewById(R.id.textSunrise);
		TextView zText = (TextView) findViewById(R.id.textZuhur);
		TextView aText = (TextView) findViewById(R.id.textAsar);
		TextView mText = (TextView) findViewById(R.id.textMagrib);
		TextView iText = (TextView) findViewById(R.id.textIsya);

		// Update the time on view
		int fajr = settings.fajr;
		// The calculator fields are HHMM integers, so /100 is the hour and %100 the minute, e.g.
		// 1152 shows as "11:52".
		sText.setText(formatTime(fajr / 100, fajr % 100));

		int sunrise = settings.sunrise;
		sunText.setText(formatTime(sunrise / 100, sunrise % 100));

		int dhuhr = settings.dhuhr;
		zText.setText(formatTime(dhuhr / 100, dhuhr % 100));

		int asr = settings.asr;
		aText.setText(formatTime(asr / 100, asr % 100));

		int maghrib = settings.maghrib;
		mText.setText(formatTime(maghrib / 100, maghrib % 100));

		int isha = settings.isha;
		iText.setText(formatTime(isha / 100, isha % 100));

		// Current time in HHMM format
		int nowTime = (now.hour * 100) + now.minute;

		// Set text and label color depend on the time
		int timeUp = getResources().getColor(R.color.textHilite);
		int timeEnd = getResources().getColor(R.color.text);
		// Isha stays highlighted from its start, past midnight, until fajr, so its test wraps
		// around the day; every other slot runs from its own time to the next one.
		iText.setTextColor(isha <= nowTime || nowTime < fajr ? timeUp : timeEnd);
		mText.setTextColor(nowTime < maghrib || isha <= nowTime ? timeEnd : timeUp);
		aText.setTextColor(nowTime < asr || maghrib <= nowTime ? timeEnd : timeUp);
		zText.setTextColor(nowTime < dhuhr || asr <= nowTime ? timeEnd : timeUp);
		sunText.setTextColor(nowTime < sunrise || dhuhr <= nowTime ? timeEnd : timeUp);
		sText.setTextColor(nowTime < fajr || sunrise <= nowTime ? timeEnd : timeUp);

		// Prayer time labels
		TextView sLabel = (TextView) findViewById(R.id.labelSubuh);
		TextView sunLabel = (TextView) findViewById(R.id.labelSunrise);
		TextView zLabel = (TextView) findViewById(R.id.labelZuhur);
		TextView aLabel = (TextView) findViewById(R.id.labelAsar);
		TextView mLabel = (TextView) findViewById(R.id.labelMagrib);
		TextView iLabel = (TextView) findViewById(R.id.labelIsya);

		// Update prayer time label color
		mLabel.setTextColor(nowTime < maghrib || isha <= nowTime ? timeEnd : timeUp);
		aLabel.setTextColor(nowTime < asr || maghrib <= nowTime ? timeEnd : timeUp);
		zLabel.setTextColor(nowTime < dhuhr || asr <= nowTime ? timeEnd : timeUp);
		sunLabel.setTextColor(nowTime < sunrise || dhuhr <= nowTime ? timeEnd : timeUp);
		sLabel.setTextColor(nowTime < fajr || sunrise <= nowTime ? timeEnd : timeUp);
		iLabel.setTextColor(isha <= nowTime || nowTime < fajr ? timeUp : timeEnd);

		// Counter: minutes before azan
		int countUp = nowTime < fajr ? minutesBetween(fajr, nowTime)
				: nowTime < sunrise ? minutesBetween(sunrise, nowTime)
				: nowTime < dhuhr ? minutesBetween(dhuhr, nowTime)
				: nowTime < asr ? minutesBetween(asr, nowTime)
				: nowTime < maghrib ? minutesBetween(maghrib, nowTime)
				: nowTime < isha ? minutesBetween(isha, nowTime) : minutesBetween(fajr, 0)
						+ minutesBetween(2400, nowTime);

		// Split into hours and minutes
		int hours = countUp / 60;
		// When countUp is an exact number of hours, the minute part is left out of the text. When
		// countUp is 0 both parts are empty and only " to ..." remains.
		int minutes = countUp % 60;

		// Prayer name
		String name = nowTime < fajr ? getResources().getString(R.string.subuh) 
				: nowTime < sunrise ? getResources().getString(R.string.sunrise) 
				: nowTime < dhuhr ? getResources().getString(R.string.zuhur) 
				: nowTime < asr ? getResources().getString(R.string.asar) 
				: nowTime < maghrib ? getResources().getString(R.string.magrib) 
				: nowTime < isha ? getResources().getString(R.string.isya) : getResources().getString(R.string.subuh);

		// Countdown to prayer as: 2 hours 10 minutes to Sunrise
		String toTime = hours > 0 ? (hours + " hour" + (hours > 1 ? "s" : "")) : "";
		toTime += minutes > 0 ? (" " + minutes + " minute" + (minutes > 1 ? "s" : "")) : "";
		toTime += " to " + name;

		// Set text view
		((TextView) findViewById(R.id.textToTime)).setText(toTime);
	}

	/**
	 * Update label location. Generate location name
	 */
	private void updateLocationLabel()
	{
		// loadSettings returns a '#'-separated string read as latitude, longitude, offset, and so
		// on; the label needs at least three fields. The city name comes from cityId, the
		// spinner index, as in onClickCancel.
		String loc = settings.loadSettings();
		String[] params = loc.split("#");
		// Offsets shorter than six characters have no sign, so "+" is added: "07:00" becomes
		// "+07:00", while "-03:30" is kept as is.
		String timezone = params[2].length() < 6 ? ("+" + params[2]) : params[2];
		TextView textLabel = ((TextView) findViewById(R.id.textLokasi));
		textLabel.setText(cityNames[settings.cityId] + "\n" + params[0] + "\u00b0, "
				+ params[1] + "\u00b0\nUTC" + timezone);
		textLabel.setLineSpacing(0, 1.3f);
	}

	/**
	 * Clock is ticking!
	 */
	final void tickClock()
	{
		// Only the Schedule tab shows the clock
		if (currentTabId != R.id.tabSchedule) { return; }

		// The table is rebuilt only when the minute changes, even though the timer ticks more
		// often; lastMinute starts at 100 so the first tick always rebuilds.
		currentTime.setToNow();
		if (currentTime.minute != lastMinute)
		{
			lastMinute = currentTime.minute;
			updateTimeTable();
		}

		// Show/Stop player icon animation
		boolean isPlaying = settings.isSoundPlaying();

		// Store the image view
		ImageView iv1 = (ImageView) findViewById(R.id.playerImage);
		ImageView iv2 = (ImageView) findViewById(R.id.playerImage2);
		iv2.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		iv1.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
	}

	/**
	 * Show Cancel and Apply button.
	 */
	final void showApplyButtons()
	{
		// Apply button
		ImageView iv1 = (ImageView) findViewById(R.id.imageCancel);
		ImageView iv2 = (ImageView) findViewById(R.id.imageApply);
		iv1.setVisibility(View.VISIBLE);
		iv2.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide Cancel and Apply button.
	 */
	private void hideApplyButtons()
	{
		// Apply button
		ImageView iv1 = (ImageView) findViewById(R.id.imageCancel);
		ImageView iv2 = (ImageView) findViewById(R.id.imageApply);
		iv1.setVisibility(View.INVISIBLE);
		iv2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show gear icon to represent busy state.
	 */
	private void showBusyIcon()
	{
		findViewById(R.id.imageBusy).setVisibility(View.VISIBLE);
		findViewById(R.id.imageSearch).setVisibility(View.GONE);
	}

	/**
	 * Show binocular icon to represent idle state.
	 */
	private void showSearchIcon()
	{
		findViewById(R.id.imageBusy).setVisibility(View.GONE);
		findViewById(R.id.imageSearch).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Gets device's current GMT offset in 'HH:mm' or '-HH:mm' format
	 */
	static final String currentGmtOffset() 
	{
		// Calculate offset and it sign
		String sign = "";
		// Uses the current offset, so daylight saving time is included. For example, -210 minutes
		// becomes "-03:30" and 420 becomes "07:00".
		int offset = (TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 60000;
		if (offset < 0) 
		{ 
			sign = "-";
			offset *= -1;
		}

		// The offset
		int offHr = offset / 60;
		sign += offHr < 10 ? "0" : "";
		sign += offHr + ":";

		int offMin = offset % 60;
		sign += offMin < 10 ? "0" : "";
		sign += offMin;
		return sign;
	}

	/**
	 * Schedule the azan alarm at the start of the next minute
	 */
	private void scheduleAzanAlarm()
	{
		// Get pending intent and alarm manager
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 98789,
				new Intent(this, AzanUpdater.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The request code and intent must match the lookup in onResume, which uses FLAG_NO_CREATE
		// to detect an existing alarm. FLAG_UPDATE_CURRENT reuses that same PendingIntent, so
		// scheduling again replaces the earlier alarm.
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// Next minute, zero seconds
		Calendar cal = Calendar.getInstance();
		// Calendar.set is lenient, so minute 60 rolls over into the next hour or day.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) + 1, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Schedule widget updates one second from now
	 */
	private void scheduleWidgetAlarms()
	{
		// Reschedule widget updating
		PendingIntent pendingIntentW = PendingIntent.getBroadcast(this, 9876,
				new Intent(this, WidgetUpdater.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Separate request codes keep the two widget PendingIntents distinct, so neither alarm
		// replaces the other.
		PendingIntent pendingIntentW2 = PendingIntent.getBroadcast(this, 98765,
				new Intent(this, InfoWidgetUpdater.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManagerW = (AlarmManager) getSystemService(ALARM_SERVICE);

		// One second from now
		Calendar calW = Calendar.getInstance();
		// Adding one to the second field relies on lenient rollover, e.g. second 59 becomes the
		// next minute. Milliseconds are carried over from now, unlike the azan alarm, which sets
		// only seconds.
		calW.set(calW.get(Calendar.YEAR), calW.get(Calendar.MONTH), calW.get(Calendar.DAY_OF_MONTH),
				calW.get(Calendar.HOUR_OF_DAY), calW.get(Calendar.MINUTE), calW.get(Calendar.SECOND) + 1);
		alarmManagerW.set(AlarmManager.RTC_WAKEUP, calW.getTimeInMillis(), pendingIntentW);
		alarmManagerW.set(AlarmManager.RTC_WAKEUP, calW.getTimeInMillis(), pendingIntentW2);
	}

	/**
	 * Clear focus of the currently active text view by setting focus to 
	 * empty text view.
	 */
	final void clearTextFocus()
	{
		findViewById(R.id.textFocus).requestFocus();
	}

	/**
	 * Toggles playback of the Jumat sound
	 */
	public void TogglePlayer(View v)
	{
		if (settings.isSoundPlaying())
		{
			settings.stopSound();
		}
		else
		{
			settings.playSound("jumat");
		}
	}

	/**
	 * Stop location search
	 */
	public void stopLocationSearch()
	{
		// Undoes the keep-screen-on flag that startLocationSearch adds while a provider is
		// searching.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		showSearchIcon();
		
		if (locationManager != null)
		{
			// Removing the listener before dropping the references stops callbacks arriving after
			// the search has ended.
			locationManager.removeUpdates(locationListener);
		}
		// A null manager is what lets startLocationSearch register providers again next time.
		locationManager = null;
		locationListener = null;
	}

	/**
	 * Start location search. Returns true if a location provider was enabled
	 */
	public boolean startLocationSearch()
	{
		// Show busy icon
		showBusyIcon();
		
		// Create the location listener if it does not yet exist 
		if (locationListener == null)
		{
			locationListener = new UserLocationListener(this);
		}

		// Request updates only when no search is running yet
		boolean providerEnabled = false;
		// A non-null manager means a search is already running; in that case nothing is registered
		// and false is returned.
		if (locationManager == null)
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			// Check if GPS is enabled and initialize it 
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				providerEnabled = true;
			}
			
			// Check if network location is enabled and initialize it
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				providerEnabled = true;
			}
			
			// We can only proceed if either provider status is enabled
			if (providerEnabled)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else // Report the error message
			{
				// Neither provider is enabled, so nothing was registered. The manager is still set
				// here, so the caller cancels, and that clears it.
				Toast.makeText(this, "Please turn on your GPS satellites or Google's location service to search coordinate." , Toast.LENGTH_SHORT).show();
			}
		}
		
		return providerEnabled;
	}

	/**
	 * When Apply button clicked 
	 */
	public void onClickApply(View view)
	{
		// Stop location search if it is in progress
		stopLocationSearch();

		// GPS coordinates
		String coord = "";
		// Builds the string parsed by saveSettings:
		// latitude#longitude#offset#cityIndex#beforeSubuh#mute. The field order must match
		// loadSettings and onClickCancel.
		coord += ((EditText) findViewById(R.id.editLatitude)).getText() + "#";
		coord += ((EditText) findViewById(R.id.editLongitude)).getText() + "#";

		// Check the validity of GMT
		EditText gmtEdit = (EditText) findViewById(R.id.editGmt);
		String gmtText = gmtEdit.getText().toString();
		// An empty field falls back to the device's current offset.
		if (gmtText.equals(""))
		{
			gmtText = currentGmtOffset(); 
		}
		else
		{
			// Only digits, ':' and '-' are kept. The first ':' is marked with "x" so extra colons
			// can be dropped before splitting into hour and minute.
			gmtText = gmtText.replaceAll("[^0-9:-]","");
			gmtText = gmtText.replaceFirst(":", "x");
			gmtText = gmtText.replaceAll(":", "");
			String[] hourMinute = gmtText.split("x");
			
			gmtText = "";

			// Hours and sign
			String sign = "";
			if (hourMinute[0].startsWith("-")) { sign = "-"; }
			hourMinute[0] = hourMinute[0].replaceAll("-","");
			// Leading zeros are removed but at least one digit is kept, so "007" becomes "7" and
			// "0" stays "0".
			hourMinute[0] = hourMinute[0].replaceFirst("^0+(?!$)", "");
			if (hourMinute[0].equals(""))
			{
				gmtText += sign + "00";
			}
			else
			{
				int hour = Integer.parseInt(hourMinute[0]);
				// The hour is capped at 23 and padded to two digits, e.g. "-5" becomes "-05". Very
				// long digit runs can overflow parseInt.
				gmtText += hour > 23 ? sign + "23" : (hour < 10) ? sign + "0" + hourMinute[0] : sign + hourMinute[0];
			}
			
			gmtText += ":";

			if (hourMinute.length > 1)
			{
				// Minutes
				hourMinute[1] = hourMinute[1].replaceAll("-","");
				hourMinute[1] = hourMinute[1].replaceFirst("^0+(?!$)", "");
				if (hourMinute[1].equals(""))
				{
					gmtText += "00";
				}
				else
				{
					int minute = Integer.parseInt(hourMinute[1]);
					// Minutes are capped at 59; their sign is dropped because the sign comes from
					// the hour.
					gmtText += minute > 59 ? "59" : (minute < 10) ? "0" + hourMinute[1] : hourMinute[1];
				}
			} 
			else
			{
				gmtText += "00";
			}
			
			// A negative zero offset is made unsigned, so "-00:00" becomes "00:00".
			gmtText = gmtText.replace("-00:00", "00:00");
		}

		// Put final real value to the EditText
		gmtEdit.setText(gmtText);

		// Put into coordinate string
		coord += gmtText + "#";

		// City ID
		Spinner spinner = (Spinner) findViewById(R.id.locationSpinner);
		// The spinner position is stored as the city ID and later read back as cityId.
		coord += spinner.getSelectedItemPosition() + "#";

		// Warning before subuh: 1 is on
		CheckBox cb = (CheckBox) findViewById(R.id.checkBeforeSubuh);
		coord += cb.isChecked() ? "1#" : "0#";

		// Sound mode: 1 is mute
		cb = (CheckBox) findViewById(R.id.checkMuteSound);
		coord += cb.isChecked() ? "1" : "0";

		// Save settings
		String errorMsg = settings.saveSettings(coord);

		// An empty message means the settings were accepted
		if (errorMsg.equals(""))
		{
			// Update label-labels
			updateLocationLabel();

			// Update time table
			updateTimeTable();

			// Reschedule azan alarm
			scheduleAzanAlarm();

			// Hide apply buttons
			hideApplyButtons();
			// Focus is moved away before the buttons are hidden, so no field keeps the cursor
			// after applying.
			clearTextFocus();

			settings.showToast("Success apply new settings");
		}
		else
		{
			settings.showLongToast(errorMsg);
		}
	}

	/**
	 * When before subuh warning check box clicked 
	 */
	public void onClickBeforeSubuh(View view)
	{
		// Checkbox changes are not saved until Apply, so only the apply buttons are shown here.
		showApplyButtons();
		clearTextFocus();
	}

	/**
	 * When cancel button clicked 
	 */
	public void onClickCancel(View view)
	{
		// Stop location search if it is in progress
		stopLocationSearch();
		
		// Get saved settings
		String loc = settings.loadSettings();
		String[] params = loc.split("#");
		// searchState is set before the spinner is reset. The selection change below is flagged
		// with ignoreSpinnerEvent so the listener does not treat it as a user choice.
		searchState = 3;

		// City name
		Spinner spinner = (Spinner) findViewById(R.id.locationSpinner);
		if (spinner.getSelectedItemPosition() != settings.cityId)
		{
			ignoreSpinnerEvent = true;
			spinner.setSelection(settings.cityId);
		}

		// Saved coordinate
		((EditText) findViewById(R.id.editLatitude)).setText(params[0]);
		((EditText) findViewById(R.id.editLongitude)).setText(params[1]);
		((EditText) findViewById(R.id.editGmt)).setText(params[2]);

		// Warning before subuh: 1 is on
		CheckBox cb = (CheckBox) findViewById(R.id.checkBeforeSubuh);
		// Resets the controls to the saved values, throwing away unsaved edits.
		cb.setChecked(settings.warningMode == 1);

		// Sound mode: 1 is mute
		cb = (CheckBox) findViewById(R.id.checkMuteSound);
		cb.setChecked(settings.soundMode == 1);

		// Clear focus
		clearTextFocus();

		// Hide apply buttons
		hideApplyButtons();
	}

	/**
	 * When custom azan clicked
	 */
	public void onClickCustomAzan(View view)
	{
	}

	/**
	 * When custom before subuh clicked
	 */
	public void onClickCustomSubuh(View view)
	{
	}

	/**
	 * When custom jumat clicked
	 */
	public void onClickCustomJumat(View view)
	{
	}

	/**
	 * When mute sound check box clicked 
	 */
	public void onClickMuteSound(View view)
	{
		showApplyButtons();
		clearTextFocus();
	}

	/**
	 * When search icon clicked 
	 */
	public void onClickSearch(View view)
	{
		Spinner spinner = (Spinner) findViewById(R.id.locationSpinner);
		// Position 1 is "GPS or Internet". Choosing any other position only switches the spinner,
		// and the search starts on the next click.
		if (spinner.getSelectedItemPosition() == 1)
		{
			// Start location search process
			if (!startLocationSearch())
			{
				// When no provider is enabled, the controls go back to the saved settings.
				onClickCancel(null);
			}
			else
			{
				// Fill in the GMT offset, show apply buttons and clear focus
				((EditText) findViewById(R.id.editGmt)).setText(currentGmtOffset());
				showApplyButtons();
				clearTextFocus();
			}
		}
		else
		{
			// The selection goes through LocationSpinnerListener because ignoreSpinnerEvent is not
			// set here.
			spinner.setSelection(1);
		}
	}

	/**
	 * When tab clicked
	 */
	public void onClickTab(View view)
	{
		// Initialize variables/controls
		TextView tabSchedule = (TextView) findViewById(R.id.tabSchedule);
		TextView tabAbout = (TextView) findViewById(R.id.tabAbout);
		TextView tabSettings = (TextView) findViewById(R.id.tabSettings);
		WebView infoWebView = (WebView) findViewById(R.id.webview);
		int focused = getResources().getColor(R.color.tabFocus);
		int normal = getResources().getColor(R.color.tabBackground);
		LinearLayout scheduleLayout = (LinearLayout) findViewById(R.id.schedule);
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.about);
		LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.settings);

		// Remember the selected tab
		currentTabId = view.getId();

		// Show content depend on user's choice and set tab background color
		switch (currentTabId)
		{
		// Each branch shows exactly one layout and highlights one tab. The onClickCancel call
		// after the switch throws away unsaved settings edits whenever the tab changes.
		case R.id.tabSchedule:
			// Hide unneeded controls
			infoWebView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.GONE);
			tabSettings.setBackgroundColor(normal);
			tabAbout.setBackgroundColor(normal);

			// Show table
			tabSchedule.setBackgroundColor(focused);
			scheduleLayout.setVisibility(View.VISIBLE);
			UiUtils.hideKeyboard(tabSchedule);
			break;
		case R.id.tabAbout:
			// Hide unneeded controls
			scheduleLayout.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.GONE);
			tabSchedule.setBackgroundColor(normal);
			tabSettings.setBackgroundColor(normal);

			// Show about
			tabAbout.setBackgroundColor(focused);
			infoWebView.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			UiUtils.hideKeyboard(tabAbout);
			break;
		case R.id.tabSettings:
			// Hide unneeded controls
			infoWebView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			scheduleLayout.setVisibility(View.GONE);
			tabAbout.setBackgroundColor(normal);

			// Show setting
			tabSettings.setBackgroundColor(focused);
			tabSchedule.setBackgroundColor(normal);
			settingsLayout.setVisibility(View.VISIBLE);
			clearTextFocus();
			UiUtils.hideKeyboard(tabSettings);
			break;
		}

		// Clear focus and hide apply buttons
		onClickCancel(null);
	}

	/**
	 * Create new activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// Any failure while applying the theme is ignored, and the default theme stays in
			// place.
			setTheme(R.style.putih);
		}
		catch (Exception ex)
		{
		}

		// requestWindowFeature has to be called before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		TextView tv = (TextView) findViewById(R.id.tabSchedule);
		int focused = getResources().getColor(R.color.tabFocus);
		tv.setBackgroundColor(focused);
		tv = (TextView) findViewById(R.id.garisTab);
		tv.setBackgroundColor(focused);

		Spinner spinner = (Spinner) findViewById(R.id.locationSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item,
				cityNames);
		adapter.setDropDownViewResource(R.layout.spinner);
		spinner.setAdapter(adapter);

		// Load the about html
		WebView infoWebView = (WebView) findViewById(R.id.webview);
		infoWebView.loadUrl("file:///android_asset/about.htm");

		spinner.setOnItemSelectedListener(new LocationSpinnerListener(this));
		((EditText) findViewById(R.id.editLatitude)).addTextChangedListener(textWatcher);
		((EditText) findViewById(R.id.editLongitude)).addTextChangedListener(textWatcher);
		((EditText) findViewById(R.id.editGmt)).addTextChangedListener(textWatcher);
		
		// The animation is created once here; it is started in onResume and cleared in onPause.
		busyAnimation = UiUtils.getProgressAnimation(this, false);
	}


	/**
	 * Application being paused as user presses HOME or TASKS button
	 */
	@Override
	protected void onPause()
	{
		// Stop repeating timer
		if (timer != null)
		{
			// The timer only exists once settings have loaded completely.
			timer.stop();
		}

		// Stop location search, so no provider stays registered while paused; onResume resets
		// the settings controls through onClickCancel anyway
		stopLocationSearch();

		// Schedule alarms. Widgets will be updated using "WidgetUpdater" and "InfoWidgetUpdater" receivers
		scheduleWidgetAlarms();

		// Stop busy icon animation
		findViewById(R.id.imageBusy).clearAnimation();
		
		super.onPause();
	}

	/**
	 * Application being resumed as user switches back to it
	 */
	@Override
	protected void onResume()
	{
		try
		{
			// Clear notification
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification ID must match the one used by the code that posts the notification.
			notificationManager.cancel(33);
			
			// Re-schedule if the alarm intent no longer exists
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 98789,
					new Intent(this, AzanUpdater.class), PendingIntent.FLAG_NO_CREATE);
			if (pendingIntent == null)
			{
				scheduleAzanAlarm();
			}
		}
		catch (Exception ex)
		{
			Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		// Clear flags
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Start busy icon animation
		findViewById(R.id.imageBusy).startAnimation(busyAnimation);
		
		// Initialize prayer time calculator
		settings = new PrayerTimeCalculator(getApplicationContext());
		
		// Load saved settings
		String[] loc = settings.loadSettings().split("#");

		// Nothing more to show without complete settings
		if (loc.length < 6)
		{
			// With fewer than six fields, the labels are not filled in and no timer is started.
			super.onResume();
		}
		else
		{
			// Set label-labels
			updateLocationLabel();

			// Restore settings controls
			onClickCancel(null);
			
			// Setup and start timer
			timer = new RepeatingTimer();
			// The timer ticks every 500 ms, but tickClock rebuilds the table only when the minute
			// changes.
			timer.start(new UiRefreshTask(this), 500);

			// Continue
			hideApplyButtons();
			super.onResume();
		}
	}
}
