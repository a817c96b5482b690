/*
 * The bundled toybricks.sqlite asset is copied into the app's database directory only when no file
 * exists there yet. If the copy fails, the partial file is deleted so a later call retries.
 */
package org.cocos2dx.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.meldavio.joy.block.lib.logging.IoUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SqliteUtil {
	
	private static final String TAG = "SqliteUtil";

	public static void copySqlite() {
		Context context = Cocos2dxActivity.getAppContext();
		String databaseFilename = "toybricks.sqlite";
		File file = context.getDatabasePath(databaseFilename);
		// The databases directory is created first because FileOutputStream fails when the parent
		// directory is missing.
		file.getParentFile().mkdirs();

		if (file.exists())
			return;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open("db/" + databaseFilename);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count = 0;
			// Copies in chunks of up to 4096 bytes until read returns -1 at the end of the asset.
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			is.close();
			Log.e(TAG, "复制数据库成功!!!");
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass the exists check on the next run, so it is removed.
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(is);
			file.delete();
		}
	}

}
