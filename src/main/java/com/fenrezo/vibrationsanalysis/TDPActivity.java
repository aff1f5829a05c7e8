/*
 * Measures the accelerometer along one chosen axis in packets and shows time-domain statistics for
 * each packet. The switch starts a Runnable that registers this listener at the fastest rate and
 * reposts itself every packetDelay ms. onSensorChanged feeds the chosen axis value into addToData.
 * When packetLength samples are stored, addToData unregisters the listener, resets the index and
 * writes min, max, average, RMS, variance, skewness and kurtosis to the screen. stopMeasurements,
 * currIndex and data are shared by these steps. onPause stops sampling, and onResume restarts it
 * only when the pause happened with the screen still on.
 */
package com.fenrezo.vibrationsanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrezo.vibrationsanalysis.lib.Algebra;
import com.fenrezo.vibrationsanalysis.lib.SignalProcessing;

public class TDPActivity extends Activity implements SensorEventListener, AdapterView.OnItemSelectedListener {
	
	SensorManager sensorManager;
	PowerManager powerManager;
	
	ToggleButton btnSwitch;
	Spinner spnDirection;
	TextView txtMin, txtMax, txtAvg, txtRMS, txtVariance, txtSkewness, txtKurtosis;
	
	/**
	 * Index into the accelerometer's event.values, taken from the spinner position, so the
	 * spinner's items must map to positions 0 to 2.
	 */
	int currentDirection;
	
	/**
	 * Allocated once in onCreate with the packetLength read at that time, and overwritten by every
	 * packet, so a changed packet_length only applies when the activity is created again.
	 */
	double[] data;
	
	int packetLength; // length of data array
	int packetDelay; // delay (in ms)
	
	/**
	 * Checked by the Runnable before each reschedule; true means no measurement cycle is running.
	 */
	boolean stopMeasurements;
	/**
	 * Set only by onPause when the screen is still on, so that onResume knows to start again.
	 */
	boolean measurementsStoppedByLosingFocus;
	
	/**
	 * Next slot of data to write; it stays in 0..packetLength-1 because addToData wraps it to 0 on
	 * reaching packetLength.
	 */
	int currIndex;
	
	Runnable measurements;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { // runs on activity creation
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tdp);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		btnSwitch = findViewById(R.id.btnSwitch);
		spnDirection = findViewById(R.id.spnDirection);
		
		txtMin = findViewById(R.id.txtMin);
		txtMax = findViewById(R.id.txtMax);
		txtAvg = findViewById(R.id.txtAvg);
		txtRMS = findViewById(R.id.txtRMS);
		txtVariance = findViewById(R.id.txtVariance);
		txtSkewness = findViewById(R.id.txtSkewness);
		txtKurtosis = findViewById(R.id.txtKurtosis);
		
		spnDirection.setOnItemSelectedListener(this);
		
		// Must run before data is allocated, because packetLength sets the array size.
		loadSettings();
		
		currentDirection = 0;
		currIndex = 0;
		// measurements are not running until the switch is turned on
		stopMeasurements = true;
		
		data = new double[packetLength];
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		// schedules periodic enabling of sensor
		handler = new Handler();
        // Each run re-registers the accelerometer listener and reposts itself after packetDelay
        // ms. stopMeasurements removes the pending post, so a restart leaves a single schedule.
        measurements = new Runnable() {
            @Override
            public void run() {
            	// A false flag lets the chain continue; without this check a Runnable already
            	// posted would keep re-registering after a stop.
            	if(!stopMeasurements) {
            		enableSensor();
            		handler.postDelayed(this, packetDelay);
            	}
            }
        };
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(measurementsStoppedByLosingFocus) {
			measurementsStoppedByLosingFocus = false;
			startMeasurements();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// if the screen is off, or the device is locked by the user, force measurements to stop
		if(!powerManager.isScreenOn()) {
			btnSwitch.setChecked(false);
			stopMeasurements();
		}
		else {
			// stop measurements when losing focus but keep btnSwitch checked
			if(!stopMeasurements) {
				measurementsStoppedByLosingFocus = true;
				stopMeasurements();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the keep-screen-on flag that loadSettings may have added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// don't care about waiting for new, stable data
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Samples go into data at currIndex and keep building up across Runnable ticks until a
			// packet is full.
			addToData(event.values[currentDirection]);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if(parent.getId() == R.id.spnDirection) {
			// The spinner is disabled while measuring, so the axis changes only between runs.
			currentDirection = parent.getSelectedItemPosition();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// not being used
	}
	
	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with an empty Intent to the activity that started this one.
		setResult(RESULT_OK, new Intent());
		finish();
		super.onBackPressed();
	}
	
	public void btnSwitch_click(View v) {
		if(btnSwitch.isChecked()) {
			startMeasurements();
		}
		else {
			stopMeasurements();
		}
		
		// Locks the axis choice while measuring so that one packet never mixes axes.
		spnDirection.setEnabled(!btnSwitch.isChecked());
	}
	
	private void loadSettings() { // reads user-selected settings
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String sett = sharedPref.getString("packet_delay", getString(R.string.def_packet_delay));
		// Stored as a string preference, so it is parsed into milliseconds between sensor
		// registrations.
		packetDelay = Integer.parseInt(sett);
		
		packetLength = Integer.parseInt(sharedPref.getString("packet_length", getString(R.string.def_packet_length)));
		
		// screen on option
		if(sharedPref.getBoolean("screen_on", getResources().getBoolean(R.bool.def_screen_on)))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/* vibration calculation methods */
	
	private void startMeasurements() {
		// restarts filling the data array from the beginning
		currIndex = 0;
		// Cleared before run(), because run() only registers and reposts while the flag is false.
		stopMeasurements = false;
		
		// Runs at once instead of posting, so the first registration happens immediately and later
		// ones follow every packetDelay ms.
		measurements.run();
	}
	
	private void stopMeasurements() {
		stopMeasurements = true;
		// Unregisters now and drops the pending post of the Runnable.
		sensorManager.unregisterListener(this);
		handler.removeCallbacks(measurements);
	}
	
	private void enableSensor() {
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	private void addToData(double value) {
		// Relies on currIndex < packetLength; the wrap at packet end below keeps that true.
		data[currIndex] = value;
		
		currIndex++;
		
		// With packetLength 256, the 256th sample makes currIndex 256, which triggers the
		// calculation and puts the next write at slot 0.
		if(currIndex == packetLength) {
			// Sampling pauses until the Runnable's next tick registers again, so packets are
			// separated by the rest of the current packetDelay period.
			sensorManager.unregisterListener(this);
			currIndex = 0;
			
			calculateTDParams();
		}
	}
	
	private void calculateTDParams() {
		// Each value is rounded to 3 decimals by scaling by 1000, so 9.80665 is shown as 9.807.
		txtMin.setText("Min: " + Algebra.round(SignalProcessing.min(data), 3));
		txtMax.setText("Max: " + Algebra.round(SignalProcessing.max(data), 3));
		txtAvg.setText("Average: " + Algebra.round(SignalProcessing.avg(data), 3));
		txtRMS.setText("RMS: " + Algebra.round(SignalProcessing.rms(data), 3));
		txtVariance.setText("Variance: " + Algebra.round(SignalProcessing.variance(data), 3));
		txtSkewness.setText("Skewness: " + Algebra.round(SignalProcessing.skewness(data), 3));
		txtKurtosis.setText("Kurtosis: " + Algebra.round(SignalProcessing.kurtosis(data), 3));
	}
	
}
