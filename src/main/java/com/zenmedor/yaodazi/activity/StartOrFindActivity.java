/*
 * Offers two sliding Panels, each showing a ring-shaped bitmap drawn at runtime. Opening the left
 * panel (id 1) goes to AddActivity and opening the right one (id 2) goes to MainActivity; both
 * pass a "startOrFind" extra and finish this screen. Clicking a panel slides the other one away
 * and hides it, and closing a panel shows both again. The back key calls systemOut.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.widget.Panel;

public class StartOrFindActivity extends BaseActivity implements Panel.OnPanelListener {
	
	private Panel left_panel;
	private Panel right_Panel;
	private Animation myAnimation_Scale;
	private ImageView loginImg;
	private ImageView registerImg;
	private int margins = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_or_find_activity);
	     // getBackground sets margins as a side effect, so it has to run before the layout params
	     // below read margins.
	     Bitmap bitmap = getBackground();
	     registerImg = (ImageView)findViewById(R.start_or_find.start_activity);
	     loginImg = (ImageView)findViewById(R.start_or_find.find_activity);
	     //下面的两行句子就是修改imageview的位置的
	     LinearLayout.LayoutParams leftlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	     LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	     // The negative margins pull the images outward by the ring width, on the right side by
	     // 1.2 times as much; e.g. margins 13 gives -13 on the left and -15 on the right.
	     leftlp.setMargins(-margins, 0, 0, 0);
	     rightlp.setMargins(0, 0, - ((int)(margins*1.2)), 0);
	     registerImg.setLayoutParams(leftlp);
	     loginImg.setLayoutParams(rightlp);
	     registerImg.setImageBitmap(bitmap);
	     loginImg.setImageBitmap(bitmap);
	     left_panel = (Panel)findViewById(R.id.left_Panel);
	     right_Panel = (Panel)findViewById(R.id.right_Panel);
	     // The ids are replaced with 1 and 2 so that the shared listener callbacks can tell the
	     // panels apart.
	     left_panel.setId(1);
	     right_Panel.setId(2);
	     left_panel.setOnPanelListener(this);
	     right_Panel.setOnPanelListener(this);
	}
	
	@Override
	protected void initNavLy() {
		// Hides the inherited navigation layout on this screen.
		navly.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPanelClosed(Panel panel) {
		// Restores both panels, undoing the hiding done in onPanelClick.
		right_Panel.setVisibility(View.VISIBLE);
		left_panel.setVisibility(View.VISIBLE);
	}
	@Override
	public void onPanelOpened(Panel panel) {
		// Panels with any other id are ignored.
		if(panel.getId()==1){
			Intent intent = new Intent();
			intent.putExtra("startOrFind", "startOrFind");
			intent.setClass(StartOrFindActivity.this, AddActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
			finish();
		}else if(panel.getId() == 2){
			Intent intent = new Intent();
			intent.putExtra("startOrFind", "startOrFind");
			intent.setClass(StartOrFindActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			finish();
		}
	}
	@Override
	public void onPanelClick(Panel panel) {
		// Clicking one panel animates the other panel off screen and then hides it.
		if(panel.getId()==1){
			// 从右边还是左边弹出
			Animation translate= AnimationUtils.loadAnimation(this, R.anim.registorlogin_right_translate);
			right_Panel.startAnimation(translate);
			right_Panel.setVisibility(View.GONE);
		}else if(panel.getId()==2){
			Animation translate_right= AnimationUtils.loadAnimation(this, R.anim.registorlogin_left_translate);
			left_panel.startAnimation(translate_right);
			left_panel.setVisibility(View.GONE);
		}
	}
	private Bitmap getBackground() {
		// The bitmap side is 12.8% of the horizontal size; the dark outer disc fills it, and a
		// white inner disc at 9.37% leaves a ring. If width were 96 and circleWidth 70, margins
		// would be 48 - 35 = 13.
		int width = YaodaziUtil.getPixbyPercent(0.128, this,YaodaziUtil.Horizontal);
		Bitmap backgroup = Bitmap.createBitmap(width, width,Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(backgroup);

		Paint paint = new Paint();
		/*創建Paint畫筆*/
		paint.setAntiAlias(true);
		/*設置抗鋸齒*/
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));
		paint.setColor(0xFF323435);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		/*繪製外圓*/
		paint.setColor(Color.WHITE);
		
		int  circleWidth = YaodaziUtil.getPixbyPercent(0.0937, this,YaodaziUtil.Horizontal); 
		canvas.drawCircle(width / 2, width / 2, circleWidth / 2, paint);
		//用这个来作为按钮的margins作为外面的边框和中间的边框的差值
		margins = width/2-circleWidth/2;
		/*繪製內圓*/
		return backgroup;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first press goes to systemOut; auto-repeat events from a held key fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			systemOut(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	
	}

	
}
