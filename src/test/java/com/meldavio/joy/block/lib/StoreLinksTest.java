/*
 * Checks where the store-related entry points of AdManager and the app send the user: the dialog
 * ad, sharing, the more-apps screen, launch ads and a single ad's store or download link. Each
 * test reads the last started intent. Installed packages, installPlayStore and the online params
 * decide between an ad activity, the Play Store app, the web details page and the developer page.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.meldavio.joy.block.game.GameActivity;
import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.MoreAppsListActivity;
import com.meldavio.joy.block.lib.ads.AppAdInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreLinksTest extends AppTestCase {
	/**
	 * Web details URL prefix, expected whenever the Play Store app is not installed.
	 */
	static final String DETAILS = "https://play.google.com/store/apps/details?id=";

	/**
	 * Builds a minimal ad whose names, icon and market link all come from the package name, with
	 * weight 10.
	 */
	private static AppAdInfo ad(String packageName) {
		AppAdInfo ad = new AppAdInfo();
		ad.packageName = packageName;
		ad.appName = packageName;
		ad.iconUrl = "http://ads.test/images/" + packageName + "_ic.png";
		ad.linkUrl = "market://details?id=" + packageName;
		ad.weight = 10;
		return ad;
	}

	@Test
	public void dialogAdWithRateOnShowsAFullScreenAdFromFillThenInterstitialElseMoreApps() throws Exception {
		installPlayStore();
		installPackage("com.example.installed");
		// With rate=on, the fill package wins while it is not installed; once it is installed the
		// interstitial package is used, and with no interstitial param the developer page opens.
		onlineParams("ad_opt", "{rate=on}", "ad_fill", "{pname=com.example.fill}", "ad_interstitial", "{pname=com.example.inter}");
		GameActivity game = launch();
		AdManager.showDialogAd(game);
		Intent intent = startedActivity();
		assertEquals(AdMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.fill", intent.getStringExtra("pname"));

		onlineParams("ad_opt", "{rate=on}", "ad_fill", "{pname=com.example.installed}", "ad_interstitial", "{pname=com.example.inter}");
		AdManager.showDialogAd(game);
		assertEquals("com.example.inter", startedActivity().getStringExtra("pname"));

		onlineParams("ad_opt", "{rate=on}", "ad_fill", "{pname=com.example.installed}");
		AdManager.showDialogAd(game);
		assertTrue(startedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	@Test
	public void dialogAdWithRateOffOpensThisAppsStorePage() throws Exception {
		GameActivity game = launch();
		AdManager.showDialogAd(game);
		Intent intent = startedActivity();
		// Without the Play Store the details page is opened with no component set; after
		// installPlayStore the intent targets the store component it returned.
		assertEquals(DETAILS + app.getPackageName(), intent.getDataString());
		assertNull(intent.getComponent());

		ComponentName store = installPlayStore();
		AdManager.showDialogAd(game);
		assertEquals(store, startedActivity().getComponent());
	}

	@Test
	public void shareAppOffersTheStoreLink() {
		AdManager.shareApp(launch());
		Intent chooser = startedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The share text holds the app name and the web details link of this app.
		assertTrue(text.contains("Joy Block"));
		assertTrue(text.contains(DETAILS + app.getPackageName()));
	}

	@Test
	public void moreAppsOpensTheListWhenThereAreAds() {
		app.setAds(Arrays.asList(ad("com.example.alpha")));
		AdManager.openMoreApps(launch());
		assertEquals(MoreAppsListActivity.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAdsMoreAppsOpensTheStorePageOfANotInstalledPackageElseTheDeveloperPage() {
		installPackage("com.example.installed");
		onlineParams("ad_interstitial", "{pname=com.example.installed, com.example.alpha}",
				"ad_msg", "{count=1}{com.example.beta=Beta}{com.example.installed=Installed}");
		GameActivity game = launch();
		Set<String> opened = new HashSet<>();
		// The set gathers every page opened over 30 calls, so the assertion holds only if each
		// call opened one of the two packages that are not installed and both of them came up.
		for (int i = 0; i < 30; i++) {
			AdManager.showLaunchAd(game);
			opened.add(startedActivity().getDataString());
		}
		assertEquals(new HashSet<>(Arrays.asList(DETAILS + "com.example.alpha", DETAILS + "com.example.beta")), opened);
		Map<?, ?> event = events("more_event").get(0);
		// The first more_event carries the action list[-1].
		assertEquals("list[-1]", event.get("action"));

		// With only an installed package left, openMoreApps falls back to the developer page for
		// GameConfig.developerName.
		onlineParams("ad_interstitial", "{pname=com.example.installed}");
		AdManager.openMoreApps(game);
		assertEquals("https://play.google.com/store/apps/developer?id=" + GameConfig.developerName, startedActivity().getDataString());
	}

	@Test
	public void storeLinkOpensInThePlayStoreWhenActiveElseTheDetailsPage() {
		GameActivity game = launch();
		AppAdInfo ad = ad("com.example.alpha");
		app.openStoreOrDownload(game, ad);
		Intent intent = startedActivity();
		assertEquals(DETAILS + "com.example.alpha", intent.getDataString());
		assertNull(intent.getComponent());

		ComponentName store = installPlayStore();
		app.openStoreOrDownload(game, ad);
		intent = startedActivity();
		// With the Play Store present, the ad's own market link is used and sent to the store
		// component.
		assertEquals("market://details?id=com.example.alpha", intent.getDataString());
		assertEquals(store, intent.getComponent());
	}

	@Test
	public void downloadLinkOpensDirectlyInChineseElseAfterAsking() {
		GameActivity game = launch();
		AppAdInfo ad = ad("com.example.alpha");
		ad.downloadEnabled = true;
		ad.downloadUrl = "http://ads.test/apps/alpha.apk";
		Locale locale = Locale.getDefault();
		try {
			// The default locale is global state, so it is restored in finally to keep the later
			// steps, and later tests, in the original locale.
			Locale.setDefault(Locale.CHINA);
			app.openStoreOrDownload(game, ad);
			assertEquals(ad.downloadUrl, startedActivity().getDataString());
		} finally {
			Locale.setDefault(locale);
		}

		app.openStoreOrDownload(game, ad);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Outside the Chinese locale a dialog asks first: the positive button closes it without
		// opening anything, and the negative button then starts the download URL.
		assertEquals("Want to download a FREE app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertNull(startedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(startedActivity());

		app.openStoreOrDownload(game, ad);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ad.downloadUrl, startedActivity().getDataString());
	}
}
