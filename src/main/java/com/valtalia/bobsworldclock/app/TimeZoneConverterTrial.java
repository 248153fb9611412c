/*
 * Shows a trial version of a time-zone converter. Each favorite city from the database is listed
 * with its time, date and zone for one shared moment, and tapping a row's time or date lets the
 * user move that moment. The moment is kept in default shared preferences under
 * "dateTimeMomentSetInCurrentZone", either as a device-zone "yyyy-MM-dd HH:mm:ss" string or as the
 * word "current" for live time; the rows, the header difference text and the share message are all
 * derived from it. setCityName loads favorites into cityData, createCityList turns them into
 * records on a worker thread, and returnResult hands them to OrderAdapter on the UI thread, whose
 * getView stores each row's zone and local timestamp for updateTimestamp. In-app billing unlocks
 * the full converter, and a trial-days countdown is worked out from a stored millisecond value.
 */
package com.valtalia.bobsworldclock.app;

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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.util.IabHelper;
import com.valtalia.bobsworldclock.util.IabResult;
import com.valtalia.bobsworldclock.util.Inventory;
import com.valtalia.bobsworldclock.util.Purchase;
import com.valtalia.bobsworldclockWidget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This is an Activity Class which displays the cities and respective time along with date.
 * The list of cities displayed here is the list provided by user. The time can be changed 
 * at the top and the city list changes next to it.
 *
 */
