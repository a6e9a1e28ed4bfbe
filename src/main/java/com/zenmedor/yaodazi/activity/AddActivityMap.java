/*
 * Lets the user pick a place on a Baidu map and hands it back as a RESULT_OK intent carrying lat
 * and lon in degrees, address and city extras, then finishes. A place can come from the device
 * location, a keyword POI search, the user's active addresses fetched from the server, or, in edit
 * mode, the start point passed in by the caller. SDK search callbacks and the worker thread post
 * Messages to the handler, which changes bubbles and lists on the UI thread. Two bubbles share the
 * popwindows layout: popView follows OverItemT's single marker and reads its place from its tag,
 * while addActivityView follows the device location and reads currGeoPoint, addressName and city.
 * The from extra picks whether the result intent targets UpdateActivity (1) or AddActivity
 * (otherwise).
 */
package com.zenmedor.yaodazi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.SerAddress;
import com.zenmedor.yaodazi.entity.form.ActiveAddress;
import com.zenmedor.yaodazi.entity.form.GetActiveAddressForm;
import com.zenmedor.yaodazi.widget.AddLongPressOverlay;
import com.zenmedor.yaodazi.widget.MyMapView;

import java.util.ArrayList;
import java.util.List;

public class AddActivityMap extends BaseMapActivity {
	public Button mylocationBtn;
	private Button activeAdsBtn;
	private MapController controller;
	private MyMapView mapView;
	public View popView;
	public View addActivityView;
	// 声明控件
	private LocationOverlay myLocationOverlay;
	/**
	 * Overlay holding at most one marker, the last place taken from search, the active-address
	 * list or the edit start point.
	 */
	private OverItemT myOverlay;
	private Button searchBtn;
	/**
	 * Handler what code for keyword search results. It shares the value 0 with
	 * myLocationGetPoiInfo, which is only used as arg1.
	 */
	private final int updateListView = 0;
	/**
	 * arg1 values telling showPoiDialog and showStartActivity where the place came from: 0 for the
	 * device location (its text goes into addActivityView), 1 for a looked-up point (the marker
	 * moves through updateOverItem).
	 */
	private final int myLocationGetPoiInfo = 0;
	private final int itemGetPoiInfo = 1;
	/**
	 * Public what codes the handler accepts; the handler is also handed to AddLongPressOverlay in
	 * initMapView.
	 */
	public static final int hidePopView = 1;
	public static final int showPopView = 2;
	public static final int getAddress = 3;

	public static final int showPoiDialog = 5;
	public static final int showStartActivity = 6;
	public static final int updateActiveAddressListview = 8;
	public static final int showToast = 9;
	private Location myLocation;
	/**
	 * Last fix seen by LocationOverlay.onLocationChanged; null until a fix arrives.
	 */
	public Location location;

	private AutoCompleteTextView searchEt;

	/**
	 * Place carried by the last getAddress message; the bubble is anchored at its point.
	 */
	public SerAddress serAddress;
	/**
	 * Address text of the last device-location lookup in getPoiList; addActivityView's click
	 * returns it.
	 */
	public String addressName;
	private String address;

