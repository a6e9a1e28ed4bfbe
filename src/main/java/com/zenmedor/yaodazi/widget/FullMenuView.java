/*
 * Shows a square, circular category menu that slides up into view and back down, and turns taps on
 * it into category choices. Touches go to a GestureDetector: a tap or upward fling while hidden
 * starts the slide up, a downward fling while shown starts the slide down, and a tap while shown
 * is mapped through computeIndex and computeCategoryIndex to one of five 72-degree sectors. Child
 * 0 must be a MenuView whose selectCategory is read and written here, and child 2 is the ring that
 * turns to the chosen sector. The Handler gets UP or DOWN when a slide ends, and HIDEMENU six
 * seconds after the last touch while shown.
 */
package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.zenmedor.yaodazi.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FullMenuView extends ViewGroup implements
		android.view.GestureDetector.OnGestureListener {
	/**
	 * Side of the square view in pixels, 368 scaled by multiple; for example, multiple 1.5 gives
	 * 552.
	 */
	private int width;
	/**
	 * Side of the centred child 1 square, 138 scaled by multiple.
	 */
	private int addBtnWidth;
	private TranslateAnimation upAnimation;
	private TranslateAnimation downAnimation;
	/**
	 * Becomes true when a slide up starts and false when a slide down starts, so it changes before
	 * the animation has finished.
	 */
	public boolean isShow = false;
	private GestureDetector gestureScanner;
	private boolean isUse = false;
	private float multiple;
	private Handler menuHandler;
	private Context context;
	/**
	 * Replaced rather than reused after each cancel, because a java.util.Timer cannot schedule
	 * tasks once it has been cancelled.
	 */
	private Timer  timer;
	/**
	 * True while a slide animation runs; both onAnimationEnd callbacks clear it, and taps and
	 * flings start no new slide while it is set.
	 */
	private boolean movingState=false;
	/**
	 * Runs on the Timer's background thread, so it only posts HIDEMENU and the Handler delivers it
	 * on its own thread.
	 */
	class HideMenuTimerTask extends  TimerTask{
		@Override
		public void run() {
			menuHandler.sendEmptyMessage(MainActivity.HIDEMENU);
		}
	}
	public FullMenuView(Context context, float multiple, Handler handler) {
		super(context);
		this.context = context;
		this.multiple = multiple;
		this.menuHandler = handler;
		gestureScanner = new GestureDetector(this);
		width = (int) (368 * multiple);
		addBtnWidth = (int) (138 * multiple);
		timer = new Timer();
		// Slides up by three quarters of width, for example 276 px when width is 368. The
		// animation has no fill-after, so the view draws at its laid-out place again once it ends,
		// and the UP message lets the owner react to that.
		upAnimation = new TranslateAnimation(0, 0, 0, 0 - width * 0.75f);
		upAnimation.setDuration(600);
		upAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				movingState=false;
				menuHandler.sendEmptyMessage(MainActivity.UP);
			}
		});
		// Mirrors upAnimation: it moves the same distance downward and reports DOWN when it ends.
		downAnimation = new TranslateAnimation(0, 0, 0, 0 + width * 0.75f);
		downAnimation.setDuration(600);
		downAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				movingState=false;
				menuHandler.sendEmptyMessage(MainActivity.DOWN);
			}
		});
	}
	
	/**
	 * Child 0 and child 2 fill the whole square, and child 1 is centred; with width 368 and
	 * addBtnWidth 138, child 1 spans 115 to 253 on both axes.
	 */
	@Override
	protected void onLayout(boolean changedSize, int changedLeft, int changedTop, int changedRight,
			int changedBottom) {
		getChildAt(0).measure(changedRight - changedLeft, changedBottom-changedTop);
		getChildAt(0).layout(0,0, width, width);
		getChildAt(1).measure(changedRight - changedLeft, changedBottom-changedTop);
		getChildAt(1).layout(width / 2 - addBtnWidth / 2, width / 2 - addBtnWidth
				/ 2, width / 2 + addBtnWidth / 2, width / 2
				+ addBtnWidth / 2);
		getChildAt(2).measure(changedRight - changedLeft, changedBottom-changedTop);
		getChildAt(2).layout(0,0,  width, width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always reports width by width, whatever the parent's measure specs ask for.
		setMeasuredDimension(width, width);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
	}

	/**
	 * Returns true so the detector keeps getting the rest of the gesture; without that,
	 * onSingleTapUp and onFling would not fire. While shown, every touch restarts the six-second
	 * hide countdown.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if(isShow){
			timer.cancel();
			timer=new Timer();
			timer.schedule(new HideMenuTimerTask(), 6000);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * While shown, finds the sector, turns the ring from the old selection, tells the listener and
	 * redraws child 0; mListener must be set by then. While hidden, runs the same show sequence as
	 * an upward fling.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(isShow){
			int index= computeIndex(e);
			// A tap outside the circle (index -1) selects nothing.
			if(index<0){
				return false;
			}
			// Must run before selectCategory is updated below, because rotateBorder reads the old
			// selection as its start angle.
			rotateBorder(index);
			mListener.onMenuItemonClick(index);
			((MenuView)(getChildAt(0))).selectCategory=index;
			getChildAt(0).invalidate();
		}else if(!movingState){
			// A tap during the hide slide is ignored, as onFling ignores a swipe then.
			movingState=true;
			startAnimation(upAnimation);// 动画显示菜单
			timer.cancel();
			timer=new Timer();
			timer.schedule(new HideMenuTimerTask(), 6000);
			isShow = true;
			isUse = true;
		}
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
		// Only the vertical distance in pixels between the down and up events counts, and velocity
		// is ignored. For example, a down at y 400 and an up at y 320 move 80 up, which is more
		// than 50, so a hidden menu shows.
		int SWIPE_MIN_DISTANCE=50;
		if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && !isShow&&!movingState) {
			movingState=true;
			startAnimation(upAnimation);// 动画显示菜单
			timer.cancel();
			timer=new Timer();
			timer.schedule(new HideMenuTimerTask(), 6000);
			isShow = true;
			isUse = true;
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && isShow&&!movingState) {
			movingState=true;
			// The pending hide is cancelled because the menu is already going down; the next show
			// creates a fresh Timer.
			timer.cancel();
			startAnimation(downAnimation);//动画隐藏菜单
			isShow = false;
		}
		return true;
	}
    @Override
	public void startAnimation(android.view.animation.Animation animation) {
    	super.startAnimation(animation);
	}
	/**
	 * Picks the quadrant around the centre (width/2) and turns the touch into positive distances
	 * from the centre. A touch exactly on a centre line counts to the quadrant left of or above it.
	 */
	private int  computeIndex(MotionEvent e){
		double editX = e.getX();
		double editY = e.getY();
		int rectIndex = 0;// 触点所在象限方块的索引
		int categoryIndex = -1;// 点击分类索引
		double diffX = editX; // 触点在所在方块中相对圆心的距离
		double diffY = editY;
		// Quadrants are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right. With width 368,
		// a touch at (300, 100) falls in quadrant 1 with diffX 116 and diffY 84.
		if (editX <= width / 2 && editY <= width / 2) {
			rectIndex = 0;
			diffX = width / 2 - editX;
			diffY = width / 2 - editY;
		} else if (editX > width / 2 && editY <= width / 2) {
			rectIndex = 1;
			diffX = editX - width / 2;
			diffY = width / 2 - editY;
		} else if (editX <= width / 2 && editY > width / 2) {
			rectIndex = 2;
			diffX = width / 2 - editX;
			diffY = editY - width / 2;
		} else if (editX > width / 2 && editY > width / 2) {
			rectIndex = 3;
			diffX = editX - width / 2;
			diffY = editY - width / 2;
		}
		categoryIndex = computeCategoryIndex(rectIndex, diffX, diffY);
		return categoryIndex;
	}
	private int computeCategoryIndex(int xr, double x, double y) {
		int categoryIndex=-1;
		//角度计算过程中，x，y尽量不要等于0，主要是除法运算，有可能会除0
		double l = Math.hypot(x, y);
		// A distance beyond the radius width/2 is outside the circle and gives -1; the example
		// above has length about 143, which is inside 184.
		if(l>width/2){
			return categoryIndex;
		}
		// Both inputs are non-negative, so this is the angle above or below the horizontal, from 0
		// to 90 degrees; x of 0 with y above 0 divides to infinity and gives 90.
		double alpha = Math.atan(y / x);
		double degree = Math.toDegrees(alpha);
		// Five 72-degree sectors. 0 is at the top, within 54 to 90 degrees of the horizontal; 1 is
		// on the right, down to 18 degrees below it; 2 and 3 are bottom right and bottom left,
		// meeting at the vertical; 4 is on the left. The example's 35.9 degrees is under 54, so
		// quadrant 1 gives 1.
		switch (xr) {
		case 0:
			if (degree > 72*3/4) {
				categoryIndex = 0;
			} else {
				categoryIndex = 4;
			}
			break;
		case 1:
			if (degree > 72*3/4) {
				categoryIndex = 0;
			} else {
				categoryIndex = 1;
			}
			break;
		case 2:
			if (90+degree > 72+72/2) {
				categoryIndex = 3;
			} else {
				categoryIndex = 4;
			}
			break;
		case 3:
			if (90+degree > 72+72/2) {
				categoryIndex = 2;
			} else {
				categoryIndex = 1;
			}
			break;
		default:
			break;
		}
		return categoryIndex;
	}
	/**
	 * Each index sits at index*72 degrees clockwise. When the two ends are more than 144 degrees
	 * apart, the larger one is moved back by 360 so the ring turns the short way: old 0 to new 4
	 * animates 0 to -72 instead of 0 to 288, and old 4 to new 0 animates -72 to 0.
	 */
	private void rotateBorder(int newIndex){
		int  fromDegree=0;
		int toDegree=0;
		int oldIndex=((MenuView)(getChildAt(0))).selectCategory;
		fromDegree=oldIndex*72;
		toDegree=newIndex*72;
		if(Math.abs(toDegree-fromDegree)>72*2){
			if(toDegree>fromDegree){
				toDegree=360-toDegree;
				toDegree=-toDegree;
			}else {
				fromDegree=360-fromDegree;
				fromDegree=-fromDegree;
			}
		}
		RotateAnimation rotateAnim = new RotateAnimation(
				fromDegree, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(300);
		// Fill-after keeps the ring at the new angle once the 300 ms turn ends, which matches the
		// start angle the next call takes from the stored selection.
		rotateAnim.setFillAfter(true);
		getChildAt(2).startAnimation(rotateAnim);
	}
	/**
	 * Starts the slide down directly; movingState then blocks taps and flings until the animation
	 * ends.
	 */
	public void hideMenu(){
		movingState=true;
		startAnimation(downAnimation);//动画隐藏菜单
		isShow = false;
	}
	/**
	 * Receives the sector index, 0 to 4, of each tap while shown.
	 */
	public interface MenuViewItemOnClickListener{
    	void onMenuItemonClick(int cateGoryIndex);
	}
	protected MenuViewItemOnClickListener mListener;
	public void setMenuViewItemOnClickListener(MenuViewItemOnClickListener mListener) {
		this.mListener = mListener;
	}
	/**
	 * Adds bitmap filtering to every child draw, which smooths the scaled icons and the turning
	 * ring; dispatchDraw sets it before the children are drawn.
	 */
	private PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.setDrawFilter(mSetfil);
		super.dispatchDraw(canvas);
	}
}
