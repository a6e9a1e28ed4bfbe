/*
 * Runs the app's home screen, a three-page ViewPager: the user's own page (joined messages,
 * activities they started, a location tab), the category activity lists in the middle, and the
 * unread pushed messages on the right. Remote tasks started with executeCommunicationTask or
 * executeCommunicationTaskNoProgressDialog report back through handleCommunicationMessage, which
 * dispatches on a "request" string in the bundle. Pull-to-refresh and load-more instead run their
 * own AsyncTasks against UrlConnect. Category lists are cached in the local database and read back
 * at start-up, then reloaded from the server when onResume finds the last load older than fifteen
 * minutes, when the located province changes, or when a refresh broadcast arrives. A location
 * listener reverse-geocodes the position to fill the city label and start the first load, while
 * menuHandler slides the round category menu and runs a one-time help tour.
 */
package com.zenmedor.yaodazi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.activity.remote.DelUserMessageTask;
import com.zenmedor.yaodazi.activity.remote.GetMyMsgNumRemoteTask;
import com.zenmedor.yaodazi.activity.remote.GetNotReadMessageRemoteTask;
import com.zenmedor.yaodazi.activity.remote.InitMainRemoteTask;
import com.zenmedor.yaodazi.activity.remote.InitUserManagerRemoteTask;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityMessage;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.MyActivity;
import com.zenmedor.yaodazi.entity.ObtainMessage;
import com.zenmedor.yaodazi.entity.form.GetActivityListByCategoryForm;
import com.zenmedor.yaodazi.entity.form.GetAllMyMessageListForm;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageForm;
import com.zenmedor.yaodazi.entity.form.GetNotReadMessageNumForm;
import com.zenmedor.yaodazi.entity.form.ReadMessageForm;
import com.zenmedor.yaodazi.widget.ActivityListAdapter;
import com.zenmedor.yaodazi.widget.FullMenuView;
import com.zenmedor.yaodazi.widget.FullMenuView.MenuViewItemOnClickListener;
import com.zenmedor.yaodazi.widget.MenuView;
import com.zenmedor.yaodazi.widget.MyActivityListAdapter;
import com.zenmedor.yaodazi.widget.MyActivityMessageAdapter;
import com.zenmedor.yaodazi.widget.MyListView;
import com.zenmedor.yaodazi.widget.MyListView.OnAddMoreActivityListener;
import com.zenmedor.yaodazi.widget.MyListView.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are touched from main-thread callbacks, with two exceptions: the load-more AsyncTask
 * reads formMap and changes a form's page number on its worker thread, and the refresh AsyncTask
 * reads city there.
 */
public class MainActivity extends BaseActivity {
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private YaoDaziApplication app;

	/**
	 * Broadcast action that MsgReceiver listens for. The intent's msgNum extra becomes the badge
	 * count and marks the cached unread list as stale.
	 */
	public static final String MSGACTION = "com.zenmedor.yaodazi.MainActivity";
	/**
	 * Broadcast action that RefreshActivityReceiver listens for. An update extra of 1 reloads the
	 * user page; any other value reloads all five category lists plus the unread count.
	 */
	public static final String REFRESHACTIVITY="com.zenmedor.yaodazi.MainActivity.refresh";
	private MsgReceiver msgReceiver;
	private RefreshActivityReceiver refreshReceiver;
	private TimeCountReceiver tcReceiver;
	private int screenWidth;// 屏幕宽度
	private RadioButton myActivityBtn, myPosistionBtn, myMessageBtn;
	private RadioGroup option_group;
	private ListView msgListView;
	private LinearLayout tishi_ll;
	private TextView tishi_wuxiaoxi_tv, tishi_wuhuodong_tv, tishi_canjia_tv;
	private Button positionSwitchBtn;
	private ListView myactivityListView;
	private LinearLayout set_posistionSwitchBtn_ll;
	private TextView messageNumTx;
	private ImageView userPortriaImg;
	private ImageView actListPortriaImg;
	private TextView UserNameTx;
	private TextView message_huoqu_tv;
	private LinearLayout nullMsgLy;
	private TextView actListUserNameTx;
	private Button deButton;
	private GetActivityListByCategoryForm form;
	private ObtainMessage form1;
	private ArrayList<ActivityDetails> myActivityList;
	private ArrayList<ActivityMessage> myAllMessage;
	/**
	 * Paging state per category key 0–4. Pull-to-refresh resets a form's pageNum to 0 and
	 * load-more advances it. The whole map is rebuilt on each full reload, and it must exist
	 * before either list gesture completes.
	 */
	private HashMap<Integer, GetActivityListByCategoryForm> formMap;
	private MyActivityMessageAdapter myNotReadMsgAdapter;
	/**
	 * Header colours indexed by list index (allActivity through amuseActivity). They set the nav
	 * bar background and the badge text colour of the shown category.
	 */
	private int[] colors = new int[] { 0xFF222222, 0xFFED9100, 0xFF00ABA9,
			0xFF8CBF26, 0xFFDB0082 };
	private RelativeLayout menuLy;
	private MenuView menuView;// 菜单
	private FullMenuView fullMenuView;// 全部菜单
	/**
	 * Unread messages shown on page 2. The field is null until the first getMyMessageList result
	 * arrives, then shrinks as items are opened or the list is cleared.
	 */
	private ArrayList<ActivityMessage> pushMessage;
	private String city;
	/**
	 * The five pull-to-refresh lists, keyed by list index. The same ints are sent to the server
	 * and to the database as categoryId.
	 */
	private HashMap<Integer, MyListView> activityViewMap;
	/**
	 * Data lists behind each category adapter. Entries are changed in place after creation so the
	 * adapter built over them keeps seeing the updates.
	 */
	private HashMap<Integer, ArrayList<ActivityDetails>> activityDetailsMap;
	private ActivityListAdapter allAdatpter;
	private float multiple;// 整个屏幕放大倍数
	private RelativeLayout help_tips_rl;
	private ImageView help_tips_interest_iv;// 帮助提示兴趣界面
	private ImageView help_tips_sport_iv;// 帮助提示运动界面
	private ImageView help_tips_party_iv;// 帮助提示聚会界面
	private ImageView help_tips_amuse_iv;// 帮助提示娱乐界面
	private ImageView help_tips_addactivity_iv;//帮助提示添加活动按钮
	/**
	 * Pixel sizes for the help tips: the design sizes 368, 190 and 86 multiplied by multiple.
	 */
	private int helpTipsWidth;
	private int helpWidth;
	private int helpHeight;
	/**
	 * Message codes for handler: updateAddressTx shows a city text, getActivityList reloads every
	 * category for a new city.
	 */
	private final static int updateAddressTx = 10;
	private final static int getActivityList = 11;
	private ImageView borderImg;//边框

