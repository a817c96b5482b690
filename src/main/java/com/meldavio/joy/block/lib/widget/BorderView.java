package com.meldavio.joy.block.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A plain frame drawn inside its bounds; the interstitials place it 7 px around the ad.
 */
public class BorderView extends View {
	private static final int WIDTH = 6;
	private final Paint paint = new Paint();

	public BorderView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = WIDTH / 2f;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
	}
}
