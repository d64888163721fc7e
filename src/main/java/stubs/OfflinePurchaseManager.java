// Stand-in for the store's billing on the desktop (never completes a purchase); see the class comment.
package stubs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * Stand-in for the phone store's billing (gdx-pay): the desktop has no store, so this manager
 * never completes a purchase. Installing fails, a purchase is reported as cancelled and a restore
 * finds no purchase (none was ever made here); no paid answer is ever given. Like a store's, the
 * answer to a purchase or a restore reaches the observer after the call, on a later frame.
 */
public class OfflinePurchaseManager implements PurchaseManager {

	private PurchaseObserver observer;

	@Override
	public String storeName() {
		return "Offline";
	}

	@Override
	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		// Kept before the error is reported, so later purchase and restore calls still get an
		// answer after the failed install.
		this.observer = observer;
		observer.handleInstallError(new GdxPayException("no store on this platform"));
	}

	@Override
	public boolean installed() {
		return false;
	}

	@Override
	public void dispose() {
		observer = null;
	}

	@Override
	public void purchase(String identifier) {
		Gdx.app.log("OfflinePurchaseManager", "no store, purchase cancelled: " + identifier);
		// Read once, so the posted answer still reaches the observer held at call time even if
		// dispose clears the field before the next frame.
		final PurchaseObserver answer = observer;
		if (answer != null) {
			// Posted rather than called, so the cancel arrives on a later frame, after purchase
			// returns, as a store's answer would.
			Gdx.app.postRunnable(answer::handlePurchaseCanceled);
		}
	}

	@Override
	public void purchaseRestore() {
		Gdx.app.log("OfflinePurchaseManager", "no store, nothing to restore");
		final PurchaseObserver answer = observer;
		if (answer != null) {
			// An empty array: the restore finds no purchase, since none can be made here.
			Gdx.app.postRunnable(() -> answer.handleRestore(new Transaction[0]));
		}
	}

	@Override
	public Information getInformation(String identifier) {
		return Information.UNAVAILABLE;
	}
}
