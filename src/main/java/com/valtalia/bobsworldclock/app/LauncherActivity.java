package com.valtalia.bobsworldclock.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valtalia.bobsworldclockWidget.R;

/**
 * The app's home: a pager of the favourites (0), tools (1) and alarms (2) pages, then the widget previews.
 * It opens on the page given by the int extra "fragmentonfocus" (0 when absent). Every page stays attached,
 * because FavoriteListFragment also handles the alarm list's context menu.
 */
public class LauncherActivity extends FragmentActivity {

	static ViewPager viewPager;
	static final String[] PAGE_TITLES = { "Favourites", "Tools", "Alarms", "Single City Widgets", "Three Cities Widget", "Five Cities Widgets" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppCompatTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return PAGE_TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return PAGE_TITLES[position];
			}

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return FavoriteListFragment.init(position);
				case 1:
					return ToolsFragment.init(position);
				case 2:
					return AlarmListFragment.init(position);
				case 3:
					return DemoFragmentOne.init(position);
				case 4:
					return DemoFragmentThree.init(position);
				default:
					return DemoFragmentFour.init(position);
				}
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("fragmentonfocus", 0));

		// The "new feature" notification is posted on the app's first start only.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("converterFeatureNotified", false)) {
			prefs.edit().putBoolean("converterFeatureNotified", true).commit();
			startService(new Intent(this, NotifDeliveringServiceForConverterFeature.class));
		}
	}
}
