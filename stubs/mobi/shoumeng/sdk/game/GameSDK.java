/*
 * Stand-in for the game SDK that signs players in and takes payments. The SDK's servers are not part
 * of this project: sign-in is a plain dialog that trusts the account typed, and payment, as a billing
 * stand-in, always answers unpaid.
 */
package mobi.shoumeng.sdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import mobi.shoumeng.sdk.game.object.UserInfo;

public class GameSDK {
	private static final String TAG = "GameSDK";

	// Opens the sign-in dialog; a non-empty account signs in, cancel or an empty account does not.
	public static void initSDK(Activity activity, String sourceId, final GameSDKLoginListener listener) {
		Log.d(TAG, "initSDK sourceId=" + sourceId);
		final EditText account = new EditText(activity);
		account.setHint("Account");
		new AlertDialog.Builder(activity)
				.setTitle("Sign in")
				.setView(account)
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString();
						if (name.length() == 0)
							listener.onLoginCancelled();
						else
							listener.onLoginSucess(signIn(name));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onLoginCancelled();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onLoginCancelled();
					}
				})
				.show();
	}

	private static UserInfo signIn(String account) {
		int userId = account.toLowerCase().hashCode() & Integer.MAX_VALUE;
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		long timeStamp = System.currentTimeMillis() / 1000;
		String verify = md5(userId + "|" + account + "|" + sessionId + "|" + timeStamp);
		return new UserInfo(userId, account, sessionId, timeStamp, verify);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// Logs the order it was handed and, as a billing stand-in, answers unpaid.
	public static void startPay(Activity activity, int areaId, String order, int amount, int ratio,
			String coinName, GameSDKPaymentListener listener) {
		Log.d(TAG, "startPay areaId=" + areaId + " order=" + order + " amount=" + amount + " ratio=" + ratio
				+ " coinName=" + coinName);
		listener.onPayCancelled();
	}
}
