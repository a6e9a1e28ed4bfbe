/*
 * Shows a splash screen with a rocking image while it checks the server for the newest app
 * version, logging in during the same request when saved credentials pass format checks. onCreate
 * reads versionconfig.properties and the installed versionName, then posts message 1 (start the
 * remote task) and message 2 (start the animation) to splashHandler. Results return through
 * handleCommunicationMessage. A version mismatch opens the update dialog. A matching version with
 * a successful login, or a member found locally, leads to MainActivity after at least three
 * seconds from createdTime. Every other outcome reaches myHandler, which opens AppDescription on
 * first launch and RegisterOrLoginActivity afterwards.
 */
package com.zenmedor.yaodazi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.GetVersionRemoteTask;
import com.zenmedor.yaodazi.activity.remote.VersionAndLoginRemoteTask;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UpdateService;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.entity.HttpResult;
import com.zenmedor.yaodazi.entity.Member;
import com.zenmedor.yaodazi.entity.VersionDetail;
import com.zenmedor.yaodazi.entity.form.LoginForm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class SplashActivity extends BaseActivity {
	/**
	 * animation1 swings from -20 to 20 degrees and animation2 swings back; each one starts the
	 * other when it ends, so the image rocks until the activity goes away.
	 */
	private RotateAnimation animation1, animation2;
	private ImageView imageView;
	private Movie mMovie;
	private long mMovieStart;
	/**
	 * Holds the credentials sent with the combined request; showNexActivity reads them back to
	 * persist them, so it is set before any successful login result can arrive.
	 */
	private LoginForm loginForm;
	private LinearLayout gif_ll;
	private Dialog m_Dialog;
	/**
	 * Set in onCreate; the delayed MainActivity launches measure the minimum three-second display
	 * from this time.
	 */
	private long createdTime;
	private long responseTime;
	/**
	 * These fields are copied from the server's VersionDetail; version is compared with
	 * currentVersion, and downLoadUrl is handed to UpdateService.
	 */
	private int id = 0;
	private String version = "";
	private int mustUpdate = 0;
	private String createTime = "";
	private String downLoadUrl = "";
	private String currentVersion = "";
	/**
	 * The default is replaced from versionconfig.properties and is sent as the first item of both
	 * version requests.
	 */
	private String Identify="android_index";
	/**
	 * The update level of the installed build; an update is forced when the server's mustUpdate is
	 * greater, e.g. server 2 against local 1 forces it, while 1 against 1 does not.
	 */
	private int CurrentMustUpdate=0;
	
	/**
	 * Message 1 starts the remote check, and message 2 starts the rocking animation; the handler
	 * also runs the delayed MainActivity launches.
	 */
	Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences",Context.MODE_PRIVATE);
				boolean autoLogin = preferences.getBoolean("autoLogin", false);
				if (autoLogin) {				
					String mobile = preferences.getString("mobile", "");
					String pwd = preferences.getString("pwd", "");
					// Only an 11-character mobile with a 4 to 11 character password triggers
					// login; for example a 10-character mobile falls back to the version-only
					// request.
					if (mobile != null && !"".equals(mobile) && pwd != null
							&& !"".equals(pwd) && mobile.length() == 11
							&& pwd.length() >= 4 && pwd.length() <= 11) {
						// The identifier goes at index 0 and the login form at index 1 of the list
						// given to VersionAndLoginRemoteTask.
						ArrayList<Object> formList=new ArrayList<Object>();
						formList.add(Identify);
						loginForm = new LoginForm();
						loginForm.setMobile(mobile);
						loginForm.setPassWord(pwd);
						formList.add(loginForm);
						executeCommunicationTaskNoProgressDialog(new VersionAndLoginRemoteTask(SplashActivity.this,formList));

					} else {
						executeCommunicationTaskNoProgressDialog(new GetVersionRemoteTask(SplashActivity.this, Identify));
					}
				} else {
					executeCommunicationTaskNoProgressDialog(new GetVersionRemoteTask(SplashActivity.this, Identify));
				}
				break;
			case 2:
				imageView.startAnimation(animation1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle = message.getData();
		String request = bundle.getString("request");
		if ("getVersionDetail".equals(request)) {
			VersionDetail versionDetail= (VersionDetail) bundle.getSerializable("versionDetail");
			if(versionDetail!=null){
				this.id =versionDetail.getId();
				this.version = versionDetail.getVersion();
				this.mustUpdate = versionDetail.getMustUpdate();
				this.createTime =versionDetail.getCreateTime();
				this.downLoadUrl = versionDetail.getDownloadUrl_Apk();
				// When the versions differ, the dialog gets a null result, so its buttons fall
				// back to the local login-by-code check instead of a server login result.
				if(currentVersion.equals(version)){
					SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences",
							Context.MODE_PRIVATE);
					boolean autoLogin = preferences.getBoolean("autoLogin", false);
					String loginbycodeMobile=preferences.getString("LoginByCodeMobile", "");
					if(autoLogin)
					{
						DataBaseManager dbManager=new DataBaseManager(this);
						Member member=null;
						// With autoLogin on and a stored LoginByCodeMobile, the member is looked
						// up in the local database; if one is found, MainActivity opens without
						// any server login, otherwise myHandler runs after 3 seconds.
						if(loginbycodeMobile!=null&&!"".equals(loginbycodeMobile))
						{
					      member=dbManager.getMember(loginbycodeMobile);
						}
						if(member!=null)
						{
						 showByCodeAcitivity(member);
						}else {
							myHandler.sendEmptyMessageDelayed(0, 3000);
						}
					}else {
							myHandler.sendEmptyMessageDelayed(0, 3000);
					  }
				}else{
					showCustDialog(null);							
				}
			}else {
				myHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
		else if("getVersionAndLogin".equals(request))
		{
			// Index 0 holds the version result and index 1 the member result; a result_type above
			// 0 counts as success for each.
			ArrayList<HttpResult<?>> resultList=(ArrayList<HttpResult<?>>) bundle.get("resultList");
			if(resultList!=null&&resultList.size()>0){
		    HttpResult<VersionDetail> versionResult=(HttpResult<VersionDetail>) resultList.get(0);
		    if(versionResult.getResult_type()>0)
		     {
		      VersionDetail versionDetail=versionResult.getContent();
		      if(versionDetail!=null)
		       {
				this.id =versionDetail.getId();
				this.version = versionDetail.getVersion();
				this.mustUpdate = versionDetail.getMustUpdate();
				this.createTime =versionDetail.getCreateTime();
				this.downLoadUrl = versionDetail.getDownloadUrl_Apk();
				HttpResult<Member> memberResult=(HttpResult<Member>) resultList.get(1);
				if(currentVersion.equals(version)){
				   if (memberResult.getResult_type() > 0) {				 
						Member member=memberResult.getContent();
						if(member!=null){
							showNexActivity(member);
						}
					}else {
						// A failed login waits 1 second and then goes through myHandler to the
						// registration or first-launch screen.
						myHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}else {
						// The member result goes to the dialog so that either button can continue
						// the login once the user has chosen.
						showCustDialog(memberResult);							
				  }
		     }else {
				myHandler.sendEmptyMessageDelayed(0, 1000);
		     }
		   }else {
			myHandler.sendEmptyMessageDelayed(0, 1000);
		   }
	    }
	  }
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		// Any failed request waits 1 second and then lets myHandler choose the next screen.
		myHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.trackEvent("Application Android", "Click", "/android/launchApplication",1);
		setContentView(R.layout.openanim);
		findViews();
		// Hides the navigation layout that the activity inherits.
		navly.setVisibility(View.GONE);
		createdTime = System.currentTimeMillis();
		// Identify is loaded here, before message 1 is handled, so the request carries the
		// configured value.
		getIdentifyAndMustUpdate(this);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// If this lookup throws, currentVersion stays empty, so a non-empty server version
			// would differ from it and open the update dialog.
			currentVersion = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both messages are handled after onCreate returns, in the order sent: first the remote
		// task, then the animation.
		Message message = new Message();
		message.what = 1;
		splashHandler.sendMessage(message);
		Message message1 = new Message();
		message1.what = 2;
		splashHandler.sendMessage(message1);
	}

	/**
	 * result is null after the version-only request, or the member HttpResult after the combined
	 * one. When mustUpdate exceeds CurrentMustUpdate, the positive button starts the download and
	 * finishes, and the negative button exits the process. Otherwise both buttons continue exactly
	 * as a matching version would.
	 */
	private void showCustDialog(final Object result) {

		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle("有新版本上线啦")
				.setMessage(
						"当前版本为 : " + currentVersion + "\n" + "最新版本为 : "
								+ version)
				.setPositiveButton("现在更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent updateIntent = new Intent();
								updateIntent.setClass(SplashActivity.this,
										UpdateService.class);
								updateIntent.putExtra("titlename", "邀搭子");
								updateIntent.putExtra("downloadurl", downLoadUrl);
								startService(updateIntent);
								// On a forced update only the download service keeps running; the
								// splash closes without moving to another screen.
								if(mustUpdate>CurrentMustUpdate){									
									finish();									
								}else {
									if(result!=null){
										HttpResult<Member> memberResult=(HttpResult<Member>)result;
										if (memberResult.getResult_type() > 0) {
											Member member=memberResult.getContent();
											if(member!=null){
												showNexActivity(member);
											}
										}else {
											// A failed login goes to myHandler at once here, with
											// no delay.
											myHandler.sendEmptyMessage(0);
										}
									}else {										
										SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences",
												Context.MODE_PRIVATE);
										boolean autoLogin = preferences.getBoolean("autoLogin", false);
										String loginbycodeMobile=preferences.getString("LoginByCodeMobile", "");
										// Unlike handleCommunicationMessage, this path also checks
										// for a non-empty LoginByCodeMobile before it opens the
										// database.
										if(autoLogin&&!"".equals(loginbycodeMobile))
										{
											DataBaseManager dbManager=new DataBaseManager(SplashActivity.this);
											Member member=null;
											if(loginbycodeMobile!=null&&!"".equals(loginbycodeMobile))
											{
										      member=dbManager.getMember(loginbycodeMobile);
											}
											if(member!=null)
											{
											 showByCodeAcitivity(member);
											}else {
												myHandler.sendEmptyMessageDelayed(0, 3000);
											}
										}else {
												myHandler.sendEmptyMessageDelayed(0, 3000);
										  }
									}
								}
							}
						})
				.setNegativeButton((mustUpdate > CurrentMustUpdate) ? "现在退出" : "下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if (mustUpdate > CurrentMustUpdate) {
									// Ends the whole process, not just this activity.
									System.exit(0);
								} else {
									if(result!=null){
										HttpResult<Member> memberResult=(HttpResult<Member>)result;
										if (memberResult.getResult_type() > 0) {
											Member member=memberResult.getContent();
											if(member!=null){
												showNexActivity(member);
											}
										}else {
											myHandler.sendEmptyMessage(0);
										}
									}else {
										SharedPreferences preferences = getSharedPreferences("YAODAZI_Preferences",
												Context.MODE_PRIVATE);
										boolean autoLogin = preferences.getBoolean("autoLogin", false);
										String loginbycodeMobile=preferences.getString("LoginByCodeMobile", "");
										if(autoLogin&&!"".equals(loginbycodeMobile))
										{
											DataBaseManager dbManager=new DataBaseManager(SplashActivity.this);
											Member member=null;
											if(loginbycodeMobile!=null&&!"".equals(loginbycodeMobile))
											{
										      member=dbManager.getMember(loginbycodeMobile);
											}
											if(member!=null)
											{
											 showByCodeAcitivity(member);
											}else {
												myHandler.sendEmptyMessageDelayed(0, 3000);
											}
										}else {
												myHandler.sendEmptyMessageDelayed(0, 3000);
										  }
									}
								}
							}
						}).create();
		alert.show();
	}

	/**
	 * Sets the member in UrlConnect without writing preferences, then opens MainActivity; e.g. a
	 * response 1200 ms after createdTime waits 1800 ms, and one after 3500 ms opens at once.
	 */
	private void showByCodeAcitivity(Member member) {
		UrlConnect.setMember(member);
		final Intent intent=new Intent();
		intent.setClass(this, MainActivity.class);
		responseTime = System.currentTimeMillis();
		long waitTime = responseTime - createdTime;
		// keep the splash screen up for at least three seconds, without blocking the main thread
		splashHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
				finish();
			}
		}, waitTime < 3000 ? 3000 - waitTime : 0);
	}

	/**
	 * Persists memberId, autoLogin and the loginForm credentials, saves the member with its mobile
	 * to the local database, then opens MainActivity on the same three-second minimum as
	 * showByCodeAcitivity.
	 */
	private void showNexActivity(Member member) {
		SharedPreferences preferences=getSharedPreferences("YAODAZI_Preferences", Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putInt("memberId", member.getId());
		editor.putBoolean("autoLogin", true);
		editor.putString("mobile", loginForm.getMobile());
		editor.putString("pwd", loginForm.getPassWord());
		editor.commit();
		DataBaseManager dbManager = new DataBaseManager(
				SplashActivity.this);
		member.setMobile(loginForm.getMobile());
		dbManager.saveMember(member);
		
		UrlConnect.setMember(member);
		final Intent intent=new Intent();
		intent.setClass(this, MainActivity.class);
		responseTime = System.currentTimeMillis();
		long waitTime = responseTime - createdTime;
		splashHandler.postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
				finish();
			}
		}, waitTime < 3000 ? 3000 - waitTime : 0);
	}

	/**
	 * Reads Identify and MustUpdate from the assets properties file and copies Identify into the
	 * static UrlConnect.Identify; on an IOException both fields keep their previous values.
	 */
	public void getIdentifyAndMustUpdate(Context context) {
		try {
			Properties props = new Properties();
			InputStream in = context.getAssets().open(
					"versionconfig.properties");
			props.load(in);
			in.close();
			Identify = props.getProperty("Identify");
			CurrentMustUpdate=Integer.parseInt(props.getProperty("MustUpdate"));
			UrlConnect.Identify=Identify;
		} catch (IOException e) {
			e.printStackTrace();
		}
	};

	/**
	 * Ignores the message contents. On first launch it opens AppDescription and clears
	 * firstOpenApp, so later launches go to RegisterOrLoginActivity; the splash finishes either
	 * way.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			SharedPreferences preferences = getSharedPreferences(
					"YAODAZI_Preferences", Context.MODE_PRIVATE);
			boolean firstOpenApp = preferences
					.getBoolean("firstOpenApp", true);
			if (firstOpenApp) {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, AppDescription.class);
				startActivity(intent);
				Editor editor = preferences.edit();
				editor.putBoolean("firstOpenApp", false);
				editor.commit();
			} else {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this,
						RegisterOrLoginActivity.class);
				startActivity(intent);
			}
			finish();
		};
	};

	private void findViews() {
		imageView = (ImageView) findViewById(R.openanim.imageview);
		// Both rotations pivot on the image's centre (0.5 of its own width and height) and last
		// 500 ms at constant speed.
		animation1 = new RotateAnimation(-20, 20,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation2 = new RotateAnimation(20, -20,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		LinearInterpolator lir = new LinearInterpolator();
		animation1.setInterpolator(lir);
		animation1.setDuration(500);
		animation2.setInterpolator(lir);
		animation2.setDuration(500);
		AnimationListener listener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.startAnimation(animation2);
			}
		};

		AnimationListener listener2 = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.startAnimation(animation1);
			}
		};

		animation1.setAnimationListener(listener);
		animation2.setAnimationListener(listener2);

	}

}
