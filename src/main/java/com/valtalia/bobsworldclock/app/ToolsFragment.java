/*
 * Shows a tools page whose single button sends the user to the time zone converter according to
 * purchase and trial state. That state lives under converter_tool_purchased in "App_Prefs": an
 * empty value means unknown, so the fragment queries the in-app billing inventory through
 * IabHelper and stores "purchased" or "not_purchased" from the answer. "purchased" opens the full
 * TimeZoneConverter. For "not_purchased", a hidden text file on external storage and
 * MethodFactory's days-left value choose between the intro screen, the intro screen marked
 * TRIAL_EXPIRED, and the trial. The billing helper is created in onCreate and disposed in
 * onDestroy; mReceivedInventoryListener1 with mConsumeFinishedListener forms a separate
 * query-then-consume path.
 */
package com.valtalia.bobsworldclock.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.util.IabHelper;
import com.valtalia.bobsworldclock.util.IabResult;
import com.valtalia.bobsworldclock.util.Inventory;
import com.valtalia.bobsworldclock.util.Purchase;
import com.valtalia.bobsworldclockWidget.R;

import java.io.File;

/**
 * Tools fragment with a button to start the Time zone converter tool
 */
public class ToolsFragment extends Fragment {

    Button timeConverterButton;
    View viewOfTheFragment;
    File file;
    /**
     * Holds the last value read from MethodFactory; the value 1000 sends the user to the expired
     * screen.
     */
    long daysStoredInFile;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor sharedPrefsEditor;
    SharedPreferences prefs;
    Context context;
    String purchaseAlreadyDone;
    IabHelper iabHelper;
    /**
     * Must equal the SKU that TimeZoneConverterStart purchases, or a bought item would not be
     * recognized here.
     */
    String ITEM_SKU_CODE = "com.valtalia.bobstimeconverter";

