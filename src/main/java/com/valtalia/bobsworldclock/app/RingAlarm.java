package com.valtalia.bobsworldclock.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class RingAlarm extends Activity {
	public Context context;

	// General
	SharedPreferences preferencesMemory;
	SharedPreferences.Editor sharedPrefEditor;

	// Database
	AlarmDBHandler dbHandler;

	// For the current alarm
	AnAlarmSetByUser currentAlarm;
	String cityName, countryName, zoneID, zoneName, zoneId;
	String alarmMessage;
	int snoozeOnOrOff, snoozeRepeatCount, snoozeDuration, alarmId;
	String alarmToneUri, alertType, dismissMethod, date;
	int alarmRowIndex;
	float toneVolume;
	boolean isSnooze;

	// Views
	TextView cityNameText;
	TextView ampmText;
	TextView countryNameText;
	TextView zoneNameText;
	TextView monthText;
	TextView dayText;
	TextView dateText;
	TextView alarmMessageText;
	TextView timeText;
	ImageButton dismissButton;
	ImageButton snoozeButton;
	ImageButton dismissOnlyButton;

	// Media playing
	MediaPlayer mediaPlayer;

	// Vibration
	Vibrator vibrator;

	// For disabling and enabling key guard
	private KeyguardManager.KeyguardLock keyGuardLock;
	private KeyguardManager keyGuardManager;

	// For turning on the screen when the alarm is ringing
	private PowerManager.WakeLock wakeLock;

	// Audio manager
	AudioManager audiomanager;
	int initialVolume;

	// Listener for handling changes to audio focus
	AudioFocusChangeListener audioFocusChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// to disable title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this.getApplicationContext();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			// Initializing the audio manager
			audiomanager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			// Saved before the music stream is raised for the tone. Snooze and dismiss restore it.
			initialVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Getting the id of the alarm that is supposed to be ringing and
			// try to load
			// that alarm from the database
			alarmId = getIntent().getIntExtra("alarmid", 0);

			// To see if this activity is invoked by a snoozing alarm
			if (getIntent().hasExtra("snooze")) {
				isSnooze = true;
			} else {
				isSnooze = false;
			}

			// Initializing db handler
			dbHandler = new AlarmDBHandler(RingAlarm.this);

			// Supposed to find only 1 alarm, in case there are multiple
			// alarms with
			// the same alarmId
			currentAlarm = dbHandler.getRecordAtAnAlarmID(alarmId);

			// Exit
			// (to handle the case in which the database is reset and some going
			// off alarm
			// is activated)
			if (currentAlarm == null) {
				this.finish();
			}

			// setting the row index
			alarmRowIndex = currentAlarm.getRowIndex();

			// Initialize the alarmHour and alarmMin to the time for which the
			// alarm
			// is set for ringing
			int alarmHour = currentAlarm.getAlarmHours();
			int alarmMin = currentAlarm.getAlarmMinutes();
			String alarmZoneID = currentAlarm.getTimeZoneID();
			dismissMethod = currentAlarm.getDismissMethod();

			// Make a DateTime object for making a calender instance for a
			// particular timezone
			DateTimeZone selectedZone = DateTimeZone.forID(alarmZoneID);
			// The current time in the alarm's zone. An unknown zone ID makes DateTimeZone.forID
			// throw, and the catch below leaves every later field unset.
			DateTime selectedDateTime = new DateTime(selectedZone);

			// find the current hour and minute in the timezone assigned for the
			// alarm
			int currentHour = selectedDateTime.getHourOfDay();
			int currentMin = selectedDateTime.getMinuteOfHour();

			// In case this alarm is not a snooze activity invocation, ringe
			// only when
			// the alarm hour and minute match
			if (isSnooze != true) {
				// A first ring must land on the exact hour and minute in the alarm's own zone.
				// Snoozed rings skip this check because they fire snoozeDuration minutes later.
				if ((currentHour != alarmHour) || (currentMin != alarmMin)) {
					// Not ring
					this.finish();
				}
			}

			// if alarmOnOff status is turned off, finish this activity - to
			// handle a case in which the system clock is reset
			if (currentAlarm.getAlarmOnOffStatus() == 1) {
				this.finish();
			}

			// Setting the layout for this activity
			setContentView(R.layout.alarm_ringing);

			preferencesMemory = PreferenceManager
					.getDefaultSharedPreferences(RingAlarm.this);
			sharedPrefEditor = preferencesMemory.edit();

			// Initializing the views
			cityNameText = (TextView) findViewById(R.id.cityname);
			countryNameText  = (TextView) findViewById(R.id.countryname);
			monthText  = (TextView) findViewById(R.id.month);
			dayText  = (TextView) findViewById(R.id.day);
			dateText  = (TextView) findViewById(R.id.date);
			alarmMessageText = (TextView) findViewById(R.id.alarmmessage);
			timeText = (TextView) findViewById(R.id.time);
			ampmText = (TextView) findViewById(R.id.ampm);
			zoneNameText = (TextView) findViewById(R.id.zonename);
			dismissButton = (ImageButton) findViewById(R.id.dismissbutton);
			snoozeButton = (ImageButton) findViewById(R.id.snoozebutton);
			dismissOnlyButton = (ImageButton) findViewById(R.id.dismissonlybutton);

			// What happens when the dismiss button and the snooze buttons are
			// clicked
			dismissButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any other dismiss method stops the alarm at once.
					if (dismissMethod
							.equalsIgnoreCase("Solve a math problem")) {
						final MathProblemSolvingDialog customDialog = new MathProblemSolvingDialog(
								RingAlarm.this,
								android.R.style.Theme_Black_NoTitleBar);
						customDialog.show();
					} else {
						// dismiss the alarm
						dismissAlarm();
					}
				}
			});

			snoozeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// snooze the alarm
					snoozeAlarm();
				}
			});

			dismissOnlyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dismissMethod
							.equalsIgnoreCase("Solve a math problem")) {
						final MathProblemSolvingDialog customDialog = new MathProblemSolvingDialog(
								RingAlarm.this,
								android.R.style.Theme_Black_NoTitleBar);
						customDialog.show();
					} else {
						// dismiss the alarm
						dismissAlarm();
					}
				}
			});

			// Wake lock to turn the screen on
			final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. ON_AFTER_RELEASE
			// keeps it lit briefly after release.
			wakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE,
					"com.valtalia.bobsworldclock");

			// Getting the keyguard manager
			keyGuardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

			// initializing the key guard lock
			keyGuardLock = keyGuardManager.newKeyguardLock("RingAlarm");

			// Create a vibrator object
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			// Create media player
			mediaPlayer = new MediaPlayer();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Disable the key guard
			keyGuardLock.disableKeyguard();

			// Acquire wake lock
			wakeLock.acquire();

			// Split the stored name into city and country
			String city = currentAlarm.getCityName();
			String country = "";

			if (city.contains(",")) {
				// "A,B" gives city "A" and country "B". The country is all after the first comma, so
				// "Your location,(Europe/Paris,CET)" keeps "(Europe/Paris,CET)". StringTokenizer
				// skips empty tokens, so a name like ",B" gives the city "B".
				final StringTokenizer token = new StringTokenizer(city, ",");
				country = city.substring(city.indexOf(",") + 1);
				city = token.nextToken();
			}

			// initialize the other variables
			zoneID = currentAlarm.getTimeZoneID(); // Time zone Id
			zoneName = currentAlarm.getTimeZoneName(); // Time zone Name
			alarmMessage = currentAlarm.getAlarmMessage();
			snoozeOnOrOff = currentAlarm.getSnoozeOnOffStatus();
			snoozeRepeatCount = currentAlarm.getSnoozeRepeatCount();
			snoozeDuration = currentAlarm.getSnoozeInterval();
			alarmToneUri = currentAlarm.getAlarmTone();
			alertType = currentAlarm.getAlarmType();
			toneVolume = currentAlarm.getAlarmVolume();

			// Store the snooze repeat count only when this activity is not
			// invoked by a snoozing alarm
			if (!getIntent().hasExtra("snooze")) {
				// Seeds the snooze budget for this ring. Snoozed rings keep the decremented value
				// that snoozeAlarm stored.
				sharedPrefEditor.putInt("snoozerepeatcount" + alarmId,
						snoozeRepeatCount);
				sharedPrefEditor.commit();
			}

			// If snooze is off, only the dismiss-only button is shown
			if (snoozeOnOrOff == 1) {
				dismissButton.setVisibility(View.GONE);
				snoozeButton.setVisibility(View.GONE);
				dismissOnlyButton.setVisibility(View.VISIBLE);
			} else {
				dismissButton.setVisibility(View.VISIBLE);
				snoozeButton.setVisibility(View.VISIBLE);
				dismissOnlyButton.setVisibility(View.GONE);
			}

			// creating the media file mediaPlayer, after releasing the one made before
			mediaPlayer.release();
			if (alarmToneUri.equalsIgnoreCase("cocktone")) {
				// "cocktone" selects the bundled raw sound. Any other value is parsed as a content
				// URI.
				mediaPlayer = MediaPlayer.create(RingAlarm.this,
						R.raw.cock);
			} else {
				mediaPlayer = MediaPlayer.create(RingAlarm.this, Uri.parse(alarmToneUri));
			}
			// A stored tone that was deleted or cannot be opened gives no player: the bundled one
			// rings instead.
			if (mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(RingAlarm.this, R.raw.cock);

			// initialize the views
			cityNameText.setText(city);
			countryNameText.setText(country);
			alarmMessageText.setText(alarmMessage);
			timeText.setText(MethodFactory.returnTimeText(zoneID, 12));
			ampmText.setText(MethodFactory.returnAMorPM(zoneID));
			zoneNameText.setText(zoneName);
			dayText.setText(MethodFactory.returnDayText(zoneID).toUpperCase(Locale.US));

			String fullDate = MethodFactory.returnDateText(zoneID);
			// The date text is split by position. Characters 0–1 go to the date field, character 2
			// is skipped as a separator, and index 3 onward goes upper-cased to the month field.
			// The text needs at least 3 characters, or subSequence throws and the outer catch
			// skips the rest of onResume, alerts included.
			dateText.setText(fullDate.subSequence(0, 2));
			
			monthText.setText(fullDate.toUpperCase(Locale.US).subSequence(3, fullDate.length()));
			
			// To make the alerts depending on the alert type
			if (alertType.equalsIgnoreCase(getString(R.string.ringonly))) {
				try {
					// MediaPlayer.create() hands back a player that is already prepared, so an
					// IllegalStateException from this call is caught here and playback still goes
					// on.
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mediaPlayer != null) {
					mediaPlayer.setLooping(true);
					audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 100,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					// MediaPlayer.setVolume takes a scale of 0.0 to 1.0, so toneVolume sets the
					// level relative to the stream volume set just above.
					mediaPlayer.setVolume(toneVolume, toneVolume);

			        // initialize the audio focus listener object
			        audioFocusChangeListener = new AudioFocusChangeListener();
			         
			        // Request audio focus for playback
					audiomanager.requestAudioFocus(audioFocusChangeListener,
			            // Use the music stream.
			            AudioManager.STREAM_MUSIC,
			            // Request transient focus.
			            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					
					mediaPlayer.start();
				}
			} else if (alertType
					.equalsIgnoreCase(getString(R.string.vibrateonly))) {
				// 600000 ms is ten minutes of vibration. snoozeAlarm and dismissAlarm cancel it.
				vibrator.vibrate(600000); // Start vibrating
			} else if (alertType
					.equalsIgnoreCase(getString(R.string.ringandvibrate))) {
				vibrator.vibrate(600000); // Start vibrating
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mediaPlayer != null) {
					mediaPlayer.setLooping(true);
					audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 100,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					mediaPlayer.setVolume(toneVolume, toneVolume);

					mediaPlayer.start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mediaPlayer.stop(); // Stop the media

			// The keyguard is re-enabled only when the wake lock is held. This pairs the two,
			// because onResume disables the keyguard just before acquiring the lock.
			if (wakeLock.isHeld()) {
				wakeLock.release(); // Release the wake lock if it is held

				keyGuardLock.reenableKeyguard(); // Reenable the key guard
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The alarm can only leave the screen through dismiss or snooze.
	 */
	@Override
	public void onBackPressed() {
		// Block the back button from being pressed
	}

	@SuppressLint("NewApi")
	public void snoozeAlarm() {
		try {
			mediaPlayer.stop(); // Stop the media
			vibrator.cancel(); // Stop the vibration
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			if (wakeLock.isHeld()) { // if wake lock is held, release it
				wakeLock.release();

				keyGuardLock.reenableKeyguard(); // reenable the keyguard
			}

			// If snooze is on, snooze the alarm
			if (snoozeOnOrOff == 0) {

				// get the present value of snoozeRepeatCount for the alarm -
				// (in case this alarm is already snoozing)
				int snoozeRepeatNumberForThisAlarm = preferencesMemory.getInt(
						"snoozerepeatcount" + alarmId, 0);

				// The count lives under a key of its own for each alarm. It is seeded in onResume
				// only on a non-snooze ring. With a repeat count of 2 it goes 2 → 1 → 0, so the
				// alarm rings again twice, and the third snooze press takes the else branch.
				if (snoozeRepeatNumberForThisAlarm > 0) { // If the snooze
															// repeat count is
															// not over call this
															// activity after
															// the snooze
															// interval
					Intent intentForService = new Intent(
							getApplicationContext(), RingAlarm.class);
					intentForService.putExtra("alarmid", alarmId);
					intentForService.putExtra("snooze", 1);

					// The request code is the alarm id followed by "8", a digit the one-time (0) and
					// weekday (1 to 7) entries don't use. Extras don't count when intents are
					// matched, so each alarm needs its own code: a newer snooze of the same alarm
					// replaces its pending one, while other alarms' snoozes stay.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							RingAlarm.this, Integer.parseInt(alarmId + "8"), intentForService,
							PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

					// Minutes to milliseconds in int arithmetic, for example 5 × 60 × 1000 =
					// 300000 ms. Values above about 35791 minutes overflow the int.
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + snoozeDuration * 60
									* 1000, pendingIntent);

					sharedPrefEditor.putInt("snoozerepeatcount" + alarmId,
							snoozeRepeatNumberForThisAlarm - 1);
					sharedPrefEditor.commit();
				} else { // if the snooze repeat count is over remove
							// snoozerepeatcount from the sharedPreferences
					sharedPrefEditor.remove("snoozerepeatcount" + alarmId);
					sharedPrefEditor.commit();

					// set this alarm inactive
					int rowIndex = currentAlarm.getRowIndex();
					// Same rule as in dismissAlarm: a days-repeat status of 1 sets on/off status 1
					// once the snoozes are used up.
					if (currentAlarm.getDaysRepeatOnOffStatus() == 1) {
						currentAlarm.setAlarmOnOffStatus(1);
						dbHandler.updateTheRecordAtGivenId(currentAlarm, rowIndex);
					}
				}
				dbHandler.close(); // close the database handler

		        // Abandon audio focus when playback complete
				audiomanager.abandonAudioFocus(audioFocusChangeListener);
				
				this.finish(); // Finish the activity
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void dismissAlarm() {
		try {
			mediaPlayer.stop(); // Stop the media
			vibrator.cancel(); // Stop the vibration
			audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
					initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			if (wakeLock.isHeld()) {
				wakeLock.release(); // Release wake lock if it is held

				keyGuardLock.reenableKeyguard(); // Enabling the key guard
			}

			// Remove the snooze repeat count from the shared preferences
			sharedPrefEditor.remove("snoozerepeatcount" + alarmId);
			sharedPrefEditor.commit();

			// set this alarm inactive
			int rowIndex = currentAlarm.getRowIndex();
			// Only when the days-repeat status is 1 is the record set to on/off status 1. That is
			// the same value that makes onCreate finish, so this row won't ring again. Other rows
			// are left unchanged.
			if (currentAlarm.getDaysRepeatOnOffStatus() == 1) {
				currentAlarm.setAlarmOnOffStatus(1);
				dbHandler.updateTheRecordAtGivenId(currentAlarm, rowIndex);
			}
			dbHandler.close(); // Close the database handler

	        // Abandon audio focus when playback complete
			audiomanager.abandonAudioFocus(audioFocusChangeListener);
			
			// Finish
			this.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Dialog that asks a random arithmetic question. A correct answer calls the activity's
	 * dismissAlarm, so the ringing stops only after the question is solved.
	 */
	public class MathProblemSolvingDialog extends Dialog {
		private Activity activity;
		TextView errorMessage,question;
		EditText answerBox;
		RelativeLayout oneKey,twoKey,threeKey,fourKey,fiveKey,sixKey;
		RelativeLayout sevenKey,eightKey,nineKey,zeroKey,backSpaceKey,minusKey;
		Button submitButton,backButton;
		int answer;
		
		public MathProblemSolvingDialog(Activity parentActivity, int style) {
			super(parentActivity,style);
			activity = parentActivity;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				// to disable title bar
				requestWindowFeature(Window.FEATURE_NO_TITLE);	

				// Setting the layout
				setContentView(R.layout.math_problem);

				// initialize the views
				errorMessage = (TextView)findViewById(R.id.error_message);
				question = (TextView) findViewById(R.id.question);
				answerBox = (EditText) findViewById(R.id.answer_box);
				oneKey = (RelativeLayout) findViewById(R.id.box11);
				twoKey = (RelativeLayout) findViewById(R.id.box12);
				threeKey = (RelativeLayout) findViewById(R.id.box13);
				fourKey = (RelativeLayout) findViewById(R.id.box21);
				fiveKey = (RelativeLayout) findViewById(R.id.box22);
				sixKey = (RelativeLayout) findViewById(R.id.box23);
				sevenKey = (RelativeLayout) findViewById(R.id.box31);
				eightKey = (RelativeLayout) findViewById(R.id.box32);
				nineKey = (RelativeLayout) findViewById(R.id.box33);
				minusKey = (RelativeLayout) findViewById(R.id.box41);
				zeroKey = (RelativeLayout) findViewById(R.id.box42);
				backSpaceKey = (RelativeLayout) findViewById(R.id.box43);
				submitButton = (Button) findViewById(R.id.ok_button);
				backButton = (Button) findViewById(R.id.back_button1);
			
				
				// Set on click listeners for the number keys
				oneKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "1");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				twoKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "2");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				threeKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "3");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				fourKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "4");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				fiveKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "5");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				sixKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "6");
						errorMessage.setVisibility(View.GONE);
					}
				});
				
				sevenKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "7");
						errorMessage.setVisibility(View.GONE);
					}
				});

				eightKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "8");
						errorMessage.setVisibility(View.GONE);
					}
				});

				nineKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "9");
						errorMessage.setVisibility(View.GONE);
					}
				});

				zeroKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						answerBox.setText(answerBox.getText() + "0");
						errorMessage.setVisibility(View.GONE);
					}
				});

				minusKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A minus sign is accepted only as the first character.
						if(answerBox.getText().length() == 0){
							answerBox.setText(answerBox.getText() + "-");
							errorMessage.setVisibility(View.GONE);
						}
					}
				});

				backSpaceKey.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(answerBox.getText().length() != 0){
							answerBox.setText(answerBox.getText().subSequence(0, answerBox.getText().length()-1));
						}
					}
				});
				
				//To do the validations and close the dialog box
				submitButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(validateAnswer()){
							errorMessage.setVisibility(View.GONE);
							// Calls the enclosing activity's dismissAlarm, which also finishes the
							// activity.
							dismissAlarm();
						}else {
							errorMessage.setVisibility(View.VISIBLE);
							// After a wrong answer the box is cleared so the next attempt starts
							// fresh. The same question stays.
							answerBox.setText("");
						}
					}
				});
				
				//To close the dialog box
				backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes only the dialog. The alarm keeps ringing and the dismiss button
						// can reopen it with a new question.
						MathProblemSolvingDialog.this.dismiss();
					}
				});
				
				
				errorMessage.setVisibility(View.GONE);
				
				// making the answer box uneditable with the tablet's keyboard
				answerBox.setInputType(InputType.TYPE_NULL);
				answerBox.setFocusable(false);
				
				
				// Generate a string for question
				String questionString = null;
				try{
					Random rand = new Random();
					// num1 is 0–99 and num2 is 0–49. A subtraction can go negative, for example 10
					// - 40 = -30, which is why there is a minus key. The largest product is 99 ×
					// 49 = 4851.
					int num1 = rand.nextInt(100);
					int num2 = rand.nextInt(50);
					Random randomOp = new Random();
					// Values run 0–3. A 0 matches no branch, so one time in four the fixed
					// fallback below is used.
					int operatorNumber = randomOp.nextInt(4);
					
					if(operatorNumber == 1) {
						questionString = num1 + " + " + num2 + " = ?";
						answer = num1 + num2;
					} else if(operatorNumber == 2) {
						questionString = num1 + " - " + num2 + " = ?";
						answer = num1 - num2;
					} else if(operatorNumber == 3) {
						questionString = num1 + " x " + num2 + " = ?";
						answer = num1 * num2;
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
				
				// Fallback question when no operator was chosen
				if(questionString == null || questionString.equalsIgnoreCase("")){
					questionString = "130 x 7 = ?";
					answer = 910;
				} 
				question.setText(questionString);
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		
		/**
		 * Empty text or a lone "-" fails parseInt and counts as wrong, not as an error.
		 */
		private boolean validateAnswer () {

			boolean flag = false;

			try{
				String ansString = answerBox.getText().toString();
				int answerOfTheUser = Integer.parseInt(ansString.trim());
				if (answerOfTheUser == answer) {
					flag = true;
				} else {
					flag = false;
				}
			} catch(NumberFormatException ex){
				flag = false;
			}
			
			return flag;
		}
	}
	
	/**
	 * One instance is kept so that abandonAudioFocus releases the same request that onResume made.
	 */
	class AudioFocusChangeListener implements 
						AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Audio focus changes are not handled
		}
		
	}
}
