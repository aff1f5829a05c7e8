/*
 * Home screen that sends the user to the measurement screens, settings, help and store pages, and
 * runs the ad counter. It first makes sure a sensor-rate measurement exists under the default
 * shared-preference key performance_bandwidth. When that value is empty it launches the
 * performance screen, and both measurement buttons repeat that check. Each return from the TD or
 * TDP screen goes through onActivityResult into showAd, whose counter is kept in an internal file
 * between launches. On create and on every resume it checks whether a promoted package is
 * installed, and the first time it is, it grants five snapshots stored in another internal file.
 */
package com.fenrezo.vibrationsanalysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenrezo.vibrationsanalysis.lib.FileIO;
import com.fenrezo.vibrationsanalysis.lib.LeadBolt;
import com.fenrezo.vibrationsanalysis.lib.StringProcessing;

public class MainActivity extends Activity {
	
	SharedPreferences sharedPref;
	String performanceBandwidth;
	/**
	 * Returns from the measurement screens since the last ad, kept in step with the internal file
	 * viewsToShowAds; it runs from 0 up to VIEWS_TO_SHOW_AD.
	 */
	int viewsToShowAds;
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats both the same way.
	 */
	final int TD_ACTIVITY_CODE = 1;
	final int TDP_ACTIVITY_CODE = 2;
	final int VIEWS_TO_SHOW_AD = 3;
	
	/**
	 * Display name used in dialog text, and the package id that is looked up in the package
	 * manager and appended to the store link.
	 */
	final String AD_PACKAGE_NAME = "Spinner Jump";
	final String AD_PACKAGE = "com.fenrezo.spinnerjump";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        //check if measurements already performed
        performanceBandwidth = sharedPref.getString("performance_bandwidth", "");
    	// An empty value means no rate measurement has been saved yet; the performance screen
    	// writes this key just before it finishes.
    	if (performanceBandwidth.equals(""))
    		startActivity(new Intent(MainActivity.this, PerformanceActivity.class));
    	
