/*
 * Collects a new activity and submits it. A single form object is filled in piecemeal as the user
 * picks times, a place, invited friends and a cover picture; the submit listener then copies in
 * the text fields and radio choices, validates them and sends the form through
 * AddActivityRemoteTask. Sub-screens for the map picker, friend list, camera, gallery and picture
 * preview are started for a result, and their answers arrive in onActivityResult keyed by the
 * request-code constants. Server replies come back through handleCommunicationMessage. When the
 * screen is opened from StartOrFindActivity, both the top-left button and Back lead to
 * MainActivity.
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
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.AddActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.form.AddActivityForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 发起活动。Started by MainActivity (no extras), StartOrFindActivity ("startOrFind") and
 * ActivityMap ("address", "city", "Lat", "Lon" in Baidu degrees).
 */
public class AddActivity extends BaseActivity {

	/**
	 * Created once in onCreate. setTimes, setPosition, the upload reply and the submit listener
	 * each write their own fields, so the request carries whatever each of them stored last.
	 */
	private AddActivityForm form;
	/**
	 * Holds "startOrFind" only when launched from StartOrFindActivity, and null otherwise; it
	 * decides where Back goes and is passed on to DetailsActivity.
	 */
	private String startOrFind;

	private EditText activityNameEt;
	private EditText descriptionEt;
	private EditText createContactEt;		//组织者联系方式
	private RadioGroup optionGroup;		//活动类别
	private RadioGroup typeGroup;			//公开/私密
	private TextView beginDateTx;
	private TextView endDateTx;
	private ImageView picImg;
	private TextView getAddressTipTx;
	private TextView currPositionName_Tx;
	private TextView linkInfoTx;

	/**
	 * These only tell showDateTimeDialog which calendar to edit, so sharing the value 1 with
	 * CAMERA does not clash.
	 */
	private final int STARTTIME = 0;
	private final int ENDTIME = 1;

	// 拍照用的
	private Dialog cameraDialog;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each one
	 * must be distinct.
	 */
	private final int CAMERA = 1;
	private final int SDPIC = 2;
	private final int LINKER = 3;
	private final int PREVIEW = 4;
	private final int GETADDRESS = 5;

	// 设置活动起始时间
	private Calendar affirmStartCalendar;
	// 设置活动结束时间
	private Calendar affirmEndCalendar;

