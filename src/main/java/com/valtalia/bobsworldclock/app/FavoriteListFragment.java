/*
 * Shows the user's favourite cities as a list read from DatabaseHandler, and lets the user add,
 * reorder and delete them, set or remove alarms for them, and share or rate the app. onResume, or
 * setUserVisibleHint after an add, copies the database rows into cityData and the static length
 * count. createCityList then turns those rows into ACityRecord objects on a background thread, and
 * returnResult refills OrderAdapter on the UI thread. Favourite rows carry 1-based indices that
 * follow list order, so the reorder and delete actions add one to the list position, rewrite the
 * affected rows, start the three widget update services and restart LauncherActivity.
 * SelectCityDialog builds city and zone catalogues from raw resources and narrows them while the
 * user types, through MyAdapter and ZoneListAdapter.
 */
package com.valtalia.bobsworldclock.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.bobsworldclock.common.HelpPage;
import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.fivecitieswidget.ServiceToUpdateFiveCitiesWidget;
import com.valtalia.bobsworldclock.localplusworldclockwidget.ServiceToUpdateLocalPlusWorldClockWidget;
import com.valtalia.bobsworldclock.threecitieswidget.ServiceToUpdateThreeCitiesWidget;
import com.valtalia.bobsworldclockWidget.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;

/**
 * Lifecycle order matters here. onCreate sets context, the preferences and the "My Time" row.
 * onCreateView inflates layoutView and wires its buttons. onActivityCreated adds the footer.
 * onResume loads the favourites. Methods that use context or preferencesMemory need onCreate to
 * have run first.
 */
public class FavoriteListFragment extends ListFragment {

	//This displays the list of cities added by the user as favorite cities.

	Context context;
	/**
	 * Shown only while setUserVisibleHint reloads after an add; onPause cancels it if it is still
	 * on screen.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Number of favourites from the last database read. It is static, so every instance of this
	 * fragment sees the same count. getOrders uses it as its loop bound, the move methods use it
	 * to reject moving the last row down, and the three-dot menu uses it to disable the city
	 * actions.
	 */
	public static int length = 0;
	/**
	 * Replaced by getOrders on the background thread and read by returnResult after that thread
	 * posts to the UI thread.
	 */
	private ArrayList<ACityRecord> cityRecords = null;
	/**
	 * Made once in createCityList and kept; later loads only change its contents, and the 3-second
	 * refresher in onCreate skips its work while this is still null.
	 */
	OrderAdapter adapter;
	/**
	 * Wraps getOrders so that createCityList can hand it to a new Thread.
	 */
	private Runnable viewOrders;

	/**
	 * preferencesMemory is the default preference file (city count, analog clock switch, My Time
	 * flag, alarm page flag); appPreferencesMemory is the "app settings" file.
	 */
	SharedPreferences preferencesMemory, appPreferencesMemory;
	/**
	 * Editors for the two preference files above; sharedPrefEditor is later pointed at myTimeFlag,
	 * which is the same default file.
	 */
	SharedPreferences.Editor sharedPrefEditor, editor;

	/**
	 * Chooser title, set by showDialogwithShareOption; shareLink and shareAppScreenshot read it
	 * and are started only from that dialog, so it is set by then.
	 */
	private String shareOptionTitle;
	Button addCity;
	/**
	 * Search box of the add-city dialog, kept here so the item click handlers can hide the
	 * keyboard from it.
	 */
	EditText editText;

	/**
	 * City catalogue adapter of the add-city dialog; a new one is made each time the dialog is
	 * created.
	 */
	MyAdapter listAdapter;

	/**
	 * Tap target that opens the three-dot popup menu in onCreateView.
	 */
	RelativeLayout threeDotMenuCities;
	/**
	 * Zone catalogue adapter of the add-city dialog; like listAdapter, it is rebuilt with each
	 * dialog.
	 */
	ZoneListAdapter zoneAdapter;

	private boolean appStart = true;

	/**
	 * Root view from onCreateView; shareAppScreenshot finds the base layout inside it.
	 */
	View layoutView;

	/**
	 * screenWidthInDp is passed to OrderAdapter; fragmentNumber comes from the "val" argument and
	 * is 1 when there are no arguments.
	 */
	int screenWidthInDp, fragmentNumber;
	/**
	 * Pixel size of 50 dp; at a density of 2.0 this is 100 pixels.
	 */
	int heightOfShareAndRateArea;

	/**
	 * Default preference file used to read and set the one-time "My Time" flag.
	 */
	SharedPreferences myTimeFlag;
	/**
	 * 0 until onCreate has inserted the "My Time" favourite, then 1 for every later start.
	 */
	public static int addMyTime;

	/**
	 * Search results of the city tab; filled with every catalogue record, then replaced by the
	 * shown list each time the filter publishes.
	 */
	ArrayList<ACityRecord> searchResult = new ArrayList<ACityRecord>();
	/**
	 * Same as searchResult, but for the zone tab.
	 */
	ArrayList<ACityRecord> searchZoneResult = new ArrayList<ACityRecord>();

	/**
	 * Set by the dialog after a city or zone pick; setUserVisibleHint(true) reloads only while it
	 * is true, then clears it.
	 */
	public static boolean aNewCityAdded;
	static final int NUMBEROFCITIES = 1851;
	/**
	 * One row per favourite in database order; the columns are city name, time zone id, country
	 * name and time zone name. Row i holds database record i + 1.
	 */
	public String[][] cityData = new String[100][4];
	/**
	 * Zone catalogue of the add-city dialog, built by makeRecordsForAllZones and wrapped by
	 * ZoneListAdapter.
	 */
	private ArrayList<ACityRecord> zoneRecords = null;

