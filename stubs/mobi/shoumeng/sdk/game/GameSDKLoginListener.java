/* Stand-in for the game SDK's sign-in listener: only the callbacks that game.java implements. */
package mobi.shoumeng.sdk.game;

import mobi.shoumeng.sdk.game.object.UserInfo;

public interface GameSDKLoginListener {
	void onLoginSucess(UserInfo userInfo);

	void onLoginCancelled();
}
