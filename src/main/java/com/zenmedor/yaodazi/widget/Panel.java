/*
 * A LinearLayout that turns two child views, a handle and a content, into a sliding drawer. The
 * constructor reads the styled attributes and uses vertical orientation for top and bottom panels
 * and horizontal orientation for left and right. onFinishInflate finds the two children, reorders
 * them so the content lies on the panel's edge side, hides the content and hooks up the handle's
 * click. A click shows the content if needed and startSlide animates the panel; finishSlide,
 * posted after the animation ends, records the new state, hides the content on close and notifies
 * the listener. mAnimating blocks clicks while a slide runs.
 */
package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;

/**
 * 抽屉式的滑出面板：一个把手（handle）和一块内容（content），点把手打开或收起。
 * Built from R.styleable.Panel: position (top/bottom/left/right: the edge the panel sits on),
 * handle and content (ids of two child views), animationDuration, linearFlying (linear motion),
 * weight (content size as a fraction of the parent, 0 = its own size), openedHandle/closedHandle
 * (handle backgrounds). A tap on the handle calls onPanelClick at once, then slides the content in
 * or out with a TranslateAnimation and calls onPanelOpened / onPanelClosed when it ends.
 */
public class Panel extends LinearLayout {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/**
	 * 面板状态的回调
	 */
	public interface OnPanelListener {
		/** 收起动画结束 */
		void onPanelClosed(Panel panel);
		/** 打开动画结束 */
		void onPanelOpened(Panel panel);
		/** 点了把手，动画开始前 */
		void onPanelClick(Panel panel);
	}

	private int mDuration;
	private int mPosition;
	private boolean mLinearFlying;
	private float mWeight;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	private boolean mIsOpen = false;
	private boolean mAnimating = false;
	private OnPanelListener panelListener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// Defaults when attributes are absent: 750 ms, the bottom edge, eased motion.
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = toPosition(a.getInteger(R.styleable.Panel_position, BOTTOM));
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		TypedValue weight = a.peekValue(R.styleable.Panel_weight);
		if (weight != null) {
			// Example: a fraction value of 50% gives 0.5, and a plain float 0.5 gives the same.
			// Values outside 0..1 are clamped, so 1.5 becomes 1. If the attribute is absent,
			// mWeight stays 0.
			mWeight = weight.type == TypedValue.TYPE_FRACTION ? weight.getFraction(1f, 1f)
					: a.getFloat(R.styleable.Panel_weight, 0f);
			mWeight = Math.max(0f, Math.min(mWeight, 1f));
		}
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		setOrientation(mPosition == TOP || mPosition == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	/**
	 * position 的枚举值：0-3，或者 R.id.top/bottom/left/right
	 */
	private static int toPosition(int value) {
		// Accepts either the raw code 0 to 3 or one of the four id values. Anything else, such as
		// 7, falls back to BOTTOM.
		if (value == R.id.top) return TOP;
		if (value == R.id.bottom) return BOTTOM;
		if (value == R.id.left) return LEFT;
		if (value == R.id.right) return RIGHT;
		return (value >= TOP && value <= RIGHT) ? value : BOTTOM;
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without a handle or content id, the first and second children are used in that order. A
		// missing view throws at inflation time.
		mHandle = mHandleId != 0 ? findViewById(mHandleId) : getChildAt(0);
		mContent = mContentId != 0 ? findViewById(mContentId) : getChildAt(1);
		if (mHandle == null || mContent == null) {
			throw new IllegalArgumentException("Panel needs its handle and content child views");
		}
		// 内容在把手靠边的一侧：top/left 时内容在前，bottom/right 时把手在前
		removeView(mHandle);
		removeView(mContent);
		if (mPosition == TOP || mPosition == LEFT) {
			addView(mContent);
			addView(mHandle);
		} else {
			addView(mHandle);
			addView(mContent);
		}
		if (mClosedHandle != null) {
			mHandle.setBackgroundDrawable(mClosedHandle);
		}
		// The panel starts closed with the content gone, which matches mIsOpen being false.
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(clickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The weight applies only while the content is visible, so a closed panel takes the
		// handle's own size. Example: with a 800 px tall parent and a weight of 0.4, a vertical
		// panel measures exactly 320 px.
		if (mWeight > 0 && mContent != null && mContent.getVisibility() == VISIBLE
				&& getParent() instanceof View) {
			View parent = (View) getParent();
			if (getOrientation() == VERTICAL) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(
						(int) (parent.getHeight() * mWeight), MeasureSpec.EXACTLY);
			} else {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(
						(int) (parent.getWidth() * mWeight), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks during a slide are dropped. mAnimating is cleared only in finishSlide.
			if (mAnimating) {
				return;
			}
			mAnimating = true;
			if (panelListener != null) {
				panelListener.onPanelClick(Panel.this);
			}
			if (mIsOpen) {
				startSlide(false);
			} else {
				// 内容显示出来、完成布局后才知道要滑动的距离
				mContent.setVisibility(VISIBLE);
				post(new Runnable() {
					@Override
					public void run() {
						startSlide(true);
					}
				});
			}
		}
	};

	/**
	 * 打开时从藏起内容的位置滑回原位；收起时从原位滑到藏起内容的位置
	 */
	private void startSlide(final boolean opening) {
		// The offsets equal the content's full size toward the panel's edge. Example: a BOTTOM
		// panel with 300 px of content moves from dy 300 to 0 when opening, and from 0 to 300 when
		// closing.
		int dx = 0;
		int dy = 0;
		switch (mPosition) {
		case TOP:
			dy = -mContent.getHeight();
			break;
		case BOTTOM:
			dy = mContent.getHeight();
			break;
		case LEFT:
			dx = -mContent.getWidth();
			break;
		case RIGHT:
			dx = mContent.getWidth();
			break;
		}
		// The whole panel, handle included, is translated, so the handle moves together with the
		// content.
		TranslateAnimation animation = opening ? new TranslateAnimation(dx, 0, dy, 0)
				: new TranslateAnimation(0, dx, 0, dy);
		animation.setDuration(mDuration);
		// fillAfter holds the end position until finishSlide clears it. Without it, the panel
		// would snap back to its laid-out place as soon as the animation ends.
		animation.setFillAfter(true);
		animation.setInterpolator(mLinearFlying ? new LinearInterpolator()
				: new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 在动画结束的这一帧之后再改变状态
				post(new Runnable() {
					@Override
					public void run() {
						finishSlide(opening);
					}
				});
			}
		});
		startAnimation(animation);
	}

	private void finishSlide(boolean opened) {
		// Drops the held translation, so the real layout shows again, with the content gone after
		// a close.
		clearAnimation();
		mAnimating = false;
		mIsOpen = opened;
		if (!opened) {
			mContent.setVisibility(GONE);
		}
		// A missing drawable for the new state leaves the current handle background in place.
		Drawable handleBg = opened ? mOpenedHandle : mClosedHandle;
		if (handleBg != null) {
			mHandle.setBackgroundDrawable(handleBg);
		}
		if (panelListener != null) {
			if (opened) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
	}
}
