/*
 * Draws the five menu categories as full-size bitmap layers, each scaled to width by width and
 * stacked in index order at the origin, using the tapped variant for selectCategory. FullMenuView
 * writes selectCategory and calls invalidate, so the next onDraw shows the change.
 */
package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.util.ImageUtil;

public class MenuView extends View {
	/**
	 * Index 0 to 4 of the highlighted category; any other value leaves every layer in its plain
	 * state.
	 */
	public int selectCategory = 0;
	private Paint paint;
	private float multiple;
	private Context context;
	private int[] icons;
	private int[] iconTaps;
	private Bitmap[] bmIcons;
	private Bitmap[] bmIconTaps;
	private Bitmap borderbitmap;
	public boolean isShow = false;
	public Handler handler;
	/**
	 * Side of the square in pixels, 368 scaled by multiple as in FullMenuView; it is set before
	 * initData, which scales every bitmap to it.
	 */
	int width;
	private int upIndex;
	private int downIndex;

	public MenuView(Context context, float multiple,  Handler handler) {
		super(context);
		this.multiple = multiple;
		this.context = context;
		this.handler = handler;
		paint = new Paint();
		width = (int) (368 * multiple);
		// The border bitmap is decoded and scaled to the same square once, in the constructor.
		borderbitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.tap_circle_border);
		borderbitmap=ImageUtil.zoomBitmap(borderbitmap, width, width);
		initData();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every layer is drawn at (0, 0) at full size, so higher indices paint over lower ones
		// where they overlap; only the selected index swaps in its tapped bitmap.
		for (int i = 0; i < 5; i++) {
			Bitmap iconbitmap;
			if (i == selectCategory) {
				iconbitmap = bmIconTaps[i];
			} else {
				iconbitmap = bmIcons[i];
			}
			canvas.drawBitmap(iconbitmap, 0, 0, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always reports the fixed square and ignores the parent's specs.
		int width = (int) (368 * multiple);
		setMeasuredDimension(width, width);
	}

	/**
	 * Fills the resource id arrays and decodes both bitmap sets; onDraw reads only the bitmap
	 * arrays.
	 */
	private void initData() {
		getIcons();
		getIconTaps();
		getBmIcons();
		getBmIconTaps();
	}

	private void getIcons() {
		icons = new int[5];
		icons[0] = R.drawable.circle_allevent;
		icons[1] = R.drawable.circle_party;
		icons[2] = R.drawable.circle_amuse;
		icons[3] = R.drawable.circle_sport;
		icons[4] = R.drawable.circle_interest;
	}

	private void getIconTaps() {
		iconTaps = new int[5];
		iconTaps[0] = R.drawable.circle_allevent_tapped;
		iconTaps[1] = R.drawable.circle_party_tapped;
		iconTaps[2] = R.drawable.circle_amuse_tapped;
		iconTaps[3] = R.drawable.circle_sport_tapped;
		iconTaps[4] = R.drawable.circle_interest_tapped;
	}

	/**
	 * Index order is the category order shared with FullMenuView's sector numbers; for example,
	 * index 1 is circle_party.
	 */
	private void getBmIcons() {
		bmIcons = new Bitmap[5];
		bmIcons[0] = ImageUtil.zoomBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.circle_allevent), width, width);
		bmIcons[1] = ImageUtil.zoomBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.circle_party), width, width);
		bmIcons[2] = ImageUtil.zoomBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.circle_amuse), width, width);
		bmIcons[3] = ImageUtil.zoomBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.circle_sport), width, width);
		bmIcons[4] = ImageUtil.zoomBitmap(BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.circle_interest), width, width);
	}

	/**
	 * Uses the same order and size as bmIcons, with the tapped artwork; onDraw pairs the two
	 * arrays by index.
	 */
	private void getBmIconTaps() {
		bmIconTaps = new Bitmap[5];
		bmIconTaps[0] = ImageUtil.zoomBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.circle_allevent_tapped),
				width, width);
		bmIconTaps[1] = ImageUtil.zoomBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.circle_party_tapped), width,
				width);
		bmIconTaps[2] = ImageUtil.zoomBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.circle_amuse_tapped), width,
				width);
		bmIconTaps[3] = ImageUtil.zoomBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.circle_sport_tapped), width,
				width);
		bmIconTaps[4] = ImageUtil.zoomBitmap(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.circle_interest_tapped),
				width, width);
	}

	/**
	 * Marks the animation to start on its first drawn frame, attaches it and invalidates, so
	 * drawing, and with it the animation, begins on the next frame.
	 */
	@Override
	public void startAnimation(Animation animation) {
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		setAnimation(animation);
		invalidate();
	}
}
