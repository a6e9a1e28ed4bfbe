/*
 * Shows one activity image full screen and lets the user save it to the camera folder by copying
 * the already cached file rather than fetching it again. When the caller marks the user as the
 * creator, a nav-bar button sends a set-cover request built from the intent's activityId and
 * imageUrl. On the server reply, handleCommunicationMessage sends the updateview broadcast and
 * confirms with a toast.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.SetActivityCoverRemoteTask;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.form.SetActivityCoverForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ActivityPic extends BaseActivity {
	private ImageView image_iv;
	private Button downloadBtn;
	private String imageUrl;
	private String locationImageUrl;
	private int activityId;
	
	@Override
	public void handleCommunicationMessage(Message msg) {
		// Only replies tagged setActivityCover are acted on; anything else is ignored.
		String request=msg.getData().getString("request");
		if("setActivityCover".equals(request)){
			Intent intent = new Intent();
			// Broadcasting this action lets receivers registered for it refresh with the new
			// cover.
			intent.setAction("com.zenmedor.yaodazi.updateview");
			sendBroadcast(intent);
			displayToast("设置封面成功!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_pic);
		LinearLayout bottomView=(LinearLayout)this.findViewById(R.activity_pic.bottom_ly);
		bottomView.setVisibility(View.VISIBLE);	
		bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical)));
		bottomView.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0, YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
		image_iv = (ImageView) findViewById(R.activity_pic.image_iv);		
		downloadBtn = (Button) findViewById(R.activity_pic.downloadBtn);
		downloadBtn.getLayoutParams().width =YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal);		
		imageUrl = getIntent().getStringExtra("imageUrl");
		locationImageUrl = getIntent().getStringExtra("locationImageUrl");
		// Missing extras default to activityId 0 and, below, to a non-creator, which hides the
		// set-cover button.
		activityId=getIntent().getIntExtra("activityId", 0);
		setImage(imageUrl, image_iv);
		downloadBtn.setOnClickListener(new DownloadImgListener());
		boolean isCreator=getIntent().getBooleanExtra("isCreator", false);
		if(isCreator){
			initNavly();
		}
	}
	
	private void initNavly() {
		// The button is added at runtime into navRightLy of the navly bar, which BaseActivity
		// supplies.
		LinearLayout rightly=(LinearLayout) navly.findViewById(R.id.navRightLy);
		Button setCoverBtn = new Button(this);
		rightly.addView(setCoverBtn);
		setCoverBtn.setText("设为封面");
		LinearLayout.LayoutParams btnlp=new LinearLayout.LayoutParams(YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal),LinearLayout.LayoutParams.WRAP_CONTENT);
		btnlp.rightMargin=8;
		setCoverBtn.setLayoutParams(btnlp);
		setCoverBtn.setTextColor(Color.WHITE);
		setCoverBtn.setBackgroundResource(R.drawable.navbutton);
		setCoverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivityCoverForm form=new SetActivityCoverForm();
				form.setActivityId(activityId);
				form.setImageUrl(imageUrl);
				form.setMemberId(UrlConnect.getMember().getId());
				executeCommunicationTask(new SetActivityCoverRemoteTask(ActivityPic.this, form), false);
			}
		});
	}

	/**
	 * Reads the cache file named by imageUrl2filename and streams it in 1 KB chunks into the
	 * stream from getLocalPathForImage. Any failure, including a missing cache file or a null
	 * output stream, which makes write throw, ends in the failure toast.
	 */
	class DownloadImgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FileInputStream is=null;
			OutputStream outputStream=null;
			String imageId = imageUrl2filename(imageUrl);
			try {
				File file = Environment.getExternalStorageDirectory();
				boolean sdcard = false;

				if (file.exists() && file.canWrite()) {
					sdcard = true;
				}
				String localPath;
				// 检查sdcard的存在
				if (sdcard) {
					localPath = Environment.getExternalStorageDirectory()
							+ "/yaodazi/imageCache/";
				} else {
					// 没有sdcard

					localPath = file.getAbsolutePath();
				}	
				// The cache directory already ends in "/", so the joined path holds a double
				// slash, which File accepts.
				localPath += "/" + imageId;				
				File downloadFile = new File(localPath);
				is = new FileInputStream(downloadFile);
				outputStream = getLocalPathForImage(imageId);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				displayToast("图片已成功存储至相册");
			}catch (Exception e) {
				displayToast("图片存储失败");
			}finally{
				// The output is closed first; an IOException from either close is swallowed, so
				// the user sees only the earlier toast.
				try {
					if(outputStream!=null){
						outputStream.close();
						outputStream=null;
					}
					if(is!=null){
						is.close();
						is=null;
					}					
				} catch (IOException e) {							
				}
			}
		}
	}

	@Override
	public OutputStream getLocalPathForImage(String imageId) {
		OutputStream outputStream = null;
		File file = Environment.getExternalStorageDirectory();
		boolean sdcard = false;
		try {
			if (file.exists() && file.canWrite()) {
				sdcard = true;
			}
			// 检查sdcard的存在
			if (sdcard) {
				file = new File(
						Environment.getExternalStorageDirectory()+ "/DCIM/Camera");				
				if(!file.exists()){
					file.mkdirs();
				}
				file = new File(
						Environment.getExternalStorageDirectory()+ "/DCIM/Camera/"
								+ imageId);
				if(!file.exists()){
					file.createNewFile();
				}
				outputStream = new FileOutputStream(file);
			} else {
				// 没有sdcard				
				outputStream = this.openFileOutput(imageId, MODE_WORLD_WRITEABLE);
				// openFileOutput是用来存储文件的,
			}
		} catch (Exception e) {
			outputStream = null;
			e.printStackTrace();
		}
		return outputStream;
	}
	private static String imageUrl2filename(String imageId) {
		int ix = imageId.indexOf("http://");
		if (ix >= 0) {
			imageId = imageId.substring((ix + "http://").length());
		}
		// 去掉主机部分，其余路径段用下划线连接
		String[] arr = imageId.split("/");
		String ret = "";
		for (int i = 1; i < arr.length; i++) {
			ret += arr[i];
			if (i != arr.length - 1)
				ret += "_";
		}
		return ret;
	}
}
