/*
 * Covers three helpers on the cocos2d-x side: the web view that AppWallActivity loads, the cleanup
 * SqliteUtil.copySqlite does when a copy fails, and the thread line DebugLog writes. The database
 * test swaps Cocos2dxActivity's static context through reflection to steer copySqlite to a file it
 * cannot finish writing.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldavio.joy.block.lib.AppTestCase;

import java.io.File;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.test.DebugLog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class CocosHelpersTest extends AppTestCase {

	@Test
	public void appWallShowsAWebViewLoadingTheWallPage() {
		AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
		WebView view = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("/show_app_wall?section_id="));
	}

	@Test
	public void databaseCopyThatFailsPartWayLeavesNoFileSoTheNextStartCopiesAgain() throws Exception {
		boolean[] deleted = { false };
		// On Linux, /dev/full fails every write for lack of space, so the copy fails part way;
		// exists() returning false makes a copy happen, and delete() records the cleanup.
		File fullDisk = new File("/dev/full") {
			@Override
			public boolean exists() {
				return false;
			}

			@Override
			public boolean delete() {
				deleted[0] = true;
				return true;
			}
		};
		// appContext is a private static field, so it is set through reflection; the wrapper
		// answers every database path with the failing file.
		Field context = Cocos2dxActivity.class.getDeclaredField("appContext");
		context.setAccessible(true);
		context.set(null, new ContextWrapper(app) {
			@Override
			public File getDatabasePath(String name) {
				return fullDisk;
			}
		});
		SqliteUtil.copySqlite();
		assertTrue(deleted[0]);
	}

	@Test
	public void debugLogNamesTheCurrentThread() {
		String thread = "Thread.id:" + Thread.currentThread().getId() + ";Thread.name:" + Thread.currentThread().getName();
		DebugLog.log();
		DebugLog.printLog("Game");
		// DebugLog.log() writes under its fixed tag and printLog under the tag it is given; both
		// messages name the current thread's id and name.
		assertEquals(thread, ShadowLog.getLogsForTag("AAAAAAAAAA").get(0).msg);
		assertEquals(thread, ShadowLog.getLogsForTag("Game").get(0).msg);
	}
}
