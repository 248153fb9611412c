package com.valtalia.bobsworldclock.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MethodFactory {

	/*
	 * public static factory method to return a DateTime object for that zone ID
	 * Joda Library is used.
	 */

	public static DateTime getDateTimeObject(String zoneID) {

		String anotherZoneId = zoneID;
		if (zoneID.equalsIgnoreCase("local")) {
			anotherZoneId = DateTimeZone.getDefault().getID();
		}

		DateTime now = new DateTime();// Time at this zone
		DateTime dateTime = now.withZone(DateTimeZone.forID(anotherZoneId
				.trim())); // converts that time to the
							// supplied timezone
							// its conversion to other timzone is done and the DateTime object reflects that time in this zone

		if (anotherZoneId.contains("Dhaka")
				|| anotherZoneId.contains("Chittagong"))
			dateTime = now.withZone(DateTimeZone.forOffsetHours(6));

		return dateTime;
	}

	/*
	 * public static method to get the image uri of the bitmap generated for an
	 * analog clock widget depending on city name and time
	 */

	public static Uri getAnalogClockImageURI(Context context, String cityName,
			DateTime timeRequired) {

		/*
		 * Definitions of paint brush, dial center, hand length and the
		 * current hour and minute
		 */

		Paint paintBrush = new Paint();
		Bitmap bmp;
		float x_center = 50, y_center = 50;
		int secondHandLength = 35;
		float currentMinute = timeRequired.getMinuteOfHour();
		float currentHour = timeRequired.getHourOfDay() + currentMinute / 60;
		Canvas canvas;

		/*
		 * Creating the bitmap and canvas used for the clock dial and drawing
		 * the hour hand
		 */

		bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bmp);
		paintBrush.setColor(Color.RED);
		paintBrush.setStrokeWidth(2);
		paintBrush.setAntiAlias(true);

		canvas.drawLine(
				x_center,
				y_center,
				(float) (x_center + 20 * Math.cos(Math.toRadians(currentHour
						/ 12 * 360 - 90))),
				(float) (y_center + 20 * Math.sin(Math.toRadians(currentHour
						/ 12 * 360 - 90))), paintBrush);
		canvas.save();

		paintBrush.setColor(Color.RED);
		/*
		 * used to draw the minutes hand, graph calculation done using the above
		 * computed x_center +cosine and y_center + sine functions
		 */
		canvas.drawLine(
				x_center,
				y_center,
				(float) (x_center + secondHandLength
						* Math.cos(Math.toRadians(currentMinute / 60 * 360
								- 90))),
				(float) (y_center + secondHandLength
						* Math.sin(Math.toRadians(currentMinute / 60 * 360
								- 90))), paintBrush);

		canvas.save();

		/*
		 * File folder on sd card is created to save the clock image and we save
		 * it as a png file. Only one image per city is kept, it is overwritten
		 * on every call.
		 */

		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "/BobsWorldClock");

		if (!appDir.exists()) {

			// dir doesn't exist, create it

			appDir.mkdir();
		}

		File noMedia = new File(appDir, ".Nomedia");

		if (!noMedia.exists()) {

			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		File imageFile = new File(appDir, "clockbitmap_" + cityName + 0
				+ ".PNG");

		OutputStream out = null;
		try {
			out = new FileOutputStream(imageFile);

			bmp.compress(Bitmap.CompressFormat.PNG, 1, out);

			out.flush();
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		bmp.recycle();
		return Uri.parse(imageFile.getAbsolutePath());
	}

	// copies the fields of the given time into a Calendar and returns the
	// given DateTime unchanged
	public static DateTime getDateInTimeZone(DateTime allTimesUpdatedInThisZone,
			String zoneID) {

		try {
			allTimesUpdatedInThisZone.getZone();

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(allTimesUpdatedInThisZone.getMillis());

			Calendar cal = Calendar.getInstance();

			cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			cal.set(Calendar.DATE, calendar.get(Calendar.DATE));

			cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
			cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
			cal.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return allTimesUpdatedInThisZone;

	}

	// public static method to get the time as a string in a 12 or 24 hour
	// joda time format
	public static String returnTimeText(String zoneID, int timeFormat) {

		String finalTimeText = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			String pattern = "hh:mm";
			if (timeFormat == 12)
				pattern = "hh:mm";
			else if (timeFormat == 24)
				pattern = "HH:mm";

			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
			finalTimeText = fmt.print(dateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalTimeText;
	}

	// public static method to get the date as a string in the joda time
	// format "dd MMM"
	public static String returnDateText(String zoneID) {

		String finalTimeText = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			String pattern = "dd MMM";

			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
			finalTimeText = fmt.print(dateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalTimeText;
	}

	// public static method to get the short day name as a string in the joda
	// time format "EEE"
	public static String returnDayText(String zoneID) {

		String finalTimeText = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			String pattern = "EEE";

			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
			finalTimeText = fmt.print(dateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalTimeText;
	}

	// public static method to get the AM/PM marker as a string, using the US
	// locale
	public static String returnAMorPM(String zoneID) {

		String finalTimeText = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			String pattern = "a";

			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
			fmt = fmt.withLocale(Locale.US);
			finalTimeText = fmt.print(dateTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalTimeText;
	}
	
	public static String returnLagTime(String zoneID) {

		String lagToDisplay = "";

		try {
			
			long finalDate = System.currentTimeMillis();
			
			DateTime dateTime = getDateTimeObject(zoneID);
				

			DateTimeFormatter fmt = DateTimeFormat.forPattern("hh:mm a dd/mm/yyy ");
			
			String deviceTimeText = fmt.print(finalDate);
			String zoneTimeText = fmt.print(dateTime);
			
			DateTime customDate1 = fmt.parseDateTime(zoneTimeText);
			DateTime customDate2 = fmt.parseDateTime(deviceTimeText);
			
			DateTime deviceECTDate = new DateTime();
			
			// lag is the difference of the zone offsets in minutes
			int zoneOffsetMinutes = (dateTime.getZone().getOffset(null))/60000;
			int deviceOffsetMinutes = (deviceECTDate.getZone().getOffset(null))/60000;
			lagToDisplay = returnLagtimeInDecimalForm(zoneOffsetMinutes - deviceOffsetMinutes);
			
			float lagInMillis = customDate1.getMillis() - customDate2.getMillis();
			float lagInHours = lagInMillis / (1000 * 60 * 60 );
			float lagInMinutes = lagInMillis / (1000 * 60 );
			
			String lagInHoursString = String.format(Locale.US, "%.1f%n", lagInHours);
			String lagInMinutesString = String.format(Locale.US, "%.1f%n", lagInMinutes);
			
			
			float tempHoursFloat = Float.parseFloat(lagInHoursString);
			float tempMinutesFloat = Float.parseFloat(lagInMinutesString);
			
			// text built from the difference of the wall-clock times; not part of the result
			String lagText;
			
			if(lagInHours < 1) {
				
				if(lagInMinutes < 0) {
					
					lagText = tempMinutesFloat +" mins";
				}
				else {
					lagText = "+"+tempMinutesFloat+" mins";
				}
			
			}
			
			if (lagInHours < 0) {
				
				if(lagInMinutes < 0) {
					
					lagText = tempMinutesFloat + " mins";
				}
				else {
					lagText = "+" + tempMinutesFloat + " mins";
				}

			}
			
			if (lagInHours != 0 || lagInMinutes != 0) {
				
				if (lagInHours < 0) {
						lagText =  "" + tempHoursFloat ;
					}
					else {
						lagText =  "+" + tempHoursFloat ;
					}
				
			
			}
			
				
		

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lagToDisplay;
	
		}

	public static String returnFullDayText(String zoneID) {
		String finalTimeText = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			String pattern = "EEE";

			// English day names, whatever the device locale, to match the names below
			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern).withLocale(Locale.ENGLISH);
			finalTimeText = fmt.print(dateTime);

			if (finalTimeText.equalsIgnoreCase("Sun"))
				finalTimeText = "Sunday";
			else if (finalTimeText.equalsIgnoreCase("Mon"))
				finalTimeText = "Monday";
			else if (finalTimeText.equalsIgnoreCase("Tue"))
				finalTimeText = "Tuesday";
			else if (finalTimeText.equalsIgnoreCase("Wed"))
				finalTimeText = "Wednesday";
			else if (finalTimeText.equalsIgnoreCase("Thu"))
				finalTimeText = "Thursday";
			else if (finalTimeText.equalsIgnoreCase("Fri"))
				finalTimeText = "Friday";
			else if (finalTimeText.equalsIgnoreCase("Sat"))
				finalTimeText = "Saturday";

			else
				finalTimeText = "Sunday";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return finalTimeText;
	}
	
	/*
	 * public static method to get the image uri of the bitmap generated for an
	 * analog clock shown inside the app depending on city name and time
	 */

	public static Uri getAnalogClockImageURIinApp(Context context,
			String cityName, DateTime timeRequired) {

		/*
		 * Definitions of paint brush, dial center, hand length and the
		 * current hour and minute
		 */

		Paint paintBrush = new Paint();
		Bitmap bmp;
		float x_center = 50, y_center = 50;
		int secondHandLength = 32;
		float currentMinute = timeRequired.getMinuteOfHour();
		float currentHour = timeRequired.getHourOfDay() + currentMinute / 60;
		Canvas canvas;

		/*
		 * Creating the bitmap and canvas used for the clock dial and drawing
		 * the hour hand
		 */

		bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bmp);
		paintBrush.setColor(Color.BLACK);
		paintBrush.setStrokeWidth(3);
		paintBrush.setAntiAlias(true);

		canvas.drawLine(
				x_center,
				y_center,
				(float) (x_center + 17 * Math.cos(Math.toRadians(currentHour
						/ 12 * 360 - 90))),
				(float) (y_center + 17 * Math.sin(Math.toRadians(currentHour
						/ 12 * 360 - 90))), paintBrush);
		canvas.save();

		paintBrush.setColor(Color.BLACK);
		/*
		 * used to draw the minutes hand, graph calculation done using the above
		 * computed x_center +cosine and y_center + sine functions
		 */
		canvas.drawLine(
				x_center,
				y_center,
				(float) (x_center + secondHandLength
						* Math.cos(Math.toRadians(currentMinute / 60 * 360
								- 90))),
				(float) (y_center + secondHandLength
						* Math.sin(Math.toRadians(currentMinute / 60 * 360
								- 90))), paintBrush);

		canvas.save();

		/*
		 * File folder on sd card is created to save the clock image and we save
		 * it as a png file. Only one image per city is kept, it is overwritten
		 * on every call.
		 */

		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "/BobsWorldClock");

		if (!appDir.exists()) {

			// dir doesn't exist, create it

			appDir.mkdir();
		}

		File noMedia = new File(appDir, ".Nomedia");

		if (!noMedia.exists()) {

			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		File imageFile = new File(appDir, "appclockbitmap_" + cityName + 0
				+ ".PNG");

		OutputStream out = null;
		try {
			out = new FileOutputStream(imageFile);

			bmp.compress(Bitmap.CompressFormat.PNG, 1, out);

			out.flush();
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		bmp.recycle();
		return Uri.parse(imageFile.getAbsolutePath());
	}

	
	public static String returnLagtimeInDecimalForm(int minutes) {
		
		String finalTimeText = null;

		int hours = minutes/60;
		int leftOverMinutes = minutes % 60;
		// The part hour as its decimal fraction: 15, 30 and 45 minutes give ".25", ".5" and ".75".
		String fraction = String.valueOf(Math.abs(leftOverMinutes) / 60f).substring(1);
		
		if (minutes == 0) {
			
			finalTimeText =  "0";
		}
		
		else if (minutes > 0) {
					
			if(leftOverMinutes == 0) {
				finalTimeText =  "+"+hours;
			}
			else {
				finalTimeText =  "+"+hours+fraction;
			}
		}
		 else if (minutes < 0) {
					
				if(leftOverMinutes == 0) {
					finalTimeText =  ""+hours;
				}
				else {
					// hours is 0 for lags under an hour, so the sign must be added
					finalTimeText =  (hours == 0 ? "-" : "") + hours+fraction;
				}
			}
		
		return finalTimeText;
		
		
	}
	
	/*
	 * GetGMT Offset Factory
	 */

	public static String getGMTOffset(String zoneID) {


		String gmtOffset = "";

		try {
			DateTime dateTime = getDateTimeObject(zoneID);

			long offsetinmillis = dateTime.getZone().getOffset(
					dateTime.getMillis());

			long offsetinminutes = offsetinmillis / (60 * 1000);
			long offsetinhours = offsetinminutes / 60;
			long anotherminutes = Math.abs(offsetinminutes % 60);
			
			if (offsetinhours >= 0) {
				gmtOffset = "GMT+" + offsetinhours + ":" + (anotherminutes < 10 ? "0" : "") + anotherminutes;
			}
			else {
				gmtOffset = "GMT" + offsetinhours + ":" + (anotherminutes < 10 ? "0" : "") + anotherminutes;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return gmtOffset;
	
	}
	
	
	
	/*
	 * 
	 * storeDataInExternalTextFile
	 */
	
	public static void storeDataInExternalTextFile(long milliseconds) {
		
		try {
			
			File appDir = new File(Environment.getExternalStorageDirectory()
					+ "/BobsWorldClock");

			if (!appDir.exists()) {

				// dir doesn't exist, create it

				appDir.mkdir();
			}

		
			File appText = new File(appDir, ".PreferenceData.txt");
	
			FileOutputStream fos = new FileOutputStream(appText);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.append(Long.toString(milliseconds) + "\n");
            osw.close();
       	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
	}
	
	/*
	 * 
	 * getDaysLeftForExpiryFromFile
	 */
	
	public static long getDaysLeftForExpiryFromFile() {
		
		long finalTime = 0;
		
		try {
			
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/BobsWorldClock" + "/.PreferenceData.txt");
			StringBuilder text = new StringBuilder();
			  BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(file));
					String line;
					
					while ((line = br.readLine()) != null) {
					    text.append(line);
					   
					}
					
					finalTime = Long.parseLong(text.toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				finally {
					
					if (br != null)
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("READER.CLOSE()", e.toString());
						}
					
				}
			 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return finalTime;
	}
	
	
}
