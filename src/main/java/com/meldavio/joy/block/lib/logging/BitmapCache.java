/*
 * Looks up bitmaps by key in a shared 60-entry LRU of soft references first. On a miss it tries a
 * file named by the key under AppSettings.cacheDir and puts any bitmap found there into memory.
 * The garbage collector can clear soft references, so a key that is present may still miss.
 * md5Hash hashes a URL's last path segment into a 32-character hex name, and returns "none" on
 * failure.
 */
package com.meldavio.joy.block.lib.logging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldavio.joy.block.lib.AppSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;

public class BitmapCache {
	
	private static BoundedCache cache = new BoundedCache(60);
	
	public static Bitmap getCachedBitmap(String key) {
		synchronized (cache) {
			//Check memory cache
			SoftReference<Bitmap> ref = (SoftReference<Bitmap>)cache.get(key);			
			Bitmap bitmap = null;						
			// A cleared soft reference counts as a miss and falls through to the disk lookup.
			if (ref != null && ref.get() != null) {
				bitmap = ref.get();
			} else {
				//Check disk cache				
				bitmap = loadBitmapFromDisk(key);
				if(bitmap != null) {		
					putCachedBitmap(key, bitmap);
				}
			}
			return bitmap;
		}
	}
	
	public static void putCachedBitmap(String key, Bitmap bitmap) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
			cache.put(key, ref);
		}
	}
	
	
	//Get bitmap from cache dir
	public static Bitmap loadBitmapFromDisk(String key) {
		Bitmap bitmap = null;
		try {
			String imagePath = AppSettings.cacheDir + File.separator
					+ key;						
			
			if (new File(imagePath).exists()) {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}			
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	public static String md5Hash(String key) {
		String nullStr = "none";
		try {
			String imageName = key;
			int slashIndex = imageName.lastIndexOf('/');
			if (slashIndex > 0) {
				imageName = imageName.substring(slashIndex + 1);
			}
			
			Logger.debug("cache image md5 value is:" + imageName);
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(imageName.getBytes());
			byte[] bytes = m.digest();
			StringBuffer md5Value = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// OR with 0x100 forces three hex digits, and dropping the first keeps a
				// zero-padded pair: byte 0x0A gives "10a" and then "0a".
				md5Value.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
			}
			return md5Value.toString();
		} catch (Exception e) {			
		}
		return nullStr;
	}
}
