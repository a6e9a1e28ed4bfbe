/*
 * Map-screen counterpart of BaseActivity: it opens an analytics session in onCreate, closes it in
 * onDestroy, and keeps the same application-wide foreground tracking in onResume and onStop. It
 * has no shared frame, image loading or StatService calls.
 */
package com.zenmedor.yaodazi.activity;

import android.os.Bundle;

import com.baidu.mapapi.MapActivity;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BaseMapActivity extends MapActivity {
	protected GoogleAnalyticsTracker tracker;
	@Override
	protected boolean isRouteDisplayed() {
	
		// Reports to MapActivity that no route is displayed.
		return false;
	}
	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		startTracker();
	}
	
	@Override
	protected void onResume() {
		YaoDaziApplication.resumeActivity = this.getLocalClassName();
		YaoDaziApplication.mainActivityRunning = true;
		
		super.onResume();
	}
	@Override
	protected void onStop() {
		YaoDaziApplication.stopActivity = this.getLocalClassName();
		// Clears the foreground flag only when the screen being stopped is the last one resumed.
		if(YaoDaziApplication.resumeActivity != null && YaoDaziApplication.stopActivity != null){
			if(YaoDaziApplication.resumeActivity.equals(YaoDaziApplication.stopActivity)){
				YaoDaziApplication.mainActivityRunning = false;
			}
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Here the tracker is stopped after the superclass teardown, the reverse of the order in
		// BaseActivity.
		super.onDestroy();
		stopTracker();
	}
	
	protected void startTracker(){
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		
		String trackerName = YaodaziUtil.getTrackerPageName(this.getLocalClassName());
		if(trackerName != null){
			tracker.trackPageView(trackerName);
		}
	}
	
	protected void stopTracker(){
		if(tracker != null){
			tracker.dispatch();
			tracker.stopSession();
		}
	}
}
