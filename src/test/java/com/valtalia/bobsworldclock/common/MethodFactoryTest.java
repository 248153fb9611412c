/*
 * Checks the time formatting helpers against one fixed instant, 18:05 UTC. The default zone is
 * forced to UTC so that "local" and every lag are measured from UTC. Before saves the device zone
 * and then fixes the clock, and After restores both so later tests see the real clock and zone.
 */
package com.valtalia.bobsworldclock.common;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MethodFactoryTest {
	private DateTimeZone deviceZone;

	@Before
	public void fixTheClock() {
		deviceZone = DateTimeZone.getDefault();
		DateTimeZone.setDefault(DateTimeZone.UTC);
		// Wednesday 15 January 2025, 18:05 UTC
		DateTimeUtils.setCurrentMillisFixed(1736964300000L);
	}

	@After
	public void freeTheClock() {
		DateTimeUtils.setCurrentMillisSystem();
		DateTimeZone.setDefault(deviceZone);
	}

	@Test
	public void timeDayDateAndMarkerInTheCitysZone() {
		// Kolkata is UTC+5:30, so 18:05 becomes 23:35, which is 11:35 PM in 12-hour form.
		assertEquals("11:35", MethodFactory.returnTimeText("Asia/Kolkata", 12));
		assertEquals("23:35", MethodFactory.returnTimeText("Asia/Kolkata", 24));
		assertEquals("PM", MethodFactory.returnAMorPM("Asia/Kolkata"));
		// Tokyo is UTC+9, so it is 03:05 on the next day, a Thursday, hence AM.
		assertEquals("AM", MethodFactory.returnAMorPM("Asia/Tokyo"));
		assertEquals("Thu", MethodFactory.returnDayText("Asia/Tokyo"));
		assertEquals("Thursday", MethodFactory.returnFullDayText("Asia/Tokyo"));
		Locale deviceLocale = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			// The full day name stays in English under a German default locale.
			assertEquals("Thursday", MethodFactory.returnFullDayText("Asia/Tokyo"));
		} finally {
			Locale.setDefault(deviceLocale);
		}
		assertEquals("16 Jan", MethodFactory.returnDateText("Asia/Tokyo"));
		// New York, at UTC-5, is at 13:05 on the same day.
		assertEquals("15 Jan", MethodFactory.returnDateText("America/New_York"));
		// "local" is the device's own zone
		assertEquals("06:05", MethodFactory.returnTimeText("local", 12));
	}

	@Test
	public void offsetAndLagAgainstTheDevice() {
		// Offsets print the hour unpadded and keep the minutes even when they are zero, as in
		// GMT-5:00.
		assertEquals("GMT+5:30", MethodFactory.getGMTOffset("Asia/Kolkata"));
		assertEquals("GMT-5:00", MethodFactory.getGMTOffset("America/New_York"));
		assertEquals("+5.5", MethodFactory.returnLagTime("Asia/Kolkata"));
		assertEquals("-5", MethodFactory.returnLagTime("America/New_York"));
		assertEquals("0", MethodFactory.returnLagTime("Etc/UTC"));
		// Kathmandu is 5 hours 45 minutes ahead, so its lag is 5.75 hours; whole hours print with
		// no decimal, as "-5" and "0" show.
		assertEquals("+5.75", MethodFactory.returnLagTime("Asia/Kathmandu"));
		// This form takes minutes: -210 becomes -3.5 hours and -45 becomes -0.75.
		assertEquals("-0.5", MethodFactory.returnLagtimeInDecimalForm(-30));
		assertEquals("-3.5", MethodFactory.returnLagtimeInDecimalForm(-210));
		assertEquals("-0.75", MethodFactory.returnLagtimeInDecimalForm(-45));
	}
}
