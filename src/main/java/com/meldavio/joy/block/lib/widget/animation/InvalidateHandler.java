/*
 * A Handler that redraws its AnimationView whenever it receives any message, so other threads can
 * ask for a redraw by posting to it.
 */
package com.meldavio.joy.block.lib.widget.animation;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler{
	
	final AnimationView view;
	InvalidateHandler(AnimationView view) {
		this.view=view;
	}
	@Override
	public void handleMessage(Message msg) {
		this.view.invalidate();
	}
	
}
