/*
 * Runs one RemoteTaskIF off the UI thread, optionally showing a loading dialog meanwhile. execute
 * first picks and shows a dialog from the flags and the calling activity, then starts a thread
 * that calls execTask, stamps the outcome under "status" and passes the message to the task's
 * sendMessage. A MobileError becomes a failure bundle with its code, message and action; any other
 * exception becomes a failure bundle with a fixed error text. The dialog is cancelled in finally,
 * so it closes whichever way the task ends.
 */
package com.zenmedor.yaodazi.activity.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.base.MobileError;

public class RemoteExecution {
	/**
	 * This execution's own dialog, so each worker's finally cancels the dialog it was started
	 * with, even when executions overlap.
	 */
	public Dialog m_Dialog;
	private LayoutInflater inflater;
	private Activity activity;
	private boolean isProgressDialog;
	private RemoteTaskIF task;
	private Movie mMovie;
	private long mMovieStart;
	private ImageView imageView;
	private GifView gifview_gv;
	/**
	 * Stays true with the two shorter constructors, so the text-less progress layout is reached
	 * only through the four-argument constructor with isYao false.
	 */
	private boolean isYao = true;

	/**
	 * 使用此构造方法时会显示加载动画
	 * 
	 * @param activity
	 * @param task
	 */
	public RemoteExecution(Activity activity, RemoteTaskIF task) {
		this.activity = activity;
		this.task = task;
		this.isProgressDialog = true;
	}

	/**
	 * @param activity
	 * @param task
	 * @param isProgressDialog
	 */
	public RemoteExecution(Activity activity, RemoteTaskIF task,
			boolean isProgressDialog) {
		this.activity = activity;
		this.task = task;
		this.isProgressDialog = isProgressDialog;
	}

	/**
	 * @param activity
	 * @param task
	 * @param isProgressDialog
	 * @param isYao
	 */
	public RemoteExecution(Activity activity, RemoteTaskIF task,
			boolean isProgressDialog, boolean isYao) {
		this.activity = activity;
		this.task = task;
		this.isProgressDialog = isProgressDialog;
		this.isYao = isYao;
	}

	public void execute() {
		// Branch order matters: the activity-name check comes first, so in the activity whose
		// local class name is activity.TalkActivity the progress layout keeps its text whatever
		// isYao is. With isProgressDialog false, no branch runs, m_Dialog stays null and finally
		// skips cancel.
		if (isProgressDialog && activity.getLocalClassName().equals("activity.TalkActivity")) { // 进行view的绘制
			inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.progressdialog, null);
			m_Dialog = new Dialog(activity, R.style.talk_dialog);
			m_Dialog.setContentView(view);
			m_Dialog.show();
		} else if (isProgressDialog && !isYao) {
			inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.progressdialog, null);
			TextView tView = (TextView) view
					.findViewById(R.progressdialog.progressb_tv);
			tView.setVisibility(View.GONE);
			m_Dialog = new Dialog(activity, R.style.talk_dialog);
			m_Dialog.setContentView(view);
			m_Dialog.show();
		} else if (isProgressDialog) { // 进行view的绘制
			inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.lodinganim, null);
			imageView = (ImageView) view.findViewById(R.loadinganim.imageview);
			// The image swings between -20 and 20 degrees about its own centre. Each 500 ms
			// animation starts the other when it ends, so one back-and-forth takes 1000 ms and
			// repeats with no stop of its own.
			final RotateAnimation animation1 =
					new RotateAnimation(-20, 20, RotateAnimation.RELATIVE_TO_SELF,
							0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			final RotateAnimation animation2 =
					new RotateAnimation(20, -20, RotateAnimation.RELATIVE_TO_SELF,
							0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lir = new LinearInterpolator();
			animation1.setInterpolator(lir);
			animation1.setDuration(500);
			animation2.setInterpolator(lir);
			animation2.setDuration(500);
			AnimationListener animationListener =
					new AnimationListener() {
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
			AnimationListener animationListener2 =
					new AnimationListener() {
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
			animation1.setAnimationListener(animationListener);
			animation2.setAnimationListener(animationListener2);
			imageView.startAnimation(animation1);
			m_Dialog = new Dialog(activity, R.style.theme_dialog_alert);
			m_Dialog.setContentView(view);
			m_Dialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					Message message = task.execTask();
					// 网络请求正常返回提示成功消息
					Bundle data = message.getData();
					if (data == null) {
						data = new Bundle();
						message.setData(data);
					}
					// Every normal return is marked success, even when the task put its own
					// failure flag in the bundle, such as openJoinSuccess or sendSuccess false.
					data.putString("status", "success");
					task.sendMessage(message);
				} catch (MobileError be) { // 网络请求正常返回错误信息
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("status", "failure");
					// Failure messages are new Message objects with no request tag, so a receiver
					// can tell what failed only from code, eInfo and action.
					data.putString("code", be.getCode());
					data.putString("eInfo", be.getMessage());
					data.putString("action", be.getAction());
					message.setData(data);
					task.sendMessage(message);
				} catch (Exception e) { // 请求异常或者底层错误
					e.printStackTrace();
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("status", "failure");
					data.putString("eInfo", "系统错误！");
					message.setData(data);
					task.sendMessage(message);
				} finally {
					if (m_Dialog != null) {
						m_Dialog.cancel();
					}
				}
			}
		}.start();
	}

	/**
	 * Draws frames from mMovie in a loop, timed by the shared mMovieStart clock; an mMovieStart of
	 * zero means no start time has been taken yet.
	 */
	class CustomGifView extends View {
		public CustomGifView(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// 得到当前的时间
			long now = SystemClock.uptimeMillis();
			// 如果初始时间为零
			if (mMovieStart == 0) {
				// 初始化时间
				mMovieStart = now;
			}
			if (mMovie != null) {
				int dur = mMovie.duration();
				if (dur == 0) {
					dur = 100;
				}
				// 得到一个关联时间
				int relTime = (int) ((now - mMovieStart) % dur);
				mMovie.setTime(relTime);
				mMovie.draw(canvas, 17, 17);
				// invalidate schedules another onDraw, so the frame keeps advancing for as long as
				// the view is drawn.
				invalidate();
			}
		}
	}
}
