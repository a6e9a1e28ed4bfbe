/*
 * Base screen for subclasses: onCreate installs a shared frame with a top navigation bar and a
 * body container, and the overridden setContentView methods then place a subclass's layout inside
 * that body instead of replacing the frame. Pictures reach ImageViews through a memory cache, then
 * a local file, then a background download whose result returns to the UI thread through the
 * shared handler. Remote calls are started through RemoteExecution, and failures surface as
 * toasts. Lifecycle hooks record resumed and stopped screen names in application-wide fields and
 * drive analytics sessions.
 */
package com.zenmedor.yaodazi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenmedor.yaodazi.R;
import com.zenmedor.yaodazi.YaoDaziApplication;
import com.zenmedor.yaodazi.activity.remote.RemoteExecution;
import com.zenmedor.yaodazi.activity.remote.RemoteTaskIF;
import com.zenmedor.yaodazi.base.cache.imageCache.DownloadImage;
import com.zenmedor.yaodazi.base.cache.imageCache.Image;
import com.zenmedor.yaodazi.base.cache.imageCache.ImageCache;
import com.zenmedor.yaodazi.base.cache.imageCache.PortraitImgCache;
import com.zenmedor.yaodazi.base.util.ImageUtil;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BaseActivity extends Activity{
	/**
	 * body receives subclass layouts through setContentView; navly is the top bar sized in
	 * initNavLy.
	 */
	protected LinearLayout body,navly;
	protected Button leftBtn;
	protected LinearLayout navrRightLayout;
	/**
	 * Created lazily by the image-loading methods on first use, then reused.
	 */
	public DownloadImage download;
	protected GoogleAnalyticsTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the first setContentView, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passes base_layout, which the override below hands to the platform; body is still null
		// until the lookups that follow, so they must come after this call.
		this.setContentView(R.layout.base_layout);
		startTracker();
		navly = (LinearLayout) this.findViewById(R.id.navly);
		body = (LinearLayout) this.findViewById(R.id.body);
		navrRightLayout = (LinearLayout) this.findViewById(R.id.navRightLy);
		// Both init steps depend on the views found just above.
		initNavLy();
		initLeftBtn();
		
	}
	
	protected void initNavLy()
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navly.getLayoutParams(); 
		lp.width = LayoutParams.FILL_PARENT;
		// The bar height is the fraction 0.08333 of the vertical extent computed by
		// getPixbyPercent, and the side padding is 0.015 of the horizontal extent.
		lp.height = YaodaziUtil.getPixbyPercent(0.08333, this,YaodaziUtil.Vertical);
		navly.setPadding(YaodaziUtil.getPixbyPercent(0.015, this,YaodaziUtil.Horizontal),0,YaodaziUtil.getPixbyPercent(0.015, this,YaodaziUtil.Horizontal), 0);
		
	}
	
	
	protected void initLeftBtn()
	{
		leftBtn = (Button)this.findViewById(R.id.backBtn);
		// The default back action closes this screen; a subclass can override initLeftBtn to
		// change it.
		leftBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	
	 /**
	  * Runs on the thread that created the activity, so download threads post here instead of
	  * touching views directly. msg.obj carries the target ImageView; the bundle may hold a
	  * serialized Image under "image" and a fallback drawable id under "resouce".
	  */
	 Handler handler = new Handler()
	 {
		@Override
		public void handleMessage(Message msg) { 


			ImageView imageView = (ImageView) msg.obj;
			Bundle bd = msg.getData();
			int resouce = bd.getInt("resouce");
			Image image = (Image) bd.getSerializable("image");


			// A loaded bitmap wins; otherwise a positive resource id is shown; with neither, the
			// view is left unchanged.
			if (image != null && image.getBitmap() != null) { 
				imageView.setImageBitmap(image.getBitmap()); 
			} else if (resouce > 0) { 
				imageView.setImageResource(resouce); 
			}
		}
	};
	
	
	
	/**
	 * Has an empty body in this class, so a subclass that wants results must override it.
	 */
	public void handleCommunicationMessage(Message message) {
		
		
		
		
	}

	
	/**
	 * Shows the text stored under "eInfo"; a null message or bundle is ignored.
	 */
	public void handleCommunicationMessageOfFailure(Message message) {
		if(message != null) {
			Bundle bd = message.getData();
			if(bd != null) {
				String eInfo = bd.getString("eInfo");
				displayToast(eInfo);
			}
		}
	}

	
	/**
	 * Each call builds a new RemoteExecution bound to this activity and starts it: this form uses
	 * the two-argument constructor, the next passes false, and the last passes true plus isYao.
	 */
	public void executeCommunicationTask(RemoteTaskIF task) {
		RemoteExecution remoteExecution = new RemoteExecution(this, task);
		remoteExecution.execute();
	}
	public void executeCommunicationTaskNoProgressDialog(RemoteTaskIF task) {
		RemoteExecution remoteExecution = new RemoteExecution(this, task,false);
		remoteExecution.execute();
	}

	public void executeCommunicationTask(RemoteTaskIF task, boolean isYao) {
		RemoteExecution remoteExecution = new RemoteExecution(this, task,true, isYao);
		remoteExecution.execute();
	}

	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		// Places the toast near the top, offset 200 pixels down, rather than at the default
		// position.
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}
	
	public void displayToastLong(String str) {

		Toast toast=Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}
	/**
	 * Shows a chat picture scaled to a fixed thumbnail size, but only when external storage is
	 * writable. A file already under yaodazi/imageCache is decoded at once on the calling thread;
	 * otherwise a background thread downloads it into that file, decodes it the same way and posts
	 * the result to handler. Without writable storage nothing is shown.
	 */
	public void setChatImage(final String imageId,final ImageView imageView) {
		
		if(download == null) {download = new DownloadImage(this);}

		// The cache file name derives from the id, which is also used as the download URL.
		final String imageName = DownloadImage.imageUrl2filename(imageId);				

		
		boolean sdCardExist = false;
		File sdCardDir = Environment.getExternalStorageDirectory();
	   
		if (sdCardDir.exists() && sdCardDir.canWrite()) {
			sdCardExist = true;
		}
		if(sdCardExist){

			 File file = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/");
			 if(!file.exists()){
				 file.mkdirs();
			 }

			 File imgUri = new File(file+"/"+imageName);
			

			 if(imgUri.exists()){



					// 先获取原大小
					Options options = new BitmapFactory.Options();
					// This first pass reads only the dimensions; no pixel memory is allocated and
					// the returned bitmap is null.
					options.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory.decodeFile(imgUri.toString(), options); 
					int outWidth = options.outWidth;
					int gWidth=YaodaziUtil.getPixbyPercent(0.1875, this, YaodaziUtil.Horizontal);
					// 计算合适的缩放比例
					int scale = outWidth / gWidth; 
					if (scale <= 1) {
						scale = 1; 
					}
					// 根据获得的合适的缩放比例得到bitmap
					options = new BitmapFactory.Options();
					// The second pass decodes real pixels, subsampled by scale to limit memory
					// before the exact resize.
					options.inJustDecodeBounds = false;
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeFile(imgUri.toString(), options);
					Bitmap newBt=null;
					if(bitmap!=null){

			
						// Resizes to gWidth by 72% of gWidth, e.g. 135 by 97; the subsampled
						// source is recycled once the resized copy exists.
						newBt=ImageUtil.zoomBitmap(bitmap, gWidth,(int) (gWidth*0.72));
						if(!bitmap.isRecycled()){
							bitmap.recycle();	
						}
						
					}
					if(newBt!=null){
						imageView.setImageBitmap(newBt); 
					} 
			 }else{
				 // Network and file I/O run off the UI thread; the view is updated only through
				 // handler.
				 new Thread(new Runnable() {				
						@Override
						public void run() {
							URL connectUrl;
							InputStream is = null;
							OutputStream out = null;
							try {
								connectUrl = new URL(imageId);							
								is = (InputStream) connectUrl.getContent();
								// Opens the same cache file that is decoded below; a null stream
								// means it could not be opened, and the thrown IOException lands
								// in the catch block.
								out = getLocalPathForImage(imageId);
								if (out == null) {
									throw new IOException("cannot write " + imageName);
								}
								byte[] buffer = new byte[1024];
								int numRead;
								while ((numRead = is.read(buffer)) != -1) {
									out.write(buffer, 0, numRead);
								}
								File file = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/");
								 if(!file.exists()){
									 file.mkdirs();
								 }
		
								 File imgUri = new File(file+"/"+imageName);
								 
								 // Decoding repeats the two-pass scaling used above for files that
								 // were already cached.
								 if(imgUri.exists()){
									
						
										Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										Bitmap bitmap = BitmapFactory.decodeFile(imgUri.toString(), options); 
										int outWidth = options.outWidth;
										int gWidth=YaodaziUtil.getPixbyPercent(0.1875, BaseActivity.this, YaodaziUtil.Horizontal);
										// 计算合适的缩放比例
										
										int scale = outWidth / gWidth; 
										if (scale <= 1) {
											scale = 1; }
		
										options = new BitmapFactory.Options();
										options.inJustDecodeBounds = false;
										options.inSampleSize = scale;
										bitmap = BitmapFactory.decodeFile(imgUri.toString(), options);
										Bitmap newBt=null;
										if(bitmap!=null){

				
											newBt=ImageUtil.zoomBitmap(bitmap, gWidth,(int) (gWidth*0.72));
											if(!bitmap.isRecycled()){
												bitmap.recycle();
												
											}
											
										}
									
	
										if(newBt!=null){
											// The scaled bitmap is wrapped in an Image and sent
											// with the target view to handleMessage, which sets it
											// on the UI thread; no fallback id is put in the
											// bundle, so "resouce" reads as 0.
											final Message msg = handler.obtainMessage();
											msg.obj = imageView;
											Bundle data = new Bundle();
											Image selImage = null;
				
											selImage = new Image(imageId, newBt);
											data.putSerializable("image", selImage);						
											msg.setData(data);	
											handler.sendMessage(msg);
										}
									}
							
						
								
							} catch (IOException e) {
								// Download errors are only logged, and the view keeps its current
								// content. A partly written file is removed, so the next call
								// fetches the picture again instead of decoding the stub.
								e.printStackTrace();
								if (out != null) {
									new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/"+imageName).delete();
								}
							} finally {
								// Both streams are closed whether or not the copy succeeded;
								// errors while closing are ignored.
								try {
									if (is != null)is.close();
									if (out != null)out.close();
								} catch (IOException e) {
								
								}
							}
						}
					}).start();				
				
			 }
		}


		
	}

	/**
	 * Convenience overloads with no fallback drawable.
	 */
	public void setImage(String imageId,final ImageView imageView) {
		setImage(imageId, imageView, 0,false);
	}
	public void setImage(String imageId,final ImageView imageView,boolean round) {
		setImage(imageId, imageView, 0,round);
	}
	/**
	 * Checks the shared ImageCache, then local storage via DownloadImage, and only then downloads
	 * on a new thread. DownloadImage.run receives handler so the result reaches the view on the UI
	 * thread. A local hit is cached first, so later calls skip the disk.
	 */
	public void setImage(final String imageId,final ImageView imageView,final int resouce,final boolean round) {

		if(download == null) {download = new DownloadImage(this);}

		Image image = ImageCache.getInstance().getImage(imageId);

		if (image == null) { 

			Bitmap bitmap = download.getImageFromLocal(imageId);
			
			if(bitmap!=null){
				image = new Image(imageId,bitmap);
				ImageCache.getInstance().cacheImage(image);				
				imageView.setImageBitmap(ImageCache.getInstance().getImage(imageId).getBitmap()); 

			}else{

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						download.run(imageId, imageView,handler,resouce,null); 
					}
				});
				thread.start();
			}

		} else if (image.getBitmap() != null) { 

			
			if(round){

				imageView.setImageBitmap(null); 
			}else{
				imageView.setImageBitmap(image.getBitmap()); 
			}
			
		} else if (resouce > 0) { 
			// A cached entry without a bitmap falls back to the resource id when it is positive.
			imageView.setImageResource(resouce); 
		}
	}
	
	/**
	 * Builds a round portrait whose border is 6% of width, e.g. width 100 gives border 6 and an
	 * 88-pixel inner image. Portraits live in PortraitImgCache, apart from ordinary images, and a
	 * null or empty id shows the default portrait.
	 */
	public void setRoundImage(final String imageId,final ImageView imageView,final int width,final int height) {
		int border = (int) (width*0.06);
		if(imageId==null || "".equals(imageId)){
			setDefaultRoundImage(imageView,width,width);
		}else{
			Image image = PortraitImgCache.getInstance().getImage(imageId);
			
			if(download == null) {download = new DownloadImage(this);}
			if (image == null) { 
				
				Bitmap bitmap = download.getImageFromLocal(imageId); 
				if(bitmap!=null){	
					int newwidth = width-border*2;
					// Shrinks the picture to width minus the border on both sides before
					// getPortraitImg is applied with that border; the two intermediate bitmaps are
					// recycled after the result is cached and shown.
					Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, newwidth, newwidth);
					Bitmap bitmap2 = ImageUtil.getPortraitImg(newbitmap,BaseActivity.this, border);
					image = new Image(imageId,bitmap2);
					PortraitImgCache.getInstance().cacheImage(image);					
					imageView.setImageBitmap(PortraitImgCache.getInstance().getImage(imageId).getBitmap());
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					if(!newbitmap.isRecycled()){
						newbitmap.recycle();
					}
				}else{		
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// The size array repeats width for both sides, so the downloaded
							// portrait is square.
							download.roundImageRun(imageId, imageView, handler, 0, new int[]{width,width}, border);
						}
					});
					thread.start();
				}
			} else if (image.getBitmap() != null) { 
				
				imageView.setImageBitmap(image.getBitmap()); 
			
			}
			
		}
	}
	
	
	
	/**
	 * Decodes the bundled portrait drawable, scales it and applies getPortraitImg with a border of
	 * 6% of width, stored under the fixed key DefaultRoundImage.
	 */
	public void setDefaultRoundImage(ImageView imageView, int width, int height){
		int border = (int) (width*0.06);
		String defaultRoundImage ="DefaultRoundImage";
		Image image = PortraitImgCache.getInstance().getImage(defaultRoundImage);
		if(image == null){

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.portrait);
			if(bitmap!=null){
				
				
				// An odd width is raised to the next even value before scaling, e.g. 75 becomes
				// 76, while the border keeps its value from the original width (4 for 75).
				if(width%2!=0){
					width++;
				}
				Bitmap newbitmap = ImageUtil.zoomBitmap(bitmap, width, width);
				Bitmap bitmap2 = ImageUtil.getPortraitImg(newbitmap,BaseActivity.this,border);
				image = new Image(defaultRoundImage,bitmap2);
				ImageCache.getInstance().cacheImage(image);

				imageView.setImageBitmap(ImageCache.getInstance().getImage(defaultRoundImage).getBitmap());
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				if(!newbitmap.isRecycled()){
					newbitmap.recycle();
				}
			}
		}else{
			imageView.setImageBitmap(image.getBitmap());
		}

	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Only base_layout replaces the window content; any other layout id is inflated into body
		// and attached there, next to any views body already holds, so the navigation bar stays.
		// body must already be set, which onCreate does right after installing base_layout.
		if(layoutResID==R.layout.base_layout){
			super.setContentView(layoutResID);
		}else{
			this.getLayoutInflater().inflate(layoutResID, body);
		}

	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		// The view-based variants clear body first, so only the new view remains under the
		// navigation bar.
		body.removeAllViews();
		body.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		body.removeAllViews();
		body.addView(view);
	}
	/**
	 * Shows a confirmation dialog on the given activity: the positive button dismisses it and
	 * finishes that activity, and the negative button only dismisses it.
	 */
	public void systemOut(final Activity context) {
		new AlertDialog.Builder(context).setTitle("提示信息").setMessage("确定退出邀搭子吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Opens an output stream for the cache file of imageId: under yaodazi/imageCache on external
	 * storage when it is writable, otherwise an app-private file of the same name. Existing
	 * content is overwritten. Any exception is printed and null is returned, so callers must check
	 * for null.
	 */
	public OutputStream getLocalPathForImage(String imageId){
		OutputStream os = null;
		boolean sdCardExist = false;
		String picName = DownloadImage.imageUrl2filename(imageId);		
		File sdCardDir = Environment.getExternalStorageDirectory();
	   
		if (sdCardDir.exists() && sdCardDir.canWrite()) {
			sdCardExist = true;
		}
		try {
			if(sdCardExist){

				 File file = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/");
				 if(!file.exists()){
					 file.mkdirs();
				 }

				 File imgUri = new File(Environment.getExternalStorageDirectory()+"/yaodazi/imageCache/"+picName);
				 if(imgUri.exists()==false){
					 imgUri.createNewFile();
				 }
					 os = new FileOutputStream(imgUri);

			 
			}else{

				os = this.openFileOutput(picName, Context.MODE_PRIVATE);
			}			
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return os;
		
	}
	@Override
	protected void onResume() {
		// Records this screen as the last one resumed and marks the app as in the foreground.
		// onStop clears the flag only if the stopping screen is that same one, so moving between
		// screens keeps it true, because the next screen resumes before the previous one stops.
		YaoDaziApplication.resumeActivity = this.getLocalClassName();
		YaoDaziApplication.mainActivityRunning = true;
		super.onResume();
		// StatService onResume here and onPause below are called as a pair on every resume and
		// pause.
		StatService.onResume(this);
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		YaoDaziApplication.stopActivity = this.getLocalClassName();
		if (YaoDaziApplication.resumeActivity != null && YaoDaziApplication.stopActivity != null && YaoDaziApplication.resumeActivity.equals(YaoDaziApplication.stopActivity)) {
			YaoDaziApplication.mainActivityRunning = false;
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Flushes queued tracker hits and ends the session started in onCreate.
		stopTracker();
		super.onDestroy();

	}
	
	protected void startTracker(){
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		String trackerName = YaodaziUtil.getTrackerPageName(this.getLocalClassName());
		// A page view is sent only when getTrackerPageName maps this class name to a non-null
		// name.
		if(trackerName != null){
			tracker.trackPageView(trackerName);
		}

	}
	
	protected void stopTracker(){
		if(tracker != null){
			tracker.dispatch();
			tracker.stopSession();
		}

	}
	
	
}
