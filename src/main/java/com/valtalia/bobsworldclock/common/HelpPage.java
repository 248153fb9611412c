/*
 * Shows a fixed help screen of questions and answers with a button for sending feedback by mail.
 * onCreate inflates the layout, looks up seven question views, seven answer views and the button
 * by ID, then fills each pair with hard-coded text. The button's listener builds a send-mail
 * intent and opens a chooser, and shows a toast when no app can take it. All setup runs in one try
 * block, so a failure part way leaves the rest of the screen unfilled.
 */
package com.valtalia.bobsworldclock.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.bobsworldclockWidget.R;

public class HelpPage extends Activity {
	
	/**
	 * View fields are null until onCreate has looked them up, and nothing else in this class reads
	 * them.
	 */
	Button mailUs;
	TextView question1, question2, question3, question4, question5, question6, question7;
	TextView answer1, answer2, answer3, answer4, answer5, answer6, answer7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Every ID looked up below must exist in this layout; a missing one makes findViewById
			// return null, and the first setText on it throws, skipping all later setup.
			setContentView(R.layout.about);
			
			question1 = (TextView)findViewById(R.id.que1);
			question2 = (TextView)findViewById(R.id.que2);
			question3 = (TextView)findViewById(R.id.que3);
			question4 = (TextView)findViewById(R.id.que4);
			question5 = (TextView)findViewById(R.id.que5);
			question6 = (TextView)findViewById(R.id.que6);
			question7 = (TextView)findViewById(R.id.que7);
			
			answer1 = (TextView)findViewById(R.id.ans1);
			answer2 = (TextView)findViewById(R.id.ans2);
			answer3 = (TextView)findViewById(R.id.ans3);
			answer4 = (TextView)findViewById(R.id.ans4);
			answer5 = (TextView)findViewById(R.id.ans5);
			answer6 = (TextView)findViewById(R.id.ans6);
			answer7 = (TextView)findViewById(R.id.ans7);
			
			mailUs = (Button)findViewById(R.id.mail_us_button);
			
			// Texts are literals rather than string resources, so they stay in English whatever
			// the device language.
			question1.setText("Q. I want to add a city, but I can't find it in the list of cities. What to do?");
			answer1.setText("A. There is a list of time zones in the app. Just figure out the time zone your desired city is in and then you can add the time zone itself. The app will have a larger list of cities in upcoming versions. If you think an important city/location is missing in the app, you can feel free to send an email to us. We will include the city/zone in upcoming versions.");
			
			question2.setText("Q. The app is hanging/stucking/crashing randomly. I am unable to add any new cities. What to do?");
			answer2.setText("A. Please force stop the app and clear its data. Then add all cities freshly. If the problem still persists, " +
					"uninstall the app and install again. Please send an email to us for further assistance or clarifications.");
			
			question3.setText("Q. Time is not updating on the widget. What to do?");
			answer3.setText("A. Remove the widget and add again. If you are using a task killer, do not forget to add Bob's World Clock in the whitelist of the task killer.");
			
			question4.setText("Q. After the app update, the widgets are freezing and losing their data. What to do?");
			answer4.setText("A. After an update, it is good to remove the widgets and add again.");
			
			question5.setText("Q. In previous versions, I was able to access the app home page by tapping a widget. But in newer versions, " +
					"widget settings are getting opened on tapping the widget. How can I access the app home screen?");
			answer5.setText("A. In newer versions, you can access the app home screen from the widget settings page using the option " +
					"'Manage list of cities'. As usual, The app can be accessed from the app icon in your list of apps as well.");
			
			question6.setText("Q. Some antivirus app thinks that Bob's World Clock is a suspective app. Why so?");
			answer6.setText("A. Bob's World Clock performs widget updates every minute, so it is active once in a minute. It is active once in every minute just to update the widget. It does not have any extra permissions to access any data from your device or to do any other manipulations.");
			
			question7.setText("Q.  I want to change the settings and look of the widget. How can I do that?");
			answer7.setText("A. Bob's World Clock provides several features and settings option for widgets, just tap on the widget on your screen and it will take you to the settings page.");
			
			
			// The listener is attached last, so if any earlier step throws, the button does
			// nothing when tapped.
			mailUs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					// The message/rfc822 type narrows the chooser to apps that handle mail
					// messages, rather than every app that accepts shared text.
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@clockapp.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "User Feedback: Bob's World Clock");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

					try 
					{
					    // createChooser always shows the picker, even when the user has set a
					    // default mail app.
					    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException ex) 
					{
					    // HelpPage.this is needed because plain this here is the anonymous click
					    // listener, not a Context.
					    Toast.makeText(HelpPage.this, "There are no email clients installed on your device.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} catch (Exception e) {
			// The exception is only printed; the activity stays open, showing whatever was set up
			// before the failure.
			e.printStackTrace();
		}
	}

}
