/*
 * Shows the converter tool's intro screen, whose main button either starts a trial or, when the
 * screen is opened with the TRIAL_EXPIRED extra, starts an in-app purchase of ITEM_SKU through
 * IabHelper. onCreate builds the helper and begins its asynchronous setup before any button can
 * trigger a purchase. The purchase result comes back through onActivityResult, which hands it to
 * the helper, and the helper then calls mPurchaseFinishedListener. On a successful purchase of
 * ITEM_SKU that listener stores "purchased" under converter_tool_purchased in "App_Prefs", the key
 * ToolsFragment reads, and opens the full TimeZoneConverter. consumeItem chains an inventory query
 * into a consume of the same item through two further listeners.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.util.IabHelper;
import com.valtalia.bobsworldclock.util.IabResult;
import com.valtalia.bobsworldclock.util.Inventory;
import com.valtalia.bobsworldclock.util.Purchase;
import com.valtalia.bobsworldclockWidget.R;

/**
 * Activity to display the details of time zone converter trial version
 */
public class TimeZoneConverterStart extends Activity {

    Button startTrial, howItWorks;

    static final int NUMBEROFFRAGMENTS = 3;

    int fragmentOnFocus;
    SharedPreferences prefs;

    IabHelper mHelper;
    /**
     * Holds this activity, set first thing in onCreate; the helper constructor and the purchase
     * callback's default-preferences lookup both use it.
     */
    Context context;
    /**
     * Product id for the converter; the purchase callback compares the returned SKU against it,
     * and ToolsFragment queries the same value as ITEM_SKU_CODE.
     */
    static final String ITEM_SKU =
            "com.valtalia.bobstimeconverter";
    static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the helper is built, because the IabHelper constructor just below
        // receives this field.
        context = this;
        //lock screen rotation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.demo_fragment_one);

        startTrial = (Button) findViewById(R.id.start_trial);
        howItWorks = (Button) findViewById(R.id.how_it_works);

        //listener for how it works button
        howItWorks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The help page is started on top of this screen without finishing it, so Back
                // returns here.
                Intent helpPageIntent = new Intent(TimeZoneConverterStart.this, ConverterToolHelpPage.class);
                startActivity(helpPageIntent);
            }
        });

        //get the intent sent by the launching screen
        Intent intent = getIntent();

        //assemble the in-app billing public key
        String part1Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_1";
        String part4Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_4";
        String part2Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_2";
        String part3Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_3";
        // The parts are declared in the order 1, 4, 2, 3 but joined in the order 1, 2, 3, 4; the
        // order of this expression alone decides the key.
        String base64EncodedPublicKey = part1Base64EncodedPublicKey + part2Base64EncodedPublicKey + part3Base64EncodedPublicKey + part4Base64EncodedPublicKey;

        mHelper = new IabHelper(context, base64EncodedPublicKey);

        //setup the in-app billing
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
            }
        });

        try {

            // Only the presence of the extra is tested, not its boolean value; ToolsFragment puts
            // it as true when its days-left check returns 1000.
            if (intent.hasExtra("TRIAL_EXPIRED")) {

                //if the trial is expired
                startTrial = (Button) findViewById(R.id.start_trial);
                startTrial.setText("Purchase it");
                startTrial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 10001 tags this flow so the result delivered to
                        // onActivityResult can be matched by handleActivityResult; the last string
                        // is the payload sent with the purchase.
                        mHelper.launchPurchaseFlow(TimeZoneConverterStart.this, ITEM_SKU, 10001,
                                mPurchaseFinishedListener, "mypurchasetoken");
                    }
                });
            } else {

                //listener for start trial version button
                startTrial.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // The trial's start moment in milliseconds is handed to MethodFactory to
                        // persist before the trial screen opens.
                        long currentTime = System.currentTimeMillis();
                        MethodFactory.storeDataInExternalTextFile(currentTime);
                        Intent startTrialVersion = new Intent(TimeZoneConverterStart.this, TimeZoneConverterTrial.class);
                        startActivity(startTrialVersion);
                        // Finishing removes the intro screen, so Back from the trial does not
                        // return to it.
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //callback for when purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed result returns at once; a successful one acts only when the returned SKU equals
        // ITEM_SKU, so any other SKU changes nothing.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                if (result.isFailure()) {
                    return;
                } else if (purchase.getSku().equals(ITEM_SKU)) {

                    // This file and key are what ToolsFragment's button reads; "purchased" there
                    // opens the full tool directly without a billing query.
                    SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

                    sharedPrefsEditor.putString("converter_tool_purchased", "purchased");
                    // commit writes synchronously, so the flag is on disk before this activity
                    // finishes.
                    sharedPrefsEditor.commit();

                    Toast toast = Toast.makeText(TimeZoneConverterStart.this, "Successfully purchased the item", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    //getting the details from the shared preferences memory
                    SharedPreferences preferencesMemory = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor sharedPrefEditor = preferencesMemory.edit(); // getting preference editor to edit the memory

                    sharedPrefEditor.putString("dateTimeMomentSetInCurrentZone", "current"); // put a default value in the date time moment

                    //commit the details into the shared preferences
                    sharedPrefEditor.commit();

                    Intent trialEnded = new Intent(TimeZoneConverterStart.this, TimeZoneConverter.class);     // intent to open the full converter tool after purchase
                    startActivity(trialEnded);
                    // Finishing keeps the intro screen out of the back stack once the full tool is
                    // open.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //call back for inventory query
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Only a successful query leads to consuming the ITEM_SKU purchase; a failure does
            // nothing.
            if (!result.isFailure()) {
                mHelper.consumeAsync(inventory.getPurchase(ITEM_SKU),
                        mConsumeFinishedListener);
            }
        }
    };

    //call back for consume finish listener
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {
                    // The toast appears only when consumption succeeds, with the same text as
                    // after a purchase.
                    if (result.isSuccess()) {
                        Toast toast = Toast.makeText(TimeZoneConverterStart.this, "Successfully purchased the item", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            };

    //method to consume the item
    public void consumeItem() {
        // Starts the query whose callback, mReceivedInventoryListener, goes on to consume the
        // item.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    //call back for on activity result
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the helper's purchase flow;
        // any other result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
