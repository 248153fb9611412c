/*
 * Draws a single-city analog clock for each widget id into a bitmap and pushes it to the home
 * screen through RemoteViews. updateAppWidget builds fresh RemoteViews and calls onTimeChanged.
 * That calls broadcastTimeChanging, which reads the zone and city saved under the widget id, loads
 * day or night drawables and a new dial-sized bitmap via drawBackground, and computes the hand
 * positions; onDrawClock then paints the dial, text and hands onto that bitmap. All drawing state
 * lives in static fields, so these calls must run in this order for one widget id at a time.
 * onReceive arms a repeating one-minute alarm for the update service, onDisabled cancels it, and
 * onDeleted drops each removed widget's saved keys.
 */
package com.valtalia.bobsworldclock.singlecityanalogwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

import java.util.Calendar;

import org.joda.time.DateTime;

public class SingleCityAnalogWidgetProvider extends AppWidgetProvider {
	/**
	 * Set to true at the end of every onDrawClock run.
	 */
	public static boolean isWidgetCredated = false;
	protected static Time mTime = new Time();
	/**
	 * Set by broadcastTimeChanging only when a zone was found; onDrawClock reads and clears it,
	 * and drawable bounds are set only on a run where it was true.
	 */
	private static boolean mChanged = false;
	private static boolean mIsNight = false;
	static int mBgColor = Color.BLACK;
	static int mFontColor = Color.WHITE;
	static boolean dayNightViewEnabled = true;
	/**
	 * Percentage from 0 to 100, turned into an alpha byte by getColorWithOpacity.
	 */
	static int currentOpacityValue = 15;
	/**
	 * Raw pixel defaults; GetWidgetSettingsValue replaces them with 25 dp and 20 dp converted for
	 * the device density.
	 */
	static int innerClockTextSizeInPixel = 25;
	static int cornerPixelSize = 20;
	
	
	/********** Drawing related attr******/
	private static float mHour;// position to draw hour at
	/**
	 * Fractional hour of the 24-hour day, so 14:30 is stored as 14.5.
	 */
	private static float mMinutes;// position of minute
	private static Drawable dial_drawable;
	private static Drawable hour_drawable;
	private static Drawable minute_drawable;
	/**
	 * Taken from the dial drawable's intrinsic size in drawBackground, so the clock bitmap is
	 * exactly as large as the dial.
	 */
	public static int DISPLAYWIDTH;
	public static int DISPLAYHEIGHT;
	private static Bitmap bitmapHolder;
	private static Canvas dial_Canvas;
	private static String mAmPm;
	private static String mDate;
	private static String mDay;
	/**
	 * Rebuilt on each updateAppWidget; broadcastTimeChanging and drawBackground add their actions
	 * to it before it is sent.
	 */
	private static RemoteViews mRemoteViews;
	static AppWidgetManager mWidgetManager;

	static SharedPreferences singleCityPrefAnalog;
	int[] mAppWidgetIds;

	@Override
	// Called when the first instance of the widget is created.
	public void onEnabled(Context context) {
		Log.e(this.toString(), "Enabled");
		GetWidgetSettingsValue(context); // GetWidget setting Value to show the
											// widget clock with default
											// settings-
		super.onEnabled(context);

	}

