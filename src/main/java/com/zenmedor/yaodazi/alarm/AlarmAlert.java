/*
 * Shows a full-screen activity holding a single fixed text view, with the platform alert icon in
 * the title bar's left slot.
 */
package com.zenmedor.yaodazi.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AlarmAlert extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	   
	    // requestWindowFeature has to come before setContentView, and the left icon is set only
	    // after the content exists, which fixes this order.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    TextView textView = new TextView(this);
	    textView.setText("2312312");
	    setContentView(textView);
	    
	    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_alert);
	}

}
