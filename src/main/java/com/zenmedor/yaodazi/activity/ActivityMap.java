/*
 * Map screen that shows activities near a chosen point and lets the user pick a place for a new
 * activity. It tracks the device location, searches POIs by keyword, offers the user's saved
 * active addresses, and reverse-geocodes tapped or selected points. Background threads and
 * map-search callbacks do not touch views directly; they post numbered messages to the shared
 * handler, which rebuilds lists, overlays and bubbles. The query form, the fetched activity list
 * and the geocoded city, province and address are fields shared by all these paths. onCreate must
 * run setContentView, then findView, then initOverLay, because each step uses views or overlays
 * made by the one before.
 */
package com.zenmedor.yaodazi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.mapapi.OverlayItem;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.ActiveAddress;
import com.zenmedor.yaodazi.entity.form.GetActiveAddressForm;
import com.zenmedor.yaodazi.entity.form.GetActivityByMapForm;
import com.zenmedor.yaodazi.widget.LongPressOverlay;
import com.zenmedor.yaodazi.widget.MyActivityListAdapter;
import com.zenmedor.yaodazi.widget.MyMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动地图界面
 */
public class ActivityMap extends BaseMapActivity {

    /**
     * Map controller taken from mapView in initOverLay; every recentering and zoom to level 16
     * goes through it, so it must not be used before initOverLay runs.
     */
    private MapController controller;
    private Button backBtn, searchBtn, myLocationBtn, showActivityListBtn, activeAdsBtn;
    /**
     * Message codes handled by the handler's switch, together with updateListView (7) and
     * updateActiveAddressListview (8); the nine values 0 to 8 must stay distinct, and showPopView
     * reaches a case that does nothing.
     */
    public final static int showPopView = 0;// 显示打开PopView标志
    public final static int hidePopView = 1;// 显示关闭PopView标志
    /**
     * Code whose message must carry a GeoPoint in obj; the handler moves the query form to that
     * point and refetches activities.
     */
    public final static int getActivityList = 2;// 获取地图活动列表
    public final static int showToast = 3;// 显示toast
    public final static int updateActivityListview = 4;
    public final static int showPoiDialog = 5;
    public final static int showStartActivity = 6;
    private MyMapView mapView;
    /**
     * Replaced whole by the worker thread in getActivityList, then read on the UI thread once the
     * updateActivityListview message arrives; the list adapter and activity markers share the same
     * instance.
     */
    private ArrayList<ActivityDetails> activityList = new ArrayList<ActivityDetails>();
    /**
     * Query sent to the server for nearby activities; every selection path overwrites its lat and
     * lon in degrees, while distance 3 is set only in onCreate and reused by later queries.
     */
    private GetActivityByMapForm form;
    private int layout_x = 0;
    private YaoDaziApplication app;
    private LocationOverlay myLocationOverlay;
    /**
     * Set true by every marker and location tap handler in this class.
     */
    public boolean isTap = false;
    /**
     * popView is the bubble for an existing activity, tagged with its ActivityDetails;
     * addActivityView is the bubble for starting an activity, tagged with an MKAddrInfo or with an
     * empty string when it opens on the device location.
     */
    public View popView, addActivityView;
    /**
     * Location passed in by the caller under the extra "myLocation"; may be null, in which case no
     * initial fetch or centering happens.
     */
    private Location myLocation;
    /**
     * City name from reverse geocoding; the keyword search uses it when the search text names no
     * city, so it stays empty until a geocode result arrives.
     */
    private String locationCity = "";// 当前所在的市
    private ListView activityListView;
    @SuppressWarnings("unused")
    private String address, city;
    public MyActivityListAdapter activityAdapter;
    private OverItemT myOverlay;
    private ListView addActivityListView, searchListView, activeAddressListView;
    private Location location;
    private AutoCompleteTextView searchEt;
    /**
     * Stays null until the first active-address fetch succeeds; the active-address button uses
     * that null to choose between fetching and just toggling the list.
     */
    public ActiveAddressAdapter activeAdapter;
    private TextView tishi_tv;
    /**
     * City part taken from the search text by getSearchKey.
     */
    private String searchCity = "";
    /**
     * Private code whose message carries the filtered POI list for the keyword-search result list.
     */
    private final int updateListView = 7;
    /**
     * Overlay holding at most one marker, the place chosen for a new activity; its bubble is
     * addActivityView.
     */
    private AddActivityOverItemT myAddOverlay;
    /**
     * Code whose message carries the fetched list of active addresses.
     */
    public static final int updateActiveAddressListview = 8;// 活跃地址列表
    private int layout_y;

