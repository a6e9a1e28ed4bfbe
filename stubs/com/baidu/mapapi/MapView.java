/*
 * Plain stand-in for the map SDK: a map view that draws a plain background and its overlays,
 * keeps a centre and a zoom, places its child views at geo points, and hands touches and taps to
 * its overlays (topmost first).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int BACKGROUND = 0xFFE9E5DC;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller;
	private Projection projection;
	private float downX, downY;
	private long downTime;
	private boolean tapping;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		controller = new MapController(this);
		projection = new Projection(this);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	void setZoom(int zoom) {
		this.zoom = zoom;
		requestLayout();
		invalidate();
	}

	GeoPoint center() {
		return center;
	}

	/** 256 pixels span the world's 360 degrees at zoom 0; each zoom step halves that. */
	double microDegreesPerPixel() {
		return 360E6 / (256.0 * Math.pow(2, zoom));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				if (params.point != null) {
					Point p = projection.toPixels(params.point, null);
					left = p.x;
					top = p.y;
				}
				left += params.x;
				top += params.y;
				int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL) {
					left -= width / 2;
				} else if (horizontal == Gravity.RIGHT) {
					left -= width;
				}
				int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (vertical == Gravity.CENTER_VERTICAL) {
					top -= height / 2;
				} else if (vertical == Gravity.BOTTOM) {
					top -= height;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat fill lies under the overlays; the SDK's view draws map tiles here.
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Each event goes to the overlays, topmost first, until one consumes it. Down and up in place
	 * within the long-press timeout make a tap, handed to onTap the same way.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ArrayList<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				tapping = false;
				return true;
			}
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downTime = SystemClock.uptimeMillis();
			tapping = true;
			break;
		// A drag only cancels the tap. Unlike the SDK's view, this stub never pans or zooms the
		// map by touch; the centre and zoom change only through MapController.
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapping
					&& SystemClock.uptimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
				GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(point, this)) {
						break;
					}
				}
			}
			tapping = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL: the view's bottom centre sits on the point. */
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
