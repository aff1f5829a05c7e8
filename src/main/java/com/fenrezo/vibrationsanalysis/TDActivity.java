/*
 * Live landscape plot of one accelerometer axis against time. The toggle button registers or
 * unregisters the sensor listener, and each event adds the chosen axis value to the graph at x =
 * sample index * 1000 / rate ms. After packetLength samples the graph is cleared and drawing
 * restarts at x = 0, so one page covers about td_time ms. Settings are read once in onCreate. A
 * snapshot allowance kept in an internal file is shown in the menu and lowered on each saved
 * image.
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
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrezo.vibrationsanalysis.lib.FileIO;
import com.fenrezo.vibrationsanalysis.lib.StringProcessing;
import com.fenrezo.vibrationsanalysis.views.Graph;

public class TDActivity extends Activity implements SensorEventListener,
		OnItemSelectedListener {

	Spinner spnDirection;
	Graph graph;
	ToggleButton btnSwitch;
	SensorManager sensorManager;
	PowerManager pm;
	boolean stopMeasurements;
	boolean measurementsStoppedByLosingFocus;
	boolean showLabels;

	int currentDirection; // index into the sensor values
	int maxTime;
	double amplitude;
	/**
	 * Measured sensor rate in events per second; it sets both the page length and the x spacing.
	 */
	double bandwidth;
	/**
	 * Samples per page; the page restarts when currIndex reaches it.
	 */
	int packetLength;
	int currIndex;
	int graphColor;
	
	int snapshotsRemaining;
	MenuItem snapshotMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_td);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//initialise vars
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		btnSwitch = findViewById(R.id.btnSwitch);
		spnDirection = findViewById(R.id.spnDirection);
		graph = findViewById(R.id.graph1);
		spnDirection.setOnItemSelectedListener(this);
		loadSettings();
		//0 indicates X
		currentDirection = 0;
		// measurements are not running until the switch is turned on
		stopMeasurements = true;
		// Example: td_time 5000 ms at rate 100 gives 500 samples per page.
		packetLength = (int)(maxTime * bandwidth / 1000.0);
		currIndex = 0;
		
		//sensor init
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		//graph init
		initGraph();
		
		//snapshot init
		snapshotsRemaining = StringProcessing.intOrZero(FileIO.readFromInternalFile(this, "snapshots"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set only by onPause when the screen stayed on and measuring was running, so listening
		// resumes in exactly that case and continues from the current sample index.
		if (measurementsStoppedByLosingFocus)
		{
			measurementsStoppedByLosingFocus = false;
			stopMeasurements = false;
			enableSensor();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Screen turned off: the switch is unchecked and measuring stays stopped until the user
		// starts it again.
		if (!pm.isScreenOn()){
			btnSwitch.setChecked(false);
			stopMeasurements();
		}
		else if (!stopMeasurements) {
			measurementsStoppedByLosingFocus = true;
			stopMeasurements();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//screen flag
		this.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common, menu);
		snapshotMenuItem = menu.findItem(R.id.action_saveSnapshot);
		updateSnapshotMenuItem(); // Set label of snapshotMenuItem
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case R.id.action_saveSnapshot:
			saveSnapshot();
			break;
	
		default:
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}
	
	@Override
	public void onBackPressed() {
	    // Hands a result to the caller, whose onActivityResult counts this visit toward the next
	    // ad.
	    setResult(RESULT_OK, new Intent());
	    finish();
	    super.onBackPressed();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// SensorEventListener callback
	public void onSensorChanged(SensorEvent event) {
		if ((event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)) {			
			// The spinner position is used directly as the index into values, so the spinner
			// entries must follow x, y, z order; 0 selects x.
			continueGraph(event.values[currentDirection]);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		if (parent.getId() == R.id.spnDirection)
			currentDirection = parent.getSelectedItemPosition();
	}

	// not used
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void btnSwitch_click(View v) {
		if (btnSwitch.isChecked())
			startMeasurements();
		else
			stopMeasurements();
		// The axis spinner is locked while measuring, so the plotted axis cannot change mid-page.
		spnDirection.setEnabled(!btnSwitch.isChecked());
	}
	
	public void updateSnapshotMenuItem() {
		// Called from onCreateOptionsMenu, so snapshotMenuItem exists by then; with no snapshots
		// left, the item shows the plain label and is disabled.
		if (snapshotsRemaining == 0) {
			snapshotMenuItem.setTitle(R.string.action_saveSnapshot);
			snapshotMenuItem.setEnabled(false);
		} else {
			snapshotMenuItem.setTitle("Save snapshot (" + snapshotsRemaining + ")");
			snapshotMenuItem.setEnabled(true);
		}
	}
	
	public void saveSnapshot() {
		// Only a return of 1 counts as saved; the count is lowered, the menu label is updated and
		// the new count is written back to the internal file.
		if (graph.saveImage() == 1) {
			snapshotsRemaining--;
			updateSnapshotMenuItem();
			FileIO.writeToInternalFile(this, "snapshots", Integer.toString(snapshotsRemaining));
			Toast.makeText(this, getString(R.string.snapshot_saved), Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, getString(R.string.cannot_save_snapshot), Toast.LENGTH_SHORT).show();
	}

	// load preferences
	private void loadSettings() {

		// retrieve preferences
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// time per page
		String sett = sharedPref.getString("td_time", getString(R.string.def_td_time));
		maxTime = Integer.parseInt(sett);
		// amplitude
		sett = sharedPref.getString("td_amplitude", getString(R.string.def_td_amplitude));
		amplitude = Double.parseDouble(sett);
		// performance amplitude
		sett = sharedPref.getString("performance_bandwidth",
				getString(R.string.def_performance_amplitude));
		bandwidth = Double.parseDouble(sett);
		// show labels
		showLabels = sharedPref.getBoolean("show_labels",
				getResources().getBoolean(R.bool.def_show_labels));
		// graph color
		sett = sharedPref.getString("graph_color", getString(R.string.def_graph_color));
		// The colour is stored as an integer string.
		graphColor = Integer.parseInt(sett);
		// set keep screen on flag
		if (sharedPref.getBoolean("screen_on",
				getResources().getBoolean(R.bool.def_screen_on)))
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void startMeasurements() {
		// The index is reset before the graph, so the first new sample starts at x = 0 through
		// goTo.
		currIndex = 0;
		// reset graphing
		resetGraph();
		stopMeasurements = false;
		enableSensor();
	}

	private void stopMeasurements() {
		stopMeasurements = true;
		sensorManager.unregisterListener(this);
	}

	private void enableSensor() {
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	// graph functionality

	private void initGraph() {
		graph.setInvertColors(true);
		graph.setGraphColor(graphColor);
		if (showLabels) {
			graph.setXLabel("Time (ms)");
			graph.setYLabel("Magnitude (m/(s^2))");
		}
		graph.setXMax(maxTime);
		// The vertical range is symmetric about zero, from -amplitude to +amplitude.
		graph.setYMin(-amplitude);
		graph.setYMax(amplitude);
		graph.setPenWidth(2);
	}

	private void resetGraph() {
		graph.clear();
		// Numbers and grid lines are drawn after every clear, so each new page gets them.
		graph.drawNumbers(5, 5);
		graph.drawGridLines(10, 10);
	}

	// continue graph line
	private void continueGraph(double value) {
		// The first sample of a page moves to x = 0 without drawing, and later ones draw a line.
		// Example at rate 100: sample 250 lands at 250 * 1000 / 100 = 2500 ms.
		if (currIndex == 0)
			graph.goTo(0, value);
		else
			graph.continueLine(currIndex * 1000 / bandwidth, value);
		currIndex++;
		// Reaching packetLength samples clears the page and starts again at index 0.
		if (currIndex == packetLength) {
			currIndex = 0;
			resetGraph();
		}
	}
}
