/*
 * Shows one event's details to the signed-in member and drives the actions open to them: joining,
 * quitting, marking interest, cancelling, editing, inviting contacts and uploading photos.
 * onCreate, onResume and the update broadcast each send a fetch task. Its reply, like every other
 * remote task's reply, arrives in handleCommunicationMessage keyed by its "request" string, which
 * updates the shared details object and calls updateView to redraw. Joiners are reordered into
 * joinerUsers and paged six per grid, and onTouchEvent fills later pages only as the user swipes
 * to them. A photo upload runs from the camera or gallery through onActivityResult and a preview
 * screen, then two chained upload tasks.
 */
package com.zenmedor.yaodazi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.AddFavoriteRemoteTask;
import com.zenmedor.yaodazi.activity.remote.CancelActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.GetActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.InviteFriendRemoteTask;
import com.zenmedor.yaodazi.activity.remote.JoinActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.QuitActivityRemoteTask;
import com.zenmedor.yaodazi.activity.remote.RemoveFavoriteRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadActivityImageRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.alarm.AlarmHelper;
import com.zenmedor.yaodazi.base.MobileError;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityDetails;
import com.zenmedor.yaodazi.entity.ActivityUser;
import com.zenmedor.yaodazi.entity.Inviter;
import com.zenmedor.yaodazi.entity.Linker;
import com.zenmedor.yaodazi.entity.form.ActivityActionForm;
import com.zenmedor.yaodazi.entity.form.ActivityDetailsForm;
import com.zenmedor.yaodazi.entity.form.InviteFriendForm;
import com.zenmedor.yaodazi.entity.form.ReadMessageForm;
import com.zenmedor.yaodazi.entity.form.UploadActivityImageForm;
import com.zenmedor.yaodazi.widget.ScrollLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * leftBtn, navrRightLayout, tracker, the toast helpers and the executeCommunicationTask variants
 * used below are inherited from BaseActivity.
 */
public class DetailsActivity extends BaseActivity {

	private ScrollLayout scrollLayout;
	private ViewFlipper flipper;
	private Dialog callDialog;
	private Dialog cameraDialog;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so the values
	 * 0, 1, 2, 3, 4 and 10 must stay distinct.
	 */
	private static final int UPDATE_REQUEST = 0;
	public static final int ADDLINKER = 10;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private ActivityDetails details;//详情信息
	private List<ActivityUser> joinerUsers;//参加者信息
	/**
	 * Invitations already sent for this event; replaced by AddLinkerActivity's result and extended
	 * after a successful inviteFriend reply.
	 */
	private ArrayList<Inviter> inviters;
	private int activityId;
	private final int CAMERA = 1;
	private final int SDPIC = 2;
	public static final int PHOTORESOULT = 3;
	private final int PREVIEW = 4;
	private boolean isJoin=false;//是否参加
	private boolean isCreate=false;//是否主持人
	private boolean isBegin=false;//活动是否开始
	/**
	 * Title colour per category id: index 0 is fully transparent and 1 to 4 are ARGB colours, so
	 * updateView throws for a category outside 0 to 4.
	 */
	private int [] categoryColor = {0x0,0xffed9100,0xff00aba9,0xff8cbf26,0xffdb0082};
	private UpdateViewReceiver receiver;//更新详情页面的广播接收者，收到该广播后再次查询详情
	/**
	 * Number of six-user pages in joinerUsers, rounded up; recomputed on each successful fetch.
	 */
	private int mTotalPageCount = 0;
	/**
	 * mPageIndex is the number of pages of joinerUsers already filled, starting at 1. mCurScreen
	 * holds the screen last reported by ScrollLayout.
	 */
	private int mPageIndex = 1, mCurScreen = 1;// mPageIndex和mCurScreen记录滑动到第几页
	/**
	 * Launch-source markers from the Intent; when either holds its expected literal, back
	 * navigation restarts MainActivity instead of only finishing.
	 */
	private String startOrFind = "";
	private String messageService = "";
	/**
	 * Id of the notification message that opened this screen, or -1; only positive ids are marked
	 * read.
	 */
	private int messageId = -1;
	private boolean firstGetDetails = true;//是否第一次获取详情，之后在onResume()中刷新
	private String mainActivity = "";//来源页面标志
	private String Hudong_IsJoin;//互动是否参加的标志
	private String createMobile = "";
	/**
	 * Contacts picked in AddLinkerActivity that are about to be invited; emptied after a
	 * successful invite so the next pick starts empty.
	 */
	private ArrayList<Linker> linkerList;
	/**
	 * Inviter's display name, first from preferences and then as returned by AddLinkerActivity; it
	 * is sent with each invitation.
	 */
	private String realName ;
	private LinearLayout detailsLy;
	private TextView error_tx;
	private LinearLayout errorLy;
	private Button refreshBtn;
	// 弹出图片预览
	Handler handlerPre = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bu = msg.getData();
			Intent intent = new Intent();
			intent.setClass(DetailsActivity.this, PicPreViewer.class);
			intent.putExtras(bu);
			startActivityForResult(intent, PREVIEW);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty string when no name was stored.
		SharedPreferences shared = getSharedPreferences("YAODAZI_Preferences", MODE_PRIVATE);
		realName = shared.getString("realName", "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Hudong_IsJoin = bundle.getString("isJoin");
			mainActivity = bundle.getString("MainActivity");
		}
		setContentView(R.layout.activity_details);

		detailsLy=(LinearLayout)findViewById(R.activitydetails.detailsLy);
		// Both the details panel and the error panel start hidden; the first fetch reply decides
		// which one appears.
		detailsLy.setVisibility(View.GONE);
		
		// Side margin for the refresh button, 34/160 of the horizontal measure, applied left and
		// right.
		int px = YaodaziUtil.getPixbyPercent(34/160.0, this, YaodaziUtil.Horizontal);
		
		errorLy=(LinearLayout)findViewById(R.activitydetails.errorLy);
		errorLy.setVisibility(View.GONE);
		
		error_tx=(TextView)findViewById(R.activitydetails.error_tx);
		error_tx.setText("唉哟, 活动出错了   >﹏<");
		
		refreshBtn = (Button)findViewById(R.activitydetails.refreshBtn);
		((LinearLayout.LayoutParams)refreshBtn.getLayoutParams()).leftMargin = px;
		((LinearLayout.LayoutParams)refreshBtn.getLayoutParams()).rightMargin = px;
		
