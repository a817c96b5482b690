package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meldavio.joy.block.game.GameActivity;
import com.meldavio.joy.block.lib.core.AdDispatcher;
import com.meldavio.joy.block.lib.core.FunctionService;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app in Robolectric. Android makes a new process for each test, but the ad library keeps
 * its state in statics: they go back to how the first start left them after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final Class<?>[] STATEFUL = { GameConfig.class, AdManager.class,
			ApplicationListener.class, AdDispatcher.class, AppUtils.class };
	private static Map<Field, Object> defaults;

	protected ApplicationListener app;
	private final List<ServiceController<FunctionService>> services = new ArrayList<>();

	@Before
	public final void startApp() throws Exception {
		app = (ApplicationListener) RuntimeEnvironment.getApplication();
		if (defaults == null) {
			defaults = new HashMap<>();
			for (Class<?> type : STATEFUL) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						defaults.put(field, field.get(null));
					}
				}
			}
		}
	}

	@After
	public final void stopApp() throws Exception {
		for (ServiceController<FunctionService> service : services) {
			service.destroy();
		}
		for (Map.Entry<Field, Object> entry : defaults.entrySet()) {
			entry.getKey().set(null, entry.getValue());
		}
		Field pending = AdDispatcher.class.getDeclaredField("pendingMessages");
		pending.setAccessible(true);
		((List<?>) pending.get(null)).clear();
		MobclickAgent.setOnlineParams(new HashMap<String, String>());
		MobclickAgent.getEvents().clear();
	}

	/** The online parameters the analytics server sends: key, value, key, value... */
	protected static void onlineParams(String... keysAndValues) {
		Map<String, String> params = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MobclickAgent.setOnlineParams(params);
	}

	/** Android starts the app's process again: a new Application start with the settings kept. */
	protected void restartApp() {
		app.onCreate();
	}

	/** Android starts the game's launcher. */
	protected static GameActivity launch() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The activity the app started last, or null. */
	protected Intent startedActivity() {
		Intent intent = null;
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			intent = next;
		}
		return intent;
	}

	protected PackageInfo installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		return info;
	}

	/** The Play Store with a launcher, which installed this app: the store status becomes ACTIVE. */
	protected ComponentName installPlayStore() {
		installPackage(ApplicationListener.playStorePackage);
		ComponentName store = new ComponentName(ApplicationListener.playStorePackage, "com.android.vending.AssetBrowserActivity");
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(store);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(store.getPackageName());
		android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = store.getPackageName();
		resolve.activityInfo.name = store.getClassName();
		shadowOf(pm).addResolveInfoForIntent(main, resolve);
		pm.setInstallerPackageName(app.getPackageName(), ApplicationListener.playStorePackage);
		AppSettings.setGpStatus(app.getStoreStatus());
		assertEquals("ACTIVE", AppSettings.getGpStatus());
		return store;
	}

	protected void setWifi(boolean connected) {
		setNetwork(ConnectivityManager.TYPE_WIFI, connected);
	}

	protected void setOffline() {
		setNetwork(ConnectivityManager.TYPE_WIFI, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
	}

	private void setNetwork(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** An image the service has already downloaded for the url. */
	protected static void cacheImage(String url, byte[] image) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(AppSettings.cacheDir, BitmapCache.md5Hash(url)));
		out.write(image);
		out.close();
	}

	/** Android creates the service the app asked for, once. */
	protected FunctionService startRequestedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertTrue("the app asked for its service", intent != null);
		ServiceController<FunctionService> service = Robolectric.buildService(FunctionService.class, intent).create();
		services.add(service);
		return service.get();
	}

	protected static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 10 s for what another thread does, running the main looper meanwhile. */
	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		boolean holds = false;
		for (int i = 0; i < 500 && !(holds = condition.getAsBoolean()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(what, holds);
	}

	/**
	 * Moves the clock on 30 s at a time, giving the service's worker time to run what fell due,
	 * until the condition holds (at most 20 minutes). The app's System.currentTimeMillis must be
	 * Robolectric's clock: instrumentedPackages in the test's Config.
	 */
	protected static void advanceUntil(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			idleFor(Duration.ofSeconds(30));
			Thread.sleep(150);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static List<Map<?, ?>> events(String eventId) {
		List<Map<?, ?>> maps = new ArrayList<>();
		for (Map.Entry<String, Map> event : MobclickAgent.getEvents()) {
			if (event.getKey().equals(eventId)) {
				maps.add(event.getValue());
			}
		}
		return maps;
	}
}
