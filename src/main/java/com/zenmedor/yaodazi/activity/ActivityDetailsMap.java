/*
 * Centres the map on a single activity's place and pins a marker there. The map manager held by
 * the application is started and passed to the base map activity before the map view is looked up
 * and driven. The navigation bar is sized from fractions of the screen. The back button only
 * finishes this screen.
 */
package com.zenmedor.yaodazi.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.widget.MyMapView;

/**
 * 活动地点地图：DetailsActivity 传入地点名 "positionName" 和百度坐标 "lat"/"lon"（度），
 * 地图以该点为中心，并在该点放一个标记。
 */
public class ActivityDetailsMap extends BaseMapActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The window feature has to be requested before setContentView, because Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailsmap);
		YaoDaziApplication app = (YaoDaziApplication) this.getApplication();
		// Starting the shared map manager and handing it to initMapActivity both have to happen
		// before the MyMapView below is used.
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		Button backBtn = (Button) findViewById(R.detailsMap.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout navly = (LinearLayout) findViewById(R.detailsMap.navly);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navly.getLayoutParams();
		// Height and side padding come from screen fractions through YaodaziUtil, so the bar
		// scales with the display.
		params.height = YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical);
		navly.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0,
				YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
		navly.setGravity(Gravity.CENTER_VERTICAL);

		TextView positionNameTv = (TextView) findViewById(R.detailsMap.positionName_tv);
		positionNameTv.setText(getIntent().getStringExtra("positionName"));

		// When an extra is missing it falls back to 0, which would put the marker at latitude 0,
		// longitude 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		// GeoPoint takes integer millionths of a degree, so lat 39.915 becomes 39915000; the cast
		// drops any fraction beyond that.
		GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		MyMapView mapView = (MyMapView) findViewById(R.detailsMap.myMapView);
		MapController controller = mapView.getController();
		// The zoom level is fixed at 16, and animateTo then pans to the point instead of jumping.
		controller.setZoom(16);
		controller.animateTo(point);

		// 标记的底边中点落在活动地点上
		ImageView marker = new ImageView(this);
		marker.setImageResource(R.drawable.position);
		mapView.addView(marker, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
	}
}
