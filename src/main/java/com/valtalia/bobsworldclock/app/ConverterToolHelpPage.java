/*
 * Shows the converter help layout on a screen locked to portrait, with no other logic or state.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valtalia.bobsworldclockWidget.R;

public class ConverterToolHelpPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.converter_help);
	}

}
