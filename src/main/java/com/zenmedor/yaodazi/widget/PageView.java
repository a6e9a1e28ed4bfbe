/*
 * Draws a row of small page-indicator dots, with the dot at index mCurScreen drawn darker than the
 * rest. Both dot images are built once in the constructor as pointWidth-square bitmaps, and onDraw
 * stamps them from left to right. Callers change the dot total through setcount or add and the
 * highlighted index through setCurScreen, and each of these requests a redraw.
 */
package com.zenmedor.yaodazi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.zenmedor.yaodazi.base.util.YaodaziUtil;

public class PageView extends View{

	private int mCurScreen = 0;
	private int count = 0;
	private Context context;
	private Paint paint;
	private int pointWidth;

	private Bitmap bitmap;
	private Bitmap curScreenbitmap;
	
	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated from a layout: the same dot size and bitmaps as PageView(Context).
		this.context = context;
		paint = new Paint();
		// The cast means the view must be created with an Activity context. pointWidth is both the
		// dot diameter and the view height. paint must exist before the two bitmap builders run,
		// because both of them draw with it.
		pointWidth = YaodaziUtil.getPixbyPercent(0.02, (Activity) context, YaodaziUtil.Horizontal);
		bitmap = getdefaultBitmap();
		curScreenbitmap = getCurScreenBitmap();
	}
	public PageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public PageView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		pointWidth = YaodaziUtil.getPixbyPercent(0.02, (Activity) context, YaodaziUtil.Horizontal);
		bitmap = getdefaultBitmap();
		curScreenbitmap = getCurScreenBitmap();
	}

	public void setcount(int count) {
		this.count = count;
		invalidate();// 刷新view
	}
	public int getcount() {
		return this.count;
	}
	/**
	 * 设置当前显示的view
	 * @param curscreen view的编号
	 */
	public void setCurScreen(int curscreen){
		mCurScreen = curscreen;
		invalidate();
	}
	/**
	 * 获得当前的view
	 * @return 当前的view
	 */
	public int getCurscreen(){
		return mCurScreen;
	}
	/**
	 * 显示的view数加1
	 */
	public void add(){
		this.count += 1;
		invalidate();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int height = getMeasuredHeight();
		final int width = getMeasuredWidth();

		if(paint == null)
			paint = new Paint();
		paint.setColor(Color.RED);
		float cx,cy;
		cy = 0;//top
		
		// Dots sit three dot-widths apart, leaving a gap of two widths between them; with
		// pointWidth 10 and count 3, the dots start at x = 0, 30 and 60. A count of zero or less
		// draws nothing.
		for (int i = 0; i < count; i++) {
			if(i == 0)
				cx = 0;
			else
				cx = i * 3 * pointWidth;
			// If mCurScreen is outside 0 to count-1, every dot is drawn in the plain style.
			if (i == mCurScreen)
				canvas.drawBitmap(curScreenbitmap, cx, cy, paint);
			else
				canvas.drawBitmap(bitmap, cx, cy, paint);

		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int height = measureHeight(heightMeasureSpec);
		final int width = measureWidth(widthMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	/**
	 * 计算view的高度
	 * @param measureSpec　来自父容器的期望值
	 * @return view的高度
	 */
	private int measureHeight(final int measureSpec) {
		// The parent's spec is ignored, so the height is always one dot diameter.
		return pointWidth;
	}
	/**
	 * 计算view的宽度
	 * @param measureSpec
	 * @return view的宽度
	 */
	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int mode = MeasureSpec.getMode(measureSpec);
		final int size = MeasureSpec.getSize(measureSpec);

		// With pointWidth 10 and count 3, AT_MOST gives 90, which is the spacing of three dots
		// including the trailing gap. Any other mode, such as UNSPECIFIED, returns 0.
		if (mode == MeasureSpec.AT_MOST) {
			result = pointWidth * 3 * count;
		} else if (mode == MeasureSpec.EXACTLY) {
			result = size;
		}

		return result;
	}
	
	/**
	 * 未选中状态的图像
	 */
	private Bitmap getdefaultBitmap(){
		Bitmap bitmap = Bitmap.createBitmap(pointWidth, pointWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				 | Paint.FILTER_BITMAP_FLAG));
		// Alpha 0x78 makes this grey partly transparent, while the selected dot uses the same grey
		// fully opaque.
		paint.setColor(0x78585858);
		// The radius is half the bitmap side, so the circle fills the square; integer halving
		// leaves a one-pixel edge when pointWidth is odd.
		canvas.drawCircle(pointWidth / 2, pointWidth / 2, pointWidth / 2, paint);
		
		return bitmap;
	}
	
	/**
	 * 选中状态的图像
	 */
	private Bitmap getCurScreenBitmap(){
    	/* 绘制圆 */
    	Bitmap bitmap = Bitmap.createBitmap(pointWidth, pointWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				 | Paint.FILTER_BITMAP_FLAG));
		paint.setColor(0xff585858);
		canvas.drawCircle(pointWidth / 2, pointWidth / 2, pointWidth / 2, paint);
		
		return bitmap;
	}
}
