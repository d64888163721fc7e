/*
 * Static holder for the session id, user id and last server time. ServerInstructions signs with
 * the session id, decrypts with the user id, and stores the time from each reply with code 0.
 */
package app.network;

public class SessionInfo {

    private static String sessionId;
    private static String userId;
    private static long serverTime;

    public static void setSessionId(String sessionId) {
		SessionInfo.sessionId = sessionId;
	}

	public static void setUserId(String userId) {
		SessionInfo.userId = userId;
	}

    public static long getServerTime() {
        return serverTime;
    }

    public static String getSessionId() {
        return sessionId;

    }

    public static String getUserId() {
        return userId;
    }

    public static void setServerTime(long time) {
        serverTime = time;
    }
}