		// The error panel's button asks MainActivity to reload its list and closes this screen,
		// since the event cannot be shown.
		refreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.zenmedor.yaodazi.MainActivity.refresh");//此广播为接收MainActivity刷新活动的广播
				sendBroadcast(intent);
				finish();
			}
		});
		
		scrollLayout = (ScrollLayout) findViewById(R.activitydetails.scrolllayout);
		ScrollView scrollView = (ScrollView)findViewById(R.activitydetails.scrollView);
		scrollLayout.setScrollView(scrollView);
		
		Intent intent = getIntent();
		// -1 when the extra is absent; the fetch below is still sent with that id.
		activityId = intent.getIntExtra("activityId", -1);
		startOrFind = intent.getStringExtra("startOrFind");
		messageService = intent.getStringExtra("MessageService");
		messageId = intent.getIntExtra("messageId", -1);
		
		if ("startOrFind".equals(startOrFind) || "MessageService".equals(messageService)) {
			//如果来自"startOrFind"onClick事件，设置点击返回按钮回到MainActivity的StartOrFind页面
			//如果来自MessageService通知messageBar，设置点击返回按钮回到MainActivity
			if ("MessageService".equals(messageService) && messageId > 0) {
				// A notification launch carries its message id; it is marked read on a worker
				// thread so the request does not block the UI thread, and a failure is only
				// logged.
				final ReadMessageForm form = new ReadMessageForm();
				form.setMessageId(messageId);
				new Thread(new Runnable() {
					public void run() {
						try {
							// 建立读取消息
							UrlConnect.readMessage(form);
						} catch (MobileError e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// Replaces the inherited back button's handler: restart MainActivity, passing the
			// startOrFind flag when present so it opens on that page, then finish.
			leftBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if ("startOrFind".equals(startOrFind)) {
						intent.putExtra("startOrFind", "startOrFind");
					}
					intent.setClass(DetailsActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		
		ActivityDetailsForm form = new ActivityDetailsForm();
		form.setActivityId(activityId);
		form.setMemberId(UrlConnect.getMember().getId());
		
		// The reply comes back as getActivityById and is what first reveals one of the two panels.
		executeCommunicationTask(new GetActivityRemoteTask(this, form));
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
    	// Every branch runs only for RESULT_OK, so a cancelled camera, gallery, crop, preview or
    	// invite screen changes nothing.
    	if (Activity.RESULT_OK == resultCode)
    	switch (requestCode) { 
        case UPDATE_REQUEST:
        	if (Activity.RESULT_OK == resultCode) {		
        		details = imageReturnedIntent.getParcelableExtra("ActivityDetails");
    			updateView(details);
        	}
			break;
        case CAMERA:
			// The camera was told in getCameraDialog to write its photo to imageCache/temp.jpg, so
			// the file is read from that path rather than from the returned Intent.
			File file = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
			File temp = new File(file, "temp.jpg");
			FileInputStream fis;
			try {
				fis = new FileInputStream(temp);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				// A fixed inSampleSize of 6 asks the decoder to subsample the photo; BitmapFactory
				// rounds it down to a power of two, so each side shrinks by 4.
				opt.inSampleSize = 6;
				Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
				fis.close();

				// 压缩后的位图数据
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encodes at JPEG quality 50; these bytes, not the file, travel to the preview.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				
				Message msg = new Message();
				msg.what = PREVIEW;
				Bundle bu = new Bundle();
				bu.putByteArray("prebytes", baos.toByteArray());
				msg.setData(bu);
				handlerPre.sendMessage(msg);
			} catch (IOException e) {
				// A missing or unreadable temp file is logged and reported with a toast; nothing
				// is uploaded.
				e.printStackTrace();
				displayToast("读取照片失败!");
			}
			
			break;
        case SDPIC:
        	ContentResolver resolver = getContentResolver(); 
            Uri originalUri = imageReturnedIntent.getData(); 
            InputStream is = null;
            try {
    			is = resolver.openInputStream(originalUri);
    			BitmapFactory.Options opt = new BitmapFactory.Options();
    			// The first pass decodes only the bounds, so outWidth is known without allocating
    			// pixels; that stream is then used up, hence the second open below.
    			opt.inJustDecodeBounds = true;
    			BitmapFactory.decodeStream(is, null, opt);
    			is.close();
    			// Sample size is the width divided by 640, floored, and at least 1: a
    			// 2000-pixel-wide image gives 3, a 500-pixel one gives 0 and then 1.
    			int size = opt.outWidth / 640;
    			if (size <= 0) {
    				size = 1;
    			}
    			// 压缩后的位图数据
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			opt = new BitmapFactory.Options();
    			opt.inJustDecodeBounds = false;
    			opt.inSampleSize = size;
    			is = resolver.openInputStream(originalUri);
    			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
    			is.close();
    			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
    			
    			Message msg = new Message();
    			msg.what = PREVIEW;
    			Bundle bu = new Bundle();
    			bu.putByteArray("prebytes", baos.toByteArray());
    			msg.setData(bu);
    			handlerPre.sendMessage(msg);
    		} catch (IOException e) {
    			// Failures in the gallery path are only logged, with no message to the user.
    			e.printStackTrace();
    		}
        	break;
        //裁剪图片，保存头像
        case PHOTORESOULT: { 
            // 处理结果 
            Bundle extras = imageReturnedIntent.getExtras(); 
            if (extras != null) {
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				if (bitmap != null) {
					// 压缩后的位图数据
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bytes = baos.toByteArray();
					UploadImageRemoteTask task = new UploadImageRemoteTask(this, bytes);
					executeCommunicationTask(task, false);
				}
            }
            break; 
        } 
        
        case PREVIEW: {
        	// PicPreViewer returns the bytes under prebytes; uploading them starts the uploadImage
        	// then uploadActivityImage chain handled in handleCommunicationMessage.
        	byte[] bytes = imageReturnedIntent.getByteArrayExtra("prebytes");
        	UploadImageRemoteTask task = new UploadImageRemoteTask(this, bytes);
			executeCommunicationTask(task, false);
        	break;
        }
        
        case  ADDLINKER: {
        	// AddLinkerActivity returns the inviter list, the newly chosen contacts and the
        	// inviter name; these replace the fields even when no contact was chosen.
        	inviters = imageReturnedIntent.getParcelableArrayListExtra("inviters");
        	linkerList = imageReturnedIntent.getParcelableArrayListExtra("linkerList");
        	realName = imageReturnedIntent.getStringExtra("realName");
        	// An invitation is sent only for a non-empty selection, and its reply arrives as
        	// inviteFriend.
        	if (linkerList!=null && linkerList.size()>0) {
        		InviteFriendForm form = new InviteFriendForm();
        		form.setActivityId(activityId);
        		form.setMemberId(UrlConnect.getMember().getId());
        		form.setInviterName(realName);
        		form.setInviteUsers(linkerList);
        		tracker.trackEvent( "Application Android", "Click",  "/android/inviteFriends",  1);
        		executeCommunicationTaskNoProgressDialog(new InviteFriendRemoteTask(this, form));
        	}
        }
        
        default:
            break; 
        }
    } 

	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle resultsBundle = message.getData();
		String request = resultsBundle.getString("request");
		
		if ("getActivityById".equals(request)) {
			// From now on onResume refetches the details.
			firstGetDetails = false;
			details = resultsBundle.getParcelable("activityDetails");
			// The error panel shows when the event's status is not 1, or when the member has not
			// joined, the event has timed out and they are not the creator (role 1).
			if (details.getStatus()!=1 || (details.getIsJoin()==0&&details.getIsTimeOut()==1&&details.getRole()!=1)) {
				detailsLy.setVisibility(View.GONE);
				errorLy.setVisibility(View.VISIBLE);
			}else {
				if (details!=null) {
					// Works on a copy of the server list, reordered by getUserList so matched
					// contacts and then the creator come first.
					joinerUsers = getUserList(new ArrayList<ActivityUser>(details.getUsers()));
					//去掉自己
					int index = -1;
					for (int i=0; i < joinerUsers.size(); i++) {
						ActivityUser joinerUser = joinerUsers.get(i);
						if (joinerUser.getUserId()==UrlConnect.getMember().getId()) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						joinerUsers.remove(index);
					}
					//在第一个位置添加现在去邀请朋友
					if (details.getIsTimeOut() == 0 && details.getJoinStatus() == 1  && (details.getIsJoin()==1 || details.getRole()==1)) {
						ActivityUser addFriendUser = new ActivityUser();
						addFriendUser.setUserId(-1);
						addFriendUser.setUserName("现在去邀请朋友");
						joinerUsers.add(0, addFriendUser);
					}
					// Six users per page, rounded up: 7 users give 7/6+1 = 2 pages, 12 give
					// exactly 2, and 0 give none.
					int qty = joinerUsers.size();
					if (qty%6 == 0) {
						mTotalPageCount = qty/6;
					} else {
						mTotalPageCount = qty/6 + 1;
					}
					
					// Two rows of three need the full 0.40625 of the vertical measure; three or
					// fewer users fit in one row, so half of it is used.
					int px = YaodaziUtil.getPixbyPercent(0.40625, this, YaodaziUtil.Vertical);
					if (qty>3) {
						scrollLayout.getLayoutParams().height = px;
					} else {
						scrollLayout.getLayoutParams().height = px/2;
					}
					updateView(details);
				}
				//判断自动退出互动，弹出提示
				if (Hudong_IsJoin != null && "0".equals(Hudong_IsJoin) && "MainActivity".equals(mainActivity)) {
					// Clearing mainActivity makes the toast show once, so later refreshes do not
					// repeat it.
					mainActivity = "";
					displayToastLong(getResources().getString(R.string.hudong_tuichutishi));
				}
			}
		} else  if ("joinActivity".equals(request)) {//参加
			// After joining, a reminder is scheduled, the local count is raised without a refetch,
			// and the chat opens with the same extras toTalkListener sends.
			setAlarm();
			details.setIsJoin(1);
			details.setJoinnerQty(details.getJoinnerQty()+1);
			Intent intent = new Intent();
			intent.putExtra("activityId", details.getActivityId());
			intent.putExtra("joinnerQty", details.getJoinnerQty());
			intent.putExtra("role", details.getRole());
			intent.putExtra("isTimeOut", details.getIsTimeOut());
			intent.putExtra("joinStatus", details.getJoinStatus());
			intent.putExtra("activityName", details.getActivityName());
			intent.putParcelableArrayListExtra("usersList", details.getUsers());
			intent.putParcelableArrayListExtra("inviters", details.getMyInviters());
			intent.setClass(this, TalkActivity.class);
			startActivity(intent);
			updateView(details);
		} else  if ("quitActivity".equals(request)) {//退出
			// Quitting cancels the reminder with the same id and text that setAlarm used, and
			// lowers the count locally.
			closeAlarm();
			details.setIsJoin(0);
			details.setJoinnerQty(details.getJoinnerQty()-1);
			TextView favQty_tx = (TextView)findViewById(R.activitydetails.favQty_tx);
			// updateView hides the interest count for joiners, so it is shown again here.
			favQty_tx.setVisibility(View.VISIBLE);
			updateView(details);
		} else if (!"cancleActivity".equals(request)){
			if ("addFavorite".equals(request)) {
				details.setIsFav(1);
				details.setFavoriteQty(details.getFavoriteQty()+1);
				updateView(details);
			} else if ("removeFavorite".equals(request)) {
				details.setIsFav(0);
				details.setFavoriteQty(details.getFavoriteQty()-1);
				updateView(details);
			} else if ("uploadImage".equals(request)) {
				// The first upload returns a server image name; a second task attaches that name
				// to this event and replies as uploadActivityImage.
				String imageName = resultsBundle.getString("imageName");
				UploadActivityImageForm form = new UploadActivityImageForm();
				form.setActivityId(activityId);
				form.setMemberId(UrlConnect.getMember().getId());
				form.setImageName(imageName);
				executeCommunicationTask(new UploadActivityImageRemoteTask(this, form), false);
			} else if ("uploadActivityImage".equals(request)) {
				//如果原来没上传图片，重新查一次活动详情
				if ("http://service.app.example/upload/pics_bg.png".equals(details.getLogoImage())) {
					ActivityDetailsForm form = new ActivityDetailsForm();
					form.setActivityId(activityId);
					form.setMemberId(UrlConnect.getMember().getId());
					executeCommunicationTaskNoProgressDialog(new GetActivityRemoteTask(this, form));
				}
				displayToast("上传活动图片成功!");
			} else if ("cancelActivity".equals(request)) {
				displayToast("取消活动成功!");
				// A cancelled event closes this screen: back to MainActivity's startOrFind page
				// when launched from there, otherwise a refresh broadcast to MainActivity and then
				// finish.
				if ("startOrFind".equals(startOrFind)) {
					Intent intent = new Intent();	
					intent.putExtra("startOrFind", "startOrFind");
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent();
					intent.setAction("com.zenmedor.yaodazi.MainActivity.refresh");//此广播为接收MainActivity刷新活动的广播
					sendBroadcast(intent);
					finish();
				}
			} else if ("inviteFriend".equals(request)) {
				// On success each selected Linker becomes an Inviter with its member id and
				// mobile, so the next AddLinkerActivity launch sees them as already invited;
				// linkerList is then emptied.
				if (resultsBundle.getBoolean("inviteSuccess")) {
					if (inviters == null) {
						inviters = new ArrayList<Inviter>();
					}
					for (Linker linker : linkerList) {
						Inviter inviter = new Inviter();
						inviter.setToMember(linker.getMemberId());
						inviter.setMobile(linker.getMobile());
						inviters.add(inviter);
					}
					linkerList.clear();
					displayToast("已成功发送邀请!");
				} else
					displayToast("邀请失败!");
			}
			
		} 
	}
	
	/**
	 * Redraws every field from the given details and rebuilds the buttons for the member's role,
	 * joined state, signup state and whether the start time has passed, then resets the joiner
	 * pages to page one. It runs after each fetch and after each local change, so listeners are
	 * reassigned and the nav bar and pages are cleared before being rebuilt.
	 */
	private void updateView(ActivityDetails details) {
		detailsLy.setVisibility(View.VISIBLE);
		
		TextView activityName_tx = (TextView)findViewById(R.activitydetails.activityName_tx);
		LinearLayout logoImg_bg = (LinearLayout)findViewById(R.activitydetails.logoImgBg);
		int logoImgWidth = YaodaziUtil.getPixbyPercent(0.19375, this, YaodaziUtil.Horizontal);// 重新设置logoImg的imageview的宽和高
		logoImg_bg.getLayoutParams().width = logoImgWidth;
		// The logo frame keeps a 0.7258 height-to-width ratio: a 100-pixel width gives (int)72.58
		// = 72 pixels.
		logoImg_bg.getLayoutParams().height = (int) (logoImgWidth*0.7258);
		int px = YaodaziUtil.getPixbyPercent(0.00625, this, YaodaziUtil.Horizontal);
		logoImg_bg.setPadding(px,px,px,px);
		ImageView logoImg = (ImageView)findViewById(R.activitydetails.logoImg);
		logoImg.setScaleType(ScaleType.FIT_XY);		
		TextView joinQty_tx = (TextView)findViewById(R.activitydetails.joinQty_tx);
		joinQty_tx.setVisibility(View.VISIBLE);
		Button joinOrTalkBtn = (Button)findViewById(R.activitydetails.joinOrTalkBtn);
		Button bottomBtn = (Button)findViewById(R.activitydetails.bottomBtn);
		TextView favQty_tx = (TextView)findViewById(R.activitydetails.favQty_tx);
		TextView endTime_tx = (TextView)findViewById(R.activitydetails.endTime_tx);
		TextView beginTime_tx = (TextView)findViewById(R.activitydetails.beginTime_tx);
		TextView positionName_tx = (TextView)findViewById(R.activitydetails.positionName_tx);
		TextView creatorName_tx = (TextView)findViewById(R.activitydetails.creatorName_tx);
		TextView detailDescription_tx = (TextView)findViewById(R.activitydetails.detailDescription_tx);
		LinearLayout callCreator_ll = (LinearLayout) findViewById(R.activitydetails.callCreator_ll);

		activityName_tx.setText(details.getActivityName());
		int categoryId = details.getCategoryId();
		// Throws when categoryId lies outside 0 to 4, the range of categoryColor.
		activityName_tx.setTextColor(categoryColor[categoryId]);
		logoImg.setTag(details.getLogoImage());
		// Tapping the logo opens the photo browser, telling it whether this member created or
		// joined the event.
		logoImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("activityId", activityId);
				intent.putExtra("isCreate", isCreate);
				intent.putExtra("isJoin", isJoin);
				intent.setClass(DetailsActivity.this, PictureBrowse.class);
				startActivity(intent);
			}
		});
		// Setting the drawable first means a refresh shows the default picture until a real logo
		// loads; the logo is only loaded when its address is not the server's default picture.
		logoImg.setImageResource(R.drawable.pics_bg);//插入默认背景图片，防止刷新变成白色。
		if (!"http://service.app.example/upload/pics_bg.png".equals(details.getLogoImage())) {//如果没有logo图片，用默认资源。
			setChatImage(details.getLogoImage(), logoImg);
		}
		joinQty_tx.setText(details.getJoinnerQty() +" 人参加");
		favQty_tx.setText(details.getFavoriteQty() +" 人感兴趣");
		// Appending an empty string always hands formatActivityTime a String.
		endTime_tx.setText(YaodaziUtil.formatActivityTime(details.getEndDate()+""));
		beginTime_tx.setText(YaodaziUtil.formatActivityTime(details.getBeginDate()+""));
		
		String positionName = details.getPositionName();
		positionName_tx.setText(positionName);
		int btnWidth = YaodaziUtil.getPixbyPercent(0.5243, this, YaodaziUtil.Horizontal);
		joinOrTalkBtn.setWidth(btnWidth);
		bottomBtn.setWidth(btnWidth);
		LinearLayout kong_ge_ll = (LinearLayout)findViewById(R.activitydetails.kong_ge_ll);
		px = YaodaziUtil.getPixbyPercent(0.015625, this, YaodaziUtil.Vertical);
		kong_ge_ll.setPadding(px, 0, px, 0);
		
		//获取经纬度
		double lat = details.getLat();
		double lon = details.getLon();
		// Copied into finals for the click listener; a stored Baidu latitude above 0 is used
		// directly.
		final double baiduLat = details.getBaiduLat();
		final double baiduLon = details.getBaiduLon();
		LinearLayout position_ly = (LinearLayout)findViewById(R.activitydetails.positionNameLy);
		position_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				double bLat;
				double bLon;
				if (baiduLat > 0) {//如果表里有百度地图经纬度
					bLat = baiduLat;
					bLon = baiduLon;
					intent.putExtra("lat", bLat);
					intent.putExtra("lon", bLon);
				}else {
					// Without stored Baidu coordinates, lat and lon are taken as GCJ-02 degrees,
					// scaled to integer microdegrees (39.9 becomes 39900000), converted with
					// CoordinateConvert and divided back by 1e6.
					GeoPoint gPt = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));//google坐标，需要转换成百度坐标
					Bundle latlon = CoordinateConvert.fromGcjToBaidu(gPt);
					GeoPoint bPt = CoordinateConvert.bundleDecode(latlon);//百度坐标
					bLat = bPt.getLatitudeE6()/1e6;//百度坐标系
					bLon = bPt.getLongitudeE6()/1e6;
					intent.putExtra("lat", bLat);
					intent.putExtra("lon", bLon);
				}
				intent.putExtra("positionName", positionName);
				intent.setClass(DetailsActivity.this, ActivityDetailsMap.class);
				startActivity(intent);
			}
		});
		// The underline makes the name and contact look tappable; taps are handled by
		// callCreator_ll.
		creatorName_tx.setText(Html.fromHtml("<u>"+details.getCreatorName()+"/"+details.getCreatorContact()+"</u>")); //显示下划线效果
		creatorName_tx.setClickable(false);//不设置该项会出现二次点击效果
		// Kept in a field so the reused call dialog dials the number from the latest refresh.
		createMobile = details.getCreatorContact();
		callCreator_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No dialog opens when the creator left no contact.
				if (!(createMobile == null || "".equals(createMobile))) {
					Dialog callDialog = getCallDialog();
					callDialog.show();
				}
				
			}
		});
		
		detailDescription_tx.setText(details.getDetailDescription());

		String beginDate = details.getBeginDate();//"2012-12-12 13:14:15"
		String endDate = details.getEndDate();
		Calendar cal1 = getCalendar(beginDate);
		Calendar cal2 = getCalendar(endDate);
		long current = Calendar.getInstance().getTimeInMillis();
		// isBegin turns true once the current time passes the start time that getCalendar parsed;
		// updateActivityListener also reads it to refuse edits.
		if (current > cal1.getTimeInMillis()) {
			isBegin = true;
		}
		int role = details.getRole();
		if (role==1) {//创建者,出现修改活动、上传图片等功能
			initNavly();//右上角的修改活动
			editBtn.setOnClickListener(updateActivityListener);
			joinOrTalkBtn.setVisibility(View.VISIBLE);
			joinOrTalkBtn.setText("搭 友 杂 话");
			// Creators cannot mark interest, so the interest count is hidden.
			favQty_tx = (TextView)findViewById(R.activitydetails.favQty_tx);
			favQty_tx.setVisibility(View.GONE);
			joinOrTalkBtn.setOnClickListener(toTalkListener);
			isCreate = true;
			if (isBegin) {
				bottomBtn.setText("上 传 图 片");
				bottomBtn.setOnClickListener(uploadImgListener);
			} else {
				// Before the start a creator may cancel; after it the same button uploads photos.
				bottomBtn.setText("取 消 活 动");
				bottomBtn.setOnClickListener(cancelActivityListener);
			}
		} else {
			int isJoin = details.getIsJoin();//是否参加该活动
			int joinStatus = details.getJoinStatus();//活动是否截至报名
			if (isJoin == 0) {//没参加
				this.isJoin = false;
				if (joinStatus==1) {//未截至报名
					joinOrTalkBtn.setVisibility(View.VISIBLE);
					joinOrTalkBtn.setText("报 名 参 加");
					joinOrTalkBtn.setOnClickListener(joinActivityListener);
				}else {
					// Signup closed: the join button disappears and the count line states the
					// closure instead.
					joinOrTalkBtn.setVisibility(View.GONE);
					joinQty_tx.setText("此活动已截止报名, 有"+details.getJoinnerQty()+"人参加");
				}
				// For non-joiners the bottom button toggles interest; the reply updates isFav and
				// the count locally.
				int isFav = details.getIsFav();
				if (isFav == 0) {
					bottomBtn.setText("我 感 兴 趣");
					bottomBtn.setOnClickListener(favListener);
				} else {
					bottomBtn.setText("不 感 兴 趣");
					bottomBtn.setOnClickListener(cancelFavListener);
				}
			} else {//参加
				this.isJoin = true;
				joinOrTalkBtn.setVisibility(View.VISIBLE);
				joinOrTalkBtn.setText("搭 友 杂 话");
				joinOrTalkBtn.setOnClickListener(toTalkListener);
				favQty_tx = (TextView)findViewById(R.activitydetails.favQty_tx);
				favQty_tx.setVisibility(View.GONE);
				// Joiners may upload photos once the event has begun, and may quit only before it
				// starts.
				if (isBegin) {
					bottomBtn.setText("上 传 图 片");
					bottomBtn.setOnClickListener(uploadImgListener);
				} else {
					bottomBtn.setText("退 出 活 动");
					bottomBtn.setOnClickListener(quitActivityListener);
				}
			}
		}

		// Old pages are dropped and paging restarts at page one; initGridView then adds
		// mTotalPageCount empty grids and fills only the first.
		scrollLayout.removeAllViews();
		mPageIndex = 1;
		mCurScreen = 1;
		List<ActivityUser> users = getCurrentUsers(mPageIndex);
		initGridView(users);
	}
	
	private void updateJoinerView(ArrayList<ActivityUser> joinerUsers2) {
		flipper = (ViewFlipper)findViewById(R.activitydetails.joinerFlipper);
		final int pageNumber = joinerUsers2.size()/6;
		int number = joinerUsers2.size()%6;
		
		for (int i = 0; i <= pageNumber; ++i) {
			
			List<ActivityUser> userList;
			if (i!=pageNumber)
				userList = joinerUsers2.subList(i*6, i*6+6);
			else
				userList = joinerUsers2.subList(i*6, i*6+number);
			
			GridView gridView = new GridView(this);
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,YaodaziUtil.getPixbyPercent(0.4245,this,YaodaziUtil.Vertical));
			gridView.setLayoutParams(layoutParams);
			gridView.setNumColumns(3);
			gridView.setGravity(Gravity.CENTER);
			
			JoinnerAdapter adapter = new JoinnerAdapter(this,userList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ActivityUser user = userList.get(position);
					if (user.getUserId()>0) {
						Intent intent = new Intent();
						intent.putExtra("user", user);
						intent.setClass(DetailsActivity.this, UsersActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent();
						intent.putExtra("activityId", activityId);
						intent.putParcelableArrayListExtra("usersList",details.getUsers());
						intent.putParcelableArrayListExtra("inviters",details.getMyInviters());
						intent.putParcelableArrayListExtra("linkerList",linkerList);
						intent.putExtra("realName", realName);
						intent.putExtra("activityName", details.getActivityName());
						intent.setClass(DetailsActivity.this, AddLinkerActivity.class);
						startActivityForResult(intent, ADDLINKER);
					}
				}
			});
			
			flipper.addView(gridView);
		}

		final ImageButton previous = (ImageButton)findViewById(R.activitydetails.previousBtn);
		ImageButton next = (ImageButton)findViewById(R.activitydetails.nextBtn);
		
		previous.setVisibility(View.INVISIBLE);
		
		if (flipper.getChildCount() == 1) {
			next.setVisibility(View.INVISIBLE);
		}
		
		previous.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.push_right_out));
				flipper.showPrevious();
				next.setVisibility(View.VISIBLE);
				int index = flipper.getDisplayedChild();
				if (index == 0) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.push_left_out));
				flipper.showNext();
				previous.setVisibility(View.VISIBLE);
				int index = flipper.getDisplayedChild();
				if (index == flipper.getChildCount()-1) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}

	/**
	 * Opens the chat for this event, passing the counts, role, flags, users and the member's
	 * inviters taken from details.
	 */
	View.OnClickListener toTalkListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("activityId", details.getActivityId());
			intent.putExtra("joinnerQty", details.getJoinnerQty());
			intent.putExtra("role", details.getRole());
			intent.putExtra("isTimeOut", details.getIsTimeOut());
			intent.putExtra("joinStatus", details.getJoinStatus());
			intent.putParcelableArrayListExtra("usersList", details.getUsers());
			intent.putParcelableArrayListExtra("inviters", details.getMyInviters());
			intent.putExtra("activityName", details.getActivityName());
			intent.setClass(DetailsActivity.this, TalkActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * A photo upload starts with the camera-or-gallery dialog; the choice comes back through
	 * onActivityResult.
	 */
	View.OnClickListener uploadImgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Dialog cameraDialog = getCameraDialog();
			cameraDialog.show();

		}
	};
	
	View.OnClickListener cancelActivityListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancelling needs confirmation; only the positive button sends the task, whose reply
			// is cancelActivity.
			Dialog updateDialog = new AlertDialog.Builder(DetailsActivity.this).setTitle("提示信息")
			.setMessage("确定取消活动吗?")
			.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						ActivityActionForm form = new ActivityActionForm();
						form.setActivityId(details.getActivityId());
						form.setMemberId(UrlConnect.getMember().getId());
						executeCommunicationTask(new CancelActivityRemoteTask(DetailsActivity.this, form), false);
					}
				})
			.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
				updateDialog.show();
			
		}
	};
	
	/**
	 * Sends the join request; the joinActivity reply schedules the reminder, updates the count and
	 * opens the chat.
	 */
	View.OnClickListener joinActivityListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tracker.trackEvent( "Application Android", "Click",  "/android/joinActivity",  1);
			ActivityActionForm form = new ActivityActionForm();
			form.setActivityId(details.getActivityId());
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTask(new JoinActivityRemoteTask(DetailsActivity.this, form), false);
		}
	};
	
	/**
	 * Marks interest; the count is raised locally on the addFavorite reply.
	 */
	View.OnClickListener favListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ActivityActionForm form = new ActivityActionForm();
			form.setActivityId(details.getActivityId());
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTask(new AddFavoriteRemoteTask(DetailsActivity.this, form), false);
		}
	};
	
	/**
	 * Removes interest; the count is lowered locally on the removeFavorite reply.
	 */
	View.OnClickListener cancelFavListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ActivityActionForm form = new ActivityActionForm();
			form.setActivityId(details.getActivityId());
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTask(new RemoveFavoriteRemoteTask(DetailsActivity.this, form), false);
		}
	};
	
	View.OnClickListener quitActivityListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Offered only before the start; the quitActivity reply cancels the reminder.
			tracker.trackEvent( "Application Android", "Click",  "/android/quitActivity",  1);
			ActivityActionForm form = new ActivityActionForm();
			form.setActivityId(details.getActivityId());
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTask(new QuitActivityRemoteTask(DetailsActivity.this, form), false);
		}
		
	};
	/**
	 * Editing is refused after the start time; otherwise UpdateActivity gets the details plus
	 * begin and end as epoch milliseconds, and its edited details return under UPDATE_REQUEST.
	 */
	View.OnClickListener updateActivityListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isBegin) {
				displayToast("活动已经开始不能修改!");
			} else {
				//把activityDetails传给UpdateActivity。
				Intent intent = new Intent();
				intent.putExtra("activityDetails", details);
				intent.putExtra("beginDate", getCalendar(details.getBeginDate()).getTimeInMillis());
				intent.putExtra("endDate", getCalendar(details.getEndDate()).getTimeInMillis());
				intent.setClass(DetailsActivity.this, UpdateActivity.class);
				startActivityForResult(intent, UPDATE_REQUEST);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		ImageView logoImg = (ImageView) findViewById(R.activitydetails.logoImg);
		logoImg.setFocusable(true);
		logoImg.setFocusableInTouchMode(true);
		// Each resume after the first reply refetches without a progress dialog, picking up
		// changes made on screens opened from here; the first load is left to onCreate.
		if (!firstGetDetails) {
			ActivityDetailsForm form = new ActivityDetailsForm();
			form.setActivityId(activityId);
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTaskNoProgressDialog(new GetActivityRemoteTask(this, form));
		}
	}
	
	/**
	 * 从第一屏开始，每一屏加载六个成员
	 *
	 * @param users
	 *            :第一页的成员数据
	 */
	public void initGridView(List<ActivityUser> users) {
		// 添加页卡视图
		for (int i = 0; i < mTotalPageCount; ++i) { // 遍历总页数
			// One empty GridView per page is added up front so ScrollLayout holds the full page
			// count; only page one gets an adapter now.
			GridView gridview = new GridView(this);
			scrollLayout.addView(gridview);
		}

		// 初始化时加载第一页
		if (scrollLayout.getChildCount()>0) {
			GridView gridView = (GridView) scrollLayout.getChildAt(0);
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);

			gridView.setLayoutParams(layoutParams);
			gridView.setHorizontalSpacing(3);
			gridView.setColumnWidth(80);
			gridView.setNumColumns(3);
			
			// A tile with a positive user id opens that user's profile; the invite tile opens
			// AddLinkerActivity with the event's users, inviters and the current selection.
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ActivityUser user = users.get(position);
					if (user.getUserId()>0) {
						Intent intent = new Intent();
						intent.putExtra("user", user);
						intent.setClass(DetailsActivity.this, UsersActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent();
						intent.putExtra("activityId", activityId);
						intent.putParcelableArrayListExtra("usersList",details.getUsers());
						intent.putParcelableArrayListExtra("inviters", details.getMyInviters());
						intent.putParcelableArrayListExtra("linkerList",linkerList);
						intent.putExtra("realName", realName);
						intent.putExtra("activityName", details.getActivityName());
						intent.setClass(DetailsActivity.this, AddLinkerActivity.class);
						startActivityForResult(intent, ADDLINKER);
					}
				}
			});
			JoinnerAdapter adapter = new JoinnerAdapter(this,users);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * 每次滑动新增6个成员
	 *
	 * @param index
	 *            :第几页
	 */
	public void addGridView(List<ActivityUser> users, int index) {

		// index is the zero-based child, one less than the page number: page 2 fills child 1,
		// which is then snapped into view.
		GridView gridView = (GridView) scrollLayout.getChildAt(index);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		gridView.setLayoutParams(layoutParams);
		gridView.setHorizontalSpacing(3);
		gridView.setColumnWidth(80);
		gridView.setNumColumns(3);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityUser user = users.get(position);
				if (user.getUserId()>0) {
					Intent intent = new Intent();
					intent.putExtra("user", user);
					intent.setClass(DetailsActivity.this, UsersActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.putExtra("activityId", activityId);
					intent.putParcelableArrayListExtra("usersList",details.getUsers());
					intent.putParcelableArrayListExtra("inviters",details.getMyInviters());
					intent.putParcelableArrayListExtra("linkerList",linkerList);
					intent.putExtra("realName", realName);
					intent.putExtra("activityName", details.getActivityName());
					intent.setClass(DetailsActivity.this, AddLinkerActivity.class);
					startActivityForResult(intent, ADDLINKER);
				}
			}
		});
		JoinnerAdapter adapter = new JoinnerAdapter(this,users);
		gridView.setAdapter(adapter);

		scrollLayout.snapToScreen(index);
	}

	/**
	 * 监听属性，用于触摸gallery后加载滑动到的页面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			// Pages are filled lazily: when the screen reported by ScrollLayout equals mPageIndex
			// and pages remain, the next page is filled. With 3 pages and mPageIndex 1, a report
			// of 1 makes mPageIndex 2 and fills child 1 with users 7 to 12.
			mCurScreen = scrollLayout.getCurScreen();
			if (mPageIndex < mTotalPageCount && mCurScreen == mPageIndex) {
				// 表示第几页
				++mPageIndex;
				addGridView(getCurrentUsers(mPageIndex), mPageIndex - 1);
			}
			break;
		}
		// The event is always passed on, so this method only observes touches.
		return super.onTouchEvent(event);
	}

	/**
	 * 获取指定页的成员，每页六个
	 *
	 * @param pageIndex
	 *            :第几页
	 * @return 该页的成员列表
	 */
	private List<ActivityUser> getCurrentUsers(int pageIndex) {
		List<ActivityUser> currentUsers = new ArrayList<ActivityUser>();

		// Page n covers indices (n-1)*6 to (n-1)*6+5, clipped to the list: with 7 users page 2
		// yields index 6 only, and a page past the end yields an empty list.
		for (int i=0;i<6;i++) {
			if ((pageIndex-1)*6+i < joinerUsers.size())
				currentUsers.add(joinerUsers.get((pageIndex-1)*6+i));
		}

		return currentUsers;
	}

	/**
	 * Draws one page of joiners as portrait tiles; the list it holds is that page's own list, not
	 * joinerUsers.
	 */
	class JoinnerAdapter extends BaseAdapter{
		
		Activity context;
		List<ActivityUser> userList;
		
		public JoinnerAdapter(Activity context, List<ActivityUser> userList) {
			this.context = context;
			this.userList = userList;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public ActivityUser getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new tile is inflated, sized to a square of 0.15625 of the horizontal measure with
			// 4% padding, and its views are cached in a holder that recycled tiles reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.joiner_item, null);
				JoinerHolder holder = new JoinerHolder();
				holder.portraitImgBg = (LinearLayout)convertView.findViewById(R.joiner.portraitImgBg);
				holder.portraitImg = (ImageView)convertView.findViewById(R.joiner.portraitImg);
				holder.contactNameTx = (TextView)convertView.findViewById(R.joiner.contactName_tx);
				holder.userNameTx = (TextView)convertView.findViewById(R.joiner.username_tx);
				int px = YaodaziUtil.getPixbyPercent(0.15625, context, YaodaziUtil.Horizontal);
				holder.portraitImgBg.getLayoutParams().width = px;// 重新设置portraitImg_bg的imageview的宽和高
				holder.portraitImgBg.getLayoutParams().height = px;
				px = (int)(px*0.04);
				holder.portraitImgBg.setPadding(px, px, px, px);
				holder.portraitImg.setImageResource(R.drawable.portrait);//插入默认背景图片，防止刷新变成白色。
				convertView.setTag(holder);
			}
			ActivityUser user = getItem(position);
			JoinerHolder holder = (JoinerHolder)convertView.getTag();
			

					// userId -1 marks the invite placeholder added in handleCommunicationMessage:
					// its portrait shows the add-friends image and opens AddLinkerActivity when
					// tapped.
					if (user.getUserId()==-1) {
						holder.portraitImg.setImageResource(R.drawable.add_friends);
						holder.portraitImg.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("activityId", activityId);
								intent.putParcelableArrayListExtra("usersList",details.getUsers());
								intent.putParcelableArrayListExtra("inviters",details.getMyInviters());
								intent.putParcelableArrayListExtra("linkerList",linkerList);
								intent.putExtra("realName", realName);
								intent.putExtra("activityName", details.getActivityName());
								intent.setClass(DetailsActivity.this, AddLinkerActivity.class);
								startActivityForResult(intent, ADDLINKER);
							}
						});
						holder.contactNameTx.setText("现在去邀请朋友");
					} else {
						setImage(user.getPortrait(), holder.portraitImg);
						holder.userNameTx.setText(user.getUserName());
						// A contact name is present only for joiners that getUserList matched to
						// the phone's contacts.
						if (user.getContactName()!=null) {
							holder.contactNameTx.setText(user.getContactName());
						}
					}

			return convertView;
		}
		
		class JoinerHolder{
			LinearLayout portraitImgBg;
			ImageView portraitImg;
			TextView contactNameTx;
			TextView userNameTx;
		}
	}
	

	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into a local Calendar. The month is reduced by one because
	 * Calendar months start at 0, so "2012-12-12 13:14:15" sets month 11. A string with no space
	 * or a missing field throws ArrayIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	private Calendar getCalendar(String time) {
		String[] date_time =  time.split(" ");
		String date = date_time[0];
		String time_time = date_time[1];
		String[] dates = date.split("-");
		String[] times = time_time.split(":");
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(dates[0]),
				Integer.parseInt(dates[1])-1,
				Integer.parseInt(dates[2]),
				Integer.parseInt(times[0]),
				Integer.parseInt(times[1]),
				Integer.parseInt(times[2]));
		
		return cal;
	}
	private Button editBtn;
	private void initNavly() {
		// Clearing first keeps repeated updateView calls from stacking edit buttons; the button is
		// 0.2 of the horizontal measure wide.
		navrRightLayout.removeAllViews();
		
		editBtn = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(YaodaziUtil.getPixbyPercent(0.2,this,YaodaziUtil.Horizontal), LinearLayout.LayoutParams.WRAP_CONTENT);
		editBtn.setLayoutParams(params);
		editBtn.setTextColor(Color.WHITE);
		editBtn.setBackgroundResource(R.drawable.navbutton);
		editBtn.setText("修改活动");
		
		TextView txView = new TextView(this);
		LinearLayout.LayoutParams txparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txparams.weight = 1;
		txView.setLayoutParams(txparams);
		navrRightLayout.addView(editBtn);
	}
	
	private Dialog getCallDialog() {		
		// Built on first use and reused afterwards.
		if (callDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.calldialog, null);
			callDialog = new Dialog(this, R.style.dialog);
			callDialog.setContentView(layout);
			Button callBtn = (Button)layout.findViewById(R.call.callBtn);
			
			callBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once instead of opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+createMobile));
					startActivity(intent);
					callDialog.dismiss();
				}
			});
			
			Button cancelBtn = (Button)layout.findViewById(R.call.cancelBtn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callDialog.dismiss();
				}
			});
			

			Window dialogWindow = callDialog.getWindow();  
		    dialogWindow.setGravity(Gravity.CENTER);

		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    // The dialog window spans the full horizontal measure.
		    lp.width = YaodaziUtil.getPixbyPercent(1,this,YaodaziUtil.Horizontal);
			dialogWindow.setAttributes(lp);
			
		}
		return callDialog;
	}
	
	
	private Dialog getCameraDialog() {
		// Built on first use and reused, like the call dialog.
		if (cameraDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cameradialog, null);
			cameraDialog = new Dialog(this, R.style.dialog);
			cameraDialog.setContentView(layout);
			Button cameraBtn = (Button)layout.findViewById(R.camera.cameraBtn);
			cameraBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The folder is created if needed and the camera writes temp.jpg there; the
					// CAMERA branch of onActivityResult reads the same path.
					File file = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
					if (!file.exists()) {
						file.mkdirs();
					}
					File temp = new File(file, "temp.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
					startActivityForResult(intent, CAMERA);
					cameraDialog.dismiss();
				}
			});
			
			Button sdpicBtn = (Button)layout.findViewById(R.camera.sdpicBtn);
			sdpicBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery pick goes through a chooser limited to images, and its Uri
					// returns under SDPIC.
					Intent localIntent = new Intent("android.intent.action.GET_CONTENT"); 
					localIntent.setType("image/*"); 
					startActivityForResult(Intent.createChooser(localIntent,"本地图片"), SDPIC);
					cameraDialog.dismiss();
				}
			});
			
			
			Button cancelBtn = (Button)layout.findViewById(R.camera.cancelBtn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraDialog.dismiss();
				}
			});
			
			Window dialogWindow = cameraDialog.getWindow();  
		    dialogWindow.setGravity(Gravity.CENTER);

		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    lp.width = YaodaziUtil.getPixbyPercent(1,this,YaodaziUtil.Horizontal);
			dialogWindow.setAttributes(lp);
			
		}
	return cameraDialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Repeated back events are ignored, and the key is consumed only in this branch; any other
		// case gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && ("startOrFind".equals(startOrFind) || "MessageService".equals(messageService))) {//如果按返回按钮，判断来自startOrFind为true回到活动，为false回到菜单
			Intent intent = new Intent();	
			if ("startOrFind".equals(startOrFind)) {
				intent.putExtra("startOrFind", "startOrFind");
			}
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		// 只注册一次，onDestroy时解除
		if (receiver == null) {
		  	receiver = new UpdateViewReceiver();//新建一个接收对象
			IntentFilter filter = new IntentFilter();//新建意图过滤器
			filter.addAction(UPDATEDETAILSVIEW);//为过滤器加入广播标识码
			registerReceiver(receiver, filter);//最后添加广播接收
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		//当该页销毁时，解除注册
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Broadcast action that makes this screen refetch its details.
	 */
	public static final String UPDATEDETAILSVIEW = "com.zenmedor.yaodazi.updateview";
//	收到广播后再次查询并刷新详情。
	private class UpdateViewReceiver  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches without a progress dialog; the reply redraws the screen through the
			// getActivityById branch.
			ActivityDetailsForm form = new ActivityDetailsForm();
			form.setActivityId(activityId);
			form.setMemberId(UrlConnect.getMember().getId());
			executeCommunicationTaskNoProgressDialog(new GetActivityRemoteTask(DetailsActivity.this, form));
		}
		
	}
	
	private void setAlarm() {
		String beginDate = details.getBeginDate();//"2012-12-12 13:14:15"
		Calendar cal1 = getCalendar(beginDate);
		// The reminder fires two hours before the start: a 13:14:15 start gives 11:14:15, and if
		// that moment has already passed no alarm is set.
		long current = cal1.getTimeInMillis() - 2*60*60*1000;
		if (current > System.currentTimeMillis()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(current);
			AlarmHelper alarmHelper = new AlarmHelper(DetailsActivity.this);
			// The event id identifies the alarm, so closeAlarm must pass the same id.
			alarmHelper.openAlarm(details.getActivityId(), "活动提醒", "再过不久您参与的<"+details.getActivityName()+">活动就要开始了", current);
		}
	}

	private void closeAlarm() {
		AlarmHelper alarmHelper = new AlarmHelper(DetailsActivity.this);
		alarmHelper.closeAlarm(details.getActivityId(), "活动提醒", "再过不久您参与的<"+details.getActivityName()+">活动就要开始了");
	}
	
	/**
	 * Moves joiners found in the phone's contacts to the front, each given its contact name, then
	 * moves the creator (isCreator 1) to index 0. Example: [A, B, C creator, D] with D in contacts
	 * becomes [D, A, B, C], then [C, D, A, B].
	 */
	private ArrayList<ActivityUser> getUserList(ArrayList<ActivityUser> users) {
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<HashMap<String, String>> inContactList = dbManager.getJoinnerInContact(users);
		if (inContactList!=null && inContactList.size()>0) {
			ArrayList<ActivityUser> contactList = new ArrayList<ActivityUser>();
			for (int i = 0; i < inContactList.size(); i++) {
				HashMap<String, String> contact = inContactList.get(i);
				// listIndex is the position that the database lookup reports for each matched user
				// in the list it was given.
				ActivityUser joinnerUser = users.get(Integer.parseInt(contact.get("listIndex")));
				joinnerUser.setContactName(contact.get("contactName"));
				contactList.add(joinnerUser);
				users.remove(joinnerUser);
			}
			// Matched contacts go back at the front in the order the lookup returned them.
			users.addAll(0, contactList);
		}
		
		//搭友列表中去除创建者添加到第一位
		int index = -1;
		for (int i=0;i<users.size();i++) {
			ActivityUser user = users.get(i);
			if (user.getIsCreator() == 1) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			ActivityUser creator = users.get(index);
			users.remove(index);
			users.add(0, creator);
		}
		
		return users;
	}
 
}
