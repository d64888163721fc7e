// Stand-in for the phone platform on the desktop (not a real platform service); see the class comment.
package stubs;

import java.util.UUID;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.PurchaseManager;

import app.assets.GameConfig;
import app.assets.PlatformBridge;
import app.assets.ValueListener;
import app.data.table.StoreConfigs;
import di.EventBus;
import di.ServiceLocator;

/**
 * Stand-in for the phone platform's services (store, analytics, share, updates, SDK login) on the
 * desktop. Nothing here is a real platform service: events are only written to the log, pages open
 * in the browser, and the store is {@link OfflinePurchaseManager}, which never completes a
 * purchase.
 */
public class DesktopPlatform implements PlatformBridge {

	private static final String TAG = "DesktopPlatform";

	/**
	 * One offline manager serves requestRestore, restorePurchases and getPurchaseManager, and
	 * onDestroy2 disposes it.
	 */
	private final PurchaseManager purchaseManager = new OfflinePurchaseManager();
	/**
	 * Currency movements are only logged at debug level, so they appear only when the application
	 * log level lets debug through.
	 */
	private final Analytics analytics = new Analytics() {
		@Override
		public void onSpend(String what, String currency, long amount, long balance) {
			Gdx.app.debug(TAG, "spend " + what + " " + amount + " " + currency + " -> " + balance);
		}

		@Override
		public void onGain(String what, String currency, long amount, long balance) {
			Gdx.app.debug(TAG, "gain " + what + " " + amount + " " + currency + " -> " + balance);
		}
	};
	/**
	 * Kept only for the debug line in setUserId; nothing else here reads it.
	 */
	private String userId;

	@Override
	public boolean isSupported() {
		// Not supported yet always ready: the bridge answers at once but offers no platform
		// service.
		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	/** A random id, made on the first start and kept in the preferences. */
	@Override
	public String getDeviceId() {
		Preferences prefs = Gdx.app.getPreferences("desktop_device");
		// The null default tells a first start apart. GameServer.desktopDeviceId reads this same
		// key to find the body key.
		String id = prefs.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// flush() writes the id at once, so every later start returns the same one.
			prefs.putString("deviceId", id).flush();
		}
		return id;
	}

	@Override
	public void initSdk() {
		Gdx.app.log(TAG, "no platform SDK on the desktop");
	}

	/** The desktop cannot pay: the request ends unpaid and the listener is never told of an order. */
	@Override
	public void requestPay(StoreConfigs.StoreItem storeItem, int channelId, ValueListener payCallback) {
		Gdx.app.log(TAG, "no payment on the desktop: " + storeItem.identify);
		// The bus gets event 1067 with no payload; payCallback is never called.
		ServiceLocator.get().getInstance(EventBus.class).post(1067, null);
	}

	@Override
	public void requestRestore(StoreConfigs.StoreItem storeItem, boolean isSubscription) {
		// Goes to the offline manager whatever the item or subscription flag.
		purchaseManager.purchaseRestore();
	}

	/** Hands the store list to the platform's store; the desktop has none, so the list is only logged. */
	@Override
	public void pay(StoreConfigs configs) {
		Gdx.app.log(TAG, "no store on the desktop for " + configs.getItems().size + " store items");
	}

	@Override
	public void logEvent(String eventName) {
		Gdx.app.debug(TAG, "event " + eventName);
	}

	@Override
	public void logEventWithParam(String eventName, String param) {
		Gdx.app.debug(TAG, "event " + eventName + " " + param);
	}

	@Override
	public void logPurchase(String eventName, String productId, double charges, String rewardType, String desc) {
		Gdx.app.debug(TAG, "purchase " + eventName + " " + productId + " " + charges + " " + rewardType + " " + desc);
	}

	@Override
	public void logDuration(String start, String end, long duration, long flag) {
		Gdx.app.debug(TAG, "duration " + start + "-" + end + " " + duration);
	}

	@Override
	public void logPayment(String iapId, String actionId, String rewardType, String desc, String platformId, String desc1) {
		Gdx.app.debug(TAG, "payment " + iapId + " " + actionId + " " + rewardType);
	}

	@Override
	public void logError(String error) {
		Gdx.app.error(TAG, error);
	}

	@Override
	public void logDurationEnd(String start, String end, long duration, long flag) {
		Gdx.app.debug(TAG, "duration end " + start + "-" + end + " " + duration);
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void login() {
		Gdx.app.log(TAG, "no platform login on the desktop");
	}

	@Override
	public void onChapterComplete(String stage) {
		Gdx.app.debug(TAG, "chapter complete " + stage);
	}

	@Override
	public int getChannel() {
		return 0;
	}

	@Override
	public void setUserId(String newId) {
		userId = newId;
		Gdx.app.debug(TAG, "user " + userId);
	}

	@Override
	public void exit() {
		// Ends the application directly; isExitAllowed is false, so this is reached only when the
		// game decides to quit.
		Gdx.app.exit();
	}

	@Override
	public void showToast(String msg) {
		// The game shows the toast itself: event 1031 carries the text as its payload.
		ServiceLocator.get().getInstance(EventBus.class).post(1031, msg);
	}

	@Override
	public void openUrl(String url) {
		// Gdx.net.openURI hands the address to the system's default browser.
		Gdx.net.openURI(url);
	}

	@Override
	public void showBanner() {
		Gdx.app.debug(TAG, "no ads on the desktop");
	}

	@Override
	public void onPause2() {
		Gdx.app.debug(TAG, "pause");
	}

	@Override
	public boolean isSoundEnabled() {
		return true;
	}

	@Override
	public PurchaseManager getPurchaseManager() {
		return purchaseManager;
	}

	@Override
	public void restorePurchases() {
		purchaseManager.purchaseRestore();
	}

	@Override
	public String getVersion() {
		return GameConfig.versionName;
	}

	@Override
	public void rate() {
		Gdx.app.log(TAG, "no store page to rate on the desktop");
	}

	@Override
	public void onDestroy2() {
		// After this the purchase manager is disposed, so no purchase call may follow.
		purchaseManager.dispose();
	}

	@Override
	public String getChannelName() {
		return GameConfig.channelId;
	}

	/** There is no store to ask; the product is unknown. */
	@Override
	public Object queryProduct(String product, String product_type, String signature) {
		return null;
	}

	/** There is no store to ask; no purchase is known. */
	@Override
	public Object queryPurchase(String product, String product_type, String token, String bundle) {
		return null;
	}

	@Override
	public void notifyPaid(StoreConfigs.StoreItem item, boolean show) {
		Gdx.app.log(TAG, "delivered " + item.identify);
	}

	@Override
	public Analytics analytics() {
		return analytics;
	}

	@Override
	public void onPrivacyAgreed() {
		Gdx.app.log(TAG, "privacy agreed");
	}

	@Override
	public void installApk(String path) {
		Gdx.app.log(TAG, "cannot install a phone package on the desktop: " + path);
	}

	@Override
	public void openUpdatePage() {
		Gdx.app.log(TAG, "no update page on the desktop");
	}

	/** The game asks the player before quitting. */
	@Override
	public boolean isExitAllowed() {
		return false;
	}

	@Override
	public void share() {
		Gdx.app.log(TAG, "no share sheet on the desktop");
	}

	@Override
	public void openPlatformView() {
		Gdx.app.log(TAG, "no platform view on the desktop");
	}

	@Override
	public void showAd() {
		Gdx.app.log(TAG, "no ads on the desktop");
	}

	/** The desktop has no ads to show. */
	@Override
	public boolean isAdReady() {
		return false;
	}
}