    /**
     * (non-Javadoc)
     * 
     * @see com.zenmedor.yaodazi.activity.BaseMapActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (YaoDaziApplication) this.getApplication();
        // The map manager lives on the application object, so it is created and initialised only
        // once and reused when this screen opens again.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new YaoDaziApplication.MyGeneralListener());
        }
        // Turns on location providers 0 and 1; onDestroy turns off the same two.
        app.mBMapMan.getLocationManager().enableProvider(0);
        app.mBMapMan.getLocationManager().enableProvider(1);
        app.mBMapMan.start();
        // The layout must be set before initMapActivity and findView, since both look up views in
        // it.
        setContentView(R.layout.activitymap);
        super.initMapActivity(app.mBMapMan);
        app.mBMapMan.start();
        // Read before findView and initOverLay because initOverLay centers on it when it is
        // present.
        myLocation = (Location) this.getIntent().getParcelableExtra(
                "myLocation");
        findView();
        // Keeps the soft keyboard closed on entry even though the search field is on screen.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Needs mapView from findView, and must run before any click can reach controller,
        // myLocationOverlay or the marker overlays.
        initOverLay();
        // 根据当前位置坐标获取活动地图
        form = new GetActivityByMapForm();
        if (myLocation != null) {
            form.setLat(myLocation.getLatitude());
            form.setLon(myLocation.getLongitude());
            // Search radius for the activity query; only this path sets it.
            form.setDistance(3);
            getActivityList();
        }
    }

    private void findView() {
        // List of the user's active addresses; picking one recenters the map there, fetches
        // activities around it and reverse-geocodes it for the new-activity marker.
        activeAddressListView = (ListView) findViewById(R.activityMap.activeAddressListView);
        activeAddressListView
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int postion, long arg3) {
                        // An address may carry Baidu coordinates or only GCJ ones; a positive
                        // Baidu latitude wins, otherwise lat and lon are converted from GCJ to
                        // Baidu before use.
                        ActiveAddress activeAddress = (ActiveAddress) arg0
                                .getItemAtPosition(postion);
                        // Zoom is set before animating so the map arrives already zoomed in.
                        controller.setZoom(16);
                        double lat = activeAddress.getLat();
                        double lon = activeAddress.getLon();
                        double bLat = activeAddress.getBaiduLat();
                        double bLon = activeAddress.getBaiduLon();
                        if (bLat > 0) {
                            form.setLat(bLat);
                            form.setLon(activeAddress.getBaiduLon());
                            // GeoPoint takes microdegrees, so degrees are multiplied by 1E6; 31.2
                            // becomes 31200000.
                            GeoPoint geo1 = new GeoPoint((int) (bLat * 1E6), (int) (bLon * 1E6));
                            controller.animateTo(geo1);
                            searchAddrInfo(geo1);
                        } else {
                            GeoPoint geo = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
                            GeoPoint bGeo = CoordinateConvert
                                    .bundleDecode(CoordinateConvert
                                            .fromGcjToBaidu(geo));
                            // The form wants degrees, so the converted microdegrees are divided
                            // back; 31200000 gives 31.2.
                            form.setLat(bGeo.getLatitudeE6() / 1E6);
                            form.setLon(bGeo.getLongitudeE6() / 1E6);
                            controller.animateTo(bGeo);
                            searchAddrInfo(bGeo);
                        }
                        // Runs after the form holds the new point; the reverse geocode started
                        // just before finishes on its own callback and only moves the new-activity
                        // marker.
                        getActivityList();
                        hideActiveListView();
                    }
                });
        searchEt = (AutoCompleteTextView) findViewById(R.activityMap.search_et);
        // Focusing the search field closes all four panels so the keyboard and suggestions are not
        // covered.
        searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideListView();
                }
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
	                // On every change with non-blank text, the saved search history is reloaded
	                // from the database and set as the suggestion adapter; AutoCompleteTextView
	                // narrows it through the adapter's filter.
	                String searchword = searchEt.getText().toString().trim();
	                if (!"".equals(searchword)) {
	                    DataBaseManager dbManager = new DataBaseManager(
	                            ActivityMap.this);
	                    ArrayList<String> strings = dbManager
	                            .getSearchHistory();
	                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
	                            ActivityMap.this, R.layout.searchword_item,
	                            strings);
	                    searchEt.setAdapter(adapter);
	                } 

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Any edit hides the last POI result list so results for older text are not left
            	// on screen.
            	searchListView.setVisibility(View.GONE);
            }
        });
        searchBtn = (Button) findViewById(R.activityMap.search_Btn);
        searchListView = (ListView) findViewById(R.activityMap.searchListView);
        searchListView.setVisibility(View.GONE);
        // Picking a search result moves the new-activity marker there, saves the name to history,
        // recenters the map and fetches activities around the POI.
        searchListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                MKPoiInfo poi = (MKPoiInfo) arg0.getItemAtPosition(position);
                // An MKAddrInfo is built by hand from the POI so the new-activity overlay can
                // reuse its usual update path; it has no province, which later makes the bubble
                // click reverse-geocode before starting AddActivity.
                MKAddrInfo addrInfo = new MKAddrInfo();
                addrInfo.geoPt = poi.pt;
                MKGeocoderAddressComponent addressComponent = new MKGeocoderAddressComponent();
                addressComponent.city = poi.city;
                addrInfo.addressComponents = addressComponent;
                addrInfo.strAddr = poi.address;
                myAddOverlay.updateOverItem(addrInfo);
                searchEt.setText(poi.name);
                // History is scanned linearly and the name is saved only when no entry equals it
                // exactly; a null or empty history saves it without a scan.
                boolean isSave = false;
				DataBaseManager dbm = new DataBaseManager(ActivityMap.this);
                ArrayList<String> strings = dbm.getSearchHistory();
                if (strings != null && strings.size() > 0) {
	                for (String str : strings) {
	                    if (poi.name.equals(str)) {
	                        isSave = true;
	                        break;
	                    }
	                }
	                if (!isSave) {
	                    dbm.saveSearchHistory(poi.name);
	                }
                } else {
                    dbm.saveSearchHistory(poi.name);
                }
                // Zoom, recentering, form update and refetch all use the POI point, which is
                // already in Baidu coordinates.
                controller.setZoom(16);
                controller.animateTo(poi.pt);
                form.setLat(poi.pt.getLatitudeE6() / 1E6);
                form.setLon(poi.pt.getLongitudeE6() / 1E6);
                hideSearchListView();
                getActivityList();
            }
        });
        addActivityListView = (ListView) findViewById(R.activityMap.addActivityListView);
        // The search runs only when the text is non-empty without trimming, so text of spaces
        // alone still searches; the panels are closed either way.
        searchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(searchEt.getText().toString())) {
                    tracker.trackEvent("Application Android", "Click",
                            "/android/mapSearch", 1);
                    String searchWord = searchEt.getText().toString();
                    // Hides the keyboard so the result list that slides up is not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                    // 执行搜索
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

                        // Error code 0 means success; only POIs whose ePoiType is 0, 1 or 3 are
                        // kept, and the kept list goes to the handler as updateListView so the
                        // list view is filled in handleMessage.
                        @Override
                        public void onGetPoiResult(MKPoiResult result, int type,
                                int iError) {
                            if (iError == 0) {
                                if (result != null) {
                                    ArrayList<MKPoiInfo> poiList = result
                                            .getAllPoi();
                                    if (poiList != null) {
                                        ArrayList<MKPoiInfo> poiArrayList = new ArrayList<MKPoiInfo>();
                                        for (MKPoiInfo poiInfo : poiList) {
                                            if (poiInfo.ePoiType == 0
                                                    || poiInfo.ePoiType == 1
                                                    || poiInfo.ePoiType == 3) {
                                                poiArrayList.add(poiInfo);
                                            }
                                        }
                                        Message message = handler
                                                .obtainMessage();
                                        message.what = updateListView;
                                        message.obj = poiArrayList;
                                        handler.sendMessage(message);
                                    }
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
                        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

                        }

                    });
                    // Guards the geocoded city against null so the search gets an empty city
                    // instead.
                    if (locationCity == null) {
                        locationCity = "";
                    }
                    // getSearchKey returns the text unchanged when it finds no city part; then the
                    // search runs in the current city, otherwise in the city named in the text,
                    // e.g. a text of the form A省B市C searches in B.
                    searchCity = getSearchKey(searchWord);
                    if (searchCity.equals(searchWord)) {
                        search.poiSearchInCity(locationCity, searchWord);
                    } else {
                        search.poiSearchInCity(searchCity, searchWord);
                    }
                }
                // Closes the other panels on every press, including the empty-text case that skips
                // the search.
                hideActiveListView();
                hideActivityListView();
                hideAddActivityListView();
            }
        });
        mapView = (MyMapView) findViewById(R.activityMap.myMapView);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The bubble is inflated once and added to the map at bottom center with no point; it
        // stays hidden until a marker tap gives it a point.
        popView = inflater.inflate(R.layout.popwindows, null);
        popView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the ActivityDetails set by the activity overlay's onTap, so the
                // bubble cannot be clicked before a marker tap has both shown and tagged it.
                ActivityDetails activityDetails = (ActivityDetails) v.getTag();
                Intent intent = new Intent();
                intent.setClass(ActivityMap.this, DetailsActivity.class);
                intent.putExtra("activityId", activityDetails.getActivityId());
                startActivity(intent);
            }
        });
        mapView.addView(popView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
        popView.setVisibility(View.GONE);
        // Second bubble from the same layout, used only to start a new activity.
        addActivityView = inflater.inflate(R.layout.popwindows, null);
        addActivityView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An MKAddrInfo tag comes from the new-activity overlay; anything else, such as
                // the empty string from a tap on the device location, falls to the branch that
                // uses the current location.
                Object obj = v.getTag();
                if (obj instanceof MKAddrInfo) {
                    MKAddrInfo adInfo = (MKAddrInfo) obj;
                    Intent intent = new Intent();
                    intent.setClass(ActivityMap.this, AddActivity.class);
                    intent.putExtra("address", adInfo.strAddr);
                    // Coordinates go to AddActivity in degrees, from microdegrees divided by 1E6.
                    intent.putExtra("Lat", adInfo.geoPt.getLatitudeE6() / 1E6);
                    intent.putExtra("Lon", adInfo.geoPt.getLongitudeE6() / 1E6);
                    // When the province is missing, as for addresses built from a search result or
                    // a POI list entry, the point is reverse-geocoded first and AddActivity starts
                    // from that callback instead of right away.
                    if (adInfo.addressComponents.province == null || "".equals(adInfo.addressComponents.province)) {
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
	                        public void onGetPoiResult(MKPoiResult arg0,
	                                int arg1, int arg2) {
	                            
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
	                            // A failed lookup (null result) starts AddActivity without a city.
	                            if (addrInfo != null) {
	                                intent.putExtra("city",
	                                        addrInfo.addressComponents.province);
	                            }
	                            startActivity(intent);
	                        }
	                    });
	                    search.reverseGeocode(adInfo.geoPt);
                    } else {
                        // Province already known, so AddActivity starts at once with it as the
                        // city.
                        intent.putExtra("city",
                                adInfo.addressComponents.province);
                        startActivity(intent);
                    }
                } else {
					Intent intent = new Intent();
					intent.setClass(ActivityMap.this, AddActivity.class);
					// Uses the live fix together with the address and city fields filled by
					// getPoiList when this bubble opened.
					GeoPoint geo = myLocationOverlay.getMyLocation();
					intent.putExtra("address", address);
					intent.putExtra("city", city);
					intent.putExtra("Lat", geo.getLatitudeE6() / 1E6);
					intent.putExtra("Lon", geo.getLongitudeE6() / 1E6);
					startActivity(intent);
                }
            }
        });
        mapView.addView(addActivityView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
        addActivityView.setVisibility(View.GONE);
        // Header height and side padding come from fractions 0.08333 vertical and 0.015 horizontal
        // given to YaodaziUtil.getPixbyPercent, so they scale with the screen.
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.navly);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(0.08333,
                        this, YaodaziUtil.Vertical));
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setPadding(
                YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0,
                YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
        backBtn = (Button) findViewById(R.activityMap.backBtn);
        LayoutParams backBtnParams = backBtn.getLayoutParams();
        // The back button width comes from the horizontal fraction 0.2.
        backBtnParams.width = YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Location updates are stopped before finishing; onDestroy stops them again and
                // also disables the manager's providers.
                myLocationOverlay.disableMyLocation();
                myLocationOverlay
                        .onProviderDisabled(LocationManager.GPS_PROVIDER);
                myLocationOverlay
                        .onProviderDisabled(LocationManager.NETWORK_PROVIDER);
                finish();
            }
        });
        // Bottom bar uses the same fractions as the header.
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.activityMap.bottom_ly);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(
                        0.08333, this, YaodaziUtil.Vertical));
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setPadding(
                YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0,
                YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
        activeAdsBtn = (Button) findViewById(R.activityMap.activeAdsBtn);
        LayoutParams activeAdsBtnParams = activeAdsBtn
                .getLayoutParams();
        activeAdsBtnParams.width = YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal);
        // First press fetches active addresses, which then show themselves; later presses only
        // toggle the list. The activity list is closed if open so only one panel shows.
        activeAdsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeAdapter == null) {
                    getActiveAddressList();
                } else {
                    showOrHideActiveAddressListView();
                }
                if (activityListView.getVisibility() == View.VISIBLE) {
                    showOrHideListView();
                }
                hideSearchListView();
                hideAddActivityListView();
            }
        });
        myLocationBtn = (Button) findViewById(R.activityMap.mylocationBtn);
        // getMyLocation is null before the first fix, so the map is moved only when a fix exists;
        // panels close either way.
        myLocationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myLocationOverlay.getMyLocation() != null) {
                    controller.animateTo(myLocationOverlay.getMyLocation());
                }
                hideListView();
            }
        });
        showActivityListBtn = (Button) findViewById(R.activityMap.showActivityListBtn);
        // Closes the active-address panel first because it would overlap the activity list being
        // toggled.
        showActivityListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeAddressListView.getVisibility() == View.VISIBLE) {
                    showOrHideActiveAddressListView();
                }
                showOrHideListView();
                hideSearchListView();
                hideAddActivityListView();
            }
        });
        activityListView = (ListView) findViewById(R.activityMap.activityListView);
        // Rows are ActivityDetails from activityList; a tap opens the details screen for that
        // activity id.
        activityListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                ActivityDetails activityDetails = (ActivityDetails) arg0
                        .getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("activityId", activityDetails.getActivityId());
                intent.setClass(ActivityMap.this, DetailsActivity.class);
                startActivity(intent);
            }
        });
        tishi_tv = (TextView) findViewById(R.activityMap.tishi_tv);
    }

    private void initOverLay() {
        controller = mapView.getController();
        // The location overlay is added first, then activity markers, then the new-activity
        // marker, then the long-press overlay; markers added later are drawn above earlier ones.
        myLocationOverlay = new LocationOverlay(this, mapView);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.onProviderEnabled(LocationManager.GPS_PROVIDER);
        myLocationOverlay.onProviderEnabled(LocationManager.NETWORK_PROVIDER);
        mapView.getOverlays().add(myLocationOverlay);
        // Runs once, on the first fix: recenters, zooms to 16 and reverse-geocodes the fix so city
        // (the province) and locationCity are known for searches and new activities.
        myLocationOverlay.runOnFirstFix(new Runnable() {

            @Override
            public void run() {
                controller.setZoom(16);
                controller.animateTo(myLocationOverlay.getMyLocation());
                // 根据位置获取相应的地址名称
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
                        // A null result leaves both fields at their earlier values.
                        if (addrInfo != null) {
                            city = addrInfo.addressComponents.province;
                            locationCity = addrInfo.addressComponents.city;
                        }
                    }
                });
                search.reverseGeocode(geoPoint);
            }
        });
        // A passed-in location centers the map at once, before the first fix arrives.
        if (myLocation != null) {
            GeoPoint mGeoPoint = new GeoPoint(
                    (int) (myLocation.getLatitude() * 1E6),
                    (int) (myLocation.getLongitude() * 1E6));
            controller.setZoom(16);
            controller.animateTo(mGeoPoint);
        }
        // Bounds are reset to the intrinsic size before the overlay is built; its super
        // constructor then anchors the drawable at its bottom center so the pin tip marks the
        // point.
        Drawable marker = getResources().getDrawable(R.drawable.position);// 得到需要标在地图上的资源
        layout_x = marker.getBounds().centerX();
        layout_y = -marker.getBounds().height();
        marker.setBounds(0, 0, marker.getIntrinsicWidth(),
                marker.getIntrinsicHeight());// 为maker定义位置和边界
        myOverlay = new OverItemT(marker, this);
        mapView.getOverlays().add(myOverlay);
        
        // Same anchoring for the pin of the new-activity marker.
        Drawable marker1 = getResources().getDrawable(R.drawable.position_pointing);// 得到需要标在地图上的资源
        layout_x = marker1.getBounds().centerX();
        layout_y = -marker1.getBounds().height();
        marker1.setBounds(0, 0, marker1.getIntrinsicWidth(),
                marker1.getIntrinsicHeight());// 为maker定义位置和边界
        myAddOverlay = new AddActivityOverItemT(marker1, this);
        mapView.getOverlays().add(myAddOverlay);
        // Long-press overlay is given the handler and the controller, and is added last.
        LongPressOverlay lpOverlay = new LongPressOverlay(this, this.mapView,
                this.handler, controller);
        mapView.getOverlays().add(lpOverlay);
        
    }

    /**
     * Passes the fetched list to the activity overlay, which rebuilds its markers from it.
     */
    private void updateActivityPosition(ArrayList<ActivityDetails> activityList) {

        myOverlay.updateOverItem(activityList);

    }

