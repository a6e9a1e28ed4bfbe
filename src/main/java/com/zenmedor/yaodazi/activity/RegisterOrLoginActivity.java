/*
 * Drives the sign-in and sign-up screen: a three-page ViewPager holds the login form (page 0), a
 * chooser with two buttons (page 1, shown first) and the registration form (page 2), and a round
 * indicator under the header slides as pages change. Clicks validate input, swap a button for a
 * progress bar through loginhandler or registerhandler, and start remote tasks. Their results
 * return through handleCommunicationMessage or handleCommunicationMessageOfFailure, keyed by the
 * bundle's "request" string. A successful login or registration stores the member in preferences,
 * the local database and UrlConnect, then moves to the next activity. Code login runs a one-second
 * Timer whose ticks are posted back to loginhandler to drive a countdown dialog.
 */
package com.zenmedor.yaodazi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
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
import com.zenmedor.yaodazi.activity.remote.RegisterRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SendVericodeRemoteTask;
import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.ImageUtil;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.form.LoginByCodeForm;
import com.zenmedor.yaodazi.entity.form.LoginForm;
import com.zenmedor.yaodazi.entity.form.RegisterForm;
import com.zenmedor.yaodazi.widget.FixedSpeedScroller;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆注冊Activity
 * <li>前端登陆与注冊需要分别在两个View中实现
 */
public class RegisterOrLoginActivity extends BaseActivity {
	
	//----------登陆-----------------
	private  ImageView login_portrait_img;
	private LinearLayout login_forgetpwd_ll;
	private LinearLayout login_register_ll;
	private EditText login_pwd_et;
	private EditText login_mobile_et;
	private Button login_name_delete_btn;
	private Button login_pwd_delete_btn;
	private LinearLayout login_go_btn;
	private TextView login_go_tv;
	private ProgressBar progressbar;
	private  Button registerBtn;
	/**
	 * Filled by checkLoginForm only after validation passes; the password-login success branch
	 * reads the mobile and password back from it.
	 */
	private  LoginForm loginForm;
	private  RegisterForm registerForm;
	private String login_mobile;//登陆名
	private String login_pwd;//登陆密码
	/**
	 * Mobile typed into the forgot-password dialog; reused for the code dialog text, the
	 * code-login form and a resend after timeout.
	 */
	private String forgetMobile;
	private String mobile;
	/**
	 * Rebuilt on every successful code send; loginhandler case 4 cancels it when the countdown
	 * runs out.
	 */
	private Dialog newdialog;//验证码输入对话框
	/**
	 * Points at the countdown label of the most recently built code dialog; loginhandler case 3
	 * writes into it on each tick.
	 */
	private TextView code_timedown_tv;
	
	//----------注册-----------------
	private TextView regNickNameNumTx;
	private EditText regMobileEt;
	private EditText regPwdEt;
	private EditText regNickNameEt;
	private Button regMobileDleBtn;
	private Button regPwdDleBtn;
	private Button regMobileErrorView;
	private Button regMobileCorrectView;
	private Button regPwdErrorView;
	private Button regPwdCorrectView;
	/**
	 * Set only by the nickname TextWatcher; true while the nickname is at most 12 GBK bytes long.
	 */
	private boolean correctNickName = false;
	private View roundView;
	private ProgressBar regProgressbar;
	
	/**
	 * viewpager中的三个view
	 */
    private ArrayList<View> viewList;
    /**
     * Reset to 120 on each code send and decremented by the timer thread once per tick.
     */
    private int totallong = 120; // 设定倒计时120秒
	private Timer code_timer;
	
