/*
 * Plays a GIF inside a View. setGifImage reads the whole stream into a GifFrameDecoder, then
 * creates the handler and starts a RefreshThread, which shares the volatile fields with the UI
 * thread. onDraw paints whatever frame is current, and destroy clears the flags and frees the
 * decoder.
 */
package com.meldavio.joy.block.lib.widget.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.meldavio.joy.block.lib.logging.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF ad image: a RefreshThread steps through the frames and the view draws the
 * current one.
 */
public class AnimationView extends View {
	final Activity activity;
	GifFrameDecoder decoder;
	volatile boolean running;
	// the thread idles while it is set
	volatile boolean paused;
	volatile Handler handler;
	volatile Bitmap currentFrame;

	public AnimationView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void setGifImage(InputStream in) throws IOException {
		try {
			// The stream is closed even when reading or decoding fails, and data that is not a GIF
			// throws before any thread starts.
			decoder = new GifFrameDecoder(IoUtils.readAllBytes(in));
		} finally {
			IoUtils.closeQuietly(in);
		}
		handler = new InvalidateHandler(this);
		running = true;
		new RefreshThread(this).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The volatile field is read once, so the check and the draw use the same bitmap.
		Bitmap frame = currentFrame;
		if (frame != null && !frame.isRecycled()) {
			canvas.drawBitmap(frame, null, new Rect(getPaddingLeft(), getPaddingTop(),
					getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), null);
		}
	}

	public void destroy() {
		running = false;
		handler = null;
		// The decoder is null if setGifImage never ran or threw while reading.
		if (decoder != null) {
			decoder.clear();
		}
	}
}
