package com.zenmedor.yaodazi.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * 图片处理工具：缩放、裁成圆形头像。
 */
public class ImageUtil {

	/**
	 * 按指定像素改变图片大小。
	 * Always returns a new bitmap of exactly w x h (callers recycle the source right after), or
	 * null when the source is null or a size is not positive.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return null;
		}
		Bitmap.Config config = bitmap.getConfig();
		if (config == null || config == Bitmap.Config.HARDWARE) {
			config = Bitmap.Config.ARGB_8888;
		}
		Bitmap newbmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(newbmp);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, w, h), paint);
		return newbmp;
	}

	/**
	 * 裁成圆形头像，外加一圈白色边框。
	 * The result is a new bitmap (bitmap width + 2*border) square: the picture cut to a circle of
	 * the bitmap's width in the middle, inside a white ring of the given border width. For example
	 * BaseActivity.setRoundImage shrinks a 100 px portrait to 88 px with border 6, giving 100 px
	 * back. The source is left untouched (callers recycle it).
	 */
	public static Bitmap getPortraitImg(Bitmap bitmap, Context context, int border) {
		if (bitmap == null) {
			return null;
		}
		if (border < 0) {
			border = 0;
		}
		int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int size = diameter + border * 2;
		if (size <= 0) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		float center = size / 2f;

		// 外圈边框
		Paint ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(Color.WHITE);
		if (border > 0) {
			canvas.drawCircle(center, center, center, ringPaint);
		}

		// 中间的圆形图片：以位图着色器画圆，图片居中
		Paint picPaint = new Paint();
		picPaint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(border - (bitmap.getWidth() - diameter) / 2f,
				border - (bitmap.getHeight() - diameter) / 2f);
		shader.setLocalMatrix(matrix);
		picPaint.setShader(shader);
		canvas.drawCircle(center, center, diameter / 2f, picPaint);
		return output;
	}
}