    /**
     * Activity-marker overlay like OverItemT, but its bubble shows the full position name and its
     * update neither hides bubbles nor redraws the map.
     */
    class MyOverItem extends ItemizedOverlay<OverlayItem> {

        private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
        private Drawable marker;
        private ActivityMap mContext;
        private TextView textView1, textView2;
        private ArrayList<ActivityDetails> activityList;

        public MyOverItem(Drawable marker, Context context) {
            super(boundCenterBottom(marker));
            this.marker = marker;
            this.mContext = (ActivityMap) context;
        }
        
        /**
         * Markers are rebuilt from scratch in list order so marker i matches activity i; populate
         * makes the overlay read the new size and items.
         */
        public void updateOverItem(ArrayList<ActivityDetails> activityList) {
            this.activityList = activityList;
            geoList.clear();
            for (ActivityDetails activityDetails : activityList) {
                GeoPoint geoPoint = getGeoPoint(activityDetails);
                geoList.add(new OverlayItem(geoPoint, "", ""));
            }
            populate();
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            boundCenterBottom(marker);
        }

        @Override
        protected OverlayItem createItem(int i) {
            return geoList.get(i);
        }

        @Override
        public int size() {
            return geoList.size();
        }

        /**
         * Shows popView above the tapped marker, tags it with the activity at the same index and
         * fills the title and position name.
         */
        @Override
        protected boolean onTap(int i) {
            setFocus(geoList.get(i));
            MapView.LayoutParams params = (MapView.LayoutParams) mContext.popView
                    .getLayoutParams();
            params.x = marker.getBounds().centerX();
            params.y = -marker.getBounds().height();
            GeoPoint geoPoint = geoList.get(i).getPoint();
            params.point = geoPoint;
            mContext.mapView.updateViewLayout(mContext.popView, params);
            mContext.popView.setVisibility(View.VISIBLE);
            isTap = true;
            mContext.popView.setTag(activityList.get(i));
            textView1 = (TextView) mContext.findViewById(R.id.map_bubbleTitle);
            textView2 = (TextView) mContext.findViewById(R.id.map_bubbleText);
            textView1.setText("查看活动");
            textView2.setText(activityList.get(i).getPositionName());
            return true;
        }
    }

