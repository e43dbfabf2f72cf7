/* Stand-in for the game SDK's payment listener: only the callbacks that game.java implements. */
package mobi.shoumeng.sdk.game;

public interface GameSDKPaymentListener {
	void onPayFinished();

	void onPayCancelled();
}
