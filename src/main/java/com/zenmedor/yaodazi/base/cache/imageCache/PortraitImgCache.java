/*
 * A second URL-keyed soft-reference cache with the same shape as ImageCache. It is kept separate
 * so rounded portrait bitmaps never overwrite full images cached under the same URL.
 */
package com.zenmedor.yaodazi.base.cache.imageCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class PortraitImgCache {

	private Hashtable imageRefs = new Hashtable();

	private ReferenceQueue q = new ReferenceQueue();

	private static PortraitImgCache cache;

	private PortraitImgCache() {
	}

	public static PortraitImgCache getInstance() {
		if (cache == null) {
			cache = new PortraitImgCache();
		}
		return cache;
	}

	// 加入缓存中。
	public void cacheImage(Image image) {
		// Purging cleared references before each insert keeps the map from filling with entries
		// whose images are gone.
		cleanCache();
		ImageRef ref = new ImageRef(image, q);
		imageRefs.put(image.getImageurl(), ref);
	}

	public Image getImage(String imageUrl) {
		if (imageUrl == null) {
			return null;
		}
		Image result = null;
		if (imageRefs.containsKey(imageUrl)) {
			ImageRef ref = (ImageRef) imageRefs.get(imageUrl);
			// Null either when the URL was never cached or when its image has already been
			// collected.
			result = (Image) ref.get();
		}
		return result;
	}

	// 清除cache中的垃圾
	private void cleanCache() {
		ImageRef ref = null;
		while ((ref = (ImageRef) q.poll()) != null) {
			// only if the url still maps to this cleared reference, not to a newer one
			if (imageRefs.get(ref.imageurl) == ref) {
				imageRefs.remove(ref.imageurl);
			}
		}
	}

	/**
	 * Drops every entry at once and asks the collector to run, so the released bitmaps are
	 * reclaimed sooner.
	 */
	public void clearCache() {
		cleanCache();
		imageRefs.clear();
		System.gc();
		System.runFinalization();
	}

	/**
	 * The stored URL is the map key that cleanCache removes after the referent is gone.
	 */
	private class ImageRef extends SoftReference {

		private String imageurl = "";

		public ImageRef(Image image, ReferenceQueue q) {
			super(image, q);
			imageurl = image.getImageurl();
		}
	}
}
