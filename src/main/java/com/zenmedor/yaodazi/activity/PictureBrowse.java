/*
 * Shows an activity's photos in a gallery and lets the activity's creator or a participant add
 * photos, save the selected one to the device album, and (creator only) set it as the cover.
 * onCreate starts a photo fetch, and each reply from a remote task comes back through
 * handleCommunicationMessage, keyed by its "request" string. An upload runs as a chain: picker
 * dialog, camera or album result in onActivityResult, shrunk JPEG bytes sent through handlerPre to
 * the preview screen, preview result uploaded, then the returned image name registered with the
 * activity, then the list fetched again. photoList, gallery_gl and coverImgUrl are shared by the
 * gallery listener, the cover button and the download button.
 */
package com.zenmedor.yaodazi.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.activity.remote.GetActivityPhotosRemoteTask;
import com.zenmedor.yaodazi.activity.remote.SetActivityCoverRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadActivityImageRemoteTask;
import com.zenmedor.yaodazi.activity.remote.UploadImageRemoteTask;
import com.zenmedor.yaodazi.base.httpConnect.UrlConnect;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.zenmedor.yaodazi.entity.ActivityPhoto;
import com.zenmedor.yaodazi.entity.form.GetActivityPhotosForm;
import com.zenmedor.yaodazi.entity.form.SetActivityCoverForm;
import com.zenmedor.yaodazi.entity.form.UploadActivityImageForm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The request codes CAMERA, SDPIC and PREVIEW tie each startActivityForResult call to its branch
 * in onActivityResult; PREVIEW is also reused as the what of the preview message, which handlerPre
 * does not read.
 */
public class PictureBrowse extends BaseActivity {
	
	/*  全局变量开始  */
	//拍照请求标签
	private final int CAMERA = 1;
	
	//本地相册请求标签
	private final int SDPIC = 2;
	
	//图片预览请求标签
	private final int PREVIEW = 3;
	
	//当前图片的索引
	private int currentPicPosition = 0;
	
	//相机对话框
	private Dialog cameraDialog;
	
	//活动的ID
	private int activityId;
	
	//用户传过来的是否是活动创建者
	private boolean isCreate;
	
	//传过来的是否是活动参与者
	private boolean IsJoin;
	
	//是否有图片
	private boolean hasImg = false;
	
	//是否是第一次获取图片
	private boolean firstgetpics = true;
		
	//gallery对象
	private Gallery gallery_gl;
	
	//封装好的图片list
	private ArrayList<ActivityPhoto> photoList;
	
	//定制实现的gallery适配器
	private ImageAdapter adapter_gallery;
	
	//封面图片url
	private String coverImgUrl;
	
	//上传图片按钮
	private Button uploadBtn;
	
	//下载图片按钮
	private Button downloadBtn;
	
	/*  全局变量结束  */
	
