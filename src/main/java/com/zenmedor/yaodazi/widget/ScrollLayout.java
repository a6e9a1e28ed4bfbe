/*
 * Lays out its children side by side, each exactly as wide as the container, and pages
 * horizontally between them. onInterceptTouchEvent decides from the first moves whether a gesture
 * is a horizontal drag. onTouchEvent then follows the finger with scrollTo and, on release, picks
 * a screen from the fling velocity or the nearest position. snapToScreen starts the Scroller,
 * which computeScroll steps frame by frame. mCurScreen is shared by layout, snapping and
 * removeAllViews, and onLayout re-aligns the scroll to it whenever no snap is running.
 */
package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 横向分屏滑动的容器：每个子 view 占一屏，拖动或快速滑动后停在某一屏。
 * Screens are numbered from 0 (getCurScreen). The ACTION_UP that ends a touch is not consumed, so
 * the Activity's onTouchEvent still sees it and can read the new screen (AppDescription syncs its
 * dots there, DetailsActivity fills the next page of joiners).
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * REST means no horizontal drag is claimed; SCROLLING makes onInterceptTouchEvent take every
	 * later move away from the children.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/** 快速滑动翻屏的最小速度（像素/秒） */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * Drives the snap animation started in snapToScreen; computeScroll reads its position each
	 * frame.
	 */
	private Scroller mScroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled on UP or CANCEL, so it is null
	 * between gestures.
	 */
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Distance in pixels a finger must travel horizontally before a drag is claimed.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Optional; when set, it rather than getParent() receives the request not to intercept.
	 */
	private ScrollView mScrollView;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 外层的纵向 ScrollView：横向拖动时不让它抢走触摸事件
	 */
	public void setScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets the container's exact width, so each fills one screen; the height spec
		// is passed through unchanged.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// UNSPECIFIED takes the tallest child, AT_MOST caps it and EXACTLY keeps the given size;
		// children 300 and 500 tall under AT_MOST 400 give 400.
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = maxHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(maxHeight, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the screen valid after children are removed; with no children count - 1 is -1 and
		// Math.max yields 0.
		if (mCurScreen > count - 1) {
			mCurScreen = Math.max(0, count - 1);
		}
		// Jumps only while no snap is running, so a layout pass in mid-animation does not cut it
		// short; screen 2 at width 480 gives scrollX 960.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * (r - l), 0);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// 重新填充时从第一屏开始
		mScroller.forceFinished(true);
		mCurScreen = 0;
		scrollTo(0, 0);
	}

	/**
	 * 根据当前滚动位置停到最近的一屏
	 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		// Width is 0 before the first layout; returning avoids a division by zero.
		if (screenWidth <= 0) {
			return;
		}
		// Rounds to the nearest screen: at width 480, scrollX 700 gives 940 / 480 = 1 and scrollX
		// 730 gives 970 / 480 = 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * 滑动到指定的屏（从0开始），越界时停在最近的一屏
	 */
	public void snapToScreen(int whichScreen) {
		// Out-of-range targets are clamped; with no children the upper bound is -1 and Math.max
		// turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Two milliseconds per pixel: a 480-pixel snap lasts 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// Set at once, so getCurScreen reports the target while the animation still runs.
		mCurScreen = whichScreen;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while animating; postInvalidate schedules the next draw, which calls
		// computeScroll again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A DOWN during a running snap claims the gesture at once, so the finger catches the
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(mLastMotionX - x);
			int yDiff = (int) Math.abs(mLastMotionY - y);
			// Claimed only when the move passes the slop and is more horizontal than vertical;
			// otherwise children and the vertical scroll keep it.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				disallowParentIntercept();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true routes the rest of the gesture to onTouchEvent.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = event.getY();
			// Consuming DOWN makes the later MOVE and UP events of this gesture come here when no
			// child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Claims the drag here too when events arrive without passing through the intercept
			// path.
			if (mTouchState == TOUCH_STATE_REST && Math.abs(mLastMotionX - x) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				disallowParentIntercept();
			}
			// Positive when the finger moves left, which advances the content.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 拖动时不超出第一屏和最后一屏
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// With 3 children at width 480, maxScroll is 960, so scrollX stays within 0..960.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(newX, 0);
			return true;
		case MotionEvent.ACTION_UP:
			// Units of 1000 give pixels per second, the unit of SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A fling moves exactly one screen from mCurScreen, however far the drag went; a
			// slower release falls back to the nearest screen.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				// 向右快速滑动，回到上一屏
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				// 向左快速滑动，翻到下一屏
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			// Not consumed, so the Activity's onTouchEvent also gets this ACTION_UP.
			return false;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture has no reliable velocity, so it snaps to the nearest screen.
			snapToDestination();
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			return false;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			// Cleared so the next gesture obtains a fresh tracker.
			mVelocityTracker = null;
		}
	}

	private void disallowParentIntercept() {
		// Only one target receives the request: the given ScrollView if set, else the direct
		// parent.
		if (mScrollView != null) {
			mScrollView.requestDisallowInterceptTouchEvent(true);
		} else {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
}
