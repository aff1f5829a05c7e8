/*
 * Measures how many accelerometer events arrive in one second at the fastest sampling rate. It
 * saves that rate, plus a packet length and packet delay derived from it, into the default shared
 * preferences, then closes. A runnable posted on a Handler once per second zeroes the event
 * counter on each tick, so on the third tick the counter holds only the events from the preceding
 * second.
 */
package com.fenrezo.vibrationsanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public class PerformanceActivity extends Activity implements SensorEventListener{
	
	SensorManager sensorManager;
	private int RPS;
	private int count;
	
	boolean stopMeasurements;
	Runnable measurements;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		
		//initialize variables
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		enableSensor();
		final Handler handler = new Handler();
		measurements = new Runnable() {
			@Override
			public void run() {
				if (stopMeasurements)
					return;
				// The direct call in onCreate is tick 1, and ticks 2 and 3 follow one second
				// apart; saving happens on tick 3, before RPS is zeroed.
				count++;
				if (count == 3)
				{
					saveInitialSettings();
					stopMeasurements = true;
					PerformanceActivity.this.finish();
				}
				RPS = 0;
				handler.postDelayed(this, 1000);
			}
		};
		measurements.run();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Makes any runnable still posted return without re-posting, which ends the loop.
		stopMeasurements = true;
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER))
		{
			RPS++;
		}
	}
	
	
	private void enableSensor() {
		sensorManager.registerListener(this, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	//save initials settings
	private void saveInitialSettings() {
		SharedPreferences sharePref = PreferenceManager.
				getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharePref.edit();
		int packetLength = Integer.parseInt(getString(R.string.def_packet_length));
		int extraTime = Integer.parseInt(getString(R.string.def_performance_time));
		
		editor.putString("performance_bandwidth", ""+RPS);
		editor.putString("packet_length", "" + packetLength);
		
		// Example: length 99, rate 100 events/s and extra time 50 give (100 / 100) * 1000 + 50 =
		// 1050 ms, the time to gather length+1 samples plus the margin.
		int packetDelay = (int)((packetLength+1) / (double)RPS* 1000 + extraTime);
		editor.putString("packet_delay", "" + packetDelay);
		
		editor.commit();
	}
}
