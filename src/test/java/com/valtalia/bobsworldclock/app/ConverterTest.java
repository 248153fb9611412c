/*
 * Drives the time converter tool through the launcher the way a user would. Each test starts a
 * fresh launcher with storage granted, taps the converter button on the tools page, and opens
 * whatever screen that tap starts; open() asserts that the screen is the expected class. Helpers
 * pick times and dates through the real dialogs, read the visible list rows, and share the result.
 * State lives in three places: the purchase state in the App_Prefs key converter_tool_purchased,
 * the trial start time kept through MethodFactory, and the favourites in the two database
 * handlers. The tests cover the start page, the trial, expiry, the full converter, the delete
 * page, the launcher shortcut and the feature notification.
 */
package com.valtalia.bobsworldclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
	 */
	static final long DAY = 86400000L;
	/**
	 * Set again before each test by firstStart and used by the helpers that tap its tools page.
	 */
	LauncherActivity launcher;

	/** A new user's first start: the launcher, with storage allowed as on the permission prompt. */
	@Before
	public void firstStart() {
		// The trial start time is written through MethodFactory's external text file, so storage
		// is granted before the launcher is set up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Lets the launcher's loaders deliver their results before any page is inspected.
		AppRun.settle();
	}

	/** Taps the converter button on the tools page and returns the screen it opens. */
	Intent tapTools() {
		for (Fragment page : launcher.getSupportFragmentManager().getFragments()) {
			if (page instanceof ToolsFragment) {
				page.getView().findViewById(R.id.time_converter_button).performClick();
			}
		}
		// The launcher only records the intent; callers pass it to open() to actually build the
		// screen.
		return shadowOf(launcher).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target first means a wrong route fails with both class names instead of a
		// broken screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppRun.settle();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String rows(Activity activity) {
		return AppRun.rowsText((ListView) activity.findViewById(android.R.id.list));
	}

	static void pickTime(Activity activity, int row, int hour, int minute) {
		((ListView) activity.findViewById(android.R.id.list)).getChildAt(row).findViewById(R.id.time_center_layout).performClick();
		// The tap on the row's time area shows a TimePickerDialog, and the latest dialog is that
		// picker.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// Pressing the positive button applies the time the same way a user's OK does; settling
		// afterwards lets the list reload.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	static void pickDate(Activity activity, int row, int year, int month, int day) {
		((ListView) activity.findViewById(android.R.id.list)).getChildAt(row).findViewById(R.id.right_area).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, as in DatePickerDialog, so 0 is January; this matches the
		// "15 Jan 2030" checks.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	/** Opens the share dialog, returns its text and sends it on, checking that the chooser carries the same text. */
	static String share(Activity activity) {
		activity.findViewById(R.id.share_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text is read before OK is pressed, which is when the dialog goes away.
		String text = ((TextView) dialog.findViewById(R.id.share_text_field)).getText().toString();
		dialog.findViewById(R.id.share_ok).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and its text must equal what the
		// dialog showed.
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		return text;
	}

	TimeZoneConverterTrial startTrial() {
		TimeZoneConverterStart start = open(TimeZoneConverterStart.class, tapTools());
		start.findViewById(R.id.start_trial).performClick();
		return open(TimeZoneConverterTrial.class, shadowOf(start).getNextStartedActivity());
	}

	String purchaseState() {
		// The empty default means nothing is stored yet. After a tools tap the tests expect
		// "not_purchased", so the tap itself writes the state.
		return launcher.getSharedPreferences("App_Prefs", 0).getString("converter_tool_purchased", "");
	}

	@Test
	public void toolsButtonAsksBillingAndOpensTheStartPageWithItsHelp() {
		Intent intent = tapTools();
		assertEquals("not_purchased", purchaseState());
		assertFalse(intent.hasExtra("TRIAL_EXPIRED"));
		TimeZoneConverterStart start = open(TimeZoneConverterStart.class, intent);
		assertEquals("Start trial", text(start, R.id.start_trial));
		start.findViewById(R.id.how_it_works).performClick();
		open(ConverterToolHelpPage.class, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void trialConvertsTheFavouritesToAPickedTimeAndDate() {
		new DatabaseHandler(launcher).addFavorite(new FavoriteCityRecord(2, "Tokyo", "Japan", "Asia/Tokyo", "Japan Standard Time", 0));
		// The trial start recorded by startTrial must fall between this reading and the clock just
		// after it.
		long before = System.currentTimeMillis();
		TimeZoneConverterTrial trial = startTrial();
		long stored = MethodFactory.getDaysLeftForExpiryFromFile();
		assertTrue(stored >= before && stored <= System.currentTimeMillis());
		assertEquals("5 days left in Trial", text(trial, R.id.days_left));
		assertTrue(rows(trial), rows(trial).contains("MY TIME") && rows(trial).contains("TOKYO JAPAN"));

		// A time picked on the Tokyo row, three hours from Tokyo's hour now, moves the device's row with it.
		DateTime tokyoNow = new DateTime(DateTimeZone.forID("Asia/Tokyo"));
		// The modulo wraps past midnight, while withTime keeps Tokyo's date. For example, at 22:40
		// Tokyo time this picks 01:00 on the same date, not on the next day.
		DateTime picked = tokyoNow.withTime((tokyoNow.getHourOfDay() + 3) % 24, 0, 0, 0);
		// The same instant in the device's zone is what the "MY TIME" row should show.
		DateTime local = picked.withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
		// Row 0 is the device's own row and row 1 is Tokyo, the only favourite added.
		pickTime(trial, 1, picked.getHourOfDay(), 0);
		String shown = rows(trial);
		assertTrue(shown, shown.contains(picked.toString("dd MMM yyyy hh:mm a", Locale.US) + " TOKYO"));
		assertTrue(shown, shown.contains(local.toString("dd MMM yyyy hh:mm a", Locale.US) + " MY TIME"));
		assertTrue(text(trial, R.id.first_line).startsWith("Time is set to "));
		assertTrue(share(trial).contains("Tokyo, Japan\n" + picked.toString("hh:mma", Locale.US)));

		// Picking a date on the device's row keeps its time of day, so the first check reuses
		// local's hour and minute.
		pickDate(trial, 0, 2030, 0, 15);
		shown = rows(trial);
		assertTrue(shown, shown.contains("15 Jan 2030 " + local.toString("hh:mm a", Locale.US) + " MY TIME"));
		// Converted to Tokyo, this moment may fall on another date, so the Tokyo check matches
		// only the year and the time.
		DateTime set = local.withDate(2030, 1, 15);
		assertTrue(shown, shown.contains("2030 " + set.withZone(picked.getZone()).toString("hh:mm a", Locale.US) + " TOKYO"));

		trial.findViewById(R.id.reset_time_button).performClick();
		AppRun.settle();
		assertEquals("Time is set to current time", text(trial, R.id.second_line));
		assertFalse(rows(trial).contains("2030"));

		// Adding and deleting are locked: the prompt leads back to the launcher's favourites page.
		trial.findViewById(R.id.delete_rows).performClick();
		// In the trial, delete shows a dialog instead of opening the delete page.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		trial.findViewById(R.id.addbutton).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Please purchase the tool"));
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.settle();
		Intent favourites = shadowOf(trial).getNextStartedActivity();
		assertTrue(trial.isFinishing());
		// The flags must be exactly CLEAR_TOP, with no other bits set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, favourites.getFlags());
		open(LauncherActivity.class, favourites);
		assertEquals(0, LauncherActivity.viewPager.getCurrentItem());
	}

	@Test
	public void afterFiveDaysTheToolsButtonOffersOnlyARefusedPurchase() {
		startTrial();
		// A start five days and one minute ago is just past the trial's length.
		MethodFactory.storeDataInExternalTextFile(System.currentTimeMillis() - 5 * DAY - 60000);
		TimeZoneConverterTrial trial = open(TimeZoneConverterTrial.class, tapTools());
		assertEquals("0 days left in Trial", text(trial, R.id.days_left));
		// Once the trial has ended, the stored value reads 1000 instead of a start time.
		assertEquals(1000, MethodFactory.getDaysLeftForExpiryFromFile());
		trial.findViewById(R.id.purchase_it).performClick();
		// Billing finds no purchase in this environment, so only the failure toast appears and no
		// screen opens.
		assertEquals("Sorry! The purchase was not successful or it was cancelled", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(trial).getNextStartedActivity());

		Intent intent = tapTools();
		// An ended trial sends the expiry flag, and the start page turns its button into "Purchase
		// it".
		assertTrue(intent.getBooleanExtra("TRIAL_EXPIRED", false));
		TimeZoneConverterStart start = open(TimeZoneConverterStart.class, intent);
		assertEquals("Purchase it", text(start, R.id.start_trial));
		start.findViewById(R.id.start_trial).performClick();
		AppRun.settle();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals("not_purchased", purchaseState());
		// A refused purchase leaves both the purchase state and the stored trial value unchanged.
		assertEquals(1000, MethodFactory.getDaysLeftForExpiryFromFile());
	}

	@Test
	public void theTrialEndsOnTimeAndStaysEnded() {
		startTrial();
		// Nearly five days in, one day is left and nothing is marked.
		long nearlyFiveDays = System.currentTimeMillis() - 5 * DAY + 3600000;
		MethodFactory.storeDataInExternalTextFile(nearlyFiveDays);
		assertEquals("1 days left in Trial", text(open(TimeZoneConverterTrial.class, tapTools()), R.id.days_left));
		assertEquals(nearlyFiveDays, MethodFactory.getDaysLeftForExpiryFromFile());

		// A start time ahead of the clock (the clock set back) ends the trial as well.
		MethodFactory.storeDataInExternalTextFile(System.currentTimeMillis() + DAY);
		assertEquals("0 days left in Trial", text(open(TimeZoneConverterTrial.class, tapTools()), R.id.days_left));
		assertEquals(1000, MethodFactory.getDaysLeftForExpiryFromFile());

		// Clearing the app's purchase state asks billing again, which still finds nothing bought.
		launcher.getSharedPreferences("App_Prefs", 0).edit().clear().commit();
		assertTrue(tapTools().getBooleanExtra("TRIAL_EXPIRED", false));
		assertEquals("not_purchased", purchaseState());
		// The launcher shortcut must route the same way as the tools button.
		Activity shortcut = Robolectric.buildActivity(ConverterShortcutClickHandler.class).setup().get();
		assertTrue(shadowOf(shortcut).getNextStartedActivity().getBooleanExtra("TRIAL_EXPIRED", false));
	}

	@Test
	public void shareListsCitiesScrolledOffTheScreen() {
		// Seven cities make the list longer than the visible rows. Sydney comes last as City6.
		String[] zones = { "Europe/Paris", "America/Lima", "Asia/Dubai", "Africa/Cairo", "America/Chicago", "Asia/Tokyo", "Australia/Sydney" };
		for (int i = 0; i < zones.length; i++) {
			// Ids run from 2 to 8. Each city goes into both handlers: the trial shows
			// DatabaseHandler's favourites, as the trial test shows, and the purchased converter
			// reads TimeZoneDatabaseHandler.
			FavoriteCityRecord city = new FavoriteCityRecord(i + 2, "City" + i, "Land", zones[i], "", 0);
			new DatabaseHandler(launcher).addFavorite(city);
			new TimeZoneDatabaseHandler(launcher).addFavorite(city);
		}
		assertShareListsSydney(startTrial());
		// With the state set to purchased, the same tools tap opens the full converter instead of
		// the trial.
		launcher.getSharedPreferences("App_Prefs", 0).edit().putString("converter_tool_purchased", "purchased").commit();
		assertShareListsSydney(open(TimeZoneConverter.class, tapTools()));
	}

	static void assertShareListsSydney(Activity converter) {
		pickDate(converter, 0, 2030, 0, 15);
		String text = share(converter);
		// The date pick keeps the current time of day, so the expected moment comes from what the
		// converter stored: yyyy-MM-dd HH:mm:ss in the device's zone.
		String set = PreferenceManager.getDefaultSharedPreferences(converter).getString("dateTimeMomentSetInCurrentZone", "");
		assertTrue(set, set.startsWith("2030-01-15 "));
		DateTime moment = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.forID(TimeZone.getDefault().getID())).parseDateTime(set);
		// City6 is past the visible rows, yet its converted time must still appear in the shared
		// text.
		assertTrue(text, text.contains("City6, Land\n" + moment.withZone(DateTimeZone.forID("Australia/Sydney")).toString("hh:mma", Locale.US)));
	}

	@Test
	public void fullConverterAddsSetsSharesAndRemovesCities() {
		launcher.getSharedPreferences("App_Prefs", 0).edit().putString("converter_tool_purchased", "purchased").commit();
		TimeZoneConverter converter = open(TimeZoneConverter.class, tapTools());
		assertTrue(rows(converter).contains("MY TIME"));

		converter.findViewById(R.id.addbutton).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.searchcity)).setText("Tokyo");
		// Lets the search filter fill the city list before its first match is tapped.
		AppRun.settle();
		shadowOf((ListView) add.findViewById(R.id.citylist)).performItemClick(0);
		converter.findViewById(R.id.addbutton).performClick();
		add = ShadowDialog.getLatestDialog();
		((TabHost) add.findViewById(R.id.tabHostDialog)).setCurrentTab(1);
		((TextView) add.findViewById(R.id.searchcity)).setText("+05:30");
		// Tab 1 searches by offset; the test expects the first match for +05:30 to be
		// Asia/Colombo.
		AppRun.settle();
		shadowOf((ListView) add.findViewById(R.id.zonelist)).performItemClick(0);
		AppRun.settle();
		String shown = rows(converter);
		assertTrue(shown, shown.contains("TOKYO JAPAN") && shown.contains("ASIA/COLOMBO GMT +05:30"));

		pickDate(converter, 0, 2030, 0, 15);
		// Tokyo is UTC+9 and Colombo UTC+5:30, so 09:00 in Tokyo is 09:00 − 3:30 = 05:30 in
		// Colombo.
		pickTime(converter, 1, 9, 0);
		shown = rows(converter);
		assertTrue(shown, shown.contains("09:00 AM TOKYO") && shown.contains("05:30 AM ASIA/COLOMBO"));
		assertTrue(text(converter, R.id.first_line).startsWith("Time is set to "));
		String text = share(converter);
		assertTrue(text, text.contains("Tokyo, Japan\n09:00AM") && text.contains("Asia/Colombo, GMT +05:30\n05:30AM"));
		converter.findViewById(R.id.reset_time_button).performClick();
		AppRun.settle();
		assertEquals("Time is set to current time", text(converter, R.id.second_line));

		// A long press removes one city, the delete page several.
		((ListView) converter.findViewById(android.R.id.list)).getChildAt(1).performLongClick();
		// Item 0 of the long-press menu removes Tokyo, and the converter then finishes and reopens
		// itself.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRun.settle();
		assertTrue(converter.isFinishing());
		converter = open(TimeZoneConverter.class, shadowOf(converter).getNextStartedActivity());
		TimeZoneDatabaseHandler cities = new TimeZoneDatabaseHandler(converter);
		// Record ids are renumbered: with Tokyo gone, Colombo moves up to id 2.
		assertEquals("Asia/Colombo", cities.getRecord(2).getCityName());
		converter.findViewById(R.id.delete_rows).performClick();
		DeleteRecordsActivity delete = open(DeleteRecordsActivity.class, shadowOf(converter).getNextStartedActivity());
		((ListView) delete.findViewById(R.id.deleteRecordsListView)).getChildAt(0).performClick();
		delete.findViewById(R.id.deletearea).performClick();
		// Deleting the ticked row 0 leaves only Colombo, now at id 1.
		assertEquals(1, cities.getFavoritesCount());
		assertEquals("Asia/Colombo", cities.getRecord(1).getCityName());
		assertEquals(TimeZoneConverter.class.getName(), shadowOf(delete).getNextStartedActivity().getComponent().getClassName());

		converter.findViewById(R.id.threeDotMenuLayout).performClick();
		assertEquals(ConverterToolHelpPage.class.getName(), shadowOf(converter).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the purchased converter with cities 1..count added, in place of the first-run "My Time". */
	TimeZoneConverter converterWithCities(int count) {
		// With this flag set the converter adds no row of its own, so its list holds exactly count
		// rows. The test at 446 relies on this: 100 + Tokyo = 101.
		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("myTimeConverterFlag", 1).commit();
		for (int i = 1; i <= count; i++) {
			new TimeZoneDatabaseHandler(launcher).addFavorite(new FavoriteCityRecord(i, "City" + i, "Land", "Europe/Paris", "", 0));
		}
		launcher.getSharedPreferences("App_Prefs", 0).edit().putString("converter_tool_purchased", "purchased").commit();
		return open(TimeZoneConverter.class, tapTools());
	}

	@Test
	public void aHundredAndFirstCityIsAddedToTheList() {
		TimeZoneConverter converter = converterWithCities(100);
		converter.findViewById(R.id.addbutton).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.searchcity)).setText("Tokyo");
		AppRun.settle();
		shadowOf((ListView) add.findViewById(R.id.citylist)).performItemClick(0);
		AppRun.settle();
		// The adapter count is used because most of the 101 rows are off the screen and have no
		// child view.
		assertEquals(101, ((ListView) converter.findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals("Tokyo", new TimeZoneDatabaseHandler(converter).getRecord(101).getCityName());
	}

	@Test
	public void deletePageKeepsTicksOffTheScreenAndSelectsAll() {
		TimeZoneConverter converter = converterWithCities(20);
		converter.findViewById(R.id.delete_rows).performClick();
		Intent deletePage = shadowOf(converter).getNextStartedActivity();
		DeleteRecordsActivity delete = open(DeleteRecordsActivity.class, deletePage);
		ListView list = (ListView) delete.findViewById(R.id.deleteRecordsListView);
		// Row 1 is City2.
		list.getChildAt(1).performClick();
		// The ticked row scrolls away and back.
		FavouritesTest.scrollTo(list, 19);
		FavouritesTest.scrollTo(list, 0);
		delete.findViewById(R.id.deletearea).performClick();
		TimeZoneDatabaseHandler cities = new TimeZoneDatabaseHandler(converter);
		// Only City2 is deleted, and the ids close up, so City3 now sits at id 2.
		assertEquals(19, cities.getFavoritesCount());
		assertEquals("City1", cities.getRecord(1).getCityName());
		assertEquals("City3", cities.getRecord(2).getCityName());

		// Select-all reaches the rows that were never drawn as well.
		delete = open(DeleteRecordsActivity.class, deletePage);
		// The page is reopened with the same intent, and select-all must tick the rows that were
		// never drawn.
		delete.findViewById(R.id.select_all_area).performClick();
		AppRun.settle();
		delete.findViewById(R.id.deletearea).performClick();
		assertEquals(0, cities.getFavoritesCount());
	}

	@Test
	public void timeConverterLauncherEntryRoutesAsTheToolsButton() {
		PackageManager manager = launcher.getPackageManager();
		// Lists this package's launcher entries so the converter entry can be found by its
		// activity name.
		Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(launcher.getPackageName());
		ResolveInfo converterEntry = null;
		for (ResolveInfo info : manager.queryIntentActivities(entry, 0)) {
			if (info.activityInfo.name.equals(ConverterShortcutClickHandler.class.getName())) {
				converterEntry = info;
			}
		}
		assertEquals("Time Converter", converterEntry.loadLabel(manager).toString());
		// The entry has no screen of its own and leaves none behind the page it opens.
		assertTrue((converterEntry.activityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
		// The intent is built the way a launcher tap on that entry would be.
		Activity shortcut = Robolectric.buildActivity(ConverterShortcutClickHandler.class,
				new Intent(entry).setClassName(launcher, converterEntry.activityInfo.name)).setup().get();
		Intent opened = shadowOf(shortcut).getNextStartedActivity();
		assertEquals(TimeZoneConverterStart.class.getName(), opened.getComponent().getClassName());
		assertFalse(opened.hasExtra("TRIAL_EXPIRED"));
		// For a new user the route carries no expiry flag and only records "not_purchased".
		assertEquals("not_purchased", purchaseState());
	}

	@Test
	public void newFeatureNotificationOpensTheLauncherOnItsFirstPage() {
		// The first service started by the launcher is used as the intent for the notification
		// service.
		Intent service = shadowOf(launcher.getApplication()).getNextStartedService();
		Robolectric.buildService(NotifDeliveringServiceForConverterFeature.class, service).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("New Feature in World Clock", shadowOf(notification).getContentTitle().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap carries page 0 in fragmentonfocus, and the launcher it opens must show that
		// page.
		assertEquals(0, tap.getIntExtra("fragmentonfocus", -1));
		open(LauncherActivity.class, tap);
		assertEquals(0, LauncherActivity.viewPager.getCurrentItem());
	}
}
