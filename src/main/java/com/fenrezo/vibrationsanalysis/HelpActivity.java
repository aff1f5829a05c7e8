package com.fenrezo.vibrationsanalysis;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a short help on the app's screens.
 */
public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
	
}