	/**
	 * Asks whether to share a text link or a screenshot. The positive button runs shareLink and
	 * the negative button runs shareAppScreenshot, and each closes the dialog after its share
	 * starts.
	 */
	protected void showDialogwithShareOption() {
		// Stored in the field because the two share methods build their chooser with it.
		shareOptionTitle = getResources().getString(R.string.shareOptionTitle);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.what_content_to_share));
		builder.setPositiveButton(getActivity().getString(R.string.share_link), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareLink();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.share_screenshot, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				shareAppScreenshot();
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Captures the whole window through the root view's drawing cache, writes it as a PNG into the
	 * app's external cache directory, and sends it with the share text through a chooser. A failed
	 * write is only printed, and the intent is still sent.
	 */
	protected void shareAppScreenshot() {
		RelativeLayout baseLayout = (RelativeLayout) layoutView.findViewById(R.id.RelativeLayout01);
		// getRootView climbs from the base layout to the window's top view, so the capture covers
		// the whole screen of the activity.
		View appScreenView = baseLayout.getRootView();
		appScreenView.setDrawingCacheEnabled(true);
		Bitmap bm = appScreenView.getDrawingCache();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);

		Toast.makeText(getActivity(), getString(R.string.taking_screenshot), Toast.LENGTH_LONG).show();
		Bitmap bitmap = bitmapDrawable.getBitmap();
		//Write the file to the external cache directory first.
		File cache = getActivity().getExternalCacheDir();
		// The name is fixed, so each share overwrites the previous screenshot file.
		File sharefile = new File(cache, "screenshot.png");
		try {
			FileOutputStream outputSteam = new FileOutputStream(sharefile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputSteam);
			outputSteam.flush();
			outputSteam.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		//Create the send intent.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");
		// The receiving app reads the image through a plain file URI built from the absolute path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharefile));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.defaultTextForShareOption));
		//Start the intent.
		try {
			// Any failure to start the chooser is printed rather than shown to the user.
			startActivity(Intent.createChooser(intent, shareOptionTitle));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares only the default text through a chooser titled with shareOptionTitle.
	 */
	protected void shareLink() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.defaultTextForShareOption));
		startActivity(Intent.createChooser(intent, shareOptionTitle));
	}

	/**
	 * Factory used by the pager; the int is stored under "val", and onCreate reads it back into
	 * fragmentNumber.
	 */
	static FavoriteListFragment init(int val) {
		FavoriteListFragment favoritesScreen = new FavoriteListFragment();

		try {
			//Supply index input as an argument.
			Bundle args = new Bundle();
			args.putInt("val", val);
			favoritesScreen.setArguments(args);
		} catch(Exception e) {
			e.printStackTrace();

		}
		return favoritesScreen;

	}

	/**
	 * Reads screen metrics and preferences, inserts the "My Time" favourite on first start, and
	 * starts a refresher that redraws the list every 3 seconds so the shown times keep moving.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.setHasOptionsMenu(true);
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			// Pixel width divided by density gives dp; for example, 1080 pixels at density 3.0
			// give 360 dp.
			float dpWidth = outMetrics.widthPixels / density;
			screenWidthInDp = (int) dpWidth;
			heightOfShareAndRateArea = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, outMetrics);

			// Cached as the Context that the dialogs, the menus and the cancel*Alarm methods use
			// later.
			context = getActivity();
			fragmentNumber = 1;
			// Fragments made without init keep the default of 1.
			if(getArguments() != null) fragmentNumber = getArguments().getInt("val");
			preferencesMemory = PreferenceManager.getDefaultSharedPreferences(context);
			sharedPrefEditor = preferencesMemory.edit();

			appPreferencesMemory = context.getSharedPreferences("app settings", Context.MODE_PRIVATE);
			editor = appPreferencesMemory.edit();

			// The stored count is read and written straight back, so a missing key becomes an
			// explicit 0.
			length = preferencesMemory.getInt("citycount", 0);
			sharedPrefEditor.putInt("citycount", length);

			sharedPrefEditor.commit();

			DatabaseHandler db = new DatabaseHandler(getActivity());
			myTimeFlag = PreferenceManager.getDefaultSharedPreferences(context);
			// The flag is kept in the default preferences, so the My Time row is inserted once per
			// install, not once per start.
			addMyTime = myTimeFlag.getInt("myTimeFlagValue", 0);

			if(addMyTime == 0) //Add My Time
			{
				String currentTimeZoneId = TimeZone.getDefault().getID();
				// Index 1 makes My Time the first favourite. The short display name of the device
				// zone goes into the country field, the zone id into the zone id field, a single
				// space into the zone name, and 0 into the last argument.
				db.addFavorite(new FavoriteCityRecord(1, "My Time", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), currentTimeZoneId, " ", 0));
				sharedPrefEditor = myTimeFlag.edit();
				// Setting the flag to 1 keeps later onCreate calls from inserting a second My Time
				// row.
				sharedPrefEditor.putInt("myTimeFlagValue", 1);
				sharedPrefEditor.commit();
			}
			db.close();
			// This posts a refresh that reposts itself every 3 seconds and is never removed here.
			// The adapter is made later, in createCityList, so each run checks for it.
			final Handler handler = new Handler();
			// The first refresh runs 3 seconds after onCreate, and each run posts the next one.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(adapter != null)
						adapter.notifyDataSetChanged();
					handler.postDelayed(this, 3000); //execute in every 3 seconds
				}
			}, 3000);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves to the alarm page when deleteAlarm asked for it, then reloads every favourite from the
	 * database and rebuilds the list.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {

			SharedPreferences deleteAlarmPreference = PreferenceManager.getDefaultSharedPreferences(context);
			// deleteAlarm sets this flag before it restarts LauncherActivity, so the new instance
			// lands here with the flag set.
			boolean isAlarmPageDisplayed = deleteAlarmPreference.getBoolean("alarmFragmentToBeDisplayed", false);
			if(isAlarmPageDisplayed) {
				SharedPreferences.Editor editor = deleteAlarmPreference.edit();
				// Cleared first, so that only one resume after the alarm delete switches the page.
				editor.putBoolean("alarmFragmentToBeDisplayed", false);
				editor.commit();
				// Page 2 of the launcher's pager is the page shown after an alarm delete.
				LauncherActivity.viewPager.setCurrentItem(2);
			}

			DatabaseHandler db = new DatabaseHandler(getActivity());

			// The count is refreshed before the loop because the static length also drives
			// getOrders and the move bounds.
			length = db.getFavoritesCount();
			for(int i = 0; i < length; i++) {
				// Database records are 1-based, so array row i reads record i + 1.
				cityData[i][0] = db.getRecord(i + 1).getCityName();
				cityData[i][1] = db.getRecord(i + 1).getTimeZoneId();
				cityData[i][2] = db.getRecord(i + 1).getCountryName();
				cityData[i][3] = db.getRecord(i + 1).getTimeZoneName();
			}
			db.close();

			// Starts the background conversion of cityData into list rows.
			createCityList();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the main layout and wires the add-city button and the three-dot popup menu; the
	 * list itself is filled later by onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			layoutView = inflater.inflate(R.layout.main, container, false);

			addCity = (Button) layoutView.findViewById(R.id.add_city_button);
			addCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is built on each tap, so its catalogues are read again from the
					// raw resources every time.
					SelectCityDialog customDialog = new SelectCityDialog(getActivity());
					customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					customDialog.show();
				}
			});

			getActivity().setTheme(R.style.AppCompatTheme);

			threeDotMenuCities = (RelativeLayout) layoutView.findViewById(R.id.threeDotMenuCities);
			threeDotMenuCities.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Built on each tap, so the titles and enabled states below follow the current
					// preference and count.
					PopupMenu popup = new PopupMenu(context, view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.threedot_menu_favorite_cities, popup.getMenu());
					Menu menu = popup.getMenu();

					try {
						// Reaches into PopupMenu's private mPopup helper and calls
						// setForceShowIcon(true) so the menu items show their icons. If the field
						// or method cannot be found, the error is logged and the menu opens
						// without icons.
						Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
						fMenuHelper.setAccessible(true);
						Object menuHelper = fMenuHelper.get(popup);
						Class[] argTypes = new Class[]{boolean.class};
						menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);

					} catch(Exception e) {
						Log.e("forcing menu icons", String.valueOf(e));
					}

					boolean analogClocksEnabled = preferencesMemory.getBoolean("analogclocksenabled", false);
					if(analogClocksEnabled) {
						// Item 1 is the analog clock toggle, and its title names the action a tap
						// will take under the current preference.
						menu.getItem(1).setTitle("Hide Analog Clocks");
					} else {
						menu.getItem(1).setTitle("Show Analog Clocks");
					}

					// With no favourites, there is nothing to delete or to draw clocks for, so
					// those two items are greyed out.
					if(length == 0) {
						menu.findItem(R.id.threeDotPop_delete_cities).setEnabled(false);
						menu.findItem(R.id.show_hide_analog_clock).setEnabled(false);
					}

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch(item.getItemId()) {
								case R.id.settings:
									Intent intent = new Intent(getActivity(), AppSettings.class);
									// Request code 0; onActivityResult acts on the result code, 0
									// or 5, and ignores the request code.
									startActivityForResult(intent, 0);
									return true;

								case R.id.share_app:
									showDialogwithShareOption();
									return true;

								case R.id.rate_app:
									try {
										// The market scheme opens the store app. If no app handles
										// it, ActivityNotFoundException sends the user to the
										// store web page.
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.timewidget")));
									} catch(ActivityNotFoundException anfe) {
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.timewidget")));
									}
									return true;

								case R.id.privacy_policy:
									try {
										// Opens the privacy policy page in whatever app handles
										// web links.
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://clockapp-vendor.example/app-privacy-policy/")));
									} catch(ActivityNotFoundException anfe) {
										startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://clockapp-vendor.example/app-privacy-policy/")));
									}
									return true;
								case R.id.threeDotPop_delete_cities:
									// Deletion of several cities happens in its own activity.
									Intent deleteCitiesIntent = new Intent(context, DeleteFavoriteCitiesActivity.class);
									startActivity(deleteCitiesIntent);
									return true;

								case R.id.show_hide_analog_clock:
									// Read again at tap time, because the menu may have stayed
									// open while the value changed.
									boolean analogClocksEnabled = preferencesMemory.getBoolean("analogclocksenabled", false);

									if(analogClocksEnabled) {
										//Clocks were enabled, so disable clocks
										sharedPrefEditor.putBoolean("analogclocksenabled", false);
										Toast.makeText(context, "Hiding clocks..Please wait..", Toast.LENGTH_SHORT).show();
									} else {
										sharedPrefEditor.putBoolean("analogclocksenabled", true);
										Toast.makeText(context, "Showing clocks..Please wait..", Toast.LENGTH_SHORT).show();
									}
									// Committed before the reload, because OrderAdapter reads the
									// value while drawing each row.
									sharedPrefEditor.commit();
									// The records are reloaded. OrderAdapter.getView reads the
									// preference for every row, so the rows switch layout.
									createCityList();
									return true;

								default:
									// Unknown items are reported as handled, so the menu closes
									// without further action.
									return true;
							}
						}
					});
					popup.show();
				}
			});

		} catch(Exception e) {
			e.printStackTrace();
		}
		return layoutView;
	}

	/**
	 * Called by the pager when this page becomes visible, and directly by the add-city dialog.
	 * Only when aNewCityAdded is set does it reload the favourites on the UI thread behind a
	 * progress dialog. It then clears the flag and starts the three widget update services so the
	 * widgets show the new list.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			try {
				if(aNewCityAdded) {
					// The progress dialog cannot be cancelled by the user; it is dismissed after
					// the reload below.
					progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.pleasewait), false);
					DatabaseHandler db = new DatabaseHandler(getActivity());

					length = db.getFavoritesCount();

					// Same 1-based copy from the database into cityData as in onResume.
					for(int i = 0; i < length; i++) {
						cityData[i][0] = db.getRecord(i + 1).getCityName();
						cityData[i][1] = db.getRecord(i + 1).getTimeZoneId();
						cityData[i][2] = db.getRecord(i + 1).getCountryName();
						cityData[i][3] = db.getRecord(i + 1).getTimeZoneName();
					}
					db.close();
					createCityList();
					// Cleared after the reload, so later visibility changes do not reload again
					// until the next add.
					aNewCityAdded = false;
					progressDialog.dismiss();
					// Checked because the pager can call this while the fragment has no activity
					// attached.
					Context context = getActivity();
					if(context != null) {
						context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
						context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
						context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a footer below the list, with share, rate, like and help buttons; the list view exists
	 * only once the view has been created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setVerticalFadingEdgeEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.city_list_footer, null, false);

		ImageView shareButton = (ImageView) footerView.findViewById(R.id.share_button);
		ImageView rateButton = (ImageView) footerView.findViewById(R.id.rate_button);
		ImageView likeButton = (ImageView) footerView.findViewById(R.id.like_button);
		ImageView helpButton = (ImageView) footerView.findViewById(R.id.help_button);

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the fixed promotional text straight to a send intent, without the chooser
				// that shareLink uses.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Try this amazing World Clock Widget application!\n If your friends, family or colleagues are residing in " +
						"various time zones around the world, you can track their local time with simple yet beautiful widgets.\nYou can set alarms " +
						"for different time zones and a lot more!!  #timewidgetapp " + "\n\nGet it from https://play.google.com/store/apps/details?id=com.example.timewidget");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});

		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same store fallback as the popup's rate item: the store app first, then the
					// web page.
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.timewidget")));
				} catch(ActivityNotFoundException anfe) {
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.timewidget")));
				}
			}
		});

		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Tries the page through its app scheme, and opens the web page when no app
					// handles that scheme.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID")));
				} catch(ActivityNotFoundException anfe) {
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/AppPage/FACEBOOK_PAGE_ID")));
				}
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), HelpPage.class));
			}
		});
		// The footer is no favourite, so it is added unselectable: a long press on it opens no row menu.
		getListView().addFooterView(footerView, null, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Posted by getOrders to the UI thread. With at least one loaded record, it empties the
	 * adapter and adds the records one by one. It then notifies the list and registers it for the
	 * long-press context menu.
	 */
	private Runnable returnResult = new Runnable() {
		@Override
		public void run() {
			if(cityRecords != null && cityRecords.size() > 0) {
				adapter.notifyDataSetChanged();
				adapter.clear();
				for(int i = 0; i < cityRecords.size(); i++)
					adapter.add(cityRecords.get(i));
			}
			adapter.notifyDataSetChanged();
			// Registering the list here, after the rows exist, lets a long press on a favourite
			// open favoritelistcontextmenu.
			registerForContextMenu(getListView());
		}
	};

	@SuppressWarnings("deprecation")
	private void createCityList() {
		// The add-city dialog keeps its city catalogue in a cityRecords of its own.
		cityRecords = new ArrayList<ACityRecord>();

		// The layout passed here is chosen only when the adapter is first made. OrderAdapter.getView
		// reads the analog clock preference for every row, so a later change still switches layouts.
		if(adapter == null) {
			// Picks the row layout of the first adapter from the analog clock preference at
			// creation time.
			boolean analogClocksEnabled = preferencesMemory.getBoolean("analogclocksenabled", false);
			if(analogClocksEnabled) {
				adapter = new OrderAdapter(context, R.layout.row, cityRecords, screenWidthInDp);
			} else {
				adapter = new OrderAdapter(context, R.layout.favorite_list_row_without_analog_clock, cityRecords, screenWidthInDp);
			}
			// The adapter keeps this same list object; returnResult later clears and refills the
			// adapter rather than swapping in a new list.
			setListAdapter(adapter);

		}

		viewOrders = new Runnable() {
			@Override
			public void run() {
				getOrders();
			}
		};

		try {
			// getOrders runs off the UI thread and hands its result back through runOnUiThread.
			Thread thread = new Thread(null, viewOrders, "MagentoBackground");
			thread.start();
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(appStart) {
		}
	}

	/**
	 * Builds one ACityRecord for each of the first length rows of cityData, then posts
	 * returnResult to the UI thread. If the fragment has no activity by then, getActivity is null
	 * and the failure is only printed.
	 */
	private void getOrders() {
		try {
			// A new list is made on every run, so returnResult never sees a list that this thread
			// is still filling.
			cityRecords = new ArrayList<ACityRecord>();
			for(int i = 0; i < length; i++) {
				ACityRecord record = new ACityRecord();
				record.setcityName(cityData[i][0]);
				record.setTimeZoneId(cityData[i][1]);
				record.setCountryName(cityData[i][2]);
				// The fourth column, the zone name read from the database, becomes the record's
				// display name.
				record.setTimeZoneDisplayName(cityData[i][3]);
				cityRecords.add(record);
			}
			getActivity().runOnUiThread(returnResult);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Result code 0 redraws the list in place. Result code 5 restarts LauncherActivity with
	 * "fragmentonfocus" 2 and finishes the current activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 0 is also Activity.RESULT_CANCELED, so leaving a started activity with back redraws the
		// list too.
		if(resultCode == 0 || resultCode == 5) {
			switch(resultCode) {
				case 0:
					if(adapter != null)
						adapter.notifyDataSetChanged();
					break;
				case 5:
					Intent intent = new Intent(getActivity(), LauncherActivity.class);
					// LauncherActivity reads this extra to pick the page that gets focus.
					intent.putExtra("fragmentonfocus", 2);
					startActivity(intent);
					getActivity().finish();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Every long-press menu from the registered list uses the favoritelistcontextmenu resource.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.favoritelistcontextmenu, menu);
	}

	/**
	 * Sends each context menu item to its handler with the 0-based list position. The handlers add
	 * one where they need a 1-based record index. Every item, known or not, is reported as
	 * handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus whose info is not adapter info are left to other handlers by returning false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch(ClassCastException e) {
			return false;
		}
		boolean handled = true;
		switch(item.getItemId()) {
			case R.id.delete:
				deleteCity(info.position);
				break;
			case R.id.moveup:
				moveCityToUp(info.position);
				break;

			case R.id.movedown:
				moveCityToDown(info.position);
				break;

			case R.id.movetotop:
				moveCityToTheTop(info.position);
				break;

			case R.id.movetobottom:
				moveCityToTheBottom(info.position);
				break;

			case R.id.setalarm:
				setAlarm(info.position);
				break;

			case R.id.deletealarm:
				deleteAlarm(info.position);
				break;

			case R.id.editalarm:
				editAlarm(info.position);
				break;

			default:
				break;
		}
		return handled;
	}

	/**
	 * Deletes favourite record position + 1, then renumbers each later record down by one so
	 * indices stay contiguous. It then starts the widget services and restarts LauncherActivity,
	 * which reloads the list. For example, deleting list position 1 of 5 removes record 2, and
	 * records 3, 4 and 5 get indices 2, 3 and 4.
	 */
	private void deleteCity(int position) {
		int indexToBeDeleted = position + 1;
		DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
		// Read before the delete, so the loop still reaches the old last record.
		int length = dbHandler.getFavoritesCount();
		Context context = getActivity();
		dbHandler.deleteRecord(indexToBeDeleted);
		for(int i = indexToBeDeleted + 1; i <= length; i++) {
			FavoriteCityRecord record = dbHandler.getRecord(i);
			int recordId = record.getIndex();
			recordId = recordId - 1;
			record.setIndex(recordId);
			// The renumbered record is written back under its old index i as the key.
			dbHandler.updateTheRecordAtGivenId(record, i);
		}
		dbHandler.close();
		if(context != null) {
			context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
			context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
			context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
		}
		Intent intent = new Intent(getActivity(), LauncherActivity.class);
		startActivity(intent);
		// The current activity is finished so that only the restarted launcher stays open.
		getActivity().finish();
	}

	/**
	 * Swaps the index fields of the chosen favourite and the one above it, writes each record back
	 * under the other's key, then refreshes the widgets and restarts the launcher. The first row
	 * cannot move up and only shows a toast. For example, list position 2 swaps records 3 and 2.
	 */
	private void moveCityToUp(int position) {
		if(position == 0) {
			Toast.makeText(getActivity(), getString(R.string.cannot_move_up), Toast.LENGTH_SHORT).show();
		} else {
			int indexToMoveUp = position + 1;
			DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
			FavoriteCityRecord temp1 = dbHandler.getRecord(indexToMoveUp);
			FavoriteCityRecord temp2 = dbHandler.getRecord(indexToMoveUp - 1);
			int tempIndex = temp1.getIndex();
			temp1.setIndex(temp2.getIndex());
			temp2.setIndex(tempIndex);
			// temp2 now carries the lower index, so it is stored at the position that temp1 left.
			dbHandler.updateTheRecordAtGivenId(temp2, indexToMoveUp);
			dbHandler.updateTheRecordAtGivenId(temp1, indexToMoveUp - 1);
			dbHandler.close();
			Context context = getActivity();
			if(context != null) {
				context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
			}
			Intent intent = new Intent(getActivity(), LauncherActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Mirror of moveCityToUp: swaps record position + 1 with the record below it. The last row,
	 * judged by the static length from the last load, only shows a toast.
	 */
	private void moveCityToDown(int position) {
		if(position == (length - 1)) {
			Toast.makeText(getActivity(), getString(R.string.cannot_move_down), Toast.LENGTH_SHORT).show();
		} else {
			int indexToMoveDown = position + 1;
			DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
			FavoriteCityRecord temp1 = dbHandler.getRecord(indexToMoveDown);
			FavoriteCityRecord temp2 = dbHandler.getRecord(indexToMoveDown + 1);
			int tempIndex = temp1.getIndex();
			temp1.setIndex(temp2.getIndex());
			temp2.setIndex(tempIndex);
			// temp2, the record below, now takes the upper slot, and temp1 takes the lower one.
			dbHandler.updateTheRecordAtGivenId(temp2, indexToMoveDown);
			dbHandler.updateTheRecordAtGivenId(temp1, indexToMoveDown + 1);
			dbHandler.close();
			Context context = getActivity();
			if(context != null) {
				context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
			}
			Intent intent = new Intent(getActivity(), LauncherActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Moves the chosen favourite to index 1 and shifts each record above it down by one; records
	 * below it keep their indices. For example, list position 3 sets record 4 to index 1, and
	 * records 1, 2 and 3 to indices 2, 3 and 4. Only records 1 to 4 are rewritten.
	 */
	private void moveCityToTheTop(int position) {
		if(position == 0) {
			Toast.makeText(getActivity(), getString(R.string.cannot_move_up), Toast.LENGTH_SHORT).show();
		} else {
			int currentIndex = position + 1;
			DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
			int length = dbHandler.getFavoritesCount();
			// Sized count + 1, so the 1-based record indices can be used as array slots directly
			// and slot 0 stays empty.
			FavoriteCityRecord[] recordArray = new FavoriteCityRecord[length + 1];

			FavoriteCityRecord currentRecord = dbHandler.getRecord(currentIndex);
			currentRecord.setIndex(1);
			recordArray[1] = currentRecord;
			// All records are read into the array before any write, so none is read after it has
			// been overwritten.
			for(int i = 2; i <= currentIndex; i++) {
				FavoriteCityRecord temp = dbHandler.getRecord(i - 1);
				temp.setIndex(i);
				recordArray[i] = temp;
			}
			for(int i = 1; i <= currentIndex; i++) {
				dbHandler.updateTheRecordAtGivenId(recordArray[i], i);
			}
			dbHandler.close();
			Context context = getActivity();
			if(context != null) {
				context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
			}
			Intent intent = new Intent(getActivity(), LauncherActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Moves the chosen favourite to the last index and shifts each later record up by one. For
	 * example, with 5 favourites, list position 1 sets record 2 to index 5 and records 3, 4 and 5
	 * to indices 2, 3 and 4, and then rewrites records 2 to 5.
	 */
	private void moveCityToTheBottom(int position) {
		// Uses the static length from the last load for the bounds check, while the shifting below
		// uses the count read fresh from the database.
		if(position == (length - 1)) {
			Toast.makeText(getActivity(), getString(R.string.cannot_move_down), Toast.LENGTH_SHORT).show();
		} else {
			int currentIndex = position + 1;
			DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
			int length = dbHandler.getFavoritesCount();
			FavoriteCityRecord[] recordArray = new FavoriteCityRecord[length + 1];

			FavoriteCityRecord currentRecord = dbHandler.getRecord(currentIndex);
			currentRecord.setIndex(length);
			recordArray[length] = currentRecord;
			for(int i = currentIndex; i < length; i++) {
				FavoriteCityRecord temp = dbHandler.getRecord(i + 1);
				temp.setIndex(i);
				recordArray[i] = temp;
			}
			for(int i = currentIndex; i <= length; i++) {
				dbHandler.updateTheRecordAtGivenId(recordArray[i], i);
			}
			dbHandler.close();
			Context context = getActivity();
			if(context != null) {
				context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
				context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
			}
			Intent intent = new Intent(getActivity(), LauncherActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Opens SetAlarmActivity with the chosen favourite's city, country, zone id and zone name. The
	 * "directalarmsetting" flag of 1 tells that activity it was started from a city. Request code
	 * 1.
	 */
	public void setAlarm(int position) {
		DatabaseHandler dbHandler = new DatabaseHandler(getActivity());
		FavoriteCityRecord selectedrecord = dbHandler.getRecord(position + 1);
		String cityName = selectedrecord.getCityName();
		String countryName = selectedrecord.getCountryName();
		String zoneId = selectedrecord.getTimeZoneId();
		String zoneName = selectedrecord.getTimeZoneName();
		Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
		intent.putExtra("directalarmsetting", 1);
		intent.putExtra("cityname", cityName);
		intent.putExtra("countryname", countryName);
		intent.putExtra("zoneid", zoneId);
		intent.putExtra("zonename", zoneName);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		super.onCreateOptionsMenu(menu, inflator);
	}

	/**
	 * Reports every options item as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Treats the position as an alarm row. It reads the alarm first so its id survives the delete,
	 * removes the row, and renumbers later rows. It then cancels the one-time and the seven
	 * weekday PendingIntents of that id. Finally it sets the alarm page flag and restarts
	 * LauncherActivity.
	 */
	public void deleteAlarm(int position) {
		int indexToBeDeleted = position + 1;
		AlarmDBHandler dbHandler = new AlarmDBHandler(getActivity());
		int length = dbHandler.getAlarmsCount();
		Context context = getActivity();
		// Read before deleteRecord, because the alarm id is needed after the row is gone.
		AnAlarmSetByUser deletingAlarm = dbHandler.getRecord(indexToBeDeleted);
		dbHandler.deleteRecord(indexToBeDeleted);
		try {
			// Every later row moves down by one in row index and keeps its alarm id, so the entries
			// set under that id still ring it. For example, deleting alarm 2 of 4 turns rows 3 and 4
			// into rows 2 and 3.
			for(int i = (indexToBeDeleted + 1); i <= length; i++) {
				AnAlarmSetByUser record = dbHandler.getRecord(i);
				int rowIndex = record.getRowIndex();
				record.setRowIndex(rowIndex - 1);
				dbHandler.updateTheRecordAtGivenId(record, i);
			}
			dbHandler.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		//Cancel the deleted alarm
		try {
			Intent intentForService = new Intent(getActivity(), RingAlarm.class);
			// The one-time alarm's request code is the alarm id with "0" appended; for id 12 this
			// is 120. Extras play no part in matching a PendingIntent, so the code and the target
			// activity decide which alarm is cancelled.
			PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), Integer.parseInt(deletingAlarm.getAlarmId() + "0"), intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);

			// Weekday alarms use the same id with the digits 1 (Monday) to 7 (Sunday) appended;
			// for id 12 these are 121 to 127.
			cancelMondayAlarm(deletingAlarm.getAlarmId());
			cancelTuesdayAlarm(deletingAlarm.getAlarmId());
			cancelWednesdayAlarm(deletingAlarm.getAlarmId());
			cancelThursdayAlarm(deletingAlarm.getAlarmId());
			cancelFridayAlarm(deletingAlarm.getAlarmId());
			cancelSaturdayAlarm(deletingAlarm.getAlarmId());
			cancelSundayAlarm(deletingAlarm.getAlarmId());
		} catch(Exception e) {
			e.printStackTrace();
		}

		SharedPreferences deleteAlarmPreference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = deleteAlarmPreference.edit();
		// Read by onResume of the restarted fragment, which then moves the pager to the alarm
		// page.
		editor.putBoolean("alarmFragmentToBeDisplayed", true);
		editor.commit();

		Intent intent = new Intent(getActivity(), LauncherActivity.class);
		// Passes 1 as the page that should take focus in the restarted launcher.
		intent.putExtra("fragmentonfocus", 1);
		startActivity(intent);
		getActivity().finish();
	}

	public void editAlarm(int position) {
		// The alarm row's position plus one is its row index, which SetAlarmActivity reads.
		int alarmIndex = position + 1;
		Intent intent = new Intent(getActivity(), SetAlarmActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("alarmindex", alarmIndex);
		// Request code 4; onActivityResult acts on the result code, not on this code.
		startActivityForResult(intent, 4);
	}

	/**
	 * Cancels the Monday repeat of an alarm: the request code is the alarm id followed by the
	 * digit 1, for example 7 gives 71. It needs the context field from onCreate. An id long enough
	 * to push the code past the int range makes parseInt throw.
	 */
	public void cancelMondayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "1");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 2 for Tuesday.
	 */
	public void cancelTuesdayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "2");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 3 for Wednesday.
	 */
	public void cancelWednesdayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "3");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 4 for Thursday.
	 */
	public void cancelThursdayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "4");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 5 for Friday.
	 */
	public void cancelFridayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "5");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 6 for Saturday.
	 */
	public void cancelSaturdayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "6");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Same as cancelMondayAlarm, with the digit 7 for Sunday.
	 */
	public void cancelSundayAlarm(int alarmId) {
		int uniqueCode = Integer.parseInt(alarmId + "7");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueCode, intentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The progress dialog from setUserVisibleHint is cancelled if it is still on screen when
		// the fragment pauses.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	public class SelectCityDialog extends Dialog {

		/**
		 * Dialog for selecting a city or a time zone to add as a favorite.
		 */
		public Context contxt;
		// The city catalogue. It shadows the favourites' cityRecords, which the list loader fills
		// on another thread.
		private ArrayList<ACityRecord> cityRecords = null;

		public SelectCityDialog(Context context) {
			super(context);
			this.contxt = context;
		}

		/**
		 * Sizes the dialog to the full screen in pixels and sets up two tabs, city search and time
		 * zone selection. It builds both catalogues, and one search box filters both tabs. A pick
		 * stores a new favourite and reloads the fragment's list through setUserVisibleHint(true).
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.select_city_for_addcity);
			// Uses the fragment's context field, so the dialog relies on the fragment's onCreate
			// having run.
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(getWindow().getAttributes());
			layoutParams.width = width;
			layoutParams.height = height;
			getWindow().setAttributes(layoutParams);

			TabHost tabHost = (TabHost) findViewById(R.id.tabHostDialog);
			tabHost.setup();
			TabHost.TabSpec specificationTab1 = tabHost.newTabSpec("tab1");
			specificationTab1.setIndicator("SEARCH CITY");
			specificationTab1.setContent(R.id.citylist_part);
			tabHost.addTab(specificationTab1);
			TabHost.TabSpec specificationTab2 = tabHost.newTabSpec("tab2");
			specificationTab2.setIndicator("SELECT TIMEZONE");
			specificationTab2.setContent(R.id.zonelist);
			tabHost.addTab(specificationTab2);


			final EditText searchText = (EditText) findViewById(R.id.searchcity);
			// Kept in the fragment's field so the click handlers can hide the keyboard from it.
			editText = searchText;

			// Lists left from an earlier dialog are emptied before the catalogues are rebuilt.
			// cityRecords here is the dialog's own catalogue, not the favorites list field.
			if(cityRecords != null)
				cityRecords.clear();
			if(searchResult != null)
				searchResult.clear();
			if(zoneRecords != null)
				zoneRecords.clear();
			if(searchZoneResult != null)
				searchZoneResult.clear();


			final ListView cityList = (ListView) findViewById(R.id.citylist);
			final ListView zoneList = (ListView) findViewById(R.id.zonelist);
			// Both catalogues must exist before the adapters below wrap them, since each adapter
			// keeps the list it is given as its full set.
			makeRecordsForAllCities();
			makeRecordsForAllZones();

			// Each change of the text filters both tabs. Filter does the matching off the UI
			// thread and publishes the result on the UI thread.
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
				public void afterTextChanged(Editable editable) {

				}
			});

			// The adapter is handed the dialog's own catalogue; its getView inflates city_list_row
			// for each row itself.
			listAdapter = new MyAdapter(getActivity(), R.layout.select_city_row, cityRecords);
			zoneAdapter = new ZoneListAdapter(getActivity(), R.layout.select_zone, zoneRecords);
			zoneList.setAdapter(zoneAdapter);
			cityList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();

			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					//When we select a city,
					hideTheKeyboard(getActivity(), editText);
					// A new favourite is appended after the current last record, at count + 1,
					// with its widget flag set to 0.
					DatabaseHandler db = new DatabaseHandler(getActivity());
					int length = db.getFavoritesCount();
					int nextIndex = length + 1;
					// getItemAtPosition goes through the adapter's getItem, so it returns the
					// record from the filtered list actually shown.
					ACityRecord clickedItem = (ACityRecord) cityList.getItemAtPosition(position);
					int showOnWidget = 0;
					String cityName = clickedItem.getCityName();
					String countryName = clickedItem.getCountryName();
					String zoneID = clickedItem.getTimeZoneId();
					String zoneName = clickedItem.getTimeZoneDisplayName();

					// Duplicates are matched by city name alone; a repeat only shows a toast and
					// stores nothing.
					if(db.checkCityExists(cityName)) {
						Toast.makeText(getActivity(), "The City has been already added in the list", Toast.LENGTH_SHORT).show();
					} else {
						db.addFavorite(new FavoriteCityRecord(nextIndex, cityName, countryName, zoneID, zoneName, showOnWidget));
					}
					db.close();
					// Set even when nothing was added, so the list below is reloaded either way.
					aNewCityAdded = true;
					// Calls the fragment's reload directly, because the favourites page is already
					// visible behind the dialog.
					setUserVisibleHint(true);
					dismiss();
				}
			});
			zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					//When we select a zone
					hideTheKeyboard(getActivity(), editText);
					DatabaseHandler db = new DatabaseHandler(getActivity());
					int length = db.getFavoritesCount();
					int nextIndex = length + 1;
					// For zone entries, the city name is the zone id or the local or UTC label, so
					// the duplicate check below compares those.
					ACityRecord clickedItem = (ACityRecord) zoneList.getItemAtPosition(position);
					String cityName = clickedItem.getCityName();
					String countryName = clickedItem.getCountryName();
					String zoneID = clickedItem.getTimeZoneId();
					String zoneName = clickedItem.getTimeZoneDisplayName();
					if(db.checkCityExists(cityName)) {
						Toast.makeText(getActivity(), "The Zone has been already added in the list", Toast.LENGTH_SHORT).show();
					} else {
						// Stored in the same field order as a city pick.
						db.addFavorite(new FavoriteCityRecord(nextIndex, cityName, countryName, zoneID, zoneName, 0));
					}
					db.close();
					aNewCityAdded = true;
					setUserVisibleHint(true);
					dismiss();
				}
			});
		}

		/**
		 * Closes the soft keyboard that is attached to the search box's window.
		 */
		private void hideTheKeyboard(Context mContext, EditText editText) {
			try {
				InputMethodManager keyboard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Builds the city catalogue. Two fixed entries come first: "My Time" with the device zone,
		 * and "UTC Time" with Etc/GMT. Then each line of the raw city file is read. Every record
		 * is also added to searchResult.
		 */
		public void makeRecordsForAllCities() {
			try {
				cityRecords = new ArrayList<ACityRecord>();

				String currentTimeZoneId = TimeZone.getDefault().getID();
				ACityRecord current = new ACityRecord();
				current.setcityName("My Time");
				current.setTimeZoneId(currentTimeZoneId);
				// As in the My Time favourite, the country field holds the short display name of
				// the device zone.
				current.setCountryName(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
				current.setTimeZoneDisplayName("");
				cityRecords.add(current);
				searchResult.add(current);

				/*UTC TIME    GMT+0:00*/
				String utcTimeZoneId = "Etc/GMT";
				ACityRecord utc = new ACityRecord();
				utc.setcityName("UTC Time");
				utc.setCountryName("GMT +0:00");
				utc.setTimeZoneId(utcTimeZoneId);
				utc.setTimeZoneDisplayName("GMT");
				cityRecords.add(utc);
				searchResult.add(utc);

				Context context = getActivity();
				InputStream instream = context.getResources().openRawResource(R.raw.cities_finaloriginal_new);
				String line;
				if(instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					while((line = buffreader.readLine()) != null) {
						// Each line needs at least four comma-separated fields: city, zone id,
						// country and zone display name. Extra fields are ignored, and empty
						// fields are skipped by StringTokenizer, which shifts the later values.
						StringTokenizer tokenizer = new StringTokenizer(line, ",");
						ACityRecord record = new ACityRecord();
						record.setcityName(tokenizer.nextToken().trim());
						record.setTimeZoneId(tokenizer.nextToken().trim());
						record.setCountryName(tokenizer.nextToken().trim());
						record.setTimeZoneDisplayName(tokenizer.nextToken().trim());
						cityRecords.add(record);
						searchResult.add(record);
					}
					// Closing the reader also closes the resource stream under it.
					buffreader.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the zone catalogue. The first two entries are the device's own zone, labelled
		 * with the yourlocation string, and UTC as Etc/UTC. Then each line of the raw zone file
		 * follows. Every record is also added to searchZoneResult.
		 */
		public void makeRecordsForAllZones() {
			try {
				zoneRecords = new ArrayList<ACityRecord>();

				TimeZone currentTimeZone = TimeZone.getDefault();

				String currentTimeZoneID = currentTimeZone.getID();
				String zuluTimeZoneId = "Etc/UTC";

				ACityRecord local = new ACityRecord();
				local.setcityName(context.getString(R.string.yourlocation));

				TimeZone currentZone = TimeZone.getDefault();
				currentZone.getID();
				String currentZoneName = currentZone.getDisplayName(false, TimeZone.SHORT);
				// The short zone name goes into the country field, because ZoneListAdapter shows
				// that field in its zone name view.
				local.setCountryName(currentZoneName);
				local.setTimeZoneId(currentTimeZoneID);

				zoneRecords.add(local);
				searchZoneResult.add(local);

				ACityRecord utc = new ACityRecord();
				utc.setcityName("UTC/GMT Time");
				utc.setCountryName("GMT +0:00");
				utc.setTimeZoneId(zuluTimeZoneId);
				zoneRecords.add(utc);
				searchZoneResult.add(utc);

				Context context = getActivity();
				InputStream instream = context.getResources().openRawResource(R.raw.timezones_finaloriginal_new);
				String line;
				if(instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					while((line = buffreader.readLine()) != null) {
						// Each line needs at least three comma-separated fields. The first is both
						// the shown name and the zone id, the second goes into the country field
						// that the offset search matches, and the third is the display name.
						StringTokenizer tokenizer = new StringTokenizer(line, ",");
						ACityRecord record = new ACityRecord();
						record.setcityName(tokenizer.nextToken().trim());
						String timeZoneId = record.getCityName();
						record.setTimeZoneId(timeZoneId);
						record.setCountryName(tokenizer.nextToken().trim());
						record.setTimeZoneDisplayName(tokenizer.nextToken().trim());
						zoneRecords.add(record);
						searchZoneResult.add(record);
					}
					buffreader.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}


	// implementing search feature here
	private class MyAdapter extends ArrayAdapter<ACityRecord> {

		/**
		 * The list the ListView currently sees; the filter replaces it with each search result.
		 */
		private ArrayList<ACityRecord> items;
		/**
		 * The full catalogue, which every filter run searches from the start.
		 */
		private ArrayList<ACityRecord> originalItems;
		/**
		 * Created on the first getFilter call and reused after that.
		 */
		private ItemFilter filter;

		public MyAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		/**
		 * items and originalItems start as the same list, so an empty search shows the whole
		 * catalogue.
		 */
		public MyAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.originalItems = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ACityRecord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row's position in the current result, so the same city can have a
			// different id after a new search.
			return position;
		}

		@Override
		public Filter getFilter() {
			if(filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		/**
		 * Binds a city row: the name, the country, the zone name and the current time in the
		 * record's zone. New rows are inflated from city_list_row, and recycled rows are rebound
		 * the same way. The "timeformatset" value in "app settings" picks the format. 12 shows an
		 * AM or PM label, and 24 empties that label. Any other value leaves the time text
		 * unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listViewRow = convertView;

			if(listViewRow == null) {
				ACityRecord cityRecord = items.get(position);

				try {
					LayoutInflater inflator = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					listViewRow = (RelativeLayout) inflator.inflate(R.layout.city_list_row, parent, false);

					TextView cityName = (TextView) listViewRow.findViewById(R.id.cityname);
					TextView countryName = (TextView) listViewRow.findViewById(R.id.countryname);
					TextView timeText = (TextView) listViewRow.findViewById(R.id.time);
					TextView ampmText = (TextView) listViewRow.findViewById(R.id.ampm);
					TextView zoneName = (TextView) listViewRow.findViewById(R.id.zonename);

					DateTimeZone.forID(cityRecord.getTimeZoneId());

					String nameOfZone = cityRecord.getTimeZoneDisplayName();
					cityName.setText(cityRecord.getCityName());
					countryName.setText(cityRecord.getCountryName());

					// Read on each bind, so a format change in the settings shows up on the next
					// redraw.
					SharedPreferences ApppreferencesMemory = getActivity().getSharedPreferences("app settings", Context.MODE_PRIVATE);
					int currentTimeFormatSet = ApppreferencesMemory.getInt("timeformatset", 12);

					if(currentTimeFormatSet == 12) {
						timeText.setText(MethodFactory.returnTimeText(cityRecord.getTimeZoneId(), 12));
						ampmText.setVisibility(View.VISIBLE);
						// MethodFactory supplies the AM or PM text for the zone's current time.
						@SuppressWarnings("deprecation")
						String amorpm = MethodFactory.returnAMorPM(cityRecord.getTimeZoneId());
						ampmText.setText(amorpm);
					} else if(currentTimeFormatSet == 24) {
						timeText.setText(MethodFactory.returnTimeText(cityRecord.getTimeZoneId(), 24));
						ampmText.setText("");
					}
					zoneName.setText(nameOfZone);

				} catch(Exception e) {
					//Row stays as inflated so far
				}
			} else {
				ACityRecord cityRecord = items.get(position);

				TextView cityName = (TextView) listViewRow.findViewById(R.id.cityname);
				TextView countryName = (TextView) listViewRow.findViewById(R.id.countryname);
				TextView timeText = (TextView) listViewRow.findViewById(R.id.time);
				TextView ampmText = (TextView) listViewRow.findViewById(R.id.ampm);
				TextView zoneName = (TextView) listViewRow.findViewById(R.id.zonename);

				DateTimeZone.forID(cityRecord.getTimeZoneId());

				String nameOfZone = cityRecord.getTimeZoneDisplayName();
				cityName.setText(cityRecord.getCityName());
				countryName.setText(cityRecord.getCountryName());

				SharedPreferences ApppreferencesMemory = getActivity().getSharedPreferences("app settings", Context.MODE_PRIVATE);
				int currentTimeFormatSet = ApppreferencesMemory.getInt("timeformatset", 12);

				if(currentTimeFormatSet == 12) {
					timeText.setText(MethodFactory.returnTimeText(cityRecord.getTimeZoneId(), 12));
					ampmText.setVisibility(View.VISIBLE);
					@SuppressWarnings("deprecation")
					String amorpm = MethodFactory.returnAMorPM(cityRecord.getTimeZoneId());
					ampmText.setText(amorpm);
				} else if(currentTimeFormatSet == 24) {
					timeText.setText(MethodFactory.returnTimeText(cityRecord.getTimeZoneId(), 24));
					ampmText.setText("");
				}
				zoneName.setText(nameOfZone);
			}
			return listViewRow;

		}

		/**
		 * Matches the typed text, lower-cased with Locale.US so the device language does not
		 * change the matching. Results come in four passes: city names that start with the text,
		 * city names that contain it later, country names that start with it, and country names
		 * that contain it later. A record matching by both name and country appears once for each.
		 */
		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				constraint.toString().toLowerCase();
				ArrayList<ACityRecord> list = MyAdapter.this.originalItems;
				int count = list.size();
				FilterResults results = new FilterResults();
				// Empty text restores the full catalogue.
				if(constraint == null || constraint != null && constraint.length() == 0) {
					results.values = MyAdapter.this.originalItems;
					results.count = MyAdapter.this.originalItems.size();
				}
				else {
					ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(count);
					int i;

					// For example, with "par" a city named Paris comes before any city whose name
					// only contains "par" further in.
					for(i=0;i<count;i++) {
						ACityRecord filterableString = list.get(i);
						if(filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
							newList.add(filterableString);
						}
					}
					for(i=0;i<count;i++) {
						ACityRecord filterableString = list.get(i);
						if(!filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
							if(filterableString.getCityName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
								newList.add(filterableString);
							}
						}
					}
					for(i=0;i<count;i++) {
						ACityRecord filterableString = list.get(i);
						if(filterableString.getCountryName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
							newList.add(filterableString);
						}
					}
					for(i=0;i<count;i++) {
						ACityRecord filterableString = list.get(i);
						if(!filterableString.getCountryName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
							if(filterableString.getCountryName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
								newList.add(filterableString);
							}
						}
					}
					results.values = newList;
					results.count = newList.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps the shown list and mirrors it into the dialog-wide searchResult, then
				// redraws.
				MyAdapter.this.items = (ArrayList<ACityRecord>) results.values;
				searchResult = items;
				MyAdapter.this.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Zone tab adapter, built like MyAdapter. It adds filteredItems, which the constructor sets to
	 * the full list and which an empty search restores. Its filter also pads offsets typed in the
	 * search box to match the zone names.
	 */
	public class ZoneListAdapter extends ArrayAdapter<ACityRecord> implements Filterable {

		private ArrayList<ACityRecord> items;
		private ArrayList<ACityRecord> originalItems;
		private ArrayList<ACityRecord> filteredItems;
		/**
		 * Matches a string made only of digits; the filter applies it to one character to test
		 * whether that character is a digit.
		 */
		private String INTEGER_PATTERN = "^[0-9]*$";
		private ItemFilter filter;

		public ZoneListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public ZoneListAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.filteredItems = items;
			this.originalItems = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ACityRecord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public Filter getFilter() {
			if(filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		/**
		 * Binds a zone row: the country field goes into the zone name view and the city field into
		 * the city view. A failure is printed, and the row is returned as it stood.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View listViewRow = convertView;
			try {
				if(listViewRow == null) {
					ACityRecord cityRecord = items.get(position);
					try {
						LayoutInflater inflator = (LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						listViewRow = (RelativeLayout) inflator.inflate(R.layout.select_zone, parent, false);

						TextView zoneName = (TextView) listViewRow.findViewById(R.id.zonename);
						TextView cityName = (TextView) listViewRow.findViewById(R.id.cityname);

						zoneName.setText(cityRecord.getCountryName());
						cityName.setText(cityRecord.getCityName());

					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					ACityRecord cityRecord = items.get(position);

					TextView zoneName = (TextView) listViewRow.findViewById(R.id.zonename);
					TextView cityName = (TextView) listViewRow.findViewById(R.id.cityname);
					zoneName.setText(cityRecord.getCountryName());
					cityName.setText(cityRecord.getCityName());
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return listViewRow;
		}

		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Works like MyAdapter's filter, with one difference: before the country passes, a
				// one-digit offset after a sign is padded with a zero. The city passes still use
				// the text as typed.
				constraint.toString().toLowerCase();
				ArrayList<ACityRecord> list = ZoneListAdapter.this.originalItems;
				int count = list.size();
				FilterResults results = new FilterResults();
				if(constraint == null || constraint != null && constraint.length() == 0) {
					results.values = ZoneListAdapter.this.filteredItems;
					results.count = ZoneListAdapter.this.filteredItems.size();
				}
				else {
					try {
						ArrayList<ACityRecord> newList = new ArrayList<ACityRecord>(count);
						int i;
						// Without a pad, the country passes use the typed text as it is.
						String comparingText = constraint.toString().toLowerCase(Locale.US);

						//If a '+' or '-' is followed by a digit from 1 to 9, put a '0' between the sign and the digit
						//so that the text matches the zero-padded offsets in the zone names.
						String enteredText = constraint.toString().toLowerCase(Locale.US);
						// Two characters, a sign then a digit from 1 to 9: "+5" becomes "+05",
						// while "+0" stays as it is. '+' is tested before '-', so text holding
						// both signs is padded only after the '+'.
						if(constraint.toString().toLowerCase(Locale.US).contains("+") && constraint.length() == 2) {
							int plusPosition = enteredText.indexOf('+');

							Pattern pattern = Pattern.compile(INTEGER_PATTERN);
							Matcher matcher = pattern.matcher("" + enteredText.charAt(plusPosition + 1));
							boolean isValueAfterPlusInteger = matcher.matches();


							if(isValueAfterPlusInteger) {
								int valueAfterPlus = Integer.parseInt("" + enteredText.charAt(plusPosition + 1));
								if(valueAfterPlus > 0) {
									comparingText = enteredText.substring(0, plusPosition + 1) + "0" + enteredText.substring(plusPosition + 1, enteredText.length());
								} else {
									comparingText = enteredText;
								}
							}
						} else if(constraint.toString().toLowerCase(Locale.US).contains("+") && constraint.length() > 2) {
							int plusPosition = enteredText.indexOf('+');

							Pattern pattern = Pattern.compile(INTEGER_PATTERN);
							Matcher matcher = pattern.matcher("" + enteredText.charAt(plusPosition + 1));
							boolean isValueAfterPlusInteger = matcher.matches();


							if(isValueAfterPlusInteger) {
								int valueAfterPlus = Integer.parseInt("" + enteredText.charAt(plusPosition + 1));

								String colon = "" + enteredText.charAt(plusPosition + 2);
								if(valueAfterPlus > 0 && colon.equalsIgnoreCase(":")) {
									comparingText = enteredText.substring(0, plusPosition + 1) + "0" + enteredText.substring(plusPosition + 1, enteredText.length());
								}
							}
						} else if(constraint.toString().toLowerCase(Locale.US).contains("-") && constraint.length() == 2) {
							int minusPosition = enteredText.indexOf('-');

							Pattern pattern = Pattern.compile(INTEGER_PATTERN);
							Matcher matcher = pattern.matcher("" + enteredText.charAt(minusPosition + 1));
							boolean isValueAfterMinusInteger = matcher.matches();

							if(isValueAfterMinusInteger) {
								int valueAfterMinus = Integer.parseInt("" + enteredText.charAt(minusPosition + 1));
								if(valueAfterMinus > 0) {
									comparingText = enteredText.substring(0, minusPosition + 1) + "0" + enteredText.substring(minusPosition + 1, enteredText.length());
								} else {
									comparingText = enteredText;
								}
							}
						} else if(constraint.toString().toLowerCase(Locale.US).contains("-") && constraint.length() > 2) {
							int minusPosition = enteredText.indexOf('-');

							Pattern pattern = Pattern.compile(INTEGER_PATTERN);
							Matcher matcher = pattern.matcher("" + enteredText.charAt(minusPosition + 1));
							boolean isValueAfterMinusInteger = matcher.matches();

							if(isValueAfterMinusInteger) {
								int valueAfterMinus = Integer.parseInt("" + enteredText.charAt(minusPosition + 1));
								String colon = "" + enteredText.charAt(minusPosition + 2);
								if(valueAfterMinus > 0 && colon.equalsIgnoreCase(":")) {
									comparingText = enteredText.substring(0, minusPosition + 1) + "0" + enteredText.substring(minusPosition + 1, enteredText.length());
								}
							}
						}

						//first compare the entered string with all the city names and then with the country names.
						for(i=0;i<count;i++) {
							// City names are matched with the text as typed, without the padding.
							ACityRecord filterableString = list.get(i);
							if(filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
								newList.add(filterableString);
							}
						}
						for(i=0;i<count;i++) {
							ACityRecord filterableString = list.get(i);
							if(!filterableString.getCityName().toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
								if(filterableString.getCityName().toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
									newList.add(filterableString);
								}
							}
						}
						for(i=0;i<count;i++) {
							ACityRecord filterableString = list.get(i);
							// Only the country passes use comparingText, so a padded offset such
							// as "+05" is found in the zone names.
							if(filterableString.getCountryName().toLowerCase(Locale.US).startsWith(comparingText)) {
								newList.add(filterableString);
							}
						}
						for(i=0;i<count;i++) {
							ACityRecord filterableString = list.get(i);
							if(!filterableString.getCountryName().toLowerCase(Locale.US).startsWith(comparingText)) {
								if(filterableString.getCountryName().toLowerCase(Locale.US).contains(comparingText)) {
									newList.add(filterableString);
								}
							}
						}

						results.values = newList;
						results.count = newList.size();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				try
				{
					//A failed filtering run leaves no values; keep the current list then.
					if(results.values != null) {
						// Swaps the shown list, mirrors it into the dialog-wide searchZoneResult,
						// and redraws.
						ZoneListAdapter.this.items = (ArrayList<ACityRecord>) results.values;
						searchZoneResult = items;
						ZoneListAdapter.this.notifyDataSetChanged();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
