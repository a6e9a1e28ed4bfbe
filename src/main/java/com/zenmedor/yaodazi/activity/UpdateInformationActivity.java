/*
 * Lets the signed-in member change their nickname and portrait. A portrait comes from the camera
 * (PHOTOHRAPH) or the gallery (PHOTOZOOM). Either way it goes through a square crop
 * (PHOTORESOULT), whose returned bitmap is kept as JPEG bytes in portraitData and shown as a round
 * preview. On confirm, a valid nickname leads either to an image upload followed by a member
 * update, or to a member update alone. Replies arrive in handleCommunicationMessage, keyed by
 * their "request" string. After the update reply, the shared member, the local database and the
 * portrait cache are refreshed, and the activity finishes with RESULT_OK and the new name.
 */
package com.zenmedor.yaodazi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.UpdateMemberRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.cache.imageCache.Image;
import com.zenmedor.yaodazi.base.cache.imageCache.ImageCache;
import com.zenmedor.yaodazi.base.cache.imageCache.PortraitImgCache;
import com.zenmedor.yaodazi.base.database.DataBaseManager;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.ImageUtil;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.form.UpdateMemberForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

public class UpdateInformationActivity extends BaseActivity {
	
	private ImageView portraitImg;
	private Button camera_Btn;
	private Button selectImg_Btn;
	private Button confirm_btn;
	private EditText step3userNameTx;
	 /**
	  * File name of the camera output under /yaodazi/imageCache/portrait. It is set on each camera
	  * click, kept in the saved state while the camera runs, and read back in onActivityResult.
	  */
	 private String portraitName;
	 /**
	  * JPEG bytes of the last cropped portrait, or null until a crop returns. Whether it is
	  * non-empty decides if confirm uploads an image before updating the member.
	  */
	 private byte[] portraitData;
	