    /**
     * Code carried by the send-code response; the dialog's confirm button compares the user's
     * input with it.
     */
    private String vericode = "";
	private ViewPager viewPager;
	private Button goLoginBtn;
	private Button goRegisterBtn;
	
	
	/**
	 * Page last selected in the ViewPager; starts at 1 to match the chooser page set in onCreate,
	 * so the first move animates from the centre.
	 */
	private int pViewPagerIndex = 1;

	
	@Override
	public void handleCommunicationMessage(Message message){
		
		Bundle bundle = message.getData();
		
		String request = bundle.getString("request");
		if("login".equals(request)){//登录
			if(bundle.getBoolean("loginstate")){//登录接口返回数据，以下是成功保存了用户信息
				
				// Password login saves memberId, the autoLogin flag and the typed mobile and
				// password, and blanks LoginByCodeMobile; commit() writes synchronously before the
				// database step.
				Member member = bundle.getParcelable("member");
				SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit(); 
				editor.putInt("memberId", member.getId());
				editor.putBoolean("autoLogin", true);
				editor.putString("mobile", loginForm.getMobile());
				editor.putString("pwd", loginForm.getPassWord());
				editor.putString("LoginByCodeMobile", "");
				editor.commit();   
				
				// The stored row for this mobile is deleted first and the member is saved afresh,
				// with its mobile taken from the form rather than from the response.
				DataBaseManager dbManager = new DataBaseManager(this);
				member.setMobile(loginForm.getMobile());
				dbManager.deleteLoginInfo(loginForm.getMobile());
				dbManager.saveMember(member);
				UrlConnect.setMember(member);
				
				Intent intent = new Intent();
				intent.setClass(RegisterOrLoginActivity.this, MainActivity.class);  
				startActivity(intent);  
				// finish() removes this screen so Back from MainActivity does not return here.
				finish();
				
			}
		}else if("loginbycode".equals(request)){//验证码登录
			
			// Code login updates the database and UrlConnect but leaves the saved preferences
			// untouched, and it uses the mobile carried by the returned member.
			if(bundle.getBoolean("loginstate")){//登录接口返回数据，以下是成功保存了用户信息
				
				Member member = bundle.getParcelable("member");
				DataBaseManager dbManager = new DataBaseManager(this);
				dbManager.deleteLoginInfo(member.getMobile());
				dbManager.saveMember(member);
				UrlConnect.setMember(member);
				
				Intent intent = new Intent();
				intent.setClass(RegisterOrLoginActivity.this, MainActivity.class);  
				startActivity(intent);  
				finish();

				
			}
		}else if("sendVericode".equals(request)){//发送验证码成功
			
			// Kept for the comparison in the dialog's confirm button.
			vericode = bundle.getString("vericode");
			
			// Cancelling any earlier timer first keeps a resend from running two countdowns at
			// once.
			if(code_timer!=null){
				code_timer.cancel();
			    code_timer = null;
			}
			totallong = 120;
			
			
			code_timer = new Timer();
			// Runs on the Timer's own thread, so it only posts messages. With delay 0 and period
			// 1000 ms the label shows 120, 119, down to 1; the next tick finds totallong at 0 and
			// sends what=4 to end the dialog.
			code_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(totallong > 0){
						Bundle data = new Bundle();
						// Post-decrement: the value sent is the one before the subtraction.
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
			
			
			
			// A fresh view and dialog are built on every send, and code_timedown_tv is repointed
			// to this view's label.
			View view = LayoutInflater.from(this).inflate(R.layout.input_smscode, null);
			TextView receiverorinfo_tv = (TextView) view.findViewById(R.input_smscode.receiverorinfo_tv);
			code_timedown_tv = (TextView) view.findViewById(R.input_smscode.code_timedown_tv);
			final EditText code_et = (EditText) view.findViewById(R.input_smscode.code_et);
			Button code_delete_btn = (Button) view.findViewById(R.input_smscode.code_delete_btn);
			receiverorinfo_tv.setText("验证码已发送至    "+forgetMobile);
			
			code_delete_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					code_et.setText("");
				}
			});
			
			if(newdialog != null){
				newdialog = null;
			}
			
