/*
 * Shows a portrait settings screen with no title bar where the user picks a 12- or 24-hour time
 * format, stored as an int under "timeformatset" in the private "app settings" preferences.
 * onCreate sizes the save and cancel bars, preselects a radio button from the stored value, and
 * wires save to write the choice and finish, and cancel to finish only. It also builds and starts
 * an in-app billing helper. The billing chain runs from consumeItem to the inventory listener to
 * the consume listener, and it needs iabHelper and ITEM_SKU_CODE set by onCreate first.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtalia.bobsworldclock.util.IabHelper;
import com.valtalia.bobsworldclock.util.IabResult;
import com.valtalia.bobsworldclock.util.Inventory;
import com.valtalia.bobsworldclock.util.Purchase;
import com.valtalia.bobsworldclockWidget.R;

public class AppSettings extends Activity {

	SharedPreferences appPreferencesMemory;
	/**
	 * Created once in onCreate and reused by the save listener; changes reach storage only when
	 * commit is called.
	 */
	SharedPreferences.Editor editor;

	IabHelper iabHelper;

	/**
	 * Filled from a string resource in onCreate; the inventory listener uses it to pick the
	 * purchase to consume.
	 */
	String ITEM_SKU_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ITEM_SKU_CODE = getString(R.string.premium_widget_settings_product_name);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int SCREEN_WIDTH = displaymetrics.widthPixels;
			// 50dp converted to pixels for this display, e.g. 100 px at a density of 2.0.
			int buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					displaymetrics);

			// Must come before setContentView, because Android rejects window feature requests
			// once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.app_settings);

			appPreferencesMemory = getSharedPreferences("app settings", MODE_PRIVATE);
			editor = appPreferencesMemory.edit();

			final RelativeLayout save_button = (RelativeLayout) findViewById(R.id.save_layout);
			RelativeLayout cancel_button = (RelativeLayout) findViewById(R.id.cancel_button);

			// Save and cancel buttons each take half of the screen width at the bottom
			RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
					(SCREEN_WIDTH / 2) - 1, buttonHeight);
			// The -1 leaves a gap, e.g. on a 1080 px screen each bar is 539 px wide with 2 px
			// between them; save sits at the left because only cancel gets ALIGN_PARENT_RIGHT.
			layout1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			save_button.setLayoutParams(layout1);

			RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(
					(SCREEN_WIDTH / 2) - 1, buttonHeight);
			layout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cancel_button.setLayoutParams(layout2);

			final RadioGroup timeFormatRadioGroup = (RadioGroup) findViewById(R.id.timeformatradiogroup);

			final RadioButton format12Hrs = (RadioButton) findViewById(R.id.format12hrs);
			final RadioButton format24Hrs = (RadioButton) findViewById(R.id.format24hrs);

			// Defaults to 12 when nothing is stored; a stored value other than 12 or 24 leaves
			// both buttons unchecked.
			int timeFormatFetchedFromPreferences = appPreferencesMemory.getInt(
					"timeformatset", 12);
			if (timeFormatFetchedFromPreferences == 12) {
				format12Hrs.setChecked(true);
			} else if (timeFormatFetchedFromPreferences == 24) {
				format24Hrs.setChecked(true);
			}

			save_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Starts at 12, so if no button is checked (getCheckedRadioButtonId returns
					// -1) the save still writes 12.
					int timeFormatValueToSave = 12;

					if (timeFormatRadioGroup.getCheckedRadioButtonId() == R.id.format12hrs) {
						timeFormatValueToSave = 12;
					} else if (timeFormatRadioGroup.getCheckedRadioButtonId() == R.id.format24hrs) {
						timeFormatValueToSave = 24;

					}

					editor.putInt("timeformatset", timeFormatValueToSave);
					// commit writes synchronously before finish, so anything reading these
					// preferences afterwards sees the new value.
					editor.commit();

					// RESULT_CANCELED is also the result cancel leaves, so callers
					// cannot tell a save from the result code.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			cancel_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves the stored format untouched.
					finish();

				}
			});
			String part1Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART1";
			String part4Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART4";

			String part2Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART2";
			String part3Base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART3";

			// Joined in the order part1, part2, part3, part4, not the order in which the variables
			// are declared.
			String base64EncodedPublicKey = part1Base64EncodedPublicKey
					+ part2Base64EncodedPublicKey
					+ part3Base64EncodedPublicKey + part4Base64EncodedPublicKey;

			// Billing setup comes last, so an exception here still leaves the screen and both
			// listeners wired.
			try {
				iabHelper = new IabHelper(this, base64EncodedPublicKey);
				iabHelper
						.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								if (!result.isSuccess()) {

									Log.d("failue",
											"Problem setting up In-app Billing: "
													+ result);

								}

								else {
									Log.d("success", "set up finished");

								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			// A failed query does nothing; on success the ITEM_SKU_CODE purchase is handed to
			// consumeAsync, and any exception from that is printed and dropped.
			if (!result.isFailure()) {
				try {

					iabHelper.consumeAsync(inventory.getPurchase(ITEM_SKU_CODE),
							mConsumeFinishedListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			try {
				// Either outcome only shows a short toast; nothing is saved.
				if (result.isSuccess()) {
					Toast.makeText(getApplicationContext(),
							"Consumed successfully", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Consume failed",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Starts the billing chain; iabHelper must already have been built in onCreate.
	 */
	public void consumeItem() {
		iabHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

}
