/*
 * Runs a time converter screen: a list of chosen cities whose clocks all show one shared moment,
 * which the user can move by picking a time or date on any row. The moment is kept in default
 * shared preferences under "dateTimeMomentSetInCurrentZone", either the word "current" or a
 * "yyyy-MM-dd HH:mm:ss" wall time in the device zone. Every row converts that moment to its own
 * zone with Joda-Time, and a picker change converts the row's new wall time back to the device
 * zone and stores it. Favourites are read from TimeZoneDatabaseHandler by ids from 1, copied into
 * cityData, turned into records on a background thread and handed to OrderAdapter on the UI
 * thread. Each drawn row saves its wall time and zone under per-position keys that the pickers
 * read back, while a dialog with filtered city and zone catalogues, read from raw resources,
 * appends new favourites.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.MethodFactory;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Time converter screen. It lists the cities added by the user along with the
 * time set in each of them. The added cities are stored in the SQLite database.
 * The add button opens a dialog to pick a city or a time zone, the delete button
 * opens the delete page, the share button shares the cities with their times and
 * the reset button sets the time back to the current time. Tapping the time or
 * date area of a row opens a picker to change the set time.
 */
public class TimeZoneConverter extends ListActivity implements View.OnClickListener {
    /**
     * Created by the first createCityList call and kept for the life of the activity; later loads
     * refill it with clear and add instead of replacing it, and both the 7-second refresh and
     * notifyAdapter dereference it, so it must exist before either runs.
     */
    OrderAdapter orderAdapter;
    ZoneListAdapter zoneAdapter;
    /**
     * Rebuilt each time the add dialog is created, over the full city catalogue that
     * makeRecordsForAllCities has just put into cityRecords.
     */
    CityListAdapter adapter;
    String nameOfSelectedCity;
    String selectedZoneId;
    String selectedZoneName;
    /**
     * Number of favourites last read from the database; getOrders copies exactly this many rows of
     * cityData, and setCityName, onResume and setTimeDifferenceText each overwrite it with a fresh
     * count. Being static, it is shared by every instance of this screen, including the one
     * deleteCity starts.
     */
    public static int length = 0;
    /**
     * Starts with room for 100 cities, and setCityName swaps in a larger array when the count
     * exceeds that. Rows past length may still hold values from an earlier, longer load, but every
     * reader stops at length.
     */
    public String[][] cityData = new String[100][4];

    // city data is a two dimensional array holding city name, zone id, country name and zone name of each added city
    //Fields for storing and retrieving values from sharedpreferences
    SharedPreferences preferencesMemory;
    /**
     * Editor for the default preferences used by the whole screen: the set moment, the per-row
     * "timestamp" and "zoneof" keys and the first-run flag all go through it, and each method that
     * writes here commits before returning.
     */
    SharedPreferences.Editor sharedPrefEditor;
    SharedPreferences appPreferencesMemory;
    SharedPreferences.Editor editor;
    /**
     * Holds the favourites built by getOrders, but SelectCityDialog reuses the same field for the
     * whole city catalogue. Each adapter keeps the list it was built with, so reassigning this
     * field does not change what either adapter shows.
     */
    private ArrayList<ACityRecord> cityRecords = null;
    // records of added cities
    // EditText view
    EditText editText;
    // TextViews
    TextView cityNameText;
    TextView countryNameText;
    TextView cityNameLabel;
    //local variables
    private int hour;
    private int minute;
    String nameOfSelectedCountry = "";
    /**
     * Mirrors what the city tab lists: filled in catalogue order by makeRecordsForAllCities and
     * replaced by each filter result, so a tapped position indexes the record shown at that
     * position.
     */
    ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
    /**
     * Same role as searchResult for the time zone tab, filled by makeZoneRecordsForAllCities and
     * replaced by the zone filter.
     */
    ArrayList<ACityRecord> searchZoneResult = new ArrayList<ACityRecord>();
    //Static fields for holding number of cities and a boolean to check if a city has been added.
    static final int NUMBEROFCITIES = 1851;
    /**
     * Set to true after every pick in the add dialog, whether or not the pick was inserted as a
     * new record.
     */
    public static boolean aNewCityAdded;
    private ArrayList<ACityRecord> zoneRecords = null;
    /**
     * The record last tapped in either tab of the add dialog; its name, country, zone id and zone
     * name become the new favourite.
     */
    ACityRecord selectedCityRecord;
    Context context;
    //Buttons
    Button addCityButton;
    Button shareTime;
    Button resetTime;
    Button deleteRows;
    // Layouts in the list view
    RelativeLayout citySelectionArea;
    RelativeLayout datePickerLayout;
    RelativeLayout timePickerLayout;
    RelativeLayout bottomArea;
    RelativeLayout threeDotMenuHome;
    // Text views showing the difference between the set time and the current time
    TextView firstLineOfTimeDiffText;
    TextView secondLineOfTimeDiffText;
    /**
     * Matches a string made only of the digits 0 to 9, the empty string included; the zone filter
     * applies it to the single character that follows a plus or minus sign.
     */
    private String INTEGER_PATTERN = "^[0-9]*$";
    /**
     * Copy of the "myTimeConverterFlag" preference: 0 until the device zone row has been inserted
     * once, then 1.
     */
    public static int addMyTime;
    SharedPreferences myTimeFlag;
    /**
     * Built while the activity object is constructed on the main thread, so runnables posted to it
     * run on the UI thread, where the adapter may be touched.
     */
    final Handler handler = new Handler();