    /**
     * Overlay of fetched activities; mGeoList and activityList run in parallel, so tap index i
     * picks both the point and the activity.
     */
    class OverItemT extends ItemizedOverlay<OverlayItem> {

        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        private Drawable marker;
        private ActivityMap mContext;
        private TextView textView1, textView2;
        private ArrayList<ActivityDetails> activityList;

        public OverItemT(Drawable marker, ActivityMap context) {
            super(boundCenterBottom(marker));
            this.marker = marker;
            this.mContext = context;
            // Populated with the empty list right away so the overlay is in a valid state before
            // any data arrives.
            populate();
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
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

        /**
         * Places popView on the tapped point, lifted by the marker height so it sits above the
         * pin; a 48 px tall marker gives y = -48.
         */
        @Override
        protected boolean onTap(int i) {
            setFocus(mGeoList.get(i));
            MapView.LayoutParams params = (MapView.LayoutParams) mContext.popView
                    .getLayoutParams();
            params.x = marker.getBounds().centerX();
            params.y = -marker.getBounds().height();
            GeoPoint geoPoint = mGeoList.get(i).getPoint();
            params.point = geoPoint;
            mContext.mapView.updateViewLayout(mContext.popView, params);
            mContext.popView.setVisibility(View.VISIBLE);
            isTap = true;
            // The tag gives the popView click handler the activity to open.
            mContext.popView.setTag(activityList.get(i));
            textView1 = (TextView) mContext.findViewById(R.id.map_bubbleTitle);
            textView1.getPaint().setFakeBoldText(true);
            textView2 = (TextView) mContext.findViewById(R.id.map_bubbleText);
            textView1.setText("查看活动");
            String positionName = activityList.get(i).getPositionName();
            // 地址过长时截断显示
            if (positionName.length() > 16) {
                positionName = positionName.substring(0, 16) + "...";
            }
            textView2.setText(positionName);
            return true;
        }

        /**
         * Markers are rebuilt in list order; both bubbles are hidden since their points and tags
         * may not match the new list, then populate and invalidate redraw the map.
         */
        public void updateOverItem(ArrayList<ActivityDetails> activityList) {
            this.activityList = activityList;
            mGeoList.clear();
            for (ActivityDetails activityDetails : activityList) {
                GeoPoint geoPoint = getGeoPoint(activityDetails);
                mGeoList.add(new OverlayItem(geoPoint, "", ""));
            }
            popView.setVisibility(View.GONE);
            addActivityView.setVisibility(View.GONE);
            populate();
            mapView.invalidate();
        }
    }

