package com.meldavio.joy.block.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of own ads on the more-apps screen; its timer moves it on with onKeyDown.
 */
public class AutoAdGallery extends Gallery {
	public AutoAdGallery(Context context) {
		super(context);
	}

	public AutoAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