	/**
	 * List indexes, used as keys of activityViewMap and activityDetailsMap and as indexes into
	 * colors.
	 */
	private final static int allActivity = 0;
	private final static int partyActivity = 1;
	private final static int sportActivity = 2;
	private final static int interestActivity = 3;
	private final static int amuseActivity = 4;
	public final static int UP = 0;// 菜单上移标识
	public final static int DOWN = 1;// 菜单下移标识
	public final static int HIDEMENU = 2;// 菜单隐藏标识
	private int selectActivityListIndex = allActivity; // 当前显示的类别listIndex
	private List<Button> categoryBtnList = new ArrayList<Button>();
	private int selectCategory = 0;// 当前选择的类别
	/**
	 * Menu item indexes as the menu views report them. Their order differs from the list indexes
	 * above (amuse is 2 here but 4 there), so menuViewItemOnClick converts between the two.
	 */
	private final static int all = 0;
	private final static int party = 1;
	private final static int amuse = 2;
	private final static int sport = 3;
	private final static int interest = 4;
	/**
	 * Read from the YAODAZI_HAVEMESSAGE and YAODAZI_ACTIVITY preferences whenever page 0 loads. A
	 * value of 0 means the first-time empty-state text has not been shown yet.
	 */
	private int firstActivity;
	private int firstMessage;
	/**
	 * True while the round menu sits in its raised position. UP does nothing when this is already
	 * true, and DOWN does nothing when it is false.
	 */
	private boolean isShow = false;
	/**
	 * Set by MsgReceiver when a push arrives. The next visit to page 2 then fetches the unread
	 * list again even if one is cached.
	 */
	private boolean haveNotReadMsg = false;
	private Timer helpTipsTimer;// 帮助提示timer
	private int stepHelp = 0;// 帮助提示步骤
	/**
	 * Set when onResume finds no saved city. The next reverse-geocode result then starts a full
	 * load even if the province equals the field city.
	 */
	private boolean firstRun = false;
	/**
	 * Taken from the launching intent's extras. Only the value "startOrFind" makes the
	 * location-triggered load show a progress dialog.
	 */
	private String startOrFind="";
	private int messageNum;
	private int statusBarHeight;//状态栏高度
	/**
	 * Menu positions, computed on the first UP message (menuUpTop equal to 0 means not yet
	 * computed) and reused for every later raise and lower.
	 */
	private int menuUpTop;
	private int menuUpBottom;
	private int menuDownTop;
	private int menuDownBottom;
	/**
	 * Last non-null fix from the location listener, passed to ActivityMap when the city label is
	 * tapped. It stays null until the first fix arrives.
	 */
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are optional. Without them startOrFind keeps its empty default and the
		// location-triggered load runs without a dialog.
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!=null) {
			startOrFind=bundle.getString("startOrFind");
		}
		
		// Starts the push message service by action, restricted to this package. Logout later
		// stops it with the stop_messageservice broadcast.
		Intent intent=new Intent();
		intent.setAction("com.zenmedor.yaodazi.push.MessageService");
		intent.setPackage(getPackageName());
		this.startService(intent);

		app = (YaoDaziApplication) this.getApplication();
		// The map manager lives on the application object, so it is created and initialised once
		// per process. start() runs on every onCreate so the location requests made below work.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new YaoDaziApplication.MyGeneralListener());
		}
		app.mBMapMan.start();

		// Full horizontal size (percent 1), used for list item widths and as the centre reference
		// for help-tip positions.
		screenWidth = YaodaziUtil.getPixbyPercent(1, MainActivity.this, YaodaziUtil.Horizontal);
		// Flag that other code can read to learn whether this screen exists. It is cleared at the
		// end of onDestroy.
		YaoDaziApplication.mainActivityRunning=true;

		setContentView(R.layout.main);

		// Must exist before initActivity_second, whose cached lists are passed through
		// initActivityList.
		activityDetailsMap = new HashMap<Integer, ArrayList<ActivityDetails>>();

		viewPager = (ViewPager) this.findViewById(R.id.viewPager1);
		LayoutInflater mInflater = getLayoutInflater();
		View activityListView = mInflater.inflate(R.layout.activitylist, null);
		View userManagerView = mInflater.inflate(R.layout.usermanager, null);
		View userMessageView = mInflater.inflate(R.layout.usermessage, null);
		// 将要分页显示的View装入数组中
		viewList = new ArrayList<View>();
		viewList.add(userManagerView);
		viewList.add(activityListView);
		viewList.add(userMessageView);

		// View集合初始化ViewPage
		MyAdapter adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyListener());
		// The category page is shown first, so the first onResume takes its category branch rather
		// than the user-page branch.
		viewPager.setCurrentItem(1);
		
		// initActivity_second builds activityViewMap itself before filling lists from the
		// database. setAddressText starts location updates, whose geocode result drives the first
		// network load of the lists.
		initActivity_first();
		initActivity_third();
		setAddressText();
		initMenu(activityListView);
		initActivity_second();
	}

	// 初始化第一个界面
	private void initActivity_first() {
		// Page 0 is built from the first inflated view; every lookup below is scoped to it.
		final View view = viewList.get(0);

		// Sizes here are fractions of the screen through getPixbyPercent; the logout button is 20%
		// of the width.
		Button logoutBtn = (Button) view.findViewById(R.userManager.logoutBtn);
		logoutBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.2,
				this, YaodaziUtil.Horizontal);
		// Logout broadcasts stop_messageservice with cmd 1, turns autoLogin off so the next launch
		// asks to log in, opens the login screen with action "login", and finishes this screen.
		logoutBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent stopService=new Intent();
				stopService.setAction("stop_messageservice");
				stopService.putExtra("cmd", 1);
				sendBroadcast(stopService);
				
				SharedPreferences preferences = getSharedPreferences(
						"YAODAZI_Preferences", MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putBoolean("autoLogin", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, RegisterOrLoginActivity.class);
				intent.putExtra("action", "login");
				startActivity(intent);
				MainActivity.this.finish();
			}

		});
		navly.setVisibility(View.GONE);// 隐藏

		LinearLayout headerView = (LinearLayout) view.findViewById(R.id.navly);
		// Header height is 8.333% of the screen height, with a right padding of 1.5% of the width.
		headerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(
						0.08333, this, YaodaziUtil.Vertical)));
		headerView.setPadding(
				0,
				0,
				YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal),
				0);

		option_group = (RadioGroup) view.findViewById(R.userManager.option_group);
		myMessageBtn = (RadioButton) view.findViewById(R.userManager.myhudong_btn);
		myActivityBtn = (RadioButton) view.findViewById(R.userManager.myactivity_btn);
		myPosistionBtn = (RadioButton) view.findViewById(R.userManager.myposistion_btn);
		msgListView=(ListView)view.findViewById(R.userManager.myhudongLv);
		myactivityListView = (ListView) view
				.findViewById(R.userManager.myactivityLv);
		// My-activities rows open the details screen with that row's activityId.
		myactivityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityDetails details = (ActivityDetails) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("activityId", details.getActivityId());
				intent.setClass(MainActivity.this, DetailsActivity.class);
				startActivity(intent);
			}

		});
		positionSwitchBtn = (Button) view.findViewById(R.userManager.posistionSwitchBtn);
		positionSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		tishi_ll = (LinearLayout) view.findViewById(R.userManager.tishi_ll);
		tishi_wuxiaoxi_tv = (TextView) view.findViewById(R.userManager.tishi_wuxiaoxi_tv);
		tishi_wuhuodong_tv = (TextView) view.findViewById(R.userManager.tishi_wuhuodong_tv);
		tishi_canjia_tv = (TextView) view.findViewById(R.userManager.tishi_canjia_tv);
		// All empty-state texts start hidden. The tab listener and the update*View methods decide
		// later which one to show.
		tishi_wuhuodong_tv.setVisibility(View.GONE);
		tishi_wuxiaoxi_tv.setVisibility(View.GONE);
		tishi_canjia_tv.setVisibility(View.GONE);
		set_posistionSwitchBtn_ll = (LinearLayout) view.findViewById(R.userManager.set_posistionSwitchBtn_ll);
		
		// All three tabs get the same height, 6.6667% of the screen height.
		int uiHight=YaodaziUtil.getPixbyPercent(0.066667, this, YaodaziUtil.Vertical);
		
		myMessageBtn.getLayoutParams().height=uiHight;
		myActivityBtn.getLayoutParams().height=uiHight;
		myPosistionBtn.getLayoutParams().height=uiHight;
		
		// The messages tab is checked before the listener is attached, so this initial check does
		// not trigger the listener.
		myMessageBtn.setChecked(true);
		myMessageBtn.setTextColor(Color.WHITE);
		option_group.setOnCheckedChangeListener(mOptionGroupListener);
		userPortriaImg = (ImageView) view.findViewById(R.userManager.portraitImg);
		UserNameTx = (TextView) view.findViewById(R.userManager.userName_tx);
		
		// The portrait comes from the logged-in member, at 18.5185% of both screen width and
		// height.
		setRoundImage(UrlConnect.getMember().getPortrait(), userPortriaImg,
				YaodaziUtil.getPixbyPercent(0.185185, this, YaodaziUtil.Horizontal),
				YaodaziUtil.getPixbyPercent(0.185185, this, YaodaziUtil.Vertical));
		UserNameTx.setText(UrlConnect.getMember().getUserName());
		LinearLayout userName_and_portraitIma_ll = (LinearLayout) view
				.findViewById(R.userManager.userName_and_portraitIma_ll);
		// Tapping the portrait area opens the profile editor with request code 1. onActivityResult
		// then applies the returned name and the member's portrait.
		userName_and_portraitIma_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						UpdateInformationActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		RelativeLayout set_ui_ll = (RelativeLayout) view
				.findViewById(R.userManager.set_ui_ll);
		int uiWidth_ll = YaodaziUtil.getPixbyPercent(0.015625, this, YaodaziUtil.Horizontal);
		set_ui_ll.setPadding(uiWidth_ll, 0, uiWidth_ll, 0);
		// The portrait view is finally sized to 10.4167% of the screen height by 18.5185% of the
		// width.
		userPortriaImg.getLayoutParams().height = YaodaziUtil
				.getPixbyPercent(0.104167, this, YaodaziUtil.Vertical);
		userPortriaImg.getLayoutParams().width = YaodaziUtil
				.getPixbyPercent(0.185185, this, YaodaziUtil.Horizontal);

	}

	// 初始化第二个界面
	private void initActivity_second() {
		// Page 1 gets the unread badge, a header with portrait, name and city label, and the five
		// category lists.
		View view = viewList.get(1);
		messageNumTx = (TextView) view.findViewById(R.main.msgnumber_tx);
		// The badge is a square 8% of the screen width on a white circle drawn by getMsgNumberBg.
		// Its text starts in the same colour as colors[0], the "all" category.
		double percent=0.08;
		BitmapDrawable msgNumBg = new BitmapDrawable(getMsgNumberBg(percent));
		int messageNumTxWidth=YaodaziUtil.getPixbyPercent(percent, MainActivity.this, YaodaziUtil.Horizontal);
		messageNumTx.setTextColor(0xFF222222);
		messageNumTx.getLayoutParams().width=messageNumTxWidth;
		messageNumTx.getLayoutParams().height=messageNumTxWidth;
		messageNumTx.setBackgroundDrawable(msgNumBg);
		messageNumTx.getPaint().setFakeBoldText(true);
		// Tapping the badge scrolls smoothly to the unread page. The portrait and name below
		// scroll back to the user page.
		messageNumTx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(2, true);
			}
		});
		
		navly.setVisibility(View.GONE);// 隐藏

		LinearLayout headerView = (LinearLayout) view.findViewById(R.id.navly);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(
						0.08333, this, YaodaziUtil.Vertical)));
		headerView.setPadding(
				YaodaziUtil.getPixbyPercent(0.015, this,
						YaodaziUtil.Horizontal),
				0,
				YaodaziUtil.getPixbyPercent(0.015, this,
						YaodaziUtil.Horizontal),
				0);

		actListPortriaImg = (ImageView) view.findViewById(R.main.portraitImg);
		actListPortriaImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0, true);
			}
		});
		// The portrait is 85% of the 8.3% header height; for example, a header of 100 px gives an
		// 85 px image.
		int navlyHeight = YaodaziUtil.getPixbyPercent(0.083, this, YaodaziUtil.Vertical);
		actListPortriaImg.getLayoutParams().width = (int) (navlyHeight * 0.85);
		actListPortriaImg.getLayoutParams().height = (int) (navlyHeight * 0.85);
		actListUserNameTx = (TextView) view.findViewById(R.main.userName_tx);
		actListUserNameTx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
			}
		});
		actListUserNameTx.getPaint().setFakeBoldText(true);
		TextView cityTx = (TextView) viewList.get(1).findViewById(
				R.main.nowPosition_tx);
		// Tapping the city opens ActivityMap with the last location fix, which can still be null
		// before the first fix.
		cityTx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, ActivityMap.class);
				intent.putExtra("myLocation", location);
				startActivity(intent);
			}
		});

		// The round portrait's width is made even before drawing; for example, 103 px becomes 104
		// px.
		int width = YaodaziUtil.getPixbyPercent(0.14375, this, YaodaziUtil.Horizontal);
		if (width % 2 != 0)
			width++;

		setRoundImage(UrlConnect.getMember().getPortrait(), actListPortriaImg,
				width, width);
		actListUserNameTx.setText(UrlConnect.getMember().getUserName());
		MyListView allList = (MyListView) view.findViewById(R.main.allList);
		MyListView sportList = (MyListView) view.findViewById(R.main.sportList);
		MyListView funList = (MyListView) view.findViewById(R.main.funList);
		MyListView juhuiList = (MyListView) view.findViewById(R.main.juhuiList);
		MyListView xingquList = (MyListView) view
				.findViewById(R.main.xingquList);
		// Keys are list indexes, not menu indexes: sport is 2 here but 3 in the menu.
		activityViewMap = new HashMap<Integer, MyListView>();
		activityViewMap.put(allActivity, allList);
		activityViewMap.put(sportActivity, sportList);
		activityViewMap.put(amuseActivity, funList);
		activityViewMap.put(partyActivity, juhuiList);
		activityViewMap.put(interestActivity, xingquList);

		// Loads what each category saved last time. A null result leaves that list without an
		// adapter until the network result arrives and calls initActivityList.
		DataBaseManager dbManager = new DataBaseManager(MainActivity.this);
		for (int categoryId = 0; categoryId < 5; categoryId++) {
			ArrayList<ActivityDetails> activityList = dbManager
					.getActivityDetailsByCategoryId(categoryId);
			if (activityList != null) {
				initActivityList(categoryId, activityList);
			}
		}

	}

	// 初始化第三个界面
	private void initActivity_third() {
		// Page 2 gets its header, the empty panel and a delete button that clears all unread
		// messages on the server.
		View view = viewList.get(2);
		message_huoqu_tv = (TextView)view.findViewById(R.userMessage.message_huoqu_tv);
		LinearLayout headerView = (LinearLayout) view.findViewById(R.userMessage.navly);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(
						0.08333, this, YaodaziUtil.Vertical)));
		nullMsgLy = (LinearLayout)view.findViewById(R.userMessage.nullMsgLy);
		deButton = (Button) view.findViewById(R.id.buttonDel);
		deButton.getLayoutParams().width= YaodaziUtil.getPixbyPercent(0.15, this, YaodaziUtil.Horizontal);
		// One form holding the member id is built here and reused for every press of the delete
		// button.
		final ObtainMessage form = new ObtainMessage();
		form.setMemberId(UrlConnect.getMember().getId());
		deButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The delete is sent only while unread messages are listed. The clearMessage
				// result then empties pushMessage and sets the badge to 0.
				if(pushMessage!=null&&pushMessage.size()>0){
					executeCommunicationTask(new DelUserMessageTask(MainActivity.this, form));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the user page and the list header then take the new name and portrait.
		if (RESULT_OK == resultCode) {
			// Reads the userName extra that the profile editor returns with RESULT_OK. Any other
			// result code leaves both pages unchanged.
			String userName = data.getExtras().getString("userName");
			UserNameTx.setText(userName);
			
			setRoundImage(
					UrlConnect.getMember().getPortrait(),
					userPortriaImg,
					YaodaziUtil.getPixbyPercent(0.185185, this, YaodaziUtil.Horizontal),
					YaodaziUtil.getPixbyPercent(0.104167, this, YaodaziUtil.Vertical));
			actListUserNameTx.setText(userName);

			// The same even-width rule as in initActivity_second, so the header portrait keeps its
			// size.
			int width = YaodaziUtil.getPixbyPercent(0.14375, this, YaodaziUtil.Horizontal);
			if (width % 2 != 0)
				width++;
			setRoundImage(UrlConnect.getMember().getPortrait(),
					actListPortriaImg, width, width);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initActivityList(final int categoryId,
			ArrayList<ActivityDetails> activityList) {
		// Stores the list, then builds a new adapter over that same object; later refresh and
		// load-more steps change it in place. Each network result calls this again, so each call
		// rebuilds the adapter and both listeners.
		activityDetailsMap.put(categoryId, activityList);
		final ActivityListAdapter adapter = new ActivityListAdapter(
				MainActivity.this, activityDetailsMap.get(categoryId),
				categoryId, screenWidth);
		final MyListView listView = activityViewMap.get(categoryId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(getListItemListener(categoryId));

		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always asks for page 0 with 10 rows for the current city. It writes the
				// result to the database on the worker thread and touches the shown list only in
				// onPostExecute.
				new AsyncTask<Void, Void, ArrayList<ActivityDetails>>() {
					@Override
					protected ArrayList<ActivityDetails> doInBackground(Void... params) {
						try {
							GetActivityListByCategoryForm form = new GetActivityListByCategoryForm();
							form.setPageNum(0);
							form.setListPage(10);
							form.setCity(city);
							form.setCategoryId(categoryId);
							
							ArrayList<ActivityDetails> detailsList = UrlConnect
									.getActivityListByCategory(form);
							// A null list is a category without activities.
							if (detailsList == null) {
								detailsList = new ArrayList<ActivityDetails>();
							}
							 DataBaseManager dbManager = new
							 DataBaseManager(MainActivity.this);
							 dbManager.saveActivityDetails(categoryId,
							 detailsList);
							return detailsList;
						} catch (MobileError e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(ArrayList<ActivityDetails> detailsList) {

						// A failed refresh (null) leaves the list and its paging as they were.
						if (detailsList != null) {
							// The list is cleared and refilled in place, here on the main thread,
							// because the adapter holds this same list object; replacing the map
							// entry would leave the adapter on the old list.
							activityDetailsMap.get(categoryId).clear();
							activityDetailsMap.get(categoryId).addAll(detailsList);
							// Resetting paging to page 0 makes the next load-more ask for page 1.
							// The list is also marked as having more rows again.
							formMap.get(categoryId).setPageNum(0);
							listView.setHasMore(true);
						}

						// Runs even when the refresh failed, so the list always leaves its
						// refreshing state.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

				}.execute((Void[]) null);

			}
		});

		listView.setOnAddMoreActivityListener(new OnAddMoreActivityListener() {

			@Override
			public void OnAddMoreActivity() {

				// Load-more advances the shared form's page before the call (for example, page 2
				// becomes 3). It keeps the fetched rows in a field for onPostExecute.
				new AsyncTask<Void, Void, Boolean>() {
					private ArrayList<ActivityDetails> detailsList;

					@Override
					protected Boolean doInBackground(Void... params) {
						Boolean hasMore = false;
						GetActivityListByCategoryForm form = null;
						try {
							form = formMap.get(categoryId);
							form.setPageNum(form.getPageNum() + 1);
							detailsList = UrlConnect.getActivityListByCategory(form);

							if (detailsList != null && detailsList.size() > 0) {
								// A full page of 10 rows means more may follow. A page of 7 rows,
								// an empty page or null all end the list.
								hasMore = detailsList.size() == 10 ? true : false;
							}
						} catch (Exception e) {
							// On any error the list keeps offering load-more.
							hasMore = true;
							// The failed page is asked for again on the next try.
							if (form != null) {
								form.setPageNum(form.getPageNum() - 1);
							}
							e.printStackTrace();
						}
						return hasMore;
					}

					@Override
					protected void onPostExecute(Boolean hasMore) {
						// The page is added here, on the main thread that the list view reads it on.
						if (detailsList != null) {
							activityDetailsMap.get(categoryId).addAll(detailsList);
						}
						// The list view is told the load finished and is given hasMore to decide
						// whether to offer another page.
						adapter.notifyDataSetChanged();
						listView.onAddMoreActivityComplete(hasMore);
					}

				}.execute((Void[]) null);

			}
		});

	}
	
	private void initMessageList(ArrayList<ActivityMessage> messageList) {
		// Fills the joined-messages list on page 0. Items here only open screens; they are neither
		// removed nor marked read.
		ListView listView=(ListView)viewList.get(0).findViewById(R.userManager.myhudongLv);
		final MyActivityMessageAdapter adapter=new MyActivityMessageAdapter(this, messageList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				ActivityMessage message=(ActivityMessage)parent.getAdapter().getItem(position);
				int messageType=message.getMessageType();
				String isJoin=message.getIsJoin();
				String isTimeOut=message.getIsTimeOut();
				String activityStatus=message.getActivityStatus();
				ReadMessageForm form=new ReadMessageForm();
				form.setMessageId(message.getId());
				
				// Handling by message type. Type 1 opens details when isJoin is "0" and the talk
				// screen otherwise. Type 2 opens details unless expired or timed out. Type 3 only
				// warns. Types 4–6 open details unless timed out while isJoin is "0". For types
				// 1–6, an activityStatus of "2" shows the hudong_guoqitishi toast instead.
				switch (messageType) {
				case 1:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else if("0".equals(isJoin)){
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("isJoin", isJoin);
						// The MainActivity extra is added only on this page's intents, not on
						// those opened from the unread list.
						intent.putExtra("MainActivity", "MainActivity");
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("from", 1);
						intent.setClass(MainActivity.this, TalkActivity.class);
						startActivity(intent);
					}
					break;
				case 2:
					if("2".equals(activityStatus)||"1".equals(isTimeOut)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("MainActivity", "MainActivity");
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}
					break;
				case 3:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}
					break;
				case 4:
				case 5:
				case 6:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else if("1".equals(isTimeOut)&&"0".equals(isJoin)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("MainActivity", "MainActivity");
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}

		});
		
	}
	
	private void initMyActivityList(ArrayList<ActivityDetails> myActivityList) {
		// Each result gets a new adapter over myActivityList, which the InitUserManager handling
		// refills before calling this.
		ListView listView=(ListView)viewList.get(0).findViewById(R.userManager.myactivityLv);
		MyActivityListAdapter adapter=new MyActivityListAdapter(this, myActivityList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page 0 reloads the user-page data on every resume. Any other page chooses between a full
		// category reload and refreshing only the unread count.
		if(viewPager.getCurrentItem()==0){
			final View view = viewList.get(0);

			LinearLayout tishi_ll=(LinearLayout)view.findViewById(R.userManager.tishi_ll);
			TextView tishi_zhengzaihuoqu_tv=(TextView)view.findViewById(R.userManager.tishi_zhengzaihuoqu_tv);
			TextView tishi_wuxiaoxi_tv = (TextView) view.findViewById(R.userManager.tishi_wuxiaoxi_tv);
			TextView tishi_wuhuodong_tv = (TextView) view.findViewById(R.userManager.tishi_wuhuodong_tv);
			TextView tishi_canjia_tv = (TextView) view.findViewById(R.userManager.tishi_canjia_tv);
			
			// Shows the loading text until the InitUserManager result arrives. On the location tab
			// the tips are hidden and the switch row is shown instead.
			tishi_ll.setVisibility(View.VISIBLE);
			tishi_zhengzaihuoqu_tv.setVisibility(View.VISIBLE);
			tishi_wuxiaoxi_tv.setVisibility(View.GONE);
			tishi_wuhuodong_tv.setVisibility(View.GONE);
			tishi_canjia_tv.setVisibility(View.GONE);
			if(!myMessageBtn.isChecked()&&!myActivityBtn.isChecked()&&myPosistionBtn.isChecked()){
				tishi_ll.setVisibility(View.GONE);
				tishi_zhengzaihuoqu_tv.setVisibility(View.GONE);
				set_posistionSwitchBtn_ll.setVisibility(View.VISIBLE);
			}
			
			// Tabs stay unclickable until both lists have been loaded. handleCommunicationMessage
			// enables them again.
			if (myAllMessage==null||myActivityList==null) {
				myMessageBtn.setClickable(false);
				myActivityBtn.setClickable(false);
				myPosistionBtn.setClickable(false);
			}
			
			SharedPreferences preferencesMessage = getSharedPreferences(
					"YAODAZI_HAVEMESSAGE", MODE_PRIVATE);
			SharedPreferences preferencesActivity = getSharedPreferences(
					"YAODAZI_ACTIVITY", MODE_PRIVATE);
			
			firstMessage=preferencesMessage.getInt("FIRSTMESSAGE", 0);
			firstActivity=preferencesActivity.getInt("FIRSTACTIVITY", 0);
			
			// The same form is added twice. The task's first result is read as the joined messages
			// and its second as the user's activities.
			ArrayList<Object> formList=new ArrayList<Object>();
			GetAllMyMessageListForm messageform = new GetAllMyMessageListForm();
			messageform.setMemberId(UrlConnect.getMember().getId());
			messageform.setPageNum(0);
			messageform.setListPage(100);
			formList.add(messageform);
			formList.add(messageform);
			
			executeCommunicationTask(new InitUserManagerRemoteTask(MainActivity.this, formList),false);
		}else{
			SharedPreferences preferences = getSharedPreferences(
					"YAODAZI_Preferences", MODE_PRIVATE);
			// initMain saves the time as a string of milliseconds. The default "0" makes the
			// elapsed time exceed 15 minutes on the first load.
			long lastTime = Long.parseLong(preferences.getString("lastGetActivityListTime", "0"));
			long nowTime = System.currentTimeMillis();
			city = preferences.getString("city", "");
			
			// With no saved city nothing is loaded now. firstRun lets the first geocode result
			// start the load instead.
			if("".equals(city)){
				firstRun=true;
				return;
			}
			// formMap holds the paging state per category for pull-to-refresh and load-more. It is
			// reset to page 0 here only when the lists are reloaded below (or it does not exist
			// yet); otherwise the shown lists keep their pages and so does formMap. The request
			// list gets its own form objects.
			GetActivityListByCategoryForm form;
			ArrayList<Object> formList=new ArrayList<Object>();
			if (formMap == null || nowTime - lastTime > 15 * 60 * 1000) {
				formMap = new HashMap<Integer, GetActivityListByCategoryForm>();
				for (int i = 0; i <= 4; i++) {
					form = new GetActivityListByCategoryForm();
					form.setPageNum(0);
					form.setListPage(10);
					form.setCity(city);
					form.setCategoryId(i);

					formMap.put(i, form);
				}
			}
			
			// 15 * 60 * 1000 is 900000 ms. A load 10 minutes ago only refreshes the badge; one 20
			// minutes ago reloads all five categories.
			if (nowTime - lastTime > 15 * 60 * 1000) {
				for (int i = 0; i < 5; i++) {
					form = new GetActivityListByCategoryForm();
					form.setPageNum(0);
					form.setListPage(10);
					form.setCity(city);
					form.setCategoryId(i);
					formList.add(form);
				}
				// Added last, so the unread count is result 5 after categories 0–4.
				GetNotReadMessageNumForm messageform = new GetNotReadMessageNumForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				formList.add(messageform);
				executeCommunicationTaskNoProgressDialog(new InitMainRemoteTask(
						MainActivity.this, formList));
			} else {
				GetNotReadMessageNumForm messageform = new GetNotReadMessageNumForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				executeCommunicationTaskNoProgressDialog(new GetMyMsgNumRemoteTask(
						MainActivity.this, messageform));
			}
		}
	}

	private void updateMyMessageListView() {
		// Rebuilt after each getMyMessageList result, with a new adapter over pushMessage.
		ListView listView = (ListView) viewList.get(2).findViewById(R.userMessage.msgLv);
		myNotReadMsgAdapter = new MyActivityMessageAdapter(MainActivity.this, pushMessage);
		listView.setAdapter(myNotReadMsgAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the click with the tracker before acting on it.
				tracker.trackEvent("Application Android", "Click",
						"/android/lookupMessage", 1);
				ActivityMessage message=(ActivityMessage)parent.getAdapter().getItem(position);
				int messageType=message.getMessageType();
				String isJoin=message.getIsJoin();
				String isTimeOut=message.getIsTimeOut();
				String activityStatus=message.getActivityStatus();
				final ReadMessageForm form=new ReadMessageForm();
				form.setMessageId(message.getId());
				
				switch (messageType) {
				case 1:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else if("0".equals(isJoin)){
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("isJoin", isJoin);
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.putExtra("from", 1);
						intent.setClass(MainActivity.this, TalkActivity.class);
						startActivity(intent);
					}
					// Types 1–6 drop the clicked message from the unread list whether or not a
					// screen opened. Other types stay listed.
					pushMessage.remove(position);
					myNotReadMsgAdapter.notifyDataSetChanged();
					break;
				case 2:
					if("2".equals(activityStatus)||"1".equals(isTimeOut)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}
					pushMessage.remove(position);
					myNotReadMsgAdapter.notifyDataSetChanged();
					break;
				case 3:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}
					pushMessage.remove(position);
					myNotReadMsgAdapter.notifyDataSetChanged();
					break;
				case 4:
				case 5:
				case 6:
					if("2".equals(activityStatus)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else if("1".equals(isTimeOut)&&"0".equals(isJoin)){
						displayToastLong(getResources().getString(
								R.string.hudong_guoqitishi));
					}else{
						Intent intent = new Intent();
						intent.putExtra("activityId", message.getActivityId());
						intent.setClass(MainActivity.this, DetailsActivity.class);
						startActivity(intent);
					}
					pushMessage.remove(position);
					myNotReadMsgAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// The badge then shows the remaining count; for example, 3 unread minus one click
				// gives 2. A count of 0 hides the badge and shows the empty panel.
				int num=pushMessage.size();
				updateMessageNumView(num);
				// Marks the message read on a plain thread so the network call stays off the main
				// thread. This runs for every type; errors are only printed, and the local list
				// keeps its change.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							UrlConnect.readMessage(form);
						} catch (MobileError e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}

	public OnItemClickListener getListItemListener(final int categoryId) {
		OnItemClickListener listItemListener = new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 never opens anything. Other positions are resolved through the
				// category's list view rather than the adapter directly.
				if (position > 0) {
					ListView listview = activityViewMap.get(categoryId);
					ActivityDetails details = (ActivityDetails) listview
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("activityId", details.getActivityId());
					intent.setClass(MainActivity.this, DetailsActivity.class);
					startActivity(intent);

				}
			}

		};
		return listItemListener;
	}

	public void setAddressText() {
		// Only starts location updates. The label text is set later through handler's
		// updateAddressTx message.
		onceStartMyLocation();
	}

	// 第二个viewpage点击的item事件
	public void menuViewItemOnClick(int index) {
		// Clicking the category already shown does nothing.
		if (index != selectCategory) {// 选择的类别(活动)与当前显示的类别(活动)不一样时
			// Converts the current menu index to its list index to know which list to hide; for
			// example, amuse (menu 2) maps to amuseActivity (list 4).
			switch (selectCategory) {
			case all:
				selectActivityListIndex = allActivity;
				break;
			case party:
				selectActivityListIndex = partyActivity;
				break;
			case amuse:
				selectActivityListIndex = amuseActivity;
				break;
			case sport:
				selectActivityListIndex = sportActivity;
				break;
			case interest:
				selectActivityListIndex = interestActivity;
				break;
			default:
				break;
			}

			int activityIndex = 0;
			// Converts the new menu index the same way and tracks the visit for every category
			// except all. An unknown index falls back to list 0.
			switch (index) {
			case all:
				activityIndex = allActivity;
				break;
			case party:
				activityIndex = partyActivity;
				tracker.trackEvent("Application Android", "Click",
						"/android/gotoGatheringActivity", 1);
				break;
			case amuse:
				activityIndex = amuseActivity;
				tracker.trackEvent("Application Android", "Click",
						"/android/gotoEntertainmentActivity", 1);
				break;
			case sport:
				activityIndex = sportActivity;
				tracker.trackEvent("Application Android", "Click",
						"/android/gotoSportsActivity", 1);
				break;
			case interest:
				activityIndex = interestActivity;
				tracker.trackEvent("Application Android", "Click",
						"/android/gotoInterestActivityt", 1);
				break;
			default:
				break;
			}
			// Hides the old list, shows the new one and recolours the header. Only then is the new
			// menu index remembered, so the next click converts from it.
			activityViewMap.get(selectActivityListIndex).setVisibility(
					View.GONE);
			activityViewMap.get(activityIndex).setVisibility(View.VISIBLE);
			initActivityListNavLy(activityIndex);
			selectCategory = index;
		}
	}

	private void initActivityListNavLy(int categoryId) {
		// categoryId is a list index into colors; amuse is 4. The header background and the badge
		// text both take that colour.
		View view = viewList.get(1).findViewById(R.id.navly);
		view.setBackgroundColor(colors[categoryId]);
		TextView msgnumberTx = (TextView) viewList.get(1).findViewById(
				R.main.msgnumber_tx);
		msgnumberTx.setTextColor(colors[categoryId]);
	}

	private void rotateBorder(int index) {
		// The five categories sit 72 degrees apart on the ring (5 × 72 = 360), in menu order.
		int fromDegrees = selectCategory * 72;
		int toDegrees = index * 72;

		// Jumps of more than two steps go the short way round. From 0 to 4 is 0→288, which becomes
		// 0→-72. From 4 to 1 is 288→72, which becomes -72→72. A two-step jump of 144 stays as it
		// is.
		if (Math.abs(toDegrees - fromDegrees) > 144) {
			if (toDegrees > fromDegrees) {
				toDegrees = -(360 - toDegrees);
			} else {
				fromDegrees = -(360 - fromDegrees);
			}
		}

		// Rotates about the image centre over 300 ms and keeps the final angle afterwards.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);

		borderImg.startAnimation(animation);
	}

	private void setCategoryBtnBg(int index, Button btn) {
		// index must be 0–4 in menu order: all, party, amuse, sport, interest.
		int[] category = { R.drawable.icon_all, R.drawable.icon_party,
				R.drawable.icon_amuse, R.drawable.icon_sport,
				R.drawable.icon_interest, };

		btn.setBackgroundResource(category[index]);
	}

	private void setCategoryBtnSpotlightBg(int index, View btn) {
		// Same index order as setCategoryBtnBg, using the highlighted images.
		int[] category = { R.drawable.icon_all_spotlight,
				R.drawable.icon_party_spotlight,
				R.drawable.icon_amuse_spotlight, R.drawable.icon_sport_spotlight,
				R.drawable.icon_interest_spotlight, };

		btn.setBackgroundResource(category[index]);
	}

	private void initMenu(View view) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Reads the platform's internal status_bar_height dimen through reflection. Any failure
		// leaves statusBarHeight at 0, which makes menuLy taller by the bar's height.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		menuLy = (RelativeLayout) view.findViewById(R.main.menuLy);

		help_tips_rl = (RelativeLayout) view.findViewById(R.main.help_tips_rl);
		help_tips_amuse_iv = (ImageView) view
				.findViewById(R.main.help_tips_amuse_iv);
		help_tips_sport_iv = (ImageView) view
				.findViewById(R.main.help_tips_sport_iv);
		help_tips_interest_iv = (ImageView) view
				.findViewById(R.main.help_tips_interest_iv);
		help_tips_party_iv = (ImageView) view
				.findViewById(R.main.help_tips_party_iv);
		help_tips_addactivity_iv=(ImageView)view
				.findViewById(R.main.help_tips_addactivity_iv);

		DisplayMetrics dm = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Scale that maps the 368-unit menu design to 57.5% of the screen width. For example, 720
		// px gives 414 / 368 = 1.125, so helpTipsWidth is 414, helpWidth 213 and helpHeight 96.
		multiple = screenW * 0.575f / 368;

		helpTipsWidth = (int) (368 * multiple);
		helpWidth = (int) (190 * multiple);
		helpHeight = (int) (86 * multiple);

		// Both menu views get menuHandler so they can post UP, DOWN and HIDEMENU back to this
		// screen.
		menuView = new MenuView(this, multiple, menuHandler);

		// Centre button, 138 design units square (155 px at multiple 1.125), that opens
		// AddActivity.
		Button addActivityBtn = new Button(this);
		addActivityBtn.setLayoutParams(new LayoutParams((int) (138 * multiple),
				(int) (138 * multiple)));
		addActivityBtn.setBackgroundResource(R.drawable.addactivitybtn);
		addActivityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AddActivity.class);
				startActivity(intent);
			}
		});
		
		// Ring image 368 units square, the same size as the help-tips area, added to the menu
		// after the add button.
		ImageView borderImg = new ImageView(this);
		borderImg.setLayoutParams(new LayoutParams((int) (368 * multiple),
				(int) (368 * multiple)));
		borderImg.setImageResource(R.drawable.tap_circle_border);
		
		fullMenuView = new FullMenuView(this, multiple, menuHandler);
		// Menu item clicks arrive as menu indexes and are passed on to menuViewItemOnClick.
		fullMenuView.setMenuViewItemOnClickListener(new MenuViewItemOnClickListener() {

			@Override
			public void onMenuItemonClick(int index) {
				menuViewItemOnClick(index);
			}
		});
		fullMenuView.addView(menuView);
		fullMenuView.addView(addActivityBtn);
		fullMenuView.addView(borderImg);

		
		// menuLy extends past the screen by three quarters of the menu size. At a height of 1280
		// px, a 50 px status bar and multiple 1.125, 1280 - 50 + 310.5 gives 1540.
		LayoutParams parmas = (RelativeLayout.LayoutParams) menuLy
				.getLayoutParams();
		int height=(int)(dm.heightPixels-statusBarHeight+368 * multiple * 0.75);
		parmas.height = height;

		fullMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		LayoutParams parmas1 = (RelativeLayout.LayoutParams) fullMenuView
				.getLayoutParams();
		parmas1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parmas1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A negative bottom margin of the same 310 px sinks three quarters of the menu below the
		// bottom edge. UP later lifts it by that amount.
		parmas1.bottomMargin = -(int) (368 * multiple * 0.75);

		menuLy.addView(fullMenuView);

		// The help-tips area is helpTipsWidth tall at the bottom. Each tip image is helpWidth by
		// helpHeight and is placed later by helpHandler.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, helpTipsWidth);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		help_tips_rl.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				helpWidth, helpHeight);
		help_tips_interest_iv.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				helpWidth, helpHeight);
		help_tips_sport_iv.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				helpWidth, helpHeight);
		help_tips_party_iv.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				helpWidth, helpHeight);
		help_tips_amuse_iv.setLayoutParams(params4);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				helpWidth, helpHeight);
		help_tips_addactivity_iv.setLayoutParams(params5);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handler is created with the activity on the main thread, so location callbacks post
			// here to change views.
			switch (msg.what) {
			case updateAddressTx:
				TextView cityTx = (TextView) viewList.get(1).findViewById(
						R.main.nowPosition_tx);
				cityTx.getPaint().setFakeBoldText(true);
				cityTx.setText((String) msg.obj);
				break;
			case getActivityList:
				// A new city resets paging. All five categories are requested again, with the
				// unread-count form appended as the sixth.
				city = (String) msg.obj;
				formMap = new HashMap<Integer, GetActivityListByCategoryForm>();
				GetActivityListByCategoryForm form;
				for (int i = 0; i <= 4; i++) {
					form = new GetActivityListByCategoryForm();
					form.setPageNum(0);
					form.setListPage(10);
					form.setCity(city);
					form.setCategoryId(i);

					formMap.put(i, form);
				}

				ArrayList<Object> formList = new ArrayList<Object>();
				for (int i = 0; i < 5; i++) {
					form = new GetActivityListByCategoryForm();
					form.setPageNum(0);
					form.setListPage(10);
					form.setCity(city);
					form.setCategoryId(i);

					formList.add(form);
				}
				GetNotReadMessageNumForm messageform = new GetNotReadMessageNumForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				formList.add(messageform);
				// Only a launch whose startOrFind equals "startOrFind" shows a progress dialog for
				// this load.
				if("startOrFind".equals(startOrFind)){
					executeCommunicationTask(new InitMainRemoteTask(
							MainActivity.this, formList));
				}else{
					executeCommunicationTaskNoProgressDialog(new InitMainRemoteTask(
							MainActivity.this, formList));
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 菜单改变时 重新设置ly高度
	 */
	public Handler menuHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UP:
				if (!isShow) {
					
					// The first raise records both positions from the current layout. Up is 0.75 ×
					// 368 × multiple higher than now. Down is the current top with a full 368 ×
					// multiple height, e.g. 310 px and 414 px at multiple 1.125.
					if(menuUpTop==0){
						menuUpTop=fullMenuView.getTop()-(int) (368 * multiple * 0.75);
						menuUpBottom=fullMenuView.getTop()-(int) (368 * multiple * 0.75)+fullMenuView.getHeight();
						menuDownTop=menuUpTop+(int) (368 * multiple * 0.75);
						menuDownBottom=menuDownTop+(int) (368 * multiple);
					}
					int oldTop=fullMenuView.getTop()-(int) (368 * multiple * 0.75);
					int oldBottom=fullMenuView.getTop()-(int) (368 * multiple * 0.75)+fullMenuView.getHeight();
					
					// layout() moves the view directly without a layout pass. The cached values
					// are reused for each later raise.
					fullMenuView.layout(fullMenuView.getLeft(), menuUpTop, fullMenuView.getRight(), menuUpBottom);
					fullMenuView.invalidate();
					isShow = true;

					// The help tour runs only once, because first_menu is set to 1 right after the
					// timer starts.
					SharedPreferences preferences=getSharedPreferences("YAODAZI_Preferences", MODE_PRIVATE);
					int isFirstMenu=preferences.getInt("first_menu", 0);
					if (isFirstMenu<=0) {
						if (helpTipsTimer==null) {
							helpTipsTimer=new Timer();
							// Ticks every second, starting at once. Ticks 0–4 show one tip each.
							// Every later tick sends 5, which hides the last tip and cancels this
							// timer.
							helpTipsTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									Message message=null;
									if(stepHelp<5){
										if(stepHelp==0){
											message=new Message();
											message.what=0;
										}else if(stepHelp==1){
											message=new Message();
											message.what=1;
										}else if(stepHelp==2){
											message=new Message();
											message.what=2;
										}else if(stepHelp==3){
											message=new Message();
											message.what=3;
										}else if(stepHelp==4){
											message=new Message();
											message.what=4;
										}
										helpHandler.sendMessage(message);
										stepHelp++;
									}else if(stepHelp==5){
										Message message1=new Message();
										message1.what=5;
										helpHandler.sendMessage(message1);
									}
								}
							}, 0, 1000);
						}
						SharedPreferences.Editor editor=preferences.edit();
						editor.putInt("first_menu", 1);
						editor.commit();
					}
				}
				break;
			case DOWN:
				if (isShow) {

					// Lowering the menu during the tour stops the timer and hides every tip
					// through message 6.
					if(helpTipsTimer!=null){
						helpTipsTimer.cancel();
						helpTipsTimer=null;
						Message message=new Message();
						message.what=6;
						helpHandler.sendMessage(message);
					}
					
					int newTop=fullMenuView.getTop()+(int) (368 * multiple * 0.75);
					int newBottom=fullMenuView.getTop()+(int) (368 * multiple * 0.75)+fullMenuView.getHeight();
					
					fullMenuView.layout(fullMenuView.getLeft(), menuDownTop, fullMenuView.getRight(), menuDownBottom);
					fullMenuView.invalidate();
					isShow = false;
				}
				break;
			case HIDEMENU:
				fullMenuView.hideMenu();
				break;
			}
		}
	};
	Handler helpHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Places each tip with layout() relative to the screen centre. With screenWidth 720,
			// helpTipsWidth 414, helpWidth 213 and helpHeight 96, tip 0 spans x 357–569 and y
			// 28–124.
			switch (msg.what) {
			case 0:
				
				help_tips_party_iv.layout(screenWidth / 2 + helpTipsWidth / 4 - helpWidth / 2, helpTipsWidth * 3 / 10
						- helpHeight, screenWidth / 2 + helpTipsWidth / 4 + helpWidth / 2,
						helpTipsWidth * 3/ 10);
				help_tips_party_iv.setVisibility(View.VISIBLE);
				break;
			case 1:
				
				// Steps 1 and 2 sit a sixth of helpTipsWidth right and left of centre, lower down
				// at six tenths. Each step hides the tip shown before it.
				help_tips_amuse_iv.layout(screenWidth / 2 + helpTipsWidth / 6 - helpWidth / 2, helpTipsWidth * 6 / 10
						- helpHeight, screenWidth / 2 + helpTipsWidth / 6 + helpWidth / 2, helpTipsWidth * 6 / 10);
				help_tips_party_iv.setVisibility(View.INVISIBLE);
				help_tips_amuse_iv.setVisibility(View.VISIBLE);
				break;
			case 2:
				
				help_tips_sport_iv.layout(screenWidth / 2 - helpTipsWidth / 6 - helpWidth / 2, helpTipsWidth * 6 / 10
						- helpHeight, screenWidth / 2 - helpTipsWidth / 6 + helpWidth / 2, helpTipsWidth * 6 / 10);
				help_tips_amuse_iv.setVisibility(View.INVISIBLE);
				help_tips_sport_iv.setVisibility(View.VISIBLE);
				break;
			case 3:
				
				// Step 3 mirrors step 0 on the left side.
				help_tips_interest_iv.layout(screenWidth / 2 - helpTipsWidth / 4 - helpWidth / 2,
						helpTipsWidth * 3 / 10 - helpHeight, screenWidth / 2 - helpTipsWidth / 4 + helpWidth / 2,
						helpTipsWidth * 3 / 10);
				help_tips_sport_iv.setVisibility(View.INVISIBLE);
				help_tips_interest_iv.setVisibility(View.VISIBLE);
				break;
			case 4:
				help_tips_interest_iv.setVisibility(View.INVISIBLE);
				
				// Step 4's box is helpWidth wide and centred, and two helpHeight tall, ending at
				// half of helpTipsWidth.
				help_tips_addactivity_iv.layout(screenWidth / 2 - helpWidth / 2, helpTipsWidth / 2 - helpHeight-helpHeight , screenWidth / 2 + helpWidth / 2,
						helpTipsWidth / 2);
				help_tips_addactivity_iv.setVisibility(View.VISIBLE);
				break;
			case 5:
				help_tips_addactivity_iv.setVisibility(View.INVISIBLE);
				// Message 5 keeps arriving every second until this cancel stops the timer.
				if(helpTipsTimer!=null){
					helpTipsTimer.cancel();
					helpTipsTimer=null;
				}
				break;
			case 6:
				// Message 6 hides all tips when the menu is lowered before the tour ends.
				help_tips_party_iv.setVisibility(View.INVISIBLE);
				help_tips_amuse_iv.setVisibility(View.INVISIBLE);
				help_tips_sport_iv.setVisibility(View.INVISIBLE);
				help_tips_interest_iv.setVisibility(View.INVISIBLE);
				help_tips_addactivity_iv.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The pages are the three views inflated in onCreate. The pager adds and removes them rather
	 * than creating new ones, so the references kept in fields stay valid.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself.
			return view == ((View) object);
		}
	}
	
	class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 shows the loading tips and reloads the user page without a dialog, as
			// onResume does. Page 2 fetches unread messages unless a list is cached and no push
			// has arrived since.
			switch (arg0) {
			case 0:
				final View view = viewList.get(0);

				LinearLayout tishi_ll=(LinearLayout)view.findViewById(R.userManager.tishi_ll);
				TextView tishi_zhengzaihuoqu_tv=(TextView)view.findViewById(R.userManager.tishi_zhengzaihuoqu_tv);
				TextView tishi_wuxiaoxi_tv = (TextView) view.findViewById(R.userManager.tishi_wuxiaoxi_tv);
				TextView tishi_wuhuodong_tv = (TextView) view.findViewById(R.userManager.tishi_wuhuodong_tv);
				TextView tishi_canjia_tv = (TextView) view.findViewById(R.userManager.tishi_canjia_tv);
				
				tishi_ll.setVisibility(View.VISIBLE);
				tishi_zhengzaihuoqu_tv.setVisibility(View.VISIBLE);
				tishi_wuxiaoxi_tv.setVisibility(View.GONE);
				tishi_wuhuodong_tv.setVisibility(View.GONE);
				tishi_canjia_tv.setVisibility(View.GONE);
				if(!myMessageBtn.isChecked()&&!myActivityBtn.isChecked()&&myPosistionBtn.isChecked()){
					tishi_ll.setVisibility(View.GONE);
					tishi_zhengzaihuoqu_tv.setVisibility(View.GONE);
					set_posistionSwitchBtn_ll.setVisibility(View.VISIBLE);
				}
				
				if (myAllMessage==null||myActivityList==null) {
					myMessageBtn.setClickable(false);
					myActivityBtn.setClickable(false);
					myPosistionBtn.setClickable(false);
				}
				
				SharedPreferences preferencesMessage = getSharedPreferences(
						"YAODAZI_HAVEMESSAGE", MODE_PRIVATE);
				SharedPreferences preferencesActivity = getSharedPreferences(
						"YAODAZI_ACTIVITY", MODE_PRIVATE);
				
				firstMessage=preferencesMessage.getInt("FIRSTMESSAGE", 0);
				firstActivity=preferencesActivity.getInt("FIRSTACTIVITY", 0);
				
				ArrayList<Object> formList=new ArrayList<Object>();
				GetAllMyMessageListForm messageform = new GetAllMyMessageListForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				messageform.setPageNum(0);
				messageform.setListPage(100);
				formList.add(messageform);
				formList.add(messageform);
				
				executeCommunicationTaskNoProgressDialog(new InitUserManagerRemoteTask(MainActivity.this, formList));
				break;
			case 2:
				// A cached empty list only switches to the empty panel. A cached non-empty list is
				// left as it is shown.
				if(pushMessage!=null&&!haveNotReadMsg){
					if (pushMessage.size()==0) {
						ListView listView=(ListView)viewList.get(2).findViewById(R.userMessage.msgLv);
						listView.setVisibility(View.GONE);
						nullMsgLy.setVisibility(View.VISIBLE);	
					}
				}else{
					// Shows the fetching text while GetNotReadMessageRemoteTask runs; the
					// getMyMessageList result hides it.
					message_huoqu_tv.setVisibility(View.VISIBLE);
					nullMsgLy.setVisibility(View.GONE);
					GetNotReadMessageForm form=new GetNotReadMessageForm();
					form.setMemberId(UrlConnect.getMember().getId());
					
					executeCommunicationTaskNoProgressDialog(new GetNotReadMessageRemoteTask(MainActivity.this, form));
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void handleCommunicationMessage(Message message) {
		// Dispatches on the request name the remote task puts in the bundle. Unknown names are
		// ignored.
		Bundle data = message.getData();
		String request = data.getString("request");

		// A single-category result replaces that category's list. It is not saved to the database
		// here.
		if ("getActivityListByCategory".equals(request)) {
			int category = data.getInt("category");
			ArrayList<ActivityDetails> activityList = data
					.getParcelableArrayList("activityList");
			initActivityList(category, activityList);
		} else if ("initMain".equals(request)) {
			// The load time is saved before the results are checked, so onResume waits 15 minutes
			// before the next full load even when nothing came back.
			SharedPreferences preferences = getSharedPreferences(
					"YAODAZI_Preferences", MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("lastGetActivityListTime",
					"" + System.currentTimeMillis());
			editor.commit();
			ArrayList<HttpResult> resultList = (ArrayList<HttpResult>) data
					.get("resultList");
			if (resultList != null && resultList.size() > 0) {
				// Expects results 0–4 for the categories and 5 for the unread count, matching the
				// form order. A result_type of 0 or less leaves that category's list as it was.
				for (int i = 0; i < 5; i++) {
					HttpResult result = resultList.get(i);
					if (result.getResult_type() > 0) {
						ArrayList<ActivityDetails> activityList = (ArrayList<ActivityDetails>) result
								.getContent();
						// A null list is a category without activities.
						if (activityList == null) {
							activityList = new ArrayList<ActivityDetails>();
						}
						DataBaseManager dbManager = new DataBaseManager(
								MainActivity.this);
						dbManager.saveActivityDetails(i, activityList);
						initActivityList(i, activityList);
					}
				}

				// The count content is cast to Integer and drives the badge.
				HttpResult messageNumResult = resultList.get(5);
				if (messageNumResult.getResult_type() > 0) {
					int messageNum = (Integer) messageNumResult.getContent();
					updateMessageNumView(messageNum);
				}
			}
		} else if ("getMyMessageList".equals(request)) {
			//获取未读消息列表
			pushMessage=data.getParcelableArrayList("messageList");
			// Clearing the flag makes the next visit to page 2 reuse this list until a new push
			// arrives.
			haveNotReadMsg=false;
			if(pushMessage!=null&&pushMessage.size()>0){
				ListView listView=(ListView)viewList.get(2).findViewById(R.userMessage.msgLv);
				listView.setVisibility(View.VISIBLE);
				nullMsgLy.setVisibility(View.GONE);	
				message_huoqu_tv.setVisibility(View.GONE);
				updateMyMessageListView();
			}else{
				ListView listView=(ListView)viewList.get(2).findViewById(R.userMessage.msgLv);
				listView.setVisibility(View.GONE);
				nullMsgLy.setVisibility(View.VISIBLE);	
				message_huoqu_tv.setVisibility(View.GONE);
			}
		} else if ("InitUserManager".equals(request)) {
			ArrayList<HttpResult> resultList = (ArrayList<HttpResult>) data
					.get("resultList");
			// Result 0 holds the joined messages and result 1 a MyActivity with four groups. An
			// empty or missing message list shows the tips area instead of the list.
			if (resultList != null && resultList.size()>0) {
				//我参加的所有消息
				HttpResult messageResult=resultList.get(0);
				myAllMessage = (ArrayList<ActivityMessage>) messageResult.getContent();
				if(myAllMessage!=null&&myAllMessage.size()>0){
					initMessageList(myAllMessage);
				}else{
					View userManagerView=viewList.get(0);
					
					LinearLayout tishi_ll=(LinearLayout)userManagerView.findViewById(R.userManager.tishi_ll);
					tishi_ll.setVisibility(View.VISIBLE);
					TextView tishi_zhengzaihuoqu_tv=(TextView)userManagerView.findViewById(R.userManager.tishi_zhengzaihuoqu_tv);
					tishi_zhengzaihuoqu_tv.setVisibility(View.GONE);
				}
				//我发起的活动
				HttpResult myactivityResult=resultList.get(1);
				if (myactivityResult.getResult_type()>0) {
					MyActivity myActivity=(MyActivity)myactivityResult.getContent();
					// When every group is null or empty, this counts as no activities and only the
					// tips area is shown; myActivityList keeps its previous content.
					if(myActivity==null||
							((myActivity.getAfterTwoDaysActivity()==null||myActivity.getAfterTwoDaysActivity().size()<=0)
									&&(myActivity.getPassedActivity()==null||myActivity.getPassedActivity().size()<=0)
									&&(myActivity.getRunningActivity()==null||myActivity.getRunningActivity().size()<=0)
									&&(myActivity.getTwoDaysActivity()==null||myActivity.getTwoDaysActivity().size()<=0))){
						View userManagerView=viewList.get(0);
						
						LinearLayout tishi_ll=(LinearLayout)userManagerView.findViewById(R.userManager.tishi_ll);
						tishi_ll.setVisibility(View.VISIBLE);
						TextView tishi_zhengzaihuoqu_tv=(TextView)userManagerView.findViewById(R.userManager.tishi_zhengzaihuoqu_tv);
						tishi_zhengzaihuoqu_tv.setVisibility(View.GONE);
						
					}else{
						// The same list object is reused when it exists, so an adapter bound to it
						// earlier still sees the new rows.
						if (myActivityList!=null) {
							myActivityList.clear();
						}else {
							myActivityList=new ArrayList<ActivityDetails>();
						}
						// Adding order sets display order: running, within two days, after two
						// days, then passed. A null group has no activities.
						if (myActivity.getRunningActivity() != null)
							myActivityList.addAll(myActivity.getRunningActivity());
						if (myActivity.getTwoDaysActivity() != null)
							myActivityList.addAll(myActivity.getTwoDaysActivity());
						if (myActivity.getAfterTwoDaysActivity() != null)
							myActivityList.addAll(myActivity.getAfterTwoDaysActivity());
						if (myActivity.getPassedActivity() != null)
							myActivityList.addAll(myActivity.getPassedActivity());
						
						initMyActivityList(myActivityList);
					}
				}
				// After loading, the panel for the checked tab is refreshed. The location tab gets
				// the switch button at 83.5% of the width.
				if(myMessageBtn.isChecked()){
					updateMyMessageView();
				}else if(myActivityBtn.isChecked()){
					updateMyActivityView();
				}else{
					msgListView.setVisibility(View.GONE);
					myactivityListView.setVisibility(View.GONE);
					set_posistionSwitchBtn_ll.setVisibility(View.VISIBLE);
					tishi_ll.setVisibility(View.GONE);
					myMessageBtn.setTextColor(0xFF4E4E4E);
					myActivityBtn.setTextColor(0xFF4E4E4E);
					myPosistionBtn.setTextColor(Color.WHITE);
					positionSwitchBtn.getLayoutParams().width=  YaodaziUtil.getPixbyPercent(
							0.835, MainActivity.this, YaodaziUtil.Horizontal);
					positionSwitchBtn.setText("关闭我的地理位置");
				}
			}			
			// Tabs are enabled again even when no results came back.
			myMessageBtn.setClickable(true);
			myActivityBtn.setClickable(true);
			myPosistionBtn.setClickable(true);
		} else if("getMyMessageNum".equals(request)){
			int messageNum=data.getInt("msgNum");
			updateMessageNumView(messageNum);
		}else if("clearMessage".equals(request)){
			// The server-side clear succeeded, so the local unread list is emptied and the badge
			// is reset.
			pushMessage.clear();
			myNotReadMsgAdapter.notifyDataSetChanged();
			ListView listView=(ListView)viewList.get(2).findViewById(R.userMessage.msgLv);
			listView.setVisibility(View.GONE);
			nullMsgLy.setVisibility(View.VISIBLE);	
			message_huoqu_tv.setVisibility(View.GONE);
			updateMessageNumView(0);
		}
	}

	@Override
	protected void onStart() {
		// 只注册一次，onDestroy中注销
		if (msgReceiver == null) {
			msgReceiver = new MsgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(MainActivity.MSGACTION);
			registerReceiver(msgReceiver, filter);
		}

		if (refreshReceiver == null) {
			refreshReceiver = new RefreshActivityReceiver();
			IntentFilter refilter = new IntentFilter();
			refilter.addAction(MainActivity.REFRESHACTIVITY);
			registerReceiver(refreshReceiver, refilter);
		}
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		unregisterReceiver(refreshReceiver);
		// The shared map manager must not keep calling this screen once it is gone.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
		YaoDaziApplication.mainActivityRunning=false;
	}

	private OnCheckedChangeListener mOptionGroupListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Shows the panel of the checked tab and turns its label white, while the other two
			// take the grey tone.
			if (arg1 == myMessageBtn.getId()) {
				myactivityListView.setVisibility(View.GONE);
				set_posistionSwitchBtn_ll.setVisibility(View.GONE);
				myMessageBtn.setTextColor(Color.WHITE);
				myActivityBtn.setTextColor(0xFF4E4E4E);
				myPosistionBtn.setTextColor(0xFF4E4E4E);
				if(myAllMessage!=null&&myAllMessage.size()>0){
					tishi_ll.setVisibility(View.GONE);
					tishi_wuxiaoxi_tv.setVisibility(View.GONE);
					tishi_wuhuodong_tv.setVisibility(View.GONE);
					tishi_canjia_tv.setVisibility(View.GONE);
					msgListView.setVisibility(View.VISIBLE);
				}else{
					tishi_ll.setVisibility(View.VISIBLE);
					tishi_wuxiaoxi_tv.setVisibility(View.VISIBLE);
					tishi_wuhuodong_tv.setVisibility(View.GONE);
					// The first empty visit (firstMessage 0) shows the first-time text and stores
					// 1. Once firstMessage is re-read on page 0, later empty visits show
					// haveNoMessage with the canjian prompt.
					if(firstMessage>0){
						tishi_canjia_tv.setVisibility(View.VISIBLE);
						tishi_canjia_tv.setText(getResources().getString(R.string.canjian));
						tishi_wuxiaoxi_tv.setText(getResources().getString(R.string.haveNoMessage));
					}else{
						tishi_canjia_tv.setVisibility(View.GONE);
						tishi_wuxiaoxi_tv.setText(getResources().getString(R.string.haveNoMessageFirst));
						SharedPreferences preferences = getSharedPreferences(
								"YAODAZI_HAVEMESSAGE", MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putInt("FIRSTMESSAGE", 1);
						editor.commit();
					}
					msgListView.setVisibility(View.GONE);
				}
			} else if (arg1 == myActivityBtn.getId()) {
				msgListView.setVisibility(View.GONE);
				set_posistionSwitchBtn_ll.setVisibility(View.GONE);

				myMessageBtn.setTextColor(0xFF4E4E4E);
				myActivityBtn.setTextColor(Color.WHITE);
				myPosistionBtn.setTextColor(0xFF4E4E4E);
				// Same pattern for the user's activities, stored under FIRSTACTIVITY.
				if(myActivityList!=null&&myActivityList.size()>0){
					tishi_ll.setVisibility(View.GONE);
					tishi_wuxiaoxi_tv.setVisibility(View.GONE);
					tishi_wuhuodong_tv.setVisibility(View.GONE);
					myactivityListView.setVisibility(View.VISIBLE);
				}else{
					tishi_ll.setVisibility(View.VISIBLE);
					tishi_wuxiaoxi_tv.setVisibility(View.GONE);
					tishi_wuhuodong_tv.setVisibility(View.VISIBLE);
					myactivityListView.setVisibility(View.GONE);
					if(firstActivity>0){
						tishi_canjia_tv.setVisibility(View.VISIBLE);
						tishi_canjia_tv.setText(getResources().getString(R.string.canjian));
						tishi_wuhuodong_tv.setText(getResources().getString(R.string.haveNoActivity));
					}else{
						tishi_canjia_tv.setVisibility(View.GONE);
						tishi_wuhuodong_tv.setText(getResources().getString(R.string.haveNoActivityFirst));
						SharedPreferences preferences = getSharedPreferences(
								"YAODAZI_ACTIVITY", MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putInt("FIRSTACTIVITY", 1);
						editor.commit();
					}
				}
			} else if (arg1 == myPosistionBtn.getId()) {
				msgListView.setVisibility(View.GONE);
				myactivityListView.setVisibility(View.GONE);
				set_posistionSwitchBtn_ll.setVisibility(View.VISIBLE);
				tishi_ll.setVisibility(View.GONE);

				myMessageBtn.setTextColor(0xFF4E4E4E);
				myActivityBtn.setTextColor(0xFF4E4E4E);
				myPosistionBtn.setTextColor(Color.WHITE);
				
				// The location tab shows the switch button at 83.5% of the width.
				positionSwitchBtn.getLayoutParams().width=  YaodaziUtil.getPixbyPercent(
						0.835, MainActivity.this, YaodaziUtil.Horizontal);
				positionSwitchBtn.setText("关闭我的地理位置");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press goes to systemOut and is consumed. Repeats and other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			systemOut(this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void updateMessageNumView(int messageNum) {
		// The count is kept in YaoDaziApplication.msgNum. Zero or a negative count also switches
		// page 2 to its empty panel and hides the badge.
		if (messageNum > 0) {
			YaoDaziApplication.msgNum=messageNum;
			messageNumTx.setVisibility(View.VISIBLE);
			messageNumTx.setText(""+messageNum);
		} else {
			YaoDaziApplication.msgNum=0;
			ListView listView=(ListView)viewList.get(2).findViewById(R.userMessage.msgLv);
			listView.setVisibility(View.GONE);
			nullMsgLy.setVisibility(View.VISIBLE);	
			messageNumTx.setVisibility(View.GONE);
		}
	}
	
	private Bitmap getMsgNumberBg(double percent) {
		// Draws an anti-aliased white circle that fills a square bitmap; for example, width 58
		// gives centre (29, 29) and radius 29.
		int width = YaodaziUtil.getPixbyPercent(percent, MainActivity.this, YaodaziUtil.Horizontal);
		Bitmap bitmap = Bitmap
				.createBitmap(width, width, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		return bitmap;
	}

	private class MsgReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A missing msgNum counts as 0, which hides the badge.
			int msgNum = intent.getIntExtra("msgNum", 0);
			haveNotReadMsg=true;
			updateMessageNumView(msgNum);
		}
	}
	
	private class TimeCountReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
		}

	}
	
	private void onceStartMyLocation() {
		// Enables both providers, registers mLocationListener and sets the notify interval.
		// Updates stop once a city component is resolved, or in onDestroy.
		app.mBMapMan.getLocationManager().enableProvider(0);
		app.mBMapMan.getLocationManager().enableProvider(1);
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);		
		app.mBMapMan.getLocationManager().setNotifyInternal(60,30);
	}
	
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				MainActivity.this.location=location;
				// GeoPoint takes microdegrees as ints; for example, 39.9 becomes 39900000.
				Double geolat = location.getLatitude() * 1e6;
				Double geoLng = location.getLongitude() * 1e6;
				GeoPoint mypoint1 = new GeoPoint(geolat.intValue(),
						geoLng.intValue());
				
				// Each fix starts a new reverse geocode. Only onGetAddrResult does any work.
				MKSearch search = new MKSearch();
				search.init(app.mBMapMan, new MKSearchListener() {
					@Override
					public void onGetPoiResult(MKPoiResult arg0, int arg1,
							int arg2) {
					}
					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
							int arg1) {
					}
					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
							int arg1) {
					}
					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult arg0,
							int arg1) {
					}
					@Override
					public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
					}
					@Override
					public void onGetAddrResult(MKAddrInfo addrInfo, int arg1) {

						// The province component is saved under "city" and compared with the field
						// city. A change of province, or firstRun, posts getActivityList to reload
						// everything.
						String currCity=addrInfo.addressComponents.province;
						
						SharedPreferences preferences = getSharedPreferences(
								"YAODAZI_Preferences", MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putString("city", currCity);
						editor.commit();
						
						if(firstRun){
							Message msg = handler.obtainMessage();
							msg.what = getActivityList;
							msg.obj = currCity;
							handler.sendMessage(msg);
						}else if(!city.equals(currCity)){
							Message msg = handler.obtainMessage();
							msg.what = getActivityList;
							msg.obj = currCity;
							handler.sendMessage(msg);
						}

						// This local city, taken from the city component, shadows the field and is
						// used only for the label, e.g. "city,district".
						String city = addrInfo.addressComponents.city;
						String district = addrInfo.addressComponents.district;

						// Location updates stop once a city component is returned; until then the
						// listener stays registered (onDestroy removes it too).
						if (city != null) {
							app.mBMapMan.getLocationManager().removeUpdates(
									mLocationListener);
							app.mBMapMan.getLocationManager().disableProvider(0);
							app.mBMapMan.getLocationManager().disableProvider(1);
							Message msg = handler.obtainMessage();
							msg.what = updateAddressTx;
							if (district != null) {
								msg.obj = city + "," + district;
							} else {
								msg.obj = city;
							}
							handler.sendMessage(msg);
						}
					}
				});
				search.reverseGeocode(mypoint1);
			} else {
				// A null fix shows the failure text on the city label.
				TextView cityTx = (TextView) viewList.get(1).findViewById(
						R.main.nowPosition_tx);
				cityTx.getPaint().setFakeBoldText(true);
				cityTx.setText("获取地址失败!");
			}
		}
	};
	
	private void updateMyMessageView(){
		// Same panel choice as the messages tab in mOptionGroupListener, run after data arrives
		// while that tab is checked.
		if(myAllMessage!=null&&myAllMessage.size()>0){
			tishi_ll.setVisibility(View.GONE);
			tishi_wuxiaoxi_tv.setVisibility(View.GONE);
			tishi_wuhuodong_tv.setVisibility(View.GONE);
			tishi_canjia_tv.setVisibility(View.GONE);
			msgListView.setVisibility(View.VISIBLE);
		}else{
			tishi_ll.setVisibility(View.VISIBLE);
			tishi_wuxiaoxi_tv.setVisibility(View.VISIBLE);
			tishi_wuhuodong_tv.setVisibility(View.GONE);
			if(firstMessage>0){
				tishi_canjia_tv.setVisibility(View.VISIBLE);
				tishi_canjia_tv.setText(getResources().getString(R.string.canjian));
				tishi_wuxiaoxi_tv.setText(getResources().getString(R.string.haveNoMessage));
			}else{
				tishi_canjia_tv.setVisibility(View.GONE);
				tishi_wuxiaoxi_tv.setText(getResources().getString(R.string.haveNoMessageFirst));
				SharedPreferences preferences = getSharedPreferences(
						"YAODAZI_HAVEMESSAGE", MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putInt("FIRSTMESSAGE", 1);
				editor.commit();
			}
			msgListView.setVisibility(View.GONE);
		}
	}
	private void updateMyActivityView(){
		// Same panel choice as the activities tab in mOptionGroupListener, run after data arrives
		// while that tab is checked.
		if(myActivityList!=null&&myActivityList.size()>0){
			tishi_ll.setVisibility(View.GONE);
			tishi_wuxiaoxi_tv.setVisibility(View.GONE);
			tishi_wuhuodong_tv.setVisibility(View.GONE);
			myactivityListView.setVisibility(View.VISIBLE);
		}else{
			tishi_ll.setVisibility(View.VISIBLE);
			tishi_wuxiaoxi_tv.setVisibility(View.GONE);
			tishi_wuhuodong_tv.setVisibility(View.VISIBLE);
			myactivityListView.setVisibility(View.GONE);
			if(firstActivity>0){
				tishi_canjia_tv.setVisibility(View.VISIBLE);
				tishi_canjia_tv.setText(getResources().getString(R.string.canjian));
				tishi_wuhuodong_tv.setText(getResources().getString(R.string.haveNoActivity));
			}else{
				tishi_canjia_tv.setVisibility(View.GONE);
				tishi_wuhuodong_tv.setText(getResources().getString(R.string.haveNoActivityFirst));
				SharedPreferences preferences = getSharedPreferences(
						"YAODAZI_ACTIVITY", MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putInt("FIRSTACTIVITY", 1);
				editor.commit();
			}
		}
	}

	private class RefreshActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A missing update extra counts as 0, which means a full category reload.
			int update=arg1.getIntExtra("update", 0);
			
			if(update==1){
				ArrayList<Object> formList=new ArrayList<Object>();
				GetAllMyMessageListForm messageform = new GetAllMyMessageListForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				messageform.setPageNum(0);
				messageform.setListPage(100);
				formList.add(messageform);
				formList.add(messageform);
				
				executeCommunicationTaskNoProgressDialog(new InitUserManagerRemoteTask(MainActivity.this, formList));
			}else{
				// Unlike onResume, the request list here holds the formMap objects themselves, so
				// any paging changes show up in both.
				formMap = new HashMap<Integer, GetActivityListByCategoryForm>();
				GetActivityListByCategoryForm form;
				for (int i = 0; i <= 4; i++) {
					form = new GetActivityListByCategoryForm();
					form.setPageNum(0);
					form.setListPage(10);
					form.setCity(city);
					form.setCategoryId(i);
	
					formMap.put(i, form);
				}
	
				ArrayList<Object> formList = new ArrayList<Object>();
				for (int i = 0; i < 5; i++) {
					formList.add(formMap.get(i));
				}
				GetNotReadMessageNumForm messageform = new GetNotReadMessageNumForm();
				messageform.setMemberId(UrlConnect.getMember().getId());
				formList.add(messageform);
				executeCommunicationTaskNoProgressDialog(new InitMainRemoteTask(
						MainActivity.this, formList));
			}
		}
	}

}
