/*
 * Runs the launcher's favourites page under Robolectric on a 360 by 640 dp screen. fixTheClock
 * pins the JVM and Joda clocks to NOW in UTC, and freeTheClock restores them, so the rendered
 * times can be asserted as exact text. Helpers seed the favourites database, launch or follow a
 * relaunch of the launcher, locate the favourites fragment and its rows, tap long-press and
 * three-dot menu items, drive the add-city dialog, and read back both the stored favourites and
 * the services started. launch drains the started-service queue, so a later services() call
 * reports only what the actions since then have started.
 */
package com.valtalia.bobsworldclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtalia.bobsworldclock.common.HelpPage;
import com.valtalia.bobsworldclockWidget.R;

/** The favourites page as a user drives it: the launcher's first page, its dialogs, menus and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavouritesTest {
	/** Wednesday 15 January 2025, 15:00 UTC; the device is on UTC. */
	static final long NOW = 1736953200000L;
	/**
	 * City, country and zone id for each favourite seed adds: seed(3) adds Tokyo, Kolkata and Lima
	 * in that order.
	 */
	static final String[][] PLACES = { { "Tokyo", "Japan", "Asia/Tokyo" }, { "Kolkata", "India", "Asia/Kolkata" },
			{ "Lima", "Peru", "America/Lima" } };
	/**
	 * What services() returns after a change that refreshes the widgets: the sorted simple names
	 * of the three widget update services.
	 */
	static final String WIDGETS = "[ServiceToUpdateFiveCitiesWidget, ServiceToUpdateLocalPlusWorldClockWidget, ServiceToUpdateThreeCitiesWidget]";
	/** Items of the long-press menu, in its order. */
	static final int UP = 0, DOWN = 1, TOP = 2, BOTTOM = 3, ALARM = 4, DELETE = 5;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Saved by fixTheClock so that freeTheClock can put back both the java.util and the Joda
	 * default zone.
	 */
	private TimeZone deviceZone;

	@Before
	public void fixTheClock() {
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Joda keeps its own default zone apart from java.util.TimeZone, so both are set to UTC.
		DateTimeZone.setDefault(DateTimeZone.UTC);
		// Joda's current time now reads NOW until freeTheClock calls setCurrentMillisSystem.
		DateTimeUtils.setCurrentMillisFixed(NOW);
	}

	@After
	public void freeTheClock() {
		DateTimeUtils.setCurrentMillisSystem();
		TimeZone.setDefault(deviceZone);
		DateTimeZone.setDefault(DateTimeZone.forTimeZone(deviceZone));
	}

	/** Favourites added on an earlier day, after the "My Time" row the first start adds. */
	void seed(int count) {
		for (int i = 0; i < count; i++) {
			// Ids start at 2, after the My Time row. A count above 3 runs past PLACES and throws
			// ArrayIndexOutOfBoundsException.
			new DatabaseHandler(app).addFavorite(new FavoriteCityRecord(i + 2, PLACES[i][0], PLACES[i][1], PLACES[i][2], PLACES[i][0] + " Time", 0));
		}
	}

	LauncherActivity launch(Intent intent) {
		// A null intent is allowed; setup runs the activity through create, start and resume, and
		// services() then empties the started-service queue.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		AppRun.settle();
		services();
		return launcher;
	}

	/** A change ends by finishing the launcher and starting it again: follow it. */
	LauncherActivity relaunch(Activity from) {
		// The activity must be finishing and must have started the launcher; otherwise the test
		// fails here.
		assertTrue(from.isFinishing());
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	static FavoriteListFragment page(FragmentActivity launcher) {
		// The pager holds several fragments, so the favourites page is found by its type; the test
		// fails if no such page is attached.
		for (Fragment page : launcher.getSupportFragmentManager().getFragments()) {
			if (page instanceof FavoriteListFragment) {
				return (FavoriteListFragment) page;
			}
		}
		throw new AssertionError("no favourites page");
	}

	static String rows(FragmentActivity launcher) {
		return AppRun.rowsText(page(launcher).getListView());
	}

	static View row(FragmentActivity launcher, int row) {
		ListView list = page(launcher).getListView();
		// rowsText runs first and its text is discarded; getChildAt counts visible children, not
		// adapter positions.
		AppRun.rowsText(list);
		return list.getChildAt(row);
	}

	static void longPress(FragmentActivity launcher, int row, int item) {
		row(launcher, row).performLongClick();
		// The item index is one of UP to DELETE, applied to the latest dialog, which the long
		// press has just opened.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** Opens the three-dot popup and taps the item with this title; returns the item. */
	static MenuItem threeDot(Activity launcher, String title) {
		launcher.findViewById(R.id.threeDotMenuCities).performClick();
		// The popup opens in its own window; the newest window view is taken as the popup, and
		// listIn finds its item list.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView menu = listIn(windows.get(windows.size() - 1));
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
			if (item.getTitle().equals(title)) {
				// Clicks by position with a null view, passing the position as the id too.
				menu.performItemClick(null, i, i);
				return item;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// Depth-first in child order, returning the first ListView found; a leaf that is not a
		// ListView, or a tree without one, gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Opens the add-city dialog on a tab and types the text; returns that tab's list. */
	static ListView search(Activity launcher, int tab, String text) {
		launcher.findViewById(R.id.add_city_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TabHost) dialog.findViewById(R.id.tabHostDialog)).setCurrentTab(tab);
		((EditText) dialog.findViewById(R.id.searchcity)).setText(text);
		// Settling lets the filter run on the typed text before the list is read. Tab 0 is the
		// city list and any other tab the zone list.
		AppRun.settle();
		return (ListView) dialog.findViewById(tab == 0 ? R.id.citylist : R.id.zonelist);
	}

	static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Each name is followed by a comma, the last one included, so "Tokyo,Stoke," has two
			// entries and an empty list gives "".
			names.append(((ACityRecord) list.getItemAtPosition(i)).getCityName()).append(',');
		}
		return names.toString();
	}

	static void pick(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((ACityRecord) list.getItemAtPosition(i)).getCityName().equals(name)) {
				// Settles after the click so that the add and any relaunch work finish before the
				// caller checks; a missing name fails the test.
				list.performItemClick(null, i, i);
				AppRun.settle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The favourites in the database, in order: each is found at its index 1..n. */
	String favourites() {
		DatabaseHandler db = new DatabaseHandler(app);
		StringBuilder text = new StringBuilder();
		// getRecord is indexed by list position from 1, and the count is re-read on each pass.
		for (int i = 1; i <= db.getFavoritesCount(); i++) {
			FavoriteCityRecord record = db.getRecord(i);
			// A showOnWidget value of 1 is printed as off widgets; the checkbox test sets it by
			// unticking a row.
			text.append(record.getCityName()).append(record.getShowOnWidget() == 1 ? " (off widgets)" : "").append(';');
		}
		return text.toString();
	}

	/** The services started since the last call. */
	String services() {
		TreeSet<String> names = new TreeSet<String>();
		// Empties the started-service queue. The regex keeps the class name after its last dot,
		// and the TreeSet sorts the names and drops repeats, so a service started twice is listed
		// once.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			names.add(started.getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		return names.toString();
	}

	@Test
	public void listShowsEachFavouritesTimeDayDateAndLagAndKeepsTicking() {
		seed(3);
		LauncherActivity launcher = launch(null);
		// From 15:00 UTC: Tokyo at +9 is 00:00 the next day, Kolkata at +5.5 is 20:30, and Lima at
		// -5 is 10:00. The last row is the share, rate, like and help footer.
		assertEquals("MY TIME UTC     03:00 PM WED 15 JAN On widget \n"
				+ "TOKYO JAPAN Tokyo Time 9.0  hrs ahead 12:00 AM THU 16 JAN On widget \n"
				+ "KOLKATA INDIA Kolkata Time 5.5  hrs ahead 08:30 PM WED 15 JAN On widget \n"
				+ "LIMA PERU Lima Time 5.0  hrs behind 10:00 AM WED 15 JAN On widget \n"
				+ "Share Rate Like Help \n", rows(launcher));

		DateTimeUtils.setCurrentMillisFixed(NOW + 60000);
		// The fixed clock moves on a minute and the looper idles three seconds, so the page must
		// redraw on its own for the first row to read 03:01 PM.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(rows(launcher).startsWith("MY TIME UTC     03:01 PM WED 15 JAN"));
	}

	@Test
	public void aCityAndAZoneAreAddedFromTheDialogOnce() {
		LauncherActivity launcher = launch(null);
		ListView cities = search(launcher, 0, "tok");
		// Cities that start with the text come first, then those that contain it.
		assertEquals("Tokushima,Tokyo,Bialystok,Stoke,Vladivostok,", names(cities));
		pick(cities, "Tokyo");
		// Adding a city starts all three widget update services.
		assertEquals(WIDGETS, services());

		ListView zones = search(launcher, 1, "+5");
		assertEquals(20, zones.getCount());
		for (int i = 0; i < zones.getCount(); i++) {
			assertTrue(((ACityRecord) zones.getItemAtPosition(i)).getCountryName().startsWith("GMT +05:"));
		}
		pick(zones, "Asia/Karachi");
		assertEquals(WIDGETS, services());
		// A city picked in the dialog shows the zone's standard name, where seed wrote "Tokyo
		// Time". A zone row shows its id and GMT label: Karachi at +5 gives 20:00.
		assertEquals("MY TIME UTC     03:00 PM WED 15 JAN On widget \n"
				+ "TOKYO JAPAN Japan Standard Time 9.0  hrs ahead 12:00 AM THU 16 JAN On widget \n"
				+ "ASIA/KARACHI GMT +05:00 Pakistan Standard Time 5.0  hrs ahead 08:00 PM WED 15 JAN On widget \n"
				+ "Share Rate Like Help \n", rows(launcher));

		// Picking Tokyo again is refused with a toast, and the database still holds it once.
		pick(search(launcher, 0, "Tokyo"), "Tokyo");
		assertEquals("The City has been already added in the list", ShadowToast.getTextOfLatestToast());
		assertEquals("My Time;Tokyo;Asia/Karachi;", favourites());
	}

	@Test
	public void zoneSearchPadsTheTypedOffsetToTheLabels() {
		LauncherActivity launcher = launch(null);
		// Each typed offset with the prefix that every result must start with. "-3" has no
		// minutes, so it matches any GMT -03: label, and a single-digit hour matches the two-digit
		// label.
		String[][] typed = { { "+5:30", "GMT +05:30" }, { "-3", "GMT -03:" }, { "-3:30", "GMT -03:30" }, { "+12", "GMT +12:" } };
		for (String[] offset : typed) {
			ListView zones = search(launcher, 1, offset[0]);
			assertTrue(offset[0], zones.getCount() > 0);
			for (int i = 0; i < zones.getCount(); i++) {
				assertTrue(offset[0], ((ACityRecord) zones.getItemAtPosition(i)).getCountryName().startsWith(offset[1]));
			}
		}
	}

	@Test
	public void theCheckboxTakesACityOffTheWidgetsAndBack() {
		seed(1);
		LauncherActivity launcher = launch(null);
		// Row 1 is Tokyo, because row 0 is My Time.
		row(launcher, 1).findViewById(R.id.checkbox).performClick();
		assertEquals("My Time;Tokyo (off widgets);", favourites());
		assertEquals(WIDGETS, services());

		// A fresh launch reads the stored state, so the box is unticked. Ticking it again restores
		// the city and refreshes the widgets.
		CheckBox box = (CheckBox) row(launch(null), 1).findViewById(R.id.checkbox);
		assertFalse(box.isChecked());
		box.performClick();
		assertEquals("My Time;Tokyo;", favourites());
		assertEquals(WIDGETS, services());
	}

	@Test
	public void rowsMoveUpDownToTheTopAndBottomAndTheEndsRefuse() {
		seed(3);
		LauncherActivity launcher = launch(null);
		// Starting from My Time;Tokyo;Kolkata;Lima, row 3 (Lima) goes to the top. Each move
		// finishes the launcher, and relaunch follows it.
		longPress(launcher, 3, TOP);
		assertEquals(WIDGETS, services());
		launcher = relaunch(launcher);
		assertEquals("Lima;My Time;Tokyo;Kolkata;", favourites());
		assertTrue(rows(launcher).startsWith("LIMA PERU"));

		// DOWN on My Time gives Lima;Tokyo;My Time;Kolkata, and UP on row 1, now Tokyo, gives
		// Tokyo;Lima;My Time;Kolkata. BOTTOM on Tokyo then gives the asserted order.
		longPress(launcher, 1, DOWN);
		launcher = relaunch(launcher);
		longPress(launcher, 1, UP);
		launcher = relaunch(launcher);
		assertEquals("Tokyo;Lima;My Time;Kolkata;", favourites());
		longPress(launcher, 0, BOTTOM);
		launcher = relaunch(launcher);
		assertEquals("Lima;My Time;Kolkata;Tokyo;", favourites());

		// Moves past either end only raise a toast: the launcher is not finished and the order is
		// unchanged.
		for (int item : new int[] { UP, TOP }) {
			longPress(launcher, 0, item);
			assertEquals("This city is already at the top", ShadowToast.getTextOfLatestToast());
		}
		for (int item : new int[] { DOWN, BOTTOM }) {
			longPress(launcher, 3, item);
			assertEquals("This city is already at the bottom", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(launcher.isFinishing());
		assertEquals("Lima;My Time;Kolkata;Tokyo;", favourites());
	}

	@Test
	public void oneCityIsDeletedByLongPressAndOthersOnTheDeletePage() {
		seed(3);
		LauncherActivity launcher = launch(null);
		// Deletes row 1, Tokyo.
		longPress(launcher, 1, DELETE);
		assertEquals(WIDGETS, services());
		launcher = relaunch(launcher);
		assertEquals("My Time;Kolkata;Lima;", favourites());
		assertTrue(rows(launcher).startsWith("MY TIME UTC     03:00 PM WED 15 JAN On widget \nKOLKATA"));

		threeDot(launcher, "Delete cities");
		Activity deletePage = Robolectric.buildActivity(DeleteFavoriteCitiesActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		AppRun.settle();
		ListView list = (ListView) deletePage.findViewById(R.id.deleteCitiesList);
		assertEquals(" MY TIME UTC \n KOLKATA INDIA \n LIMA PERU \n", AppRun.rowsText(list));
		// With nothing ticked, Delete does nothing and the page stays open.
		deletePage.findViewById(R.id.deletearea_cities).performClick();
		assertFalse(deletePage.isFinishing());
		// Ticks rows 0 and 2, My Time and Lima, so only Kolkata remains.
		list.getChildAt(0).findViewById(R.id.check_Box_City).performClick();
		list.getChildAt(2).findViewById(R.id.check_Box_City).performClick();
		deletePage.findViewById(R.id.deletearea_cities).performClick();
		assertEquals("Kolkata;", favourites());
		assertEquals(WIDGETS, services());
		// The page returns to the launcher with CLEAR_TOP as its only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(deletePage).peekNextStartedActivity().getFlags());
		launcher = relaunch(deletePage);
		assertEquals("KOLKATA INDIA Kolkata Time 5.5  hrs ahead 08:30 PM WED 15 JAN On widget \nShare Rate Like Help \n", rows(launcher));

		// seed(1) adds Tokyo back with id 2 beside Kolkata. Select-all then deletes every
		// favourite, My Time included.
		seed(1);
		threeDot(launcher, "Delete cities");
		deletePage = Robolectric.buildActivity(DeleteFavoriteCitiesActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		deletePage.findViewById(R.id.chkSelectAll_Cities).performClick();
		AppRun.settle();
		deletePage.findViewById(R.id.deletearea_cities).performClick();
		assertEquals("", favourites());
		// With no favourites left, deleting and the clocks are offered no more.
		launcher = relaunch(deletePage);
		// threeDot still taps the item, but a disabled item starts nothing.
		assertFalse(threeDot(launcher, "Delete cities").isEnabled());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	/** The tick box of the row at this position, which must be in view. */
	static CheckBox tick(ListView list, int position) {
		// getChildAt counts visible children only, so the first visible position is subtracted; a
		// position out of view yields null and a NullPointerException here.
		return (CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.check_Box_City);
	}

	static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		AppRun.settle();
	}

	@Test
	public void deleteTicksOutliveScrollingAndSelectAllReachesRowsOutOfView() {
		// More favourites than the delete page shows at once.
		for (int i = 2; i <= 20; i++) {
			// Ids 2 to 20 plus My Time make 20 rows.
			new DatabaseHandler(app).addFavorite(new FavoriteCityRecord(i, "City " + i, "Japan", "Asia/Tokyo", "Tokyo Time", 0));
		}
		LauncherActivity launcher = launch(null);
		threeDot(launcher, "Delete cities");
		Activity deletePage = Robolectric.buildActivity(DeleteFavoriteCitiesActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		AppRun.settle();
		ListView list = (ListView) deletePage.findViewById(R.id.deleteCitiesList);
		CheckBox selectAll = (CheckBox) deletePage.findViewById(R.id.chkSelectAll_Cities);
		View delete = deletePage.findViewById(R.id.deletearea_cities);
		// Ticks position 1 (City 2), scrolls to the last row and back, and expects the tick to be
		// kept.
		tick(list, 1).performClick();
		scrollTo(list, 19);
		scrollTo(list, 0);
		assertTrue(tick(list, 1).isChecked());

		// Unticking select-all clears the rows out of view too, so Delete has nothing to do.
		selectAll.performClick();
		AppRun.settle();
		scrollTo(list, 19);
		assertTrue(selectAll.isChecked());
		selectAll.performClick();
		scrollTo(list, 0);
		delete.performClick();
		assertFalse(deletePage.isFinishing());
		// Select-all ticked again, then Delete, removes all twenty rows, My Time among them.
		selectAll.performClick();
		AppRun.settle();
		delete.performClick();
		assertEquals("", favourites());

		// The stand-alone row adapter keeps a tick too when its row is made again.
		DeleteCitiesOrderAdapter rows = new DeleteCitiesOrderAdapter(app, new String[] { "Tokyo" }, new String[] { "Japan" });
		rows.getView(0, null, list).findViewById(R.id.check_Box_City).performClick();
		// Each getView call with a null convert view inflates a new row, so the tick seen here has
		// to come from the adapter's own state.
		assertTrue(((CheckBox) rows.getView(0, null, list).findViewById(R.id.check_Box_City)).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void analogClocksShowEachCitysHandsAndHideAgain() {
		seed(2);
		LauncherActivity launcher = launch(null);
		// Analog clocks are off by default: rows have no clock view.
		assertNull(row(launcher, 0).findViewById(R.id.analogclock));
		threeDot(launcher, "Show Analog Clocks");
		AppRun.settle();
		// 15:00 on a day dial in the device zone; Tokyo is at 00:00 and Kolkata at 20:30 on night dials.
		int[][] hands = { { 62, 50, 50, 75 }, { 50, 25, 50, 75 }, { 50, 75, 50, 25 } };
		int[] dials = { R.drawable.white_clock, R.drawable.blackclock, R.drawable.blackclock };
		for (int i = 0; i < 3; i++) {
			ImageView clock = (ImageView) row(launcher, i).findViewById(R.id.analogclock);
			// getDrawable returns a new drawable each time, so the dial is checked through the
			// ConstantState it shares with the background.
			assertEquals(launcher.getDrawable(dials[i]).getConstantState(), clock.getBackground().getConstantState());
			Bitmap drawn = ((BitmapDrawable) clock.getDrawable()).getBitmap();
			// A hand pixel must be mostly opaque (alpha above 128), and the other pixel fully
			// clear.
			assertTrue("hand of row " + i, Color.alpha(drawn.getPixel(hands[i][0], hands[i][1])) > 128);
			assertEquals("no hand in row " + i, 0, Color.alpha(drawn.getPixel(hands[i][2], hands[i][3])));
		}
		// Drawing the clocks also writes each city's bitmap as a PNG under external storage;
		// Kolkata's is checked here.
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "BobsWorldClock/appclockbitmap_Kolkata0.PNG").exists());

		threeDot(launcher, "Hide Analog Clocks");
		AppRun.settle();
		// Hiding removes the clock view from the rows again.
		assertNull(row(launcher, 1).findViewById(R.id.analogclock));
	}

	@Test
	public void twentyFourHoursIsReadBackByTheListTheSearchAndTheAlarms() {
		// An alarm at 19:05 is stored before launch, so the alarm page has a row to show in the
		// chosen format.
		new AlarmDBHandler(app).addAlarm(StoresTest.alarm(1, 19, 5, 0, 1));
		LauncherActivity launcher = launch(null);
		threeDot(launcher, "Settings");
		// Settings is opened for a result, and its intent is kept so that the result can be
		// matched to it.
		Intent settingsIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		AppSettings settings = Robolectric.buildActivity(AppSettings.class, settingsIntent).setup().get();
		assertTrue(((RadioButton) settings.findViewById(R.id.format12hrs)).isChecked());
		settings.findViewById(R.id.format24hrs).performClick();
		settings.findViewById(R.id.save_layout).performClick();
		assertTrue(settings.isFinishing());
		// Robolectric does not pass results between activities built separately, so the settings
		// page's result code is handed to the launcher by hand.
		shadowOf(launcher).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		AppRun.settle();

		// In 24-hour mode, 3 PM reads 15:00, the AM/PM view is gone, Tokyo's search row reads
		// 00:00, and a second launcher opened on page 2 lists the alarm as 19:05.
		assertEquals("MY TIME UTC     15:00  WED 15 JAN On widget \nShare Rate Like Help \n", rows(launcher));
		assertEquals(View.GONE, row(launcher, 0).findViewById(R.id.ampm).getVisibility());
		assertEquals("00:00  Tokyo Japan Japan Standard Time \n", AppRun.rowsText(search(launcher, 0, "Tokyo")));
		String alarms = "";
		for (Fragment page : launch(new Intent().putExtra("fragmentonfocus", 2)).getSupportFragmentManager().getFragments()) {
			if (page instanceof AlarmListFragment) {
				alarms = AppRun.rowsText(((AlarmListFragment) page).getListView());
			}
		}
		assertTrue(alarms, alarms.contains("19:05"));
	}

	@Test
	public void shareRateLikePrivacyAndHelpStartWhatTheyBuild() {
		LauncherActivity launcher = launch(null);
		threeDot(launcher, "Share app");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
		Intent link = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", link.getType());
		assertEquals(app.getString(R.string.defaultTextForShareOption), link.getStringExtra(Intent.EXTRA_TEXT));

		threeDot(launcher, "Share app");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.settle();
		Intent screenshot = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", screenshot.getType());
		// The screenshot's Uri path must be screenshot.png in the external cache, and the file
		// must be non-empty.
		File shot = new File(((Uri) screenshot.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(launcher.getExternalCacheDir(), "screenshot.png"), shot);
		assertTrue(shot.length() > 0);

		// The menu's rate and privacy items open these fixed links.
		threeDot(launcher, "Rate app");
		assertEquals("market://details?id=com.example.timewidget", shadowOf(launcher).getNextStartedActivity().getDataString());
		threeDot(launcher, "Privacy policy");
		assertEquals("https://clockapp-vendor.example/app-privacy-policy/", shadowOf(launcher).getNextStartedActivity().getDataString());

		// The footer buttons on the list start their own share, rate and like intents.
		launcher.findViewById(R.id.share_button).performClick();
		assertTrue(shadowOf(launcher).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("#timewidgetapp"));
		launcher.findViewById(R.id.rate_button).performClick();
		assertEquals("market://details?id=com.example.timewidget", shadowOf(launcher).getNextStartedActivity().getDataString());
		launcher.findViewById(R.id.like_button).performClick();
		assertEquals("fb://page/FACEBOOK_PAGE_ID", shadowOf(launcher).getNextStartedActivity().getDataString());
		launcher.findViewById(R.id.help_button).performClick();
		// The help button opens HelpPage, whose mail button builds a wrapped email intent with the
		// recipient and subject checked below.
		Activity help = Robolectric.buildActivity(HelpPage.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		help.findViewById(R.id.mail_us_button).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("feedback@clockapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("User Feedback: Bob's World Clock", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void anAlarmSetForAFavouriteOpensTheAlarmPageAfterTheSave() {
		seed(1);
		LauncherActivity launcher = launch(null);
		// The ALARM item opens the set-alarm page for a result, with the city's name already
		// filled in.
		longPress(launcher, 1, ALARM);
		Intent setAlarm = shadowOf(launcher).getNextStartedActivityForResult().intent;
		Activity alarmPage = Robolectric.buildActivity(SetAlarmActivity.class, setAlarm).setup().get();
		assertEquals("Tokyo", ((TextView) alarmPage.findViewById(R.id.selectedcityname)).getText().toString());
		// Saving stores the alarm with the city's zone id.
		alarmPage.findViewById(R.id.savearea).performClick();
		assertEquals("Asia/Tokyo", new AlarmDBHandler(app).getRecord(1).getTimeZoneID());
		shadowOf(launcher).receiveResult(setAlarm, shadowOf(alarmPage).getResultCode(), null);
		// After receiving the result, the launcher finishes and restarts on page 2, the alarm
		// page.
		relaunch(launcher);
		assertEquals(2, LauncherActivity.viewPager.getCurrentItem());
	}

	@Test
	public void aFingerHeldOnARowOpensItsMenuButNotOnTheFooter() {
		LauncherActivity launcher = launch(null);
		// The window count before any press, so that a new menu window shows up as one more.
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		// Row 1 is the footer (share, rate, like, help), row 0 is "My Time".
		for (int row = 1; row >= 0; row--) {
			View held = row(launcher, row);
			// A DOWN event with no UP, an eighth of the way in and 4 pixels above the row's
			// bottom. Idling a second then lets the long-press timeout pass.
			page(launcher).getListView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, held.getLeft() + held.getWidth() / 8f, held.getBottom() - 4, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// The footer (row 1) must add no window and My Time (row 0) one, so windows + 1 - row
			// covers both cases.
			assertEquals(windows + 1 - row, WindowManagerGlobal.getInstance().getWindowViews().size());
		}
	}
}