	Handler handlerPre = new Handler() {
		// Every message is treated as a preview request: its bundle, which carries the JPEG bytes
		// under "prebytes", is passed unchanged to PicPreViewer, and the PREVIEW result later
		// expects the bytes back under that same key.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Intent intent =new Intent();
			intent.setClass(PictureBrowse.this, PicPreViewer.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, PREVIEW);
		}
	};
	
	
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle data = message.getData();
		// The "request" value names which remote task produced the reply, so each branch below
		// handles one step of the fetch, cover or upload flows.
		String request = data.getString("request");
		if ("getActivityPhotos".equals(request)) {
			photoList = data.getParcelableArrayList("photoList");
			// A null or empty list falls to the else branch, which shows the placeholder adapter
			// instead.
			if (photoList != null && photoList.size() >0) {
				this.hasImg=true;
				gallery_gl = (Gallery)findViewById(R.picture_browse.pic_browse_gl);
				
				//实例化ImageAdapter对象
				adapter_gallery = new ImageAdapter(PictureBrowse.this,
						R.layout.picture_browse_item, R.picture_browse_item.textview, photoList);
					
				//为gallery添加适配器
				gallery_gl.setAdapter(adapter_gallery);
				
				gallery_gl.setOnItemSelectedListener(new OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The selected item's URL is stored so the cover button can send it
						// without reading the gallery itself.
						currentPicPosition = position;
						PictureBrowse.this.coverImgUrl = photoList.get(position).getImageUrl();
					}
					
					// Nothing is cleared here, so coverImgUrl keeps the URL of the last selected
					// photo.
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				// firstgetpics is false only for fetches started after an upload, so those fetches
				// select the last item of the returned list, while the first load keeps the
				// gallery's default selection.
				if(!this.firstgetpics){
					gallery_gl.setSelection(photoList.size()-1);
				}
			}
			else{
				// With no photos, photoList stays null or empty, so the cover and download
				// handlers return without doing anything and the only action left is the
				// placeholder's upload click.
				gallery_gl = (Gallery)findViewById(R.picture_browse.pic_browse_gl);
				DefaultImageAdapter adapter = new DefaultImageAdapter(this);
				gallery_gl.setAdapter(adapter);
			}
		}
		else if ("setActivityCover".equals(request)) {
			// The broadcast tells other screens listening for this action to refresh, since the
			// cover they show has changed.
			Intent intent = new Intent();
			intent.setAction("com.zenmedor.yaodazi.updateview");
			sendBroadcast(intent);
			displayToast("设置封面成功!");
		}
		else if ("uploadImage".equals(request)) {
			// The first upload step only stored the bytes and returned a name; this second call
			// links that name to the activity and the current member.
			String imageName = data.getString("imageName");
			UploadActivityImageForm uploadActivityImageForm = new UploadActivityImageForm();
			uploadActivityImageForm.setActivityId(activityId);
			uploadActivityImageForm.setMemberId(UrlConnect.getMember().getId());
			uploadActivityImageForm.setImageName(imageName);
			executeCommunicationTask(new UploadActivityImageRemoteTask(this, uploadActivityImageForm));
		}
		else if ("uploadActivityImage".equals(request)) {
			boolean uploadSucess = data.getBoolean("uploadSuccess");
			if (uploadSucess) {
				displayToast("图片上传成功!");
			}
			else {
				displayToast("图片上传失败!");
			}
			// Marking the next fetch as a refresh makes its result select the last item, as
			// handled in the getActivityPhotos branch.
			this.firstgetpics = false;
			GetActivityPhotosForm getActivityPhotosForm = new GetActivityPhotosForm();
			getActivityPhotosForm.setActivityId(activityId);
			executeCommunicationTask(new GetActivityPhotosRemoteTask(this, getActivityPhotosForm));
			// hasImg still holds the result of the earlier fetch, because the new fetch has not
			// replied yet; false means the activity had no photos before this upload, so the main
			// screen's thumbnail must be refreshed.
			if (!this.hasImg) {  //更新主界面的图片缩略图
				Intent intent = new Intent();
				intent.setAction("com.zenmedor.yaodazi.updateview");
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode){
			switch(requestCode){
			case CAMERA:
			{
				// The camera was told to write its full picture to this temp.jpg in
				// getCameraDialog, so the file is read back here rather than from the result
				// intent.
				File path = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
                File picture = new File(path, "temp.jpg");
                FileInputStream cameraIs;
				try {
					cameraIs = new FileInputStream(picture);
					BitmapFactory.Options opts = new BitmapFactory.Options();    
					opts.inJustDecodeBounds = false;    
					opts.inSampleSize = 6;//display image with w/6 and h/6 
					Bitmap btp = BitmapFactory.decodeStream(cameraIs, null, opts);
					cameraIs.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encoding at JPEG quality 50 keeps the byte array small enough to pass in
					// a Bundle to the preview screen.
					btp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					Message message = new Message();
					message.what = PREVIEW;
					Bundle bundle = new Bundle();
					bundle.putByteArray("prebytes", baos.toByteArray());
					message.setData(bundle);
					this.handlerPre.sendMessage(message);
				} catch (IOException e) {   //相机拍照
					e.printStackTrace();
				}
			}
				break;
			case SDPIC:         //本地相册
			{
				ContentResolver resolver = getContentResolver();
				// The album picker returns a content Uri, so the image is read through the
				// ContentResolver rather than as a file path.
				Uri originalUri = data.getData();
				InputStream is;
				try {
					is = resolver.openInputStream(originalUri);
					BitmapFactory.Options opts = new BitmapFactory.Options();    
		            // This first pass decodes only the bounds, so btp is null and only
		            // opts.outWidth is filled.
		            opts.inJustDecodeBounds = true;    
		            Bitmap btp = BitmapFactory.decodeStream(is, null, opts);   //手机得到的原始宽
		            is.close();
		            int twidth = opts.outWidth;    
		            //输出的宽
		            int awidth = 640;  
		            // Integer division picks a sample size that brings the width near 640: 1920
		            // wide gives 3 (640 px), 1000 wide gives 1, and anything under 640 gives 0,
		            // which is raised to 1 below.
		            int sampleSize = twidth / awidth;  
		            if (sampleSize <= 0) {  
		                sampleSize = 1;  
		            }    
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		            BitmapFactory.Options opts2 = new BitmapFactory.Options();    
		            opts2.inJustDecodeBounds = false;    
		            opts2.inSampleSize = sampleSize;
		            // The stream is opened again because the bounds pass already consumed the
		            // first one.
		            InputStream is2 = resolver.openInputStream(originalUri);    
		            btp = BitmapFactory.decodeStream(is2, null, opts2);    
		            is2.close();
		            btp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		            Message message = new Message();
		            message.what = PREVIEW;
		            Bundle bundle = new Bundle();
		            bundle.putByteArray("prebytes", baos.toByteArray());
		            message.setData(bundle);
		            this.handlerPre.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
				  break;
			case PREVIEW:    //预览界面返回
			{
				// The preview screen returns the bytes it was given (or edited ones) under
				// "prebytes", and these are uploaded as the first step of the upload chain.
				byte[] uploadImgData = data.getByteArrayExtra("prebytes");
				executeCommunicationTask(new UploadImageRemoteTask(PictureBrowse.this,uploadImgData));
			}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_browse);
		
		// A missing extra leaves activityId at -1, which is then sent as-is in every form.
		activityId = this.getIntent().getIntExtra("activityId", -1);
		isCreate = this.getIntent().getBooleanExtra("isCreate", false);
		IsJoin = this.getIntent().getBooleanExtra("isJoin", false);
		// Only the creator gets the "set as cover" button in the navigation bar.
		if (isCreate) {
			initNavly();
		}
		// Upload and download buttons are shown only to the creator or a participant; other
		// viewers keep the bottom bar in its layout default state.
		if (isCreate || IsJoin) {
			LinearLayout bottom_ly = (LinearLayout) this.findViewById(R.picture_browse.bottom_ly);
			bottom_ly.setVisibility(View.VISIBLE);
			// The bar height is 0.08333 of the screen's vertical size, roughly one twelfth, and
			// each button is 0.2 of the width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, YaodaziUtil.getPixbyPercent(0.08333, this, YaodaziUtil.Vertical));
			bottom_ly.setLayoutParams(params);
			bottom_ly.setPadding(YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0, YaodaziUtil.getPixbyPercent(0.015, this, YaodaziUtil.Horizontal), 0);
			uploadBtn = (Button) this.findViewById(R.picture_browse.uploadBtn);
			downloadBtn = (Button) this.findViewById(R.picture_browse.downloadBtn);
			uploadBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal);
			downloadBtn.getLayoutParams().width = YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal);
			uploadBtn.setOnClickListener(new UploadImgListener());
			downloadBtn.setOnClickListener(new DownloadImgListener());
		}
		GetActivityPhotosForm getActivityPhotosForm = new GetActivityPhotosForm();
		getActivityPhotosForm.setActivityId(activityId);
		executeCommunicationTask(new GetActivityPhotosRemoteTask(PictureBrowse.this, getActivityPhotosForm));
	}
	
	private void initNavly(){
		// navly is provided by BaseActivity; the button is added to its right-hand container.
		LinearLayout rightly = (LinearLayout) navly.findViewById(R.id.navRightLy);
		Button setCoverBtn = new Button(this);
		rightly.addView(setCoverBtn);
		setCoverBtn.setText("设为封面");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(YaodaziUtil.getPixbyPercent(0.2, this, YaodaziUtil.Horizontal), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 8;
		setCoverBtn.setLayoutParams(params);
		setCoverBtn.setTextColor(Color.WHITE);
		setCoverBtn.setBackgroundResource(R.drawable.navbutton);
		setCoverBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Without photos there is no selection, so the click does nothing; otherwise
				// coverImgUrl holds the URL last chosen in the gallery.
				if (photoList != null && photoList.size() > 0) {
					SetActivityCoverForm setActivityCoverForm = new SetActivityCoverForm();
					setActivityCoverForm.setActivityId(activityId);
					setActivityCoverForm.setImageUrl(coverImgUrl);
					setActivityCoverForm.setMemberId(UrlConnect.getMember().getId());
					executeCommunicationTask(new SetActivityCoverRemoteTask(PictureBrowse.this, setActivityCoverForm));
				}
			}
			
		});
	}
	
	/**
	 * 生成相机系统或本地图片选择对话框
	 */
    private Dialog getCameraDialog(){
    	// The dialog is built on first use and then kept, so every later call returns the same
    	// instance with the same listeners.
    	if(cameraDialog == null){
    		LinearLayout cameraView = (LinearLayout)LayoutInflater.from(PictureBrowse.this).inflate(R.layout.cameradialog, null);
        	cameraDialog = new Dialog(PictureBrowse.this, R.style.dialog);
            cameraDialog.setContentView(cameraView);
            //相机拍照
            Button cameraBtn = (Button)cameraView.findViewById(R.camera.cameraBtn);
            cameraBtn.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				//系统相机
    	            Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    	            // The directory must exist before the camera is asked to write temp.jpg into
    	            // it; the CAMERA branch of onActivityResult reads that same path.
    	            File path = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
    	            if(!path.exists()){
                    	path.mkdirs();
                    }
    	            localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "temp.jpg")));
    				startActivityForResult(localIntent, CAMERA);
    				cameraDialog.dismiss();
    			}
    		});
            //本地相册
            Button sdpicBtn = (Button)cameraView.findViewById(R.camera.sdpicBtn);
            sdpicBtn.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				Intent localIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    localIntent.setType("image/*");
    				// The chooser lets the user pick any app that can supply an image; its result
    				// comes back as SDPIC.
    				startActivityForResult(Intent.createChooser(localIntent, "本地图片"), SDPIC);
    				cameraDialog.dismiss();
    			}
    		});
          //取消
          Button cancelBtn = (Button)cameraView.findViewById(R.camera.cancelBtn);
          cancelBtn.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				cameraDialog.dismiss();
  			}
  		});
        	cameraDialog.getWindow().setGravity(Gravity.CENTER);
        	android.view.WindowManager.LayoutParams layoutParams = cameraDialog.getWindow().getAttributes();
        	// A percentage of 1 makes the dialog as wide as the screen.
        	layoutParams.width = YaodaziUtil.getPixbyPercent(1, this, YaodaziUtil.Horizontal);
        	cameraDialog.getWindow().setAttributes(layoutParams);
    	}
        return cameraDialog;
    }
    
    /**
     * 上传图片按钮的监听器
     */
    class UploadImgListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//弹出拍照选择对话框
			Dialog pictureDialog = PictureBrowse.this.getCameraDialog();
			pictureDialog.show();
		}
		
    }
    
    /**
     * 下载图片按钮的监听器
     */
    class DownloadImgListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//下载图片到相册
			if (photoList == null || photoList.isEmpty()) {
				return;
			}
			// The gallery's own selected position is used to pick the photo.
			String imageURL = photoList.get(gallery_gl.getSelectedItemPosition()).getImageUrl();
			// The cached copy of the image is expected under a name built from its URL, the same
			// name used for the album copy.
			String imageId = imageUrl2filename(imageURL);
			OutputStream outputStream = null;
			FileInputStream input = null;
			try {
                boolean sdCardExist = false;
                File path1 = Environment.getExternalStorageDirectory();  
                // If external storage is missing or not writable, path1 stays the storage root and
                // the file is looked for there instead of in the cache folder.
                if(path1.exists() && path1.canWrite()){  
                    sdCardExist = true;  
                }
                if(sdCardExist){
                	path1 = new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/");
                }
                String pathName = path1 + "/" + imageId;
				input = new FileInputStream(new File(pathName));
				// A null stream from getLocalPathForImage makes the first write throw, which lands
				// in the catch below and shows the failure toast.
				outputStream  = PictureBrowse.this.getLocalPathForImage(imageId);
			    byte[] by = new byte[1024];
			    int c;
			    // Copies in 1024-byte chunks until read returns -1 at end of file.
			    while((c = input.read(by)) != -1){
			    	outputStream.write(by,0,c);
			    }
			    displayToast("图片已成功存储至相册");
			}
			catch (Exception e) {
				displayToast("图片存储失败");
			} finally{
				// Both streams are closed even after a failure, and a close error is ignored so it
				// cannot replace the toast already shown.
				try {
					if(outputStream!= null){
						outputStream.close();
					}
					if(input != null){
						input.close();
					}
				} catch (IOException e) {
				}
			}
		}
    }

    /**
	 * 为图片Id打开相册中对应文件的输出流
	 * @param imageId
	 * @return
	 */
	@Override
	public OutputStream getLocalPathForImage(String imageId) {
        boolean sdCardExist = false;
        OutputStream out = null;
        File path = Environment.getExternalStorageDirectory();  
        // Writable external storage decides where the copy goes: the shared DCIM/Camera folder, or
        // else the app's own files area.
        if(path.exists() && path.canWrite()){  
            sdCardExist = true;  
        }
        try{
        	if(sdCardExist){		          
		        File tempPicDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		        if(!tempPicDir.exists()){
		        	tempPicDir.mkdirs();
		        }
		        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera" + "/" + imageId);
		        if(!file.exists()){
		        	file.createNewFile();
		        }
		        out = new FileOutputStream(file);
        	}
        	else{
        		// Without external storage the file is created in the app's private files
        		// directory under the same name.
        		out  = PictureBrowse.this.openFileOutput(imageId, Context.MODE_WORLD_WRITEABLE);
        	}
        }catch (Exception e) {
        	// On any error the exception is printed and null is returned to the caller.
        	e.printStackTrace();
		}
	    return out;
	}
	
	//去掉http://和主机部分，其余路径段用下划线连接成文件名
	private static String imageUrl2filename(String imageId){
		int httpindex = imageId.indexOf("http://");
		if(httpindex >= 0){
			imageId = imageId.substring(httpindex+7);
		}
		String[] sp = imageId.split("/");
		String str= "";
		for(int i=1; i< sp.length; i++){
			str += sp[i];
			if(i != sp.length-1){
				str+= "_";
			}
		}
		return str;
	}
	
	/**
	 * Gallery对象的ImageView适配器
	 */
	class ImageAdapter extends ArrayAdapter<ActivityPhoto> {
		private Context context;
		
		/**
		 * The text view resource id is passed only to satisfy ArrayAdapter; getView below builds
		 * its own ImageView and does not inflate it.
		 */
		public ImageAdapter(Context context, int resource, int textViewResourceId, ArrayList<ActivityPhoto> photoList) {
			super(context, resource, textViewResourceId, photoList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityPhoto photo = getItem(position);
			// A new ImageView is made for every position and convertView is not reused; the
			// pics_bg drawable shows until setImage from BaseActivity fills in the photo at
			// imageUrl.
			ImageView imageView = new ImageView(this.context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
			imageView.setImageResource(R.drawable.pics_bg);
			String imageUrl = photo.getImageUrl();

			PictureBrowse.this.setImage(imageUrl, imageView);
			
			return imageView;
		}
	}
	
	
	/**
	 * Placeholder adapter used when the activity has no photos: one empty-photo tile that opens
	 * the upload dialog on click.
	 */
	class DefaultImageAdapter extends BaseAdapter {
		   private Context context;

		   public DefaultImageAdapter(Context c) {
		    context = c;
		   }
		   
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		    ImageView imageView = new ImageView(context);
		    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
		    imageView.setImageResource(R.drawable.photozone_empty);
		    imageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Viewers who are neither creator nor participant only get a hint, matching
					// the rule that hides the upload button for them in onCreate.
					if (!(isCreate || IsJoin)) {
						displayToast("活动参与者才能上传图片,快来参加活动吧!");
						return;
					}
					Dialog pictureDialog = PictureBrowse.this.getCameraDialog();
					pictureDialog.show();
				}
				
			});
		    
		    return imageView;
		   }
		   
		   @Override
		   public int getCount() {
		    // Always one item, so the gallery shows only the single placeholder tile.
		    return 1;
		   }
		   
		   @Override
		   public Object getItem(int position) {
		    return position;
		   }
		   
		   @Override
		   public long getItemId(int position) {
		    return position;
		   }
	}
	
	
	
	
}
