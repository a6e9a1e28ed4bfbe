/*
 * Keeps decoded Images in a lazily created, process-wide singleton map keyed by URL. Each image is
 * held through a soft reference, so the garbage collector may reclaim bitmaps under memory
 * pressure. Cleared references arrive on the queue and are purged from the map on the next insert.
 */
package com.zenmedor.yaodazi.base.cache.imageCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageCache {

	private Hashtable imageRefs = new Hashtable();
	// 存放已经失效的软引用

	private ReferenceQueue q = new ReferenceQueue();

	private static ImageCache cache;

	private ImageCache() {
	}

	public static ImageCache getInstance() {
		if (cache == null) {
			cache = new ImageCache();
		}
		return cache;
	}

	// 加入缓存中。
	public void cacheImage(Image image) {
		cleanCache(); // 清除垃圾引用

		ImageRef ref = new ImageRef(image, q);
		// A second put for the same URL replaces its reference.
		imageRefs.put(image.getImageurl(), ref);

	}

	public Image getImage(String imageUrl) {
		if (imageUrl == null) {
			return null;
		}
		Image result = null;
		if (imageRefs.containsKey(imageUrl)) {
			ImageRef ref = (ImageRef) imageRefs.get(imageUrl);
			// get() returns null once the collector has cleared the image, even while the key is
			// still in the map.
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

	// 清除Cache中的所有内容。
	public void clearCache() {
		cleanCache();
		imageRefs.clear();
		// Once the map is empty the cache holds nothing strongly, so a collection and finalization
		// are requested to free bitmaps sooner.
		System.gc(); // 建议系统回收。
		System.runFinalization();
	}

	/**
	 * Keeps the URL next to the soft reference because the cleared Image can no longer supply the
	 * key that cleanCache must remove.
	 */
	private class ImageRef extends SoftReference {

		private String imageurl = "";

		public ImageRef(Image image, ReferenceQueue q) {
			super(image, q);
			imageurl = image.getImageurl();
		}
	}
}
