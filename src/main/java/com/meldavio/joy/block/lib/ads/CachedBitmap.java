/*
 * Pairs a string key with a Bitmap in two public mutable fields, with no behavior.
 */
package com.meldavio.joy.block.lib.ads;

import android.graphics.Bitmap;

public class CachedBitmap {
	public String key;
	public Bitmap bitmap;
}
