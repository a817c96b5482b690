/*
 * Both methods log the calling thread's id and name at error level: log uses a fixed tag, and
 * printLog uses the caller's tag.
 */
package org.cocos2dx.test;

import android.util.Log;

public class DebugLog {
	public static void log() {
		Log.e("AAAAAAAAAA", "Thread.id:" + Thread.currentThread().getId()
				+ ";Thread.name:" + Thread.currentThread().getName());
	}

	public static void printLog(String TAG) {
		Log.e(TAG, "Thread.id:" + Thread.currentThread().getId()
				+ ";Thread.name:" + Thread.currentThread().getName());
	}
}
