package com.valtalia.bobsworldclock.threecitieswidget;

import com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetSettingsProvider;

/**
 * Settings page of the three-cities widget: the five-cities page writing "threeCitiesWidgetPref"
 * with the defaults of ServiceToUpdateThreeCitiesWidget, which it restarts on save.
 */
public class ThreeCitiesWidgetSettingsPage extends FiveCitiesWidgetSettingsProvider
{
	public ThreeCitiesWidgetSettingsPage()
	{
		prefName = "threeCitiesWidgetPref";
		serviceClass = ServiceToUpdateThreeCitiesWidget.class;
		defaultOpacity = 60;
		defaultRows = 3;
	}
}