    /**
     * 获取活动的坐标
     * 
     * @param activityDetails
     * @return
     */
    private GeoPoint getGeoPoint(ActivityDetails activityDetails) {
        // A latitude below 1 is taken to mean no GCJ coordinates are set, so the Baidu pair is
        // used as is; otherwise the GCJ pair is converted to Baidu. A latitude of 0.0 takes the
        // Baidu values, 22.5 gets converted.
        double lat = activityDetails.getLat();
        double lon = activityDetails.getLon();
        if (lat < 1) {
            lat = activityDetails.getBaiduLat();
            lon = activityDetails.getBaiduLon();
        } else {
            GeoPoint gGeoPoint = new GeoPoint((int) (lat * 1E6),
                    (int) (lon * 1E6));
            GeoPoint geoPoint = CoordinateConvert
                    .bundleDecode(CoordinateConvert.fromGcjToBaidu(gGeoPoint));
            return geoPoint;
        }
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }

    /**
     * 获取地图活动列表
     */
    public void getActivityList() {
        // A modal progress dialog covers the fetch; the worker posts updateActivityListview on
        // success, the MobileError message as a toast for server errors, or a generic network
        // message for any other exception.
        final ProgressDialog m_Dialog = ProgressDialog.show(ActivityMap.this,
                "请等待...", "操作进行中...", true);
        new Thread() {
            public void run() {
                try {
                    activityList = UrlConnect.getActivityByMap(form);
                    Message message = handler.obtainMessage();
                    message.what = ActivityMap.updateActivityListview;
                    handler.sendMessage(message);
                } catch (MobileError be) {
                    Message message = handler.obtainMessage();
                    message.obj = be.getMessage();
                    message.what = ActivityMap.showToast;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.obj = "网络异常!";
                    message.what = ActivityMap.showToast;
                    handler.sendMessage(message);
                } finally {
                    if (m_Dialog != null) {
                        m_Dialog.cancel();
                    }
                }
            };
        }.start();
    }

    /**
     * 获取活跃地址列表
     */
    public void getActiveAddressList() {
        // Fetches the logged-in member's active addresses on a worker thread and stores them in
        // the static YaoDaziApplication.activeAddressList; no progress dialog is shown, and
        // failures become toasts as in getActivityList.
        new Thread() {
            public void run() {
                try {
                    GetActiveAddressForm getActiveAddressForm = new GetActiveAddressForm();
                    getActiveAddressForm.setMemberId(UrlConnect.getMember()
                            .getId());
                    YaoDaziApplication.activeAddressList = UrlConnect
                            .getActiveAddress(getActiveAddressForm);
                    Message message = handler.obtainMessage();
                    message.what = ActivityMap.updateActiveAddressListview;
                    message.obj = YaoDaziApplication.activeAddressList;
                    handler.sendMessage(message);
                } catch (MobileError be) {
                    Message message = handler.obtainMessage();
                    message.obj = be.getMessage();
                    message.what = ActivityMap.showToast;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage();
                    message.obj = "网络异常!";
                    message.what = ActivityMap.showToast;
                    handler.sendMessage(message);
                }
            };
        }.start();
    }

    @Override
    protected boolean isRouteDisplayed() {
        // The map never shows a route.
        return false;
    }

