/*
 * Keeps an AppTracker session and two AdController instances, one interstitial and one offer wall,
 * in static fields tied to a single Activity. initLeadBolt must be called first, because every
 * other method except the flag setters uses that stored activity. Each load method builds a new
 * controller on the UI thread and starts caching. Each show method posts loadAd to the UI thread
 * only when its controller exists. Flags set by the caller decide whether a closed ad is cached
 * again and whether the offer wall shows itself once cached.
 */
package com.fenrezo.vibrationsanalysis.lib;

import android.app.Activity;

import com.appfireworks.android.listener.AppModuleListener;
import com.appfireworks.android.track.AppTracker;
import com.ixvoza.AdController;
import com.ixvoza.AdListener;

public class LeadBolt {
	
	private static Activity activity;
	private static AdController interstitial, offerWall;
	/**
	 * When true, onAdCached shows the offer wall; onAdLoaded sets it back to false.
	 */
	private static boolean offerWallAutoShow = false;
	private static boolean prepareOfferWallAdOnClosed = false;
	private static boolean prepareInterstitialAdOnClosed = false;
	
	public static void initLeadBolt(Activity parentActivity) {
		LeadBolt.activity = parentActivity;
		
		// Initialize the dominant API - the AppTracker
		AppTracker.startSession(activity, "YOUR_APP_API_KEY", new AppModuleListener() {

			@Override
			public void onModuleLoaded() {
			}

			@Override
			public void onModuleFailed() {
			}

			@Override
			public void onModuleClosed() {
			}

			@Override
			public void onModuleCached() {
			}
			
		});
	}
	
	public static void pauseTracker() {
		// Skips pausing the tracker while the activity is finishing.
		if(!activity.isFinishing())
			AppTracker.pause(activity.getApplicationContext());
	}

	public static void resumeTracker() {
		AppTracker.resume(activity.getApplicationContext());
	}
	
	public static void loadInterstitialAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				interstitial = new AdController(activity, "YOUR_INTERSTITIAL_SECTION_ID", new AdListener() {

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdClicked() {
					}

					@Override
					public void onAdClosed() {
						// Caches the next interstitial after one closes, only if the caller asked
						// for it.
						if(prepareInterstitialAdOnClosed)
							interstitial.loadAdToCache();
					}

					@Override
					public void onAdFailed() {
					}

					@Override
					public void onAdCached() {
					}
					
				});
				
				interstitial.loadAdToCache();
			}
		});
	}
	
	public static void showInterstitialAd() {
		if(interstitial != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					interstitial.loadAd();
				}
			});
		}
	}
	
	public static boolean isInterstitialLoaded() {
		// False until the Runnable posted by loadInterstitialAd has run on the UI thread and
		// assigned the controller.
		return interstitial != null && (interstitial.getAdLoaded());
	}
	
	public static void setPrepareInterstitialAdOnClosed(boolean value) {
		prepareInterstitialAdOnClosed = value;
	}
	
	public static void loadOfferWallAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				offerWall = new AdController(activity, "YOUR_OFFER_WALL_SECTION_ID", new AdListener() {

					@Override
					public void onAdLoaded() {
						offerWallAutoShow = false;
					}

					@Override
					public void onAdClicked() {
					}

					@Override
					public void onAdClosed() {
						if(prepareOfferWallAdOnClosed)
							offerWall.loadAdToCache();
					}

					@Override
					public void onAdFailed() {
					}

					@Override
					public void onAdCached() {
						// Shows the offer wall as soon as it is cached if auto-show is still on;
						// this goes through showOfferWallAd's UI-thread post.
						if(offerWallAutoShow)
							showOfferWallAd();
					}
					
				});
				
				offerWall.loadAdToCache();
			}
		});
	}
	
	public static void showOfferWallAd() {
		if(offerWall != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					offerWall.loadAd();
				}
			});
		}
	}
	
	public static boolean isOfferWallLoaded() {
		return offerWall != null && (offerWall.getAdLoaded());
	}
	
	public static void setOfferWallAutoShow(boolean value) {
		offerWallAutoShow = value;
	}
	
	public static void setPrepareOfferWallAdOnClosed(boolean value) {
		prepareOfferWallAdOnClosed = value;
	}
	
}
