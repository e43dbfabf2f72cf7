/*
 * Hosts the Cocos2d-x game in an Android activity and gives static entry points for platform
 * services. onCreate sets landscape and keep-screen-on, lays a web container and a white logo
 * overlay over the game, and reads a source id and exit text from assets. The public methods let
 * callers close the logo, manage a web view, start login and payment, and read manifest meta-data
 * such as SDK type, language and status. Most static methods reach the running activity through
 * actInstance, so onCreate must have run first. UI work is posted with runOnUiThread, and login
 * results go back to native code on the GL thread through onLoginRet.
 */
package org.cocos2dx.qdhssg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtalor.sghxsgmj.umeng.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import mobi.shoumeng.sdk.game.GameSDK;
import mobi.shoumeng.sdk.game.GameSDKLoginListener;
import mobi.shoumeng.sdk.game.GameSDKPaymentListener;
import mobi.shoumeng.sdk.game.object.UserInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class game extends Cocos2dxActivity {
	/**
	 * Set in onCreate; each static method that touches the activity reads it, so calling one
	 * before onCreate throws NullPointerException.
	 */
	public static game actInstance;

	private LinearLayout m_webLayout;
	private LinearLayout m_loading;
	private WebView m_webView;
	/**
	 * First line of assets/sourceid.dat, read in getGameConfig; it stays empty if the asset can't
	 * be read. It is passed to the game SDK at login and returned by getSDKCode.
	 */
	private static String m_fromid="";

	/**
	 * Last area id given to setServerAeraID, kept as a decimal string.
	 */
	private static String m_serverid="";

	/**
	 * Toast text for the first back press, taken from the exit_text entry of gameconf.txt; empty
	 * if there is none.
	 */
	private String m_exittext="";

	/**
	 * True from the first back press until either a second press or the 2000 ms reset.
	 */
	boolean isExit;
	static {
		// Loads the native game library when the class loads, so nativeLoginRet and
		// nativeLogoutRet are bound before any call.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // 强制亮屏 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
                  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
		//横屏
		if ( Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD) 
		{
			// Sensor landscape lets the device turn between both landscape sides but needs API
			// level 9 (Gingerbread), so older releases get fixed landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}  
		
		// Assigned before the views are built, since addContentView below and later static calls
		// go through it.
		actInstance = this;

		// Added first, so the logo overlay added next lies above it and hides any web view until
		// closeLogo removes the overlay.
		m_webLayout = new LinearLayout(this);
		actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		// Runs before initSDK and before any login, so m_fromid and the exit text are ready when
		// needed.
		getGameConfig();

		m_loading = new LinearLayout(this);
		actInstance.addContentView(m_loading, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// A white full-screen layer with the logo scaled to fit, shown until closeLogo fades it
		// out.
		m_loading.setBackgroundColor(Color.WHITE);
		ImageView iv = new ImageView(this);
		m_loading.addView(iv, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.logo);

		initSDK();
	}

	/**
	 * Reads two asset files, each in its own try block, so a missing first file doesn't stop the
	 * second from being read.
	 */
	private void getGameConfig()
	{
		try {
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("sourceid.dat" ) );
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			String s = reader.readLine();
			// An empty file makes readLine return null, and that null becomes the source id.
			m_fromid = s;
			reader.close();
			bufReader.close();
		} catch(Exception e) { e.printStackTrace(); }

		try {
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("gameconf.txt" ) );
			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			
			while(true)
			{
				String s = reader.readLine();
				if (s == null) break;
				// Each line is key=value; for "exit_text=Press again" the text after the first '='
				// becomes m_exittext, only the part up to any second '=' is kept, and a later
				// exit_text line overrides an earlier one.
				String []strArray = s.split("=");
				if ("exit_text".equals(strArray[0]))
					m_exittext = strArray[1];
			}
			reader.close();
			bufReader.close();
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Reads APPID and APPKEY from manifest meta-data and logs them, showing the key as *** when it
	 * is non-empty.
	 */
	private void initSDK()
	{
		String newappid=getMetaData("APPID");
		String newappkey=getMetaData("APPKEY");

		
		Log.d("INIT", "APPID="+newappid+" APPKEY="+(newappkey.length() > 0 ? "***" : ""));
	}

	/**
	 * Returns the meta-data value for key as a string: numeric values come back through toString,
	 * so an integer 5 becomes "5", and a missing key or missing meta-data gives "". A missing own
	 * package throws RuntimeException.
	 */
	public String getMetaData(String key)
	{
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		Object ret = null;
		try {
			ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (ai!=null && ai.metaData!=null)
				ret = ai.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (ret == null)
			ret = "";
		return ret.toString();
	}
	
	/**
	 * Returns the manifest versionName, or "" when it is null, empty or the lookup fails.
	 */
	public String getAppVersionName(){
		String versionName="";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	// 按返回键退出游戏
	public boolean dispatchKeyEvent(KeyEvent kv) {
		boolean ret;
		// Back is consumed on both down and up, so default handling never finishes the activity;
		// only the first down event counts as a press, not the repeats sent while the key is held.
		if (kv.getKeyCode()==KeyEvent.KEYCODE_BACK) {

			if (kv.getAction()==KeyEvent.ACTION_DOWN && kv.getRepeatCount()==0)
				exit();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(kv);
		}

		return ret;

	}
	
	public void exit() {
		// The first press shows the toast and arms the flag; a second press within 2000 ms exits,
		// otherwise mResetExitHandler clears the flag.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), m_exittext,
					Toast.LENGTH_SHORT).show();
			mResetExitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			exitGame();
		}
	}

	// 两秒后重置退出标志
	Handler mResetExitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the flag; the handler is created with the activity on the main
			// thread, so the reset runs there.
			isExit = false;
		}
	};

	/**
	 * Posts an empty task to the UI thread; nothing is shown.
	 */
	public static void showExitPage() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * beforeDestory is called first because killing the process ends it at once, with no onPause
	 * or onDestroy after it.
	 */
	public static void exitGame() {
		beforeDestory();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static Object getJavaActivity() {
		return actInstance;
	}

	public static int getAvailMemory() {
		ActivityManager am = (ActivityManager) actInstance
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Available memory in whole megabytes, truncated: 1,610,612,736 bytes give 1536.
		return (int) (mi.availMem / (1024 * 1024));
	}

	/**
	 * Builds a WebView at (x, y) with the given pixel size inside m_webLayout. Each call adds
	 * another view and m_webView keeps only the newest, so a later removeWebView removes just that
	 * one.
	 */
	public void displayWebView(final int x, final int y, final int width,
			final int height) {
		runOnUiThread(new Runnable() {
			public void run() {

				m_webView = new WebView((Cocos2dxActivity) getJavaActivity());
				m_webLayout.addView(m_webView);

				// m_webLayout is a LinearLayout, so addView gave the view LinearLayout params and
				// this cast holds; the margins place it at x and y.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView
						.getLayoutParams();

				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				// A transparent background lets the game show through empty page areas.
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				// Turning off both the cache and the app cache makes each load fetch pages fresh.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_webView.getSettings().setAppCacheEnabled(false);

				m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						// Returning false keeps link navigation inside this WebView instead of
						// handing it to another app.
						return false;

					}
				});

			}
		});
	}

	public void updateURL(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Needs displayWebView first; both post to the UI thread in call order, so calling
				// them back to back works. After removeWebView there is no view to load into.
				if (m_webView != null) {
					m_webView.loadUrl(url);
				}
			}
		});
	}

	public void removeWebView() {

		runOnUiThread(new Runnable() {
			public void run() {
				if (m_webView != null) {
					m_webLayout.removeView(m_webView);
					// Destroying after removal frees the view; nulling the field makes later
					// updateURL and removeWebView calls do nothing.
					m_webView.destroy();
					m_webView = null;
				}
			}
		});
	}

	public static void showLoginView() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
				// Initialises the game SDK with m_fromid and this listener; results reach native
				// code only through onLoginSucess.
				GameSDK.initSDK(actInstance, m_fromid, new GameSDKLoginListener() {

					@Override
					public void onLoginSucess(UserInfo userInfo) {
						String uid = userInfo.getUserId() + "";
						String sessionId = userInfo.getSessionId();
						// The account is lowercased, so "Player1" reaches native code as
						// "player1".
						String account = userInfo.getLoginAccount().toLowerCase();
						userInfo.getVerify();
						String timestamp = userInfo.getTimeStamp()+"";
						// Passes the account as code and the session id as sign.
						onLoginRet(uid, account, sessionId, timestamp);
					}

					@Override
					public void onLoginCancelled() {

					}
				});
			}
		});

	}

	public static void showUserCenter() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void gameLogout() {
	}

	public static void switchLoginView() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});

	}

	public static void showPayView(String areaId, String name,
			String roleId, String callbackInfo, String cpRechargeText, float rmb)
	{
		class PayRunnable implements Runnable {
			protected String areaId;
			protected String areaName;
			protected String roleId;
			protected String callbackInfo;
			protected String exInfo;
			protected String exInfo2;
			protected String cpRechargeText;
		
			protected float money;

			public PayRunnable(String areaId, String name,
					String roleId, String callbackInfo, String cpRechargeText, float rmb)
			{
				this.areaId  = areaId;
				this.areaName= name;
				this.roleId  = roleId;
				this.callbackInfo = callbackInfo;
				this.cpRechargeText = cpRechargeText;
				// getSDKType runs here, on the calling thread, before the runnable is posted.
				exInfo=areaId+" "+callbackInfo+" "+getSDKType();
				exInfo2=areaId+"|"+callbackInfo+"|"+getSDKType();
				this.money   = rmb;
			

			}

			public void run()
			{
					// The order string is a 32-character serial, a '|', then
					// areaId|callbackInfo|sdkType; areaId "3", callbackInfo "abc" and SDK type
					// 10005 give "<serial>|3|abc|10005". The amount is truncated to whole units
					// (6.9 becomes 6), and a non-numeric areaId throws NumberFormatException on
					// the UI thread.
					GameSDK.startPay(actInstance,
							Integer.parseInt(areaId),
							makeSerial()+"|"+exInfo2, (int) money, 10, "YB",
							new GameSDKPaymentListener() {
			
								@Override
								public void onPayFinished() {
								}

								@Override
								public void onPayCancelled() {
									
								}
						
					});

				
			}

		}

		actInstance.runOnUiThread(new PayRunnable(areaId, name, roleId, callbackInfo, cpRechargeText, rmb));
	}

	public static String getSDKCode()
	{

		return m_fromid;
	}

	/**
	 * Pairs each name with an integer code; here only androidNone's value is read, as getSDKType's
	 * default.
	 */
	static enum TargetSDK
	{
		android3K      (10001),
		androidDJ      (10006),
		androidMP      (10016),
		androidYD	   (10017),
		androidZD      (10018),
		android5G      (10019),
		androidJD      (10021),
		androidXL      (10026),
		androidJF      (10030),
		androidLY      (10034),
		androidE7      (10037),
		androidAY      (10039),
		androidYX      (10040),
		android3G      (10042),
		androidCG      (10045),
		androidNone  (0);

		private TargetSDK(int val) {value = val;}

		public int value() {return value;}
		private int value = 0;

	}

	public static int getSDKType() {
		int SDKType=TargetSDK.androidNone.value();

		// 判断从运行环境的meta-data中读取到的sdk type 如果不为空，则使用环境中的sdktype
		String meta_sdktype = actInstance.getMetaData("SDK_TYPE");
		if (meta_sdktype != "") {
			// The manifest value is offset by 10000, so SDK_TYPE 5 yields 10005; without the entry
			// the result is 0.
			SDKType = Integer.parseInt(meta_sdktype) + 10000;
		}

		return SDKType;
	}

	public static int getAeraLanguage()
	{
		int aeraLanguage=1;

		// 判断从运行环境的meta-data中读取到的语言 如果不为空，则使用环境中的语言
		String meta_sdkAeraLanguage = actInstance.getMetaData("SDK_LANGUAGE");
		if (meta_sdkAeraLanguage != "") {
			// Defaults to 1 when SDK_LANGUAGE is absent; a non-numeric value throws
			// NumberFormatException.
			aeraLanguage = Integer.parseInt(meta_sdkAeraLanguage);
		}

		return aeraLanguage;
	}

	public static void setLocalNotification(final int datetime,final String subtitle,
			final boolean isEveryDay) {
	}

	public static void userRegisterRet(final String account, final String password)
	{
	}

	public static void userCoinCenter()
	{
	}

	public static void setAccessToken(String token, String openid, String type)
	{
	}

	public static void setRoleInfo(String serverid, String rolename,
			String roleid, String lev, String rolefunc, String country, String sex)
	{
	}

	public static void setServerAeraID(int aeraID)
	{
		// Stored as a decimal string, so 12 becomes "12".
		String serverid=aeraID+"";
		m_serverid = serverid;
		Log.d("LOGINFO","serverid="+serverid);

		actInstance.runOnUiThread(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	/**
	 * Fades the logo overlay out over 300 ms and then removes it so it no longer covers the game;
	 * the outer null test skips all work once the overlay is gone.
	 */
	public void closeLogo() {
		if (m_loading != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					int fadetime = 300;
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
							0.0f);
					alphaAnimation.setDuration(fadetime);

					m_loading.startAnimation(alphaAnimation);

					// This Handler is made on the UI thread, so the removal runs there after the
					// same 300 ms as the fade; until then the overlay stays in the layout.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// A second closeLogo within the fade finds the overlay already gone.
							if (m_loading == null) return;
							m_loading.removeAllViews();
							m_loading.setVisibility(View.GONE);
							m_loading = null;
						}
					}, fadetime);
				}
			});
		}
	}

	public static int getSDKStatus() {

		int SDKstatus = 0;

		String meta_sdkstatus = actInstance.getMetaData("SDK_STATUS");
		if (meta_sdkstatus != "") {
			// SDK_STATUS meta-data, or 0 when absent.
			SDKstatus = Integer.parseInt(meta_sdkstatus);
		}

		return SDKstatus;
	}

	public static String getSDKChargeExtra() {

		return actInstance.getMetaData("SDK_CHARGE_EXTRA");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public void onDestroy() {

		super.onDestroy();
	}

	public static void beforeDestory() {

	}

	public void onStart() {

		super.onStart();

	}

	public void onRestart() {

		super.onRestart();

	}

	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
	 * characters on success, or "" if MD5 is unavailable.
	 */
	public static String getMd5Value(String sSecret) {

		String md5str = "";
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a
				// leading zero, so 10 prints as 0a rather than a.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			md5str = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5str;

	}

	public static String getApplicationName() {  
	    PackageManager packageManager = null;  
	    ApplicationInfo applicationInfo = null;  
	    try {  
	        packageManager = actInstance.getApplicationContext().getPackageManager();  
	        applicationInfo = packageManager.getApplicationInfo(actInstance.getPackageName(), 0);  
	    } catch (PackageManager.NameNotFoundException e) {  
	        applicationInfo = null;  
	    }  
	    String applicationName =  
	        (String) packageManager.getApplicationLabel(applicationInfo);  
	    return applicationName;  
	}
	
	public static String makeSerial()
    {
            // A random UUID with its dashes removed gives 32 hex digits, used as the unique part
            // of each payment order.
            UUID guid = UUID.randomUUID();
            String text = guid.toString();
            text = text.replace("-", "");
            return text;
    }
	
	public static String staticGetPackageName()
    {
		return actInstance.getPackageName();
    }

	/**
	 * Implemented in the library loaded by the static block.
	 */
	private static native void nativeLoginRet(final String uid, final String code, final String sign, final String timestamp);
	private static native void nativeLogoutRet();

	public static void onLoginRet(final String uid, final String code, final String sign, final String timestamp) {
		// Hands the login result to native code on the GL thread, where the engine runs, reaching
		// it through the Cocos2dxActivity singleton rather than actInstance.
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
			public void run() {
				nativeLoginRet(uid, code, sign, timestamp);
			}
		});
	}

	public static void onLogoutRet() {

		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.singleAcitivy;
		activity.runOnGLThread(new Runnable() {
			public void run() {
				nativeLogoutRet();
			}
		});
	}

}