    /**
     * Runs on the UI thread and is the only place that turns worker-thread and map-search results
     * into view changes; each case expects the obj type its sender put there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case showPopView:

                break;
            // Closes both bubbles and every panel.
            case hidePopView:
                popView.setVisibility(View.GONE);
                addActivityView.setVisibility(View.GONE);
                hideActiveListView();
                hideSearchListView();
                hideActivityListView();
                hideAddActivityListView();
                break;
            case getActivityList:
                // The point arrives in microdegrees and is stored in the form as degrees before
                // the fetch; the reverse geocode runs in parallel and only affects the
                // new-activity marker.
                GeoPoint geoPoint = (GeoPoint) msg.obj;
                form.setLat(geoPoint.getLatitudeE6() / 1E6);
                form.setLon(geoPoint.getLongitudeE6() / 1E6);
                searchAddrInfo(geoPoint);
                getActivityList();
                break;
            case showToast:
                displayToast((String) msg.obj);
                break;
            case updateActivityListview:
                // The hint text is hidden and faded from 1 to 0 over 5000 ms, kept at the end by
                // setFillAfter.
                tishi_tv.setVisibility(View.GONE);
                AlphaAnimation myAnimation_Alpha = new AlphaAnimation(1.0f, 0.0f);
                myAnimation_Alpha.setFillAfter(true);
                myAnimation_Alpha.setDuration(5000);
                tishi_tv.startAnimation(myAnimation_Alpha);
                // A new adapter over the refreshed list each time, then the markers are rebuilt
                // from the same list.
                activityAdapter = new MyActivityListAdapter(ActivityMap.this,
                        activityList);
                activityListView.setAdapter(activityAdapter);
                updateActivityPosition(activityList);
                break;
            // A reverse geocode found nearby POIs: the other panels close, the POI panel slides
            // up, and picking a POI moves the new-activity marker there with the address built as
            // address, a space, then name.
            case showPoiDialog:
                hideActiveListView();
                hideActivityListView();
                hideSearchListView();
                addActivityListView.setVisibility(View.VISIBLE);
                Animation addActivityUpTranslate = AnimationUtils
                        .loadAnimation(ActivityMap.this,
                                R.anim.my_translate_action);
                addActivityListView.startAnimation(addActivityUpTranslate);
                final MKAddrInfo addrInfo = (MKAddrInfo) msg.obj;
                final ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;
                BaseAdapter poiAdapter = new ListItemAdapter(ActivityMap.this,
                        poiInfoList);
                addActivityListView.setAdapter(poiAdapter);
                addActivityListView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int postion, long arg3) {
                        MKPoiInfo poiInfo = poiInfoList.get(postion);
                        MKAddrInfo addrInfo2 = new MKAddrInfo();
                        MKGeocoderAddressComponent mkgc = new MKGeocoderAddressComponent();
                        addrInfo2.addressComponents = mkgc;
                        addrInfo2.geoPt = poiInfo.pt;
                        addrInfo2.strAddr = poiInfo.address + " " + poiInfo.name;
                        myAddOverlay.updateOverItem(addrInfo2);
                        hideAddActivityListView();
                    };
                });
                // The bubble text shows the full geocoded address; only its tap handler truncates
                // to 16 characters.
                TextView tv = (TextView) addActivityView
                        .findViewById(R.id.map_bubbleText);
                tv.setText(addrInfo.strAddr);
                break;
            case showStartActivity:
                // No nearby POIs, so only the bubble text is updated.
                MKAddrInfo addrInfo1 = (MKAddrInfo) msg.obj;
                TextView tv1 = (TextView) addActivityView
                        .findViewById(R.id.map_bubbleText);
                tv1.setText(addrInfo1.strAddr);
                break;
            case updateListView:
	                // Shows the keyword-search results that survived the POI type filter.
	                searchListView.setVisibility(View.VISIBLE);
	                Animation upTranslate = AnimationUtils
	                        .loadAnimation(ActivityMap.this,
	                                R.anim.my_translate_action);
	                searchListView.startAnimation(upTranslate);
                ArrayList<MKPoiInfo> searchPoiInfoList = (ArrayList<MKPoiInfo>) msg.obj;
                AddressAdapter addressAdapter = new AddressAdapter(ActivityMap.this, searchPoiInfoList);
                searchListView.setAdapter(addressAdapter);
                break;
            case updateActiveAddressListview:
                // At most the first five addresses are shown: with eight, entries 0 to 4 go to the
                // adapter; a null or empty list shows a toast instead and leaves the panel closed.
                ArrayList<ActiveAddress> addresseArrayList = (ArrayList<ActiveAddress>) msg.obj;
                ArrayList<ActiveAddress> addressList = new ArrayList<ActiveAddress>();
                if (addresseArrayList != null && addresseArrayList.size() > 0) {
                    if (addresseArrayList.size() > 5) {
                        for (int i = 0; i < 5; i++) {
                            ActiveAddress activeAddress = addresseArrayList
                                    .get(i);
                            addressList.add(activeAddress);
                        }
                        activeAdapter = new ActiveAddressAdapter(
                                ActivityMap.this, addressList);

                    } else {
                        activeAdapter = new ActiveAddressAdapter(
                                ActivityMap.this, addresseArrayList);
                    }
                    activeAddressListView.setAdapter(activeAdapter);
                    // The panel is normally closed at this point, so this toggle opens it.
                    showOrHideActiveAddressListView();
                } else {
                    displayToast("您还没有活跃的活动地址!");
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * 显示toast提示信息
     * 
     * @param str
     */
    public void displayToast(String str) {
        // Short toast placed 200 px below the top of the screen.
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }

    /**
     * Rows for the POIs near a geocoded point; each row is a new TextView, convertView is not
     * reused, and rows alternate two background shades by index parity.
     */
    class ListItemAdapter extends BaseAdapter {

        Activity mContext;
        ArrayList<MKPoiInfo> poiInfoList;

        public ListItemAdapter(Activity context,
                ArrayList<MKPoiInfo> poiInfoList) {
            this.mContext = context;
            this.poiInfoList = poiInfoList;
        }

        @Override
        public int getCount() {
            return poiInfoList.size();
        }

        @Override
        public MKPoiInfo getItem(int arg0) {
            return poiInfoList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            TextView poiNameTx = new TextView(mContext);
            if (position % 2 > 0) {
                poiNameTx.setBackgroundColor(0xFFFBFBFB);
            } else {
                poiNameTx.setBackgroundColor(0xFFEFEFEF);
            }
            poiNameTx.setTextSize(18.0f);
            poiNameTx.setGravity(Gravity.CENTER_VERTICAL);
            // Left and bottom padding and row height scale with the screen through
            // YaodaziUtil.getPixbyPercent.
            poiNameTx.setPadding(YaodaziUtil.getPixbyPercent(0.026, mContext,
                    YaodaziUtil.Horizontal), 0, 0, YaodaziUtil
                    .getPixbyPercent(0.026, mContext, YaodaziUtil.Horizontal));
            poiNameTx
                    .setLayoutParams(new AbsListView.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            YaodaziUtil.getPixbyPercent(0.12, mContext,
                                    YaodaziUtil.Vertical)));
            poiNameTx.setTextColor(0xFF222222);
            poiNameTx.setText(getItem(position).name);
            return poiNameTx;
        }
    }

    /**
     * Device-location overlay; tapping the location dot opens the new-activity bubble there.
     */
    class LocationOverlay extends MyLocationOverlay {

        Context context;
        private TextView textView1, textView2;

