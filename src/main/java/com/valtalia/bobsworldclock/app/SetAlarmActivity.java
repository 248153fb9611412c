/*
 * Screen where the user picks an alarm's time, city and zone, weekdays, tone, volume, alert type,
 * dismiss method, message and snooze, then saves it to the alarm database and schedules it with
 * AlarmManager to open RingAlarm. onCreate binds views, writes defaults, applies a city passed by
 * the caller, loads a stored alarm when mode is 1, and only then attaches listeners. Listeners and
 * three inner dialogs write shared fields, and saveAlarm reads them to build the record and the
 * schedule. Each schedule entry's request code is the alarm id followed by one digit: 0 for the
 * one-time entry, 1 to 7 for Monday to Sunday.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtalia.bobsworldclockWidget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SetAlarmActivity extends Activity {
	TextView setTimeLabel;
	TextView cityNameLabel;
	TextView cityNameText;
	TextView countryNameText;
	TextView messageLabel;
	TextView alarmMessage;
	TextView alarmToneLabel;
	TextView alarmTone;
	TextView alarmTypeLabel;
	TextView alarmType;
	TextView alarmVolumeLabel;
	TextView snoozeLabel;
	TextView snoozeText;
	TextView topLabel;
	TextView repeatLabel;
	TextView sunday;
	TextView monday;
	TextView tuesday;
	TextView wednesday;
	TextView thursday;
	TextView friday;
	TextView saturday;
	TextView dismissMethodText;
	TextView cancelText;
	TextView saveText;
	ImageView alarmVolumeIcon;
	RelativeLayout citySelectionArea;
	RelativeLayout alertTypeArea;
	RelativeLayout friArea;
	RelativeLayout satArea;
	RelativeLayout thuArea;
	RelativeLayout wedArea;
	RelativeLayout tueArea;
	RelativeLayout monArea;
	RelativeLayout sunArea;
	RelativeLayout repeatDaysDenoter;
	RelativeLayout snoozePickerArea;
	RelativeLayout alarmMessageArea;
	RelativeLayout alarmToneArea;
	RelativeLayout dismissMethodArea;
	RelativeLayout saveArea;
	RelativeLayout cancelArea;
	RelativeLayout.LayoutParams layoutForSaveButton;
	RelativeLayout.LayoutParams layoutForCancelButton;
	CheckBox repeatCheckBox;
	CheckBox snoozeCheckBox;
	SeekBar toneVolumePicker;
	ImageView sundayUnderlineImage;
	ImageView mondayUnderlineImage;
	ImageView tuedayUnderlineImage;
	ImageView weddayUnderlineImage;
	ImageView thudayUnderlineImage;
	ImageView fridayUnderlineImage;
	ImageView saturdayUnderlineImage;
	/**
	 * List that the city dialog's row clicks index into. makeRecordsForAllCities fills it in the
	 * same order as cityRecords, and the adapter's filter later points it at the list of rows on
	 * screen.
	 */
	ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
	/**
	 * These flags use 0 for on and 1 for off. snoozeOnOrOff is 0 when the snooze box is checked,
	 * and daysRepeatOnOrOff is 0 when weekly repeat is chosen; 1 there means a one-time alarm.
	 */
	int alarmOnOrOff = 0, snoozeOnOrOff, daysRepeatOnOrOff;
	/**
	 * Per-day flags where 0 means the day is selected (coloured, scheduled weekly on save) and 1
	 * means it is off (grey, its entry cancelled on save).
	 */
	int sundayRepeat, mondayRepeat, tuesdayRepeat, wednesdayRepeat,
			thursdayRepeat, fridayRepeat, saturdayRepeat;

	/**
	 * Set to the activity itself in onCreate and used for resources and preferences, including
	 * from the inner dialogs and listeners.
	 */
	public Context context;
	/**
	 * Hour and minute read from the time picker; saveAlarm treats them as a time of day in the
	 * selected city's zone, not the device's.
	 */
	private int alarmHours;
	private int alarmMinutes;
	/**
	 * Bound in setCurrentTimeOnView rather than in defineAllViewItems, so that method must run
	 * before populateExistingAlarmParameters and saveAlarm use the picker.
	 */
	private TimePicker timePicker;
	/**
	 * Message shown in the message row and stored with the alarm; the message dialog replaces it
	 * when its OK is pressed.
	 */
	String alarmMessageSavedByUser = "Alarm";
	/**
	 * Index into the alert type list: 0 ring only, 1 vibrate only, 2 ring and vibrate, the order
	 * used by the alert dialog and by saveAlarm.
	 */
	int selectedAlertTypeId = 0;
	/**
	 * 0 means tap on the dismiss button and 1 means solving a math problem; saveAlarm turns it
	 * into the matching English text.
	 */
	int selectedDismissMethodID = 0;
	/**
	 * Tone volume from 0.0 to 1.0 in steps of 0.1, set when the slider is released and stored as
	 * text with the alarm.
	 */
	float alarmVolumeSet;
	/**
	 * Picked tone as a URI string. Null stands for the bundled tone, which saveAlarm stores as the
	 * marker cocktone and the edit path turns back into null.
	 */
	String alarmToneUri;
	protected AlarmDBHandler dbHandler;
	String toastNotification;
	/**
	 * Music stream level taken in onCreate. It is put back whenever a preview is stopped, because
	 * the preview raises the stream.
	 */
	int initialVolume;
	/**
	 * Player for the volume preview: created when the slider is released, stopped in onPause, on a
	 * new slider touch and after saving.
	 */
	MediaPlayer mediaPlayer;
	AudioManager audiomanager;
	/* Variables for city selection dialog */
	private ArrayList<ACityRecord> cityRecords = null;
	/**
	 * City whose zone id drives all timing in saveAlarm. It starts as the device zone and is
	 * replaced by the city dialog, the caller's extras or the stored alarm.
	 */
	ACityRecord selectedCityRecord;
	/**
	 * Adapter of the city dialog, built anew each time that dialog is created.
	 */
	MyAdapter adapter;
	/**
	 * Number of records searchCityList walks through from the start of cityRecords.
	 */
	final int NUMBEROFCITIES = 1851;
	/**
	 * Labels shown for the chosen city; saveAlarm itself reads the names from selectedCityRecord.
	 */
	String nameOfSelectedCity, nameOfSelectedCountry = "", selectedZoneId,
			selectedZoneName;
	long alarmAtMillis;
	/**
	 * Snooze minutes and repeat count. The Selected pair follows taps in the snooze dialog; the
	 * Saved pair is what that dialog's save copies them into, what the summary shows and what
	 * saveAlarm stores.
	 */
	int snoozeDurationSelected = 3, snoozeRepeatNumberSelected = 1;
	int snoozeDurationSaved = 3, snoozeRepeatNumberSaved = 1;
	long minutesToGoForOneTimeAlarm;
	/**
	 * Minutes from now to each weekday's first ring. setRepeatingAlarmForADay writes them for the
	 * days it schedules and findLeastValueOfMinutesToGo reads them; a day never scheduled in this
	 * instance keeps 0.
	 */
	long minutesToGoForMondayAlarm, minutesToGoForTuesdayAlarm,
			minutesToGoForWednesdayAlarm, minutesToGoForThursdayAlarm,
			minutesToGoForFridayAlarm, minutesToGoForSaturdayAlarm,
			minutesToGoForSundayAlarm;
	int mode; // mode=0 means a new alarm is getting set.
				// mode=1 means an existing alarm is being edited.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only printed, and the screen stays as far as it got.
		try {
			context = this;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The title bar is dropped before setContentView, which requestWindowFeature requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(R.style.AppBaseTheme);
			setContentView(R.layout.set_alarm_page);
			audiomanager = (AudioManager) getSystemService(context.AUDIO_SERVICE);
			// Taken once here, before any preview can raise the stream, so it is the level to
			// restore.
			initialVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int screenWidth = displaymetrics.widthPixels;
			// Save and cancel each get half the screen width minus one pixel and a 48 dp height in
			// pixels; on a 1080 px wide screen with density 3 that is 539 by 144 px. These params
			// must exist before defineAllViewItems adds rules to them.
			int heightOfAreas = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 48f, displaymetrics);
			layoutForSaveButton = new RelativeLayout.LayoutParams((screenWidth / 2) - 1,
					heightOfAreas);
			layoutForCancelButton = new RelativeLayout.LayoutParams((screenWidth / 2) - 1,
					heightOfAreas);

			// The window resizes when the keyboard shows instead of panning over the layout.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			Intent intent = getIntent();
			mode = 0;
			// Without a mode extra the screen creates a new alarm.
			if (getIntent().hasExtra("mode")) {
				mode = getIntent().getIntExtra("mode", 0);
			}
			// Used only to load a stored alarm; saveAlarm opens its own handler.
			dbHandler = new AlarmDBHandler(this);
			// Order matters: views are bound first, the defaults then fill the fields and
			// selectedCityRecord, and setInitialValuesForAllViewItems shows those defaults.
			defineAllViewItems();
			assignDefaultValuesToAlarmParameters();
			setInitialValuesForAllViewItems();
			/* Method which sets the current time on the time picker */
			setCurrentTimeOnView();
			// A caller may pass a city directly. Its names and zone replace the device-location
			// default, and in mode 1 the stored alarm replaces them again below.
			if (intent.hasExtra("directalarmsetting")) {
				selectedCityRecord.setcityName(intent.getStringExtra("cityname"));
				selectedCityRecord.setCountryName(intent
						.getStringExtra("countryname"));
				selectedCityRecord
						.setTimeZoneId(intent.getStringExtra("zoneid"));
				selectedCityRecord.setTimeZoneDisplayName(intent
						.getStringExtra("zonename"));
				nameOfSelectedCity=intent.getStringExtra("cityname");
				cityNameText.setText(nameOfSelectedCity);
				nameOfSelectedCountry=intent.getStringExtra("countryname");
				countryNameText.setText(nameOfSelectedCountry);
			}
			// Stored values replace the defaults only after every view exists and the time picker
			// is bound.
			if (mode == 1) {
				populateExistingAlarmParameters();
			}
			// Listeners come last, so the setChecked calls made while loading a stored alarm do
			// not run them and cannot change the flags read from the record.
			setListenersForVariousViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the tone picker opened from the tone row. An OK result with a picked URI shows the
	 * tone's title and keeps the URI as text for saving and for the volume preview.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			try {
				Uri ringtoneUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A null URI leaves the previous tone in place.
				if (ringtoneUri != null) {
					Ringtone ringtone = RingtoneManager.getRingtone(this,
							ringtoneUri);
					String ringToneName = ringtone.getTitle(this);
					alarmTone.setText(ringToneName);
					alarmToneUri = ringtoneUri.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	/**
	 * Seeds the picker with the device's current local time and picks its clock style from the app
	 * settings.
	 */
	public void setCurrentTimeOnView() {
		try {
			timePicker = (TimePicker) findViewById(R.id.timepicker);
			SharedPreferences sharedpreferences = context.getSharedPreferences(
					"app settings", Context.MODE_PRIVATE);
			// A stored 24 gives the 24-hour picker; 12, the default when nothing is stored, and
			// any other value give AM/PM.
			int timeFormatSet = sharedpreferences.getInt("timeformatset", 12);
			if (timeFormatSet == 24) {
				timePicker.setIs24HourView(true); // for 24 hour clock.
			} else {
				timePicker.setIs24HourView(false); // for AM/PM type
			}
			// The time comes from the device's default zone, while saveAlarm later reads the
			// picker as a time in the selected city's zone.
			final Calendar c = Calendar.getInstance();
			alarmHours = c.get(Calendar.HOUR_OF_DAY);
			alarmMinutes = c.get(Calendar.MINUTE);
			timePicker.setCurrentHour(alarmHours);
			timePicker.setCurrentMinute(alarmMinutes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the city list: two fixed entries first, then one record per line of the raw city
	 * resource. Every record goes into both cityRecords and searchResult, so the two stay in the
	 * same order until a filter runs.
	 */
	public void makeRecordsForAllCities() {
		try {
			cityRecords = new ArrayList<ACityRecord>();

			String yourLocationTimeZone, yourLocationTimeZoneName;

			TimeZone tzDefault = TimeZone.getDefault();
			yourLocationTimeZone = tzDefault.getID();
			yourLocationTimeZoneName = context
					.getString(R.string.yourlocation);

			ACityRecord yourLocationRecord = new ACityRecord();
			yourLocationRecord.setcityName(yourLocationTimeZoneName);

			TimeZone tz = TimeZone.getDefault();
			String zoneId = tz.getID();
			String zoneShortName = tz.getDisplayName(false, TimeZone.SHORT);
			// The device entry shows the resource name as its city and the zone id and short name
			// in brackets as its country. That text holds a comma, which is why the edit path
			// takes everything after the first comma as the country. No zone display name is set
			// for it.
			yourLocationRecord.setCountryName("(" + zoneId + ","
					+ zoneShortName + ")");
			yourLocationRecord.setTimeZoneId(yourLocationTimeZone);
			cityRecords.add(yourLocationRecord);
			searchResult.add(yourLocationRecord);

			// Fixed UTC entry, also without a zone display name.
			ACityRecord utcRecord = new ACityRecord();
			utcRecord.setcityName("UTC/GMT Time");
			utcRecord.setCountryName("GMT +0:00");
			utcRecord.setTimeZoneId("Etc/UTC");
			cityRecords.add(utcRecord);
			searchResult.add(utcRecord);

			InputStream instream = getApplicationContext().getResources().openRawResource(
					R.raw.cities_finaloriginal_new);

			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;

				/* Read lines until the end of the file */

				while ((line = buffreader.readLine()) != null) {
					// Each line holds four comma-separated fields in the order city, zone id,
					// country, zone display name, each trimmed. Fields after the fourth are
					// ignored. A line with fewer fields makes nextToken throw
					// NoSuchElementException, which the IOException catch does not take, so it
					// reaches the caller's handler.
					StringTokenizer st = new StringTokenizer(line, ",");
					ACityRecord record = new ACityRecord();

					record.setcityName(st.nextToken().trim());
					record.setTimeZoneId(st.nextToken().trim());
					record.setCountryName(st.nextToken().trim());
					record.setTimeZoneDisplayName((st.nextToken()).trim());
					cityRecords.add(record);
					searchResult.add(record);
				}
				// Closing the reader also closes the resource stream beneath it.
				buffreader.close();
			}
		} catch (IOException e) {
			// A read failure is printed, and the records read so far stay in both lists.
			e.printStackTrace();
		}
	}

	/**
	 * Appends to searchResult, without clearing it, each of the first NUMBEROFCITIES records whose
	 * city name starts with the given text, ignoring case. The text goes into a regular
	 * expression, so characters such as a dot act as pattern syntax. An invalid pattern or a list
	 * shorter than the bound throws, and the catch returns what was gathered so far.
	 */
	private ArrayList<ACityRecord> searchCityList(CharSequence charSeq) {
		try {
			String mCharSeq = charSeq.toString();
			for (int i = 0; i < NUMBEROFCITIES; i++) {
				if (cityRecords.get(i).getCityName()
						.matches("(?i)" + mCharSeq + ".*")) {
					searchResult.add(cityRecords.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResult;
	}

	/**
	 * Shows the chosen record's names and keeps them as the labels; the zone stays in
	 * selectedCityRecord for saveAlarm.
	 */
	public void setCityName() {
		try {
			cityNameText.setText(selectedCityRecord.getCityName());
			countryNameText.setText(selectedCityRecord.getCountryName());
			nameOfSelectedCity = selectedCityRecord.getCityName();
			nameOfSelectedCountry = selectedCityRecord.getCountryName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a running preview and puts the music stream back to the level taken in onCreate,
		// so leaving the screen does not keep the raised volume.
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the fields into a stored alarm and schedules it. It picks an alarm id, works out the
	 * time to the next ring in the selected zone, writes the record, sets or cancels the one-time
	 * and weekday entries, then shows the time left and finishes.
	 */
	public void saveAlarm() {
		try {
			// Clearing focus makes the picker commit a value still being typed before its hour and
			// minute are read.
			timePicker.clearFocus();
			/*
			 * Find an alarm_id for this alarm and this id is used as the
			 * requestcode of all intents of this alarm.
			 */
			AlarmDBHandler db = new AlarmDBHandler(this);
			// A new alarm's id is the current row count plus one. While that id is taken, 50 is
			// added. Example: with 4 stored alarms the id is 5, or 55 if 5 exists, or 105 if 55
			// exists too.
			int alarmId = db.getAlarmsCount() + 1;
			// For a new alarm this keeps the count-based number from before the loop below. It is
			// the last constructor argument and, in mode 1, the row passed to the update.
			int alarmIndexInUserRecords = alarmId;

			while ((mode == 0) && (db.isAnAlarmExistingWithThisAlarmId(alarmId))) {
				alarmId = alarmId + 50;
			}
			// An edit keeps the stored alarm id, so the request codes below match the entries
			// already scheduled: FLAG_UPDATE_CURRENT entries replace them and the cancels reach
			// them.
			if (mode == 1) {
				alarmIndexInUserRecords = getIntent().getIntExtra("alarmindex",
						0);
				AnAlarmSetByUser alarm = db.getRecord(alarmIndexInUserRecords);
				alarmId = alarm.getAlarmId(); // keep same alarmId
			}
			// Find the given pickedDay,time on the selected zone.
			alarmHours = timePicker.getCurrentHour();
			alarmMinutes = timePicker.getCurrentMinute();
			// Alarm time as minute and second of the day: 07:30 gives 450 and 27000. The picker
			// has no seconds, so the second value is always a whole minute.
			int alarmMinuteOfDay = alarmHours * 60 + alarmMinutes;
			int alarmSecondOfDay = (alarmHours * 60 * 60) + (alarmMinutes * 60);
			int currentMinuteOfDay, currentSecondOfDay = 0, dayOfWeek;
			// DateTimeZone.forID throws IllegalArgumentException for an id it does not know, which
			// ends the save in the catch below.
			DateTimeZone selectedZone = DateTimeZone
					.forID(selectedCityRecord.getTimeZoneId());
			DateTime currentTimeOnSelectedZone = new DateTime(selectedZone);
			currentMinuteOfDay = currentTimeOnSelectedZone.getMinuteOfDay();
			currentSecondOfDay = currentTimeOnSelectedZone.getSecondOfDay();
			long secondsToGo = 0;
			long minutesToGo = 0;
			int hrsToGo = 0, daysToGo;
			// Joda numbers days Monday 1 to Sunday 7, the same numbering setRepeatingAlarmForADay
			// uses for its day argument.
			dayOfWeek = currentTimeOnSelectedZone.getDayOfWeek();
			// Later today, the gap is the plain difference: at 06:45:20 (405 minutes, 24320
			// seconds) an alarm for 07:30 gives 45 minutes and 2680 seconds.
			if (alarmMinuteOfDay > currentMinuteOfDay) {
				minutesToGo = alarmMinuteOfDay - currentMinuteOfDay;
				secondsToGo = (alarmSecondOfDay - currentSecondOfDay);
			} else if (alarmMinuteOfDay == currentMinuteOfDay) {
				// The current minute counts as already passed, so the alarm goes one full day
				// ahead: 1440 minutes, 86400 seconds.
				minutesToGo = (1440);
				secondsToGo = (86400);
				incrementDayNumber(dayOfWeek);
			} else if (alarmMinuteOfDay < currentMinuteOfDay) {
				// Earlier today wraps to tomorrow: at 22:10:15 (1330 minutes, 79815 seconds) an
				// alarm for 07:30 gives 110 + 450 = 560 minutes and 6585 + 27000 = 33585 seconds.
				minutesToGo = (1440 - currentMinuteOfDay) + alarmMinuteOfDay;
				secondsToGo = (86400 - currentSecondOfDay) + alarmSecondOfDay;
				incrementDayNumber(dayOfWeek);
			}
			// The zone-based offset is added to the device clock, so the ring time is an absolute
			// instant whatever the device's own zone is.
			long alarmMillis = System.currentTimeMillis() + (secondsToGo * 1000);
			String cityName, countryName, timeZoneId, timeZoneName;
			String alertType = null, dismissMethodGot = null;
			cityName = selectedCityRecord.getCityName();
			countryName = selectedCityRecord.getCountryName();
			timeZoneId = selectedCityRecord.getTimeZoneId();
			timeZoneName = selectedCityRecord.getTimeZoneDisplayName();
			// Alert type is stored as the localized resource text for the chosen id.
			if (selectedAlertTypeId == 0) {
				alertType = context.getString(R.string.ringonly);
			} else if (selectedAlertTypeId == 1) {
				alertType = context.getString(R.string.vibrateonly);
			} else if (selectedAlertTypeId == 2) {
				alertType = context.getString(R.string.ringandvibrate);
			}
			// Dismiss method is stored as fixed English text, the same text the dismiss dialog
			// shows and populateExistingAlarmParameters matches.
			if (selectedDismissMethodID == 0) {
				dismissMethodGot = "Tap on Dismiss Button";
			} else if (selectedDismissMethodID == 1) {
				dismissMethodGot = "Solve a Math Problem";
			}
			// No picked tone is stored as the marker cocktone; populateExistingAlarmParameters
			// turns it back into null.
			if (alarmToneUri == null)
				alarmToneUri = "cocktone";

			// Writes every value about to be saved to the error log, separated by #.
			Log.e("Saving Values", alarmIndexInUserRecords + "#" + alarmHours
					+ "#" + alarmMinutes + "#" + alarmMillis + "#"
					+ alarmMessageSavedByUser + "#" + cityName + "#"
					+ countryName + "#" + alarmOnOrOff + "#" + timeZoneId + "#"
					+ timeZoneName + "#" + alarmToneUri + "#" + alertType
					+ "#" + alarmVolumeSet + "#" + snoozeRepeatNumberSaved
					+ "#" + snoozeDurationSaved + "#" + snoozeOnOrOff + "#"
					+ daysRepeatOnOrOff + "#" + sundayRepeat + "#"
					+ mondayRepeat + "#" + tuesdayRepeat + "#"
					+ wednesdayRepeat + "#" + thursdayRepeat + "#"
					+ fridayRepeat + "#" + saturdayRepeat + "#"
					+ dismissMethodGot);

			// City and country go into one field joined by a comma, which
			// populateExistingAlarmParameters splits at the first comma. The ring time and volume
			// are stored as text.
			AnAlarmSetByUser alarm = new AnAlarmSetByUser(alarmId, alarmHours,
					alarmMinutes, alarmMillis + "", alarmMessageSavedByUser,
					cityName + "," + countryName, 0, timeZoneId, timeZoneName,
					alarmToneUri + "", alertType, alarmVolumeSet + "",
					snoozeRepeatNumberSaved, snoozeDurationSaved,
					snoozeOnOrOff, daysRepeatOnOrOff, sundayRepeat,
					mondayRepeat, tuesdayRepeat, wednesdayRepeat,
					thursdayRepeat, fridayRepeat, saturdayRepeat,
					dismissMethodGot, alarmIndexInUserRecords);
			// A new alarm is added; an edit overwrites the row at the index it was opened with.
			if (mode == 0) {
				db.addAlarm(alarm); // add current alarm to the database.
			} else if (mode == 1) {
				db.updateTheRecordAtGivenId(alarm, alarmIndexInUserRecords);
			}
			db.close();

			// 1 means one-time: a single entry at alarmMillis with request code alarmId followed
			// by 0.
			if (daysRepeatOnOrOff == 1) {
				// If repeat is "one time" option, set a one time alarm using
				// setOneTimeAlarm()
				setOneTimeAlarm(alarmMillis, alarmId);
			} else {
				// A weekly alarm drops the one-time entry an edit may leave. The case of no day
				// selected below sets it again.
				PendingIntent oneTime = PendingIntent.getActivity(this, Integer.parseInt("" + alarmId + "0"),
						new Intent(getApplicationContext(), RingAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(oneTime);
			}
			// Weekly repeat with every day switched off (flag 1) falls back to the one-time entry;
			// the weekday block below then cancels all seven weekday entries.
			if (daysRepeatOnOrOff == 0 && mondayRepeat == 1
					&& tuesdayRepeat == 1 && wednesdayRepeat == 1
					&& thursdayRepeat == 1 && fridayRepeat == 1
					&& saturdayRepeat == 1 && sundayRepeat == 1) {
				setOneTimeAlarm(alarmMillis, alarmId);
			}
			// For each weekday, flag 0 schedules its weekly entry and flag 1 cancels it, so an
			// edit that drops a day removes that day's entry. Day numbers run Monday 1 to Sunday
			// 7.
			if (daysRepeatOnOrOff == 0) {
				if (mondayRepeat == 0) {
					setRepeatingAlarmForADay(1, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (mondayRepeat == 1) {
					cancelMondayAlarm(alarmId);
				}
				if (tuesdayRepeat == 0) {
					setRepeatingAlarmForADay(2, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (tuesdayRepeat == 1) {
					cancelTuesdayAlarm(alarmId);
				}
				if (wednesdayRepeat == 0) {
					setRepeatingAlarmForADay(3, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (wednesdayRepeat == 1) {
					cancelWednesdayAlarm(alarmId);
				}
				if (thursdayRepeat == 0) {
					setRepeatingAlarmForADay(4, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (thursdayRepeat == 1) {
					cancelThursdayAlarm(alarmId);
				}
				if (fridayRepeat == 0) {
					setRepeatingAlarmForADay(5, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (fridayRepeat == 1) {
					cancelFridayAlarm(alarmId);
				}
				if (saturdayRepeat == 0) {
					setRepeatingAlarmForADay(6, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (saturdayRepeat == 1) {
					cancelSaturdayAlarm(alarmId);
				}
				if (sundayRepeat == 0) {
					setRepeatingAlarmForADay(7, dayOfWeek, alarmId,
							currentSecondOfDay, alarmSecondOfDay,
							currentMinuteOfDay, alarmMinuteOfDay);
				} else if (sundayRepeat == 1) {
					cancelSundayAlarm(alarmId);
				}
			} else {
				// set the one time alarm and cancel days repeat alarms
				setOneTimeAlarm(alarmMillis, alarmId);
				// On this path the one-time entry is set twice, with the same request code and
				// FLAG_UPDATE_CURRENT, so AlarmManager keeps one entry. The cancels remove weekday
				// entries an edit may leave behind.
				cancelMondayAlarm(alarmId);
				cancelTuesdayAlarm(alarmId);
				cancelWednesdayAlarm(alarmId);
				cancelThursdayAlarm(alarmId);
				cancelFridayAlarm(alarmId);
				cancelSaturdayAlarm(alarmId);
				cancelSundayAlarm(alarmId);
			}
			// Keeps the one-time gap before minutesToGo is replaced by the nearest weekday gap.
			long oneTimeMinutesToGo = minutesToGo;
			// For weekly alarms the toast reports the nearest of the scheduled weekdays.
			if (daysRepeatOnOrOff == 0)
				minutesToGo = findLeastValueOfMinutesToGo();
			// With no weekday on, no per-day field was set and the nearest value is 0, so the
			// one-time gap is put back.
			if (daysRepeatOnOrOff == 0 && mondayRepeat == 1
					&& tuesdayRepeat == 1 && wednesdayRepeat == 1
					&& thursdayRepeat == 1 && fridayRepeat == 1
					&& saturdayRepeat == 1 && sundayRepeat == 1) {
				minutesToGo = oneTimeMinutesToGo;
			}
			// Under an hour the text gives minutes only, for example 45 gives "Alarm set for 45
			// minutes from now".
			if (minutesToGo < 60) {
				toastNotification = "Alarm set for " + minutesToGo
						+ " minutes from now";
			} else if ((minutesToGo >= 1440)) {
				// A day or more is split into whole days, then hours and minutes; hrsToGo stays 0
				// when under 60 minutes remain. 3000 minutes give 2 days, 2 hrs, 0 minutes and the
				// text "2 days and 2 hrs from now"; 1450 give "1 day and 10 minutes from now".
				daysToGo = (int) minutesToGo / 1440;
				minutesToGo = ((int) minutesToGo) % 1440;
				if (minutesToGo >= 60) {
					hrsToGo = ((int) minutesToGo) / 60;
					minutesToGo = minutesToGo % 60;
				}
				// The text names only the parts that are not zero and says day or days by count.
				if ((daysToGo != 0) && (hrsToGo != 0) && (minutesToGo != 0)) {
					if (daysToGo == 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " day," + hrsToGo + " hrs and " + minutesToGo
								+ " minutes from now";
					} else if (daysToGo > 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " days," + hrsToGo + " hrs and " + minutesToGo
								+ " minutes from now";
					}
				} else if ((daysToGo == 0) && (hrsToGo != 0)
						&& (minutesToGo != 0)) {
					toastNotification = "Alarm set for " + hrsToGo
							+ " hrs and " + minutesToGo
							+ " minutes from now";
				} else if ((daysToGo == 0) && (hrsToGo == 0)
						&& (minutesToGo != 0)) {
					toastNotification = "Alarm set for " + minutesToGo
							+ " minutes from now";
				} else if ((daysToGo != 0) && (hrsToGo != 0)
						&& (minutesToGo == 0)) {
					if (daysToGo == 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " day and " + hrsToGo + " hrs from now";
					} else if (daysToGo > 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " days and " + hrsToGo + " hrs from now";
					}
				} else if ((daysToGo != 0) && (hrsToGo == 0)
						&& (minutesToGo != 0)) {
					if (daysToGo == 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " day and " + minutesToGo
								+ " minutes from now";
					} else if (daysToGo > 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " days and " + minutesToGo
								+ " minutes from now";
					}
				} else if ((daysToGo != 0) && (hrsToGo == 0)
						&& (minutesToGo == 0)) {
					if (daysToGo == 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " day from now";
					} else if (daysToGo > 1) {
						toastNotification = "Alarm set for " + daysToGo
								+ " days from now";
					}
				}
			} else if (minutesToGo >= 60) {
				// From one hour to under a day: 560 minutes give "9 hrs and 20 minutes"; 120 give
				// "2 hrs from now".
				hrsToGo = ((int) minutesToGo) / 60;
				minutesToGo = minutesToGo % 60;
				if (minutesToGo == 0) {
					toastNotification = "Alarm set for " + hrsToGo
							+ " hrs from now";
				} else
					toastNotification = "Alarm set for " + hrsToGo
							+ " hrs and " + minutesToGo
							+ " minutes from now";
			}
			Toast.makeText(getApplicationContext(), toastNotification,
					Toast.LENGTH_SHORT).show();
			// Result code 5 goes back to the caller; the save button's listener sets it again
			// after this returns.
			setResult(5);
			finish();
		} catch (Exception e) {
			// A failure anywhere above is printed; no toast is shown and this method does not
			// finish the activity.
			e.printStackTrace();
		}
	}

	/**
	 * Next ISO day number, wrapping Sunday 7 to Monday 1: 3 gives 4 and 7 gives 1.
	 */
	public int incrementDayNumber(int dayOfWeek) {
		if (dayOfWeek == 7)
			return 1;
		else
			return (dayOfWeek + 1);
	}

	// This method sets a singular (non-repeating) alarm.
	public void setOneTimeAlarm(long millies, int alarmId) {
		// Schedules one wake-up at the given wall-clock milliseconds that opens RingAlarm with the
		// alarm id as an extra. The request code equals the id times 10: id 5 gives 50, id 55
		// gives 550. Weekday codes append 1 to 7 the same way, so no two pairs of id and digit
		// share a code.
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		// requestCode ="alarmId"+"0".
		int requestCode = Integer.parseInt("" + alarmId + "0");
		// FLAG_UPDATE_CURRENT reuses a pending intent already made with this code and target,
		// replacing its extras, and set then replaces any alarm already held for that pending
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, millies, pendingIntent);
	}

	/**
	 * Cancels Monday's weekly entry. The intent must match the one built in
	 * setRepeatingAlarmForADay in target and request code, the id followed by 1; extras do not
	 * count when pending intents are compared.
	 */
	public void cancelMondayAlarm(int alarmId) {
		// requestCode =alarmId+"1".
		int requestCode = Integer.parseInt("" + alarmId + "1");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 2 for Tuesday.
	 */
	public void cancelTuesdayAlarm(int alarmId) {
		// requestCode =alarmId+"2".
		int requestCode = Integer.parseInt("" + alarmId + "2");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 3 for Wednesday.
	 */
	public void cancelWednesdayAlarm(int alarmId) {
		// requestCode =alarmId+"3".
		int requestCode = Integer.parseInt("" + alarmId + "3");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 4 for Thursday.
	 */
	public void cancelThursdayAlarm(int alarmId) {
		// requestCode =alarmId+"4".
		int requestCode = Integer.parseInt("" + alarmId + "4");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 5 for Friday.
	 */
	public void cancelFridayAlarm(int alarmId) {
		// requestCode =alarmId+"5".
		int requestCode = Integer.parseInt("" + alarmId + "5");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 6 for Saturday.
	 */
	public void cancelSaturdayAlarm(int alarmId) {
		// requestCode =alarmId+"6".
		int requestCode = Integer.parseInt("" + alarmId + "6");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same matching as cancelMondayAlarm, with digit 7 for Sunday.
	 */
	public void cancelSundayAlarm(int alarmId) {
		// requestCode =alarmId+"7".
		int requestCode = Integer.parseInt("" + alarmId + "7");
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intentForService,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Leaves without saving; onPause, which runs as the activity goes, stops any preview.
		finish();
	}

	/**
	 * Looks up the screen's views by id, then puts cancel at the bottom left and save at the
	 * bottom right using the half-width params built in onCreate, which must exist before this
	 * runs.
	 */
	public void defineAllViewItems() {
		topLabel = (TextView) findViewById(R.id.toplabel);
		setTimeLabel = (TextView) findViewById(R.id.settimelabel);
		cityNameLabel = (TextView) findViewById(R.id.setcitylabel);
		cityNameText = (TextView) findViewById(R.id.selectedcityname);
		countryNameText = (TextView) findViewById(R.id.countryname);
		repeatLabel = (TextView) findViewById(R.id.repeat);
		sunday = (TextView) findViewById(R.id.sun);
		monday = (TextView) findViewById(R.id.mon);
		tuesday = (TextView) findViewById(R.id.tue);
		wednesday = (TextView) findViewById(R.id.wed);
		thursday = (TextView) findViewById(R.id.thu);
		friday = (TextView) findViewById(R.id.fri);
		saturday = (TextView) findViewById(R.id.sat);
		messageLabel = (TextView) findViewById(R.id.alarmmessagelabel);
		alarmMessage = (TextView) findViewById(R.id.alarmmessage);
		alarmToneLabel = (TextView) findViewById(R.id.alarmtonelabel);
		alarmTone = (TextView) findViewById(R.id.alarmtone);
		alarmTypeLabel = (TextView) findViewById(R.id.alarmtypelabel);
		alarmType = (TextView) findViewById(R.id.alarmtype);
		dismissMethodText = (TextView) findViewById(R.id.dismiss_method);
		snoozeLabel = (TextView) findViewById(R.id.snoozelabel);
		snoozeText = (TextView) findViewById(R.id.snoozevalue);
		cancelText = (TextView) findViewById(R.id.cancel);
		saveText = (TextView) findViewById(R.id.save);
		alarmVolumeLabel = (TextView) findViewById(R.id.alarmvolumelabel);
		saveArea = (RelativeLayout) findViewById(R.id.savearea);
		cancelArea = (RelativeLayout) findViewById(R.id.cancelarea);
		repeatCheckBox = (CheckBox) findViewById(R.id.repeatcheckbox);
		snoozeCheckBox = (CheckBox) findViewById(R.id.snoozecheckbox);
		repeatDaysDenoter = (RelativeLayout) findViewById(R.id.repeatdaysdenoter);
		snoozePickerArea = (RelativeLayout) findViewById(R.id.snoozevaluearea);
		sundayUnderlineImage = (ImageView) findViewById(R.id.sununderline);
		mondayUnderlineImage = (ImageView) findViewById(R.id.monunderline);
		tuedayUnderlineImage = (ImageView) findViewById(R.id.tueunderline);
		weddayUnderlineImage = (ImageView) findViewById(R.id.wedunderline);
		thudayUnderlineImage = (ImageView) findViewById(R.id.thuunderline);
		fridayUnderlineImage = (ImageView) findViewById(R.id.friunderline);
		saturdayUnderlineImage = (ImageView) findViewById(R.id.satunderline);
		alarmVolumeIcon = (ImageView) findViewById(R.id.alarmvolumeicon);
		toneVolumePicker = (SeekBar) findViewById(R.id.seekBar);
		alertTypeArea = (RelativeLayout) findViewById(R.id.alarmtypearea);
		dismissMethodArea = (RelativeLayout) findViewById(R.id.dismiss_method_area);
		alarmMessageArea = (RelativeLayout) findViewById(R.id.alarmmessagearea);
		sunArea = (RelativeLayout) findViewById(R.id.sunarea);
		monArea = (RelativeLayout) findViewById(R.id.monarea);
		tueArea = (RelativeLayout) findViewById(R.id.tuearea);
		wedArea = (RelativeLayout) findViewById(R.id.wedarea);
		thuArea = (RelativeLayout) findViewById(R.id.thuarea);
		friArea = (RelativeLayout) findViewById(R.id.friarea);
		satArea = (RelativeLayout) findViewById(R.id.satarea);
		layoutForCancelButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelArea.setLayoutParams(layoutForCancelButton);
		layoutForSaveButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutForSaveButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		saveArea.setLayoutParams(layoutForSaveButton);
	}

	/**
	 * Defaults for a new alarm: one-time, snooze off, every weekday flag on, volume 0.6 to match
	 * the slider's 60, and the device's own zone as the city, with the zone id shown as its
	 * country text and an empty zone display name.
	 */
	public void assignDefaultValuesToAlarmParameters() {
		nameOfSelectedCity = context.getString(R.string.yourlocation);
		nameOfSelectedCountry = TimeZone.getDefault().getID();
		alarmOnOrOff = 0;
		snoozeOnOrOff = 1;
		daysRepeatOnOrOff = 1;
		sundayRepeat = 0;
		mondayRepeat = 0;
		tuesdayRepeat = 0;
		wednesdayRepeat = 0;
		thursdayRepeat = 0;
		fridayRepeat = 0;
		saturdayRepeat = 0;
		alarmVolumeSet = 0.6f;
		selectedCityRecord = new ACityRecord();
		selectedCityRecord.setcityName(context
				.getString(R.string.yourlocation));
		selectedCityRecord.setCountryName(TimeZone.getDefault().getID());
		selectedCityRecord.setTimeZoneDisplayName("");
		selectedCityRecord.setTimeZoneId(TimeZone.getDefault().getID());
	}

	/**
	 * Shows the defaults: every day in its selected colour (Sunday red, the rest blue), the tone
	 * and type labels, the slider at 60 and the snooze summary.
	 */
	public void setInitialValuesForAllViewItems() {
		cityNameText.setText(nameOfSelectedCity);
		countryNameText.setText(nameOfSelectedCountry);
		alarmTone.setText("Default(Cock tone)");
		alarmType.setText("Ring Only");
		dismissMethodText.setText("Tap on Dismiss Button");
		alarmMessage.setText(alarmMessageSavedByUser);
		sunday.setTextColor(Color.parseColor("#aa0000"));
		monday.setTextColor(Color.parseColor("#0190da"));
		tuesday.setTextColor(Color.parseColor("#0190da"));
		wednesday.setTextColor(Color.parseColor("#0190da"));
		thursday.setTextColor(Color.parseColor("#0190da"));
		friday.setTextColor(Color.parseColor("#0190da"));
		saturday.setTextColor(Color.parseColor("#0190da"));
		sundayUnderlineImage.setImageResource(R.drawable.redunderline);
		mondayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		tuedayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		weddayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		thudayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		fridayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		saturdayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		toneVolumePicker.setProgress(60);
		// More than one repeat takes the plural string resource and one repeat the singular, so
		// the defaults give "3 minutes, 1" followed by the singular word.
		if (snoozeRepeatNumberSaved > 1) {
			snoozeText.setText(snoozeDurationSaved + " minutes, "
					+ snoozeRepeatNumberSaved + context.getString(R.string.times));
		} else {
			snoozeText.setText(snoozeDurationSaved + " minutes, "
					+ snoozeRepeatNumberSaved + context.getString(R.string.time));
		}
	}

	/**
	 * Loads the alarm at the intent's alarmindex (0 if absent) into the fields and views. It runs
	 * after the defaults and before the listeners, so its setChecked calls do not trigger the
	 * checkbox listeners.
	 */
	public void populateExistingAlarmParameters() {
		int alarmIndex = getIntent().getIntExtra("alarmindex", 0);
		AnAlarmSetByUser alarm = dbHandler.getRecord(alarmIndex);

		String concatenatedString, cityName, countryName;
		concatenatedString = alarm.getCityName();
		// The field is stored as "city,country", and the country is all after the first comma,
		// so "(Europe/Paris,CET)" stays whole. Without a comma the default names stay, but the
		// record's zone is still applied below.
		if (concatenatedString.contains(",")) {
			StringTokenizer st = new StringTokenizer(concatenatedString, ",");
			cityName = st.nextToken();
			countryName = concatenatedString.substring(concatenatedString.indexOf(",") + 1);
			nameOfSelectedCity = cityName;
			nameOfSelectedCountry = countryName;
		}
		// The flags keep the stored convention where 0 means on.
		alarmOnOrOff = alarm.getAlarmOnOffStatus();
		snoozeOnOrOff = alarm.getSnoozeOnOffStatus();
		daysRepeatOnOrOff = alarm.getDaysRepeatOnOffStatus();
		sundayRepeat = alarm.getSundayRepeatFlag();
		mondayRepeat = alarm.getMondayRepeatFlag();
		tuesdayRepeat = alarm.getTuesdayRepeatFlag();
		wednesdayRepeat = alarm.getWednesdayRepeatFlag();
		thursdayRepeat = alarm.getThursdayRepeatFlag();
		fridayRepeat = alarm.getFridayRepeatFlag();
		saturdayRepeat = alarm.getSaturdayRepeatFlag();
		alarmVolumeSet = alarm.getAlarmVolume();
		alarmMessageSavedByUser = alarm.getAlarmMessage();
		snoozeDurationSaved = alarm.getSnoozeInterval();
		snoozeRepeatNumberSaved = alarm.getSnoozeRepeatCount();
		alarmToneUri = alarm.getAlarmTone();
		String alarmTypeString = alarm.getAlarmType();
		String dismissMethodString = alarm.getDismissMethod();
		if (alarmTypeString.equalsIgnoreCase("Ring Only")) {
			selectedAlertTypeId = 0;
		}
		if (alarmTypeString.equalsIgnoreCase("Vibrate Only")) {
			selectedAlertTypeId = 1;
		}
		if (alarmTypeString.equalsIgnoreCase("Vibrate and Ring")) {
			selectedAlertTypeId = 2;
		}
		if (dismissMethodString.equalsIgnoreCase("Tap on Dismiss Button")) {
			selectedDismissMethodID = 0;
		}
		if (alarmTypeString.equalsIgnoreCase("Solve a Math Problem")) {
			selectedDismissMethodID = 1;
		}
		// time picker.
		timePicker.setCurrentHour(alarm.getAlarmHours());
		timePicker.setCurrentMinute(alarm.getAlarmMinutes());
		// choose city...
		cityNameText.setText(nameOfSelectedCity);
		countryNameText.setText(nameOfSelectedCountry);
		// The stored zone id replaces the default even when the names kept their defaults, so
		// saving the edit keeps the alarm's zone.
		selectedCityRecord.setcityName(nameOfSelectedCity);
		selectedCityRecord.setCountryName(nameOfSelectedCountry);
		selectedCityRecord.setTimeZoneId(alarm.getTimeZoneID());
		selectedCityRecord.setTimeZoneDisplayName(alarm.getTimeZoneName());

		// Alarm repeat on selected days customization.
		if (daysRepeatOnOrOff == 0) {
			repeatCheckBox.setChecked(true);
			// everyday/weekdays/weekends
			repeatDaysDenoter.setVisibility(View.VISIBLE);
		} else {
			repeatCheckBox.setChecked(false);
			repeatDaysDenoter.setVisibility(View.GONE);
		}
		// Get alarm message.
		alarmMessageSavedByUser = alarm.getAlarmMessage();
		alarmMessage.setText(alarmMessageSavedByUser);
		// Get alarm tone information.
		alarmToneUri = alarm.getAlarmTone();
		// The bundled-tone marker becomes null again, so the preview and the next save treat it as
		// the bundled tone.
		if (alarmToneUri.equals("cocktone")) {
			alarmToneUri = null;
			alarmTone.setText("Default(Cock tone)");
		} else {
			Uri parsedToneUri = Uri.parse(alarm.getAlarmTone());
			Ringtone ringtone = RingtoneManager.getRingtone(this, parsedToneUri);
			// A tone deleted since it was picked gives no ringtone, and the bundled one rings.
			String ringToneName = ringtone != null ? ringtone.getTitle(this) : "Default(Cock tone)";
			alarmTone.setText(ringToneName);
		}

		// The labels show the stored texts exactly as they were saved.
		String alarmsType = alarm.getAlarmType();
		alarmType.setText(alarmsType);
		String dismissMethod = alarm.getDismissMethod();
		dismissMethodText.setText(dismissMethod);

		// The ids are derived again from the stored texts; a text that matches none keeps the id
		// set before.
		if (alarmsType.equalsIgnoreCase("Ring Only")) {
			selectedAlertTypeId = 0;
		} else if (alarmsType.equalsIgnoreCase("Vibrate Only")) {
			selectedAlertTypeId = 1;
		} else if (alarmsType.equalsIgnoreCase("Vibrate and Ring")) {
			selectedAlertTypeId = 2;
		}
		if (dismissMethod.equalsIgnoreCase("Tap on Dismiss Button")) {
			selectedDismissMethodID = 0;
		} else if (dismissMethod.equalsIgnoreCase("Solve a Math Problem")) {
			selectedDismissMethodID = 1;
		}
		// Get alarm volume picker info about its current progress/position.
		alarmVolumeSet = alarm.getAlarmVolume();
		if (alarmVolumeSet == 0.0f) {
			toneVolumePicker.setProgress(0);
		}
		if (alarmVolumeSet == 0.1f) {
			toneVolumePicker.setProgress(10);
		}
		if (alarmVolumeSet == 0.2f) {
			toneVolumePicker.setProgress(20);
		}
		if (alarmVolumeSet == 0.3f) {
			toneVolumePicker.setProgress(30);
		}
		if (alarmVolumeSet == 0.4f) {
			toneVolumePicker.setProgress(40);
		}
		if (alarmVolumeSet == 0.5f) {
			toneVolumePicker.setProgress(50);
		}
		if (alarmVolumeSet == 0.6f) {
			toneVolumePicker.setProgress(60);
		}
		if (alarmVolumeSet == 0.7f) {
			toneVolumePicker.setProgress(70);
		}
		if (alarmVolumeSet == 0.8f) {
			toneVolumePicker.setProgress(80);
		}
		if (alarmVolumeSet == 0.9f) {
			toneVolumePicker.setProgress(90);
		}
		if (alarmVolumeSet == 1.0f) {
			toneVolumePicker.setProgress(100);
		}
		// The icon shows sound off only at exactly zero.
		if (alarmVolumeSet == 0.0f) {
			alarmVolumeIcon.setImageResource(R.drawable.volumeiconoff);
		} else {
			alarmVolumeIcon.setImageResource(R.drawable.volumeicon);
		}
		// Get snooze status on or off from db.
		if (snoozeOnOrOff == 0) {
			snoozeCheckBox.setChecked(true);
			snoozePickerArea.setVisibility(View.VISIBLE);
		} else {
			snoozeCheckBox.setChecked(false);
			snoozePickerArea.setVisibility(View.GONE);
		}
		// Get snooze options..duration,repeats.
		if (snoozeRepeatNumberSaved > 1) {
			snoozeText.setText(snoozeDurationSaved + " minutes, "
					+ snoozeRepeatNumberSaved + context.getString(R.string.times));
		} else {
			snoozeText.setText(snoozeDurationSaved + " minutes, "
					+ snoozeRepeatNumberSaved + context.getString(R.string.time));
		}
		// Each day shows its selected colour for flag 0 and grey with a dark underline for flag 1,
		// the same two looks the day taps switch between.
		if (sundayRepeat == 0) {
			sunday.setTextColor(Color.parseColor("#aa0000"));
			sundayUnderlineImage.setImageResource(R.drawable.redunderline);
		} else {
			sunday.setTextColor(Color.parseColor("#515151"));
			sundayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (mondayRepeat == 0) {
			monday.setTextColor(Color.parseColor("#0190da"));
			mondayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			monday.setTextColor(Color.parseColor("#515151"));
			mondayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (tuesdayRepeat == 0) {
			tuesday.setTextColor(Color.parseColor("#0190da"));
			tuedayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			tuesday.setTextColor(Color.parseColor("#515151"));
			tuedayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (wednesdayRepeat == 0) {
			wednesday.setTextColor(Color.parseColor("#0190da"));
			weddayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			wednesday.setTextColor(Color.parseColor("#515151"));
			weddayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (thursdayRepeat == 0) {
			thursday.setTextColor(Color.parseColor("#0190da"));
			thudayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			thursday.setTextColor(Color.parseColor("#515151"));
			thudayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (fridayRepeat == 0) {
			friday.setTextColor(Color.parseColor("#0190da"));
			fridayUnderlineImage.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			friday.setTextColor(Color.parseColor("#515151"));
			fridayUnderlineImage.setImageResource(R.drawable.darkunderline_ldp);
		}
		if (saturdayRepeat == 0) {
			saturday.setTextColor(Color.parseColor("#0190da"));
			saturdayUnderlineImage
					.setImageResource(R.drawable.blueunderline_ldp);
		} else {
			saturday.setTextColor(Color.parseColor("#515151"));
			saturdayUnderlineImage
					.setImageResource(R.drawable.darkunderline_ldp);
		}
	}

	/**
	 * Schedules one weekday's weekly entry and records the minutes to its first ring in that day's
	 * field. day and dayOfWeek both run Monday 1 to Sunday 7; the second and minute values are the
	 * current time in the selected zone and the alarm time. Exactly one of the three day tests
	 * below holds, and each sets a first ring and a repeat every 604800000 ms, one week.
	 */
	public void setRepeatingAlarmForADay(int day, int dayOfWeek, int alarmId,
			int currentSS, int alarmSS, int currentMM, int alarmMM) {
		/*
		 * Monday=1; Tuesday=2; Wednesday=3; Thursday=4; Friday=5; Saturday=6;
		 * Sunday=7;
		 */
		int requestCode = Integer.parseInt("" + alarmId + day);
		// The request code is the id followed by the day digit; id 5 on Wednesday gives 53, the
		// code cancelWednesdayAlarm rebuilds.
		Intent intentForService = new Intent(getApplicationContext(),
				RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = null;
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Today's weekday: whether this week's ring is still ahead depends on the time of day.
		// Later today it is the plain difference, so 07:30 at 06:45:20 gives 2680 seconds and 45
		// minutes.
		if (day == dayOfWeek) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					requestCode, intentForService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Exactly now counts as passed, so the first ring is one week ahead, 10080 minutes.
			if (alarmSS == currentSS) {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + (24 * 60 * 60 * 1000 * 7),
						(24 * 60 * 60 * 1000 * 7), pendingIntent);
				// set minutesToGo for the Mondays alarm operations.
				if (day == 1) {
					minutesToGoForMondayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Tuesdays alarm operations.
				else if (day == 2) {
					minutesToGoForTuesdayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Wednesdays alarm operations.
				else if (day == 3) {
					minutesToGoForWednesdayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Thursdays alarm operations.
				else if (day == 4) {
					minutesToGoForThursdayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Fridays alarm operations.
				else if (day == 5) {
					minutesToGoForFridayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Saturdays alarm operations.
				else if (day == 6) {
					minutesToGoForSaturdayAlarm = (24 * 60 * 7);
				}
				// set minutesToGo for the Sundays alarm operations.
				else if (day == 7) {
					minutesToGoForSundayAlarm = (24 * 60 * 7);
				}
			} else if (alarmSS > currentSS) {
				// set the alarm
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis()
								+ ((alarmSS - currentSS) * 1000),
						(24 * 60 * 60 * 1000 * 7), pendingIntent);
				// set minutesToGo for the Mondays alarm operations.
				if (day == 1)
					minutesToGoForMondayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Tuesdays alarm operations.
				else if (day == 2)
					minutesToGoForTuesdayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Wednesdays alarm operations.
				else if (day == 3)
					minutesToGoForWednesdayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Thursdays alarm operations.
				else if (day == 4)
					minutesToGoForThursdayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Fridays alarm operations.
				else if (day == 5)
					minutesToGoForFridayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Saturdays alarm operations.
				else if (day == 6)
					minutesToGoForSaturdayAlarm = (alarmMM - currentMM);
				// set minutesToGo for the Sundays alarm operations.
				else if (day == 7)
					minutesToGoForSundayAlarm = (alarmMM - currentMM);
			} else if (alarmSS < currentSS) {
				// Earlier today, the rest of today, the alarm time and six more days reach next
				// week's same day. At 22:10:15 (79815 s, 1330 min) with 07:30 that is 6585 + 27000
				// + 518400 seconds and 110 + 450 + 8640 = 9200 minutes.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis()
								+ (((24 * 60 * 60) - currentSS + alarmSS) * 1000)
								+ (6 * 24 * 60 * 60 * 1000),
						(24 * 60 * 60 * 1000 * 7), pendingIntent);
				// set minutesToGo for the Mondays alarm operations.
				if (day == 1)
					minutesToGoForMondayAlarm = (24 * 60 - currentMM) + alarmMM
							+ (6 * 24 * 60);
				// set minutesToGo for the Tuesdays alarm operations.
				else if (day == 2)
					minutesToGoForTuesdayAlarm = (24 * 60 - currentMM)
							+ alarmMM + (6 * 24 * 60);
				// set minutesToGo for the Wednesdays alarm operations.
				else if (day == 3)
					minutesToGoForWednesdayAlarm = (24 * 60 - currentMM)
							+ alarmMM + (6 * 24 * 60);
				// set minutesToGo for the Thursdays alarm operations.
				else if (day == 4)
					minutesToGoForThursdayAlarm = (24 * 60 - currentMM)
							+ alarmMM + (6 * 24 * 60);
				// set minutesToGo for the Fridays alarm operations.
				else if (day == 5)
					minutesToGoForFridayAlarm = (24 * 60 - currentMM) + alarmMM
							+ (6 * 24 * 60);
				// set minutesToGo for the Saturdays alarm operations.
				else if (day == 6)
					minutesToGoForSaturdayAlarm = (24 * 60 - currentMM)
							+ alarmMM + (6 * 24 * 60);
				// set minutesToGo for the Sundays alarm operations.
				else if (day == 7)
					minutesToGoForSundayAlarm = (24 * 60 - currentMM) + alarmMM
							+ (6 * 24 * 60);
			}
		}
		// Later this week: the rest of today, daysDiff minus one whole days, then the alarm time.
		// On Wednesday (3) at 22:10:15, Friday (5) at 07:30 gives 6585 + 86400 + 27000 = 119985
		// seconds and 110 + 1440 + 450 = 2000 minutes.
		if (day > dayOfWeek) {
			int daysDiff = day - dayOfWeek;
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					requestCode, intentForService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager
					.setRepeating(
							AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis()
									+ ((24 * 60 * 60) - currentSS) * 1000
									+ (((daysDiff - 1) * 24 * 60 * 60 * 1000))
									+ alarmSS * 1000,
							(24 * 60 * 60 * 1000 * 7), pendingIntent);
			// set minutesToGo for the Mondays alarm operations.
			if (day == 1) {
				minutesToGoForMondayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Tuesdays alarm operations.
			else if (day == 2) {
				minutesToGoForTuesdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Wednesdays alarm operations.
			else if (day == 3) {
				minutesToGoForWednesdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Thursdays alarm operations.
			else if (day == 4) {
				minutesToGoForThursdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Fridays alarm operations.
			else if (day == 5) {
				minutesToGoForFridayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Saturdays alarm operations.
			else if (day == 6) {
				minutesToGoForSaturdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Sundays alarm operations.
			else if (day == 7) {
				minutesToGoForSundayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
		}
		// An earlier weekday wraps into next week with daysDiff = 7 - today + day. From Friday (5)
		// to Monday (1) that is 3: the rest of Friday, two whole days, then the alarm time on
		// Monday.
		if (day < dayOfWeek) {
			int daysDiff = (7 - dayOfWeek) + day;
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					requestCode, intentForService,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager
					.setRepeating(
							AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis()
									+ ((24 * 60 * 60) - currentSS) * 1000
									+ (((daysDiff - 1) * 24 * 60 * 60 * 1000))
									+ alarmSS * 1000,
							(24 * 60 * 60 * 1000 * 7), pendingIntent);
			// set minutesToGo for the Mondays alarm operations.
			if (day == 1) {
				minutesToGoForMondayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Tuesdays alarm operations.
			else if (day == 2) {
				minutesToGoForTuesdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Wednesdays alarm operations.
			else if (day == 3) {
				minutesToGoForWednesdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Thursdays alarm operations.
			else if (day == 4) {
				minutesToGoForThursdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Fridays alarm operations.
			else if (day == 5) {
				minutesToGoForFridayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Saturdays alarm operations.
			else if (day == 6) {
				minutesToGoForSaturdayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
			// set minutesToGo for the Sundays alarm operations.
			else if (day == 7) {
				minutesToGoForSundayAlarm = ((24 * 60) - currentMM)
						+ (((daysDiff - 1) * 24 * 60)) + alarmMM;
			}
		}
	}

	/**
	 * Smallest positive weekday gap. Positive fields are packed at the front of the array, and the
	 * zeros filling the rest are skipped by the > 0 test. Monday 560 and Wednesday 3440 give 560;
	 * with no positive field the result is 0.
	 */
	long findLeastValueOfMinutesToGo() {
		long[] minReadings = new long[7];
		int count = 0;
		if (minutesToGoForMondayAlarm > 0) {
			minReadings[count++] = minutesToGoForMondayAlarm;
		}
		if (minutesToGoForTuesdayAlarm > 0) {
			minReadings[count++] = minutesToGoForTuesdayAlarm;
		}
		if (minutesToGoForWednesdayAlarm > 0) {
			minReadings[count++] = minutesToGoForWednesdayAlarm;
		}
		if (minutesToGoForThursdayAlarm > 0) {
			minReadings[count++] = minutesToGoForThursdayAlarm;
		}
		if (minutesToGoForFridayAlarm > 0) {
			minReadings[count++] = minutesToGoForFridayAlarm;
		}
		if (minutesToGoForSaturdayAlarm > 0) {
			minReadings[count++] = minutesToGoForSaturdayAlarm;
		}
		if (minutesToGoForSundayAlarm > 0) {
			minReadings[count++] = minutesToGoForSundayAlarm;
		}
		long minValue = minReadings[0];
		for (int i = 1; i < minReadings.length; i++) {
			if (minReadings[i] < minValue) {
				if (minReadings[i] > 0)
					minValue = minReadings[i];
			}
		}
		return minValue;
	}

	/**
	 * Attaches the listeners once the stored values are in place: slider preview, the two
	 * checkboxes, save and cancel, weekday toggles, and the rows that open the city, alert,
	 * dismiss, message, snooze and tone choosers.
	 */
	private void setListenersForVariousViews() {
		/* Volume Picker for choosing the right volume. */
		toneVolumePicker
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Last progress value reported by the slider.
					int progressChanged = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only remembered here; the volume is taken when the finger lifts.
						progressChanged = progress;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Actions here when the user starts touching the
						// screen/slides the slider.
						if (mediaPlayer != null) {
							// A new drag first stops the last preview and restores the music
							// level.
							mediaPlayer.stop();
							audiomanager.setStreamVolume(
									AudioManager.STREAM_MUSIC, initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						}
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Actions here when the user stops touching the
						// screen/stops sliding the slider.
						if (progressChanged == 0) {
							// Progress is rounded up to the next tenth: 0 gives 0.0, 1 to 10 give
							// 0.1, 55 gives 0.6, and 91 to 100 give 1.0.
							alarmVolumeSet = 0.0f;
						}
						if (progressChanged > 0 && progressChanged <= 10) {
							alarmVolumeSet = 0.1f;
						}
						if (progressChanged > 10 && progressChanged <= 20) {
							alarmVolumeSet = 0.2f;
						}
						if (progressChanged > 20 && progressChanged <= 30) {
							alarmVolumeSet = 0.3f;
						}
						if (progressChanged > 30 && progressChanged <= 40) {
							alarmVolumeSet = 0.4f;
						}
						if (progressChanged > 40 && progressChanged <= 50) {
							alarmVolumeSet = 0.5f;
						}
						if (progressChanged > 50 && progressChanged <= 60) {
							alarmVolumeSet = 0.6f;
						}
						if (progressChanged > 60 && progressChanged <= 70) {
							alarmVolumeSet = 0.7f;
						}
						if (progressChanged > 70 && progressChanged <= 80) {
							alarmVolumeSet = 0.8f;
						}
						if (progressChanged > 80 && progressChanged <= 90) {
							alarmVolumeSet = 0.9f;
						}
						if (progressChanged > 90 && progressChanged <= 100) {
							alarmVolumeSet = 1.0f;
						}

						if (alarmVolumeSet == 0.0f) {
							alarmVolumeIcon
									.setImageResource(R.drawable.volumeiconoff);
						} else {
							alarmVolumeIcon
									.setImageResource(R.drawable.volumeicon);
						}
						// Plays the chosen tone, or the bundled one when none is picked, so the
						// user hears the new level. The previous preview's player is released.
						if (mediaPlayer != null)
							mediaPlayer.release();
						// A picked tone plays from its URI, otherwise the bundled raw tone.
						if (alarmToneUri != null) {
							mediaPlayer = MediaPlayer.create(
									SetAlarmActivity.this,
									Uri.parse(alarmToneUri));
						} else {
							mediaPlayer = MediaPlayer.create(
									SetAlarmActivity.this, R.raw.cock);
						}
						// A tone that was deleted or cannot be opened gives no player: the
						// bundled one plays, as it would ring.
						if (mediaPlayer == null)
							mediaPlayer = MediaPlayer.create(
									SetAlarmActivity.this, R.raw.cock);
						// The music stream is raised for the preview and the player's own volume
						// carries the chosen level; initialVolume is restored when the preview
						// stops.
						audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
								100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						mediaPlayer.setVolume(alarmVolumeSet, alarmVolumeSet);
						mediaPlayer.start();
					}
				});
		// When the repeat checkbox is checked/unchecked, show or hide the
		// repeat days and update the days repeat status.
		repeatCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// set visibility of the label for alarm repeat
						// customization.
						if (isChecked) {
							// everyday/weekdays/weekends
							repeatDaysDenoter.setVisibility(View.VISIBLE);
							// Checked means weekly repeat (0), unchecked means one-time (1); the
							// weekday row shows only for weekly.
							daysRepeatOnOrOff = 0;
						} else {
							repeatDaysDenoter.setVisibility(View.GONE);
							daysRepeatOnOrOff = 1;
						}
					}
				});

		snoozeCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// set visibility of the label for snooze values.
						if (isChecked) {
							snoozePickerArea.setVisibility(View.VISIBLE);
							// Checked means snooze on (0), and only then is the snooze row shown.
							snoozeOnOrOff = 0;
						} else {
							snoozePickerArea.setVisibility(View.GONE);
							snoozeOnOrOff = 1;
						}
					}
				});
		try {
			saveArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					// saveAlarm schedules and finishes; the preview is then stopped and the volume
					// restored.
					saveAlarm();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						audiomanager.setStreamVolume(
								AudioManager.STREAM_MUSIC, initialVolume,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					setResult(5);
					finish();
				}
			});
			cancelArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					// Cancel leaves without saving; onPause stops a running preview.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners for the repeat days.
		sunArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap flips the day between on (0, coloured) and off (1, grey); Sunday's on
				// colour is red where the other days use blue.
				if (sundayRepeat == 0) {
					sunday.setTextColor(Color.parseColor("#515151"));
					sundayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					sundayRepeat = 1;
				} else {
					sunday.setTextColor(Color.parseColor("#aa0000"));
					sundayUnderlineImage
							.setImageResource(R.drawable.redunderline);
					sundayRepeat = 0;
				}
			}
		});
		monArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mondayRepeat == 0) {
					monday.setTextColor(Color.parseColor("#515151"));
					mondayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					mondayRepeat = 1;
				} else {
					monday.setTextColor(Color.parseColor("#0190da"));
					mondayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					mondayRepeat = 0;
				}
			}
		});
		tueArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tuesdayRepeat == 0) {
					tuesday.setTextColor(Color.parseColor("#515151"));
					tuedayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					tuesdayRepeat = 1;
				} else {
					tuesday.setTextColor(Color.parseColor("#0190da"));
					tuedayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					tuesdayRepeat = 0;
				}
			}
		});
		wedArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (wednesdayRepeat == 0) {
					wednesday.setTextColor(Color.parseColor("#515151"));
					weddayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					wednesdayRepeat = 1;
				} else {
					wednesday.setTextColor(Color.parseColor("#0190da"));
					weddayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					wednesdayRepeat = 0;
				}
			}
		});
		thuArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (thursdayRepeat == 0) {
					thursday.setTextColor(Color.parseColor("#515151"));
					thudayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					thursdayRepeat = 1;
				} else {
					thursday.setTextColor(Color.parseColor("#0190da"));
					thudayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					thursdayRepeat = 0;
				}
			}
		});
		friArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fridayRepeat == 0) {
					friday.setTextColor(Color.parseColor("#515151"));
					fridayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					fridayRepeat = 1;
				} else {
					friday.setTextColor(Color.parseColor("#0190da"));
					fridayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					fridayRepeat = 0;
				}
			}
		});
		satArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (saturdayRepeat == 0) {
					saturday.setTextColor(Color.parseColor("#515151"));
					saturdayUnderlineImage
							.setImageResource(R.drawable.darkunderline_ldp);
					saturdayRepeat = 1;
				} else {
					saturday.setTextColor(Color.parseColor("#0190da"));
					saturdayUnderlineImage
							.setImageResource(R.drawable.blueunderline_ldp);
					saturdayRepeat = 0;
				}
			}

		});
		citySelectionArea = (RelativeLayout) findViewById(R.id.setcityarea);
		citySelectionArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog every time, so its onCreate reloads the city list on each opening.
				SelectCityDialog customDialog = new SelectCityDialog(
						SetAlarmActivity.this);
				customDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				customDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				customDialog.show();
			}
		});
		alertTypeArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choices in the order of selectedAlertTypeId, with the current one checked when
				// the dialog opens.
				String alarmTypes[] = {
						context.getString(R.string.ringonly),
						context.getString(R.string.vibrateonly),
						context.getString(R.string.ringandvibrate) };
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						SetAlarmActivity.this)
						.setSingleChoiceItems(alarmTypes, selectedAlertTypeId,
								null)
						.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// The item listener is null, so taps only move the check
										// mark; OK reads the checked row and updates label and id.
										int selectedPosition = ((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition();
										if (selectedPosition == 0) {
											alarmType
													.setText(context
															.getString(R.string.ringonly));
											selectedAlertTypeId = 0;
										}
										if (selectedPosition == 1) {
											alarmType
													.setText(context
															.getString(R.string.vibrateonly));
											selectedAlertTypeId = 1;
										}
										if (selectedPosition == 2) {
											alarmType
													.setText(context
															.getString(R.string.ringandvibrate));
											selectedAlertTypeId = 2;
										}
									}
								});
				dialogBuilder.setTitle(context.getString(R.string.choosealert));
				dialogBuilder.show();
			}
		});
		dismissMethodArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fixed English texts, the same ones saveAlarm stores and the edit path matches.
				String dismissMethods[] = { "Tap on Dismiss Button",
						"Solve a Math Problem" };
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						SetAlarmActivity.this)
						.setSingleChoiceItems(dismissMethods,
								selectedDismissMethodID, null)
						.setPositiveButton(context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										int selectedPosition = ((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition();
										if (selectedPosition == 0) {
											dismissMethodText
													.setText("Tap on Dismiss Button");
											selectedDismissMethodID = 0;
										}
										if (selectedPosition == 1) {
											dismissMethodText
													.setText("Solve a Math Problem");
											selectedDismissMethodID = 1;
										}
									}
								});
				dialogBuilder.setTitle("Select Dismiss Method");
				dialogBuilder.show();
			}
		});
		alarmMessageArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the message editor; it writes alarmMessageSavedByUser only on OK.
				AlarmMessageDialog customDialog = new AlarmMessageDialog(
						SetAlarmActivity.this);
				customDialog.show();
			}
		});
		snoozePickerArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SnoozeSettingsDialog customDialog = new SnoozeSettingsDialog(
						SetAlarmActivity.this, android.R.style.Theme_Black_NoTitleBar);
				customDialog.show();
			}
		});

		alarmToneArea = (RelativeLayout) findViewById(R.id.alarmtonearea);
		alarmToneArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the system tone picker without a silent choice, with the external audio
				// item of id 1 marked as current; the result comes back to onActivityResult under
				// request code 123.
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						context.getString(R.string.select_tone));
				Uri uri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
						false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						uri);
				startActivityForResult(intent, 123);
			}
		});
	}

	/**
	 * Dialog that edits the alarm message: it opens with the current text, OK copies the edited
	 * text to alarmMessageSavedByUser and the activity's label, and cancel drops it.
	 */
	public class AlarmMessageDialog extends Dialog {
		public Activity activity;

		public AlarmMessageDialog(Activity a) {
			super(a);
			this.activity = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.alarm_message_dialog);
				// This local shadows the activity's alarmMessage field, which is why the OK
				// handler names SetAlarmActivity.this.alarmMessage.
				final EditText alarmMessage = (EditText) findViewById(R.id.messagebox);
				Button okButton = (Button) findViewById(R.id.okbutton);
				Button cancelButton = (Button) findViewById(R.id.cancelbutton);
				if (alarmMessageSavedByUser != null)
					alarmMessage.setText(alarmMessageSavedByUser);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Save the user-set alarm message in a String.
						alarmMessageSavedByUser = alarmMessage.getText()
								.toString();
						// Display the user-set alarm message.
						SetAlarmActivity.this.alarmMessage
								.setText(alarmMessageSavedByUser);
						dismiss();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full-screen dialog with two radio groups, duration 3, 5, 10, 15 or 30 minutes and repeat
	 * count 1, 2, 3, 5 or 10. Taps change only the Selected pair; save copies it into the Saved
	 * pair and updates the summary, while cancel, the arrow and the title close without copying.
	 */
	public class SnoozeSettingsDialog extends Dialog {
		public Activity activity;
		ImageView durationRadio1, durationRadio2, durationRadio3,
				durationRadio4, durationRadio5;
		ImageView repeatRadio1, repeatRadio2, repeatRadio3, repeatRadio4,
				repeatRadio5;
		RelativeLayout threeMinutes, fiveMinutes, tenMinutes, fifteenMinutes,
				thirtyMinutes, oneTime, twoTimes, threeTimes, fiveTimes,
				tenTimes;
		TextView cancel, save;

		public SnoozeSettingsDialog(Activity a, int styleId) {
			super(a, styleId);
			this.activity = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.snooze_setting_dialog);
				threeMinutes = (RelativeLayout) findViewById(R.id.threeminutesarea);
				fiveMinutes = (RelativeLayout) findViewById(R.id.fiveminutesarea);
				tenMinutes = (RelativeLayout) findViewById(R.id.tenminutesarea);
				fifteenMinutes = (RelativeLayout) findViewById(R.id.fifteenminutesarea);
				thirtyMinutes = (RelativeLayout) findViewById(R.id.thirtyminutesarea);
				oneTime = (RelativeLayout) findViewById(R.id.onetimearea);
				twoTimes = (RelativeLayout) findViewById(R.id.twotimesarea);
				threeTimes = (RelativeLayout) findViewById(R.id.threetimesarea);
				fiveTimes = (RelativeLayout) findViewById(R.id.fivetimesarea);
				tenTimes = (RelativeLayout) findViewById(R.id.tentimesarea);
				cancel = (TextView) findViewById(R.id.cancel);
				save = (TextView) findViewById(R.id.save);
				durationRadio1 = (ImageView) findViewById(R.id.radio1);
				durationRadio2 = (ImageView) findViewById(R.id.radio2);
				durationRadio3 = (ImageView) findViewById(R.id.radio3);
				durationRadio4 = (ImageView) findViewById(R.id.radio4);
				durationRadio5 = (ImageView) findViewById(R.id.radio5);
				repeatRadio1 = (ImageView) findViewById(R.id.radio6);
				repeatRadio2 = (ImageView) findViewById(R.id.radio7);
				repeatRadio3 = (ImageView) findViewById(R.id.radio8);
				repeatRadio4 = (ImageView) findViewById(R.id.radio9);
				repeatRadio5 = (ImageView) findViewById(R.id.radio10);
				ImageView backToPreviousPage = (ImageView) findViewById(R.id.arrowimage);
				TextView pageLabel = (TextView) findViewById(R.id.pagelabel);
				// The radio state comes from the saved values. A value outside these sets leaves
				// the layout's own images. Save copies the Selected values, so they start from the
				// saved ones, not from taps that a cancelled dialog left.
				snoozeDurationSelected = snoozeDurationSaved;
				snoozeRepeatNumberSelected = snoozeRepeatNumberSaved;
				// Durations map to radio1 to radio5 in the order 3, 5, 10, 15, 30, and only the
				// matching one is made active.
				if (snoozeDurationSaved == 3) {
					durationRadio1.setImageResource(R.drawable.radio_active);
					durationRadio2.setImageResource(R.drawable.radio_normal);
					durationRadio3.setImageResource(R.drawable.radio_normal);
					durationRadio4.setImageResource(R.drawable.radio_normal);
					durationRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeDurationSaved == 5) {
					durationRadio2.setImageResource(R.drawable.radio_active);
					durationRadio1.setImageResource(R.drawable.radio_normal);
					durationRadio3.setImageResource(R.drawable.radio_normal);
					durationRadio4.setImageResource(R.drawable.radio_normal);
					durationRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeDurationSaved == 10) {
					durationRadio3.setImageResource(R.drawable.radio_active);
					durationRadio1.setImageResource(R.drawable.radio_normal);
					durationRadio2.setImageResource(R.drawable.radio_normal);
					durationRadio4.setImageResource(R.drawable.radio_normal);
					durationRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeDurationSaved == 15) {
					durationRadio4.setImageResource(R.drawable.radio_active);
					durationRadio1.setImageResource(R.drawable.radio_normal);
					durationRadio2.setImageResource(R.drawable.radio_normal);
					durationRadio3.setImageResource(R.drawable.radio_normal);
					durationRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeDurationSaved == 30) {
					durationRadio5.setImageResource(R.drawable.radio_active);
					durationRadio1.setImageResource(R.drawable.radio_normal);
					durationRadio2.setImageResource(R.drawable.radio_normal);
					durationRadio3.setImageResource(R.drawable.radio_normal);
					durationRadio4.setImageResource(R.drawable.radio_normal);
				}
				// Repeat counts map to radio6 to radio10 in the order 1, 2, 3, 5, 10.
				if (snoozeRepeatNumberSaved == 1) {
					repeatRadio1.setImageResource(R.drawable.radio_active);
					repeatRadio2.setImageResource(R.drawable.radio_normal);
					repeatRadio3.setImageResource(R.drawable.radio_normal);
					repeatRadio4.setImageResource(R.drawable.radio_normal);
					repeatRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeRepeatNumberSaved == 2) {
					repeatRadio2.setImageResource(R.drawable.radio_active);
					repeatRadio1.setImageResource(R.drawable.radio_normal);
					repeatRadio3.setImageResource(R.drawable.radio_normal);
					repeatRadio4.setImageResource(R.drawable.radio_normal);
					repeatRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeRepeatNumberSaved == 3) {
					repeatRadio3.setImageResource(R.drawable.radio_active);
					repeatRadio1.setImageResource(R.drawable.radio_normal);
					repeatRadio2.setImageResource(R.drawable.radio_normal);
					repeatRadio4.setImageResource(R.drawable.radio_normal);
					repeatRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeRepeatNumberSaved == 5) {
					repeatRadio4.setImageResource(R.drawable.radio_active);
					repeatRadio1.setImageResource(R.drawable.radio_normal);
					repeatRadio2.setImageResource(R.drawable.radio_normal);
					repeatRadio3.setImageResource(R.drawable.radio_normal);
					repeatRadio5.setImageResource(R.drawable.radio_normal);
				}
				if (snoozeRepeatNumberSaved == 10) {
					repeatRadio5.setImageResource(R.drawable.radio_active);
					repeatRadio1.setImageResource(R.drawable.radio_normal);
					repeatRadio2.setImageResource(R.drawable.radio_normal);
					repeatRadio3.setImageResource(R.drawable.radio_normal);
					repeatRadio4.setImageResource(R.drawable.radio_normal);
				}
				// Each duration choice sets the Selected value and activates only its own radio;
				// nothing is kept until save.
				threeMinutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeDurationSelected = 3;
						durationRadio1
								.setImageResource(R.drawable.radio_active);
						durationRadio2
								.setImageResource(R.drawable.radio_normal);
						durationRadio3
								.setImageResource(R.drawable.radio_normal);
						durationRadio4
								.setImageResource(R.drawable.radio_normal);
						durationRadio5
								.setImageResource(R.drawable.radio_normal);
					}
				});
				fiveMinutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeDurationSelected = 5;
						durationRadio2
								.setImageResource(R.drawable.radio_active);
						durationRadio1
								.setImageResource(R.drawable.radio_normal);
						durationRadio3
								.setImageResource(R.drawable.radio_normal);
						durationRadio4
								.setImageResource(R.drawable.radio_normal);
						durationRadio5
								.setImageResource(R.drawable.radio_normal);
					}
				});
				tenMinutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeDurationSelected = 10;
						durationRadio3
								.setImageResource(R.drawable.radio_active);
						durationRadio1
								.setImageResource(R.drawable.radio_normal);
						durationRadio2
								.setImageResource(R.drawable.radio_normal);
						durationRadio4
								.setImageResource(R.drawable.radio_normal);
						durationRadio5
								.setImageResource(R.drawable.radio_normal);
					}
				});
				fifteenMinutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeDurationSelected = 15;
						durationRadio4
								.setImageResource(R.drawable.radio_active);
						durationRadio1
								.setImageResource(R.drawable.radio_normal);
						durationRadio2
								.setImageResource(R.drawable.radio_normal);
						durationRadio3
								.setImageResource(R.drawable.radio_normal);
						durationRadio5
								.setImageResource(R.drawable.radio_normal);
					}
				});
				thirtyMinutes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeDurationSelected = 30;
						durationRadio5
								.setImageResource(R.drawable.radio_active);
						durationRadio1
								.setImageResource(R.drawable.radio_normal);
						durationRadio2
								.setImageResource(R.drawable.radio_normal);
						durationRadio3
								.setImageResource(R.drawable.radio_normal);
						durationRadio4
								.setImageResource(R.drawable.radio_normal);
					}
				});
				// Repeat choices follow the same pattern for the count.
				oneTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeRepeatNumberSelected = 1;
						repeatRadio1.setImageResource(R.drawable.radio_active);
						repeatRadio2.setImageResource(R.drawable.radio_normal);
						repeatRadio3.setImageResource(R.drawable.radio_normal);
						repeatRadio4.setImageResource(R.drawable.radio_normal);
						repeatRadio5.setImageResource(R.drawable.radio_normal);
					}
				});
				twoTimes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeRepeatNumberSelected = 2;
						repeatRadio2.setImageResource(R.drawable.radio_active);
						repeatRadio1.setImageResource(R.drawable.radio_normal);
						repeatRadio3.setImageResource(R.drawable.radio_normal);
						repeatRadio4.setImageResource(R.drawable.radio_normal);
						repeatRadio5.setImageResource(R.drawable.radio_normal);
					}
				});
				threeTimes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeRepeatNumberSelected = 3;
						repeatRadio3.setImageResource(R.drawable.radio_active);
						repeatRadio1.setImageResource(R.drawable.radio_normal);
						repeatRadio2.setImageResource(R.drawable.radio_normal);
						repeatRadio4.setImageResource(R.drawable.radio_normal);
						repeatRadio5.setImageResource(R.drawable.radio_normal);
					}
				});
				fiveTimes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeRepeatNumberSelected = 5;
						repeatRadio4.setImageResource(R.drawable.radio_active);
						repeatRadio1.setImageResource(R.drawable.radio_normal);
						repeatRadio2.setImageResource(R.drawable.radio_normal);
						repeatRadio3.setImageResource(R.drawable.radio_normal);
						repeatRadio5.setImageResource(R.drawable.radio_normal);
					}
				});
				tenTimes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						snoozeRepeatNumberSelected = 10;
						repeatRadio5.setImageResource(R.drawable.radio_active);
						repeatRadio1.setImageResource(R.drawable.radio_normal);
						repeatRadio2.setImageResource(R.drawable.radio_normal);
						repeatRadio3.setImageResource(R.drawable.radio_normal);
						repeatRadio4.setImageResource(R.drawable.radio_normal);
					}
				});
				// Cancel, the back arrow and the title label all close without copying the
				// choices.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				backToPreviousPage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				pageLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				// Save commits both choices and shows them as minutes and times, with "time" for a
				// single repeat.
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Set snooze duration as well as repeat time.
						snoozeDurationSaved = snoozeDurationSelected;
						snoozeRepeatNumberSaved = snoozeRepeatNumberSelected;
						if (snoozeRepeatNumberSaved > 1) {
							snoozeText.setText(snoozeDurationSaved + " minutes, "
									+ snoozeRepeatNumberSaved + " times");
						} else {
							snoozeText.setText(snoozeDurationSaved + " minutes, "
									+ snoozeRepeatNumberSaved + " time");
						}
						dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* Dialog for choosing the city for alarm. */
	public class SelectCityDialog extends Dialog {
		public Activity activity;

		public SelectCityDialog(Activity a) {
			super(a);
			this.activity = a;
		}

		/**
		 * Builds the searchable city list: it empties the old lists, reloads them from the
		 * resource and hands cityRecords to a new MyAdapter.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.select_city_for_alarm);
				// makeRecordsForAllCities builds a new cityRecords but appends to searchResult, so
				// clearing it keeps a reopened dialog's click list in step with the new rows.
				if (cityRecords != null)
					cityRecords.clear();
				if (searchResult != null)
					searchResult.clear();
				final ListView cityList = (ListView) findViewById(R.id.citylist);
				// A row's position indexes searchResult, which matches the rows shown: it is
				// filled in the same order before any search, and publishResults points it at the
				// filtered list.
				cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The dialog closes first; setCityName then updates the screen behind it.
						dismiss();
						selectedCityRecord = searchResult.get(position);
						setCityName();
					}
				});
				EditText searchText = (EditText) findViewById(R.id.searchcity);
				// Every edit of the search box runs the adapter's filter, which works off the UI
				// thread and publishes its result on it.
				searchText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence sequence, int arg1,
							int arg2, int arg3) {
						((Filterable) cityList.getAdapter()).getFilter()
								.filter(sequence);
					}

					@Override
					public void beforeTextChanged(CharSequence sequence, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
					}
				});
				// Must follow the clearing above and precede the adapter, which keeps this very
				// list object.
				makeRecordsForAllCities();
				adapter = new MyAdapter(SetAlarmActivity.this,
						R.layout.select_city_row, cityRecords);
				cityList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adapter over city records. items holds the rows shown, originalItems the full list searched,
	 * and filteredItems the list returned for an empty query; the three-argument constructor
	 * points all three at the same list. getCount and getItem read items, so a filter result
	 * changes the rows without touching the list given to the superclass.
	 */
	private class MyAdapter extends ArrayAdapter<ACityRecord> implements
			Filterable {
		private ItemFilter filter;

		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<ACityRecord> records) {
			super(context, textViewResourceId, records);
			items = records;
			filteredItems = records;
			originalItems = records;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ACityRecord getItem(int index) {
			return items.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		@Override
		public Filter getFilter() {
			// One filter is created on first use and reused afterwards.
			if (filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row when nothing is recycled, otherwise rewrites the texts of the
			// recycled row; getSystemService here is the activity's.
			View view = convertView;
			try {
				if (convertView == null) {
					ACityRecord cityRecord = items.get(position);
					try {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = (RelativeLayout) inflater.inflate(
								R.layout.select_city_row, parent, false);
						TextView cityName = (TextView) view
								.findViewById(R.id.cityname);
						TextView countryName = (TextView) view
								.findViewById(R.id.countryname);
						cityName.setText(cityRecord.getCityName());
						countryName.setText(cityRecord.getCountryName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ACityRecord cityRecord = items.get(position);
					TextView cityName = (TextView) view
							.findViewById(R.id.cityname);
					TextView countryName = (TextView) view
							.findViewById(R.id.countryname);
					cityName.setText(cityRecord.getCityName());
					countryName.setText(cityRecord.getCountryName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Prefix filter on city or country names, both lower-cased in Locale.US.
		 */
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs off the UI thread. A null or empty query returns the full list. Otherwise
				// every city-name match comes first, then every country-name match, so a record
				// matching both appears twice; for the query "in", a record whose city and country
				// both start with "In" is listed in each part.
				FilterResults results = new FilterResults();
				final ArrayList<ACityRecord> list = originalItems;
				int count = list.size();
				final ArrayList<ACityRecord> tempresultList = new ArrayList<ACityRecord>(
						count);
				ACityRecord tempFilterable;
				if ((constraint == null) || (constraint.length() == 0)) {
					results.values = filteredItems;
					results.count = filteredItems.size();
				} else {
					for (int i = 0; i < count; i++) {
						tempFilterable = list.get(i);
						String cityName = tempFilterable.getCityName();
						if (cityName
								.toLowerCase(Locale.US)
								.startsWith(
										constraint.toString().toLowerCase(
												Locale.US))) {
							tempresultList.add(tempFilterable);
						}
					}
					for (int i = 0; i < count; i++) {
						tempFilterable = list.get(i);
						String countryName = tempFilterable.getCountryName();
						if (countryName
								.toLowerCase(Locale.US)
								.startsWith(
										constraint.toString().toLowerCase(
												Locale.US))) {
							tempresultList.add(tempFilterable);
						}
					}
					results.values = tempresultList;
					results.count = tempresultList.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				try {
					// Runs on the UI thread: the shown rows and searchResult become the same list,
					// so a click picks the record its row shows.
					items = (ArrayList<ACityRecord>) results.values;
					searchResult = items;
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private ArrayList<ACityRecord> items;
		private ArrayList<ACityRecord> filteredItems;
		private ArrayList<ACityRecord> originalItems;
	}
}
