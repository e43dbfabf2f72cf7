package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.sghxsgmj.umeng.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private game activity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// each test sees it fully on screen.
		activity = Robolectric.buildActivity(game.class).setup().get();
	}

	private ViewGroup content() {
		// Child 0 of the content view is the web view's layout and child 1 is the logo overlay, as
		// the tests below index them.
		return activity.findViewById(android.R.id.content);
	}

	private static void runMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * The list must hold exactly one line, and String.matches has to match that whole line, not
	 * part of it; a failed match reports the line itself.
	 */
	private static void assertOnlyLineMatches(String tag, String pattern) {
		List<String> lines = logs(tag);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches(pattern));
	}

	/**
	 * Down time and event time are equal; repeat 0 is a fresh press and 1 is a held key. The
	 * result is whether the activity consumed the event.
	 */
	private boolean press(int keyCode, int repeat) {
		long now = SystemClock.uptimeMillis();
		return activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, repeat));
	}

	/**
	 * The sign-in stub shows an AlertDialog whose view is a bare EditText, so the latest dialog's
	 * view can be cast and filled before a button is clicked.
	 */
	private AlertDialog signInDialog(String account) {
		game.showLoginView();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		return dialog;
	}

	@Test
	public void launchKeepsScreenOnInLandscapeUnderTheLogoAndReadsTheAssets() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		ViewGroup content = content();
		assertEquals(2, content.getChildCount());
		LinearLayout overlay = (LinearLayout) content.getChildAt(1);
		assertEquals(android.graphics.Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
		ImageView logo = (ImageView) overlay.getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

		assertEquals("1001", game.getSDKCode());
		// The app key is expected masked as *** in the log, while the app id appears in full.
		assertEquals(List.of("APPID=app-id APPKEY=***"), logs("INIT"));
	}

	@Test
	public void backKeyWarnsWithTheExitTextThenExitsOnASecondPressWithinTwoSeconds() {
		assertTrue(press(KeyEvent.KEYCODE_BACK, 0));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		assertTrue(press(KeyEvent.KEYCODE_BACK, 0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyWarnsAgainAfterTwoSecondsAndIgnoresHeldAndOtherKeys() {
		press(KeyEvent.KEYCODE_BACK, 0);
		// A held back key (repeat 1) is still consumed but raises no second toast and does not
		// count as the second press.
		assertTrue(press(KeyEvent.KEYCODE_BACK, 1));
		assertEquals(1, ShadowToast.shownToastCount());

		// After 2000 ms the next press warns again, so a gap of exactly two seconds already counts
		// as too late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		press(KeyEvent.KEYCODE_BACK, 0);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// Keys other than back are left unconsumed, so dispatch returns false.
		assertFalse(press(KeyEvent.KEYCODE_A, 0));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void closeLogoFadesOutThenEmptiesAndHidesTheOverlayOnceEvenWhenCalledAgainDuringTheFade() {
		ViewGroup overlay = (ViewGroup) content().getChildAt(1);
		// With the choreographer paused, animation frames follow the looper clock, so idleFor can
		// step the fade to the millisecond.
		ShadowChoreographer.setPaused(true);
		activity.closeLogo();
		assertNotNull(overlay.getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A second call 100 ms into the fade must not restart it: the overlay still goes at 100 +
		// 199 + 1 = 300 ms after the first call, not 400.
		activity.closeLogo();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(0, overlay.getChildCount());
		// Extra time after the fade confirms that nothing more happens to the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		overlay.clearAnimation();
		// With the animation cleared and the fade finished, a further call starts no new
		// animation.
		activity.closeLogo();
		runMainLooper();
		assertNull(overlay.getAnimation());
	}

	@Test
	public void webViewIsPlacedLoadsTheUrlAndIsRemoved() {
		ViewGroup webLayout = (ViewGroup) content().getChildAt(0);
		// Removing when no web view exists leaves the layout empty and must not fail.
		activity.removeWebView();
		assertEquals(0, webLayout.getChildCount());

		activity.displayWebView(10, 20, 300, 200);
		activity.updateURL("http://localhost/notice.html");
		runMainLooper();
		WebView web = (WebView) webLayout.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		// The x and y arguments become left and top margins, and width and height are used as
		// given.
		assertEquals(List.of(10, 20, 300, 200),
				List.of(params.leftMargin, params.topMargin, params.width, params.height));
		// A background colour of 0 is fully transparent.
		assertEquals(0, shadowOf(web).getBackgroundColor());
		assertEquals("http://localhost/notice.html", shadowOf(web).getLastLoadedUrl());

		activity.removeWebView();
		runMainLooper();
		assertEquals(0, webLayout.getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void signInHandsTheUserToTheNativeSideOnTheGlThread() {
		signInDialog("PlayerOne").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("initSDK sourceId=1001"), logs("GameSDK"));
		runMainLooper();

		// The uid is non-negative, the sign is 32 hex digits, and the timestamp is in seconds (ten
		// digits). The code is expected in lower case even though PlayerOne was typed.
		assertOnlyLineMatches("NativeGame",
				"nativeLoginRet uid=\\d+ code=playerone sign=[0-9a-f]{32} timestamp=\\d{10}");
	}

	@Test
	public void cancelledSignInReachesNothing() {
		// The stub answers Cancel with onLoginCancelled, which must reach nothing on the native
		// side.
		signInDialog("PlayerOne").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runMainLooper();
		assertEquals(List.of(), logs("NativeGame"));
	}

	@Test
	public void logoutReachesTheNativeSideOnlyOnTheGlThread() {
		game.onLogoutRet();
		// Nothing is logged before the looper runs, because the call is only posted.
		assertEquals(List.of(), logs("NativeGame"));
		runMainLooper();
		assertEquals(List.of("nativeLogoutRet"), logs("NativeGame"));
	}

	@Test
	public void payHandsTheSdkTheAreaOrderAndWholeAmount() {
		game.showPayView("3", "Area 3", "r1", "cb7", "text", 6.9f);
		runMainLooper();
		// From 6.9 the whole amount is 6. The order is a serial, then the area id, the callback
		// value and the SDK type (10017 from the manifest), joined by |.
		assertOnlyLineMatches("GameSDK",
				"startPay areaId=3 order=[0-9a-f]{32}\\|3\\|cb7\\|10017 amount=6 ratio=10 coinName=YB");
	}

	@Test
	public void channelSettingsComeFromTheManifest() {
		assertEquals(10017, game.getSDKType());
		assertEquals(1, game.getAeraLanguage());
		assertEquals(1, game.getSDKStatus());
		assertEquals("charge-extra", game.getSDKChargeExtra());
	}

	@Test
	public void absentChannelSettingsFallBackToDefaults() {
		// Editing the package's metadata in place only shows up if the values are read again at
		// each call, which these asserts rely on.
		Bundle meta = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
		meta.remove("SDK_TYPE");
		meta.remove("SDK_STATUS");
		meta.remove("SDK_CHARGE_EXTRA");
		meta.putInt("SDK_LANGUAGE", 3);

		// An absent key reads as the empty string.
		assertEquals("", activity.getMetaData("SDK_TYPE"));
		assertEquals(0, game.getSDKType());
		assertEquals(0, game.getSDKStatus());
		assertEquals("", game.getSDKChargeExtra());
		assertEquals(3, game.getAeraLanguage());
		meta.remove("SDK_LANGUAGE");
		// With SDK_LANGUAGE absent, the language falls back to 1.
		assertEquals(1, game.getAeraLanguage());
	}

	@Test
	public void appAndDeviceFacts() {
		assertEquals("1.0", activity.getAppVersionName());
		assertEquals("qdhssg", game.getApplicationName());
		assertEquals("com.ixtalor.sghxsgmj.umeng", game.staticGetPackageName());
		assertSame(activity, game.getJavaActivity());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// That is 1536 MiB plus 1023 KiB. The expected 1536 means bytes are divided down to whole
		// megabytes and the fraction is dropped.
		memory.availMem = 1536L * 1024 * 1024 + 1024 * 1023;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(1536, game.getAvailMemory());
	}

	@Test
	public void md5AndSerialAreThirtyTwoHexDigits() {
		// Digests are lowercase, 32 hex digits long.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", game.getMd5Value(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.getMd5Value("abc"));
		String serial = game.makeSerial();
		assertTrue(serial, serial.matches("[0-9a-f]{32}"));
		// Two serials in a row must differ.
		assertNotEquals(serial, game.makeSerial());
	}

	@Test
	public void serverAreaIsLogged() {
		game.setServerAeraID(7);
		assertEquals(List.of("serverid=7"), logs("LOGINFO"));
	}
}