			// setCancelable(false) keeps Back from closing the dialog, so it can only close
			// through one of the two buttons, and each of them stops the timer.
			newdialog = new AlertDialog.Builder(this).setView(view).setCancelable(false)
	        	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		if(code_timer!=null){
							code_timer.cancel();
							code_timer = null;
							
						}
		        		dialog.dismiss();
		        		// Restores the login button text that the progress bar replaced when the
		        		// code request started.
		        		Message msglogin = new Message();
		    			msglogin.what = 2;
		    			loginhandler.sendMessage(msglogin);
		        	}
	        	
	        	}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		if(code_timer!=null){
							code_timer.cancel();
							code_timer = null;
						}
		        		 String inputVericode = code_et.getText().toString();
		        		 // A match starts the code-login task with forgetMobile, the received code
		        		 // and the device id; a mismatch sets the label text and shows a toast,
		        		 // with the timer already stopped.
		        		 if (inputVericode.equals(vericode)){
								LoginByCodeForm form = new LoginByCodeForm();
								form.setMobile(forgetMobile);
						        form.setVericode(vericode);
						        form.setDeviceId(YaoDaziApplication.devicesId);
						        executeCommunicationTask(new LoginByCodeRemoteTask(RegisterOrLoginActivity.this, form));
		 				}else {
		
		 					receiverorinfo_tv.setText("验证码输入有误");
		 					displayToast("验证码输入有误");
		 				}
	        	}
			}).create();
			
			newdialog.show();

		}else if("register".equals(request)){
			
			// Reads UrlConnect.member, so it must be set before this message arrives; only
			// memberId is saved here, not the credentials.
			SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit(); 
			editor.putInt("memberId", UrlConnect.member.getId());
			editor.commit();  
			
			DataBaseManager dbManager = new DataBaseManager(this);
			dbManager.saveMember(UrlConnect.member);
			
			
			Intent intent = new Intent();
			// New accounts go to StartOrFindActivity rather than MainActivity.
			intent.setClass(RegisterOrLoginActivity.this, StartOrFindActivity.class);  
			startActivity(intent);  
			finish();
			
	    }
	}
	
	@Override
	public void handleCommunicationMessageOfFailure(Message message){
		
		// A failure is not tied to a request type, so both the login and the register buttons are
		// restored from their progress bars.
		Message msglogin = new Message();
		msglogin.what = 2;
		loginhandler.sendMessage(msglogin);
		
		Message msgregister = new Message();
		msgregister.what = 2;
		registerhandler.sendMessage(msgregister);
		
		Bundle data = message.getData();
		String code = data.getString("code");//返回错误代码
		String errorMsg = data.getString("eInfo");
		
		displayToast(errorMsg);
		
		if(code != null){
			if("E01".equals(code)){//账号或密码错误
				login_mobile_et.clearFocus();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_or_login);
		initHeadView();
		
		roundView = findViewById(R.regOrLogin.roundView);
		viewPager = (ViewPager) findViewById(R.regOrLogin.pager);
		// Any touch on the pager hides the soft keyboard for all five text fields; returning false
		// lets the pager still handle the swipe.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(login_mobile_et.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(login_pwd_et.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(regMobileEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(regPwdEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(regNickNameEt.getWindowToken(), 0);
				return false;
			}
		});
		
		//viewpager切换动画加速
		try {
		    // Replaces ViewPager's private mScroller through reflection with a FixedSpeedScroller;
		    // if the field is missing or inaccessible, the exception is printed and the default
		    // scroller stays.
		    Field mField ;
		    mField = ViewPager.class.getDeclaredField("mScroller");
		    mField.setAccessible(true); 
		    FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(),  
		    new AccelerateInterpolator());
		    mField.set(viewPager, mScroller);
		    } catch(Exception e) {
		    e.printStackTrace();
		    }
		
	    //加载viewpager容器
		viewList = new ArrayList<View>();
		View loginView = getLayoutInflater().inflate(R.layout.newlogin, null);
		View reOrloginView = getLayoutInflater().inflate(R.layout.register_or_login_item, null);
		goLoginBtn = (Button) reOrloginView.findViewById(R.reOrLogin.goLogin_Btn);
		goRegisterBtn = (Button) reOrloginView.findViewById(R.reOrLogin.goRegister_Btn);
		View registerView = getLayoutInflater().inflate(R.layout.newregister, null);
		
		viewList.add(loginView);
		viewList.add(reOrloginView);
		viewList.add(registerView);
			
		MyAdapter adpter = new MyAdapter();
		viewPager.setAdapter(adpter);
		viewPager.setOnPageChangeListener(new MyListener());
		// Start on the chooser page, matching the initial pViewPagerIndex.
		viewPager.setCurrentItem(1);
		
		// Both init methods must run before any touch, because the pager's touch listener and both
		// handlers use the fields they assign.
		initRegiterView(registerView);
		initLoginView(loginView);
		
		// Created after initLoginView, which is enough because the forms are only used from click
		// handlers.
		loginForm = new LoginForm();
		registerForm = new RegisterForm();
		
		
		goLoginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
			}
		});

		goRegisterBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2, true);
			}
		});

		
		
		
		  //展示某个view
	    String action = getIntent().getStringExtra("action");
	    
	    // A caller can pass action=login to open straight on the login page with a smooth scroll.
	    if("login".equals(action)){
	    	viewPager.setCurrentItem(0, true);//这(0 ,ture)设置为true ，在缓慢的滑动过去,没有动画设置为false
	    }

	}
	

	
	
	private void initHeadView(){
		
		ImageView headView = (ImageView) findViewById(R.regOrLogin.headView);
		// Header height is 88/640 of the value from getPixbyPercent(1, ...), multiplied first to
		// keep integer precision; for example, 720 gives 88*720/640 = 99.
		int headView_h = (88 * YaodaziUtil.getPixbyPercent(1, this, YaodaziUtil.Horizontal)) / 640;
		headView.getLayoutParams().height = headView_h;
		
		View roundView = findViewById(R.regOrLogin.roundView);
		// The indicator is a square whose side is 0.818 of the header height, truncated: 99 gives
		// 80.
		roundView.getLayoutParams().height = (int) (headView_h * 0.818);
		roundView.getLayoutParams().width = (int) (headView_h * 0.818);
	}
	
	
	private void initRegiterView(View registerView){
		
		regMobileEt = (EditText) registerView.findViewById(R.newregister.register_mobile_et);
		regPwdEt = (EditText) registerView.findViewById(R.newregister.register_pwd_et);
		regNickNameEt = (EditText) registerView.findViewById(R.newregister.register_nickname_et);
		
		regNickNameNumTx = (TextView) registerView.findViewById(R.newregister.register_nickNameNum_Tx);
		
		// The remaining allowance starts at 12, matching the empty field.
		String haveNum = "<u>12</u>";
		regNickNameNumTx.setText(Html.fromHtml(haveNum));
		
		regMobileDleBtn = (Button) registerView.findViewById(R.newregister.register_name_delete_btn);
		regPwdDleBtn = (Button) registerView.findViewById(R.newregister.register_pwd_delete_btn);
		regMobileErrorView = (Button) registerView.findViewById(R.newregister.register_mobile_error);
		regMobileCorrectView = (Button) registerView.findViewById(R.newregister.register_mobile_correct);
		regPwdErrorView = (Button) registerView.findViewById(R.newregister.register_pwd_error);
		regPwdCorrectView = (Button) registerView.findViewById(R.newregister.register_pwd_correct);
		
		registerBtn = (Button) registerView.findViewById(R.newregister.register_go_now);
		registerBtn.setOnClickListener(registerListener);
		
		regProgressbar = (ProgressBar) registerView.findViewById(R.newregister.regProgressbar);
		
	
		
		// Counts the nickname in GBK bytes against a 12-byte limit; in GBK an ASCII character
		// takes one byte and a common Chinese character two.
		regNickNameEt.addTextChangedListener(new TextWatcher() {
			
			private int len;
			private byte[] mtext;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				 String s1 = regNickNameEt.getText().toString();
				    try {
						mtext = s1.getBytes("GBK");
						len = mtext.length;
						// Examples: "abc" is 3 bytes, num 9, valid; six Chinese characters are 12
						// bytes, num 0, still valid; seven are 14 bytes, num -2, invalid. An empty
						// field gives num 12 and counts as valid here, and checkRegisterForm
						// rejects it separately.
						int num = 12 - len;
						if(num > 0 && num <= 12){
							regNickNameNumTx.setTextColor(0xFF83AF96);
							correctNickName = true;
						}else if(num == 0){
							regNickNameNumTx.setTextColor(0xFF8E8E8E);
							correctNickName = true;
						}else {
							regNickNameNumTx.setTextColor(0xFFEFAFA6);
							correctNickName = false;
						}
						
						// The counter shows a negative number once the limit is exceeded.
						regNickNameNumTx.setText(Html.fromHtml("<u>" + num + "</u>"));
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
		});
		
		
		// The nickname field gets focus handling but no clear button; only mobile and password get
		// the clear listener.
		regMobileEt.setOnFocusChangeListener(showOrHidedeleteBtnlistener);
		regPwdEt.setOnFocusChangeListener(showOrHidedeleteBtnlistener);
		regNickNameEt.setOnFocusChangeListener(showOrHidedeleteBtnlistener);
		regMobileDleBtn.setOnClickListener(deleteEtlistener);
		regPwdDleBtn.setOnClickListener(deleteEtlistener);

		
	}
	
	/**
	 * Gaining focus shows the clear button and hides the status icons; losing focus validates the
	 * field and shows exactly one of the correct or error icons. registerListener later reads
	 * those icons, so validation happens only on blur.
	 */
	OnFocusChangeListener showOrHidedeleteBtnlistener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(hasFocus){
				
				switch (v.getId()) {
				case R.newregister.register_mobile_et:
					regMobileDleBtn.setVisibility(View.VISIBLE);
					regMobileCorrectView.setVisibility(View.GONE);
					regMobileErrorView.setVisibility(View.GONE);
					break;
				case R.newregister.register_pwd_et:
					regPwdDleBtn.setVisibility(View.VISIBLE);
					regPwdCorrectView.setVisibility(View.GONE);
					regPwdErrorView.setVisibility(View.GONE);
					break;
				// For the nickname, only the byte counter is shown while editing and hidden on
				// blur.
				case R.newregister.register_nickname_et:
					regNickNameNumTx.setVisibility(View.VISIBLE);
					break;
				}
						
			}else{
				
				switch (v.getId()) {
				case R.newregister.register_mobile_et:
					regMobileDleBtn.setVisibility(View.GONE);
					String mobile = regMobileEt.getText().toString();
					if(YaodaziUtil.validateMobile(mobile)){
						regMobileCorrectView.setVisibility(View.VISIBLE);
						regMobileErrorView.setVisibility(View.GONE);
					}else {
						regMobileCorrectView.setVisibility(View.GONE);
						regMobileErrorView.setVisibility(View.VISIBLE);
					}
					break;
				case R.newregister.register_pwd_et:
					regPwdDleBtn.setVisibility(View.GONE);
					String pwd = regPwdEt.getText().toString();
					if(YaodaziUtil.validatePwd(pwd)){
						regPwdCorrectView.setVisibility(View.VISIBLE);
						regPwdErrorView.setVisibility(View.GONE);
					}else {
						regPwdCorrectView.setVisibility(View.GONE);
						regPwdErrorView.setVisibility(View.VISIBLE);
					}
					break;
				case R.newregister.register_nickname_et:	
					regNickNameNumTx.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	
	OnClickListener deleteEtlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Clears the field that belongs to the clicked button; other ids are ignored.
			switch (v.getId()) {
			case R.newregister.register_name_delete_btn:
				regMobileEt.setText("");
				break;
			case R.newregister.register_pwd_delete_btn:
				regPwdEt.setText("");
				break;
			}
		}
	};
	
	
	OnClickListener registerListener = new OnClickListener(){
		public void onClick(View v){
			
			// Clearing focus fires the blur validation on whichever field is focused, so its icon
			// is current before checkRegisterForm reads it.
			regMobileEt.clearFocus();
			regPwdEt.clearFocus();
			regNickNameEt.clearFocus();
			
			if(checkRegisterForm()){
				
				// A field that never had focus shows neither icon, so in that case the click does
				// nothing even when checkRegisterForm passes, and no toast appears.
				if(regMobileCorrectView.getVisibility() == View.VISIBLE && regPwdCorrectView.getVisibility() == View.VISIBLE && correctNickName){
					
					registerForm.setMobile(regMobileEt.getText().toString());
					registerForm.setPassWord(regPwdEt.getText().toString());
					registerForm.setUserName(regNickNameEt.getText().toString());
					
					// what=1 swaps the register button for its progress bar;
					// handleCommunicationMessageOfFailure sends what=2 to swap it back.
					Message message = new Message();
	        		message.what = 1;
	        		registerhandler.sendMessage(message);
					
					executeCommunicationTaskNoProgressDialog(new RegisterRemoteTask(RegisterOrLoginActivity.this, registerForm));
				}
			}
	
		}
	};
	
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so timer ticks from the Timer thread reach the widgets through it. what: 1 busy, 2
	 * idle, 3 countdown tick, 4 code timeout.
	 */
	Handler loginhandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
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
				// Reads the value posted by the timer and writes it into the current dialog's
				// label.
				int timelong = msg.getData().getInt("totallong");
				code_timedown_tv.setText("请在  "+timelong+"  秒内输入");
				break;
			case 4:
				progressbar.setVisibility(View.GONE);
				login_go_tv.setVisibility(View.VISIBLE);	
				// Closes the code dialog and stops the timer, then offers a resend that repeats
				// the request for the same forgetMobile with the progress bar shown again.
				newdialog.cancel();
				
				if(code_timer!=null){
					code_timer.cancel();
					code_timer = null;
					
				}
				new AlertDialog.Builder(RegisterOrLoginActivity.this)
				.setMessage("验证码输入超时")
		    	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		dialog.dismiss();
		        	}
		    	
		    	}).setPositiveButton("重新发送", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
		        		Message message = new Message();
		        		message.what = 1;
		        		loginhandler.sendMessage(message);
		        		executeCommunicationTaskNoProgressDialog(new SendVericodeRemoteTask(RegisterOrLoginActivity.this,
		        				Long.parseLong(forgetMobile)));
	        	
	        	}
				}).show();
				
				break;
				
				
			}
		}
	};
	
	
	/**
	 * what 1 hides the register button behind the progress bar; 2 restores it.
	 */
	Handler registerhandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				regProgressbar.setVisibility(View.VISIBLE);
				registerBtn.setVisibility(View.GONE);
				break;
			case 2:
				regProgressbar.setVisibility(View.GONE);
				registerBtn.setVisibility(View.VISIBLE);
				break;
			}
		
		}	
	};
	
