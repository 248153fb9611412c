/*
 * Decides which time zone converter screen a shortcut opens. onCreate starts billing setup, then
 * reads "converter_tool_purchased" from "App_Prefs". An empty value triggers an asynchronous
 * inventory query whose listener caches "purchased" or "not_purchased" and then routes the same
 * way; "purchased" opens TimeZoneConverter; "not_purchased" checks a file on external storage and
 * a day count from MethodFactory to choose the trial or start screen. onActivityResult forwards
 * results to the billing helper.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.util.IabHelper;
import com.valtalia.bobsworldclock.util.IabResult;
import com.valtalia.bobsworldclock.util.Inventory;
import com.valtalia.bobsworldclock.util.Purchase;

import java.io.File;

public class ConverterShortcutClickHandler extends Activity{

	SharedPreferences sharedPrefs;
	SharedPreferences.Editor sharedPrefsEditor;

	/**
	 * Last value read through MethodFactory; compared with 1000 to choose between the start and
	 * trial screens.
	 */
	long daysStoredInFile;

	/**
	 * If this file is absent, a not-purchased user goes to TimeZoneConverterStart without the
	 * TRIAL_EXPIRED extra.
	 */
	File file;

	IabHelper iabHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String part1Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";
			String part4Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART4";

			String part2Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART2";
			String part3Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART3";
			
			// Joined in the order part1, part2, part3, part4, regardless of the order in which
			// they are declared.
			String base64EncodedPublicKey = part1Base64EncodedPublicKey+part2Base64EncodedPublicKey+part3Base64EncodedPublicKey+part4Base64EncodedPublicKey;
			// creates a new IabHelper with the base64 encoded public key (the string we made before)
			iabHelper = new IabHelper(this, base64EncodedPublicKey);
			// sets up the In App Billing
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// Setup reports asynchronously while onCreate carries on with the branch
					// below; the result is only logged.
					if (!result.isSuccess()) {
						Log.e("failure", "Problem setting up In-app Billing: " + result);

					}
					else{
						Log.e("success", "set up finished");
					}
				}
			});

			// Mode 0 is MODE_PRIVATE; the inventory listener reuses this editor to cache the
			// purchase state.
			sharedPrefs = getApplicationContext().getSharedPreferences("App_Prefs", 0);
			sharedPrefsEditor = sharedPrefs.edit();

			file = new File(Environment.getExternalStorageDirectory() + "/BobsWorldClock/.PreferenceData.txt");

			// An empty default means no state is cached yet, which forces an inventory query;
			// comparisons ignore case, and any other stored value opens no screen.
			String converterToolPurchased = sharedPrefs.getString("converter_tool_purchased", "");

			if(converterToolPurchased.equalsIgnoreCase("")){

				queryItemPurchaseState();
			}

			else if(converterToolPurchased.equalsIgnoreCase("purchased")){
				Intent timezoneConverterIntent = new Intent(this, TimeZoneConverter.class);
				// Each launch in this class adds FLAG_ACTIVITY_NEW_TASK, and this activity does
				// not finish itself after starting the target.
				timezoneConverterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(timezoneConverterIntent);
			}

			else if(converterToolPurchased.equalsIgnoreCase("not_purchased")){
				if(!file.exists()){
					Intent timeZoneConverterStartIntent = new Intent(this, TimeZoneConverterStart.class);
					timeZoneConverterStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(timeZoneConverterStartIntent);
				}
				else{
					daysStoredInFile = MethodFactory.getDaysLeftForExpiryFromFile();
					// A returned 1000 opens the start screen with TRIAL_EXPIRED set to true; any
					// other value, e.g. 5, opens TimeZoneConverterTrial.
					if(daysStoredInFile == 1000) {

						Intent timeZoneConverterStartIntent = new Intent(this, TimeZoneConverterStart.class);
						timeZoneConverterStartIntent.putExtra("TRIAL_EXPIRED", true);
						timeZoneConverterStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(timeZoneConverterStartIntent);
					}
					else{
						Intent timeZoneConverterTrialIntent = new Intent(this, TimeZoneConverterTrial.class);
						timeZoneConverterTrialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(timeZoneConverterTrialIntent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The product ID checked in the inventory; a match caches "purchased".
	 */
	String ITEM_SKU_CODE = "com.valtalia.bobstimeconverter";
	protected void queryItemPurchaseState() {
		try{
			iabHelper.queryInventoryAsync(false, mReceivedInventoryListener);
		}catch(Exception e){
			e.printStackTrace();
			// The same long toast is queued twice, so the message stays on screen for two toast
			// durations.
			Toast.makeText(this, "Something went wrong. Please access the page through Bob's World Clock app once and then access it via this shortcut.", Toast.LENGTH_LONG).show();;
			Toast.makeText(this, "Something went wrong. Please access the page through Bob's World Clock app once and then access it via this shortcut.", Toast.LENGTH_LONG).show();;
		}
	}
	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// A failed query only shows a toast and caches nothing, so the preference stays empty
			// and the next launch queries again.
			if (result.isFailure()) {
				Toast.makeText(ConverterShortcutClickHandler.this, "Inventory request failed \n" + result, Toast.LENGTH_SHORT).show();
			} else {
				// Check if the item we've bought is in the inventory or not

				if(inventory.hasPurchase(ITEM_SKU_CODE)){

					// Caching the state lets later launches skip the query and branch directly in
					// onCreate.
					sharedPrefsEditor.putString("converter_tool_purchased", "purchased");
					sharedPrefsEditor.commit();

					Intent timezoneConverterIntent = new Intent(ConverterShortcutClickHandler.this, TimeZoneConverter.class);
					timezoneConverterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(timezoneConverterIntent);
				}

				else{
					// From here on the routing repeats the not_purchased branch of onCreate.
					sharedPrefsEditor.putString("converter_tool_purchased", "not_purchased");
					sharedPrefsEditor.commit();

					if(!file.exists()){
						Intent timeZoneConverterStartIntent = new Intent(ConverterShortcutClickHandler.this, TimeZoneConverterStart.class);
						timeZoneConverterStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(timeZoneConverterStartIntent);
					}
					else{
						daysStoredInFile = MethodFactory.getDaysLeftForExpiryFromFile();
						if(daysStoredInFile == 1000) {

							Intent timeZoneConverterStartIntent = new Intent(ConverterShortcutClickHandler.this, TimeZoneConverterStart.class);
							timeZoneConverterStartIntent.putExtra("TRIAL_EXPIRED", true);
							timeZoneConverterStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(timeZoneConverterStartIntent);


						}
						else{
							Intent timeZoneConverterTrialIntent = new Intent(ConverterShortcutClickHandler.this, TimeZoneConverterTrial.class);
							timeZoneConverterTrialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(timeZoneConverterTrialIntent);
						}
					}
				}
			}
		}
	};

	/**
	 * If the ITEM_SKU_CODE purchase is owned it is consumed, with the outcome going to
	 * mConsumeFinishedListener; otherwise only a toast is shown.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener1 = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				Toast.makeText(ConverterShortcutClickHandler.this, "Inventory request failed \n" + result, Toast.LENGTH_SHORT).show();
			} else {
				// Check if the item we've bought is in the inventory or not

				if(inventory.hasPurchase(ITEM_SKU_CODE)){

					iabHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_CODE), mConsumeFinishedListener);
				}

				else{
					Toast.makeText(ConverterShortcutClickHandler.this, "Item is not purchased yet", Toast.LENGTH_SHORT).show();
				}


			}
		}
	};

	/**
	 * Only reports the consume outcome; the cached "converter_tool_purchased" value is left as it
	 * is.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
				Toast.makeText(ConverterShortcutClickHandler.this, "Item consumed successfully", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ConverterShortcutClickHandler.this, "Item not consumed successfully", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If iabHelper was never assigned because onCreate threw first, the resulting exception is
		// printed and dropped.
		try {
			// Pass on the activity result to the helper for handling
			if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so pass it to the default handling
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
