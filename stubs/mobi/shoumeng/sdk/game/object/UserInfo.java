/* Stand-in for the game SDK's signed-in user: what the stand-in's sign-in filled in. */
package mobi.shoumeng.sdk.game.object;

public class UserInfo {
	private final int userId;
	private final String loginAccount;
	private final String sessionId;
	private final long timeStamp;
	private final String verify;

	public UserInfo(int userId, String loginAccount, String sessionId, long timeStamp, String verify) {
		this.userId = userId;
		this.loginAccount = loginAccount;
		this.sessionId = sessionId;
		this.timeStamp = timeStamp;
		this.verify = verify;
	}

	public int getUserId() {
		return userId;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getVerify() {
		return verify;
	}
}
