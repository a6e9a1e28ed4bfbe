package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager 切换动画用的 Scroller：每次滚动都用固定的时长。
 * RegisterOrLoginActivity puts it into ViewPager's private mScroller by reflection, so every page
 * change, whatever its distance, takes DURATION ms.
 */
public class FixedSpeedScroller extends Scroller {

	private static final int DURATION = 200;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
