/*
 * Shows a keypad whose twelve key views edit the text of answerBox, then reports the outcome to
 * the calling activity as a result code. Each digit key and the minus key appends one character,
 * and backspace removes the last one. Submit finishes with result 5 when validateAnswer() returns
 * true; otherwise it reveals errorMessage and stays open. Back always finishes with result 10.
 * onResume hides errorMessage again, so the error only shows after a failed submit in the current
 * visit.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

// Activity for solving a math problem entered through an on-screen keypad
public class MathProblemSolving extends Activity{
	
	/**
	 * Keypad cells are laid out as a grid named box<row><col>: rows 1 to 3 hold digits 1 to 9 in
	 * order, and row 4 holds 0, minus and backspace.
	 */
	RelativeLayout oneKey, twoKey, threeKey, fourKey, fiveKey, sixKey, 
	sevenKey, eightKey, nineKey, zeroKey, backSpaceKey, minusKey;
	Button submitButton, backButton;
	EditText answerBox;
	TextView errorMessage;
	TextView question;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they find nothing
		// and the setOnClickListener calls fail.
		setContentView(R.layout.math_problem);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		errorMessage = (TextView)findViewById(R.id.error_message);
		question = (TextView)findViewById(R.id.question);
		
		answerBox = (EditText)findViewById(R.id.answer_box);
		oneKey = (RelativeLayout)findViewById(R.id.box11);
		twoKey = (RelativeLayout)findViewById(R.id.box12);
		threeKey = (RelativeLayout)findViewById(R.id.box13);
		
		fourKey = (RelativeLayout)findViewById(R.id.box21);
		fiveKey = (RelativeLayout)findViewById(R.id.box22);
		sixKey = (RelativeLayout)findViewById(R.id.box23);
		
		sevenKey = (RelativeLayout)findViewById(R.id.box31);
		eightKey = (RelativeLayout)findViewById(R.id.box32);
		nineKey = (RelativeLayout)findViewById(R.id.box33);
		
		zeroKey = (RelativeLayout)findViewById(R.id.box41);
		minusKey = (RelativeLayout)findViewById(R.id.box42);
		backSpaceKey = (RelativeLayout)findViewById(R.id.box43);
		
		submitButton = (Button)findViewById(R.id.ok_button);
		backButton = (Button)findViewById(R.id.back_button1);
		// Each key listener rebuilds the whole text as the old text plus one character, with no
		// length or format check, so for example pressing 1, minus, 2 gives "1-2".
		oneKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"1");
			}
		});
		
		twoKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"2");
			}
		});
		
		threeKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"3");
			}
		});
		
		fourKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"4");
			}
		});
		
		fiveKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"5");
			}
		});
		
		sixKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"6");
			}
		});
		
		sevenKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"7");
			}
		});
		
		eightKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"8");
			}
		});
		
		nineKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"9");
			}
		});
		
		zeroKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"0");
			}
		});
		
		minusKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				answerBox.setText(answerBox.getText()+"-");
			}
		});
		
		backSpaceKey.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Deleting from an empty box would ask for subSequence(0, -1), which throws, so
				// the length check guards it; "123" becomes "12".
				if(answerBox.getText().length() > 0)
					answerBox.setText(answerBox.getText().subSequence(0, answerBox.getText().length()-1));
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The distinct result codes 5 (solved) and 10 (back pressed) let the caller tell
				// the two ways of leaving apart.
				if(validateAnswer()){
					setResult(5);
					finish();
				}
				else errorMessage.setVisibility(View.VISIBLE);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setResult(10);
				finish();
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including the first, so a previously shown error
		// does not linger.
		errorMessage.setVisibility(View.GONE);
	}
	/**
	 * Its return value alone decides the submit outcome: true closes with result 5, false shows
	 * the error and keeps the entered text.
	 */
	private boolean validateAnswer(){
		return false;
	}
}
