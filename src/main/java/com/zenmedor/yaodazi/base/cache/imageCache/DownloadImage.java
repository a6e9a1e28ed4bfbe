/*
 * Downloads images from URLs into a local file cache, decodes them scaled to the screen, and
 * delivers them to a UI Handler through ImageCache or PortraitImgCache. Files go under
 * yaodazi/imageCache on external storage when it is writable, and into the app's private files
 * otherwise. Every file name comes from imageUrl2filename, so writing and reading must use the
 * same URL. Each run method downloads, caches the bitmap if decoding worked, then sends a Message.
 * Its obj is the target ImageView, and its data holds the cached Image, a resource id and the
 * screen size.
 */
package com.zenmedor.yaodazi.base.cache.imageCache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zenmedor.yaodazi.base.util.ImageUtil;
import com.zenmedor.yaodazi.base.util.YaodaziUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImage {
	private URLConnection connection;
	/**
	 * Stays null when the context is not an Activity. Callers that reach the screen-width,
	 * portrait-rounding or private-storage paths must pass an Activity.
	 */
	private Activity activity;

	public DownloadImage(Context context) {
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	/**
	 * Downloads on the calling thread and only posts the result, so the call blocks for the whole
	 * transfer. The lock serialises runs on one instance.
	 */
	public void run(String imageUrl, ImageView imageView, Handler handler,
			int resouce, int[] screenWH) {
		synchronized (this) {

			Bitmap bitmap = download(imageUrl);
		
			if (bitmap != null) {
				Image image = new Image(imageUrl, bitmap);
				ImageCache.getInstance().cacheImage(image);
			}
			
			// The image is read back from the cache instead of using bitmap directly. A failed
			// download therefore still sends a message, holding an earlier cached image or null.
			Message msg = handler.obtainMessage();
			msg.obj = imageView;
			Bundle data = new Bundle();
			data.putSerializable("image", ImageCache.getInstance().getImage(imageUrl));
			data.putInt("resouce", resouce);
			data.putIntArray("screenWH", screenWH);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Like run, but scales the download to a square screenWH[0] pixels wide and rounds it with the
	 * given border. The result is stored in PortraitImgCache instead of ImageCache.
	 */
	public void roundImageRun(String imageUrl, ImageView imageView, Handler handler,
			int resouce, int[] screenWH, int border) {
		synchronized (this) {

			Bitmap bitmap = download(imageUrl);
		
			if (bitmap != null) {
				// An odd width is raised to the next even number, so 75 becomes 76. The change is
				// written back into the caller's array, which is also sent in the message.
				if(screenWH[0]%2!=0){
					screenWH[0]++;
				}
				Bitmap newBitmap = ImageUtil.zoomBitmap(bitmap, screenWH[0], screenWH[0]);
				Bitmap roundBm = ImageUtil.getPortraitImg(newBitmap, activity, border);
				Image image = new Image(imageUrl, roundBm);
				
				PortraitImgCache.getInstance().cacheImage(image);
				// Only roundBm goes into the cache, so the two intermediate bitmaps are recycled
				// here to release their pixel memory.
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
				if(!newBitmap.isRecycled()){
					newBitmap.recycle();
				}
			}
			
			Message msg = handler.obtainMessage();
			msg.obj = imageView;
			Bundle data = new Bundle();
			data.putSerializable("image", PortraitImgCache.getInstance().getImage(imageUrl));
			data.putInt("resouce", resouce);
			data.putIntArray("screenWH", screenWH);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as run, but decodes through getImageFromLocal2, which samples by height instead of
	 * fitting to the screen width.
	 */
	public void run2(String imageUrl, ImageView imageView, Handler handler,
			int resouce, int[] screenWH) {
		synchronized (this) {

			Bitmap bitmap = download2(imageUrl);
			
			if (bitmap != null) {
				Image image = new Image(imageUrl, bitmap);
				ImageCache.getInstance().cacheImage(image);
			}
			
			Message msg = handler.obtainMessage();
			msg.obj = imageView;
			Bundle data = new Bundle();
			data.putSerializable("image", ImageCache.getInstance().getImage(imageUrl));
			data.putInt("resouce", resouce);
			data.putIntArray("screenWH", screenWH);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * @param imageId 图片url
	 * @return 图片url转换后的文件名
	 */
	public static String imageUrl2filename(String imageId) {
		String filepath = "";
		int index = imageId.indexOf("http://");
		if (index >= 0) {
			imageId = imageId.substring(index + "http://".length());
		}

		String[] temp = imageId.split("/");

		for (int i = 1; i < temp.length; ++i) {
			filepath += temp[i];
			if (i != temp.length - 1) {
				filepath += "_";
			}
		}
		
		return filepath;
	}

	/**
	 * Decodes the cached file for a URL at no more than screen width. A bounds-only pass reads the
	 * width, inSampleSize takes the integer ratio to screen width, and a final zoom removes any
	 * remaining excess while keeping the aspect ratio. Returns null for a null id or an
	 * undecodable file.
	 */
	public Bitmap getImageFromLocal(String imageId) {
		Bitmap bmp = null;
		if (imageId == null) {
			return bmp;
		}
		String filepath = imageUrl2filename(imageId);

		boolean hasSDCard = false;

		File dir = Environment.getExternalStorageDirectory();
		if (dir.exists() && dir.canWrite()) {
			hasSDCard = true;
		}

		if (hasSDCard) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/yaodazi/imageCache/");
			if (!temp.exists()) {
				temp.mkdirs();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(temp+"/"+filepath, opts);
			int imgWidth = opts.outWidth;
			int screenWidth = YaodaziUtil.getPixbyPercent(1.0, activity, YaodaziUtil.Horizontal);
			// For a 2200-pixel-wide image on a 1080-pixel screen, scale is 2 and decoding gives
			// 1100 pixels. The zoom below then brings it to 1080, with height multiplied by
			// 1080/1100. Ratios under 2 clamp to 1.
			int scale = imgWidth / screenWidth;
			scale = scale <= 1 ? 1 : scale;
			
			BitmapFactory.Options opts2 = new BitmapFactory.Options();
			opts2.inJustDecodeBounds = false;
			opts2.inSampleSize = scale;
			bmp = BitmapFactory.decodeFile(temp+"/"+filepath, opts2);

			if(bmp != null && bmp.getWidth() > screenWidth){
				int imgHeight = bmp.getHeight();
				double scaleH = (double) screenWidth / bmp.getWidth();
				Bitmap wb = ImageUtil.zoomBitmap(bmp, screenWidth, (int)(imgHeight * scaleH));
				if (!bmp.isRecycled())
					bmp.recycle();
				bmp = wb;
			}
		} else {
			// Without writable external storage, the file is read from the app's private files at
			// full size, with no sampling or zoom.
			bmp = BitmapFactory.decodeFile(activity.getFileStreamPath(filepath)
					.getAbsolutePath());
		}
		return bmp;
	}
	
	/**
	 * Decodes the cached file sampled by height, aiming for about 200 pixels on external storage
	 * and about 120 in private storage. imageId must not be null, and no final zoom is applied.
	 */
	public Bitmap getImageFromLocal2(String imageId) {
		Bitmap bmp = null;
		String filepath = imageUrl2filename(imageId);

		boolean hasSDCard = false;

		File dir = Environment.getExternalStorageDirectory();
		if (dir.exists() && dir.canWrite()) {
			hasSDCard = true;
		}

		if (hasSDCard) {
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/yaodazi/imageCache");
			if (!temp.exists()) {
				temp.mkdir();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bmp = BitmapFactory

					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/yaodazi/imageCache/"+ filepath,
							opts);
			// The same options object is reused. The bounds pass fills outHeight, then
			// inJustDecodeBounds is cleared so the second decode returns pixels.
			opts.inJustDecodeBounds = false;
			//获得scale
			int scale = (int) (opts.outHeight / 200f);
			scale = scale <= 0 ? 1 : scale;
			opts.inSampleSize = scale;
			bmp = BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/yaodazi/imageCache/" + filepath,
							opts);

		} else {
			File tempFile = activity.getFileStreamPath(filepath);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			bmp = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
			opts.inJustDecodeBounds = false;
			//获得scale
			int scale = (int) (opts.outHeight / 120f);
			scale = scale <= 0 ? 1 : scale;
			opts.inSampleSize = scale;
			bmp = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);

		}
		return bmp;
	}

	/**
	 * Opens a fresh output stream for the URL's cache file, replacing any earlier contents.
	 * Returns null if the directory, file or stream cannot be created, and the caller must close
	 * the stream.
	 */
	public OutputStream getLocalPathForImage(String imageId) {
		OutputStream os = null;
		boolean hasSDCard = false;

		String imagePath = imageUrl2filename(imageId);
		File dir = Environment.getExternalStorageDirectory();
		if (dir.exists() && dir.canWrite()) {
			hasSDCard = true;
		}
		if (hasSDCard) {
			try {
				File temp = new File(Environment
						.getExternalStorageDirectory() + "/yaodazi/imageCache/");
				if (!temp.exists()) {
					temp.mkdirs();
				}

				File tempFile = new File(Environment
						.getExternalStorageDirectory() + "/yaodazi/imageCache/"+ imagePath);
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}
				os = new FileOutputStream(tempFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {

				os = activity.openFileOutput(imagePath, Context.MODE_PRIVATE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return os;
	}

	/**
	 * Tries the external-storage copy first. The private file is deleted only when that delete
	 * fails and an Activity is present.
	 */
	private void deleteLocal(String imageId) {
		String imagePath = imageUrl2filename(imageId);
		if (!new File(Environment.getExternalStorageDirectory() + "/yaodazi/imageCache/" + imagePath).delete()
				&& activity != null) {
			activity.deleteFile(imagePath);
		}
	}

	/**
	 * Streams the URL's content straight into the cache file, then decodes it with
	 * getImageFromLocal. Returns null on an IOException, a failed write or an undecodable file.
	 */
	public Bitmap download(String imageId) {
		Bitmap bitmap = null;
		InputStream stream = null;
		OutputStream outStream = null;

		try {
			URL myFileUrl = new URL(imageId);
			stream = (InputStream) myFileUrl.getContent();

			// The remote stream is opened before the local file, so an unreachable URL leaves no
			// empty cache file behind.
			outStream = getLocalPathForImage(imageId);
			if (outStream == null) {
				throw new IOException("cannot write " + imageUrl2filename(imageId));
			}

			// 写入数据
			byte data[] = new byte[1024];
			int length = 0;
			while ((length = stream.read(data)) != -1) {
				outStream.write(data, 0, length);
			}

			bitmap = getImageFromLocal(imageId);
		} catch (IOException e) {
			e.printStackTrace();
			// a partly written file would later be decoded as the picture
			if (outStream != null) {
				deleteLocal(imageId);
			}
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}
	
	//保存头像到本地
	public void saveImg(String imgUrl, byte[] portraitData){
		// Writes bytes already in memory into the same cache file that a download of imgUrl would
		// use, so later local reads for that URL find it. Nothing is written if no output stream
		// can be opened.
		InputStream stream = new ByteArrayInputStream(portraitData);
		OutputStream outStream = getLocalPathForImage(imgUrl);
		if (outStream == null) {
			return;
		}

		// 写入数据
		byte data[] = new byte[1024];
		int length;
		try {
			while ((length = stream.read(data)) != -1) {
				outStream.write(data, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Identical to download, except that it decodes with getImageFromLocal2.
	 */
	public Bitmap download2(String imageId) {
		Bitmap bitmap = null;
		InputStream stream = null;
		OutputStream outStream = null;

		try {
			URL myFileUrl = new URL(imageId);
			stream = (InputStream) myFileUrl.getContent();

			outStream = getLocalPathForImage(imageId);
			if (outStream == null) {
				throw new IOException("cannot write " + imageUrl2filename(imageId));
			}

			// 写入数据
			byte data[] = new byte[1024];
			int length = 0;
			while ((length = stream.read(data)) != -1) {
				outStream.write(data, 0, length);
			}

			bitmap = getImageFromLocal2(imageId);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// a partly written file would later be decoded as the picture
			if (outStream != null) {
				deleteLocal(imageId);
			}
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}

				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}


	private void connect(String strUrl) {
		try {
			URL url = new URL(strUrl);
			connection = url.openConnection();
			connection.setDoOutput(true);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}
}
