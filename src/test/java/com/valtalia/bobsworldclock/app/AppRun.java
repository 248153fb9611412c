package com.valtalia.bobsworldclock.app;

import org.joda.time.DateTimeUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import android.widget.ListView;

/** Lets the app's background loaders hand their results to the main thread, as on a device. */
public class AppRun {
	/** Stops the Joda clock for a test, so that a minute cannot turn between the app's texts and the test's. */
	public static ExternalResource frozenClock() {
		return new ExternalResource() {
			@Override
			protected void before() {
				DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis());
			}

			@Override
			protected void after() {
				DateTimeUtils.setCurrentMillisSystem();
			}
		};
	}

	public static void settle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The text of every TextView in the list's visible rows. */
	public static String rowsText(ListView list) {
		StringBuilder text = new StringBuilder();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			collect(list.getChildAt(i), text);
			text.append('\n');
		}
		return text.toString();
	}

	private static void collect(android.view.View view, StringBuilder text) {
		if (view instanceof android.widget.TextView) {
			text.append(((android.widget.TextView) view).getText()).append(' ');
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
