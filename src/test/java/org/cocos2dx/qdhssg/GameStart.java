package org.cocos2dx.qdhssg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity in Robolectric as Android's launcher would, with the log (the
 * activity's lifecycle stages among it) on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(game.class).create().start().resume().visible();
	}
}