	// 邀请的好友及邀请人的真实姓名
	private ArrayList<Linker> linkedList;
	/**
	 * Read from preferences at start, replaced by whatever FriendsActivity returns, and sent as
	 * the inviter name.
	 */
	private String realName;

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is an unused
	 * placeholder and WEEK[1] is Sunday.
	 */
	private final String WEEK[] = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 处理远程请求的结果
	 */
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle = message.getData();
		// The "request" string names the remote task whose reply this is.
		String request = bundle.getString("request");
		if ("addActivity".equals(request)) {
			// 通知主界面刷新活动列表
			Intent refresh = new Intent();
			refresh.setAction(MainActivity.REFRESHACTIVITY);
			// The broadcast lets MainActivity reload its activity list while this screen is
			// replaced by the details screen.
			sendBroadcast(refresh);

			Intent intent = new Intent();
			intent.setClass(AddActivity.this, DetailsActivity.class);
			intent.putExtra("activityId", bundle.getInt("activityId"));
			if ("startOrFind".equals(startOrFind)) {
				intent.putExtra("startOrFind", "startOrFind");
			}
			startActivity(intent);
			// Finishing removes the form from the back stack, so Back from the details screen does
			// not reopen it.
			finish();
		} else if ("uploadImage".equals(request)) {
			// 取得图片名,并存入表单
			if (bundle.getBoolean("uploadSuccess")) {
				// Until this reply arrives, the form's logo field stays as it was; a submit before
				// it, or after a failed upload, goes out without the new name.
				form.setLogoImage(bundle.getString("imageName"));
			} else {
				displayToast("上传图片失败!");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_activity);

		Intent intent = getIntent();
		startOrFind = intent.getStringExtra("startOrFind");
		// realName falls back to an empty string when none is stored.
		realName = getSharedPreferences("YAODAZI_Preferences", MODE_PRIVATE).getString("realName", "");

		form = new AddActivityForm();
		// findView has to run before setTimes and setPosition, because they write into the
		// TextViews it looks up.
		findView();

		// 活动默认一小时后开始, 持续一小时
		affirmStartCalendar = Calendar.getInstance();
		affirmStartCalendar.add(Calendar.HOUR_OF_DAY, 1);
		affirmEndCalendar = Calendar.getInstance();
		// End is derived from start's milliseconds, so the two are exactly one hour apart; for
		// example, opening at 14:20 gives 15:20 to 16:20.
		affirmEndCalendar.setTimeInMillis(affirmStartCalendar.getTimeInMillis() + 60*60*1000);
		setTimes();

		// 从活动地图进入时带有地点, Lat/Lon为百度坐标
		if (intent.getStringExtra("address") != null) {
			// This route uses capitalised "Lat"/"Lon", while the map picker's result uses
			// lowercase "lat"/"lon".
			setPosition(intent.getDoubleExtra("Lat", 0), intent.getDoubleExtra("Lon", 0),
					intent.getStringExtra("address"), intent.getStringExtra("city"));
		}

		// 从StartOrFindActivity进入时, 返回到主界面
		if ("startOrFind".equals(startOrFind)) {
			// leftBtn comes from the base class, and its listener is replaced only on this launch
			// route.
			leftBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					backToMain();
				}
			});
		}
	}

	/**
	 * 找出UI组件
	 */
	private void findView() {
		activityNameEt = (EditText) findViewById(R.addActivity.activity_name_et);
		descriptionEt = (EditText) findViewById(R.addActivity.description_et);
		createContactEt = (EditText) findViewById(R.addActivity.mobile_et);
		// Prefilled with the mobile number of the member held by UrlConnect; the user can
		// overwrite it.
		createContactEt.setText(UrlConnect.getMember().getMobile());
		optionGroup = (RadioGroup) findViewById(R.addActivity.option_group);
		typeGroup = (RadioGroup) findViewById(R.addActivity.activityType_group);

		beginDateTx = (TextView) findViewById(R.addActivity.startTime_tx);
		endDateTx = (TextView) findViewById(R.addActivity.endTime_tx);
		beginDateTx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(STARTTIME);
			}
		});
		endDateTx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(ENDTIME);
			}
		});

		//上传图片按钮
		picImg = (ImageView) findViewById(R.addActivity.activityPicImg);
		picImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCameraDialog builds the dialog on first use and reuses it on later taps.
				getCameraDialog().show();
			}
		});

		getAddressTipTx = (TextView) findViewById(R.addActivity.getAddressTipTx);
		currPositionName_Tx = (TextView) findViewById(R.addActivity.currPositionName_Tx);
		ImageView mapImg = (ImageView) findViewById(R.addActivity.mapImg);
		mapImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 0表示从添加活动进入
				intent.putExtra("from", 0);
				intent.setClass(AddActivity.this, AddActivityMap.class);
				// The chosen place comes back under GETADDRESS as "lat", "lon", "address" and
				// "city".
				startActivityForResult(intent, GETADDRESS);
			}
		});

		//邀请好友
		linkInfoTx = (TextView) findViewById(R.addActivity.addLinkLyinfo_tx);
		Button loadcontactBtn = (Button) findViewById(R.addActivity.loadcontactBtn);
		loadcontactBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddActivity.this, FriendsActivity.class);
				// Passes the current invite list, which stays null until friends are first picked,
				// along with both names; the updated list returns under LINKER.
				intent.putParcelableArrayListExtra("linkedList", linkedList);
				intent.putExtra("realName", realName);
				intent.putExtra("activityName", activityNameEt.getText().toString());
				startActivityForResult(intent, LINKER);
			}
		});

		//提交按钮
		Button submitBtn = (Button) findViewById(R.addActivity.addActivityBtn);
		submitBtn.setOnClickListener(sumbitListener);
	}

	/**
	 * 设置开始/结束时间的对话框, 确认时读取控件上的时间
	 */
	private void showDateTimeDialog(final int dateType) {
		// This is a reference to one of the two fields, so confirming writes straight into
		// affirmStartCalendar or affirmEndCalendar.
		final Calendar calendar = dateType == STARTTIME ? affirmStartCalendar : affirmEndCalendar;
		View dateAndTimeView = LayoutInflater.from(this).inflate(R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) dateAndTimeView.findViewById(R.id.datePicker1);
		// The pickers are seeded from the calendar; with no listener, their values are only read
		// on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = (TimePicker) dateAndTimeView.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_dialog_time)
				.setTitle(dateType == STARTTIME ? "设置活动开始时间" : "设置活动结束时间")
				.setView(dateAndTimeView).setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// clearFocus commits a value still being typed into a picker's
								// text field before it is read.
								datePicker.clearFocus();
								timePicker.clearFocus();
								// This set call leaves seconds and milliseconds untouched, so they
								// carry over from when the calendar was created.
								calendar.set(datePicker.getYear(), datePicker.getMonth(),
										datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
										timePicker.getCurrentMinute());
								// 结束时间至少在开始时间一小时之后
								if (dateType == STARTTIME && affirmEndCalendar.getTimeInMillis()
										- affirmStartCalendar.getTimeInMillis() <= 60*60*1000) {
									// This only happens when the start is edited; for example,
									// moving the start to 18:00 while the end is 18:30 pushes the
									// end to 19:00. Edits to the end are checked later in
									// checkForm.
									affirmEndCalendar.setTimeInMillis(affirmStartCalendar.getTimeInMillis() + 60*60*1000);
								}
								setTimes();
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 把时间显示到TextView并存入表单
	 */
	private void setTimes() {
		// The form gets full "yyyy-MM-dd HH:mm:ss" strings, while the TextViews get the shorter
		// display from setFormatTime.
		Format s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		form.setBeginDate(s.format(affirmStartCalendar.getTime()));	//设置表单
		form.setEndDate(s.format(affirmEndCalendar.getTime()));
		setFormatTime(affirmStartCalendar, beginDateTx);
		setFormatTime(affirmEndCalendar, endDateTx);
	}

	/**
	 * 把格式化后的日期显示到TextView
	 */
	private void setFormatTime(Calendar cal, TextView tx) {
		Date date = new Date(cal.getTimeInMillis());
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		// The text shows the date, the weekday name and hour:minute, for example "… 星期一 15:20".
		tx.setText(formatDate.format(date) + " " + WEEK[cal.get(Calendar.DAY_OF_WEEK)] + " " + formatTime.format(date));
	}

	/**
	 * 设置活动地点
	 * @param lat 百度纬度
	 * @param lon 百度经度
	 */
	private void setPosition(double lat, double lon, String address, String city) {
		// The Baidu values are stored as given; lat and lon get fixed offsets subtracted, so lat
		// 39.9 becomes 39.89364.
		form.setBaiduLat(lat);
		form.setBaiduLon(lon);
		// 百度坐标转谷歌坐标
		form.setLat(lat - 0.00636);
		form.setLon(lon - 0.0064);
		form.setPositionName(address);
		// A pick without a city keeps any city stored earlier.
		if (city != null) {
			form.setCity(city);
		}
		currPositionName_Tx.setText(address);
		currPositionName_Tx.setVisibility(View.VISIBLE);
		getAddressTipTx.setText("点这里修改地理位置");
	}

	/**
	 * 发送
	 */
	View.OnClickListener sumbitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is sent unless checkForm passes; otherwise it has already shown a toast for
			// the first rule that failed.
			if (checkForm()) {
				form.setCreator(UrlConnect.getMember().getId());
				form.setActivityName(activityNameEt.getText().toString());
				form.setDetailDescription(descriptionEt.getText().toString());
				form.setCreatorContact(createContactEt.getText().toString());
				// 类别: 1聚会 2运动 3兴趣 4娱乐
				switch (optionGroup.getCheckedRadioButtonId()) {
				case R.addActivity.sportRadio:
					form.setCategoryId(2);
					break;
				case R.addActivity.interestRadio:
					form.setCategoryId(3);
					break;
				case R.addActivity.amuseRadio:
					form.setCategoryId(4);
					break;
				default:
					form.setCategoryId(1);
					break;
				}
				// 0公开 1私密
				form.setType(typeGroup.getCheckedRadioButtonId() == R.addActivity.privateRadio ? 1 : 0);
				// linkedList may still be null if no friends were picked.
				form.setInviteUsers(linkedList);
				form.setInviterName(realName);
				// The reply comes back to handleCommunicationMessage as "addActivity".
				executeCommunicationTask(new AddActivityRemoteTask(AddActivity.this, form));
			}
		}
	};

	private boolean checkForm() {
		boolean pass = false;

		String description = descriptionEt.getText().toString();

		int len = 0;
		try {
			// Length is counted in GBK bytes: a Chinese character takes 2 and an ASCII character
			// 1, so 70 Chinese characters (140 bytes) pass and 71 (142) fail. If GBK is
			// unavailable, len stays 0 and the limit is skipped.
			byte[] mtext = description.getBytes("GBK");
			len = mtext.length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The rules are checked in order, and only the first failure is reported.
		if (createContactEt.getText().toString().trim().equals("")) {
			displayToast("请填写联系方式!");
		} else if (description.equals("")) {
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

	private Dialog getCameraDialog() {
		if (cameraDialog == null) {
			LinearLayout cameraView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cameradialog, null);
			TextView textView = (TextView) cameraView.findViewById(R.cameradialog.activity_cover_tv);
			textView.setText("上传活动图片封面");
			textView.setVisibility(View.VISIBLE);
			cameraDialog = new Dialog(this, R.style.dialog);
			cameraDialog.setContentView(cameraView);
			Button cameraBtn = (Button) cameraView.findViewById(R.camera.cameraBtn);
			cameraBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Every capture overwrites the same temp.jpg, and the CAMERA branch of
					// onActivityResult reads that same path.
					File path = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
					if (!path.exists()) {
						path.mkdirs();
					}
					// With EXTRA_OUTPUT the camera writes the full image to the file, so the
					// CAMERA case ignores the returned data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "temp.jpg")));
					startActivityForResult(intent, CAMERA);
					cameraDialog.dismiss();
				}
			});

			Button sdpicBtn = (Button) cameraView.findViewById(R.camera.sdpicBtn);
			sdpicBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/jpeg");
					startActivityForResult(intent, SDPIC);
					cameraDialog.dismiss();
				}
			});

			Button cancelBtn = (Button) cameraView.findViewById(R.camera.cancelBtn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraDialog.dismiss();
				}
			});
			cameraDialog.getWindow().setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = cameraDialog.getWindow().getAttributes();
			// The dialog's width is set to the full screen width.
			p.width = YaodaziUtil.getPixbyPercent(1.0, this, YaodaziUtil.Horizontal);
			cameraDialog.getWindow().setAttributes(p);
		}

		return cameraDialog;
	}

	/**
	 * 处理拍照/SD卡图片选择/预览/地址选择/好友选择的结果数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, so data is only read after RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA:
				File picture = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/", "temp.jpg");
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 6;	// 压缩比例
					// inSampleSize 6 asks the decoder for roughly one sixth of the width and
					// height (it may round to a power of two), so a 3000x4000 photo comes out near
					// 500x666.
					showPreview(BitmapFactory.decodeStream(new FileInputStream(picture), null, opt));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case SDPIC:
				ContentResolver resolver = getContentResolver();
				//照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 只解码边界, 用来取得图片宽度以计算压缩比例
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, opt);
					// For example, 1920 px wide gives be = 3, while 500 px gives 0, which becomes
					// 1 (full size).
					int be = opt.outWidth / 640;
					// A fresh Options object clears inJustDecodeBounds so the second decode
					// returns pixels, and the stream is reopened because the first pass consumed
					// it.
					opt = new BitmapFactory.Options();
					opt.inSampleSize = be > 0 ? be : 1;
					showPreview(BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, opt));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case PREVIEW:
				byte[] uploadImgData = data.getByteArrayExtra("prebytes");
				// The returned preview bytes are shown at once and uploaded in the background.
				picImg.setImageBitmap(BitmapFactory.decodeByteArray(uploadImgData, 0, uploadImgData.length));
				// 图片名在"uploadImage"的回复中存入表单
				executeCommunicationTask(new UploadImageRemoteTask(this, uploadImgData), false);
				break;
			case GETADDRESS:
				setPosition(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0),
						data.getStringExtra("address"), data.getStringExtra("city"));
				break;
			case LINKER:
				// The returned list replaces the old one entirely.
				linkedList = data.getParcelableArrayListExtra("linkedList");
				realName = data.getStringExtra("realName");
				StringBuffer sb = new StringBuffer();
				for (Linker linker : linkedList) {
					// The prefix goes only before the first name, while sb is still empty, so
					// friends A and B give "已邀请: A、B".
					sb.append(sb.length() > 0 ? "、" : "已邀请: ").append(linker.getContactName());
				}
				linkInfoTx.setText(sb.length() > 0 ? sb.toString() : "还没有邀请好友");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 压缩图片后交给PicPreViewer预览
	 */
	private void showPreview(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 50 JPEG keeps the bytes carried in the Intent extra small.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		Intent intent = new Intent();
		intent.setClass(AddActivity.this, PicPreViewer.class);
		intent.putExtra("prebytes", stream.toByteArray());
		intent.putExtra("AddActivity", "AddActivity");
		startActivityForResult(intent, PREVIEW);
	}

	private void backToMain() {
		Intent intent = new Intent();
		intent.putExtra("startOrFind", "startOrFind");
		intent.setClass(AddActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press is handled here; held repeats and other launch
		// routes fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && "startOrFind".equals(startOrFind)) {
			backToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