    /**
     * Create a new instance with its arguments
     */
    static ToolsFragment init(int position) {
        // The position is stored under "val" in the arguments bundle, which the fragment framework
        // keeps when it recreates the fragment.
        ToolsFragment fragment = new ToolsFragment();
        try {

            // Supply val input as an argument.
            Bundle args = new Bundle();
            args.putInt("val", position);
            fragment.setArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    //fragment onCreate method
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            // The application context is kept for the toasts shown from billing callbacks.
            context = getActivity().getApplicationContext();

            // This is the same file and key that TimeZoneConverterStart writes after a successful
            // purchase.
            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("App_Prefs", Context.MODE_PRIVATE);
            sharedPrefsEditor = sharedPrefs.edit();

            setHasOptionsMenu(true);

            String part1Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_1";
            String part4Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_4";
            String part2Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_2";
            String part3Base64EncodedPublicKey = "YOUR_PUBLIC_KEY_PART_3";
            String base64EncodedPublicKey = part1Base64EncodedPublicKey + part2Base64EncodedPublicKey + part3Base64EncodedPublicKey + part4Base64EncodedPublicKey;

            // The helper receives the activity, not the stored application context.
            iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

            // The setup outcome is only logged; no inventory query starts until the button is
            // clicked.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {

                        Log.d("failure", "Problem setting up In-app Billing: " + result);
                    } else {

                        Log.d("success", "set up finished");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //fragment onCreateView method
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        viewOfTheFragment = inflater.inflate(R.layout.tools_fragment, container, false);

        timeConverterButton = (Button) viewOfTheFragment.findViewById(R.id.time_converter_button);

        // The path is built when the view is created, but whether the file exists is checked only
        // at click time, so a file written later is still seen.
        file = new File(Environment.getExternalStorageDirectory() + "/BobsWorldClock/.PreferenceData.txt");

        //button click listener
        timeConverterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    // The default "" stands for a state not yet stored, which sends the click to
                    // the billing query.
                    String converterToolPurchased = sharedPrefs.getString("converter_tool_purchased", "");

                    // All three comparisons ignore case; a stored value other than these three
                    // makes the click do nothing.
                    if (converterToolPurchased.equalsIgnoreCase("")) {
                        queryItemPurchaseState();
                    } else if (converterToolPurchased.equalsIgnoreCase("purchased")) {

                        Intent i = new Intent(getActivity(), TimeZoneConverter.class);
                        startActivity(i);
                    } else if (converterToolPurchased.equalsIgnoreCase("not_purchased")) {

                        // Without the file the plain intro screen opens, where the trial can be
                        // started.
                        if (!file.exists()) {

                            Intent i2 = new Intent(getActivity(), TimeZoneConverterStart.class);
                            startActivity(i2);

                        } else {
                            daysStoredInFile = MethodFactory.getDaysLeftForExpiryFromFile();

                            // Exactly 1000 opens the intro screen in purchase mode; any other
                            // value opens the trial.
                            if (daysStoredInFile == 1000) {
                                Intent i = new Intent(getActivity(), TimeZoneConverterStart.class);
                                i.putExtra("TRIAL_EXPIRED", true);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(getActivity(), TimeZoneConverterTrial.class);
                                startActivity(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return viewOfTheFragment;

    }

    //fragment onDestroy method
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper's billing connection; the field is then set to null whether or not a
        // helper was created.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }


    protected void queryItemPurchaseState() {
        try {

            // false asks for purchases only, without product details; navigation happens later in
            // mReceivedInventoryListener.
            iabHelper.queryInventoryAsync(false, mReceivedInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
            // If the query cannot start, the hosting activity is closed.
            getActivity().finish();

        }
    }

    //callback for query inventory
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // On failure nothing is stored, so the next click runs the query again.
            if (result.isFailure()) {

                Toast.makeText(context, "Inventory request failed" + " \n" + result, Toast.LENGTH_SHORT).show();

            } else {
                // The answer is cached in preferences, so later clicks skip the query and branch
                // on the stored value.
                if (inventory.hasPurchase(ITEM_SKU_CODE)) {
                    sharedPrefsEditor.putString("converter_tool_purchased", "purchased");
                    sharedPrefsEditor.commit();

                    Intent i = new Intent(getActivity(), TimeZoneConverter.class);
                    startActivity(i);

                } else {

                    sharedPrefsEditor.putString("converter_tool_purchased", "not_purchased");
                    sharedPrefsEditor.commit();

                    // Repeats the click handler's not-purchased branching, so the click that ran
                    // the query ends on the same screen a later click would.
                    if (!file.exists()) {

                        Intent i = new Intent(getActivity(), TimeZoneConverterStart.class);
                        startActivity(i);

                    } else {
                        daysStoredInFile = MethodFactory.getDaysLeftForExpiryFromFile();

                        if (daysStoredInFile == 1000) {
                            Intent i = new Intent(getActivity(), TimeZoneConverterStart.class);
                            i.putExtra("TRIAL_EXPIRED", true);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), TimeZoneConverterTrial.class);
                            startActivity(i);
                        }
                    }
                }
            }
        }
    };

    //callback for query inventory that consumes an existing purchase
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener1
            = new IabHelper.QueryInventoryFinishedListener() {
        // Unlike the first listener, this one stores nothing; it only consumes an owned item or
        // reports that none is owned.
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (result.isFailure()) {

                Toast.makeText(context, "Inventory request failed" + " \n" + result, Toast.LENGTH_SHORT).show();

            } else {
                if (inventory.hasPurchase(ITEM_SKU_CODE)) {

                    iabHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_CODE),
                            mConsumeFinishedListener);
                } else {


                    Toast.makeText(context, "Item is not purchased yet", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //callback for consume listener
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase,
                                              IabResult result) {
                    // Each outcome shows a toast; neither changes the stored purchase flag.
                    if (result.isSuccess()) {

                        Toast.makeText(context, "Item consumed successfully", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, "Item not consumed successfully", Toast.LENGTH_SHORT).show();
                    }
                }
            };

    //callback for result
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the helper's purchase flow are handled by the helper; any other result goes
        // to the default handling.
        if (!iabHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