    	//display LeadBolt ads
    	LeadBolt.initLeadBolt(MainActivity.this);
		// Both ad kinds start loading now and are set to reload after each close, so one can be
		// ready when showAd or the menu asks for it.
		LeadBolt.loadOfferWallAd();
		LeadBolt.setPrepareOfferWallAdOnClosed(true);
		LeadBolt.loadInterstitialAd();
		LeadBolt.setPrepareInterstitialAdOnClosed(true);
		// The counter is read back from the internal file through intOrZero, so the count carries
		// over between launches.
		viewsToShowAds = StringProcessing.intOrZero(FileIO.readFromInternalFile(this, 
				"viewsToShowAds"));
		//show install ad package for snapshots
		checkIfAdPackageInstalled();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean bResult = true;
    	switch (item.getItemId())
    	{
			case R.id.action_settings:
	    		Intent intent = new Intent(this, SettingsActivity.class);
	    		startActivity(intent);
	    		break;
	    	case R.id.action_pro:
	    		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( 
	    				"https://play.google.com/store/apps/details?id=com.fenrezo.vibrationsanalysispro" ) );
	    		startActivity(browse);
	    		break;
	    	case R.id.action_more_apps:
	    		// If the offer wall is not loaded yet, auto-show is switched on so the wall
	    		// appears once loading ends; onDestroy switches it off again.
	    		if (LeadBolt.isOfferWallLoaded())
	    			LeadBolt.showOfferWallAd();
	    		else LeadBolt.setOfferWallAutoShow(true);
	    		break;
	    	case R.id.action_help:
	    		intent = new Intent(this, HelpActivity.class);
	    		startActivity(intent);
	    		break;
	    	default:
    			bResult = super.onOptionsItemSelected(item);
    	}
    	return bResult;    	
    }
    
    @Override
	public void onPause(){
		super.onPause();
		LeadBolt.pauseTracker();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		LeadBolt.resumeTracker();
		// Checked again on resume so that a package installed from the store while this screen was
		// in the background is detected on return.
		checkIfAdPackageInstalled();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		LeadBolt.setOfferWallAutoShow(false);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only the request code is checked, so any result code, including a cancelled one, counts
		// as a view.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case TD_ACTIVITY_CODE:
		case TDP_ACTIVITY_CODE:
			showAd();
			break;
		}
	}
    
    //TD Button Click
    public void btnTime_click(View v)
    {	
    	//check if measurements already performed
    	performanceBandwidth = sharedPref.getString("performance_bandwidth", "");
    	// Read again here instead of reusing the value from onCreate, because the performance
    	// screen may have saved it since then, or may have been left before saving.
    	if (performanceBandwidth.equals(""))
    		startActivity(new Intent(MainActivity.this, PerformanceActivity.class));
    	else
    	{
    		//launch TD activity
        	Intent intent = new Intent(
        			this, TDActivity.class);
    		// Started for a result so that coming back lands in onActivityResult and advances the
    		// ad counter.
    		startActivityForResult(intent, TD_ACTIVITY_CODE);
    	}
    }
    
    //TDP Button Click
    public void btnTimeParams_click(View v)
    {
    	//check if measurements already performed
    	performanceBandwidth = sharedPref.getString("performance_bandwidth", "");
    	if (performanceBandwidth.equals(""))
    		startActivity(new Intent(MainActivity.this, PerformanceActivity.class));
    	else
    	{
    		//launch TD params activity
        	Intent intent = new Intent(this, TDPActivity.class);
    		startActivityForResult(intent, TDP_ACTIVITY_CODE);
    	}
    }
    
    //FD Button Click
    public void btnFrequency_click(View v)
    {	
    }
    
    public void showAd()
    {
    	// Example: the counter is 2 and becomes 3. If an interstitial is loaded it is shown and
    	// the counter resets to 0; otherwise showLeadBoltAd lowers it to 2 so the next return
    	// tries again. The second comparison relies on that decrement having happened first.
    	viewsToShowAds++;
		if (viewsToShowAds == VIEWS_TO_SHOW_AD)
			showLeadBoltAd();
		if (viewsToShowAds == VIEWS_TO_SHOW_AD)
			viewsToShowAds = 0;
		// Written after every call, so the file always holds the current count.
		FileIO.writeToInternalFile(this, "viewsToShowAds",
				""+viewsToShowAds);
    }
    
    public void showLeadBoltAd()
    {
		// When no interstitial is loaded nothing is shown, and the decrement keeps the counter one
		// short of the threshold so the ad is retried on the next return.
		if (LeadBolt.isInterstitialLoaded())
        	LeadBolt.showInterstitialAd();
        else viewsToShowAds--;
    }
    
    //Install ad package
    public void showInstallAdPackage()
    {
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { 
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        // The negative button gets a null listener below, so in practice only the positive
    	        // case, which opens the store page for the promoted package, reaches this
    	        // listener.
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( 
    	            		"https://play.google.com/store/apps/details?id=" + AD_PACKAGE));
    	    		startActivity(browse); 
    	            break;
    	        case DialogInterface.BUTTON_NEGATIVE: 
    	        	break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
    	builder.setMessage("Enjoy our " + AD_PACKAGE_NAME + " game and get five snapshots (PRO feature) for your analysis."
    			).setPositiveButton("Google Play", dialogClickListener)
    	    .setNegativeButton("Cancel", null).show();
    }
    
    public void checkIfAdPackageInstalled() {
    	 
    	String adFoundSetting = FileIO.readFromInternalFile(this, "adPackageFound");
		// The flag file makes the grant one-time: once it holds true, the package lookup and
		// dialog are skipped on later creates and resumes.
		if (false == StringProcessing.getBoolean(adFoundSetting, false)) {
			if (checkPackage(AD_PACKAGE)) {
				FileIO.writeToInternalFile(this, "adPackageFound", "true");
				// Sets the count to 5 outright rather than adding to it, replacing whatever count
				// the TD screen has stored.
				FileIO.writeToInternalFile(this, "snapshots", "5");
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Snapshots");
				alert.setMessage("Thank you for installing " + AD_PACKAGE_NAME + ". We have added five free snapshots for your analysis.");
				alert.setPositiveButton("OK", null);
				alert.show();
			}
		}
	}
    
    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which maps to
     * false; any package that is found yields true.
     */
    public boolean checkPackage(String packageName) {
        PackageManager pm = this.getPackageManager();
        boolean app_installed;
        try {
               pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
               app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
	           app_installed = false;
        }
        return app_installed ;
	}
}
