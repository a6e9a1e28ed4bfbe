package com.zenmedor.yaodazi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.MapView;

/**
 * 布局文件中使用的地图控件。Long presses and taps are handled by the overlays added to it
 * (LongPressOverlay, AddLongPressOverlay).
 */
public class MyMapView extends MapView {

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