	@Override
	public void onDisabled(Context context) { // Called when no more widgets
												// of this provider remain.
		super.onDisabled(context);
		Log.e(this.toString(), "Disabled");
		// Cancelling matches by service component and request code 0, the same pair onReceive uses
		// when arming the alarm.
		final AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, ServiceToUpdateSingleCityAnalogWidget.class);
		final PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		m.cancel(pending);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.e(this.toString(), "Deleted");
		super.onDeleted(context, appWidgetIds);
		singleCityPrefAnalog = context.getApplicationContext().getSharedPreferences("singleCityPrefAnalog", Context.MODE_PRIVATE);
		SharedPreferences.Editor singleCityPrefEditor = singleCityPrefAnalog.edit();
		// Both per-widget keys are removed for each deleted id and written in one commit.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			singleCityPrefEditor.remove("city_ana_" + appWidgetId);
			singleCityPrefEditor.remove("zone_new_ana_" + appWidgetId);
		}

		singleCityPrefEditor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			// The start time is cut back to the top of the current hour, e.g. 10:42:17 becomes
			// 10:00:00.000. That time is already past, so the alarm fires at once and then every
			// 60000 ms. RTC does not wake a sleeping device.
			Calendar calendr = Calendar.getInstance();
			calendr.set(Calendar.MINUTE, 0);
			calendr.set(Calendar.SECOND, 0);
			calendr.set(Calendar.MILLISECOND, 0);

			AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent timeUpdate = new Intent(context.getApplicationContext(), ServiceToUpdateSingleCityAnalogWidget.class);
			PendingIntent pending = PendingIntent.getService(context, 0, timeUpdate, PendingIntent.FLAG_CANCEL_CURRENT);
			m.setRepeating(AlarmManager.RTC, calendr.getTime().getTime(), 60000, pending);
			// These intents are passing further for updating the widget
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		}
		// The id defaults to 0 when the extra is absent; host id 1 is also used in
		// broadcastTimeChanging.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Getting App widget host service for deleting the corresponding AppWidgetID
			AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 1);
			mAppWidgetHost.deleteAppWidgetId(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}
	}

	/**
	 * Loads the user settings into the static fields used for drawing. Colors are stored as hex
	 * without the leading '#', e.g. "FF000000" parses to opaque black. The dp sizes scale with
	 * density, so 25 dp at density 2.0 gives 50 px.
	 */
	public static void GetWidgetSettingsValue(Context context) { // Get the
																	// Settings
																	// for
																	// widget
																	// toShow
																	// default
																	// widgt
		singleCityPrefAnalog = context.getApplicationContext().getSharedPreferences("singleCityPrefAnalog", Context.MODE_PRIVATE);
		dayNightViewEnabled = singleCityPrefAnalog.getBoolean("daynightview", true);
		currentOpacityValue =singleCityPrefAnalog.getInt("opacityValue", 15);
		mBgColor = Color.parseColor("#" +singleCityPrefAnalog.getString("bg_color", "FF000000"));
		mFontColor = Color.parseColor("#" +singleCityPrefAnalog.getString("font_color", "FFFFFFFF"));
		int MY_DIP_VALUE = 25;
		innerClockTextSizeInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,MY_DIP_VALUE, context.getResources().getDisplayMetrics());
		MY_DIP_VALUE = 20;
		cornerPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,MY_DIP_VALUE, context.getResources().getDisplayMetrics());
	}

	/**
	 * Entry point for redrawing one widget id. Any exception is printed and the widget keeps its
	 * previous image.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		/* Method to update the corresponding appwidgetID */
			try {
				mWidgetManager = appWidgetManager;
				// A fresh RemoteViews object keeps actions from earlier updates from piling up on
				// it.
				mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1city_analog);
				onTimeChanged(context, appWidgetId); // Drawing part of the clock
														// is in here.
				appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
}

	/**
	 * Expects broadcastTimeChanging to have already set the drawables, the canvas, the day, date
	 * and AM/PM strings, and the hand positions.
	 */
	protected static void onDrawClock() {
		Canvas dial = dial_Canvas;
		// The filter clears anti-aliasing, bitmap filtering and dithering, then sets anti-aliasing
		// again. Each paint drawn on this canvas therefore ends up anti-aliased but unfiltered and
		// undithered.
		DrawFilter df = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, Paint.ANTI_ALIAS_FLAG);
		dial.setDrawFilter(df);
		// The flag is copied and then cleared, so bounds are set only once for each run of
		// broadcastTimeChanging.
		boolean changed = mChanged;
		if (changed) {
			mChanged = false;
		}
		Log.e("Inside onDraw", "Inside onDraw");
		final int availableWidth = DISPLAYWIDTH;
		final int availableHeight = DISPLAYHEIGHT;
		// Shifting right by one halves the size to find the center, e.g. 300 becomes 150.
		final int x = availableWidth >> 1;
		final int y = availableHeight >> 1;
		final Drawable dial_Drawable = dial_drawable;
		final int w = dial_Drawable.getIntrinsicWidth();
		final int h = dial_Drawable.getIntrinsicHeight();
		boolean scaled = false;
		// When the dial is larger than the area, the smaller ratio is used, e.g. a 400x400 dial in
		// 300x300 gives 0.75 around the center. This save is undone by the restore guarded by
		// scaled at the end.
		if (availableWidth < w || availableHeight < h) {
			scaled = true;
			final float scale = Math.min((float) availableWidth / (float) w, (float) availableHeight / (float) h);
			dial.save();
			dial.scale(scale, scale, x, y);
		}

		if (changed) {
			// Bounds are centered on (x, y); for odd sizes the shift drops a pixel, e.g. w = 301
			// gives 150 on each side.
			dial_Drawable.setBounds(x - (w >> 1), y - (h >> 1), x + (w >> 1), y + (h >> 1));
		}

		dial_Drawable.draw(dial);

		/* ********** Drawin the text ****************/
		Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		fontPaint.setTextAlign(Paint.Align.CENTER);
		// Alpha 200 on black, switched to white only when day/night view is on and the zone is at
		// night.
		int textcolor = Color.argb(200, 0, 0, 0);
		if(dayNightViewEnabled){
			
			if(mIsNight){
				textcolor = Color.argb(200, 255, 255, 255);
			}else{
				textcolor = Color.argb(200, 0, 0, 0);
			}
		}else{
			textcolor = Color.argb(200, 0, 0, 0);
		}
		fontPaint.setColor(textcolor);
		fontPaint.setTextSize(innerClockTextSizeInPixel);
		Rect bounds = new Rect();
		
		
		
		// Day and date, drawn as two centered lines below the center
		dial.save();
		TextPaint mTextPaint = new TextPaint();
		mTextPaint.setColor(textcolor);
		mTextPaint.setTextSize(innerClockTextSizeInPixel);

		String dateAndDayString = mDay + "\n" + mDate;
		// The layout wraps at the canvas width and centers each line, putting the day over the
		// date.
		StaticLayout mTextLayout = new StaticLayout(dateAndDayString, mTextPaint, dial.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		mTextPaint.getTextBounds(dateAndDayString, 0, dateAndDayString.length(), bounds);
		// Moves the top of the text to a quarter of the height below the center, less the measured
		// text height, e.g. 150 + 75 - bounds.height() on a 300-pixel dial.
		dial.translate(0, y + availableHeight * 0.25f - bounds.height());
		mTextLayout.draw(dial);
		dial.restore();
		fontPaint.getTextBounds(mAmPm, 0, mAmPm.length(), bounds);
		// AM/PM is centered on x, with its baseline a quarter of the way down the dial.
		dial.drawText(mAmPm, x, availableHeight * 0.25f, fontPaint);

		/* Draw Minutes' Hand */
		dial.save();
		// Rotates clockwise about the center by six degrees per minute, e.g. 15 minutes gives 90
		// degrees.
		dial.rotate(((mMinutes / 60f) * 360), x, y);
		Drawable mMinute_drawable = minute_drawable;
		if (changed) {
			final int _w = mMinute_drawable.getIntrinsicWidth();
			final int _h = mMinute_drawable.getIntrinsicHeight();
			mMinute_drawable.setBounds(x - (_w >> 1), y - (_h >> 1), x + (_w >> 1), y + (_h >> 1));
		}
		// Set again on each draw because the drawables are loaded fresh by drawBackground.
		mMinute_drawable.setDither(true);
		mMinute_drawable.setFilterBitmap(true);
		mMinute_drawable.draw(dial);
		dial.restore();

		/* Draw Hours' Hand */
		dial.save();
		// The hour includes the minute fraction, so 15:30 is 15.5 / 12 * 360 = 465 degrees, the
		// same as 105, and the hand sits between 3 and 4.
		dial.rotate(((mHour / 12f) * 360), x, y);
		Drawable mHour_drawable = hour_drawable;
		if (changed) {
			final int _w = mHour_drawable.getIntrinsicWidth();
			final int _h = mHour_drawable.getIntrinsicHeight();
			mHour_drawable.setBounds(x - (_w >> 1), y - (_h >> 1), x + (_w >> 1), y + (_h >> 1));
		}
		mHour_drawable.setDither(true);
		mHour_drawable.setFilterBitmap(true);
		mHour_drawable.draw(dial);
		dial.restore();
		// Pops the scale saved before the dial was drawn.
		if (scaled) {
			dial.restore();
		}
		isWidgetCredated = true;

	}


	/**
	 * Order matters: the zone lookup creates the bitmap and sets mChanged, and the bitmap is
	 * cleared, drawn and then attached.
	 */
	protected static void onTimeChanged(Context context, int appWidgetId) {
		Log.e("Reached to on time changed", "Reached to on time changed");
			broadcastTimeChanging(context, appWidgetId);
			// With no zone saved the id was released and there is no clock to draw.
			if (!mChanged) return;
		/* Initializing buffer for creating a bitmap image */
		bitmapHolder.eraseColor(Color.TRANSPARENT);

		/* drawing calculated clock time into the bitmap buffer */
		onDrawClock();
		mRemoteViews.setImageViewBitmap(R.id.dialImage, bitmapHolder);
	}

	protected static void broadcastTimeChanging(Context context, int appWidgetId){  
		singleCityPrefAnalog = context.getApplicationContext().getSharedPreferences("singleCityPrefAnalog", Context.MODE_PRIVATE);
		String zone = singleCityPrefAnalog.getString("zone_new_ana_" + appWidgetId, "");
		String cityName = singleCityPrefAnalog.getString("city_ana_" + appWidgetId, "");
		Log.e("Opacity vales;;;;;_____>", currentOpacityValue+"---"+dayNightViewEnabled);
		Log.e("Widget Provider-APPID--->", Integer.toString(appWidgetId) + "----->" + zone+"---"+cityName);
		// An empty zone means nothing was saved for this id, so the id is released through host 1
		// and no fields are updated.
		if ("".equals(zone)) {
			AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 1);
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);

		} else { // If valid zone name is available
			
			DateTime mDateTime = MethodFactory.getDateTimeObject(zone);
			mDate = MethodFactory.returnDateText(zone);
			mDay = MethodFactory.returnDayText(zone);
			mAmPm = MethodFactory.returnAMorPM(zone);
			
			Intent startAppWidgetSettingsIntent = new Intent(context, SingleCityAnalogWidgetSettingsProvider.class);
			startAppWidgetSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startAppWidgetSettingsIntent.putExtra("flag", 1);
			// Using the widget id as the request code keeps each widget's click intent separate
			// from the others.
			PendingIntent pendingSetttingsIntent = PendingIntent.getActivity(context, appWidgetId, startAppWidgetSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.dialImage, pendingSetttingsIntent);

			
			// *********initializing the hours minutes and day
			// information**********************//
			mRemoteViews.setTextViewText(R.id.cityNameText, cityName);
			// Tapping the city name opens the same settings activity for this widget id.
			final Intent config = new Intent(context, SingleCityAnalogWidgetSettingsProvider.class);
			config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			Log.e("Passing App Widget ID", "App widget ID: " +  appWidgetId);
			final PendingIntent settopIntent = PendingIntent.getActivity(context, appWidgetId, config, PendingIntent.FLAG_UPDATE_CURRENT);	
			mRemoteViews.setOnClickPendingIntent(R.id.cityName, settopIntent);
					
			
			int hoursValue = mDateTime.getHourOfDay();
			int minutesValue = mDateTime.getMinuteOfHour();
			// Runs before the hand positions are set; it picks the drawables and sizes the new
			// bitmap from the dial.
			drawBackground(context, hoursValue, minutesValue, dayNightViewEnabled, currentOpacityValue);
			
			Log.e("Hour:::", Integer.toString(hoursValue));

			mMinutes = minutesValue;
			// E.g. 9:45 gives 9 + 45 / 60 = 9.75.
			mHour = hoursValue + (mMinutes / 60f);

			mChanged = true;

		}

	}

	/**
	 * Chooses night drawables only when day/night view is on and checkForNight says so. The
	 * background color and the city text color are the same in every branch.
	 */
	private static void drawBackground(Context context, int hoursValue, int minutesValue, boolean dayNightViewEnabled, int currentOpacityValue) {

		int backgroundColor;
		if(dayNightViewEnabled){
			mIsNight = checkForNight(hoursValue, minutesValue);
			if(mIsNight == false){
				dial_drawable = context.getResources().getDrawable(R.drawable.widget_dial_day);
				hour_drawable = context.getResources().getDrawable(R.drawable.widget_hour_day);
				minute_drawable = context.getResources().getDrawable(R.drawable.widget_minute_day);
				backgroundColor = getColorWithOpacity(mBgColor, currentOpacityValue);
				mRemoteViews.setInt(R.id.cityNameText, "setTextColor", mFontColor);
			}else{
				dial_drawable = context.getResources().getDrawable(R.drawable.widget_dial_night);
				hour_drawable = context.getResources().getDrawable(R.drawable.widget_hour_night);
				minute_drawable = context.getResources().getDrawable(R.drawable.widget_minute_night);
				backgroundColor = getColorWithOpacity(mBgColor, currentOpacityValue);
				mRemoteViews.setInt(R.id.cityNameText, "setTextColor", mFontColor);
			}
		}else{
			//---- Setting the day clock drawables
			dial_drawable = context.getResources().getDrawable(R.drawable.widget_dial_day);
			hour_drawable = context.getResources().getDrawable(R.drawable.widget_hour_day);
			minute_drawable = context.getResources().getDrawable(R.drawable.widget_minute_day);
			
			backgroundColor = getColorWithOpacity(mBgColor, currentOpacityValue);
			mRemoteViews.setInt(R.id.cityNameText, "setTextColor", mFontColor);
		}
		
		// The rounded, semi-transparent panel goes into its own image view, separate from the
		// dial.
		mRemoteViews.setImageViewBitmap(R.id.backgroundImage, getBackground(context, backgroundColor));
		
		DISPLAYWIDTH = dial_drawable.getIntrinsicWidth();
		DISPLAYHEIGHT = dial_drawable.getIntrinsicHeight();
		
		// Get a Canvas object with a blank bitmap to draw any updated image
		bitmapHolder = Bitmap.createBitmap(DISPLAYWIDTH, DISPLAYHEIGHT, Bitmap.Config.ARGB_8888);
		dial_Canvas = new Canvas(bitmapHolder);
	}
	
	/**
	 * Swaps the color's alpha byte for the opacity percentage. For 0xFF000000 at 15: 0.15 * 255 =
	 * 38.25, which truncates to 38, or "26". The hex string "ff000000" loses its first two digits,
	 * giving "#26000000". This relies on toHexString returning eight digits, which holds when the
	 * alpha is at least 0x10.
	 */
	static int getColorWithOpacity(int mBgColor, int currentOpacityValue) {
		String colorToHex = Integer.toHexString(mBgColor);
		int opacityInRGBValue =(int) ((currentOpacityValue / 100f)*255f);
		String opacityHex = Integer.toHexString(opacityInRGBValue);
		if(opacityHex.length()<2){
			opacityHex = "0"+opacityHex;
		}
		Log.e("BAckcolor ISSue------------->","#"+opacityHex+colorToHex);
		return Color.parseColor("#"+opacityHex+colorToHex.substring(2));
	}

	public static Bitmap getBackground(Context mContext, int iBackgroundColor) {
		Bitmap bitmapBackground = null;
		// ---*****************display height and width*********************---------
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// The panel is a square half the display width on each side, e.g. 1080 wide gives 540x540.
		width = width>>1;
		
		Log.e("Screen WidthXHeight", display.getWidth() + "X" + display.getHeight());
		
		try {			
			bitmapBackground = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapBackground);
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { iBackgroundColor, iBackgroundColor });
			// ******************* Setting it to rectagular type with rounded corners
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setCornerRadius(cornerPixelSize);
			gradientDrawable.setBounds(0, 0, bitmapBackground.getWidth(), bitmapBackground.getHeight());
			gradientDrawable.setFilterBitmap(true);
			gradientDrawable.setDither(true);
			gradientDrawable.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null if the bitmap cannot be made or drawn.
			return null;
		}

		return bitmapBackground;
	}

	/**
	 * Day runs from 6:30 through 18:29, e.g. 6:29 is night, 6:30 is day, 18:29 is day and 18:30 is
	 * night.
	 */
	private static boolean checkForNight(int hoursValue, int minutesValue) {
		Log.e("Day Night value", hoursValue + "  :hrs " + minutesValue + " : mins");
		if (hoursValue >= 7 && hoursValue < 18) {
			return false;
		} else if (hoursValue == 6 && minutesValue >= 30 ) {
			return false;
		} else if (hoursValue == 18 && minutesValue < 30) {
			return false;
		} else {
			return true;
		}
	}
}
