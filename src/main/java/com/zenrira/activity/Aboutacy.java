/*
 * Screen that shows the about layout and closes itself, returning to the previous screen, when its
 * back button is pressed.
 */
package com.zenrira.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.landetro.myeoecca.R;

public class Aboutacy extends Activity {

	private Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so that the back button lookup below finds its view.
		setContentView(R.layout.about);
		super.onCreate(savedInstanceState);
		findViewById();
		setOnClickListener();
	}
	private void findViewById(){
		back=(Button)findViewById(R.id.about_back);
	}
	private void setOnClickListener(){
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}
}