	 /**
	  * NONE is 0, the same value as Activity.RESULT_CANCELED, so onActivityResult uses it to drop
	  * cancelled results. The other three are request codes that route each result.
	  */
	 public static final int NONE = 0;
	 public static final int PHOTOHRAPH = 1;// 拍照
	 public static final int PHOTOZOOM = 2; // 缩放
	 public static final int PHOTORESOULT = 3;// 结果
	 public static final String IMAGE_UNSPECIFIED = "image/*";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_name_and_portrait);
		findView();
		initNameAndPortrait();
		// Restores the camera file name after the activity is recreated while the camera was in
		// front; otherwise onActivityResult would look for a file with a null name.
		if(savedInstanceState != null){
			portraitName = savedInstanceState.getString("portraitName");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a camera result that arrives in a recreated activity can still find its output
		// file.
		outState.putString("portraitName", portraitName);
	}
	
	
	/**
	 * Handles a two-step chain. An "uploadImage" reply carries the server's imageName, which
	 * becomes the portrait of a new update request. An "updateMember" reply applies the changes
	 * locally and closes the screen.
	 */
	@Override
	public void handleCommunicationMessage(Message msg) {
		Bundle data  = msg.getData();
		String request = data.getString("request");
		if("uploadImage".equals(request)){
			UpdateMemberForm upForm = new UpdateMemberForm();
			upForm.setUserName(step3userNameTx.getText().toString());
			upForm.setMemberId(UrlConnect.getMember().getId());
			upForm.setPortrait(data.getString("imageName"));
			executeCommunicationTask(new UpdateMemberRemoteTask(this, upForm));
		}else if("updateMember".equals(request)){
			UrlConnect.getMember().setUserName(step3userNameTx.getText().toString());
			// The portrait URL is replaced only when the reply carries one; otherwise the member
			// keeps its old portrait.
			if(data.getString("portraitUrl")!=null){
				UrlConnect.getMember().setPortrait(data.getString("portraitUrl"));
			}
			
			//存储用户资料到本地数据库
	    	DataBaseManager db = new DataBaseManager(UpdateInformationActivity.this);
	    	// Persists the edited member so the local copy matches what the server accepted.
	    	db.updateMember(UrlConnect.member);
			
			// Runs only when a new picture was cropped during this visit; otherwise the cached
			// portrait is left as it was.
			if(portraitData != null && portraitData.length>0){
				Bitmap photo = BitmapFactory.decodeByteArray(portraitData, 0, portraitData.length);
				//缩放头像，然后剪切成圆形缓存
		        int size = YaodaziUtil.getPixbyPercent(0.14375, this, YaodaziUtil.Horizontal);
		        Bitmap  newbitmap = ImageUtil.zoomBitmap(photo, size, size);
		        int round = YaodaziUtil.getPixbyPercent(0.00625, this, YaodaziUtil.Horizontal);
		        Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, UpdateInformationActivity.this, round);
		        // The cache key is the member's portrait, which was set to the reply's portraitUrl
		        // just above, so other screens find the new round image under the new URL.
		        Image image = new Image(UrlConnect.member.getPortrait(), portraitBm);
		    	PortraitImgCache cache = PortraitImgCache.getInstance();
		    	cache.cacheImage(image);
		    	// The source and scaled bitmaps are no longer needed once the round one exists;
		    	// portraitBm is not recycled because the cache holds it.
		    	if(!photo.isRecycled()){
		            photo.recycle();
		    	}
		    	if(!newbitmap.isRecycled()){
		    		newbitmap.recycle();
		    	}
				DownloadImage downloadImage = new DownloadImage(this);
				// Stores the full JPEG bytes under the portrait URL, the same key
				// initNameAndPortrait later passes to getImageFromLocal.
				downloadImage.saveImg(data.getString("portraitUrl"), portraitData);
			}
			Intent intent = new Intent();
			intent.putExtra("userName", step3userNameTx.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Binds the views and sizes the header to a fraction of screen height. It also pads the
	 * content sideways by a fraction of screen width and wires the three buttons.
	 */
	private void findView() {
		portraitImg = (ImageView) findViewById(R.updateInformation.portraitImg);
		camera_Btn = (Button) findViewById(R.updateInformation.camera_Btn);
		selectImg_Btn = (Button) findViewById(R.updateInformation.selectImg_Btn);
		confirm_btn = (Button) findViewById(R.updateInformation.step3Next_Btn);
		step3userNameTx = (EditText) findViewById(R.updateInformation.step3userNameTx);
		
		LinearLayout header3 = (LinearLayout) findViewById(R.updateInformation.header33);
		header3.getLayoutParams().height= YaodaziUtil.getPixbyPercent(0.1, UpdateInformationActivity.this, YaodaziUtil.Vertical);
		
		LinearLayout contentLy3 = (LinearLayout)findViewById(R.updateInformation.contentLy3);
		
		int padding = YaodaziUtil.getPixbyPercent(0.2125, this, YaodaziUtil.Horizontal);
		contentLy3.setPadding(padding, 0, padding, 0);
		
		camera_Btn.setOnClickListener(new PaizhaoListener());
		selectImg_Btn.setOnClickListener(new SelectImgListener());
		confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Length is measured in GBK bytes, where a Chinese character takes two bytes. Six
				// Chinese characters (12 bytes) or twelve ASCII letters pass; seven Chinese
				// characters (14 bytes) fail. If GBK were unsupported, len stays 0 and only the
				// empty check applies.
				String name = step3userNameTx.getText().toString();
				byte[] mtext;
				int len = 0;
				try {
					mtext = name.getBytes("GBK");
					len = mtext.length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				boolean isLongerName = false;
				if(len>12){
					isLongerName = true;
				}
				
				// The empty check comes first, so an empty name shows the prompt rather than the
				// format error.
				if("".equalsIgnoreCase(name)){
					displayToast("请输入用户昵称");
				}else if(isLongerName){
					displayToast("用户昵称格式不正确");
				}else{
					// With a new picture, only the upload is sent here; the member update follows
					// from handleCommunicationMessage once the upload reply gives the image name.
					if(portraitData!=null && portraitData.length>0){
						executeCommunicationTask(new UploadImageRemoteTask(UpdateInformationActivity.this, portraitData));
					}else{
						UpdateMemberForm upForm = new UpdateMemberForm();
						upForm.setUserName(step3userNameTx.getText().toString());
						upForm.setMemberId(UrlConnect.getMember().getId());
						// The existing portrait is sent back as its bare file name, the text after
						// the last slash, e.g. "a/b/p1.jpg" becomes "p1.jpg". With no slash,
						// lastIndexOf gives -1, so the whole string is kept.
						String orginName = UrlConnect.getMember().getPortrait();
						if(orginName != null && !"".equals(orginName)){
							String portrait = orginName.substring(orginName.lastIndexOf("/")+1, orginName.length());
							upForm.setPortrait(portrait);
						}
						executeCommunicationTask(new UpdateMemberRemoteTask(UpdateInformationActivity.this, upForm));
					}
				} 
				
			}
		});
	}
	
	/**
	 * Starts the camera and tells it to write the shot to a file under the portrait cache
	 * directory, instead of returning it inline.
	 */
	class PaizhaoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intentBc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	        //下面指定调用相机拍照后的照片存储的路径
			File path = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/portrait");  
	        if(!path.exists()){
	        	path.mkdirs();
	        }
	        // A timestamped name gives each shot its own file; the delete below only matters if a
	        // file with that exact name is already there.
	        portraitName = "portrait_"+System.currentTimeMillis();
	        File outImgPath = new File(path, portraitName);
	        if(outImgPath.exists()){
	        	outImgPath.delete();
	        }
		    intentBc.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outImgPath));  
		    startActivityForResult(intentBc, PHOTOHRAPH);
		}
		
	}
	
	 /**
	  * Opens the gallery picker for any image type; the chosen URI comes back under PHOTOZOOM and
	  * is sent on to the crop.
	  */
	 class SelectImgListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,null);
			    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			    startActivityForResult(intent, PHOTOZOOM);
				
			}
	    	
	  }
		

	  /**
	   * Prefills the current nickname. It shows the locally stored portrait as a round image, or
	   * the default round image when none is stored.
	   */
	  private void initNameAndPortrait() {
			step3userNameTx.setText(UrlConnect.getMember().getUserName());
			
			DownloadImage downloadImage = new DownloadImage(this);
			Bitmap defBm = downloadImage.getImageFromLocal(UrlConnect.getMember().getPortrait());
			if(defBm!=null){
				int size = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
				// Odd sizes are rounded up to an even side, e.g. 93 becomes 94.
				if(size%2!=0){
					size ++;
				}
		        Bitmap  newbitmap = ImageUtil.zoomBitmap(defBm, size, size);
		        int round = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
		        Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, UpdateInformationActivity.this, round);
		        
		        portraitImg.setImageBitmap(portraitBm);
			}else{
				int size = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
				if(size%2!=0){
					size ++;
				}
				setDefaultRoundImage(portraitImg,size,size);
			}
	}
	  
		/**
		 * The corner value is 4% of the width truncated, e.g. width 94 gives (int) 3.76 = 3. The
		 * built image is cached under the fixed key "DefaultRoundImage", so later calls reuse it
		 * instead of decoding the drawable again.
		 */
		@Override
		public void setDefaultRoundImage(ImageView view,int width,int height){
			int round = (int)(0.04*width);
			String imgUrl = "DefaultRoundImage";
			Image image = PortraitImgCache.getInstance().getImage(imgUrl);
			if(image==null){
				Bitmap defBm = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
				// If the drawable cannot be decoded, the view is left unchanged.
				if(defBm!= null){
					int weidth = width;
					if(weidth%2!=0){
						weidth++;
					}
					Bitmap  newbitmap = ImageUtil.zoomBitmap(defBm, weidth, weidth);
					Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, this, round);
					
					image = new Image(imgUrl, portraitBm);
					ImageCache cache = ImageCache.getInstance();
					cache.cacheImage(image);
			    	if(!defBm.isRecycled()){
			    		defBm.recycle();
			    	}
			    	if(!newbitmap.isRecycled()){
			    		newbitmap.recycle();
			    	}

					view.setImageBitmap(ImageCache.getInstance().getImage(imgUrl).getBitmap());
				}
			}else{
				view.setImageBitmap(image.getBitmap());
			}
		}


	/**
	 * 响应startActivityForResult 3个参数中，参数requestCode是上文提到的调用该方法传过来的第二个参数的唯一标识码
	 * ；参数 resultCode 是上文提到在另一个Activity中返回或传递值时候的第一个参数所带回来的，两个Activity之间通过它进行传递确认； 参数data是第二个Activity中返回或传递的值
	 * 。事实上 Activity A 和 B 都是通过两个参数进行相互传值的，而这两个参数在两个Activity中是通过两个对应的方法进行接受的：
	 * ，分别是 setResult()和 onActivityResult()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelling the camera, the gallery or the crop lands here and changes nothing.
		if (resultCode == NONE)
			return;

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			//拍照图片的保存路径
			File path = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/portrait");  
	        // This branch sits before the null check on data because a camera writing to
	        // EXTRA_OUTPUT may return no Intent. The file is rebuilt from the saved portraitName
	        // and handed to the crop.
	        File picture = new File(path, portraitName);
	        startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop returns its bitmap inline in the "data" extra because startPhotoZoom asks
			// for return-data. It is compressed to JPEG at quality 100 and kept for upload when
			// the user confirms.
			Bundle extras = data.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				portraitData = baos.toByteArray();
				
		        // Uses the same preview side and corner values as initNameAndPortrait, so a new
		        // picture is shown at the same size as the starting one.
		        int size = YaodaziUtil.getPixbyPercent(0.2937, this, YaodaziUtil.Horizontal);
		        if(size%2!=0){
		        	size ++;
		        }
		        Bitmap  newbitmap = ImageUtil.zoomBitmap(photo, size, size);
		        int round = YaodaziUtil.getPixbyPercent(0.009375, this, YaodaziUtil.Horizontal);
		        Bitmap portraitBm = ImageUtil.getPortraitImg(newbitmap, UpdateInformationActivity.this, round);
		        portraitImg.setImageBitmap(portraitBm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Asks the system crop activity for a 1:1 crop of 150 by 150 pixels, returned inline rather
	 * than written to a file. The result comes back to onActivityResult as PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	

	/**
	 * Draws two concentric discs on a transparent square whose side comes from 0.3125 of the
	 * screen width. The outer light grey disc fills the square, and a darker disc of diameter from
	 * 0.29375 of the width sits inside it, leaving a thin light ring.
	 */
	private Bitmap geDefaultImg() {
		int size = YaodaziUtil.getPixbyPercent(0.3125, this, YaodaziUtil.Horizontal);
		Bitmap output = Bitmap.createBitmap(size,
				size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		paint.setColor(0xffd4d4d4);
		canvas.drawCircle(size/2, size/2,
				size/2, paint);
		
		paint.setColor(0xffbcbcbc);
		int width = YaodaziUtil.getPixbyPercent(0.29375, this, YaodaziUtil.Horizontal);
		canvas.drawCircle(size/2, size/2,
				width/2, paint);
		return output;

	}

}
