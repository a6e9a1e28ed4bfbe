package com.zenmedor.yaodazi.base.cache.imageCache;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * 一张已解码的图片及其地址，作为 ImageCache / PortraitImgCache 的条目。
 * Serializable only so it can ride in an in-process Bundle (putSerializable); the bitmap itself is
 * transient and does not survive real serialization.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageurl;
	private transient Bitmap bitmap;

	public Image(String imageurl, Bitmap bitmap) {
		this.imageurl = imageurl;
		this.bitmap = bitmap;
	}

	public String getImageurl() {
		return imageurl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
