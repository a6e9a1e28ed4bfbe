/*
 * Drives a mobile-number login screen with two routes: password login, and a forgotten-password
 * route that signs in with an SMS code. Listeners on buttons and dialogs check the input and start
 * remote tasks. Results come back through handleCommunicationMessage or
 * handleCommunicationMessageOfFailure, where the Bundle's "request" key names the task that
 * finished. loginhandler runs UI changes on the main thread: 1 shows the button spinner, 2
 * restores the label, 3 updates the SMS countdown, and 4 ends it with a timeout dialog. The timer
 * thread, the dialogs and the handler share the timer, the countdown and the expected code, so
 * every path cancels and nulls the timer before it replaces or drops it.
 */
package com.zenmedor.yaodazi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.activity.remote.LoginByCodeRemoteTask;
import com.zenmedor.yaodazi.activity.remote.LoginRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SendVericodeRemoteTask;
import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.ImageUtil;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginByCodeForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	private LinearLayout login_register_ll;
	private ImageView portrait_img;
	private LinearLayout login_forgetpwd_ll;
	private Button forgetpwdBtn;
	private EditText mobile_et;
	private EditText pwd_et;
	private String mobile;
	private Button user_name_delete_btn;
	private Button login_btn;
	
	private ImageView login_portrait_img;
	private EditText login_mobile_et;
	private EditText login_pwd_et;
	private Button login_name_delete_btn;
	private Button login_pwd_delete_btn;
	private LinearLayout login_go_btn;
	private ProgressBar progressbar;
	private TextView login_go_tv;
	/**
	 * Created in onCreate and filled only by checkLoginForm. The "login" success branch reads its
	 * mobile and password back from here.
	 */
	private LoginForm loginForm;
	private String login_mobile;
	/**
	 * Number typed in the forgot-password dialog. It is used to send the SMS code, shown in the
	 * code dialog, sent with the code login, and parsed again when a code is resent.
	 */
	private String forgetMobile;
	private String login_pwd;
	/**
	 * Code returned by the send task, which the code typed into the SMS dialog must equal exactly.
	 * It starts empty and is replaced on every successful send.
	 */
	private String vericode = "";
	private String newPwd;
	/**
	 * Countdown timer for the current SMS dialog. At most one is kept, because each send, cancel,
	 * confirm, timeout and onDestroy cancels it and sets it to null.
	 */
	private Timer code_timer;
	/**
	 * Seconds left to enter the SMS code. It is reset to 120 on each send and decremented on the
	 * timer thread.
	 */
	private int totallong = 120;
	/**
	 * Reassigned to the newest SMS dialog's view, so countdown message 3 always writes to the
	 * dialog that is showing.
	 */
	private TextView code_timedown_tv;
	private Dialog newdialog;

	@Override
	public void handleCommunicationMessage(Message message) {
		 Bundle bundle = message.getData();
		 String request = bundle.getString("request");
		 if("login".equals(request)){
			 boolean loginstate=bundle.getBoolean("loginstate");
			 // On password login, stores memberId, autoLogin=true and the mobile and password in
			 // the private "YAODAZI_Preferences" file. The credentials come from loginForm,
			 // meaning the values checkLoginForm accepted, not from the returned member.
			 if(loginstate==true){//登录成功
				 Member member=bundle.getParcelable("member"); 
				 SharedPreferences preferences=getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
				 SharedPreferences.Editor editor = preferences.edit();
				 editor.putInt("memberId", member.getId());
				 editor.putBoolean("autoLogin", true);
				 editor.putString("mobile", loginForm.getMobile());
				 editor.putString("pwd", loginForm.getPassWord());
				 editor.commit();
					
				 DataBaseManager dbManager = new DataBaseManager(this);
				 // The member gets the form's mobile before it is saved, so the database record is
				 // keyed by the number the user typed. Any earlier login info for that number is
				 // deleted first.
				 member.setMobile(loginForm.getMobile());
				 dbManager.deleteLoginInfo(loginForm.getMobile());
				 dbManager.saveMember(member);
				 
				 // The member is published through UrlConnect before MainActivity starts. finish()
				 // removes this screen, so Back does not return to it.
				 UrlConnect.setMember(member);
				 Intent intent=new Intent();
				 intent.setClass(this, MainActivity.class);
				 startActivity(intent);
				 finish();
			 }
		 }else if("loginbycode".equals(request)){
			 boolean loginstate=bundle.getBoolean("loginstate");
			 if(loginstate==true){//登录成功
				 // The SMS-code login only publishes the member. Unlike the password route, it
				 // writes nothing to preferences or the database.
				 Member member=bundle.getParcelable("member"); 
				 UrlConnect.setMember(member);
				 Intent intent=new Intent();
				 intent.setClass(this, MainActivity.class);
				 startActivity(intent);
				 finish();
			 }
		 }else if("sendVericode".equals(request)){
			 vericode = bundle.getString("vericode");
			 // Cancels any earlier countdown so two timers never decrement totallong at the same
			 // time.
			 if(code_timer != null){
				 code_timer.cancel();
				 code_timer = null;
			 }
			 totallong = 120;
			 code_timer = new Timer();
			 // Runs at once and then every 1000 ms. It posts the value before decrementing it, so
			 // ticks show 120 down to 1 (120 messages), and then totallong is 0 and message 4 is
			 // posted. Views are changed only through loginhandler, because this runs on the Timer
			 // thread.
			 code_timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(totallong > 0){
							Bundle data=new Bundle();
							data.putInt("totallong", totallong--);
							Message msg = new Message();
							msg.what = 3;
							msg.setData(data);
							loginhandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 4;
							loginhandler.sendMessage(msg);
						}
						
					}
				}, 0, 1000);
			 // Builds the code-entry dialog from the input_smscode layout. Its clear button
			 // empties the code field.
			 LayoutInflater inflater = LayoutInflater.from(this);
			 View view = inflater.inflate(R.layout.input_smscode, null);
			 final TextView receiverorinfo_tv = (TextView)view.findViewById(R.input_smscode.receiverorinfo_tv);
			 code_timedown_tv = (TextView)view.findViewById(R.input_smscode.code_timedown_tv);
			 final EditText code_et = (EditText)view.findViewById(R.input_smscode.code_et);
			 Button code_delete_btn = (Button)view.findViewById(R.input_smscode.code_delete_btn);
			 receiverorinfo_tv.setText("验证码已发送至    " + forgetMobile);
			 code_delete_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						code_et.setText("");
						
					}
				});
			 if(newdialog != null){
				 newdialog = null;
			 }
			 newdialog = new AlertDialog.Builder(this)
			 .setView(view)
			 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel stops the countdown and sends message 2 to turn the login button's
					// spinner back into its label.
					if(code_timer != null){
						code_timer.cancel();
						code_timer = null;
					}
					dialog.dismiss();
					Message msglogin=new Message();
					msglogin.what = 2;
					loginhandler.sendMessage(msglogin);			
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The countdown is stopped before the check. On a match, LoginByCodeRemoteTask
					// receives the mobile, the code and the device id, and its result returns as
					// "loginbycode". On a mismatch, the info text changes and a toast is shown.
					if(code_timer != null){
						code_timer.cancel();
						code_timer = null;
					}
					String inputVericode = code_et.getText().toString();
					if(inputVericode.equals(vericode)){
						LoginByCodeForm form = new LoginByCodeForm();
						form.setMobile(forgetMobile);
						form.setVericode(vericode);
						form.setDeviceId(YaoDaziApplication.devicesId);
						executeCommunicationTask(new LoginByCodeRemoteTask(LoginActivity.this, form));
					}else{
						receiverorinfo_tv.setText("验证码输入有误");
						displayToast("验证码输入有误");
					}
				}
			}).create();
			 newdialog.show();
		 }

	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		Message msglogin=new Message();
		msglogin.what = 2;
		loginhandler.sendMessage(msglogin);
		Bundle data = message.getData(); 
		String code = data.getString("code"); 
		String errorMsg = data.getString("eInfo"); 
		displayToast(errorMsg);
		if(code!=null&&"E01".equals(code)){
			login_mobile_et.clearFocus();
			login_pwd_et.requestFocus();
		}
	}
	 
	 
	 /**
	  * Created on the thread that builds the activity, so messages posted from the Timer thread
	  * are handled there and can touch views.
	  */
	 Handler loginhandler = new Handler() {
		  public void handleMessage(Message msg) {
		   switch (msg.what) {
		   case 1:
			   progressbar.setVisibility(View.VISIBLE);
			   login_go_tv.setVisibility(View.GONE);
			   break;
		   case 2:
			   progressbar.setVisibility(View.GONE);
			   login_go_tv.setVisibility(View.VISIBLE);
			   break;
		   case 3:
			   progressbar.setVisibility(View.GONE);
			   login_go_tv.setVisibility(View.VISIBLE);
			   // For example, a tick carrying 57 shows "请在  57  秒内输入".
			   code_timedown_tv.setText("请在  "+msg.getData().getInt("totallong")+"  秒内输入");
			   break;
		   case 4:
			   progressbar.setVisibility(View.GONE);
			   login_go_tv.setVisibility(View.VISIBLE);
			   // On timeout, closes the code dialog and stops the timer, which would otherwise
			   // keep posting message 4 every second.
			   newdialog.cancel();
			   if(code_timer != null){
					code_timer.cancel();
					code_timer = null;
				}
			   new AlertDialog.Builder(LoginActivity.this)
					.setMessage("验证码输入超时")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("重新发送", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resend shows the spinner again and sends a new code to forgetMobile.
							// A successful result arrives as another "sendVericode", which
							// restarts the countdown with a fresh dialog.
							dialog.dismiss();
							Message msglogin=new Message();
							msglogin.what = 1;
							loginhandler.sendMessage(msglogin);
							executeCommunicationTaskNoProgressDialog(new SendVericodeRemoteTask(LoginActivity.this, Long.parseLong(forgetMobile)));

						}
					}).show();
		   default:
		    break;
		   }
		  }
		 };
		 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up its views. loginForm is in place before
		// any click listener can reach checkLoginForm.
		setContentView(R.layout.newlogin);
		findViews();
		loginForm=new LoginForm();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so the Timer thread does not keep posting to loginhandler after the
		// activity is destroyed.
		if(code_timer != null){
			code_timer.cancel();
			code_timer = null;
		}
		super.onDestroy();
	}
	
	private void findViews(){
		login_portrait_img = (ImageView)findViewById(R.login.login_portrait_img);
		login_mobile_et = (EditText)findViewById(R.login.login_mobile_et);
		login_pwd_et = (EditText)findViewById(R.login.login_pwd_et);
		login_name_delete_btn = (Button)findViewById(R.login.login_name_delete_btn);
		login_pwd_delete_btn = (Button)findViewById(R.login.login_pwd_delete_btn);
		login_go_btn = (LinearLayout)findViewById(R.login.login_go_btn);
		login_forgetpwd_ll = (LinearLayout)findViewById(R.login.login_forgetpwd_ll);
		login_register_ll = (LinearLayout)findViewById(R.login.login_register_ll);
		progressbar = (ProgressBar) findViewById(R.login.progressbar);
		login_go_tv = (TextView) findViewById(R.login.login_go_tv);
		// While focused, the clear button empties the field and shows the delete icon. On losing
		// focus the button stops being clickable: it is hidden if the trimmed text is empty,
		// otherwise it shows the arrow icon when validateMobile accepts the number and the help
		// icon when it does not.
		login_mobile_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					login_name_delete_btn.setClickable(true);
					login_name_delete_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							login_mobile_et.setText("");	
						}
					});
					login_name_delete_btn.setVisibility(View.VISIBLE);
					login_name_delete_btn.setBackgroundResource(R.drawable.icon_delete);
				}else{
					login_name_delete_btn.setClickable(false);
					login_name_delete_btn.setVisibility(View.VISIBLE);
					String login_mobile = login_mobile_et.getText().toString().trim();
					if(null == login_mobile || "".equals(login_mobile)){
						login_name_delete_btn.setVisibility(View.INVISIBLE);
					}else{
						boolean validate = YaodaziUtil.validateMobile(login_mobile);
						if(validate){
							login_name_delete_btn.setBackgroundResource(R.drawable.ico_arrow);
						}else {
							login_name_delete_btn.setBackgroundResource(R.drawable.ico_help);
						}
					}
				}	
			}
		});
		// Same pattern for the password, with a local length rule: trimmed length 4 to 11 gets the
		// arrow icon, so "abc" (3) gets the help icon.
		login_pwd_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					login_pwd_delete_btn.setClickable(true);
					login_pwd_delete_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							login_pwd_et.setText("");	
						}
					});
					login_pwd_delete_btn.setVisibility(View.VISIBLE);
					login_pwd_delete_btn.setBackgroundResource(R.drawable.icon_delete);
				}else{
					login_pwd_delete_btn.setClickable(false);
					login_pwd_delete_btn.setVisibility(View.VISIBLE);
					String login_pwd = login_pwd_et.getText().toString().trim();
					if(null == login_pwd || "".equals(login_pwd)){
						login_pwd_delete_btn.setVisibility(View.INVISIBLE);
					}else {
						if("".equals(login_pwd)||login_pwd.length()<4||login_pwd.length()>11){
							login_pwd_delete_btn.setBackgroundResource(R.drawable.ico_help);
						}else {
							login_pwd_delete_btn.setBackgroundResource(R.drawable.ico_arrow);
						}
					}
				}	
			}
		});
		login_go_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning focusability off removes focus from whichever field held it, which runs
				// its focus listener and refreshes its icon. setFocusableInTouchMode(true) makes
				// both fields tappable again.
				login_mobile_et.setFocusable(false);
				login_pwd_et.setFocusable(false);
				login_mobile_et.setFocusableInTouchMode(true);
				login_pwd_et.setFocusableInTouchMode(true);		
				if(checkLoginForm()){
					executeCommunicationTask(new LoginRemoteTask(LoginActivity.this,loginForm));
				}
			}
		});
		// Opens a dialog that asks for the number to receive an SMS code.
		login_forgetpwd_ll.setOnClickListener(new View.OnClickListener() {
			LayoutInflater layoutInf = LayoutInflater.from(LoginActivity.this);
			@Override
			public void onClick(View v){
				final View view=layoutInf.inflate(R.layout.forgetpwd, null);
				final EditText mobile_et = (EditText)view.findViewById(R.forgetpwd.forgetpwd_mobile_et);
				Button delete_btn = (Button)view.findViewById(R.forgetpwd.forgetpwd_detele_btn);
				delete_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mobile_et.setText("");						
					}
				});
				new AlertDialog.Builder(LoginActivity.this)
				.setView(view)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
							}
				})
				// 设置确定按扭
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Accepts only when the trimmed text is exactly 11 characters, so
								// "13800138000" passes and "1380013800" is rejected with a toast
								// while the dialog stays usable.
								if(mobile_et.getText().toString() == null || "".equals(mobile_et.getText().toString())
										|| mobile_et.getText().toString().trim().length() != 11){
									displayToast("请输入正确的手机号码");
								}else{
									// Saves the number for the later code dialog and code login,
									// shows the button spinner with message 1, and starts the send
									// task without a progress dialog.
									forgetMobile = mobile_et.getText().toString().trim();
									dialog.dismiss();
									Message message=new Message();
									message.what = 1;
									loginhandler.sendMessage(message);
									executeCommunicationTaskNoProgressDialog(new SendVericodeRemoteTask(LoginActivity.this, Long.parseLong(forgetMobile)));
								}
							}
				}).show();
			}
		});
	}
	
	public void setPortraitImg(){
		// memberId falls back to 0 when it is not stored, so only a previously saved positive id
		// tries the member's own portrait.
		int memberId = getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE).getInt("memberId", 0);
		if(memberId > 0){
			Member member = UrlConnect.getMember();
			if(member != null){
				 mobile = member.getMobile();
				 mobile_et.setText(mobile+"");
				String imageurl = member.getPortrait();
				if(imageurl != null && imageurl.length() > 0){
					DownloadImage download=new DownloadImage(this);
					Bitmap bitmap = download.getImageFromLocal(member.getPortrait());
					if(bitmap != null){
						// The square side comes from getPixbyPercent with 0.2937. An odd result is
						// raised to the next even value, so 211 becomes 212. The border uses
						// 0.009375 in the same way.
						int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
						if(bitmapWidth % 2 != 0){
							bitmapWidth += 1;
						}
						Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, bitmapWidth, bitmapWidth);
						int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
						Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this,border);
						portrait_img.setImageBitmap(portraitBm);
						// Returns early so the default portrait below is used only when there is
						// no member, no portrait URL or no locally cached image.
						return;
					}
				}
				
			}
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.portrait);
		if(bitmap != null){
			int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
			if(bitmapWidth % 2 != 0){
				bitmapWidth += 1;
			}
			Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, bitmapWidth, bitmapWidth);
			int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
			Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this,border);
			portrait_img.setImageBitmap(portraitBm);
		}
	}
	
	/**
	 * Checks run in order and only the first problem is reported. Lengths here are not trimmed,
	 * unlike in the focus listeners. A mobile of "13800138000" with password "abc" fails on
	 * "密码格式错误".
	 */
	private boolean checkLoginForm(){
		boolean valid=false;
		StringBuffer sBuffer=new StringBuffer();
		String login_mobile = login_mobile_et.getText().toString();
		String login_pwd = login_pwd_et.getText().toString();
		if("".equals(login_mobile)){
			sBuffer.append("请输入手机号码");
		}else if(login_mobile.length()!=11){
			sBuffer.append(getString(R.string.mobileError));
		}else if("".equals(login_pwd)){
			sBuffer.append("请输入密码");
		}else if(login_pwd.length()<4||login_pwd.length()>11){
			sBuffer.append("密码格式错误");
		}
		
		if(sBuffer.length()>0){
			// The toast sits at the top of the screen, 220 px down.
			Toast toast=Toast.makeText(this, sBuffer.subSequence(0, sBuffer.length()), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 220);
			toast.show();
		}else{
			// Only a fully valid form is copied into loginForm, and the login button sends it only
			// when this returns true.
			loginForm.setMobile(login_mobile);
			loginForm.setPassWord(login_pwd);
			valid=true;
		}
		
		return valid;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A first Back press goes to RegisterOrLoginActivity with a slide animation and finishes
		// this screen. Repeated key events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterOrLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			finish();
			result = true;
		} else {
			// 如果不是back键正常响应
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Looks up the member stored for this mobile. If none is found, the default portrait is used.
	 * A found member with a null portrait leaves the current image unchanged.
	 */
	private void setPortraitImg(String mobile){
		DataBaseManager dbManager = new DataBaseManager(this);
		Member member = dbManager.getMember(mobile);
		if(member != null){
			if(member.getPortrait() != null){
				updatePortraitImg(member.getPortrait());
			}
		}else{
			setDefaultPortraitImg();
		}
	}
	
	/**
	 * Uses the locally cached image for the URL if it decodes, otherwise the bundled default,
	 * sized as in setPortraitImg().
	 */
	private void updatePortraitImg(String imgUrl){
		DownloadImage download=new DownloadImage(this);
		Bitmap bitmap=download.getImageFromLocal(imgUrl);
		if(bitmap!=null){
			int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
			if(bitmapWidth % 2 != 0){
				bitmapWidth += 1;
			}
			Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, bitmapWidth, bitmapWidth);
			int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
			Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this, border);
			portrait_img.setImageBitmap(portraitBm);
		}else{
			setDefaultPortraitImg();
		}
	}
	
	/**
	 * Scales the bundled portrait drawable to the same even-width square with the same border as a
	 * member's portrait.
	 */
	private void setDefaultPortraitImg(){
		Bitmap defaultbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
		if(defaultbitmap != null){
			int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
			if(bitmapWidth % 2 != 0){
				bitmapWidth += 1;
			}
			Bitmap newbitmap = ImageUtil.zoomBitmap(defaultbitmap, bitmapWidth, bitmapWidth);
			int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
			Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this, border);
			portrait_img.setImageBitmap(portraitBm);
		}
	}

}