    /**
     * Sets up the views, adds the device's own zone as the first city on the first run,
     * creates the list of added cities and registers the button listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefEditor = preferencesMemory.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // requestWindowFeature has to be called before setContentView, which is why hiding the
        // title comes first; the platform rejects the request once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_zone_converter);
        bottomArea = (RelativeLayout) findViewById(R.id.bottom_area);
        bottomArea.setVisibility(View.GONE);
        threeDotMenuHome = (RelativeLayout) findViewById(R.id.threeDotMenuLayout);
        shareTime = (Button) findViewById(R.id.share_time);
        deleteRows = (Button) findViewById(R.id.delete_rows);
        resetTime = (Button) findViewById(R.id.reset_time_button);
        preferencesMemory = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefEditor = preferencesMemory.edit();
        // Reads the stored count into the static length and writes the same value back, so the key
        // exists after the first run; setCityName replaces length with the database count a few
        // lines later.
        length = preferencesMemory.getInt("citycount", 0);
        sharedPrefEditor.putInt("citycount", length);
        sharedPrefEditor.commit();
        try {
            TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(this);
            myTimeFlag = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag sits in the same default preferences as the rest of the screen's state. It
            // makes the device zone row get inserted only on the first run, and nothing on this
            // screen clears it, so deleting that row does not bring it back.
            addMyTime = myTimeFlag.getInt("myTimeConverterFlag", 0);
            if (addMyTime == 0) {
                // The record built below follows the argument order the add dialog uses (index,
                // city name, country, zone id, zone name, then 0), so the device zone's short
                // display name shows where a country would and the zone name is a single space.
                String currentTimeZoneId = java.util.TimeZone.getDefault().getID();
                // Adds the device's own zone as the first row
                db.addFavorite(new FavoriteCityRecord(1, "My Time", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), currentTimeZoneId, " ", 0));
                sharedPrefEditor = myTimeFlag.edit();
                sharedPrefEditor.putInt("myTimeConverterFlag", 1);
                sharedPrefEditor.commit();
            }
            db.close();
            citySelectionArea = (RelativeLayout) findViewById(R.id.header);
            firstLineOfTimeDiffText = (TextView) findViewById(R.id.first_line);
            secondLineOfTimeDiffText = (TextView) findViewById(R.id.second_line);
            // setCityName loads the favourites and creates orderAdapter, which the refresh
            // runnable posted below dereferences, so it has to run before that runnable is first
            // scheduled.
            setCityName();
            addCityButton = (Button) findViewById(R.id.addbutton);

            setTheme(R.style.AppCompatTheme);
            // Long presses on list rows open the menu inflated in onCreateContextMenu, whose
            // delete item is handled in onContextItemSelected.
            registerForContextMenu(findViewById(android.R.id.list));
            addCityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog builds both catalogues, their adapters and the search listener in
                    // its own onCreate, which runs when show is called.
                    SelectCityDialog customDialog = new SelectCityDialog(TimeZoneConverter.this);
                    customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    customDialog.show();
                }
            });
            threeDotMenuHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent helpPageIntent = new Intent(TimeZoneConverter.this, ConverterToolHelpPage.class);
                    startActivity(helpPageIntent);
                }
            });

            shareTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareFormattedTextToSend();
                }
            });
            resetTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resetTimeStamp only stores "current" and rewrites the header text;
                    // createCityList then reloads and redraws the rows so every clock follows the
                    // current time again.
                    resetTimeStamp();
                    createCityList();
                }
            });
            deleteRows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletions made on that page reach this list through onResume, which reloads
                    // the favourites from the database when the user comes back.
                    Intent deletePageIntent = new Intent(TimeZoneConverter.this, DeleteRecordsActivity.class);
                    startActivity(deletePageIntent);
                }
            });

            //Refreshing the list every 7 seconds without any user intervention.
            // The list is redrawn every 7000 ms. Each redraw reruns getView, so rows that follow
            // "current" track the clock and the per-row timestamps are rewritten. The runnable
            // reposts itself until onDestroy removes it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    orderAdapter.notifyDataSetChanged();
                    // Reposting from inside run keeps one chain alive, each pass scheduling the
                    // next, which is what onDestroy stops by removing all callbacks.
                    handler.postDelayed(this, 7000);
                }
            }, 7000);

        } catch (Exception e) {
            // Any failure during setup is only logged, leaving the screen with whatever views and
            // listeners were set up before it.
            e.printStackTrace();
        }
    }

    /**
     * This methods get all the user added city names and its times and prepares text to be shared
     * to other contacts or apps like email,sms,etc...
     */
    public void prepareFormattedTextToSend() {
        // Builds one block per added city, its wall time converted from the set moment as the rows
        // show it, so cities scrolled off the screen are included as well.
        StringBuilder messageToBeSend = new StringBuilder(1000);
        // Closing line appended once, after the last city block.
        String regardsText = "Scheduled with " + "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
        TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(context);
        int count = db.getFavoritesCount();
        // With no favourites a toast is shown instead of the share dialog.
        if (count > 0) {
            // Same resolution as the rows use: the word "current" stands for now, printed in the
            // device zone in the stored moment's format.
            String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
            if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                dateTimeMomentSetInCurrentZone = getCurrentDateTimeInCurrentZone();
            }
            for (int i = 0; i < count; i++) {
                // Records are read by id i + 1, matching ids 1 to the count that deleteCity keeps
                // free of gaps; each field below costs a separate getRecord call.
                String zoneID = db.getRecord(i + 1).getTimeZoneId();
                // Rebuilds the row's wall time as a zero-padded "yyyy-MM-dd HH:mm:ss" string in
                // the city's zone; for example a device moment of 14:30:00 with the device at
                // UTC+05:30 and the city at UTC+01:00 gives 10:00:00.
                String existingTimestamp = getYearText(dateTimeMomentSetInCurrentZone, zoneID) + "-" + getMonthNumber(dateTimeMomentSetInCurrentZone, zoneID) + "-" + getDateText(dateTimeMomentSetInCurrentZone, zoneID) + " " + getTimeTextInHHForm(dateTimeMomentSetInCurrentZone, zoneID);
                String cityName = db.getRecord(i + 1).getCityName();
                String countryName = db.getRecord(i + 1).getCountryName();
                DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                DateTimeZone dateTimeZone = DateTimeZone.forID(zoneID);
                // Parsing that wall time in the city's own zone and converting to the same zone
                // leaves it unchanged, so convertedDate is exactly the instant the row shows,
                // ready for the separate field formatters.
                DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(existingTimestamp);
                DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm");
                // Each formatter uses Locale.US, so month and weekday names and the AM/PM marker
                // come out in English whatever the device language is.
                DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
                String timeSet = timeFormatterWithUSLocale.print(convertedDate);
                DateTimeFormatter amPmFormatter = DateTimeFormat.forPattern("a");
                String amPmSet = amPmFormatter.withLocale(Locale.US).print(convertedDate);
                DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEE");
                DateTimeFormatter dayFormatterWithUSLocale = dayFormatter.withLocale(Locale.US);
                String daySet = dayFormatterWithUSLocale.print(convertedDate);
                DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM");
                DateTimeFormatter monthFormatterWithUSLocale = monthFormatter.withLocale(Locale.US);
                String monthSet = monthFormatterWithUSLocale.print(convertedDate);
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd");
                DateTimeFormatter dateFormatterWithUSLocale = dateFormatter.withLocale(Locale.US);
                String dateSet = dateFormatterWithUSLocale.print(convertedDate);
                DateTimeFormatter yearFormatter = DateTimeFormat.forPattern("yyyy");
                DateTimeFormatter yearFormatterWithUSLocale = yearFormatter.withLocale(Locale.US);
                String yearSet = yearFormatterWithUSLocale.print(convertedDate);
                // One block per city: city and country on the first line, then the 12-hour time
                // directly followed by its marker (such as "10:00AM"), two tabs, and the day
                // number, short month, short weekday and four-digit year, with a blank line after.
                String messageFormat = cityName + ", " + countryName + "\n" + timeSet + amPmSet + "\t\t" + dateSet + ", " + monthSet + " " + daySet + " " + yearSet + "\n\n";
                messageToBeSend.append(messageFormat);
            }
            messageToBeSend.append(regardsText);
            final Dialog dialog = new Dialog(context);
            dialog.setTitle("Share converted schedule");
            dialog.setContentView(R.layout.converter_share_dialog);
            // The message goes into an editable field, so the user can change it and the share
            // button sends whatever the field holds at that moment.
            final EditText shareableText = (EditText) dialog.findViewById(R.id.share_text_field);
            Button cancelButton = (Button) dialog.findViewById(R.id.share_cancel);
            Button shareButton = (Button) dialog.findViewById(R.id.share_ok);
            shareableText.setText(messageToBeSend);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // ACTION_SEND with a "text/plain" type lets the chooser offer any installed
                    // app that accepts plain text.
                    final Intent textShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    textShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareableText.getText().toString());
                    textShareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(textShareIntent, "Share Converted Schedule..."));
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            Toast.makeText(context, "No cities added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Context menu shown on long click. On delete the corresponding city gets
     * removed from the database.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu that holds the delete item handled by onContextItemSelected.
        menuInflater.inflate(R.menu.timeconvertercontextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info carries the long-pressed row position, which is the favourite's database
        // id minus one.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean retValue = true;

        switch (item.getItemId()) {
            case R.id.delete:
                // deleteCity starts a fresh instance of this screen and finishes this one, but
                // this method still runs to the end on the UI thread, so the reset below is
                // committed before the new instance reads the preferences.
                deleteCity(contextMenuInfo.position);
                // Reset command while removing the city after modifying time
                if (contextMenuInfo.position == 0) {
                    resetTimeStamp();
                }
                break;
            default:
                // Any other menu item goes to the default handling, whose result is returned.
                retValue = super.onContextItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * This method is used to retrieve the city names from the city records and stores them in a two dimensional array city dat
     * Based on the cities the timepickers are created. The city name, country name, timezone id and timezone name of every added city
     * is retrieved from city database that has been present.
     */
    private void setCityName() {
        // Copies each favourite from the database into cityData, with list position i read from
        // record i + 1. cityData grows when the count goes above its rows.
        TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(this);
        length = db.getFavoritesCount();
        // Only ever grows: for example 120 favourites replace the 100-row array with a 120-row
        // one, while a later count of 5 keeps that larger array.
        if (length > cityData.length) {
            cityData = new String[length][4];
        }
        for (int i = 0; i < length; i++) {
            // Columns are filled in the order name, zone id, country, zone name, which is the
            // order getOrders reads them back.
            cityData[i][0] = db.getRecord(i + 1).getCityName();
            cityData[i][1] = db.getRecord(i + 1).getTimeZoneId();
            cityData[i][2] = db.getRecord(i + 1).getCountryName();
            cityData[i][3] = db.getRecord(i + 1).getTimeZoneName();
        }
        db.close();
        // The rows are rebuilt on a background thread, so they can appear after this method has
        // returned.
        createCityList();
    }

    /**
     * This method is used to refresh and retrieve the time pickers when the activity is called again.
     * The cities are read from the database and the set time from the shared preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the favourites so changes made on the delete page or through the add dialog
            // show up when the screen returns.
            setCityName();

            //Applying Time set previously in other cities
            String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
            if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                //Current Time in Current Zone as the Base Time zone
                dateTimeMomentSetInCurrentZone = getCurrentDateTimeInCurrentZone();
            }
            // setTimeDifferenceText tokenizes a "yyyy-MM-dd HH:mm:ss" string, which is why the
            // word "current" is resolved into a real time first.
            setTimeDifferenceText(dateTimeMomentSetInCurrentZone);
            //Checks whether the city is present or not.
            TimeZoneDatabaseHandler dataBase = new TimeZoneDatabaseHandler(this);
            length = dataBase.getFavoritesCount();
            // Overrides the header with the empty-list message, the same check
            // setTimeDifferenceText ends with.
            if (length == 0) {
                firstLineOfTimeDiffText.setVisibility(View.GONE);
                secondLineOfTimeDiffText.setVisibility(View.VISIBLE);
                secondLineOfTimeDiffText.setText("No Cities Added");
            }
        } catch (Exception e) {
            // Failures while resuming are logged and the screen keeps what was already shown.
            e.printStackTrace();
        }
    }

    /**
     * Stops the 7-second list refresh, so a finished screen is not kept running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        timePickerLayout = (RelativeLayout) v.findViewById(R.id.time_center_layout);
        datePickerLayout = (RelativeLayout) v.findViewById(R.id.right_area);
    }

    /**
     * This click listener is applied for the time area of the row and opens a time picker dialog.
     * When time has been set the timestamp is stored in shared preferences, the time difference
     * field is set by setTimeDifferenceText method and the list is refreshed.
     */

    class TimeAreaClickListener implements View.OnClickListener {
        /**
         * Row position captured when getView built the row; it selects the "timestamp" and
         * "zoneof" keys that the picked time is applied to.
         */
        int position;

        public TimeAreaClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showTimePicker(position);
        }
    }

    /**
     * The dialog opens at the device's current hour and minute, not at the row's shown time, and
     * runs in 12-hour mode because of the final false. On confirm, updateTimestamp moves the
     * shared moment and notifyAdapter redraws every row from it.
     */
    protected void showTimePicker(final int position) {
        // Process to get Current Time
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        updateTimestamp(position, hourOfDay, minute);
                        notifyAdapter();
                    }
                }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * This click listener is applied for the date area of the row and opens a date picker dialog.
     * When date has been set the timestamp is stored in shared preferences, the time difference
     * field is set by setTimeDifferenceText method and the list is refreshed.
     */
    class DateAreaClickListener implements View.OnClickListener {
        /**
         * Row position captured when getView built the row, used to find that row's stored
         * timestamp and zone.
         */
        int position;

        public DateAreaClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showDatePicker(position);
        }
    }

    /**
     * Opens at the device's current date; the hour and minute read here only overwrite the fields
     * and are not passed to the dialog. The month the dialog returns is 0-based, which
     * updateTimestamp corrects.
     */
    protected void showDatePicker(final int position) {
        // Process to get Current Time
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dateOfMonth) {
                        updateTimestamp(position, year, monthOfYear, dateOfMonth);
                        notifyAdapter();
                    }
                }, year, monthOfYear, dateOfMonth);

        datePickerDialog.show();
    }

    /**
     * This method createCityList is used to create the row in city which corresponds to the row.
     * The Timepicker based on city that has been present
     */
    private void createCityList() {
        // A fresh list on each call; on the first call it is also the adapter's backing list, and
        // later calls only reach the adapter through returnResult.
        cityRecords = new ArrayList<ACityRecord>();
        if (orderAdapter == null) {
            orderAdapter = new OrderAdapter(context, R.layout.list_row, cityRecords);
            setListAdapter(orderAdapter);
        }
        // The runnable reads cityData and length, which setCityName fills just before calling
        // here, so both must be current before this method runs.
        viewOrders = new Runnable() {
            @Override
            public void run() {
                getOrders();
            }
        };
        try {
            /*To create Background thread to include large filded records*/
            Thread thread = new Thread(null, viewOrders, "MagentoBackground");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Runnable viewOrders;
    /**
     * Runs on the UI thread after getOrders: clears the adapter's own list and adds every loaded
     * record, and each add makes the list redraw. It then updates the header text for the stored
     * moment.
     */
    private Runnable returnResult = new Runnable() {
        @Override
        public void run() {
            // An empty load leaves the existing rows and header as they are; the context menu is
            // registered in both cases.
            if (cityRecords != null && cityRecords.size() > 0) {
                orderAdapter.clear();
                for (int i = 0; i < cityRecords.size(); i++) {
                    orderAdapter.add(cityRecords.get(i));
                }
                // If Time is set else based on current Time, Time zone Difference text is set.
                String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
                if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                    //Current Time in Current Zone as the Base Time zone
                    dateTimeMomentSetInCurrentZone = getCurrentDateTimeInCurrentZone();
                }
                setTimeDifferenceText(dateTimeMomentSetInCurrentZone);
            }
            registerForContextMenu(getListView());
        }
    };

    private void getOrders() {
        /*
          The method getOrders gets the city name, country name, timezone id, timezone name of the cities added.
           City name [0], zone id [1], country name [2] and zone display name [3] are read from
           the city data array and stored in city records used to set in the timepickers.
        */
        try {
            // The list is filled before it is shared, as onCreate and onResume each start a thread.
            ArrayList<ACityRecord> records = new ArrayList<ACityRecord>();
            // For example with length 3, rows 0 to 2 of cityData become three records in list
            // order, row 0 being the favourite with database id 1.
            for (int i = 0; i < length; i++) {
                ACityRecord cityRecord = new ACityRecord();
                cityRecord.setcityName(cityData[i][0]);
                cityRecord.setTimeZoneId(cityData[i][1]);
                cityRecord.setCountryName(cityData[i][2]);
                cityRecord.setTimeZoneDisplayName(cityData[i][3]);
                records.add(cityRecord);
            }
            cityRecords = records;
            // Adapter changes have to happen on the UI thread, so copying the records into the
            // adapter is posted there.
            runOnUiThread(returnResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter creating the list view rows of the added cities including the time and date areas.
     * Called commonly if there is operation like addition and deletion of rows, initialization of cities and etc.
     */
    public class OrderAdapter extends ArrayAdapter<ACityRecord> implements
            View.OnCreateContextMenuListener {
        /**
         * Same list object as the ArrayAdapter's storage, so the clear and add calls made through
         * the adapter are what getView reads here.
         */
        private ArrayList<ACityRecord> items;
        int currentTimeFormatSet = 0;
        Context context = null;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View row = null;
            String timestamp = "";
            /*
            Get the value of timestamp now, adjust to the city and proceed with the
            preparation of row from the city referenceNo
             */
            String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
            // Resolved on each draw, so while the moment is "current" every row shows the time of
            // its own draw and the 7-second refresh keeps the clocks moving.
            if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                //Current Time in Current Zone as the Base Time zone
                dateTimeMomentSetInCurrentZone = getCurrentDateTimeInCurrentZone();
            }
            ACityRecord cityRecord = items.get(position);
            try {
                LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call and the recycled view passed in is not used,
                // so each draw also attaches fresh click listeners.
                row = inflator.inflate(R.layout.list_row, parent, false);
                DateTime dateTime = MethodFactory.getDateTimeObject(cityRecord.getTimeZoneId());
                MethodFactory.getDateInTimeZone(dateTime, "");
                dateTime.getHourOfDay();
                dateTime.getMinuteOfHour();
                RelativeLayout timeArea = (RelativeLayout) row.findViewById(R.id.time_center_layout);
                RelativeLayout dateArea = (RelativeLayout) row.findViewById(R.id.right_area);
                // The time and date areas open pickers bound to this row's position, the same
                // position used for the keys saved at the end of this method.
                timeArea.setOnClickListener(new TimeAreaClickListener(position));
                dateArea.setOnClickListener(new DateAreaClickListener(position));
                TextView cityName = (TextView) row.findViewById(R.id.cityname);
                TextView txtYear = (TextView) row.findViewById(R.id.txtYear);
                cityName.requestFocus();
                cityName.setSelected(true);
                cityName.setText(cityRecord.getCityName().toUpperCase());
                TextView countryName = (TextView) row.findViewById(R.id.countryname);
                String country = cityRecord.getCountryName().trim();
                countryName.setText(country.toUpperCase());
                TextView timeZone = (TextView) row.findViewById(R.id.time_zone);
                // The device row inserted in onCreate has a single space here, so its zone line
                // looks empty.
                timeZone.setText(cityRecord.getTimeZoneDisplayName());
                TextView timeText = (TextView) row.findViewById(R.id.time);
                //Getting lag time of the zone from method.
                Float lagtime = Float.parseFloat(MethodFactory.returnLagTime(cityRecord.getTimeZoneId()));
                if (lagtime < 0) {
                    lagtime = -lagtime;

                } else if (lagtime > 0) {

                }
                TextView amOrPm = (TextView) row.findViewById(R.id.time_format);
                TextView date = (TextView) row.findViewById(R.id.date);
                TextView month = (TextView) row.findViewById(R.id.month);
                MethodFactory.returnDateText(cityRecord.getTimeZoneId());
                String zoneId = cityRecord.getTimeZoneId();
                MethodFactory.getGMTOffset(zoneId);
                /*
                  Set Text from Set Date and Time
                  converted to the time zone of the row.
                */
                String timeTxt = getTimeText(dateTimeMomentSetInCurrentZone, zoneId);
                timeText.setText(timeTxt);
                amOrPm.setText((getAmPmText(dateTimeMomentSetInCurrentZone, zoneId).toUpperCase(Locale.US)));
                date.setText(getDateText(dateTimeMomentSetInCurrentZone, zoneId));
                month.setText(getMonthText(dateTimeMomentSetInCurrentZone, zoneId));
                txtYear.setText(getYearText(dateTimeMomentSetInCurrentZone, zoneId));

                String year = getYearText(dateTimeMomentSetInCurrentZone, zoneId);
                String monthNumber = getMonthNumber(dateTimeMomentSetInCurrentZone, zoneId);
                String dateN = getDateText(dateTimeMomentSetInCurrentZone, zoneId);
                String timeHH = getTimeTextInHHForm(dateTimeMomentSetInCurrentZone, zoneId);
                // Zero-padded year, month, day and 24-hour time with seconds, the shape
                // updateTimestamp splits apart; a row showing 01:05 PM stores 13:05:00 here.
                timestamp = year + "-" + monthNumber + "-" + dateN + " " + timeHH;
                // Each drawn row stores its wall time as "timestamp<position>" and its zone as
                // "zoneof<position>". The pickers read these keys back, so a row must have been
                // drawn at least once before its time or date can be changed.
                sharedPrefEditor.putString("timestamp" + position, timestamp);
                sharedPrefEditor.putString("zoneof" + position, zoneId);
                sharedPrefEditor.commit();
                new TimeZoneDatabaseHandler(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {

        }
    }

    /**
     * Gets the current date and time as given base time zone as Current time zone
     */
    String getCurrentDateTimeInCurrentZone() {
        // Formats now in Joda-Time's default zone as "yyyy-MM-dd HH:mm:ss", the same shape a
        // stored moment has, so callers can use it in place of "current".
        DateTime thisMoment = new DateTime();
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        return formatter.print(thisMoment);

    }

    /**
     * Shared scheme of the helpers below: parse the moment as a wall time in the device's
     * java.util zone, move that instant to zoneID, and print one field with a Locale.US pattern.
     * This one prints 12-hour "hh:mm", so 13:05 in the target zone gives "01:05", the half of the
     * day coming from getAmPmText.
     */
    String getTimeText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        // toDateTime keeps the instant and only changes the zone, so the printed fields are the
        // target zone's wall clock.
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Prints the "a" field in US English: AM from 00:00 to 11:59 in the target zone and PM
     * otherwise.
     */
    String getAmPmText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("a");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Short English month name in the target zone, such as "Mar", for the row's month label.
     */
    String getMonthText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("MMM");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Short English weekday name in the target zone, such as "Fri".
     */
    String getDayText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        MethodFactory.returnDayText(zoneID);
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("EEE");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Two-digit day of month in the target zone, such as "05"; it differs from the device's day
     * when the conversion crosses midnight.
     */
    String getDateText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        MethodFactory.returnDayText(zoneID);
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("dd");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Four-digit year in the target zone, so around the turn of the year two rows can show
     * different years.
     */
    String getYearText(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        MethodFactory.returnDayText(zoneID);
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("yyyy");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /*
    Refreshes the list of added cities.
     */
    void notifyAdapter() {
        // Redrawing makes getView reread the stored moment, which is how a newly picked time
        // reaches every row.
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Two-digit month number such as "03"; together with getYearText, getDateText and
     * getTimeTextInHHForm it builds the per-row timestamps.
     */
    String getMonthNumber(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("MM");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }


    /**
     * 24-hour time with seconds, such as 13:05:00, the time part of the per-row timestamp.
     */
    String getTimeTextInHHForm(String moment, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(zoneID));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Updates the timestamp of every row adapter as per the hour and minute picker value
     */
    void updateTimestamp(int position, int hour, int minute) {
        // Falls back to the zone id "Asia/Kolkata" when this position has no stored zone; the
        // timestamp falls back to an empty string.
        String zoneID = preferencesMemory.getString("zoneof" + position, "Asia/Kolkata");
        String existingTimestamp = preferencesMemory.getString("timestamp" + position, "");
        StringTokenizer token = new StringTokenizer(existingTimestamp, " ");
        // nextToken on an empty stored value throws NoSuchElementException, so the row needs to
        // have been drawn once, as it has when its time area was tapped.
        String fullDate = token.nextToken();
        StringTokenizer token1 = new StringTokenizer(fullDate, "-");
        String year = token1.nextToken();
        String month = token1.nextToken();
        String date = token1.nextToken();
        // Keeps the row's date and puts in the picked time with seconds set to 00; the numbers are
        // joined as given, so hour 9 and minute 5 give "9:5:00".
        String newTimeStamp = year + "-" + month + "-" + date + " " + hour + ":" + minute + ":" + "00";
        sharedPrefEditor.putString("timestamp" + position, newTimeStamp);
        // Turns the row's wall time into the device zone: 10:00 on a UTC+01:00 row with the device
        // at UTC+05:30 gives 14:30, which becomes the moment every row derives its clock from.
        String timeStampInCurrentZone = getTimeStampInCurrentZone(newTimeStamp, zoneID);
        // The header is updated from the value just computed, before the commit below stores it.
        setTimeDifferenceText(timeStampInCurrentZone);
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone", timeStampInCurrentZone);
        sharedPrefEditor.commit();
    }

    /**
     * Updates the timestamp of every row adapter as per the date picked value
     */
    void updateTimestamp(int position, int year, int monthOfYear, int dateOfMonth) {
        // Same fallback as the time variant: "Asia/Kolkata" when this position has no stored zone.
        String zoneID = preferencesMemory.getString("zoneof" + position, "Asia/Kolkata");
        String existingTimestamp = preferencesMemory.getString("timestamp" + position, "");
        StringTokenizer token = new StringTokenizer(existingTimestamp, " ");
        String fullDate = token.nextToken();
        // Only hour and minute are kept from the time part; its seconds are replaced by 00 below.
        String fullTime = token.nextToken();
        StringTokenizer token1 = new StringTokenizer(fullTime, ":");
        String hour = token1.nextToken();
        String minute = token1.nextToken();
        // DatePicker months run from 0 for January, so 1 is added; the picker's 2 is stored as
        // month 3.
        monthOfYear = monthOfYear + 1;
        String modifiedMonthOfYear = "" + monthOfYear;
        // Month and day are joined without zero padding, so month 3 and day 5 give "-3-5" after
        // the year.
        String newTimeStamp = year + "-" + modifiedMonthOfYear + "-" + dateOfMonth + " " + hour + ":" + minute + ":" + "00";
        sharedPrefEditor.putString("timestamp" + position, newTimeStamp);
        // Converts the row's new wall time into the device zone, as in the time variant, and that
        // becomes the shared moment.
        String timeStampInCurrentZone = getTimeStampInCurrentZone(newTimeStamp, zoneID);
        setTimeDifferenceText(timeStampInCurrentZone);
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone", timeStampInCurrentZone);
        sharedPrefEditor.commit();
    }

    // Converts date time moment to current moment in current time zone
    String getTimeStampInCurrentZone(String timestamp, String zoneID) {
        TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId = localTimeZone.getID();
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER = DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID(zoneID);
        // The timestamp is read as a wall time in zoneID, the reverse of the row helpers, and the
        // instant is then moved to the device zone.
        DateTime date = DATETIME_FORMATTER.withZone(dateTimeZone).parseDateTime(timestamp);
        DateTime convertedDate = date.toDateTime(DateTimeZone.forID(localTimeZoneId));
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter timeFormatterWithUSLocale = timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Reset the time to Current Time in Every Row Listed
     */
    void resetTimeStamp() {
        // Writing "current" makes every row follow the clock again; reading it back then yields
        // "current", so the header is computed for now. Callers redraw the list themselves.
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone", "current");
        sharedPrefEditor.commit();
        // If Time is set else based on current Time, Time zone Difference text is set.
        String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
        if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
            //Current Time in Current Zone as the Base Time zone
            dateTimeMomentSetInCurrentZone = getCurrentDateTimeInCurrentZone();
        }
        setTimeDifferenceText(dateTimeMomentSetInCurrentZone);
    }

    /**
     * setTimeDifferenceText method is used to calculate the time difference between the
     * base time and the set time.
     */
    void setTimeDifferenceText(String setTimeStampInCurrentZone) {
        // Expects "yyyy-MM-dd HH:mm:ss"; the seconds are never read, so the set time counts from
        // the start of its minute.
        StringTokenizer tokenizer = new StringTokenizer(setTimeStampInCurrentZone, " ");
        String yearField = tokenizer.nextToken();
        String fullTime = tokenizer.nextToken();
        StringTokenizer tokenizer1 = new StringTokenizer(yearField, "-");
        int year = Integer.parseInt(tokenizer1.nextToken());
        int month = Integer.parseInt(tokenizer1.nextToken());
        int date = Integer.parseInt(tokenizer1.nextToken());
        StringTokenizer tokenizer2 = new StringTokenizer(fullTime, ":");
        int hours = Integer.parseInt(tokenizer2.nextToken());
        int minutes = Integer.parseInt(tokenizer2.nextToken());
        // Finding the timestamp difference between set time and the current time in current zone
        DateTimeZone currentDateMomentTimeZone = DateTimeZone.getDefault();
        // Built in Joda-Time's default zone, the zone the moment is stored in.
        DateTime setDateTime = new DateTime(year, month, date, hours, minutes, currentDateMomentTimeZone);
        long millisValueOfTheSetDateTime = setDateTime.getMillis();
        long currentSystemTimeMillis = System.currentTimeMillis();
        long timeDifferenceInMillis = 0l;
        long hoursDifference = 0;
        long minutesDifference = 0;
        boolean setTimeIsAheadOfCurrentTime = false;
        boolean setTimeIsCurrentTimeItself = false;
        // Within 60 seconds either way counts as the current time; otherwise the direction decides
        // between the ahead and behind wording.
        if (millisValueOfTheSetDateTime > currentSystemTimeMillis) {
            if ((millisValueOfTheSetDateTime - currentSystemTimeMillis) < (60 * 1000)) {
                setTimeIsCurrentTimeItself = true;
            } else {
                setTimeIsAheadOfCurrentTime = true;
            }
            // The difference is kept as a positive number in both directions; the flag carries the
            // direction.
            timeDifferenceInMillis = millisValueOfTheSetDateTime - currentSystemTimeMillis;
        } else if (millisValueOfTheSetDateTime < currentSystemTimeMillis) {
            if ((currentSystemTimeMillis - millisValueOfTheSetDateTime) < (60 * 1000)) {
                setTimeIsCurrentTimeItself = true;
            } else {
                setTimeIsAheadOfCurrentTime = false;
            }
            timeDifferenceInMillis = currentSystemTimeMillis - millisValueOfTheSetDateTime;
        } else if (millisValueOfTheSetDateTime == currentSystemTimeMillis) {
            setTimeIsCurrentTimeItself = true;
        }
        // Under a minute both hours and minutes stay 0 (45,000 ms gives 0 minutes), so none of the
        // branches below match and this message remains.
        if (setTimeIsCurrentTimeItself) {
            firstLineOfTimeDiffText.setVisibility(View.GONE);
            secondLineOfTimeDiffText.setText("Time is set to current time");
        }
        // Splits the gap into whole hours and leftover minutes, minutes only when under an hour.
        // For example 2 h 30 min 20 s is 9,020,000 ms: 2 hours and a remainder of 1,820,000 ms,
        // which gives 30 minutes.
        if (timeDifferenceInMillis < (60 * 60 * 1000)) {
            minutesDifference = timeDifferenceInMillis / (60 * 1000);
        } else if (timeDifferenceInMillis >= (60 * 60 * 1000)) {
            hoursDifference = timeDifferenceInMillis / (60 * 60 * 1000);
            int remainder = (int) (timeDifferenceInMillis % (60 * 60 * 1000));
            // A remainder of exactly 60,000 ms does not pass this test, so it counts as 0 minutes
            // and only the hours are shown.
            if (remainder > (60 * 1000)) {
                minutesDifference = remainder / (60 * 1000);
            }

        }
        // The share button is shown whenever the set time is ahead, and when behind only if a
        // whole hour or minute separates the two.
        if (setTimeIsAheadOfCurrentTime) {
            shareTime.setVisibility(View.VISIBLE);
            // Plural wording is written first and replaced by the singular when minutes equal 1; 1
            // h 1 min ends as "1 hour and 1 minute", 3 h 1 min as "3 hours and 1 minute".
            if (hoursDifference > 0 && minutesDifference > 0) {
                if (hoursDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour and " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours and " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
                if (minutesDifference == 1) {
                    if (hoursDifference == 1) {
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour and " + minutesDifference + " minute");
                        secondLineOfTimeDiffText.setText("ahead of current time");
                    } else {
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours and " + minutesDifference + " minute");
                        secondLineOfTimeDiffText.setText("ahead of current time");
                    }
                }
            } else if (hoursDifference > 0 && minutesDifference == 0) {
                if (hoursDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
            } else if (hoursDifference == 0 && minutesDifference > 0) {
                if (minutesDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + minutesDifference + " minute");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
            }
        } else {
            // The behind branch mirrors the ahead one, with "behind current time" on the second
            // line.
            if (hoursDifference > 0 && minutesDifference > 0) {
                shareTime.setVisibility(View.VISIBLE);
                if (hoursDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour and " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("behind current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours and " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("behind current time");
                }
                if (minutesDifference == 1) {
                    if (hoursDifference == 1) {
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour and " + minutesDifference + " minute");
                        secondLineOfTimeDiffText.setText("behind current time");
                    } else {
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours and " + minutesDifference + " minute");
                        secondLineOfTimeDiffText.setText("behind current time");
                    }
                }
            } else if (hoursDifference > 0 && minutesDifference == 0) {
                shareTime.setVisibility(View.VISIBLE);
                if (hoursDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hour");
                    secondLineOfTimeDiffText.setText("behind current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + hoursDifference + " hours");
                    secondLineOfTimeDiffText.setText("behind current time");
                }
            } else if (hoursDifference == 0 && minutesDifference > 0) {
                shareTime.setVisibility(View.VISIBLE);
                if (minutesDifference == 1) {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + minutesDifference + " minute");
                    secondLineOfTimeDiffText.setText("behind current time");
                } else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to " + minutesDifference + " minutes");
                    secondLineOfTimeDiffText.setText("behind current time");
                }
            }
        }
        // Checked last, so an empty list ends with the "No Cities Added" message whatever the
        // difference was.
        TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(this);
        length = db.getFavoritesCount();
        if (length == 0) {
            firstLineOfTimeDiffText.setVisibility(View.GONE);
            secondLineOfTimeDiffText.setVisibility(View.VISIBLE);
            secondLineOfTimeDiffText.setText("No Cities Added");
        }
    }

    /**
     * deleteCity method is used to remove the city from the active city list based on the position clicked
     */
    private void deleteCity(int position) {
        // List positions start at 0 and database ids at 1, so position 2 deletes id 3.
        int indexToBeDeleted = position + 1;
        TimeZoneDatabaseHandler dbHandler = new TimeZoneDatabaseHandler(this);
        // The count is read before the delete, so the loop below reaches the last id that existed.
        int length = dbHandler.getFavoritesCount();
        dbHandler.deleteRecord(indexToBeDeleted);
        // Moves every later record down one id so ids stay 1 to count without gaps, which
        // setCityName and the share text rely on; with 4 records, deleting id 2 moves record 3 to
        // id 2 and record 4 to id 3.
        for (int i = indexToBeDeleted + 1; i <= length; i++) {
            FavoriteCityRecord record = dbHandler.getRecord(i);
            int recordId = record.getIndex();
            recordId = recordId - 1;
            record.setIndex(recordId);
            dbHandler.updateTheRecordAtGivenId(record, i);
        }
        dbHandler.close();
        // Starting a fresh instance and finishing this one rebuilds cityData, the adapter and the
        // per-row keys from the renumbered records.
        Intent intent = new Intent(TimeZoneConverter.this,
                TimeZoneConverter.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dialog for selecting a city or a time zone to be added into the database
     */
    public class SelectCityDialog extends Dialog {
        public Activity activity;

        public SelectCityDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // As in the activity, the title has to be removed before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.select_city_for_addcity);
                int width, height;
                // The display's pixel size becomes the dialog window's size, so the dialog fills
                // the screen.
                DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
                height = displaymetrics.heightPixels;
                width = displaymetrics.widthPixels;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(getWindow().getAttributes());
                layoutParams.width = width;
                layoutParams.height = height;
                getWindow().setAttributes(layoutParams);
                TabHost tabHost = (TabHost) findViewById(R.id.tabHostDialog);
                // A TabHost found by id needs setup before tabs can be added to it.
                tabHost.setup();
                TabHost.TabSpec specificationTab1 = tabHost.newTabSpec("tab1");
                specificationTab1.setIndicator("SEARCH CITY");
                specificationTab1.setContent(R.id.citylist);
                tabHost.addTab(specificationTab1);
                TabHost.TabSpec specificationTab2 = tabHost.newTabSpec("tab2");
                specificationTab2.setIndicator("SEARCH TIMEZONE");
                specificationTab2.setContent(R.id.zonelist);
                tabHost.addTab(specificationTab2);
                // The search lists are emptied because the two catalogue builders append to them;
                // without this, entries from an earlier opening would stay in front and a tapped
                // position would point at the wrong record.
                if (cityRecords != null) {
                    cityRecords.clear();
                }
                if (searchResult != null) {
                    searchResult.clear();
                }
                if (zoneRecords != null) {
                    zoneRecords.clear();
                }
                if (searchZoneResult != null) {
                    searchZoneResult.clear();
                }
                EditText searchText = (EditText) findViewById(R.id.searchcity);
                // Kept in the field so the item listeners can hide the keyboard from this view's
                // window.
                editText = searchText;
                final ListView cityList = (ListView) findViewById(R.id.citylist);
                final ListView zoneList = (ListView) findViewById(R.id.zonelist);
                cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideTheKeyboard(TimeZoneConverter.this, editText);
                        dismiss();
                        // searchResult holds the rows the city tab shows right now, so position
                        // indexes the tapped record.
                        selectedCityRecord = searchResult.get(position);
                        TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(context);
                        int length = db.getFavoritesCount();
                        // Appended after the last favourite: with 3 saved, the new record gets id
                        // 4.
                        int nextIndex = length + 1;
                        String cityName = selectedCityRecord.getCityName();
                        String countryName = selectedCityRecord.getCountryName();
                        String zoneID = selectedCityRecord.getTimeZoneId();
                        String zoneName = selectedCityRecord.getTimeZoneDisplayName();
                        // checking if the city has been already added in the list or not
                        boolean cityExists = db.checkCityExists(cityName);
                        if (cityExists) {
                            Toast.makeText(TimeZoneConverter.this, "The City has been already added in the list", Toast.LENGTH_SHORT).show();
                        } else {
                            db.addFavorite(new FavoriteCityRecord(nextIndex, cityName, countryName, zoneID, zoneName, 0));
                        }
                        db.close();
                        // setCityName reloads the favourites and redraws the list, whether or not
                        // a record was inserted.
                        aNewCityAdded = true;
                        setCityName();
                    }
                });
                zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideTheKeyboard(TimeZoneConverter.this, editText);
                        dismiss();
                        // searchZoneResult holds the rows the zone tab shows right now, so
                        // position indexes the tapped record.
                        selectedCityRecord = searchZoneResult.get(position);
                        TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(context);
                        int length = db.getFavoritesCount();
                        int nextIndex = length + 1;
                        String cityName = selectedCityRecord.getCityName();
                        String countryName = selectedCityRecord.getCountryName();
                        String zoneID = selectedCityRecord.getTimeZoneId();
                        String zoneName = selectedCityRecord.getTimeZoneDisplayName();
                        // checking if the city has been already added in the list or not
                        boolean cityExists = db.checkCityExists(cityName);
                        if (cityExists) {
                            Toast.makeText(TimeZoneConverter.this, "The Zone has been already added in the list", Toast.LENGTH_SHORT).show();
                        } else {
                            db.addFavorite(new FavoriteCityRecord(nextIndex, cityName, countryName, zoneID, zoneName, 0));
                        }
                        db.close();
                        aNewCityAdded = true;
                        setCityName();
                    }
                });
                searchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ((Filterable) cityList.getAdapter()).getFilter().filter(s);
                        ((Filterable) zoneList.getAdapter()).getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }
                });
                /*
                 * Methods to create list of countries and cities located, that shall be the base for the array adapter
                 * that is created next
                 */
                makeRecordsForAllCities();
                makeZoneRecordsForAllCities();
                // This adapter's list is the catalogue now held in cityRecords; later
                // reassignments of the field leave it unchanged.
                adapter = new CityListAdapter(TimeZoneConverter.this, R.layout.select_city, cityRecords);
                cityList.setAdapter(adapter);
                zoneAdapter = new ZoneListAdapter(TimeZoneConverter.this, R.layout.select_zone, zoneRecords);
                zoneList.setAdapter(zoneAdapter);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        private void hideTheKeyboard(Context context, EditText editText) {
            try {
                // Hides the soft keyboard opened for the search field, using the field's window
                // token.
                InputMethodManager inmgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inmgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Adapter for the list of cities in the select dialog.
     * Based on the characters entered it filters the cities by city name and country name.
     */
    public class CityListAdapter extends ArrayAdapter<ACityRecord> implements Filterable {
        /**
         * items is what the list shows and is replaced by each filter result; originalItems keeps
         * the full catalogue the filter searches; filteredItems is what an empty search brings
         * back, the same full list.
         */
        private ArrayList<ACityRecord> items;
        private ArrayList<ACityRecord> filteredItems;
        private ArrayList<ACityRecord> originalItems;

        public CityListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public CityListAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.filteredItems = items;
            this.originalItems = items;
        }

        /**
         * Counts items rather than the ArrayAdapter's own storage, so the list follows the last
         * filter result.
         */
        public int getCount() {
            return items.size();
        }

        public ACityRecord getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private ItemFilter filter;

        /**
         * One filter per adapter, created on first use.
         */
        public Filter getFilter() {
            if (filter == null)
                filter = new ItemFilter();
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled with the record at this position; otherwise a new row is
            // inflated and filled.
            View row = convertView;
            try {
                if (row == null) {
                    ACityRecord cityRecord = items.get(position);
                    try {
                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = li.inflate(R.layout.select_city, parent, false);
                        TextView cityName = (TextView) row.findViewById(R.id.cityname);
                        TextView countryName = (TextView) row.findViewById(R.id.countryname);
                        cityName.setText(cityRecord.getCityName());
                        countryName.setText(cityRecord.getCountryName());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    ACityRecord cityRecord = items.get(position);
                    TextView cityName = (TextView) row.findViewById(R.id.cityname);
                    TextView countryName = (TextView) row.findViewById(R.id.countryname);
                    cityName.setText(cityRecord.getCityName());
                    countryName.setText(cityRecord.getCountryName());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return row;
        }

        private class ItemFilter extends Filter {
            /**
             * Runs on the filter's worker thread and only builds a list; publishResults applies it
             * on the UI thread.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final ArrayList<ACityRecord> list = originalItems;

                int count = list.size();
                final ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(count);
                ACityRecord filterableString;
                // Four passes in order: city name starts with the text, country starts with it,
                // city contains it elsewhere, country contains it elsewhere, all lower-cased with
                // Locale.US. A record whose city and country both start with the text is added by
                // both prefix passes.
                if (constraint != null && constraint.length() != 0) {
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((filterableString.getCityName().toLowerCase(Locale.US)).startsWith(constraint.toString().toLowerCase(Locale.US))) {
                            newList.add(filterableString);
                        }

                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((filterableString.getCountryName().toLowerCase(Locale.US)).startsWith(constraint.toString().toLowerCase(Locale.US))) {
                            newList.add(filterableString);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((!filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) && (filterableString.getCityName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))) {
                            newList.add(filterableString);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((!filterableString.getCountryName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) && (filterableString.getCountryName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))) {
                            newList.add(filterableString);
                        }
                    }

                    results.values = newList;
                    results.count = newList.size();
                } else {
                    // Empty text brings back the full catalogue.
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }

                return results;
            }

            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                try {
                    // searchResult is pointed at the shown list, so a tap resolves to the record
                    // displayed at that position.
                    items = (ArrayList<ACityRecord>) results.values;
                    searchResult = items;
                    notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for the list of time zones in the select dialog.
     * Based on the characters entered it filters the zones by zone name and offset text,
     * padding a single digit offset after a sign with a zero.
     */
    public class ZoneListAdapter extends ArrayAdapter<ACityRecord> implements Filterable {
        /**
         * Same roles as in CityListAdapter: items is shown, originalItems is searched,
         * filteredItems is restored on empty text.
         */
        private ArrayList<ACityRecord> items;
        private ArrayList<ACityRecord> filteredItems;
        private ArrayList<ACityRecord> originalItems;

        public ZoneListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ZoneListAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.filteredItems = items;
            this.originalItems = items;
        }

        public int getCount() {
            return items.size();
        }

        public ACityRecord getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private ItemFilter filter;

        public Filter getFilter() {
            if (filter == null)
                filter = new ItemFilter();
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            try {
                if (row == null) {
                    ACityRecord cityRecord = items.get(position);
                    try {
                        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = li.inflate(R.layout.select_zone, parent, false);
                        TextView zoneName = (TextView) row.findViewById(R.id.zonename);
                        TextView cityName = (TextView) row.findViewById(R.id.cityname);
                        // The row shows the offset text kept in the record's country field and the
                        // zone name kept in its city field.
                        zoneName.setText(cityRecord.getCountryName());
                        cityName.setText(cityRecord.getCityName());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    ACityRecord cityRecord = items.get(position);
                    TextView zoneName = (TextView) row.findViewById(R.id.zonename);
                    TextView cityName = (TextView) row.findViewById(R.id.cityname);
                    zoneName.setText(cityRecord.getCountryName());
                    cityName.setText(cityRecord.getCityName());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return row;
        }

        private class ItemFilter extends Filter {
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final ArrayList<ACityRecord> list = originalItems;
                int count = list.size();
                final ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(count);
                ACityRecord filterableString;
                if (constraint != null && constraint.length() != 0) {
                    // Zone names are matched with the text as typed, lower-cased; only the offset
                    // matches below use newConstraint, which may have a zero inserted after a
                    // sign.
                    String charVal = constraint.toString().toLowerCase(Locale.US);
                    String newConstraint = constraint.toString().toLowerCase(Locale.US);
                    // A sign at the end of the text is followed by a space, which never matches the digit pattern
                    if ((constraint.toString().toLowerCase(Locale.US).contains("+")) && (constraint.length() == 2)) {
                        int valueAfterPlus = 0;
                        int indicate = charVal.indexOf("+");
                        Pattern integerPattern = Pattern.compile(INTEGER_PATTERN);
                        String compareChar = indicate + 1 < charVal.length() ? "" + charVal.charAt(indicate + 1) : " ";
                        Matcher matchInteger = integerPattern.matcher(compareChar);
                        boolean matchFound = matchInteger.matches();
                        if (matchFound) {
                            valueAfterPlus = Integer.parseInt("" + charVal.charAt(indicate + 1));
                            if (valueAfterPlus > 0) {
                                String prefix = charVal.substring(0, indicate + 1);
                                String middleChar = "0";
                                String suffix = charVal.substring(indicate + 1, charVal.length());
                                newConstraint = prefix + middleChar + suffix;
                            } else {
                                newConstraint = charVal;
                            }
                        }
                    } else if ((constraint.toString().toLowerCase(Locale.US).contains("+")) && (constraint.length() > 2)) {
                        // Longer text with a plus is padded only when the sign is followed by a
                        // nonzero digit and then a colon, so "+5:3" becomes "+05:3" while "+10"
                        // and "gmt+5" stay as typed.
                        int valueAfterPlus = 0;
                        int indicate = charVal.indexOf("+");
                        Pattern integerPattern = Pattern.compile(INTEGER_PATTERN);
                        String compareChar = indicate + 1 < charVal.length() ? "" + charVal.charAt(indicate + 1) : " ";
                        Matcher matchInteger = integerPattern.matcher(compareChar);
                        boolean matchFound = matchInteger.matches();
                        if (matchFound) {
                            valueAfterPlus = Integer.parseInt("" + charVal.charAt(indicate + 1));
                            String colonChar = indicate + 2 < charVal.length() ? "" + charVal.charAt(indicate + 2) : "";
                            if ((valueAfterPlus > 0) && (colonChar.equalsIgnoreCase(":"))) {
                                String prefix = charVal.substring(0, indicate + 1);
                                String middleChar = "0";
                                String suffix = charVal.substring(indicate + 1, charVal.length());
                                newConstraint = prefix + middleChar + suffix;
                            } else {
                                newConstraint = charVal;
                            }
                        } else {
                            newConstraint = charVal;
                        }
                    } else if ((constraint.toString().toLowerCase(Locale.US).contains("-")) && (constraint.length() == 2)) {
                        // Same two-character rule for a minus sign, so "-3" becomes "-03"; this is
                        // reached only when the text has no plus.
                        int valueAfterMinus = 0;
                        int indicate = charVal.indexOf("-");
                        Pattern integerPattern = Pattern.compile(INTEGER_PATTERN);
                        String compareChar = indicate + 1 < charVal.length() ? "" + charVal.charAt(indicate + 1) : " ";
                        Matcher matchInteger = integerPattern.matcher(compareChar);
                        boolean matchFound = matchInteger.matches();
                        if (matchFound) {
                            valueAfterMinus = Integer.parseInt("" + charVal.charAt(indicate + 1));
                            if (valueAfterMinus > 0) {
                                String prefix = charVal.substring(0, indicate + 1);
                                String suffix = charVal.substring(indicate + 1, charVal.length());
                                newConstraint = prefix + "0" + suffix;
                            } else {
                                newConstraint = charVal;
                            }
                        }
                    } else if ((constraint.toString().toLowerCase(Locale.US).contains("-")) && (constraint.length() > 2)) {
                        // Longer text with a minus follows the colon rule, so "-4:30" becomes
                        // "-04:30"; text holding both signs is handled by the plus rules above.
                        int valueAfterMinus = 0;
                        int indicate = charVal.indexOf("-");
                        Pattern integerPattern = Pattern.compile(INTEGER_PATTERN);
                        String compareChar = indicate + 1 < charVal.length() ? "" + charVal.charAt(indicate + 1) : " ";
                        Matcher matchInteger = integerPattern.matcher(compareChar);
                        boolean matchFound = matchInteger.matches();
                        if (matchFound) {
                            valueAfterMinus = Integer.parseInt("" + charVal.charAt(indicate + 1));
                            String colonChar = indicate + 2 < charVal.length() ? "" + charVal.charAt(indicate + 2) : "";
                            if ((valueAfterMinus > 0) && (colonChar.equalsIgnoreCase(":"))) {
                                String prefix = charVal.substring(0, indicate + 1);
                                String middleChar = "0";
                                String suffix = charVal.substring(indicate + 1, charVal.length());
                                newConstraint = prefix + middleChar + suffix;
                            } else {
                                newConstraint = charVal;
                            }
                        } else {
                            newConstraint = charVal;
                        }
                    }
                    // Four passes in order: zone name starts with the text, zone name contains it
                    // elsewhere, offset text starts with newConstraint, offset text contains it
                    // elsewhere.
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((filterableString.getCityName().toLowerCase(Locale.US)).startsWith(constraint.toString().toLowerCase(Locale.US))) {
                            newList.add(filterableString);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((!filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) && (filterableString.getCityName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))) {
                            newList.add(filterableString);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((filterableString.getCountryName().toLowerCase(Locale.US)).startsWith(newConstraint)) {
                            newList.add(filterableString);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if ((!filterableString.getCountryName().toLowerCase(Locale.US).startsWith(newConstraint)) && (filterableString.getCountryName().toLowerCase(Locale.US).contains(newConstraint))) {
                            newList.add(filterableString);
                        }
                    }

                    results.values = newList;
                    results.count = newList.size();
                } else {
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
                return results;
            }

            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                try {
                    // searchZoneResult follows the shown list, so the zone tap reads the record at
                    // the tapped position.
                    items = (ArrayList<ACityRecord>) results.values;
                    searchZoneResult = items;
                    notifyDataSetChanged();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the city catalogue in cityRecords and appends the same records, in the same order,
     * to searchResult, so unfiltered positions line up. Two fixed entries come first: the device's
     * own zone, labelled with the yourlocation string and showing "(zone id,short name)" as its
     * country, then "UTC/GMT Time" on Etc/UTC.
     */
    public void makeRecordsForAllCities() {
        try {
            /*
              With the Values of city name, country name, timezone id and area name, the array list city Records
               are created and added into the list which is used in the array adapter cityadapter.

            */
            cityRecords = new ArrayList<ACityRecord>();
            TimeZone currentTimeZone = java.util.TimeZone.getDefault();
            String currentTimeZoneID = currentTimeZone.getID();
            String zuluTimeZoneId = "Etc/UTC";
            // For the current time zone of the device
            ACityRecord cityRecordLocation = new ACityRecord();
            cityRecordLocation.setcityName(context.getString(R.string.yourlocation));
            TimeZone currentZone = java.util.TimeZone.getDefault();
            String currentZoneId = currentZone.getID();
            String currentZoneName = currentZone.getDisplayName(false, TimeZone.SHORT);
            cityRecordLocation.setCountryName("(" + currentZoneId + "," + currentZoneName + ")");
            cityRecordLocation.setTimeZoneId(currentTimeZoneID);
            cityRecords.add(cityRecordLocation);
            searchResult.add(cityRecordLocation);
            // Timezone records
            // The record for the entry UTC/GMT Time
            ACityRecord cityRecordZulu = new ACityRecord();
            cityRecordZulu.setcityName("UTC/GMT Time");
            cityRecordZulu.setCountryName("GMT +0:00");
            cityRecordZulu.setTimeZoneId(zuluTimeZoneId);
            cityRecords.add(cityRecordZulu);
            searchResult.add(cityRecordZulu);
            Context context = getApplicationContext();
                /*
                 Fetching the details of Countries and their Cities
                 Fetching the details of City name, abbr. text of zone,
                 */
            InputStream instream = context.getResources().openRawResource(
                    R.raw.cities_finaloriginal_new);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                // A line with fewer than four fields makes nextToken throw NoSuchElementException,
                // which the IOException catch here does not take; it reaches the catch in
                // SelectCityDialog.onCreate instead.
                while ((line = buffreader.readLine()) != null) {
                    // Each line is split on commas into city, zone id, country and zone display
                    // name, each trimmed, so a comma inside a name would shift the fields.
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    ACityRecord record = new ACityRecord();
                    record.setcityName((tokenizer.nextToken()).trim());
                    record.setTimeZoneId((tokenizer.nextToken()).trim());
                    record.setCountryName((tokenizer.nextToken()).trim());
                    record.setTimeZoneDisplayName((tokenizer.nextToken()).trim());
                    cityRecords.add(record);
                    searchResult.add(record);
                }
                buffreader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the zone catalogue the same way into zoneRecords and searchZoneResult: the device
     * zone entry, showing only its short zone name, then the UTC entry, then one record per line
     * of the time zone resource.
     */
    public void makeZoneRecordsForAllCities() {
        try {
                /*
                  With the Values of zone name, offset text and zone display name, the array list zone Records
                   are created and added into the list which is used in the array adapter zoneAdapter.

                */
            zoneRecords = new ArrayList<ACityRecord>();
            TimeZone currentTimeZone = java.util.TimeZone.getDefault();
            String currentTimeZoneID = currentTimeZone.getID();
            String zuluTimeZoneId = "Etc/UTC";
            // For the current time zone of the device
            ACityRecord cityRecordLocation = new ACityRecord();
            cityRecordLocation.setcityName(context.getString(R.string.yourlocation));
            TimeZone currentZone = java.util.TimeZone.getDefault();
            currentZone.getID();
            String currentZoneName = currentZone.getDisplayName(false, TimeZone.SHORT);
            cityRecordLocation.setCountryName("" + currentZoneName);
            cityRecordLocation.setTimeZoneId(currentTimeZoneID);
            zoneRecords.add(cityRecordLocation);
            searchZoneResult.add(cityRecordLocation);
            // Timezone records
            // The record for the entry UTC/GMT Time
            ACityRecord cityRecordZulu = new ACityRecord();
            cityRecordZulu.setcityName("UTC/GMT Time");
            cityRecordZulu.setCountryName("GMT +0:00");
            cityRecordZulu.setTimeZoneId(zuluTimeZoneId);
            zoneRecords.add(cityRecordZulu);
            searchZoneResult.add(cityRecordZulu);
                /*
                 Fetching the details of the time zones,
                 the zone name is used as its time zone id
                 */
            Context context = getApplicationContext();
            InputStream instream = context.getResources().openRawResource(
                    R.raw.timezones_finaloriginal_new);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    StringTokenizer tokenizer = new StringTokenizer(line, ",");
                    ACityRecord record = new ACityRecord();
                    // Three fields per line: the first is both the shown name and the zone id that
                    // a picked favourite later passes to DateTimeZone.forID, the second is the
                    // offset text the filter pads for, the third is the display name.
                    record.setcityName((tokenizer.nextToken()).trim());
                    String timeZoneId = record.getCityName();
                    record.setTimeZoneId(timeZoneId);
                    record.setCountryName((tokenizer.nextToken()).trim());
                    record.setTimeZoneDisplayName((tokenizer.nextToken()).trim());
                    zoneRecords.add(record);
                    searchZoneResult.add(record);
                }
                buffreader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
