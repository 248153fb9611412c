package com.valtalia.bobsworldclock.localplusworldclockwidget;

import com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetSettingsProvider;

/**
 * Settings page of the local-plus-world-clock widget: the five-cities page writing
 * "localPlusGlobalPref" with the defaults of ServiceToUpdateLocalPlusWorldClockWidget, which it
 * restarts on save. That widget has no day/night colour pairs (daynightview only shows the sun/moon
 * icons), so they are hidden, and its row counts are 4, 8, 12 and 16.
 */
public class LocalPlusWorldClockWidgetSettingsProvider extends FiveCitiesWidgetSettingsProvider
{
	public LocalPlusWorldClockWidgetSettingsProvider()
	{
		prefName = "localPlusGlobalPref";
		serviceClass = ServiceToUpdateLocalPlusWorldClockWidget.class;
		defaultFontOpacity = 80;
		rowChoices = new int[] { 4, 8, 12, 16 };
		defaultRows = 4;
		dayNightColours = false;
	}
}
