package app.assets;

import app.data.table.StoreConfigs;

import com.badlogic.gdx.pay.PurchaseManager;

/**
 * 平台桥接接口。
 */
public interface PlatformBridge {
    /**
     * Methods the platform layer provides; each platform implements all of them.
     */
    boolean isSupported();
    boolean isReady();
    String getDeviceId();
    void initSdk();

    /**
     * The result of a payment request arrives through payCallback, not through a return value.
     */
    void requestPay(StoreConfigs.StoreItem storeItem, int channelId, ValueListener payCallback);

    void requestRestore(StoreConfigs.StoreItem storeItem, boolean isSubscription);

    void pay(StoreConfigs configs);

    void logEvent(String eventName);

    void logEventWithParam(String eventName, String param);

    void logPurchase(String eventName, String productId, double charges, String rewardType, String desc);

    /**
     * Both duration methods take start and end labels plus a duration and a flag, with the same
     * parameter list.
     */
    void logDuration(String start, String end, long duration, long flag);

    void logPayment(String iapId, String actionId, String rewardType, String desc, String platformId, String desc1);

    void logError(String error);

    void logDurationEnd(String start, String end, long duration, long flag);

    boolean isLoggedIn();

    void login();

    void onChapterComplete(String stage);

    int getChannel();

    void setUserId(String newId);

    void exit();

    void showToast(String msg);

    void openUrl(String url);

    void showBanner();

    void onPause2();

    boolean isSoundEnabled();

    PurchaseManager getPurchaseManager();

    void restorePurchases();

    String getVersion();

    void rate();

    void onDestroy2();

    String getChannelName();

    /**
     * Query results are returned as Object, so the caller must know the concrete type for each
     * platform.
     */
    Object queryProduct(String product, String product_type, String signature);

    Object queryPurchase(String product, String product_type, String token, String bundle);

    /**
     * Tells the platform a purchase was delivered; show says whether the platform shows its own
     * confirmation.
     */
    void notifyPaid(StoreConfigs.StoreItem item, boolean show);

    Analytics analytics();

    void onPrivacyAgreed();

    void installApk(String path);

    void openUpdatePage();

    /**
     * False when the game must ask the player before it quits.
     */
    boolean isExitAllowed();

    void share();

    void openPlatformView();

    void showAd();

    /**
     * True when an ad is loaded and showAd can play it.
     */
    boolean isAdReady();

    /**
     * Spending and earning of a currency, reported to the platform's analytics.
     */
    interface Analytics {
        void onSpend(String what, String currency, long amount, long balance);

        void onGain(String what, String currency, long amount, long balance);
    }
}
