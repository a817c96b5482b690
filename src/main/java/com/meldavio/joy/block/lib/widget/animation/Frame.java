package com.meldavio.joy.block.lib.widget.animation;

import android.graphics.Bitmap;

/**
 * One frame of an animated image.
 */
class Frame {
	Bitmap image;
	// ms the frame stays
	int duration;
}
