/*
 * Edits an existing activity: the ActivityDetails passed in the Intent is copied into an
 * UpdateActivityForm, the user changes contact, description, start and end times, public or
 * private type, location and cover image, and the form is submitted through
 * UpdateActivityRemoteTask. Start and end times live in two shared Calendars that the picker
 * listeners change directly; each dialog's confirm button copies its Calendar into the text view
 * and the form, and cancel restores it from the form. A cover image from the camera or the picker
 * goes through PicPreViewer (via handlerPre and the PREVIEW request) before it is uploaded, and
 * the upload reply puts the image name into the form. A location from AddActivityMap updates the
 * form, and a static map image is fetched on a background thread and posted to handler; once the
 * update reply arrives, the form is copied into details and returned with RESULT_OK.
 */
package com.zenmedor.yaodazi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.UpdateActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.httpConnect.UrlWriter;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.form.UpdateActivityForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * executeCommunicationTask, displayToast and setImage come from BaseActivity;
 * handleCommunicationMessage overrides a BaseActivity method and tells replies apart by the
 * bundle's "request" string.
 */
public class UpdateActivity extends BaseActivity {
	
	/**
	 * Sent as the "from" extra to AddActivityMap.
	 */
	public static final int UPDATEACTIVITY = 1;
	
	/**
	 * Request code for the map picker; its reply is handled in onActivityResult, where lat, lon,
	 * "address" and "city" are read.
	 */
	public static final int GETADDRESS = 5;
	
	/**
	 * Held unchanged while editing and only overwritten from form after the server accepts the
	 * update.
	 */
	private ActivityDetails details;		//活动详细信息
	/**
	 * Working copy that is sent to the server; prefilled in onCreate so fields the user leaves
	 * alone are sent with their old values.
	 */
	private UpdateActivityForm form;
	
	private TextView beginDateTx;
	private TextView endDateTx;
	private EditText createContactTx;			//组织者联系方式
	private TextView descriptionTx;		//活动描述
	private Button submitBtn;				//提交按钮
	
	// 设置时间用这两个view
	private View startDateAndTimeView;
	private View endDateAndTimeView;
	private Dialog startDialog;
	private Dialog endDialog;
	
	private ImageView picImg;
	private Bitmap logoImageBitmap;
	private String logoImageName;
	
	/**
	 * STARTTIME and ENDTIME are both dialog ids for showDialog and the tags on the two time text
	 * views; SETADDRESSIMG is the message code that handler acts on.
	 */
	private final int STARTTIME = 0;
	private final int ENDTIME = 1;
	private final int SETADDRESSIMG = 2;
	
	// 拍照用的
	private Dialog cameraDialog;
	
	/**
	 * Request codes for startActivityForResult; they are separate from the dialog ids above, so
	 * sharing the value 1 with ENDTIME does not clash.
	 */
	private final int CAMERA = 1;
	private final int SDPIC = 2;
	
	/**
	 * Used both as the handlerPre message code and as the request code for PicPreViewer, so the
	 * preview's reply comes back through the PREVIEW case of onActivityResult.
	 */
	private final int PREVIEW = 4;
	
	private LinearLayout picbgLy;
	
	private ImageView mapImg;
	/**
	 * Set in updateView just before setAddrImg, which puts them into the static map URL; they must
	 * be set before that call.
	 */
	private int mapWidth;
	private int mapHeight;
	
	// 设置活动起始时间
	private Calendar affirmStartCalendar;
	// 设置活动结束时间
	private Calendar affirmEndCalendar;
	
	private TextView getAddressTipTx;
	
	private String positionName;
	private TextView currPositionName_Tx;
	
