/*
 * Shows the list of advertised apps taken from the application object. Above it, an optional
 * gallery of the app's own ads scrolls automatically and has one indicator dot per item. The
 * gallery, its handler and a Timer are created in onCreate only when own ads exist and the tp
 * feature is enabled. The timer fires AutoScrollTask, and the position field currentIndex decides
 * which dot updateNavigationDots highlights. When a configuration change arrives, AdAreaLoader is
 * run on the UI thread, and the timer is cancelled in onDestroy.
 */
package com.meldavio.joy.block.lib.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.AdManager;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.GameConfig;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.ConfigureListener;
import com.meldavio.joy.block.lib.widget.AutoAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class MoreAppsListActivity extends ListActivity implements ConfigureListener {

	/**
	 * Indexed directly by the list row position in onListItemClick, so its order must match the
	 * rows the adapter shows.
	 */
	List apps;
	List galleryItems;
	AutoAdGallery gallery;
	Handler handler;
	/**
	 * Reduced modulo the gallery item count when choosing the highlighted dot, so it can grow past
	 * the item count.
	 */
	int currentIndex;

	private MoreAppsListAdapter adapter;
	private GalleryAdapter galleryAdapter; // gallery里的adapter
	private TextView featureGamesLabel;
	private LinearLayout navigationDots;// 底端的小点

	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adcommon_more_apps_listview);

		ApplicationListener listener = (ApplicationListener) this.getApplication();
		this.apps = listener.getAds();
		this.adapter = new MoreAppsListAdapter(this);

		featureGamesLabel = (TextView) this.findViewById(R.id.feature_games);
		featureGamesLabel.setText(GameConfig.featuredTitle);
		featureGamesLabel.setOnClickListener(new DebugToggleListener(this));
		// 初始化自定义Gallery
		this.gallery = (AutoAdGallery) findViewById(R.id.gallery);
		this.navigationDots = (LinearLayout) findViewById(R.id.navigation);
		gallery.setOnItemSelectedListener(new PageSelectedListener(this));
		gallery.setOnItemClickListener(new MoreAppItemClickListener(this));

		galleryItems = listener.getSelfAds();

		// The gallery, dots and auto-scroll timer exist only when there are own ads and tp_enable
		// is on. Otherwise timer and handler stay null.
		if (galleryItems != null && galleryItems.size() > 0 && GameConfig.tpEnabled) {
			this.gallery.setVisibility(View.VISIBLE);
			this.navigationDots.setVisibility(View.VISIBLE);
			galleryAdapter = new GalleryAdapter(this, this, galleryItems);
			gallery.setAdapter(galleryAdapter);

			// Creates the dots once; later page changes should call this with false to restyle the
			// existing dots.
			updateNavigationDots(true);

			handler = new MoreAppsHandler(this);// 用于更新Gallery
			timer = new Timer();
			// First auto-scroll after 2 seconds, then every 6 seconds; the task runs on the
			// timer's background thread.
			timer.scheduleAtFixedRate(new AutoScrollTask(this), 2000, 6000);
		} else {
			this.gallery.setVisibility(View.GONE);
			this.navigationDots.setVisibility(View.GONE);
		}
		
		
		setListAdapter(adapter);

		AdManager.initSdk(this);
		AdManager.showGoogleBanner(this, (LinearLayout) findViewById(R.id.ad_area));
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroy(this);
		super.onDestroy();
		// Cancelling stops further auto-scroll ticks once the activity is gone; the timer is null
		// when the gallery was never enabled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppAdInfo app = (AppAdInfo) this.apps.get(position);
		if (app != null) {
			ApplicationListener listener = (ApplicationListener) this.getApplication();

			// The event label carries the row, for example "list[3]" for the fourth item.
			MobclickAgent.onEvent(this, "more_event",
					listener.getEventParams("list[" + position + "]", app));
			listener.openStoreOrDownload(this, app);
		}
	}

	/**
	 * 更新gallery里的小点导航，当前页的小点高亮。
	 * 
	 * @param newViews
	 *            true时新建小点视图，false时更新已有小点的状态
	 */
	final void updateNavigationDots(boolean newViews) {
		// This branch appends new dots without removing old ones, so a second call with true would
		// double them. Example: with 4 items and currentIndex 6, dot 2 is highlighted. With 0
		// items the loop body never runs, so the modulo is never evaluated.
		if (newViews) {
			for (int i = 0, count = galleryItems.size(); i < count; i++) {
				ImageView point = new ImageView(this);
				if (i != (currentIndex % count)) {
					point.setImageDrawable(this.getResources().getDrawable(
							R.drawable.adcommon_dot_normal));// 白色小点
				} else {
					point.setImageDrawable(this.getResources().getDrawable(
							R.drawable.adcommon_dot_selected));// 黄色小点
				}
				point.setPadding(5, 10, 5, 10);
				this.navigationDots.addView(point);
			}
		} else {
			int count = galleryItems.size();
			for (int i = 0; i < count; i++) {
				ImageView point = (ImageView) this.navigationDots.getChildAt(i);
				// Skips indexes that have no dot view, for instance if the item count grew after
				// the dots were built.
				if (point != null) {
					if (i != (currentIndex % count)) {
						point.setImageDrawable(this.getResources().getDrawable(
								R.drawable.adcommon_dot_normal));// 白色小点
					} else {
						point.setImageDrawable(this.getResources().getDrawable(
								R.drawable.adcommon_dot_selected));// 黄色小点
					}
					point.setPadding(5, 10, 5, 10);
				}
			}
		}
	}

	/**
	 * 注册了广告加载完毕的事件监听,这里实现它的处理
	 */
	@Override
	public void configureChanged(JSONObject info) {
		// The callback may arrive on a non-UI thread, so the view work is handed to the UI thread.
		this.runOnUiThread(new AdAreaLoader(this));
	}

	@Override
	public void onPause() {
		AdManager.onActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.onActivityResume(this);
	}

}