public class TimeZoneConverterTrial extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    String selectedZoneId;
    String selectedZoneName;
    /**
     * Both are overwritten with the device's current hour and minute each time a picker opens;
     * inside onTimeSet the parameter named minute shadows this field.
     */
    private int hour;
    private int minute;
    TextView firstLineOfTimeDiffText;
    TextView secondLineOfTimeDiffText;
    RelativeLayout timePickerLayout;
    RelativeLayout datePickerLayout;
    Button shareTime;
    Button deleteRows;
    Button addCityButton;
    RelativeLayout threeDotMenuHome;
    Button resetTime;
    String nameOfSelectedCity;
    TextView cityNameLabel;
    TextView cityNameText;
    TextView countryNameText;
    Context context;
    ACityRecord selectedCityRecord;
    ListView cityList;
    /**
     * Public and static, so code outside this instance can read or change the label; onCreate
     * writes the remaining trial days into it.
     */
    public static TextView daysLeft;
    /**
     * Stays 0 when the trial window has passed, and also when storage permission still has to be
     * requested, because that branch never assigns it.
     */
    private int numberOfDaysLeftForExpiry=0;
    /**
     * Product id passed to the purchase flow and compared with the SKU of the returned purchase;
     * consumeItem looks up the same id, written out there as a literal.
     */
    static final String ITEM_SKU_CODE = "com.valtalia.bobstimeconverter";
    private static final int REQUEST_WRITE_PERMISSION = 786;
    IabHelper iabHelper;
    RelativeLayout citySelectionArea;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Runnable viewOrders;
    /**
     * One row per favorite: [0] city name, [1] time-zone id, [2] country name, [3] zone display
     * name. It starts with 100 rows, and setCityName replaces it with an exactly sized array only
     * when the favorites count exceeds that. Rows at index length and beyond may hold stale data
     * and are never read.
     */
    public String cityData[][] = new String[100][4];
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted to it run
     * there; onDestroy removes everything posted to it.
     */
    final Handler handler=new Handler();

    boolean trialExpired;
    boolean notPurchased = true;

    SharedPreferences.Editor sharedPrefEditor;
    /**
     * Static count of favorites, rewritten from the database by setCityName, onCreate and
     * setTimeDifferenceText. getOrders reads it on a worker thread to know how many cityData rows
     * are valid.
     */
    public static int length = 0;
    SharedPreferences appPreferencesMemory;
    SharedPreferences preferencesMemory;
    boolean firstEntry;
    Button purchaseIt;
    public static String decryptedKey;
    String nameOfSelectedCountry="";
    ArrayList<ACityRecord> searchResult = new ArrayList<>();

    public NotificationManager purchaseNotificationManager;
    public Notification purchaseNotification;

    OrderAdapter orderAdapter;
    static final int NUMBEROFCITIES = 1851;
    SharedPreferences timeZoneConverter;
    SharedPreferences timeZoneConverterContext;
    /**
     * Replaced by getOrders on the worker thread and read by returnResult on the UI thread. The
     * adapter keeps the list createCityList gave it when it was first built, so new rows reach the
     * screen only through returnResult's clear-and-add.
     */
    private ArrayList<ACityRecord> cityRecords = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default preferences hold the shared moment, the per-row "timestamp" and "zoneof" keys,
        // the city count and the reinstall flag; the editor below writes to the same store.
        preferencesMemory = PreferenceManager.getDefaultSharedPreferences(this);

        sharedPrefEditor = preferencesMemory.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        // requestWindowFeature has to run before setContentView, or the platform throws, which is
        // why it comes before the layout is set inside the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception thrown during setup is only printed. A failure part way through leaves the
        // listeners after it unset and the refresh timer unregistered.
        try {
            setContentView(R.layout.time_zone_converter);
            setTheme(R.style.AppCompatTheme);
            shareTime = (Button) findViewById(R.id.share_time);
            deleteRows = (Button) findViewById(R.id.delete_rows);
            resetTime = (Button) findViewById(R.id.reset_time_button);
            threeDotMenuHome = (RelativeLayout) findViewById(R.id.threeDotMenuLayout);

            // The three-dot area opens the help page rather than a popup menu.
            threeDotMenuHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent helpPageIntent = new Intent(TimeZoneConverterTrial.this, ConverterToolHelpPage.class);
                    startActivity(helpPageIntent);
                }
            });
            shareTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareFormattedTextToSend();
                }
            });
            // Reset stores "current", updates the header, and then createCityList re-reads the
            // favorites so every row is drawn again against the live time.
            resetTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTimeStamp();
                    createCityList();
                }
            });
            // In the trial, deleting rows only shows a purchase prompt. The positive button does
            // nothing; the negative one opens LauncherActivity with FLAG_ACTIVITY_CLEAR_TOP and
            // finishes this activity, so back does not return here.
            deleteRows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimeZoneConverterTrial.this);
                    alertDialogBuilder.setMessage("Please purchase the tool to unlock this feature. During the trial, only the cities added in \"Favorites\" page will be displayed here");
                    alertDialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.go_to_favourites_page, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(TimeZoneConverterTrial.this, LauncherActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            // Whether this hidden file exists in the external storage directory decides the
            // reinstall flag below; its contents are not read here.
            File file = new File(Environment.getExternalStorageDirectory() + "/BobsWorldClock/" + ".PreferenceData.txt");
            String part1Base64EncodedPublicKey="YOUR_BASE64_PUBLIC_KEY_PART_1";
            String part4Base64EncodedPublicKey="YOUR_BASE64_PUBLIC_KEY_PART_4";
            String part2Base64EncodedPublicKey="YOUR_BASE64_PUBLIC_KEY_PART_2";
            String part3Base64EncodedPublicKey="YOUR_BASE64_PUBLIC_KEY_PART_3";
            // The parts are joined in the order 1, 2, 3, 4, not in the order they are declared,
            // and IabHelper receives the joined key.
            String base64EncodedPublicKey=part1Base64EncodedPublicKey+part2Base64EncodedPublicKey+part3Base64EncodedPublicKey+part4Base64EncodedPublicKey;
            iabHelper = new IabHelper(context, base64EncodedPublicKey);
            // The setup result arrives through this listener. A failed setup is only logged; later
            // purchase calls still go through the same helper.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e("IAB setup failure", "There was a problem in in-app billing set up");
                    }
                    Log.e("IAB setup success", "IAB is set up successfully");
                }
            });
            // A missing file sets startTrialOnReinstall to true and commits it at once; an
            // existing file leaves the flag as it was.
            if (!file.exists()) {
                sharedPrefEditor.putBoolean("startTrialOnReinstall", true);
                sharedPrefEditor.commit();
            }
            cityList = (ListView) findViewById(android.R.id.list);
            // setCityName fills cityData and calls createCityList, which builds orderAdapter. This
            // must happen before the 7-second refresh below dereferences the adapter.
            setCityName();

            preferencesMemory = PreferenceManager
                    .getDefaultSharedPreferences(context);
            sharedPrefEditor = preferencesMemory.edit();
            // Reading "citycount" and writing it back unchanged makes sure the key exists, with 0
            // on first use. length is then overwritten with the database count further down.
            length = preferencesMemory.getInt("citycount", 0);
            sharedPrefEditor.putInt("citycount", length);
            sharedPrefEditor.commit();
            citySelectionArea = (RelativeLayout) findViewById(R.id.header);
            firstLineOfTimeDiffText = (TextView) findViewById(R.id.first_line);
            secondLineOfTimeDiffText = (TextView) findViewById(R.id.second_line);
            addCityButton = (Button) findViewById(R.id.addbutton);
            daysLeft=(TextView)findViewById(R.id.days_left);
            // The stored value is treated as a millisecond timestamp. timeDiff is the time elapsed
            // since it, and 86400000 ms is one day.
            long daysStoredInFile= MethodFactory.getDaysLeftForExpiryFromFile();
            long timeDiff=System.currentTimeMillis()-daysStoredInFile;
            //this is for 1st day
            if(timeDiff<86400000&&timeDiff>0) {
                numberOfDaysLeftForExpiry=5;
            }
            //this is for 2nd day
            else if(timeDiff>8640000&&timeDiff<172800000){
                numberOfDaysLeftForExpiry=4;
            }
            //this is for 3rd day
            else if(timeDiff>172800000&&timeDiff<259200000){
                numberOfDaysLeftForExpiry=3;
            }
            //this is for 4th day
            else if(timeDiff>259200000&&timeDiff<345600000){
                numberOfDaysLeftForExpiry=2;
            }
            //this is for 5th day
            else if(timeDiff>345600000&&timeDiff<432000000){
                numberOfDaysLeftForExpiry=1;
            }
            else {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        numberOfDaysLeftForExpiry=0;
                        MethodFactory.storeDataInExternalTextFile(1000L);

                    } else {
                        // Without the grant, write and then read permission are requested, both
                        // with request code 1. The count keeps its initial 0 and nothing is stored
                        // on this pass.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }else{
                    numberOfDaysLeftForExpiry=0;
                    MethodFactory.storeDataInExternalTextFile(1000L);
                }
            }
            // The label is set on every branch, so with permission still pending it shows "0 days
            // left in Trial".
            daysLeft.setText(numberOfDaysLeftForExpiry+" days left in Trial");

            setCityName();
            // "current", compared without regard to case, stands for the live time and is expanded
            // to the present device-zone timestamp before use; any other value is a moment the
            // user has chosen.
            String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
            if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                dateTimeMomentSetInCurrentZone=getCurrentDateTimeInCurrentZone();
            }
            setTimeDifferenceText(dateTimeMomentSetInCurrentZone);
            // With no favorites, the header shows "No Cities Added" in place of a time difference
            // and hides the first line, overriding what setTimeDifferenceText has just written.
            DatabaseHandler db1=new DatabaseHandler(this);
            length = db1.getFavoritesCount();
            if(length==0){
                firstLineOfTimeDiffText.setVisibility(View.GONE);
                secondLineOfTimeDiffText.setVisibility(View.VISIBLE);
                secondLineOfTimeDiffText.setText("No Cities Added");
            }
            // A row tap only stores the row's time and date areas in fields; the pickers are
            // opened by the listeners that getView attaches to those areas.
            cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                        long arg3) {
                    timePickerLayout=(RelativeLayout)view.findViewById(R.id.time_center_layout);
                    datePickerLayout=(RelativeLayout)view.findViewById(R.id.right_area);
                }
            });

            // Adding a city is locked in the trial in the same way as deleting rows: the same
            // prompt, with a negative button leading to the favorites page.
            addCityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimeZoneConverterTrial.this);
                    alertDialogBuilder.setMessage("Please purchase the tool to unlock this feature. During the trial, only the cities added in \"Favorites\" page will be displayed here");
                    alertDialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.go_to_favourites_page, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(TimeZoneConverterTrial.this, LauncherActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            purchaseIt=(Button)findViewById(R.id.purchase_it);
            purchaseIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 10001 comes back through onActivityResult, which passes it to
                    // iabHelper. "mypurchasetoken" is the extra data string handed to the purchase
                    // flow.
                    iabHelper.launchPurchaseFlow(TimeZoneConverterTrial.this, ITEM_SKU_CODE, 10001, mPurchaseFinishedListener, "mypurchasetoken");
                }
            });
            // Redraws every row each 7000 ms, so rows drawn from live time follow the clock. The
            // runnable reposts itself, and only onDestroy's removeCallbacksAndMessages stops it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    orderAdapter.notifyDataSetChanged();
                    handler.postDelayed(this, 7000);
                }
            }, 7000);

        }catch(Exception e1){
            e1.printStackTrace();
        }
    }

    /**
     * XORs each character with a repeating three-character key: index 0 uses 'X', index 1 'Y',
     * index 2 'Z', and index 3 'X' again. XOR is its own inverse, so passing the output back in
     * restores the input.
     */
    private String encryptDecrypt(String inputString) {
        char[] XORkey = { 'X', 'Y', 'Z' };
        StringBuilder output = new StringBuilder();

        for (int i = 0; i < inputString.length(); i++) {
            output.append((char) (inputString.charAt(i) ^ XORkey[i % XORkey.length]));
        }

        return output.toString();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handleActivityResult returns true when the result belongs to the purchase flow it
        // started. Only results it does not claim reach the framework's default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Receives the outcome of the purchase flow launched by purchaseIt. Any exception, such as a
     * null purchase, is only printed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                // A failed result shows a toast and stores nothing, so the user stays in the trial
                // screen.
                if (result.isFailure()) {
                    Log.d("failure result on purchase finish", "true" + "\n" + result);
                    Toast.makeText(getApplicationContext(), "Sorry! The purchase was not successful or it was cancelled", Toast.LENGTH_SHORT).show();
                } else if (purchase.getSku().equals(ITEM_SKU_CODE)) {
                    SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("App_Prefs", 0);
                    SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                    sharedPrefsEditor.putString("converter_tool_purchased", "purchased");
                    sharedPrefsEditor.commit();
                    Toast toast=Toast.makeText(TimeZoneConverterTrial.this, "The purchase was successful.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    // Resetting the shared moment to "current" makes the full converter open on
                    // live time rather than on a moment chosen here. finish keeps the trial screen
                    // off the back stack.
                    sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone","current");
                    sharedPrefEditor.commit();
                    Intent intent = new Intent(TimeZoneConverterTrial.this, TimeZoneConverter.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        };
    /**
     * Consumption is a two-step asynchronous chain: the inventory query finishes in
     * mReceivedInventoryListener, which then starts consumeAsync, and that result arrives in
     * mConsumeFinishedListener.
     */
    public void consumeItem() {
        iabHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener= new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d("failure onQueryInventoryFinished Trial", "#" + "\n" + result);
            } else {

                // Consumption is requested for the purchase held under the same product id as
                // ITEM_SKU_CODE; a failed query is only logged and nothing is consumed.
                iabHelper.consumeAsync(inventory.getPurchase("com.valtalia.bobstimeconverter"), mConsumeFinishedListener);
            }
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener=new IabHelper.OnConsumeFinishedListener() {
        // Success only shows a toast and failure is only logged; neither changes the stored
        // purchase flag.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Toast toast=Toast.makeText(TimeZoneConverterTrial.this, "Successfully purchased the item", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            } else {
                Log.d("error in consuming the item", "true");
            }

        }
    };
    /**
     * Reads every favorite by 1-based record id, from 1 to count, into cityData, growing the array
     * when the count exceeds its rows. It then closes the database and calls createCityList, so
     * the list is rebuilt from the new rows. getRecord is called four times per row, once for each
     * column.
     */
    private void setCityName() {
        DatabaseHandler db=new DatabaseHandler(this);
        length = db.getFavoritesCount();
        if (length > cityData.length) {
            cityData = new String[length][4];
        }
        for (int i = 0; i < length; i++) {
            cityData[i][0] = db.getRecord(i + 1).getCityName();
            cityData[i][1] = db.getRecord(i + 1).getTimeZoneId();
            cityData[i][2] = db.getRecord(i + 1).getCountryName();
            cityData[i][3] = db.getRecord(i + 1).getTimeZoneName();
        }
        db.close();
        createCityList();
    }
    /**
     * Remembers the adapter position it was created for, so the time picker knows which row's
     * stored "timestamp" and "zoneof" keys to edit.
     */
    class TimeAreaClickListener implements View.OnClickListener{
        int position;

        public TimeAreaClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            showTimePicker(position);
        }
    }
    /**
     * Same as TimeAreaClickListener, but for the date area of a row, opening the date picker for
     * that position.
     */
    class DateAreaClickListener implements View.OnClickListener{
        int position;

        public DateAreaClickListener(int position) {
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            showDatePicker(position);

        }
    }
    /**
     * The dialog opens on the device's current time, not on the row's shown time, and uses 12-hour
     * mode (the final false). The chosen hour and minute replace only the time part of that row's
     * stored timestamp, and notifyAdapter then redraws all rows from the new shared moment.
     */
    protected void showTimePicker(final int position) {
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get((Calendar.HOUR_OF_DAY));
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
     * Opens on today's date in the device zone. The chosen date replaces only the date part of the
     * row's stored timestamp and keeps its hour and minute.
     */
    protected void showDatePicker(final int position){
        final Calendar calendar = Calendar.getInstance();
        hour = calendar.get((Calendar.HOUR_OF_DAY));
        minute = calendar.get(Calendar.MINUTE);
        final int year=calendar.get(Calendar.YEAR);
        final int monthOfYear=calendar.get(Calendar.MONTH);
        final int dateOfMonth=calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dateOfMonth) {
                updateTimestamp(position,year,monthOfYear,dateOfMonth);
                notifyAdapter();
            }
        },year,monthOfYear,dateOfMonth);
        datePickerDialog.show();

    }

    /**
     * Each call starts a new, empty record list; the adapter is created and attached only once.
     * The records are then built off the UI thread, and returnResult shows them.
     */
    private void createCityList() {
        cityRecords = new ArrayList<>();
        if(orderAdapter==null) {
            orderAdapter = new OrderAdapter(context, R.layout.list_row, cityRecords);
            cityList.setAdapter(orderAdapter);
        }
        viewOrders = new Runnable() {
            @Override
            public void run() {

                getOrders();

            }
        };

        try {
            // getOrders touches no views itself and hands its result back through runOnUiThread,
            // because adapter changes have to happen on the UI thread.
            Thread thread = new Thread(null, viewOrders, "MagentoBackground");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


        /**
         * Runs on the UI thread. It replaces the adapter's rows with the new records one by one,
         * then recomputes the header for the shared moment. With an empty record list it changes
         * nothing, leaving the previous rows and header as they were.
         */
        private Runnable returnResult = new Runnable() {
            @Override
            public void run() {

                if (cityRecords != null && cityRecords.size() > 0) {

                    orderAdapter.clear();
                    for (int i = 0; i < cityRecords.size(); i++) {
                        orderAdapter.add(cityRecords.get(i));
                    }
                    String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
                    if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                        dateTimeMomentSetInCurrentZone=getCurrentDateTimeInCurrentZone();
                    }
                    setTimeDifferenceText(dateTimeMomentSetInCurrentZone);
                }
            }

        };

    /**
     * Builds one ACityRecord per valid cityData row, then publishes the list through the
     * cityRecords field before posting returnResult. Any exception is printed and nothing is
     * posted.
     */
    private void getOrders() {
        try {
            ArrayList<ACityRecord> records = new ArrayList<ACityRecord>();
            for (int i = 0; i < length; i++) {
                ACityRecord record = new ACityRecord();
                record.setcityName(cityData[i][0]);
                record.setTimeZoneId(cityData[i][1]);
                record.setCountryName(cityData[i][2]);
                record.setTimeZoneDisplayName(cityData[i][3]);
                records.add(record);
            }
            cityRecords = records;
            runOnUiThread(returnResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the present instant in the default zone as "yyyy-MM-dd HH:mm:ss", the layout every
     * parser in this class expects; this is what the "current" value expands to.
     */
    String getCurrentDateTimeInCurrentZone(){
        DateTime thisMoment = new DateTime();
        //for DateTime format.
        String pattern = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        return formatter.print(thisMoment);
    }

    /**
     * Parses the moment as wall time in the device's default zone, converts it to the same instant
     * in zoneID, and prints it as 12-hour "hh:mm". For example, with the device on UTC, a moment
     * at 14:30:00 and zone "Asia/Kolkata", the instant becomes 20:00 there and the result is
     * "08:00".
     */
    String getTimeText(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("hh:mm");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Same conversion as getTimeText, but prints only the US-English half-day marker; the example
     * there gives "PM".
     */
    String getAmPmText(String moment, String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("a");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Same conversion, printing the short US-English month name for the city's local date, which
     * can differ from the device's date near midnight.
     */
    String getMonthText(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("MMM");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Same conversion, printing the short US-English weekday name of the city's local date.
     */
    String getDayText(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));
        MethodFactory.returnDayText(zoneID);

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("EEE");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Same conversion, printing the city's two-digit day of month; it also serves as the day part
     * of the timestamps built in getView and the share text.
     */
    String getDateText(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));
        MethodFactory.returnDayText(zoneID);

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("dd");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Same conversion, printing the four-digit year of the city's local date.
     */
    String getYearText(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));
        MethodFactory.returnDayText(zoneID);

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("yyyy");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Redraws every visible row; each getView call reads the shared moment again, so a newly saved
     * moment reaches all rows.
     */
    void notifyAdapter(){
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Same conversion, printing the two-digit month number 01 to 12 that the stored timestamps
     * use, as opposed to getMonthText's name.
     */
    String getMonthNumber(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("MM");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Same conversion, printing 24-hour "HH:mm:ss"; with the year, month number and day it makes
     * the timestamp layout that updateTimestamp and prepareFormattedTextToSend parse.
     */
    String getTimeTextInHHForm(String moment,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (localTimeZoneId);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(moment);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(zoneID));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("HH:mm:ss");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }

    /**
     * Draws one list row per ACityRecord from the shared moment, and records each row's zone and
     * local timestamp in preferences for the pickers. The context menu callback is empty.
     */
    public class OrderAdapter extends ArrayAdapter<ACityRecord> implements View.OnCreateContextMenuListener {
        int currentTimeFormatSet;
        private ArrayList<ACityRecord> items;
        Context context;
        public OrderAdapter(Context context, int textViewResourceId,
                            ArrayList<ACityRecord> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {

        }
        /**
         * Reads the shared moment on every call, so notifyDataSetChanged alone is enough to show a
         * new moment or the advancing live time.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View rowView = null;
            View listViewRow = null;
            String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
            if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                dateTimeMomentSetInCurrentZone=getCurrentDateTimeInCurrentZone();
            }
            ACityRecord cityRecord = items.get(position);

            try {
                // rowView starts as null, so this branch runs on every call: each row is inflated
                // afresh and convertView is not used.
                if (rowView == null) {
                    LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    listViewRow = (RelativeLayout) inflator.inflate(R.layout.list_row, parent, false);
                    DateTime dateTime1 = MethodFactory.getDateTimeObject(cityRecord.getTimeZoneId());
                    MethodFactory.getDateInTimeZone(dateTime1, "");
                    final int hourInSelectedZone1 = dateTime1.getHourOfDay();
                    final int minuteInSelectedZone1 = dateTime1.getMinuteOfHour();

                    final RelativeLayout timeArea = (RelativeLayout) listViewRow.findViewById(R.id.time_center_layout);
                    RelativeLayout dateArea=(RelativeLayout)listViewRow.findViewById(R.id.right_area);
                    // The position is bound into each listener, which is how a later picker choice
                    // finds this row's stored keys.
                    timeArea.setOnClickListener(new TimeAreaClickListener(position));
                    dateArea.setOnClickListener(new DateAreaClickListener(position));

                    TextView cityName = (TextView) listViewRow.findViewById(R.id.cityname);
                    TextView txtYear = (TextView) listViewRow.findViewById(R.id.txtYear);
                    cityName.requestFocus();
                    cityName.setSelected(true);
                    cityName.setText(cityRecord.getCityName().toUpperCase());
                    TextView countryName = (TextView) listViewRow.findViewById(R.id.countryname);
                    countryName.setText(cityRecord.getCountryName().trim().toUpperCase());
                    TextView timeZone= (TextView) listViewRow.findViewById(R.id.time_zone);
                    timeZone.setText(cityRecord.getTimeZoneDisplayName());
                    TextView timeText = (TextView) listViewRow.findViewById(R.id.time);
                    // returnLagTime's result has to parse as a float. Anything else throws
                    // NumberFormatException, which the catch below prints, returning the row only
                    // partly filled.
                    Float lagtime = Float.parseFloat(MethodFactory.returnLagTime(cityRecord.getTimeZoneId()));
                    if (lagtime < 0) {
                        Float extraTime = -lagtime;
                    } else if (lagtime > 0) {
                    }
                    TextView amOrPm = (TextView) listViewRow.findViewById(R.id.time_format);
                    TextView date = (TextView) listViewRow.findViewById(R.id.date);
                    TextView month = (TextView) listViewRow.findViewById(R.id.month);
                    String dateText = MethodFactory.returnDateText(cityRecord.getTimeZoneId());
                    String zoneID = cityRecord.getTimeZoneId();
                    String gmtOffset = MethodFactory.getGMTOffset(zoneID);
                    // Every text field is derived from the same shared moment converted into this
                    // row's zone, so all rows show one instant.
                    String timeTxt = getTimeText(dateTimeMomentSetInCurrentZone, zoneID);
                    timeText.setText(timeTxt);
                    amOrPm.setText(getAmPmText(dateTimeMomentSetInCurrentZone, zoneID).toUpperCase(Locale.US));
                    date.setText(getDateText(dateTimeMomentSetInCurrentZone, zoneID));
                    month.setText(getMonthText(dateTimeMomentSetInCurrentZone, zoneID));
                    txtYear.setText(getYearText(dateTimeMomentSetInCurrentZone, zoneID));
                    String year = getYearText(dateTimeMomentSetInCurrentZone, zoneID);
                    String monthNumber = getMonthNumber(dateTimeMomentSetInCurrentZone, zoneID);
                    String dateNumber = getDateText(dateTimeMomentSetInCurrentZone, zoneID);
                    String timeInHHForm = getTimeTextInHHForm(dateTimeMomentSetInCurrentZone, zoneID);
                    // Builds this row's local time in the stored layout. With the example from
                    // getTimeText, the time part is "20:00:00", preceded by the city's year, month
                    // number and day. The two keys below are what updateTimestamp reads for the
                    // tapped position, and commit writes them before the method returns.
                    String timestamp = year + "-" + monthNumber + "-" + dateNumber + " " + timeInHHForm;
                    sharedPrefEditor.putString("timestamp" + position, timestamp);
                    sharedPrefEditor.putString("zoneof" + position, zoneID);
                    sharedPrefEditor.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return listViewRow;
        }
    }

    /**
     * Replaces the time part of a row's stored timestamp with the picked values, converts the
     * result back to the device zone, and saves it as the shared moment. Hour and minute are not
     * zero-padded: picking 9:05 on a row dated Y-M-D gives "Y-M-D 9:5:00".
     */
    void updateTimestamp(int position,int hourOfDay,int minute){
        // Falls back to "Asia/Kolkata" when getView has not stored a zone for this position.
        String zoneID=preferencesMemory.getString("zoneof"+position,"Asia/Kolkata");
        String existingTimestamp=preferencesMemory.getString("timestamp"+position,"");
        // An empty or missing timestamp makes nextToken throw NoSuchElementException, so getView
        // must have drawn this position first.
        StringTokenizer token=new StringTokenizer(existingTimestamp," ");
        String fullDate=token.nextToken();
        StringTokenizer token1=new StringTokenizer(fullDate,"-");
        String year=token1.nextToken();
        String month=token1.nextToken();
        String date=token1.nextToken();
        String newTimeStamp=year+"-"+month+"-"+date+" "+hourOfDay+":"+minute+":"+"00";
        sharedPrefEditor.putString("timestamp"+position,newTimeStamp);
        String timeStampInCurrentZone=getTimeStampInCurrentZone(newTimeStamp,zoneID);
        setTimeDifferenceText(timeStampInCurrentZone);
        // Saving the converted value as the shared moment is what moves every other row; getView
        // rewrites this row's own timestamp on the next redraw.
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone",timeStampInCurrentZone);
        sharedPrefEditor.commit();
    }
    /**
     * Replaces the date part of a row's stored timestamp, keeping its hour and minute and setting
     * seconds to 00, then saves the device-zone result as the shared moment.
     */
    void updateTimestamp(int position,int year,int monthOfYear,int dateOfMonth){
        String zoneID=preferencesMemory.getString("zoneof"+position,"Asia/Kolkata");
        String existingTimestamp=preferencesMemory.getString("timestamp"+position,"");
        StringTokenizer token=new StringTokenizer(existingTimestamp," ");
        String fullDate=token.nextToken();
        String fullTime=token.nextToken();
        StringTokenizer token1=new StringTokenizer(fullTime,":");
        String hour=token1.nextToken();
        String minute=token1.nextToken();
        // The picker gives 0-based months while the timestamp uses 1 to 12, so picking the third
        // month delivers 2, which is written as 3.
        String modifiedMonthOfYear=""+(monthOfYear+1);
        String newTimeStamp=year+"-"+modifiedMonthOfYear+"-"+dateOfMonth+" "+hour+":"+minute+":"+"00";
        sharedPrefEditor.putString("timestamp"+position,newTimeStamp);
        String timeStampInCurrentZone=getTimeStampInCurrentZone(newTimeStamp,zoneID);
        setTimeDifferenceText(timeStampInCurrentZone);
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone",timeStampInCurrentZone);
        sharedPrefEditor.commit();
    }
    /**
     * The inverse of getTimeText's conversion: it parses the timestamp as wall time in zoneID and
     * prints the same instant in the device zone. With the device on UTC, "20:00:00" in
     * "Asia/Kolkata" becomes "14:30:00" on the matching date.
     */
    String getTimeStampInCurrentZone(String timestamp,String zoneID){
        java.util.TimeZone localTimeZone = java.util.TimeZone.getDefault();
        String localTimeZoneId=localTimeZone.getID();

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter DATETIME_FORMATTER =
                DateTimeFormat.forPattern(DATE_FORMAT);
        DateTimeZone dateTimeZone = DateTimeZone.forID
                (zoneID);
        DateTime date = DATETIME_FORMATTER.withZone
                (dateTimeZone).
                parseDateTime(timestamp);
        DateTime convertedDate = date.toDateTime(DateTimeZone
                .forID(localTimeZoneId));

        DateTimeFormatter timeFormatter=DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter timeFormatterWithUSLocale=timeFormatter.withLocale(Locale.US);
        return timeFormatterWithUSLocale.print(convertedDate);
    }
    /**
     * Stores "current" and commits it, so the value read back always expands to the present time.
     * Callers then call createCityList to redraw the rows.
     */
    void resetTimeStamp(){
        sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone","current");
        sharedPrefEditor.commit();
        String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
        if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
            dateTimeMomentSetInCurrentZone=getCurrentDateTimeInCurrentZone();
        }
        setTimeDifferenceText(dateTimeMomentSetInCurrentZone);

    }
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device zone, compares it with the system clock,
     * and writes a sentence such as "Time is set to 2 hours" plus "ahead of" or "behind current
     * time". Seconds are ignored.
     */
    void setTimeDifferenceText(String setTimeStampInCurrentZone){
        StringTokenizer tokenizer=new StringTokenizer(setTimeStampInCurrentZone," ");
        String yearField=tokenizer.nextToken();
        String fullTime=tokenizer.nextToken();
        StringTokenizer tokenizer1=new StringTokenizer(yearField,"-");
        int year=Integer.parseInt(tokenizer1.nextToken());
        int month=Integer.parseInt(tokenizer1.nextToken());
        int date=Integer.parseInt(tokenizer1.nextToken());
        StringTokenizer tokenizer2=new StringTokenizer(fullTime,":");
        int hours=Integer.parseInt(tokenizer2.nextToken());
        int minutes=Integer.parseInt(tokenizer2.nextToken());
        // Joda months run from 1 to 12, matching the stored text. Seconds are dropped, so the
        // comparison counts from the start of that minute.
        DateTime dt = new DateTime(year, month, date, hours, minutes, DateTimeZone.getDefault());
        long millisValueOfTheSetDateTime=dt.getMillis();
        long currentSystemTimeMillis=System.currentTimeMillis();
        long timeDifferenceInMillis=0;
        boolean setTimeIsAheadOfCurrentTime=false;
        boolean setTimeIsCurrentTimeItself=false;
        // A gap of less than 60000 ms in either direction counts as the current time; otherwise
        // the direction decides between ahead and behind, and timeDifferenceInMillis holds the
        // absolute gap.
        if(millisValueOfTheSetDateTime>currentSystemTimeMillis) {
            if(millisValueOfTheSetDateTime-currentSystemTimeMillis<60000){
                setTimeIsCurrentTimeItself=true;

            }else{
                setTimeIsAheadOfCurrentTime = true;
            }
            timeDifferenceInMillis=millisValueOfTheSetDateTime-currentSystemTimeMillis;
        }
        else if(millisValueOfTheSetDateTime<currentSystemTimeMillis) {
            if(currentSystemTimeMillis-millisValueOfTheSetDateTime<60000){
                setTimeIsCurrentTimeItself=true;
            }else {
                setTimeIsAheadOfCurrentTime=false;
            }
            timeDifferenceInMillis = currentSystemTimeMillis-millisValueOfTheSetDateTime;
        }
        else if(millisValueOfTheSetDateTime==currentSystemTimeMillis){
            setTimeIsCurrentTimeItself=true;
        }
        // In the current-time case both differences later come out as 0, so none of the branches
        // below overwrite this message.
        if(setTimeIsCurrentTimeItself){
            firstLineOfTimeDiffText.setVisibility(View.GONE);
            secondLineOfTimeDiffText.setText("Time is set to current time");
        }

        if(setTimeIsCurrentTimeItself){
            firstLineOfTimeDiffText.setVisibility(View.GONE);
            secondLineOfTimeDiffText.setText("Time is set to current time");
        }
        final long millisInHour=3600000;
        final long millisInMinute=60000;
        long minutesDifference=0;
        long hoursDifference=0;
        // Splits the gap into whole hours and leftover minutes. For example, 5,460,000 ms gives 1
        // hour with 1,860,000 ms left, which is 31 minutes. Under an hour only minutes are
        // counted.
        if(timeDifferenceInMillis<millisInHour){
            minutesDifference=timeDifferenceInMillis/millisInMinute;
            hoursDifference=0;
        }else if(timeDifferenceInMillis>=millisInHour){
            hoursDifference=timeDifferenceInMillis/millisInHour;
            int remainingMillis=(int)(timeDifferenceInMillis%millisInHour);
            if(remainingMillis>millisInMinute){
                minutesDifference=remainingMillis/millisInMinute;
            }
        }

        // Every branch that reports a difference also makes the share button visible; the plural
        // wording is picked from the hour and minute counts.
        if(setTimeIsAheadOfCurrentTime){
            shareTime.setVisibility(View.VISIBLE);
            if(hoursDifference>0 && minutesDifference>0){
                if(hoursDifference==1){
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour and "+minutesDifference+" minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours and "+minutesDifference+" minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
                // When the minute count is exactly 1, the text just set is overwritten with the
                // singular "minute".
                if(minutesDifference==1){
                    if(hoursDifference==1){
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour and "+minutesDifference+" minute");
                        secondLineOfTimeDiffText.setText("ahead of current time");
                    }else {
                        firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                        firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours and "+minutesDifference+" minute");
                        secondLineOfTimeDiffText.setText("ahead of current time");
                    }
                }
            }else if(hoursDifference>0 && minutesDifference==0){
                if(hoursDifference==1){
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }else{
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
            }else if(hoursDifference==0 && minutesDifference>0){
                if(minutesDifference==1){
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+minutesDifference+" minute");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }else{
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+minutesDifference+" minutes");
                    secondLineOfTimeDiffText.setText("ahead of current time");
                }
            }

        }else if(hoursDifference>0 && minutesDifference>0){
            shareTime.setVisibility(View.VISIBLE);
            if(hoursDifference==1){
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour and "+minutesDifference+" minutes");
                secondLineOfTimeDiffText.setText("behind current time");
            }else {
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours and "+minutesDifference+" minutes");
                secondLineOfTimeDiffText.setText("behind current time");
            }
            if(minutesDifference==1){
                if(hoursDifference==1){
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour and "+minutesDifference+" minute");
                    secondLineOfTimeDiffText.setText("behind current time");
                }else {
                    firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                    firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours and "+minutesDifference+" minute");
                    secondLineOfTimeDiffText.setText("behind current time");
                }
            }
        }else if(hoursDifference>0 && minutesDifference==0){
            shareTime.setVisibility(View.VISIBLE);
            if(hoursDifference==1){
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hour");
                secondLineOfTimeDiffText.setText("behind current time");
            }else {
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+hoursDifference+" hours");
                secondLineOfTimeDiffText.setText("behind current time");
            }
        }else if(hoursDifference==0 && minutesDifference>0){
            shareTime.setVisibility(View.VISIBLE);
            if(minutesDifference==1){
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+minutesDifference+" minute");
                secondLineOfTimeDiffText.setText("behind current time");
            }else {
                firstLineOfTimeDiffText.setVisibility(View.VISIBLE);
                firstLineOfTimeDiffText.setText("Time is set to "+minutesDifference+" minutes");
                secondLineOfTimeDiffText.setText("behind current time");
            }
        }
        // This check runs last on every call, so with no favorites "No Cities Added" replaces any
        // difference text.
        DatabaseHandler db=new DatabaseHandler(this);
        length = db.getFavoritesCount();
        if(length==0){
            firstLineOfTimeDiffText.setVisibility(View.GONE);
            secondLineOfTimeDiffText.setVisibility(View.VISIBLE);
            secondLineOfTimeDiffText.setText("No Cities Added");
        }

    }


    /**
     * Menu items are matched by their title text, so renaming them in the menu resource changes
     * which action runs. Clear-all and reset are disabled when there are no favorites.
     */
    private void showPopupMenu() {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(this, threeDotMenuHome);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        DatabaseHandler db1 = new DatabaseHandler(context);
        int noOfRecords = db1.getFavoritesCount();

        if (noOfRecords == 0) {
            Menu menu = popup.getMenu();
            menu.findItem(R.id.clear_all).setEnabled(false);
            menu.findItem(R.id.reset).setEnabled(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getTitle().toString().equalsIgnoreCase("Reset to current time")) {
                    resetTimeStamp();
                    createCityList();
                }
                if (menuItem.getTitle().toString().equalsIgnoreCase("delete rows")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TimeZoneConverterTrial.this);
                    alertDialogBuilder.setMessage("Please purchase the tool to unlock this feature. During the trial, only the cities added in \"Favorites\" page will be displayed here");
                    alertDialogBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.go_to_favourites_page, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(TimeZoneConverterTrial.this, LauncherActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Builds a text block that gives the shared moment in each favorite city's zone, shows it in
     * an editable dialog, and sends it through the system share chooser. With no favorites it only
     * shows a toast.
     */
    public void prepareFormattedTextToSend(){
        StringBuilder messageToBeSend=new StringBuilder(1000);

            String regardsText="Scheduled with https://play.google.com/store/apps/details?id=com.valtalia.bobsworldclockWidget";
            DatabaseHandler db=new DatabaseHandler(context);
            int count=db.getFavoritesCount();
            if(count>0) {
                String dateTimeMomentSetInCurrentZone = preferencesMemory.getString("dateTimeMomentSetInCurrentZone", "current");
                if (dateTimeMomentSetInCurrentZone.equalsIgnoreCase("current")) {
                    dateTimeMomentSetInCurrentZone=getCurrentDateTimeInCurrentZone();
                }
                for (int i = 0; i < count; i++) {
                    String zoneID = db.getRecord(i + 1).getTimeZoneId();
                    // existingTimestamp is the moment already shifted into the city's zone.
                    // Parsing it in that zone and converting to that same zone leaves it
                    // unchanged, so the pieces below are the city's local wall time.
                    String existingTimestamp = getYearText(dateTimeMomentSetInCurrentZone, zoneID) + "-" + getMonthNumber(dateTimeMomentSetInCurrentZone, zoneID) + "-" + getDateText(dateTimeMomentSetInCurrentZone, zoneID) + " " + getTimeTextInHHForm(dateTimeMomentSetInCurrentZone, zoneID);
                    String cityName = db.getRecord(i + 1).getCityName();
                    String countryName = db.getRecord(i + 1).getCountryName();
                    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
                    DateTimeFormatter DATETIME_FORMATTER =
                            DateTimeFormat.forPattern(DATE_FORMAT);
                    DateTimeZone dateTimeZone = DateTimeZone.forID
                            (zoneID);
                    DateTime date = DATETIME_FORMATTER.withZone
                            (dateTimeZone).
                            parseDateTime(existingTimestamp);
                    DateTime convertedDate = date.toDateTime(DateTimeZone
                            .forID(zoneID));

                    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm");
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
                    // Each entry holds the city and country on the first line, then the time with
                    // its marker, such as "08:00PM", two tabs, the day, short month, weekday and
                    // year, and finally a blank line.
                    String messageFormat=cityName+", "+countryName+"\n"+timeSet+amPmSet+
                            "\t\t"+dateSet+", "+monthSet+" "+daySet+" "+yearSet+"\n\n";
                    messageToBeSend.append(messageFormat);
                }
                // The closing line is appended once, after all cities.
                messageToBeSend.append(regardsText);
            // The text stays editable, and the share button sends whatever the field holds when it
            // is pressed, including the user's edits.
            final Dialog dialog=new Dialog(context);
            dialog.setTitle("Share converted schedule");
            dialog.setContentView(R.layout.converter_share_dialog);
            final EditText shareableText=(EditText)dialog.findViewById(R.id.share_text_field);
            Button cancelButton=(Button)dialog.findViewById(R.id.share_cancel);
            Button shareButton=(Button)dialog.findViewById(R.id.share_ok);
            shareableText.setText(messageToBeSend);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A plain-text ACTION_SEND inside a chooser lets the user pick any app that
                    // accepts shared text.
                    Intent textShareIntent=new Intent(Intent.ACTION_SEND);
                    textShareIntent.putExtra(Intent.EXTRA_TEXT,shareableText.getText().toString());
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
        }else{
            Toast.makeText(context,"No cities added",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the self-reposting 7-second refresh and releases the billing helper; the field is set
     * to null after dispose.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }
}
