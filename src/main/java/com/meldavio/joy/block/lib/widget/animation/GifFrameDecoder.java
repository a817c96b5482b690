/*
 * Wraps Glide's GifDecoder. The constructor parses the bytes and rejects anything unreadable or
 * without frames, and nextFrame reads the current delay and bitmap before advancing.
 */
package com.meldavio.joy.block.lib.widget.animation;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.io.IOException;

/**
 * Hands out the frames of a GIF one after another, starting again after the last.
 */
class GifFrameDecoder implements GifDecoder.BitmapProvider {
	private final GifDecoder gif = new GifDecoder(this);

	GifFrameDecoder(byte[] data) throws IOException {
		if (gif.read(data) != GifDecoder.STATUS_OK || gif.getFrameCount() == 0) {
			throw new IOException("not a GIF image");
		}
	}

	/**
	 * Synchronized with clear, so no frame is read while the decoder is being cleared.
	 */
	synchronized Frame nextFrame() {
		Frame frame = new Frame();
		frame.duration = gif.getNextDelay();
		frame.image = gif.getNextFrame();
		gif.advance();
		return frame;
	}

	synchronized void clear() {
		gif.clear();
	}

	@Override
	public Bitmap obtain(int width, int height, Bitmap.Config config) {
		// Each frame bitmap is newly made; release keeps nothing for reuse.
		return Bitmap.createBitmap(width, height, config);
	}

	@Override
	public void release(Bitmap bitmap) {
	}
}