//	用户输入检查
	private boolean checkRegisterForm(){
		// Checks mobile, then password, then nickname, and stops at the first failure; an empty
		// field fails without a message, while a bad value shows a toast. It depends on the error
		// icons set on blur by showOrHidedeleteBtnlistener.
		boolean isSuccess = true;
		
		if("".equals(regMobileEt.getText().toString())){
			isSuccess = false;
		}else if(!"".equals(regMobileEt.getText().toString()) && regMobileErrorView.getVisibility() == View.VISIBLE){
			
			displayToast("手机号码不正确!");
			isSuccess = false;
			
		}else if("".equals(regPwdEt.getText().toString())){
			isSuccess = false;
		}else if(!"".equals(regPwdEt.getText().toString()) && regPwdErrorView.getVisibility() == View.VISIBLE){
			
			displayToast("密码格式不正确!");
			isSuccess = false;
			
		}else if("".equals(regNickNameEt.getText().toString())){
			isSuccess = false;
		}else if("".equals(regNickNameEt.getText().toString().trim())){
			displayToast("用户昵称格式不正确!");
			isSuccess = false;
		}else if(!correctNickName){
			displayToast("用户昵称格式不正确!");
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	@Override
	protected void initNavLy(){
		navly.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		// Stops the countdown so the timer thread no longer posts to loginhandler after the
		// activity is destroyed.
		if(code_timer!=null){
			code_timer.cancel();
			code_timer = null;
		}
		super.onDestroy();
	}
	
	
	//登陆模块-----------------------------------------------------------------------------------------
		private void initLoginView(View loginView){
			//获取界面组件
			login_portrait_img = (ImageView) loginView.findViewById(R.login.login_portrait_img);
			// Wires the login page: focus toggles the clear buttons, an 11-character mobile loads
			// that member's portrait, the go button validates and starts LoginRemoteTask, and the
			// forgot-password link asks for a mobile and requests an SMS code.
			login_mobile_et = (EditText) loginView.findViewById(R.login.login_mobile_et);
			login_pwd_et = (EditText) loginView.findViewById(R.login.login_pwd_et);
			login_name_delete_btn = (Button) loginView.findViewById(R.login.login_name_delete_btn);
			login_pwd_delete_btn = (Button) loginView.findViewById(R.login.login_pwd_delete_btn);
			login_go_btn = (LinearLayout) loginView.findViewById(R.login.login_go_btn);
			login_forgetpwd_ll = (LinearLayout) loginView.findViewById(R.login.login_forgetpwd_ll);
			login_register_ll = (LinearLayout) loginView.findViewById(R.login.login_register_ll);
			// The register link on the login page jumps to page 2, like the chooser's button.
			login_register_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(2, true);
				}
			});
			progressbar = (ProgressBar) loginView.findViewById(R.login.progressbar);
			login_go_tv = (TextView) loginView.findViewById(R.login.login_go_tv);
			
			
			//监听登陆名输入
			login_mobile_et.setOnFocusChangeListener(new OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The clear listener is set again on every focus gain; the button is clickable
					// only while the field has focus and is hidden on blur.
					if (hasFocus){//当EditView获得焦点时
						login_name_delete_btn.setClickable(true);
						login_name_delete_btn.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								login_mobile_et.setText("");
							}
							
						});
						login_name_delete_btn.setVisibility(View.VISIBLE);
						login_name_delete_btn.setBackgroundResource(R.drawable.icon_delete);
					} 
					else{//当EditView失去焦点时
						login_name_delete_btn.setClickable(false);
						login_name_delete_btn.setVisibility(View.VISIBLE);
						String phoneNumber = login_mobile_et.getText().toString().trim();
						login_name_delete_btn.setVisibility(View.INVISIBLE);
					}
				}
				
			});
			
			
			//监听登陆名输入事件,真实头像显示
			login_mobile_et.addTextChangedListener(new TextWatcher() {
				

				private byte[] mtext;
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {	
					temp = s;//字符串的初始值
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Reads the field rather than s; exactly 11 characters trigger a database
					// lookup for that mobile's portrait, and any other length restores the default
					// image.
					String mText = login_mobile_et.getText().toString();
					if(mText.length() == 11){
						setPortraitImg(mText);
					}else{
						setDefaultPortraitImg();
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			
			//监听密码输入
			login_pwd_et.setOnFocusChangeListener(new OnFocusChangeListener(){
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){//当EditView获得焦点时
							// The password text is cleared each time the field gains focus, so
							// returning to it means retyping.
							login_pwd_et.setText("");
							login_pwd_delete_btn.setClickable(true);
							login_pwd_delete_btn.setOnClickListener(new View.OnClickListener(){
		
								@Override
								public void onClick(View v) {
									login_pwd_et.setText("");
								}
								
							});
							login_pwd_delete_btn.setVisibility(View.VISIBLE);
							login_pwd_delete_btn.setBackgroundResource(R.drawable.icon_delete);
						}
						else{//当EditView失去焦点时
							login_pwd_delete_btn.setClickable(false);
							login_pwd_delete_btn.setVisibility(View.VISIBLE);
							String pwd = login_pwd_et.getText().toString().trim();
								login_pwd_delete_btn.setVisibility(View.INVISIBLE);
							}
						}
			});
			
			//登陆动作
			login_go_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Turning focusability off drops focus from both fields, and
					// setFocusableInTouchMode(true) makes them focusable again for the next touch.
					login_mobile_et.setFocusable(false);
					login_pwd_et.setFocusable(false);
					login_mobile_et.setFocusableInTouchMode(true);
					login_pwd_et.setFocusableInTouchMode(true);
					
					// On success, checkLoginForm has already copied the mobile and password into
					// loginForm, which the task sends.
					if(checkLoginForm()){
						
						Message message = new Message();
		        		message.what = 1;
		        		loginhandler.sendMessage(message);
						executeCommunicationTaskNoProgressDialog(new LoginRemoteTask(RegisterOrLoginActivity.this, loginForm));	
					}
				}
			});
			

		
			//忘记密码动作
			login_forgetpwd_ll.setOnClickListener(new View.OnClickListener(){
				// Created once for this listener and reused to inflate a fresh dialog view on
				// every click.
				LayoutInflater layoutInf = LayoutInflater.from(RegisterOrLoginActivity.this);
				@Override
				public void onClick(View v) {
					View view = layoutInf.inflate(R.layout.forgetpwd, null);
					final EditText mobile_et = (EditText) view.findViewById(R.forgetpwd.forgetpwd_mobile_et);
					Button delete_btn = (Button) view.findViewById(R.forgetpwd.forgetpwd_detele_btn);
					
					
					delete_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mobile_et.setText("");
						}
					});
					
					
					new AlertDialog.Builder(RegisterOrLoginActivity.this).setView(view)
			        	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int whichButton) {
				        		dialog.dismiss();
				        	}
			        	
			        	}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int which) {
				        		// Requires exactly 11 characters after trimming. The trimmed text
				        		// goes into forgetMobile and is parsed as a long for
				        		// SendVericodeRemoteTask, whose response enters the sendVericode
				        		// branch above.
				        		if(mobile_et.getText().toString() != null && !"".equals(mobile_et.getText().toString()) && mobile_et.getText().toString().trim().length() == 11){
				        			
				        			forgetMobile = mobile_et.getText().toString().trim();
				        			dialog.dismiss();
				        			Message message = new Message();
					        		message.what = 1;
					        		loginhandler.sendMessage(message);
					        		executeCommunicationTaskNoProgressDialog(new SendVericodeRemoteTask(RegisterOrLoginActivity.this,
					        				Long.parseLong(forgetMobile)));
				        		}else{
				        			displayToast("请输入正确的手机号码");
				        		}
				        		
			        	}
					}).show();
				}
			});
			
			// Prefills the last member's mobile and portrait when the page is built.
			setPortraitImg();
			
		}
		
		public void setPortraitImg(){
			// The saved memberId works only as a flag, above 0 meaning someone logged in before;
			// the member itself comes from UrlConnect.
			SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
			int memberId = preferences.getInt("memberId", 0);
			if(memberId > 0){
				
				Member member = UrlConnect.getMember();
				if(member != null){
					mobile = member.getMobile();
					// Setting the text fires the mobile TextWatcher, which may load a portrait
					// from the database before the cached one is drawn below.
					login_mobile_et.setText(mobile+"");
					
					String imageurl = member.getPortrait();
					if(imageurl != null && imageurl.length() > 0){
						DownloadImage download = new DownloadImage(this);
						Bitmap bitmap = download.getImageFromLocal(member.getPortrait());
						if(bitmap != null){
							int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);//768*0.2937=225
							// The width is forced even, so 225 becomes 226, before the bitmap is
							// scaled to a square and cropped round.
							if(bitmapWidth % 2 != 0){
								bitmapWidth = bitmapWidth + 1;
							}
							Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, bitmapWidth, bitmapWidth);//按指定像素改变图片大小
							int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);//768*0.009375=7
							Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this, border);//裁成圆形
							login_portrait_img.setImageBitmap(portraitBm);
							// Returns early so the default image is applied only when some step
							// above finds nothing.
							return;
						}
					}
					
				}	
			}
			
			setDefaultPortraitImg();
		}

		
		
		private boolean checkLoginForm(){
			// Records only the first problem found: empty mobile, length other than 11, empty
			// password, or password length outside 4 to 11. The toast appears only when both
			// fields are non-empty, so an empty field returns false silently; for example, a
			// 10-character mobile with password "abcd" toasts the mobileError string.
			boolean valid = false;
			StringBuffer sb = new StringBuffer();
			String mobile = login_mobile_et.getText().toString();
			String pwd = login_pwd_et.getText().toString();
			if ("".equals(mobile)){
				sb.append("请输入手机号码");
			} else if (mobile.length() != 11){
				sb.append(getString(R.string.mobileError));
			} else if ("".equals(pwd)){
				sb.append("请输入密码");
			} else if (pwd.length() < 4 || pwd.length() > 11){
				sb.append("密码格式错误");
			}
			
			if (!"".equals(mobile) && !"".equals(pwd)){
				if (sb.length() > 0){
					Toast toast = Toast.makeText(this, sb.subSequence(0, sb.length()), Toast.LENGTH_SHORT);
					// Shown at the top of the screen, 220 px down.
					toast.setGravity(Gravity.TOP, 0, 220);
					toast.show();
				} else{
					loginForm.setMobile(mobile);
					loginForm.setPassWord(pwd);
					valid = true;
				}
			}
			
			return valid;
		}
		
		
		private void setPortraitImg(String mobile){
			DataBaseManager dbManager = new DataBaseManager(this);
			// A member found without a portrait leaves the current image unchanged; an unknown
			// mobile restores the default.
			Member member = dbManager.getMember(mobile);
			if(member != null){
				if(member.getPortrait() != null){
					updatePortraitImg(member.getPortrait());
				}
			}else{
				setDefaultPortraitImg();
			}
		}

		
		private void updatePortraitImg(String imgUrl){
			
			DownloadImage download = new DownloadImage(this);
			// Reads the bitmap through getImageFromLocal, with the same even width and border
			// sizing as setPortraitImg(); null falls back to the default image.
			Bitmap bitmap = download.getImageFromLocal(imgUrl);
			
			if(bitmap != null){
				
				int bitmapWidth = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);//768*0.2937=225
				if(bitmapWidth % 2 != 0){
					bitmapWidth = bitmapWidth + 1;
				}
				Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, bitmapWidth, bitmapWidth);//按指定像素改变图片大小
				int border = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);//768*0.009375=7
				Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this, border);//裁成圆形
				login_portrait_img.setImageBitmap(portraitBm);
			}else{
				setDefaultPortraitImg();
			}
		}
		
		
		private void setDefaultPortraitImg(){
			login_portrait_img.setImageResource(R.drawable.portrait_l);
		}
		
		
		
	/**
	 * Serves the three fixed pages from viewList; instantiateItem adds the stored View and returns
	 * it as the page key, so isViewFromObject is an identity test.
	 */
	class MyAdapter extends PagerAdapter {
		
		
		//return the number of pages   
		@Override  
		public int getCount() {  
		return viewList.size();  
		}  
		
		
		//Returns true if a particular object is the same as a children of the PagerView
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			return arg0 == (View) arg1;  
		}
		
		
		//Create the given page
		@Override  
		public Object instantiateItem(View container, int position) {  
			((ViewPager) container).addView(viewList.get(position));  
			return viewList.get(position);  
		}
		
		//remove the given page
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager) container).removeView(viewList.get(position));  
		}
		
	}
	
	/**
	 * Only onPageSelected acts: it animates the indicator from the previous page to the new one
	 * and records the new index.
	 */
	class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {	
		}

		//当前页面被滑动至中央时调用
		@Override
		public void onPageSelected(int position) {
			
			// Reselecting the current page skips the animation but still records the index.
			switch (position) {
			case 0:
				if(pViewPagerIndex != 0 ){
					moveroundView(pViewPagerIndex, 0);
				}
				pViewPagerIndex = 0;
				break;
		
			case 1:
				if(pViewPagerIndex != 1 ){
					moveroundView(pViewPagerIndex, 1);
				}
				pViewPagerIndex = 1;
				break;
				
			case 2:
				
				if(pViewPagerIndex != 2 ){
					moveroundView(pViewPagerIndex, 2);
				}
				pViewPagerIndex = 2;
				break;
			}
		}
	}
	
	
	private void moveroundView(int startIndex,int endIndex){
		@SuppressWarnings("unused")
		int i = endIndex - startIndex;

		// Moves the indicator horizontally relative to its layout position: page 1 is the origin,
		// and pages 0 and 2 sit half the screen width minus half the indicator to the left and
		// right.
		float toXDelta = 0;
		float fromXDelta = 0;
		int width = YaodaziUtil.getPixbyPercent(0.5, this, YaodaziUtil.Horizontal);
		// The width is halved by integer division before widening to float; for example, screen
		// half 360 and indicator 80 give a half of 40, placing page 0 at -320 and page 2 at +320.
		float roundViewHalfWidth = roundView.getLayoutParams().width/2;
		
		switch (startIndex) {
		
		case 0:
			fromXDelta = -1 * width + roundViewHalfWidth;
			toXDelta = -1 * width + roundViewHalfWidth;
			break;
		case 1:
			fromXDelta = 0;
			toXDelta = 0;
			break;
		case 2:
			fromXDelta = width - roundViewHalfWidth;
			toXDelta = width - roundViewHalfWidth;
			break;
		}
		
		// The first switch supplies the start offset from the previous page; this one overwrites
		// toXDelta with the target page's offset.
		switch (endIndex) {
		
		case 0:
			toXDelta = -1 * width + roundViewHalfWidth;
			break;
		case 1:
			toXDelta = 0;
			break;
		case 2:
			toXDelta = width - roundViewHalfWidth;
			break;
		}
		
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);  
		animation.setDuration(200);  
		// setFillAfter keeps the indicator at its end point, and the next call starts there
		// because fromXDelta is recomputed from the previous page.
		animation.setFillAfter(true); 
		roundView.startAnimation(animation);

	}

}
