/*
 * Shows an image fetched by url. setImageUrl first tries the bitmap cache; otherwise it asks the
 * service, through the dispatcher, to download the image and attaches a Message. That Message
 * comes back to handleMessage once the file is stored, and handleMessage reads the cache again.
 */
package com.meldavio.joy.block.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.core.AdDispatcher;
import com.meldavio.joy.block.lib.core.FunctionService;
import com.meldavio.joy.block.lib.logging.BitmapCache;

/**
 * An image view that shows a downloaded image: from the bitmap cache when it is there, else once
 * the service has downloaded it.
 */
public class UrlImageView extends ImageView implements Handler.Callback {
	/**
	 * The main looper makes handleMessage run on the UI thread, where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private String url;

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(Activity activity, String url) {
		this.url = url;
		// Clearing first keeps a reused view from showing its previous image while the new one
		// loads.
		setImageDrawable(null);
		if (TextUtils.isEmpty(url) || showCached()) {
			return;
		}
		// A url already queued by another request gets no second request from here.
		if (FunctionService.isUrlAllowed(url)) {
			Message message = handler.obtainMessage(0, url);
			((ApplicationListener) activity.getApplication()).getDispatcher()
					.enqueue(AdDispatcher.createMessage(url, message));
		}
	}

	// The service has downloaded the url the message names.
	@Override
	public boolean handleMessage(Message message) {
		// The view may have been given another url since the request, so a reply for an older url
		// is ignored.
		if (url != null && url.equals(message.obj)) {
			showCached();
		}
		return true;
	}

	private boolean showCached() {
		Bitmap bitmap = BitmapCache.getCachedBitmap(BitmapCache.md5Hash(url));
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
		return bitmap != null;
	}
}