	private double lat;
	private double lon;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is
	 * only a filler.
	 */
	private final String WEEK[] = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	
	/**
	 * 处理远程请求的结果
	 */
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle = message.getData();
		String request = bundle.getString("request");
		// Details are overwritten only here, after the server reply, so leaving the screen without
		// a successful update returns nothing to the caller.
		if ("updateActivity".equals(request)) {
			// 用表单内容更新活动详情
			details.setCreatorContact(form.getCreatorContact());
			details.setBeginDate(form.getBeginDate());
			details.setEndDate(form.getEndDate());
			details.setDetailDescription(form.getDetailDescription());
			details.setLat(form.getLat());
			details.setLon(form.getLon());
			details.setBaiduLat(form.getBaiduLat());
			details.setBaiduLon(form.getBaiduLon());
			details.setPositionName(form.getPositionName());
			details.setCity(form.getCity());
			details.setType(form.getType());
			// The logo is replaced only when an image was taken or picked in this session;
			// otherwise details keeps the logo it already had.
			if(logoImageBitmap != null){
				details.setLogoImageBitmap(logoImageBitmap);
			}
			Intent intent = new Intent();
			intent.setClass(UpdateActivity.this, DetailsActivity.class);
			intent.putExtra("ActivityDetails", details);
			// The updated details go back to the calling activity as the result extra
			// "ActivityDetails".
			setResult(RESULT_OK, intent);
			finish();
		} else if ("uploadImage".equals(request)) {
			// 取得图片名,并存入表单
			String logoName = bundle.getString("imageName");
			// The name is only stored; it reaches the server with the next submit, so an upload
			// that finishes after the submit is not included.
			form.setLogoImage(logoName);
		}
		
	}
	
	/**
	 * 图片显示逻辑处理
	 */
	public Handler handler = new Handler() {
		// Created on the main thread as a field initializer, so background threads post map bytes
		// here and the views are only touched on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETADDRESSIMG:
				byte[] imgData = msg.getData().getByteArray("imgData");
				// decodeByteArray returns null for bytes it cannot decode, and the map view is
				// then left empty.
				Bitmap bitamp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				mapImg.setImageBitmap(bitamp);
				getAddressTipTx.setText("点这里修改地理位置");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = null;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateactivity);
		
		//取得传递过来Intent
		intent = getIntent();
		details = (ActivityDetails) intent.getParcelableExtra("activityDetails");
		// A missing extra defaults to 0, which sets the Calendar to the epoch; the text views,
		// however, show the date strings from details.
		long beginTimeInMillis = intent.getLongExtra("beginDate", 0);
		long endTimeInMillis = intent.getLongExtra("endDate", 0);
		affirmStartCalendar = Calendar.getInstance();
		affirmStartCalendar.setTimeInMillis(beginTimeInMillis);
		
		affirmEndCalendar = Calendar.getInstance();
		affirmEndCalendar.setTimeInMillis(endTimeInMillis);
		
		// The form dates are the text strings from details, which the dialogs' cancel buttons
		// later parse back into the Calendars.
		form = new UpdateActivityForm();
		form.setActivityId(details.getActivityId());
		form.setBaiduLat(details.getBaiduLat());
		form.setBaiduLon(details.getBaiduLon());
		form.setLat(details.getLat());
		form.setLon(details.getLon());
		form.setType(details.getType());
		form.setBeginDate(details.getBeginDate());
		form.setEndDate(details.getEndDate());
		form.setCreatorContact(details.getCreatorContact());
		form.setDetailDescription(details.getDetailDescription());
		form.setPositionName(details.getPositionName());
		form.setCity(details.getCity());
		
		// findView must run before updateView because updateView reads the views it assigns; both
		// read details, so details must be set first.
		findView();
		updateView();
	}
	
	/**
	 * Runs before every showing of a dialog built by onCreateDialog, so the pickers start from the
	 * Calendars, which cancel may have reset to the form's times.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		//更新Dialog里所需要的内容
		switch (id) {
		case STARTTIME:
			DatePicker dp = (DatePicker) startDateAndTimeView
					.findViewById(R.id.datePicker1);
			// init sets the date and also replaces the change listener in one call.
			dp.init(affirmStartCalendar.get(Calendar.YEAR), affirmStartCalendar
					.get(Calendar.MONTH), affirmStartCalendar
					.get(Calendar.DAY_OF_MONTH), getDateChangedListener(STARTTIME));
			
			TimePicker tp = (TimePicker) startDateAndTimeView
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			tp.setCurrentHour(affirmStartCalendar.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(affirmStartCalendar.get(Calendar.MINUTE));
			tp.setOnTimeChangedListener(getTimeChangedListener(STARTTIME));
			
			break;
		case ENDTIME:
			
			if(affirmEndCalendar == null){
				affirmEndCalendar = Calendar.getInstance();
				affirmEndCalendar.setTimeInMillis(affirmStartCalendar.getTimeInMillis() + 60*60*1000);
			}
			
			// The minute below comes from an android.text.format.Time set to the same instant as
			// affirmEndCalendar.
			long endTime = affirmEndCalendar.getTimeInMillis();
			Time t = new Time();
			t.set(endTime);
			
			DatePicker endDp = (DatePicker) endDateAndTimeView
					.findViewById(R.id.datePicker1);
			endDp.init(affirmEndCalendar.get(Calendar.YEAR), affirmEndCalendar
					.get(Calendar.MONTH), affirmEndCalendar.get(Calendar.DAY_OF_MONTH),
					getDateChangedListener(ENDTIME));
			
			 TimePicker endTp = (TimePicker)endDateAndTimeView.findViewById(R.id.timePicker1);
			 endTp.setIs24HourView(true);
			 endTp.setCurrentHour(affirmEndCalendar.get(Calendar.HOUR_OF_DAY));
			 int endMinut = t.minute;
			 endTp.setCurrentMinute(endMinut);
			 endTp.setOnTimeChangedListener(getTimeChangedListener(ENDTIME));
			 
			break;

		default:
			break;
		}
	}

	/**
	 * 加载Dialog
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);

		switch (id) {
		// The cases are STARTTIME and ENDTIME, since showDialog is called with
		// those values taken from the view tags. This runs once per id; later showings reuse the
		// dialog and onPrepareDialog reloads the pickers.
		case STARTTIME:
			// The inflated view is kept in a field so onPrepareDialog can find the same pickers on
			// later showings.
			startDateAndTimeView = factory.inflate(R.layout.date_time_dialog, null);

			DatePicker dp = (DatePicker) startDateAndTimeView
					.findViewById(R.id.datePicker1);
			dp.init(affirmStartCalendar.get(Calendar.YEAR), affirmStartCalendar
					.get(Calendar.MONTH), affirmStartCalendar
					.get(Calendar.DAY_OF_MONTH), getDateChangedListener(STARTTIME));
			
			TimePicker tp = (TimePicker) startDateAndTimeView
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			tp.setCurrentHour(affirmStartCalendar.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(affirmStartCalendar.get(Calendar.MINUTE));
			tp.setOnTimeChangedListener(getTimeChangedListener(STARTTIME));
			
			final DatePicker datePicker = dp;
			final TimePicker timePicker = tp;
			startDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_time).setTitle("设置活动开始时间")
					.setView(startDateAndTimeView).setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing focus lets a picker commit a value still being
									// typed, so its listener updates the Calendar before it is
									// read.
									datePicker.clearFocus();
									timePicker.clearFocus();
									setFormatTime(affirmStartCalendar, beginDateTx);
									
									if(affirmEndCalendar == null){
										affirmEndCalendar = Calendar.getInstance();
									}
									
									// The end time is moved to one hour after the start whenever
									// it is not more than an hour later, even if it is earlier;
									// e.g. start 10:00 and end 10:30 gives a difference of
									// 1,800,000 ms, so end becomes 11:00; end exactly 11:00 gives
									// 3,600,000, which is also reset to 11:00.
									if(affirmEndCalendar.getTimeInMillis() - affirmStartCalendar.getTimeInMillis() <= 60*60*1000){
										affirmEndCalendar.setTimeInMillis(affirmStartCalendar.getTimeInMillis() + 60*60*1000);
									}
									
									// The form stores dates in this pattern, and the cancel
									// buttons parse the same pattern back, so the two must stay
									// identical.
									Format s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
									form.setBeginDate(s.format(affirmStartCalendar.getTime()));	//设置表单
									
									setFormatTime(affirmEndCalendar, endDateTx);
									
									form.setEndDate(s.format(affirmEndCalendar.getTime()));	//设置表单
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel throws away the picker changes already written into
									// affirmStartCalendar by parsing the last confirmed begin date
									// from the form.
									affirmStartCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(form.getBeginDate(), new ParsePosition(0)));
								}
							}).create();
			
			dialog = startDialog;
		
			break;
		case ENDTIME:
			
			endDateAndTimeView = factory.inflate(R.layout.date_time_dialog, null);

			if(affirmEndCalendar == null){
				affirmEndCalendar = Calendar.getInstance();
				affirmEndCalendar.setTimeInMillis(affirmStartCalendar.getTimeInMillis() + 60*60*1000);
			}
			
			DatePicker endDp = (DatePicker) endDateAndTimeView
					.findViewById(R.id.datePicker1);
			endDp.init(affirmEndCalendar.get(Calendar.YEAR), affirmEndCalendar
					.get(Calendar.MONTH), affirmEndCalendar.get(Calendar.DAY_OF_MONTH),
					getDateChangedListener(ENDTIME));
			
			TimePicker endTp = (TimePicker)endDateAndTimeView.findViewById(R.id.timePicker1);
			endTp.setIs24HourView(true);
			endTp.setCurrentHour(affirmEndCalendar.get(Calendar.HOUR_OF_DAY));
			endTp.setCurrentMinute(affirmEndCalendar.get(Calendar.MINUTE));
			endTp.setOnTimeChangedListener(getTimeChangedListener(ENDTIME));
			
			final DatePicker endDatePicker = endDp;
			final TimePicker endTimePicker = endTp;
			
			endDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_time).setTitle("设置活动结束时间")
					.setView(endDateAndTimeView).setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									endDatePicker.clearFocus();
									endTimePicker.clearFocus();
									// Unlike the start dialog, confirming the end does not move
									// the other time; checkForm rejects an end that is earlier
									// than the start.
									setFormatTime(affirmEndCalendar, endDateTx);
									Format s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									form.setEndDate(s.format(affirmEndCalendar.getTime()));
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Restores affirmEndCalendar from the last confirmed end date
									// in the form, undoing the picker changes.
									affirmEndCalendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(form.getEndDate(), new ParsePosition(0)));
								}
							}).create();
			
			dialog = endDialog;
			
			break;
		}
		
		return dialog;
	}
	
	/**
	 * 更新视图
	 */
	private void updateView() {
		createContactTx.setText(details.getCreatorContact());
		createContactTx.clearFocus();
		createContactTx.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.0666, this, YaodaziUtil.Vertical);
		
		beginDateTx.setText(details.getBeginDate());
		beginDateTx.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.0666, this, YaodaziUtil.Vertical);
		endDateTx.setText(details.getEndDate());
		endDateTx.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.0666, this, YaodaziUtil.Vertical);
		descriptionTx.setText(details.getDetailDescription());
		
		final int height = YaodaziUtil.getPixbyPercent(0.0666, this, YaodaziUtil.Vertical);
		RadioGroup radioGroup =  (RadioGroup)findViewById(R.addActivity.activityType_group);
		final RadioButton privateRadioBtn = (RadioButton)findViewById(R.addActivity.privateRadio);
		
		privateRadioBtn.getLayoutParams().height = height;
		final RadioButton publicRadioBtn = (RadioButton)findViewById(R.addActivity.publicRadio);
		publicRadioBtn.getLayoutParams().height = height;
		
		// Type 0 is public and any other value is private; the checked button gets the light text
		// color.
		if(details.getType() == 0){
			publicRadioBtn.setTextColor(0xffe8e8e8);
			publicRadioBtn.setChecked(true);
		} else {
			privateRadioBtn.setTextColor(0xffe8e8e8);
			privateRadioBtn.setChecked(true);
		}
		
		// The listener is attached after the initial setChecked, so showing the stored type does
		// not run it; the form already holds that type from onCreate.
		radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.addActivity.publicRadio:
					form.setType(0);
					publicRadioBtn.setTextColor(0xffe8e8e8);
					privateRadioBtn.setTextColor(0xff5e5e5e);
					break;
				case R.addActivity.privateRadio:
					
					// Switching to private is allowed only while nobody has joined: Users then holds the creator alone.
					if(details.getUsers().size() <= 1){
						form.setType(1);
						privateRadioBtn.setTextColor(0xffe8e8e8);
						publicRadioBtn.setTextColor(0xff5e5e5e);
					} else {
						displayToast("已有搭友参加活动, 不能修改活动人物!");
						// Checking the public button makes the group call this listener again with
						// publicRadio, which sets type 0 and restores the colors.
						publicRadioBtn.setChecked(true);;
					}
					
					break;
				default:
					break;
				}
			}
		});
		
		getAddressTipTx = (TextView)findViewById(R.addActivity.getAddressTipTx);
		currPositionName_Tx = (TextView)findViewById(R.addActivity.currPositionName_Tx);
		currPositionName_Tx.getLayoutParams().height = YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical);
		currPositionName_Tx.setText(details.getPositionName());
		currPositionName_Tx.setVisibility(View.VISIBLE);
		getAddressTipTx.setText("点这里修改地理位置");
		
		// 设置地图大小
		mapWidth = YaodaziUtil.getPixbyPercent(1.0, this, YaodaziUtil.Horizontal);
		// Map height is 32% of the full screen width; e.g. a width of 480 px gives (int)153.6 =
		// 153 px.
		mapHeight = (int) (mapWidth * 0.32);
		mapImg = (ImageView) findViewById(R.addActivity.mapImg);
		mapImg.setScaleType(ScaleType.FIT_XY);
		mapImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", UpdateActivity.UPDATEACTIVITY);
				double lat = form.getLat();
				double lon = form.getLon();
				double baiduLat = form.getBaiduLat();
				double baiduLon = form.getBaiduLon();
				// A positive Baidu latitude is taken as proof that Baidu coordinates are stored;
				// otherwise the GCJ02 lat/lon are converted before they are passed on.
				if(baiduLat > 0){
					intent.putExtra("lat", baiduLat);
					intent.putExtra("lon", baiduLon);
				}
				else {
					// GeoPoint takes micro-degrees, e.g. 39.9 becomes 39,900,000; the result is
					// divided by 1e6 again below.
					GeoPoint geoPoint = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
					
					// geoPoint由GCJ02坐标转换到百度经纬度坐标系
					GeoPoint bdPoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(geoPoint));
					
					intent.putExtra("lat", bdPoint.getLatitudeE6()/1e6);
					intent.putExtra("lon", bdPoint.getLongitudeE6()/1e6);
				}
				
				intent.putExtra("addrStr", details.getPositionName());
				intent.putExtra("city", details.getCity());
				
				intent.setClass(UpdateActivity.this, AddActivityMap.class);
				startActivityForResult(intent, UpdateActivity.GETADDRESS);
			}
		});
		setAddrImg();
	}
	
	private void setAddrImg(){
		double lat = details.getLat();
		double lon = details.getLon();
		double baiduLat = details.getBaiduLat();
		double baiduLon = details.getBaiduLon();
		if(baiduLat > 0){
			lat = baiduLat;
			lon = baiduLon;
		} else {
			GeoPoint geoPoint = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			
			// geoPoint由GCJ02坐标转换到百度经纬度坐标系
			GeoPoint bdPoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(geoPoint));
			
			lat = bdPoint.getLatitudeE6()/1e6;
			lon = bdPoint.getLongitudeE6()/1e6;
		}
		
		// The static map URL puts longitude before latitude for both the centre and the marker,
		// uses zoom 18 and the width and height computed in updateView.
		final String url = UrlConnect.staticMapAddress + "?center="+ lon +","+ lat +"&zoom=18&width=" + mapWidth + "&height=" + mapHeight + "&markers="+ lon +"," + lat + "&markerStyles=l,%20,";
		
		// The image is fetched off the main thread and the bytes are posted to handler, which sets
		// them on mapImg.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] imgData = UrlWriter.getAddressImg(url);
				// A null or empty reply posts nothing, so the map view keeps whatever it showed
				// before.
				if (imgData != null && imgData.length > 0) {
					Message msg =  handler.obtainMessage();
					msg.what = SETADDRESSIMG;
					Bundle data = new Bundle();
					data.putByteArray("imgData", imgData);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 找出UI组件
	 */
	private void findView() {
		createContactTx = (EditText) findViewById(R.updateActivity.contact_et);
		
		beginDateTx = (TextView) findViewById(R.updateActivity.startTime_tx);
		endDateTx = (TextView) findViewById(R.updateActivity.endTime_tx);
		// The tags carry the dialog id that showDialogListener passes to showDialog.
		beginDateTx.setTag(STARTTIME);		//开始时间
		endDateTx.setTag(ENDTIME);			//结束时间
		
		beginDateTx.setOnClickListener(showDialogListener);
		endDateTx.setOnClickListener(showDialogListener);

		descriptionTx = (TextView) findViewById(R.updateActivity.description_tx);
		
		//提交按钮
		submitBtn = (Button) findViewById(R.updateActivity.submitBtn);
		submitBtn.setOnClickListener(sumbitListener);
		
		//处理头像框
		picbgLy = (LinearLayout) findViewById(R.updateActivity.imgLy);
		// The cover frame is sized from the screen width: height is 72.5% and padding 3.225% of
		// it; e.g. width 200 px gives height 145 and padding 6, and the description gets height
		// and right padding of 240.
		final int width = YaodaziUtil.getPixbyPercent(0.19375, this, YaodaziUtil.Horizontal);
		picbgLy.getLayoutParams().width = width;
		picbgLy.getLayoutParams().height = (int) (width * 0.725);

		final int bgPadding = (int) (width * 0.03225);
		picbgLy.setPadding(bgPadding, bgPadding, bgPadding, bgPadding);
		descriptionTx.getLayoutParams().height = (int) (width * 1.2);
		int rightPadding = (int) (width*1.2);
		descriptionTx.setPadding(5, 5, rightPadding, 5);
		
		//上传图片按钮
		picImg = (ImageView) findViewById(R.updateActivity.logoImg);
		picImg.setImageResource(R.drawable.pics_bg);
		// The remote logo is loaded only when details names an image other than a fixed default
		// address; otherwise the local pics_bg drawable stays.
		if(!"http://service.app.example/upload/pics_bg.png".equals(details.getLogoImage())) {
			setImage(details.getLogoImage(), picImg);
		}
		picImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = getCameraDialog();
				dialog.show();
			}
		});
		
	}
	
	/**
	 * 日期控件回调接口
	 * @param dateType 表示开始时间/结束时间
	 */
	private DatePicker.OnDateChangedListener getDateChangedListener(final int dateType){
		// dateType is captured so one listener class can write to either Calendar.
		return new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				switch (dateType) {
				case STARTTIME:
					// The listeners write straight into the shared calendars while the user
					// scrolls. Confirm copies them to the text view and form; cancel sets them
					// back to the form's time.
					affirmStartCalendar.set(year, monthOfYear, dayOfMonth);
					break;
				case ENDTIME:
					affirmEndCalendar.set(year, monthOfYear, dayOfMonth);
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 时间控件回调接口
	 * @param timeType 表示开始时间/结束时间
	 */
	private TimePicker.OnTimeChangedListener getTimeChangedListener(final int timeType){
		return new OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				switch (timeType) {
				case STARTTIME:
					// Only hour and minute change; date and seconds stay as they were.
					affirmStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					affirmStartCalendar.set(Calendar.MINUTE, minute);
					break;
				case ENDTIME:
					affirmEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					affirmEndCalendar.set(Calendar.MINUTE, minute);
					break;

				default:
					break;
				}
			}
		};
	}
	
	private OnClickListener showDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in findView is unboxed to the dialog id, STARTTIME or ENDTIME.
			showDialog((Integer) v.getTag());
		}
	};
	
	/**
	 * 把格式化后的日期显示到TextView
	 * @param cal
	 * @param tx
	 */
	private void setFormatTime(Calendar cal, TextView tx){
		
		StringBuffer sb = new StringBuffer();
		
		Date date = new Date(cal.getTimeInMillis());
		
		// A three-letter year pattern still prints the full year in SimpleDateFormat, because only
		// exactly two letters shorten it; the text is the date, the WEEK name for the Calendar's
		// weekday, then HH:mm.
		SimpleDateFormat formatDate = new SimpleDateFormat( "yyy-MM-dd");
		String strDate = formatDate.format(date);
		SimpleDateFormat formatTime = new SimpleDateFormat( "HH:mm");
		String strTime = formatTime.format(date);
		
		sb.append(strDate+" ");
		sb.append(WEEK[cal.get(Calendar.DAY_OF_WEEK)]+" ");
		sb.append(strTime);
		
		tx.setText(sb.toString());
	}
	
	/**
	 * 发送
	 */
	View.OnClickListener sumbitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Times, type, location and logo name are already in the form; only the contact and
			// description are taken from the views here.
			if(checkForm()){
				String contact = createContactTx.getText().toString();
				String description = descriptionTx.getText().toString();
				form.setActivityId(details.getActivityId());
				form.setCreatorContact(contact);
				form.setDetailDescription(description);
				executeCommunicationTask(new UpdateActivityRemoteTask(UpdateActivity.this, form));
			}
		}
	};
	
	private boolean checkForm() {
		boolean pass = false;
		
		String description = descriptionTx.getText().toString();
		
		int len = 0;
		try {
			// Length is counted in GBK bytes, where a Chinese character takes 2 bytes and ASCII 1,
			// so the 140 limit allows 70 Chinese characters or 140 ASCII ones.
			byte[] mtext = description.getBytes("GBK");
			len = mtext.length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The checks run in this order and only the first failure is shown as a toast; pass
		// becomes true only when none fails.
		if (createContactTx.getText().toString().trim().equals("")) {
			displayToast("请填写联系方式!");
		} else if (descriptionTx.getText().toString().equals("")) {
			displayToast("活动介绍不能为空!");
		} else if (affirmEndCalendar.getTimeInMillis() < affirmStartCalendar.getTimeInMillis()) {
			displayToast("活动结束时间不能早于活动开始时间!");
		} else if (affirmEndCalendar.getTimeInMillis() < System.currentTimeMillis()) {
			displayToast("结束时间不能早于当前时间!");
		} else if (affirmStartCalendar.getTimeInMillis() - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 30l) {
			displayToast("只能发起一个月以内的活动!");
		} else if (len > 140) {
			displayToast("活动介绍最多只能70个字!");
		} else {
			pass = true;
		}
		
		return pass;
	}
	
	private Dialog getCameraDialog(){
		// Built once and kept; later taps reuse the same dialog and listeners.
		if(cameraDialog == null){
			LinearLayout cameraView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cameradialog, null);
			TextView textView = (TextView)cameraView.findViewById(R.cameradialog.activity_cover_tv);
			textView.setText("上传/修改  活动图片封面");
			textView.setVisibility(View.VISIBLE);
			cameraDialog = new Dialog(this, R.style.dialog); //创建Dialog实例，并指定Style   
			cameraDialog.setContentView(cameraView); //设置Dailog 容器视图
			Button cameraBtn = (Button)cameraView.findViewById(R.camera.cameraBtn);
			cameraBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to a fixed temp.jpg; the CAMERA case of
					// onActivityResult reads this same path, so the two must match.
					File path = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/");
					if(!path.exists()){
						path.mkdirs(); 
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(path, "temp.jpg")));
					
					startActivityForResult(intent, CAMERA);
					cameraDialog.dismiss();
				}
			});
			
			
			Button sdpicBtn = (Button)cameraView.findViewById(R.camera.sdpicBtn);
			sdpicBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
					intent.addCategory(Intent.CATEGORY_OPENABLE);  
					// The picker is asked for JPEG images only.
					intent.setType("image/jpeg");
					startActivityForResult(intent, SDPIC);
					cameraDialog.dismiss();
				}
			});
			
			Button cancelBtn = (Button)cameraView.findViewById(R.camera.cancelBtn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cameraDialog.dismiss();
				}
			});
			cameraDialog.getWindow().setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = cameraDialog.getWindow().getAttributes();  //获取对话框当前的参数值   
			// The dialog window is made as wide as the screen.
			p.width = YaodaziUtil.getPixbyPercent(1.0, this, YaodaziUtil.Horizontal);    //宽度设置  
			cameraDialog.getWindow().setAttributes(p);     //设置生效  
		}
		
		return cameraDialog;
	}
	
	/**
	 * 处理拍照/SD卡图片选择/地址选择的结果数据
	 */
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// Any result other than RESULT_OK, such as the user backing out, is ignored for every
		// request code.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CAMERA:
				File path = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/");
				File picture = new File(path, "temp.jpg"); // 大图,用来传图
				try {
					FileInputStream picIS = new FileInputStream(picture);
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					// The photo is decoded subsampled to reduce memory, then compressed to JPEG at
					// quality 50 for the preview and upload.
					opt.inSampleSize = 6;	// 压缩比例
					
					Bitmap btp = BitmapFactory.decodeStream(picIS, null, opt);
					picIS.close();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					btp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
					
					picImg.setImageBitmap(btp);
					
					Message message = new Message();
					message.what = PREVIEW;
					Bundle bundle = new Bundle();
					bundle.putByteArray("prebytes", stream.toByteArray());
					message.setData(bundle);
					// handlerPre opens PicPreViewer with these bytes; its reply comes back under
					// PREVIEW.
					handlerPre.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					displayToast("读取照片失败!");
				}
				break;
			case SDPIC:
				ContentResolver resolver = getContentResolver();
				//照片的原始资源地址
				Uri originalUri = data.getData();        
				try {
					//使用ContentProvider通过URI获取原始图片
					InputStream is = resolver.openInputStream(originalUri);

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// The first pass fills only outWidth and outHeight without allocating pixels.
					opt.inJustDecodeBounds = true;
					
					// 只解码边界, 用来取得图片宽度以计算压缩比例
					Bitmap bt = BitmapFactory.decodeStream(is, null ,opt);
					is.close();
					int twidth = opt.outWidth;
					// The sample factor is the width divided by 640; e.g. 2560 px gives 4, while
					// 500 px gives 0, which is raised to 1 below.
					int be = twidth / 640;

					if (be <= 0)
						be = 1;
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inJustDecodeBounds = false;
					options2.inSampleSize = be;
					// The stream is opened again because the first decode used up the first one.
					InputStream is2 = resolver.openInputStream(originalUri); 
					Bitmap btp2 = BitmapFactory.decodeStream(is2, null, options2);
					is2.close();
					btp2.compress(Bitmap.CompressFormat.JPEG, 50, bs);
					picImg.setImageBitmap(btp2);
					
					Message message = new Message();
					message.what = PREVIEW;
					Bundle bundle = new Bundle();
					bundle.putByteArray("prebytes", bs.toByteArray());
					message.setData(bundle);
					handlerPre.sendMessage(message);
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				break;
			case PREVIEW:
				// The bytes returned by PicPreViewer are shown and uploaded; the upload reply
				// arrives in handleCommunicationMessage as "uploadImage".
				byte [] uploadImgData =  data.getByteArrayExtra("prebytes");

				picImg.setImageBitmap(Bytes2Bimap(uploadImgData));
				executeCommunicationTask(new UploadImageRemoteTask(this, uploadImgData), false);
				break;
			case UpdateActivity.GETADDRESS:
				// The map picker returns Baidu coordinates, stored as they are; a missing value
				// becomes 0.
				double lat = data.getDoubleExtra("lat", 0);
				double lon = data.getDoubleExtra("lon", 0);
				form.setBaiduLat(lat);
				form.setBaiduLon(lon);

				// 百度坐标转谷歌坐标
				
				double googleLon = lon - 0.0064;
				double googleLat = lat - 0.00636;
				
				form.setLat(googleLat);
				form.setLon(googleLon);
				
				String addrStr = data.getStringExtra("address");
				
				form.setPositionName(addrStr);
				
				String city = data.getStringExtra("city");
				// The city is overwritten only when the picker returns one, so the previous city
				// is kept otherwise.
				if(city != null){
					form.setCity(city);
				}
				currPositionName_Tx.setText(data.getStringExtra("address"));
				currPositionName_Tx.setVisibility(View.VISIBLE);
				
				// Unlike setAddrImg, this map uses zoom 16 and a fixed size of 480 by 200, centred
				// on the returned Baidu coordinates.
				final String url = UrlConnect.staticMapAddress + "?center="+ lon +","+ lat +"&zoom=16&width=480&height=200&markers="+ lon +"," + lat + "&markerStyles=l,%20,";
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						byte[] imgData = UrlWriter.getAddressImg(url);
						if (imgData != null && imgData.length > 0) {
							Message msg =  handler.obtainMessage();
							msg.what = SETADDRESSIMG;
							Bundle data = new Bundle();
							data.putByteArray("imgData", imgData);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
				}).start();
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Forwards the message bundle, which holds the compressed bytes under "prebytes", to
	 * PicPreViewer with request code PREVIEW.
	 */
	Handler handlerPre = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Intent intent = new Intent();
			intent.setClass(UpdateActivity.this, PicPreViewer.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, PREVIEW);	
		};
	};
	
	/**
	 * An empty array gives null, which leaves the cover image view empty.
	 */
	private Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
}