	private ListView searchListView, addActivityListView, activeAddressListView;
	private LinearLayout bottom_ly, navly, search_ll;
	/**
	 * Null until a fetch returns a non-empty list; the active-address button uses null to decide
	 * whether to fetch or just toggle the list.
	 */
	public ActiveAddressAdapter activeAdapter;
	/**
	 * Set to true by OverItemT.onTap and LocationOverlay.dispatchTap; nothing in this class sets
	 * it back.
	 */
	public boolean isTap = false;
	private TextView tishi_tv;
	/**
	 * City component of the first-fix reverse geocode. Keyword searches fall back to it when the
	 * keyword names no city; it stays empty until that lookup returns.
	 */
	private String locationCity = "";
	private String searchCity = "";
	/**
	 * Holds the province component, not the city, of the latest device-location lookup;
	 * addActivityView's click sends it as the city extra.
	 */
	private String city = "";
	private int from;// 0表示从添加活动进入，1表示从修改活动界面进入
	private YaoDaziApplication app;
	/**
	 * Device location at the last tap on LocationOverlay; addActivityView's click converts it to
	 * degrees.
	 */
	private GeoPoint currGeoPoint;
	/**
	 * The one place where search callbacks and the worker thread change views. msg.what selects
	 * the case and msg.obj carries the payload, whose type differs per case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case updateActiveAddressListview:
				// obj is the list fetched by getActiveAddressList and may be null. Only the first
				// five rows are shown: with 8 addresses, indexes 0 to 4 go to the adapter.
				ArrayList<ActiveAddress> addressList = (ArrayList<ActiveAddress>) msg.obj;
				ArrayList<ActiveAddress> firstAddresses = new ArrayList<ActiveAddress>();
				if (addressList != null && addressList.size() > 0) {
					if (addressList.size() > 5) {
						for (int i = 0; i < 5; i++) {
							firstAddresses.add(addressList.get(i));
						}
						activeAdapter = new ActiveAddressAdapter(
								AddActivityMap.this, firstAddresses);
					} else {
						activeAdapter = new ActiveAddressAdapter(
								AddActivityMap.this, addressList);
					}
					// activeAdapter is set only in this branch, so an empty or failed fetch leaves
					// it null and the next button press fetches again.
					activeAddressListView.setAdapter(activeAdapter);
					showOrHideActiveAddressListView();
				} else {
					displayToast("您还没有活跃的活动地址!");
				}
				break;
			case showToast:
				String msgStr = (String) msg.obj;
				displayToast(msgStr);
				break;
			case hidePopView:
				popView.setVisibility(View.GONE);
				addActivityView.setVisibility(View.GONE);
				hideActiveAddressListView();
				hideSearchListView();
				hideAddActivityListView();
				break;
			case getAddress:
				serAddress = (SerAddress) msg.obj;
				// The bubble is anchored at the SerAddress point and shows its address text.
				MapView.LayoutParams params = (MapView.LayoutParams) popView
						.getLayoutParams();
				params.point = serAddress.getGeoPoint();
				mapView.updateViewLayout(popView, params);
				popView.setVisibility(View.VISIBLE);

				TextView textView2 = (TextView) popView
						.findViewById(R.id.map_bubbleText);
				textView2.setText(serAddress.getAddress());
				// The bubble's click reads its tag: this place, with no province, so that the
				// click looks the province up.
				MKAddrInfo serInfo = new MKAddrInfo();
				serInfo.geoPt = serAddress.getGeoPoint();
				serInfo.strAddr = serAddress.getAddress();
				serInfo.addressComponents = new MKGeocoderAddressComponent();
				popView.setTag(serInfo);
				break;
			case showPoiDialog:
				// Closes the other two lists first, so only the POI list is up.
				hideActiveAddressListView();
				hideSearchListView();
				addActivityListView.setVisibility(View.VISIBLE);
				Animation addActivityUpTranslate = AnimationUtils
						.loadAnimation(AddActivityMap.this,
								R.anim.my_translate_action);
				addActivityListView.startAnimation(addActivityUpTranslate);
				final MKAddrInfo addrInfo = (MKAddrInfo) msg.obj;
				// Item lookups move the marker, which also resets popView's tag; device-location
				// lookups only write the address into addActivityView.
				if (msg.arg1 == itemGetPoiInfo) {
					myOverlay.updateOverItem(addrInfo);
				} else {
					TextView textView = (TextView) addActivityView
							.findViewById(R.id.map_bubbleText);
					textView.setText(addrInfo.strAddr);
				}
				final ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;
				ListItemAdapter addrAdapter = new ListItemAdapter(
						AddActivityMap.this, poiInfoList);
				addActivityListView.setAdapter(addrAdapter);
				addActivityListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Picking a POI returns at once. Coordinates go from microdegrees
								// to degrees (39915000 becomes 39.915), the address joins
								// district, POI address and POI name with spaces, and the province
								// is sent as city.
								MKPoiInfo poiInfo = poiInfoList.get(position);
								Intent intent = new Intent();
								if (from == 1) {
									intent.setClass(AddActivityMap.this,
											UpdateActivity.class);
								} else {
									intent.setClass(AddActivityMap.this,
											AddActivity.class);
								}
								double lat = poiInfo.pt.getLatitudeE6() / 1e6;
								double lon = poiInfo.pt.getLongitudeE6() / 1e6;
								String address = addrInfo.addressComponents.district
										+ " " + poiInfo.address + " "
										+ poiInfo.name;
								intent.putExtra("address", address);
								intent.putExtra("city",
										addrInfo.addressComponents.province);
								intent.putExtra("lat", lat);
								intent.putExtra("lon", lon);
								intent.putExtra("address", address);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
				break;
			case showStartActivity:
				// Same as showPoiDialog but with no list; used when the reverse geocode found no
				// POIs.
				MKAddrInfo addrInfo2 = (MKAddrInfo) msg.obj;
				if (msg.arg1 == itemGetPoiInfo) {
					myOverlay.updateOverItem(addrInfo2);
				} else {
					TextView textView = (TextView) addActivityView
							.findViewById(R.id.map_bubbleText);
					textView.setText(addrInfo2.strAddr);
				}
				break;
			case updateListView:
				// obj is the filtered search result; each search gets a new AddressAdapter.
				ArrayList<MKPoiInfo> poiInfoList2 = (ArrayList<MKPoiInfo>) msg.obj;
				searchListView.setVisibility(View.VISIBLE);
				Animation upTranslate = AnimationUtils.loadAnimation(
						AddActivityMap.this, R.anim.my_translate_action);
				searchListView.startAnimation(upTranslate);
				AddressAdapter adapter = new AddressAdapter(AddActivityMap.this,
						poiInfoList2);
				searchListView.setAdapter(adapter);

				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// from is read first; the first-fix runnable and all three result paths check it.
		from = getIntent().getIntExtra("from", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.addactivitymap);
		app = (YaoDaziApplication) this.getApplication();
		// One BMapManager is kept on the application object and created only when absent, so later
		// map screens reuse it. It is started and passed to initMapActivity before findView looks
		// up the map view.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new YaoDaziApplication.MyGeneralListener());
		}
		// Both providers enabled here are disabled again in onDestroy.
		app.mBMapMan.getLocationManager().enableProvider(0);
		app.mBMapMan.getLocationManager().enableProvider(1);
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		findView();
		initMapView();
		// Edit mode: the caller passes the current place as lat and lon degrees, addrStr and city.
		// It becomes the marker, with city stored as province, so a bubble click returns it
		// without another lookup. For example, lat 39.915 becomes 39915000 microdegrees.
		if (from == 1) {
			double lat = getIntent().getDoubleExtra("lat", 0);
			double lon = getIntent().getDoubleExtra("lon", 0);
			String addrName = getIntent().getStringExtra("addrStr");
			String city = getIntent().getStringExtra("city");
			GeoPoint geo = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			MKAddrInfo addrInfo = new MKAddrInfo();
			addrInfo.strAddr = addrName;
			addrInfo.geoPt = geo;
			MKGeocoderAddressComponent component = new MKGeocoderAddressComponent();
			component.province = city;
			addrInfo.addressComponents = component;
			myOverlay.updateOverItem(addrInfo);
			controller.animateTo(geo);
		}
	}

	/**
	 * Looks up views, sizes the top and bottom bars as fractions of the screen through
	 * YaodaziUtil, and wires every button and list listener. It must run before initMapView, which
	 * uses the mapView and controller set here.
	 */
	private void findView() {
		Button backBtn = (Button) findViewById(R.addActivityMap.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navly = (LinearLayout) findViewById(R.addActivityMap.navly);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) navly
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		// 0.08333 of the vertical size is about one twelfth of the screen height; the bottom bar
		// uses the same value.
		params.height = YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical);
		navly.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0,
				YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
		navly.setGravity(Gravity.CENTER_VERTICAL);
		activeAdsBtn = (Button) findViewById(R.addActivityMap.activeAddressBtn);
		activeAdsBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.2,
				this, YaodaziUtil.Horizontal);
		activeAdsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press fetches from the server; later presses only open or close the
				// cached list.
				if (activeAdapter == null) {
					getActiveAddressList();
				} else {
					showOrHideActiveAddressListView();
				}
				hideSearchListView();
				hideAddActivityListView();
			}
		});
		activeAddressListView = (ListView) findViewById(R.addActivityMap.activeAddressListView);
		activeAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored addresses may carry Baidu coordinates; baiduLat > 0 counts as present.
				// Otherwise lat and lon are treated as GCJ-02 and converted to Baidu coordinates
				// before use.
				ActiveAddress address = (ActiveAddress) parent
						.getItemAtPosition(position);
				double lat = address.getLat();
				double lon = address.getLon();
				double baiduLat = address.getBaiduLat();
				double baiduLon = address.getBaiduLon();
				GeoPoint geoPoint = null;
				if (baiduLat > 0) {
					geoPoint = new GeoPoint((int) (baiduLat * 1e6),
							(int) (baiduLon * 1e6));
					searchAddrInfo(geoPoint);
				} else {
					geoPoint = new GeoPoint((int) (lat * 1e6),
							(int) (lon * 1e6));
					geoPoint = CoordinateConvert
							.bundleDecode(CoordinateConvert
									.fromGcjToBaidu(geoPoint));
					searchAddrInfo(geoPoint);
				}
				// The map moves at once, while the reverse geocode in searchAddrInfo finishes
				// later and then moves the marker.
				controller.animateTo(geoPoint);
				hideActiveAddressListView();
			}
		});
		bottom_ly = (LinearLayout) findViewById(R.addActivityMap.bottom_ly);
		LinearLayout.LayoutParams paramsBottom = (android.widget.LinearLayout.LayoutParams) bottom_ly
				.getLayoutParams();
		paramsBottom.width = LinearLayout.LayoutParams.FILL_PARENT;
		paramsBottom.height = YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical);
		bottom_ly
				.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0, 0, 0);
		bottom_ly.setGravity(Gravity.CENTER_VERTICAL);
		search_ll = (LinearLayout) findViewById(R.addActivityMap.search_ll);
		search_ll.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0,
				YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
		mapView = (MyMapView) findViewById(R.addActivityMap.myMapView);
		controller = mapView.getController();
		searchEt = (AutoCompleteTextView) AddActivityMap.this
				.findViewById(R.addActivityMap.search_et);
		searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the search field clears any open list out of the way of the keyboard's
				// suggestions.
				if (hasFocus) {
					hideListView();
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty edit reloads the whole saved history into the autocomplete
				// adapter; the adapter's own filter matches it against the typed text.
				String searchword = searchEt.getText().toString().trim();
				if (!"".equals(searchword)) {
					DataBaseManager dbManager = new DataBaseManager(
							AddActivityMap.this);
					ArrayList<String> strings = dbManager.getSearchHistory();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							AddActivityMap.this,
							R.layout.searchword_item, strings);
					searchEt.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides results that belong to the previous keyword.
				searchListView.setVisibility(View.GONE);
			}
		});
		searchBtn = (Button) findViewById(R.addActivityMap.search_Btn);
		searchListView = (ListView) findViewById(R.addActivityMap.searchListView);
		searchListView.setVisibility(View.GONE);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MKPoiInfo poiInfo = (MKPoiInfo) parent
						.getItemAtPosition(position);
				searchEt.setText(poiInfo.name);
				// Saves the picked name to search history unless an equal entry is already stored,
				// so this path adds no duplicates.
				boolean isSave = false;
				DataBaseManager dbm = new DataBaseManager(AddActivityMap.this);
				ArrayList<String> strings = dbm.getSearchHistory();
				if (strings != null && strings.size() > 0) {
					for (String s : strings) {
						if (poiInfo.name.equals(s)) {
							isSave = true;
							break;
						}
					}
					if (!isSave) {
						dbm.saveSearchHistory(poiInfo.name);
					}
				} else {
					dbm.saveSearchHistory(poiInfo.name);
				}
				// Zoom 16 matches the zoom set at the first fix.
				controller.setZoom(16);
				controller.animateTo(poiInfo.pt);
				hideSearchListView();
				// Only city is filled in, not province, so the bubble's click reverse-geocodes
				// this point to get the province.
				MKAddrInfo addrInfo = new MKAddrInfo();
				addrInfo.geoPt = poiInfo.pt;
				MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
				addressComponents.city = poiInfo.city;
				addrInfo.addressComponents = addressComponents;
				addrInfo.strAddr = poiInfo.address;
				myOverlay.updateOverItem(addrInfo);
			}
		});
		addActivityListView = (ListView) findViewById(R.addActivityMap.addActivityListView);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field skips the search but still closes the other lists below.
				if (!"".equals(searchEt.getText().toString())) {
					tracker.trackEvent("Application Android", "Click",
							"/android/mapSearch", 1);
					final String searchWord = searchEt.getText().toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
					// A new MKSearch per click, and only onGetPoiResult matters. It keeps POIs
					// whose ePoiType is 0, 1 or 3 and posts them as updateListView; a null result
					// or list posts nothing, so the list stays hidden.
					MKSearch search = new MKSearch();
					search.init(app.mBMapMan, new MKSearchListener() {
						@Override
						public void onGetWalkingRouteResult(
								MKWalkingRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetTransitRouteResult(
								MKTransitRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetPoiResult(MKPoiResult result, int arg1,
								int arg2) {
							if (result != null) {
								ArrayList<MKPoiInfo> poiInfoList = result
										.getAllPoi();
								if (poiInfoList != null) {
									ArrayList<MKPoiInfo> poiInfoList2 = new ArrayList<MKPoiInfo>();
									for (MKPoiInfo poiInfo : poiInfoList) {
										if (poiInfo.ePoiType == 0
												|| poiInfo.ePoiType == 1
												|| poiInfo.ePoiType == 3) {
											poiInfoList2.add(poiInfo);
										}
									}
									Message msg = handler.obtainMessage();
									msg.what = updateListView;
									msg.obj = poiInfoList2;
									handler.sendMessage(msg);
								}
							}
						}

						@Override
						public void onGetDrivingRouteResult(
								MKDrivingRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetBusDetailResult(MKBusLineResult arg0,
								int arg1) {
						}

						@Override
						public void onGetAddrResult(MKAddrInfo addrInfo,
								int arg1) {
						}
					});
					// getSearchKey returns its input unchanged when no city can be cut out of it,
					// and then the search runs in the device's city. For 广东省广州市天河 the key is 广州,
					// and the full keyword is searched there.
					searchCity = getSearchKey(searchWord);
					if (searchCity.equals(searchWord)) {
						search.poiSearchInCity(locationCity, searchWord);
					} else {
						search.poiSearchInCity(searchCity, searchWord);
					}

				}
				hideAddActivityListView();
				hideActiveAddressListView();
			}
		});
		mylocationBtn = (Button) findViewById(R.addActivityMap.mylocationBtn);
		mylocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMyLocation is null before the first fix, so the map only moves once a fix
				// exists.
				if (myLocationOverlay.getMyLocation() != null) {
					controller.animateTo(myLocationOverlay.getMyLocation());
				}
				hideListView();
			}
		});
		tishi_tv = (TextView) findViewById(R.addActivityMap.tishi_tv);
		// Fades the hint label from opaque to transparent over 6000 ms; fillAfter keeps it
		// transparent afterwards.
		AlphaAnimation myAnimation_Alpha = new AlphaAnimation(1.0f, 0.0f);
		myAnimation_Alpha.setFillAfter(true);
		myAnimation_Alpha.setDuration(6000);
		tishi_tv.startAnimation(myAnimation_Alpha);

	}

	/**
	 * Builds both bubbles, the device-location overlay, the marker overlay and the long-press
	 * overlay and adds them to mapView; relies on mapView and controller from findView.
	 */
	private void initMapView() {
		LayoutInflater inf = LayoutInflater.from(this);
		popView = inf.inflate(R.layout.popwindows, null);
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the MKAddrInfo set by updateOverItem or the getAddress case, so this
				// bubble reports the place it last showed.
				final MKAddrInfo addrInfo = (MKAddrInfo) v.getTag();
				final Intent intent = new Intent();
				if (from == 1) {
					intent.setClass(AddActivityMap.this,
							UpdateActivity.class);
				} else {
					intent.setClass(AddActivityMap.this, AddActivity.class);
				}
				double lat = addrInfo.geoPt.getLatitudeE6() / 1e6;
				double lon = addrInfo.geoPt.getLongitudeE6() / 1e6;
				String address = addrInfo.strAddr;
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("address", address);
				// A non-empty province lets the place go back at once. Otherwise the point is
				// reverse-geocoded and the result is returned from the callback, so finishing
				// waits for the lookup.
				if (addrInfo.addressComponents.province != null
						&& !"".equals(addrInfo.addressComponents.province)) {
					intent.putExtra("city",
							addrInfo.addressComponents.province);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					MKSearch search = new MKSearch();
					search.init(app.mBMapMan, new MKSearchListener() {
						@Override
						public void onGetWalkingRouteResult(
								MKWalkingRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetTransitRouteResult(
								MKTransitRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetPoiResult(MKPoiResult arg0, int arg1,
								int arg2) {
						}

						@Override
						public void onGetDrivingRouteResult(
								MKDrivingRouteResult arg0, int arg1) {
						}

						@Override
						public void onGetBusDetailResult(MKBusLineResult arg0,
								int arg1) {
						}

						@Override
						public void onGetAddrResult(MKAddrInfo addrInfo,
								int arg1) {
							// A failed lookup (null result) returns the place without a city.
							if (addrInfo != null) {
								intent.putExtra("city",
										addrInfo.addressComponents.province);
							}
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					search.reverseGeocode(addrInfo.geoPt);
				}
			}
		});
		// Both bubbles are attached with no point and start hidden; each gets its point when it is
		// shown.
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
		addActivityView = inf.inflate(R.layout.popwindows, null);
		addActivityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads currGeoPoint, set by a LocationOverlay tap. The bubble only becomes
				// visible in getPoiList's callback, which runs after that tap has set it.
				Intent intent = new Intent();
				if (from == 1) {
					intent.setClass(AddActivityMap.this,
							UpdateActivity.class);
				} else {
					intent.setClass(AddActivityMap.this, AddActivity.class);
				}
				double lat = currGeoPoint.getLatitudeE6() / 1e6;
				double lon = currGeoPoint.getLongitudeE6() / 1e6;
				String address = addressName;
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("city", city);
				intent.putExtra("address", address);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mapView.addView(addActivityView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		addActivityView.setVisibility(View.GONE);
		List<Overlay> mapOverlays = mapView.getOverlays();
		// 自己用于定位的覆盖物
		myLocationOverlay = new LocationOverlay(AddActivityMap.this, mapView);
		myLocationOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocationOverlay);
		// Runs once at the first fix. It zooms to 16 and recenters only when not editing, so an
		// edit start point stays in view. Then it reverse-geocodes the fix to fill city (province)
		// and locationCity, which keyword searches need.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				controller.setZoom(16);
				if (from != 1) {
					controller.animateTo(myLocationOverlay.getMyLocation());
				}
				GeoPoint geoPoint = myLocationOverlay.getMyLocation();
				MKSearch search = new MKSearch();
				search.init(app.mBMapMan, new MKSearchListener() {
					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult arg0, int arg1) {
					}

					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult arg0, int arg1) {
					}

					@Override
					public void onGetPoiResult(MKPoiResult arg0, int arg1,
							int arg2) {
					}

					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult arg0, int arg1) {
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult arg0,
							int arg1) {
					}

					@Override
					public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
						if (addrInfo != null) {
							city = addrInfo.addressComponents.province;
							locationCity = addrInfo.addressComponents.city;
						}
					}
				});
				search.reverseGeocode(geoPoint);
			}
		});
		// 定位标注覆盖
		Drawable marker = getResources().getDrawable(
				R.drawable.position_pointing); // 得到需要标在地图上的资源
		layout_x = marker.getBounds().centerX(); // 用来设置popview显示的X坐标
		layout_y = -marker.getBounds().height(); // 用来设置popview显示的Y坐标
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight()); // 为maker定义位置和边界
		myOverlay = new OverItemT(marker, AddActivityMap.this); // 创建ItemOverlay
		mapOverlays.add(myOverlay); // 将这些覆盖物添加到MapView中
		// 长按事件监听
		AddLongPressOverlay lpOverlay = new AddLongPressOverlay(this, mapView,
				handler, controller);
		mapOverlays.add(lpOverlay);
	}

	private int layout_x = 0;
	private int layout_y;

	/**
	 * Reverse-geocodes a point picked from the active-address list. It posts showPoiDialog when
	 * the place has POIs, else showStartActivity, both with arg1 itemGetPoiInfo so the handler
	 * moves the marker; a non-zero error code posts nothing.
	 */
	public void searchAddrInfo(GeoPoint geoPoint) {
		MKSearch search = new MKSearch();
		search.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int iError) {
				if (iError == 0) {
					ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;
					if (addrInfo != null) {
						if (poiInfoList != null && poiInfoList.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.obj = addrInfo;
							msg.arg1 = itemGetPoiInfo;
							msg.what = showPoiDialog;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.obj = addrInfo;
							msg.arg1 = itemGetPoiInfo;
							msg.what = showStartActivity;
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
		search.reverseGeocode(geoPoint);
	}

	/**
	 * Slides the list out and sets it GONE only when the animation ends, so it stays visible while
	 * moving; a list that is already hidden is left alone.
	 */
	private void hideSearchListView() {
		if (searchListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					searchListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.downtranslate_action);
			upTranslate.setAnimationListener(listenner);
			searchListView.startAnimation(upTranslate);
		}
	}

	/**
	 * Same pattern with activeaddresslist_up, the opposite of the down animation that
	 * showOrHideActiveAddressListView uses to open this list.
	 */
	private void hideActiveAddressListView() {
		if (activeAddressListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					activeAddressListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.activeaddresslist_up);
			upTranslate.setAnimationListener(listenner);
			activeAddressListView.startAnimation(upTranslate);
		}
	}

	/**
	 * Same slide-out for the POI list opened by showPoiDialog.
	 */
	private void hideAddActivityListView() {
		if (addActivityListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					addActivityListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.downtranslate_action);
			upTranslate.setAnimationListener(listenner);
			addActivityListView.startAnimation(upTranslate);
		}
	}

	/**
	 * Slides out each of the three lists that is visible, one animation per list; used on search
	 * focus, the my-location button and the back key.
	 */
	private void hideListView() {
		if (addActivityListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					addActivityListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.downtranslate_action);
			upTranslate.setAnimationListener(listenner);
			addActivityListView.startAnimation(upTranslate);
		}
		if (searchListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					searchListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.downtranslate_action);
			upTranslate.setAnimationListener(listenner);
			searchListView.startAnimation(upTranslate);
		}
		if (activeAddressListView.getVisibility() == View.VISIBLE) {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					activeAddressListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.activeaddresslist_up);
			upTranslate.setAnimationListener(listenner);
			activeAddressListView.startAnimation(upTranslate);
		}
	}

	/**
	 * Marker overlay with zero or one item. updateOverItem replaces the list with the new point,
	 * and onTap opens popView above it.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private TextView textView1, textView2;
		private AddActivityMap mContext;
		private MKAddrInfo addrInfo;

		public OverItemT(Drawable marker, AddActivityMap context) {
			// boundCenterBottom anchors the marker's bottom center on its point. populate() must
			// follow each change to mGeoList so the overlay rebuilds its items through size and
			// createItem.
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
			// 调用此方法来填充
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		// 处理当点击事件
		protected boolean onTap(int i) {
			setFocus(mGeoList.get(i));
			// Places popView over the marker: x is the center of the marker bounds and y its
			// negative height, which lifts the bubble above the icon.
			MapView.LayoutParams params = (MapView.LayoutParams) mContext.popView
					.getLayoutParams();
			params.x = this.marker.getBounds().centerX();
			params.y = -this.marker.getBounds().height();
			GeoPoint p = mGeoList.get(i).getPoint();
			params.point = p;
			mContext.mapView.updateViewLayout(mContext.popView, params);
			mContext.popView.setVisibility(View.VISIBLE);
			isTap = true;
			this.textView1 = (TextView) mContext
					.findViewById(R.id.map_bubbleTitle);
			textView1.getPaint().setFakeBoldText(true);
			this.textView2 = (TextView) mContext
					.findViewById(R.id.map_bubbleText);
			textView1.setText("发起活动");
			// addrInfo is the one passed to the last updateOverItem. Longer text is cut: a
			// 20-character address shows its first 16 characters plus ..., 19 in all.
			String positionName = addrInfo.strAddr;
			if (positionName.length() > 16) {
				positionName = positionName.substring(0, 16) + "...";
			}
			textView2.setText(positionName);
			return true;
		}

		/**
		 * Also stores the place as popView's tag, which popView's click reads, and hides both
		 * bubbles so no old bubble stays near a moved marker.
		 */
		public void updateOverItem(MKAddrInfo addrInfo) {
			this.addrInfo = addrInfo;
			popView.setTag(addrInfo);
			mGeoList.clear();
			GeoPoint geoPoint = addrInfo.geoPt;
			mGeoList.add(new OverlayItem(geoPoint, "", ""));
			popView.setVisibility(View.GONE);
			addActivityView.setVisibility(View.GONE);
			populate();
			mapView.invalidate();
		}
	}

	/**
	 * Device-location overlay. Tapping the location dot anchors addActivityView at the fix and
	 * starts the lookup that fills and shows it.
	 */
	class LocationOverlay extends MyLocationOverlay {
		private TextView textView1, textView2;
		private int count = 0;
		Context context;

		public LocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
			this.context = context;
		}

		@Override
		protected boolean dispatchTap() {
			MapView.LayoutParams params = (MapView.LayoutParams) addActivityView
					.getLayoutParams();
			isTap = true;
			GeoPoint p = this.getMyLocation();
			params.point = p;
			mapView.updateViewLayout(addActivityView, params);

			this.textView1 = (TextView) addActivityView
					.findViewById(R.id.map_bubbleTitle);
			this.textView2 = (TextView) addActivityView
					.findViewById(R.id.map_bubbleText);
			textView1.setText("发起活动");
			final GeoPoint locationGeo = this.getMyLocation();
			// currGeoPoint is set before getPoiList so the bubble's click returns the tapped fix.
			currGeoPoint = locationGeo;
			getPoiList(locationGeo);
			return super.dispatchTap();
		}

		@Override
		public synchronized void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			AddActivityMap.this.location = location;
			// count limits the zoom reset to the first non-null fix, so later updates do not undo
			// the user's zoom.
			if (location != null && count < 1) {
				count++;
				controller.setZoom(16);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with any of the three lists visible closes them and returns false without calling
		// the superclass, so that press does not leave the screen. Other keys, and back with no
		// list open, go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (addActivityListView.getVisibility() == View.VISIBLE
					|| searchListView.getVisibility() == View.VISIBLE
					|| activeAddressListView.getVisibility() == View.VISIBLE) {
				hideListView();
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Adapter for the POI list of showPoiDialog. getView builds a new TextView on each call
	 * showing the POI name, odd rows 0xFFfbfbfb and even rows 0xFFefefef.
	 */
	class ListItemAdapter extends BaseAdapter {
		Activity mContext;
		ArrayList<MKPoiInfo> poiInfoList;

		public ListItemAdapter(Activity context, ArrayList<MKPoiInfo> poiInfoList) {
			this.mContext = context;
			this.poiInfoList = poiInfoList;
		}

		@Override
		public int getCount() {
			return poiInfoList.size();
		}

		@Override
		public MKPoiInfo getItem(int position) {
			return poiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView poiNameTx = new TextView(mContext);
			if (position % 2 > 0) {
				poiNameTx.setBackgroundColor(0xFFfbfbfb);
			} else {
				poiNameTx.setBackgroundColor(0xFFefefef);
			}
			poiNameTx.setTextSize(18);
			poiNameTx.setGravity(Gravity.CENTER_VERTICAL);
			poiNameTx.setPadding(YaodaziUtil.getPixbyPercent(0.026, mContext,
					YaodaziUtil.Horizontal), 0, 0,
					YaodaziUtil.getPixbyPercent(0.026, mContext, YaodaziUtil.Horizontal));
			poiNameTx.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(
							0.12, mContext, YaodaziUtil.Vertical)));
			poiNameTx.setTextColor(0xFF222222);
			poiNameTx.setText(getItem(position).name);
			return poiNameTx;
		}
	}

	/**
	 * Reverse-geocodes the tapped device location. On success it shows addActivityView, stores the
	 * province in city and the address in addressName for that bubble's click, and posts
	 * showPoiDialog or showStartActivity with arg1 myLocationGetPoiInfo, depending on whether any
	 * POIs came back.
	 */
	private void getPoiList(GeoPoint geoPoint) {
		MKSearch search = new MKSearch();
		search.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {
				// A failed lookup (null result) leaves no bubble with an earlier lookup's address.
				if (addrInfo == null) {
					addActivityView.setVisibility(View.GONE);
					return;
				}
				addActivityView.setVisibility(View.VISIBLE);
				city = addrInfo.addressComponents.province;
				addressName = addrInfo.strAddr;
				ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;
				if (poiInfoList != null && poiInfoList.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.obj = addrInfo;
					msg.arg1 = myLocationGetPoiInfo;
					msg.what = showPoiDialog;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.obj = addrInfo;
					msg.arg1 = myLocationGetPoiInfo;
					msg.what = showStartActivity;
					handler.sendMessage(msg);
				}
			}
		});
		search.reverseGeocode(geoPoint);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and disables the two providers enabled in onCreate; the
		// BMapManager itself stays on the application object.
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.onProviderDisabled("gps");
		myLocationOverlay.onProviderDisabled("network");
		app.mBMapMan.getLocationManager().disableProvider(0);
		app.mBMapMan.getLocationManager().disableProvider(1);
		super.onDestroy();
	}

	// 获取活跃的地址
	public void getActiveAddressList() {
		// The server call runs off the UI thread, and results and errors go back through the
		// handler, because views may only be changed on the UI thread.
		new Thread() {
			public void run() {
				try {
					GetActiveAddressForm form = new GetActiveAddressForm();
					form.setMemberId(UrlConnect.getMember().getId());

					// The fetched list is also kept in YaoDaziApplication.activeAddressList.
					YaoDaziApplication.activeAddressList = UrlConnect
							.getActiveAddress(form);
					Message msg = handler.obtainMessage();
					msg.what = updateActiveAddressListview;
					msg.obj = YaoDaziApplication.activeAddressList;
					handler.sendMessage(msg);
				} catch (MobileError be) {
					Message msg = handler.obtainMessage();
					msg.obj = be.getMessage();
					msg.what = showToast;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.obj = "网络异常!";
					msg.what = showToast;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}

	private void showOrHideActiveAddressListView() {
		// Toggles on the current visibility: GONE opens the list with the down animation; any
		// other state closes it with the up animation and sets GONE when that ends.
		if (activeAddressListView.getVisibility() == View.GONE) {
			activeAddressListView.setVisibility(View.VISIBLE);
			Animation downTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.activeaddresslist_down);
			activeAddressListView.startAnimation(downTranslate);
		} else {
			Animation.AnimationListener listenner = new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					activeAddressListView.setVisibility(View.GONE);
				}
			};
			Animation upTranslate = AnimationUtils.loadAnimation(
					AddActivityMap.this, R.anim.activeaddresslist_up);
			upTranslate.setAnimationListener(listenner);
			activeAddressListView.startAnimation(upTranslate);
		}
	}

	// 显示Toast
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		// Shown at the top of the screen, 200 px below the edge.
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}

	/**
	 * Rows for the active-address list. Each row has 7 px left and 15 px right padding, 0.03 of
	 * the vertical size above and below, and alternating white and 0xFFefefef backgrounds.
	 */
	public class ActiveAddressAdapter extends BaseAdapter {
		private ArrayList<ActiveAddress> addressList;
		private Activity context;

		public ActiveAddressAdapter(Activity context,
				ArrayList<ActiveAddress> addressList) {
			this.context = context;
			this.addressList = addressList;
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public ActiveAddress getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActiveAddress address = getItem(position);
			TextView addressTx = new TextView(context);
			addressTx.setTextColor(0xFF222222);
			addressTx.setTextSize(16);
			if (position % 2 > 0) {
				addressTx.setBackgroundColor(0xFFffffff);
			} else {
				addressTx.setBackgroundColor(0xFFefefef);
			}
			addressTx.setPadding(7, YaodaziUtil.getPixbyPercent(0.03, context,
					YaodaziUtil.Vertical), 15, YaodaziUtil.getPixbyPercent(0.03,
					context, YaodaziUtil.Vertical));
			addressTx.setText(address.getAddress());
			return addressTx;
		}
	}

	/**
	 * Rows for keyword search results, styled like the active-address rows.
	 */
	public class AddressAdapter extends BaseAdapter {
		private ArrayList<MKPoiInfo> addressList;
		private Activity context;

		public AddressAdapter(Activity context,
				ArrayList<MKPoiInfo> addressList) {
			this.context = context;
			this.addressList = addressList;
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public MKPoiInfo getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MKPoiInfo poiInfo = getItem(position);
			TextView addressTx = new TextView(context);
			addressTx.setTextColor(0xFF222222);
			addressTx.setTextSize(16);
			if (position % 2 > 0) {
				addressTx.setBackgroundColor(0xFFffffff);
			} else {
				addressTx.setBackgroundColor(0xFFefefef);
			}
			addressTx.setPadding(7, YaodaziUtil.getPixbyPercent(0.03, context,
					YaodaziUtil.Vertical), 15, YaodaziUtil.getPixbyPercent(0.03,
					context, YaodaziUtil.Vertical));
			// Concatenating "" makes a null POI name show as the text null.
			addressTx.setText(poiInfo.name + "");
			return addressTx;
		}
	}

	/**
	 * 获取查询关键字
	 */
	private String getSearchKey(String keyWord) {
		int provinceIndex = keyWord.indexOf("省");
		int cityIndex = keyWord.indexOf("市");
		if (cityIndex > 0) {
			if (provinceIndex < cityIndex && provinceIndex > -1) {
				keyWord = keyWord.substring(provinceIndex + 1, cityIndex)
						.trim();
			} else {
				keyWord = keyWord.substring(0, cityIndex).trim();
			}
		}
		return keyWord;
	}
}