        public LocationOverlay(Context arg0, MapView arg1) {
            super(arg0, arg1);
            context = arg0;
        }

        /**
         * Moves addActivityView onto the current fix, titles it and reverse-geocodes the fix
         * through getPoiList; the empty-string tag makes a bubble click start AddActivity at the
         * live location.
         */
        @Override
        protected boolean dispatchTap() {
            MapView.LayoutParams params = (MapView.LayoutParams) addActivityView
                    .getLayoutParams();
            isTap = true;
            GeoPoint geoPoint = getMyLocation();
            params.point = geoPoint;
            mapView.updateViewLayout(addActivityView, params);
            addActivityView.setVisibility(View.VISIBLE);
            textView1 = (TextView) addActivityView
                    .findViewById(R.id.map_bubbleTitle);
            textView2 = (TextView) addActivityView
                    .findViewById(R.id.map_bubbleText);
            textView1.getPaint().setFakeBoldText(true);
            textView1.setText("发起活动");
            GeoPoint location = getMyLocation();
            getPoiList(location);
            addActivityView.setTag("");
            // The parent's tap handling still runs and its result is returned.
            return super.dispatchTap();
        }
    }

    /**
     * Reverse-geocodes a point and stores its province, city and address. It posts showPoiDialog
     * when POIs came back, otherwise showStartActivity (nothing when the lookup failed).
     */
    private void getPoiList(final GeoPoint gpsGeoPoint) {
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
                // A failed lookup (null result) drops the address of an earlier one, so the bubble
                // starts AddActivity at the location without an address.
                if (addrInfo == null) {
                    address = null;
                    return;
                }
                // city holds the province component while locationCity holds the city component.
                city = addrInfo.addressComponents.province;
                locationCity = addrInfo.addressComponents.city;
                address = addrInfo.strAddr;
                ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;
                if (poiInfoList != null && poiInfoList.size() > 0) {
                    Message message = handler.obtainMessage();
                    message.obj = addrInfo;
                    message.what = ActivityMap.showPoiDialog;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = addrInfo;
                    message.what = ActivityMap.showStartActivity;
                    handler.sendMessage(message);
                }
            }
        });
        search.reverseGeocode(gpsGeoPoint);
    }

    /**
     * Toggles the activity list: it slides up when gone, and when shown it slides down and is set
     * GONE only once the animation ends so the slide stays visible.
     */
    private void showOrHideListView() {
        if (activityListView.getVisibility() == View.GONE) {
            activityListView.setVisibility(View.VISIBLE);
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.my_translate_action);
            activityListView.startAnimation(upTranslate);
        } else {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activityListView.setVisibility(View.GONE);
                }
            };
            Animation downTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            downTranslate.setAnimationListener(listenner);
            activityListView.startAnimation(downTranslate);
        }
    }

    /**
     * Slides the POI panel out and sets it GONE at animation end; does nothing when it is not
     * visible.
     */
    private void hideAddActivityListView() {
        if (addActivityListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    addActivityListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            upTranslate.setAnimationListener(listenner);
            addActivityListView.startAnimation(upTranslate);
        }
    }

    /**
     * Slides the activity list out the same way, only when visible.
     */
    private void hideActivityListView() {
        if (activityListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activityListView.setVisibility(View.GONE);
                }
            };
            Animation downTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            downTranslate.setAnimationListener(listenner);
            activityListView.startAnimation(downTranslate);
        }
    }

    /**
     * The active-address panel leaves with its own up animation because it slides from the top,
     * while the other panels slide from the bottom.
     */
    private void hideActiveListView() {
        if (activeAddressListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activeAddressListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.activeaddresslist_up);
            upTranslate.setAnimationListener(listenner);
            activeAddressListView.startAnimation(upTranslate);
        }
    }

    /**
     * Toggles the active-address panel, sliding down in and up out; GONE is set only when the out
     * animation ends.
     */
    private void showOrHideActiveAddressListView() {
        if (activeAddressListView.getVisibility() == View.GONE) {
            activeAddressListView.setVisibility(View.VISIBLE);
            Animation downTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.activeaddresslist_down);
            activeAddressListView.startAnimation(downTranslate);
        } else {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activeAddressListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.activeaddresslist_up);
            upTranslate.setAnimationListener(listenner);
            activeAddressListView.startAnimation(upTranslate);
        }
    }

    /**
     * Closes both bottom panels, the POI panel and the search results, each only when visible.
     */
    private void hideSearchListView() {
        if (addActivityListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    addActivityListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            upTranslate.setAnimationListener(listenner);
            addActivityListView.startAnimation(upTranslate);
        }

        if (searchListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    searchListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            upTranslate.setAnimationListener(listenner);
            searchListView.startAnimation(upTranslate);
        }
    }

    /**
     * Closes all four panels, each only when visible and each with its own out animation.
     */
    private void hideListView() {
        if (addActivityListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    addActivityListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            upTranslate.setAnimationListener(listenner);
            addActivityListView.startAnimation(upTranslate);
        }

        if (searchListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    searchListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            upTranslate.setAnimationListener(listenner);
            searchListView.startAnimation(upTranslate);
        }

        if (activityListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activityListView.setVisibility(View.GONE);
                }
            };
            Animation downTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.downtranslate_action);
            downTranslate.setAnimationListener(listenner);
            activityListView.startAnimation(downTranslate);
        }

        if (activeAddressListView.getVisibility() == View.VISIBLE) {
            AnimationListener listenner = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    activeAddressListView.setVisibility(View.GONE);
                }
            };
            Animation upTranslate = AnimationUtils.loadAnimation(
                    ActivityMap.this, R.anim.activeaddresslist_up);
            upTranslate.setAnimationListener(listenner);
            activeAddressListView.startAnimation(upTranslate);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location tracking and disables providers 0 and 1 enabled in onCreate, before the
        // base class shuts the map down.
        myLocationOverlay.disableMyLocation();
        myLocationOverlay.onProviderDisabled(LocationManager.GPS_PROVIDER);
        myLocationOverlay
                .onProviderDisabled(LocationManager.NETWORK_PROVIDER);
        app.mBMapMan.getLocationManager().disableProvider(0);
        app.mBMapMan.getLocationManager().disableProvider(1);
        super.onDestroy();
    }

    /**
     * Overlay for the single point picked for a new activity; addrInfo is the address behind the
     * marker and the bubble.
     */
    class AddActivityOverItemT extends ItemizedOverlay<OverlayItem> {

        private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
        private Drawable marker;
        private ActivityMap mContext;
        private TextView textView1, textView2;
        private MKAddrInfo addrInfo;

        public AddActivityOverItemT(Drawable marker, ActivityMap context) {
            super(boundCenterBottom(marker));
            this.marker = marker;
            this.mContext = context;
            // Starts with no marker; a marker exists only after updateOverItem has stored
            // addrInfo, so onTap can read addrInfo safely.
            populate();
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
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

        /**
         * Places addActivityView above the marker, lifted by the marker height, and shows the
         * stored address cut to 16 characters plus "..." when longer.
         */
        @Override
        protected boolean onTap(int i) {
            setFocus(mGeoList.get(i));
            MapView.LayoutParams params = (MapView.LayoutParams) mContext.addActivityView
                    .getLayoutParams();
            params.x = marker.getBounds().centerX();
            params.y = -marker.getBounds().height();
            GeoPoint geoPoint = mGeoList.get(i).getPoint();
            params.point = geoPoint;
            mContext.mapView.updateViewLayout(mContext.addActivityView, params);
            mContext.addActivityView.setVisibility(View.VISIBLE);
            isTap = true;
            textView1 = (TextView) addActivityView
                    .findViewById(R.id.map_bubbleTitle);
            textView1.getPaint().setFakeBoldText(true);
            textView2 = (TextView) addActivityView
                    .findViewById(R.id.map_bubbleText);
            textView1.setText("发起活动");
            String positionName = addrInfo.strAddr;
            if (positionName.length() > 16) {
                positionName = positionName.substring(0, 16) + "...";
            }
            textView2.setText(positionName);
            return true;
        }

        /**
         * A null address is ignored and the old marker stays; otherwise the one marker is
         * replaced, the bubble is tagged with the new address for its click handler, and both
         * bubbles are hidden until the next tap.
         */
        public void updateOverItem(MKAddrInfo addrInfo) {
            if (addrInfo != null) {
                this.addrInfo = addrInfo;
                addActivityView.setTag(addrInfo);
                mGeoList.clear();
                GeoPoint geoPoint = addrInfo.geoPt;
                mGeoList.add(new OverlayItem(geoPoint, "", ""));
                popView.setVisibility(View.GONE);
                addActivityView.setVisibility(View.GONE);
                populate();
                mapView.invalidate();
            }
        }
    }

    /**
     * Rows for active addresses, alternating white and light grey by index parity, each a new
     * TextView showing the address text.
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
            ActiveAddress activeAddress = getItem(position);
            TextView addressTx = new TextView(context);
            addressTx.setTextColor(0xff222222);
            addressTx.setTextSize(16.0f);
            if (position % 2 > 0) {
                addressTx.setBackgroundColor(0xffffffff);
            } else {
                addressTx.setBackgroundColor(0xffefefef);
            }
            // Left and right padding are fixed at 7 and 15 px; top and bottom scale with screen
            // height.
            addressTx.setPadding(7,
                    YaodaziUtil.getPixbyPercent(0.03, context,
                            YaodaziUtil.Vertical), 15,
                    YaodaziUtil.getPixbyPercent(0.03, context,
                            YaodaziUtil.Vertical));
            addressTx.setText(activeAddress.getAddress());
            return addressTx;
        }
    }

    /**
     * Rows for keyword-search POIs, styled like the active-address rows, showing the POI name.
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
            addressTx.setTextColor(0xff222222);
            addressTx.setTextSize(16.0f);
            if (position % 2 > 0) {
                addressTx.setBackgroundColor(0xffffffff);
            } else {
                addressTx.setBackgroundColor(0xffefefef);
            }
            addressTx.setPadding(7,
                    YaodaziUtil.getPixbyPercent(0.03, context,
                            YaodaziUtil.Vertical), 15,
                    YaodaziUtil.getPixbyPercent(0.03, context,
                            YaodaziUtil.Vertical));
            addressTx.setText(poiInfo.name+"");
            return addressTx;
        }
    }

    /**
     * 搜索地址
     * 
     * @param geoPoint
     */
    public void searchAddrInfo(GeoPoint geoPoint) {
        // Reverse-geocodes a point; on error code 0 it moves the new-activity marker to the result
        // and posts showPoiDialog when POIs came back, else showStartActivity.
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
                    myAddOverlay.updateOverItem(addrInfo);
                    ArrayList<MKPoiInfo> poiInfoList = addrInfo.poiList;

                    if (addrInfo != null) {
                        if (poiInfoList != null && poiInfoList.size() > 0) {
                            Message message = handler.obtainMessage();
                            message.obj = addrInfo;
                            message.what = ActivityMap.showPoiDialog;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.obj = addrInfo;
                            message.what = ActivityMap.showStartActivity;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        });
        search.reverseGeocode(geoPoint);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // While any of the four panels is open, back only closes them and returns without calling
        // super.onKeyDown, so the screen stays; with all closed the key is handled normally.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (addActivityListView.getVisibility() == View.VISIBLE
                    || searchListView.getVisibility() == View.VISIBLE
                    || activityListView.getVisibility() == View.VISIBLE
                    || activeAddressListView.getVisibility() == View.VISIBLE) {
                hideListView();
                return false;
            }
        }
        return super.onKeyDown(keyCoder, event);
        
    }

    /**
     * Shows the whole cached active-address list, without the five-item cap applied in
     * handleMessage.
     */
    private void updateActiveAddressListView() {
        activeAddressListView.setVisibility(View.VISIBLE);
        activeAdapter = new ActiveAddressAdapter(ActivityMap.this,
                YaoDaziApplication.activeAddressList);
        activeAddressListView.setAdapter(activeAdapter);
    }

    /**
     * Picks the city out of a search text by the positions of 省 and 市: for A省B市C it returns B, for
     * B市C it returns B, and it returns the text unchanged when 市 is missing or comes first, which
     * the caller reads as no city given.
     */
    private String getSearchKey(String key) {
        int proId = key.indexOf("省");
        int cityId = key.indexOf("市");
        if (cityId > 0) {
            if (proId < cityId && proId > -1) {
                return key.substring(proId + 1, cityId).trim();
            } else {
                return key.substring(0, cityId).trim();
            }
        } else {
            return key;
        }
    }
}
