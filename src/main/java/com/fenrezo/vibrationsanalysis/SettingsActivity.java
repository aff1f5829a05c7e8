/*
 * Preference screen for measurement parameters, in which packet length and packet delay bound each
 * other through the measured sensor rate. calculateMaxPacketLength derives the largest length the
 * current delay allows, and calculateMinPacketDelay the smallest delay the current length allows.
 * Each writes its bound into the other preference's summary. numberCheckListener rejects edits
 * that break those bounds, and the shared-preference listener, active only between onResume and
 * onPause, recomputes the bounds after either value is saved. Two clickable entries restore
 * defaults or relaunch the rate measurement.
 */
package com.fenrezo.vibrationsanalysis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity implements 
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceClickListener{
	
	/**
	 * Extra time in ms from def_performance_time, added to delays; it must be set before either
	 * calculate method runs.
	 */
	int extraTime;
	int maxPacketLength;
	int minPacketDelay;
	/**
	 * Sensor rate in events per second, as saved by the performance screen or taken from its
	 * resource default.
	 */
	double bandwidth;
	SharedPreferences sharedPref;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        //initialise vars
        sharedPref = PreferenceManager.
				getDefaultSharedPreferences(this);
        loadSettings();
        extraTime = Integer.parseInt(getString(R.string.def_performance_time));
        
        //add listeners
        getPreferenceScreen().findPreference("packet_delay").
		setOnPreferenceChangeListener(numberCheckListener);
        getPreferenceScreen().findPreference("packet_length").
		setOnPreferenceChangeListener(numberCheckListener);
        getPreferenceScreen().findPreference("td_time").
		setOnPreferenceChangeListener(numberCheckListener);
        getPreferenceScreen().findPreference("reset_settings").
        setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("measure_performance").
        setOnPreferenceClickListener(this);
        
        //set summaries
        calculateMaxPacketLength();
        calculateMinPacketDelay();
        //app version
        PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {}
	    String version = pInfo.versionName;
		Preference versionPref = findPreference("version");
        versionPref.setSummary(version);
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences().
	    	registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().
	    	unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {	
		// Each change recomputes the bound it affects: a new delay moves the maximum length, and a
		// new length moves the minimum delay.
		if (key.equals("packet_delay"))
			calculateMaxPacketLength();
		else if (key.equals("packet_length"))
			calculateMinPacketDelay();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("reset_settings"))
            resetSettings();
		else if(preference.getKey().equals("measure_performance"))
		{
			Intent intent = new Intent(
        			this, PerformanceActivity.class);
    		startActivity(intent);
    		// This screen closes so that reopening it runs onCreate again and loads the newly
    		// measured rate.
    		this.finish();
		}
		return true;
	}
	
	Preference.OnPreferenceChangeListener numberCheckListener = new Preference.OnPreferenceChangeListener() {     
	     public boolean onPreferenceChange(Preference preference, Object newValue) {
    		 //number shouldn't be empty
    		 if (newValue.toString().equals(""))
    		 {
    			 Toast.makeText(SettingsActivity.this, "Value cannot be empty", 
    				     Toast.LENGTH_LONG).show();
    			 return false;
    		 }

	    	 int newVal = Integer.parseInt((String)newValue);
    		
    		 //packet delay shouldn't be less than minimum delay
        	 if (preference.getKey().equals("packet_delay"))
        	 {        		 
    			 // minPacketDelay follows the currently saved length, so a shorter delay needs the
    			 // length lowered first, as the message says.
    			 if (newVal < minPacketDelay)
        		 {
        			 Toast.makeText(SettingsActivity.this, 
        					"Packet delay cannot be smaller than " + minPacketDelay 
        					+ "\nDecrease Packet length first" ,Toast.LENGTH_LONG).show();
        			 return false;
        		 }
        	 }
        	 //packet length should be less than Max length
        	 else if (preference.getKey().equals("packet_length"))
        	 {
        		 // Zero is refused separately because the maximum check alone would accept it.
        		 if (newVal == 0)
        		 {
        			 Toast.makeText(SettingsActivity.this, 
        					"Packet length cannot be zero",Toast.LENGTH_LONG).show();
        			 return false;
        		 }
        		 if (newVal > maxPacketLength)
        		 {
        			 Toast.makeText(SettingsActivity.this, 
         					"Packet length cannot be greater than " + maxPacketLength 
         					+ "\nIncrease Packet delay first" ,Toast.LENGTH_LONG).show();
        			 return false;
        		 }
        	 }
        	 //time for free version should be between 1000 and 10000
        	 else if (preference.getKey().equals("td_time"))
        	 {        		
        		 // The accepted range for td_time is 1000 to 10000 ms inclusive.
        		 if (newVal < 1000)
        		 {
        			 Toast.makeText(SettingsActivity.this, 
          					"Time cannot be smaller than 1000 ms" ,Toast.LENGTH_LONG).show();
         			 return false;
        		 }
        		 if (newVal > 10000)
        		 {
        			 Toast.makeText(SettingsActivity.this, 
           					"Maximum time for free version is 10000 ms" ,Toast.LENGTH_LONG).show();
          			 return false;
        		 }
        	 }
	         return true;
	     }
	 };
	
	private void calculateMaxPacketLength() {
		String sett = sharedPref.getString("packet_delay", getString(R.string.def_packet_delay));
		int packetDelay = Integer.parseInt(sett);
		// Samples that fit in the delay once extra time is removed. Example: delay 1050, extra 50
		// and rate 100 give (1000 / 1000.0) * 100 = 100; the int cast drops any fraction.
		maxPacketLength = (int)((packetDelay - extraTime) / 1000.0 * bandwidth);
		//change summary
		Preference packetLengthPref = findPreference("packet_length");
        packetLengthPref.setSummary(getString(R.string.packet_length_summary)+
        		"\nMaximum: "+maxPacketLength);
	}
	
	private void calculateMinPacketDelay() {
		String sett = sharedPref.getString("packet_length", getString(R.string.def_packet_length));
		int packetLength = Integer.parseInt(sett);
		// Inverse of the maximum: length 100 at rate 100 with extra 50 gives (100 / 100 * 1000) +
		// 50 = 1050 ms, so the two bounds meet at the same pair.
		minPacketDelay = (int)(packetLength / bandwidth * 1000) + extraTime;
		//change summary
		Preference packetDelayPref = findPreference("packet_delay");
        packetDelayPref.setSummary(getString(R.string.packet_delay_summary)+
        		"\nMinimum: "+minPacketDelay);
	}
	
	private void loadSettings() {
		//get performance amplitude
		String sett = sharedPref.getString("performance_bandwidth", 
				getString(R.string.def_performance_amplitude));
		// Falls back to def_performance_amplitude when no measurement has been saved.
		bandwidth = Double.parseDouble(sett);
	}
	
	//reset to default settings
	 public void resetSettings() {
		SharedPreferences sharedPref = PreferenceManager.
				getDefaultSharedPreferences(this);
		// Only the time-domain, frequency-domain and display keys listed here are reset; packet
		// length, packet delay and the measured rate are kept.
		SharedPreferences.Editor editor = sharedPref.edit();
		
		 //reset time domain params
		editor.putString("td_time", getString(R.string.def_td_time));
		editor.putString("td_amplitude", getString(R.string.def_td_amplitude));
		editor.putString("fd_amplitude", getString(R.string.def_fd_amplitude));
		
		//reset display settings
		editor.putBoolean("show_labels", 
				getResources().getBoolean(R.bool.def_show_labels));
		editor.putBoolean("screen_on",
				getResources().getBoolean(R.bool.def_screen_on));
		editor.putString("graph_color", getString(R.string.def_graph_color));
		editor.putString("fd_lines_color", getString(R.string.def_fd_lines_color));
		// commit writes synchronously, so the values are stored before the screen finishes.
		editor.commit();
		
		Toast.makeText(this, "Original settings restored" ,Toast.LENGTH_LONG).show();
		this.finish();
	}
}
