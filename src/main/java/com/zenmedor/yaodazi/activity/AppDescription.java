/*
 * Shows a first-run guide of five full-screen pages in a ScrollLayout, with a six-dot PageView
 * under it, and clears the "firstRegister" preference as soon as it opens. On each touch release
 * the dot indicator follows the page ScrollLayout reports. A leftward fling on the last page moves
 * the indicator to the sixth dot and replaces this screen with RegisterOrLoginActivity.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.widget.PageView;
import com.zenmedor.yaodazi.widget.ScrollLayout;

public class AppDescription extends BaseActivity implements
		GestureDetector.OnGestureListener {
	private boolean gotoRegOrLogin = false;
	private ScrollLayout scrollLayout;
	private LinearLayout pointLy;
	private View headerView;
	private Button backbtn,startYaodaziBtn;
	private PageView pageView;
	private GestureDetector detector;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appdescription);
		LinearLayout  body = (LinearLayout) findViewById(R.appdescription.body);
		pointLy = (LinearLayout) findViewById(R.appdescription.pointLy);
		scrollLayout = new ScrollLayout(this);
		scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		body.addView(scrollLayout);
		
		// Written at once on creation, so the guide counts as seen even if the user leaves before
		// the last page.
		SharedPreferences preferences = getSharedPreferences(
				"YAODAZI_Preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("firstRegister", false);
		editor.commit();
		//显示引导页
		initView();
		initPointLy();
		
		detector = new GestureDetector(this);
	}
	@Override
	protected void initNavLy() {
		// The guide pages fill the screen without the base navigation bar.
		navly.setVisibility(View.GONE);
	}
	private void initPointLy(){
		pageView = new PageView(this);
		// One more dot than the five pages, so the last dot is lit only when leaving for
		// registration.
		pageView.setcount(6);
		pointLy.addView(pageView);
	}

	private void initView() {
		int[] resources = getBackgroundResource();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// One ImageView per resource, added in order, so screen index i shows resources[i].
		for (int i = 0; i < resources.length; i++) {
			ImageView view = new ImageView(this);
			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(lparams);
			view.setImageResource(resources[i]);
			scrollLayout.addView(view);
		}
		
	}
	private int [] getBackgroundResource(){
		int[] resources = new int[] { 
				R.drawable.pic_guide_01,R.drawable.pic_guide_02,R.drawable.pic_guide_03,
				R.drawable.pic_guide_04,R.drawable.pic_guide_05};
		return resources;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// On release the indicator follows ScrollLayout's current screen, unless the switch to
		// registration has already begun and set the sixth dot.
		if(action==MotionEvent.ACTION_UP){
			if(!gotoRegOrLogin){//系统动画未动作
				int currScreen = scrollLayout.getCurScreen();//获取当前屏幕
				pageView.setCurScreen(currScreen);
			}			
		}
		return (detector.onTouchEvent(event))?true:super.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		
		// Every event goes to the detector before the views get it, so flings over the images are
		// seen too.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Screen 4 is the last of the five pages (indices 0 to 4); e1.getX()-e2.getX()>30 means
		// the finger ended more than 30 pixels left of where it started.
		if(scrollLayout.getCurScreen()==4 && e1.getX()-e2.getX()>30){//最后一屏向左快速滑动
			gotoRegOrLogin = true;
			pageView.setCurScreen(5);
			Intent intent = new Intent();
			intent.setClass(this, RegisterOrLoginActivity.class);// 去注册
			startActivity(intent);
			overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			finish();
		}
		// Returning false leaves the event unconsumed, even after the switch to registration.
		return false;
	}
	
}
