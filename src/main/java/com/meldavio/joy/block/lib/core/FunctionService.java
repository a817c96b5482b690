/*
 * Runs queued Actions one at a time on a single worker thread started in onCreate, each once its
 * due time is reached. The dispatcher hands actions in through addAction, and the service
 * registers itself with the dispatcher on creation and withdraws on destruction. Image downloads
 * are stored in the cache folder, and the requester is told through its Message. Ad data is
 * parsed, saved and passed to the application. A static set tracks image urls in flight so the
 * same image is not fetched twice.
 */
package com.meldavio.joy.block.lib.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.GameConfig;
import com.meldavio.joy.block.lib.ads.AdConfigParser;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.meldavio.joy.block.lib.logging.IoUtils;
import com.meldavio.joy.block.lib.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs the app's queued Actions one after another on one worker thread, each when its time has
 * come: image and ad data downloads, the country lookup, the network status report and the
 * notification ads.
 */
public class FunctionService extends Service {
	// image urls queued or downloading
	private static final Set<String> activeUrls = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * nextDueAction looks only at the head, so the comparator must put the action due soonest
	 * first.
	 */
	private final PriorityQueue<Action> queue = new PriorityQueue<Action>(11, new AdMessageComparator(this));
	private volatile boolean running;
	private AdDispatcher dispatcher;
	private ApplicationListener app;

	public static boolean isUrlAllowed(String url) {
		return url != null && url.startsWith("http://") && !activeUrls.contains(url);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (ApplicationListener) getApplication();
		running = true;
		new Thread(new Runnable() {
			public void run() {
				work();
			}
		}, "FunctionService").start();
		app.getDispatcher().setService(this);
	}

	@Override
	public void onDestroy() {
		app.getDispatcher().setService(null);
		// Under the lock the worker wakes, finds running false and gets null, which ends its loop;
		// pending actions are dropped.
		synchronized (queue) {
			running = false;
			queue.clear();
			queue.notifyAll();
		}
		// The set is static, so it is emptied here; otherwise its urls would stay blocked for the
		// next service instance.
		activeUrls.clear();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	/**
	 * The status report action uses this dispatcher, so activate must run before such an action is
	 * queued.
	 */
	void activate(AdDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	void addAction(Action action) {
		// The url is marked before it is queued, so isUrlAllowed refuses a second request at once.
		if (action.type == Action.TYPE_IMAGE) {
			activeUrls.add((String) action.params[0]);
		}
		synchronized (queue) {
			queue.add(action);
			queue.notifyAll();
		}
	}

	private void work() {
		Action action;
		while ((action = nextDueAction()) != null) {
			try {
				perform(action);
			} catch (Exception e) {
				Logger.debug("action " + action.type + " failed: " + e);
			} finally {
				if (action.type == Action.TYPE_IMAGE) {
					activeUrls.remove(action.params[0]);
				}
			}
		}
	}

	// Waits for the earliest Action to fall due; null once the service is destroyed. Due times are
	// wall-clock times and the clock may be set meanwhile, so a wait lasts 100 ms at most.
	private Action nextDueAction() {
		synchronized (queue) {
			while (running) {
				Action head = queue.peek();
				// Example: a head due in 350 ms gives wait 350, so the thread waits 100 ms and
				// checks again until wait reaches 0 or less. An empty queue waits until addAction
				// or onDestroy notifies.
				long wait = head == null ? 0 : head.time - System.currentTimeMillis();
				if (head != null && wait <= 0) {
					return queue.poll();
				}
				try {
					queue.wait(head == null ? 0 : Math.min(wait, 100));
				} catch (InterruptedException e) {
					return null;
				}
			}
			return null;
		}
	}

	private void perform(Action action) throws IOException {
		Object[] params = action.params;
		switch (action.type) {
		case Action.TYPE_IMAGE:
			loadImage((String) params[0], (Message) params[1]);
			break;
		case Action.TYPE_DATA:
			loadData((String) params[0], (String) params[1]);
			break;
		case Action.ACTION_COUNTRY_LOOKUP:
			AppUtils.recordLocationAddress(app);
			break;
		case Action.ACTION_STATUS_REPORT:
			dispatcher.sendReadyMessageAd(AppUtils.isOnline(app), AppUtils.isWifiConnected(app));
			break;
		case Action.TYPE_READY_AD:
			// A false flag queues nothing.
			if ((Boolean) params[0]) {
				app.getNotifier().sendAdMessage(false);
			}
			break;
		case Action.TYPE_MESSAGE_AD:
			app.getNotifier().showMessageNotification((Boolean) params[0], (Map) params[1]);
			break;
		case Action.TYPE_DATA_AD:
			app.getNotifier().showPackageNotification((Boolean) params[0], (String) params[1]);
			break;
		}
	}

	// Stores the image under the name BitmapCache reads, then hands on the Message.
	private void loadImage(String url, Message message) throws IOException {
		// The file is named by BitmapCache.md5Hash of the url, the same key getCachedBitmap is
		// asked for.
		String key = BitmapCache.md5Hash(url);
		if (BitmapCache.getCachedBitmap(key) == null) {
			byte[] image = download(url);
			File file = new File(AppSettings.cacheDir, key);
			// Writing to a .part file and then renaming it means the key's file appears only once
			// it is complete; a failed rename deletes the part and fails the action.
			File part = new File(AppSettings.cacheDir, key + ".part");
			FileOutputStream out = new FileOutputStream(part);
			try {
				out.write(image);
			} finally {
				IoUtils.closeQuietly(out);
			}
			if (!part.renameTo(file)) {
				part.delete();
				throw new IOException("can't store " + url);
			}
			BitmapCache.getCachedBitmap(key); // reads the stored file into memory
		}
		// The message goes out when the image was already cached as well, so the requester is told
		// in that case too.
		if (message != null) {
			message.sendToTarget();
		}
	}

	// Brings in the ad data (a JSON file, or a ZIP holding it) and hands the ads to the app.
	private void loadData(String url, String version) throws IOException {
		byte[] data = download(url);
		// Case does not matter, so a url ending in .ZIP is unzipped too.
		if (url.toLowerCase().endsWith("zip")) {
			data = unzipJson(data);
		}
		AdConfigParser parser = new AdConfigParser(data);
		// Parsing runs before the file is written, so data that makes it throw leaves the stored
		// file as it was.
		parser.loadConfig();
		FileOutputStream out = openFileOutput(GameConfig.adDataFile, MODE_PRIVATE);
		try {
			out.write(data);
		} finally {
			IoUtils.closeQuietly(out);
		}
		app.setAds(parser.getListItems());
		app.setSelfAds(parser.getTpItems());
		// The version is saved last, only after the ads have been handed to the app.
		app.settings.setDataVersion(version);
	}

	private static byte[] unzipJson(byte[] zip) throws IOException {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		try {
			// The first entry whose name ends in .json is returned; at that point the stream
			// yields only that entry's bytes.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (entry.getName().toLowerCase().endsWith(".json")) {
					return IoUtils.readAllBytes(in);
				}
			}
		} finally {
			IoUtils.closeQuietly(in);
		}
		throw new IOException("no JSON file in the ZIP");
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			// Any status other than 200 fails the download, including 204 and redirects that are
			// not followed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return IoUtils.readAllBytes(in);
			} finally {
				IoUtils.closeQuietly(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
