/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine, its
 * GL surface and renderer are not part of this project; this class holds only what game.java uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	// Spelt as game.java spells it.
	public static Activity singleAcitivy;

	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleAcitivy = this;
	}

	// No renderer here, so no GL thread: the runnable is queued in order on the main looper, never
	// run at once on the caller's thread.
	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}
}
