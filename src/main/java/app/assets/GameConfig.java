package app.assets;

/**
 * Global mutable flags read directly by other classes. Changes affect every later reader.
 */
public class GameConfig {
    public static boolean vibrationEnabled = true;
    public static boolean notificationsEnabled = true;
    public static boolean hdTextures = true;
    public static boolean showFps = true;
    public static boolean logEnabled = false;
    public static boolean cloudSync = true;
    public static boolean analyticsEnabled = true;
    public static boolean chatEnabled = true;
    public static boolean rewardedAdsEnabled = true;
    public static boolean cheatsEnabled = false;
    public static boolean betaFeatures = false;
    public static boolean richPresence = true;
    public static boolean autoUpdate = true;
    public static boolean forceLandscape = false;
    public static boolean gmMode = false;
    public static boolean screenshotMode = false;
    public static boolean saveEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean adsEnabled = true;
    public static boolean debugEnabled = false;
    public static boolean testMode = false;
    public static boolean offlineMode = false;
    /**
     * FontAssets.init() reads this when deciding whether to create background music, so it must be
     * set before init() runs to take effect.
     */
    public static boolean lowPerformance = false;
    public static boolean hideTutorial = false;
    public static boolean skipIntro = false;
    // Artifact 14 is kept in loaded saves only while this is on.
    public static boolean artifact14Enabled = true;
    public static boolean autoSave = false;
    // Format string: path, version code, version name, channel id and two numeric values; the host
    // is replaced by the game.host setting when the start gives one (ServerHost)
    public static String serverUrl = app.network.ServerHost.resolve("http://www.gameserver.example:8083/service/dragon/%s?versionCode=%s&versionName=%s&channelId=%s&tc=%d&hl=%d&et=1");
    public static int versionCode = 407;
    public static String versionName = "4.6.3";
    public static String channelId = "default";
    public static String buildId = "2305261";
    public static int maxRetries = 10;
}
