/*
 * Runs the game's in-app purchases through four start paths: a native pay service, the platform's
 * requestPay (two variants) and the gdx-pay store. Each path posts an encrypted prePay request
 * describing the item and keeps the server's outTradeNo and orderInfo on the item. The shared
 * field pendingItem is the purchase in progress: the start methods set it, failure and cancel
 * paths clear it, and completeOrder reports it to the server and the platform before clearing it.
 * The payChecking flag lets only one payCheck request run at a time across verifyOrder and
 * recheckPendingOrder. install must run before the store's answers reach the observer. Store
 * orders that need checking later are saved in DropOrderStore and handled through its
 * processOrders.
 */
package game.skill;

import app.assets.GameConfig;
import app.assets.GameScreen;
import app.assets.OverlayManager;
import app.assets.PaymentClient;
import app.assets.PlayerProfile;
import app.assets.ValueListener;
import app.data.table.StoreConfigs;
import app.network.FlagSet;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.support.HttpListener;
import app.util.StringUtils;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.StringWriter;

public class PurchaseManager2 {
    /**
     * Time of the last purchase start, from TimeUtils.millis(). startGdxPayment and
     * startPlatformPayment compare it against windows of 10000 ms and 6000 ms to refuse a second
     * purchase while the first is still recent.
     */
    long purchaseStartMillis;
    /**
     * The single item whose purchase is in progress, or null when none waits. It is read by
     * completeOrder, confirmPendingPurchase, recheckPendingOrder and handlePurchase, and reset
     * only through clearPendingItem.
     */
    StoreConfigs.StoreItem pendingItem;
    /**
     * Set while a payCheck request is waiting for its answer.
     */
    boolean payChecking;


    /**
     * When true, request URLs, JSON bodies and item identifiers are printed to standard output.
     * Nothing in this class sets it.
     */
    boolean debug=false;

    /**
     * Channel stored by startPayment and read later by confirmPendingPurchase and
     * recheckPendingOrder, which take no channel argument. The other start methods use a parameter
     * or a local of the same name and leave this field unchanged.
     */
    int payType;

    /**
     * Called by startPlatformPayment after prePay accepts the order. It hands the item and channel
     * to the platform's requestPay and reacts only when the platform calls back with the result.
     */
    private void startDelivery(final StoreConfigs.StoreItem item, final int payType) {
        final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.owner.getPlatform().requestPay(item, payType, new ValueListener() {
            @Override
            public void onResult(StoreConfigs.StoreItem result, String orderNo, int channel) {
                // The pending item is cleared before verifyPayment runs, so the start methods can
                // begin a new purchase while this one is being verified.
                clearPendingItem();
                screen.owner.verifyPayment(result, orderNo, channel, false);
            }
        });
    }

    /**
     * Buys through WxNativePay. On code 0 the item receives the server's order data and goes to
     * startPay; any other answer clears the pending item. Unlike startPayment, it does not check
     * for a purchase already pending and simply replaces it.
     */
    public void purchaseWithChannel(final StoreConfigs.StoreItem item, final int payType) {
        final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        OverlayManager overlay = screen.owner.getOverlayManager();
        // When flag 32 is set, the purchase is refused: the dialog is hidden and event 1031
        // carries the localized tip text. No request is sent and pendingItem keeps its value.
        if (FlagSet.hasFlag(32)) {
            overlay.hideDialog();
            ServiceLocator.get().getInstance(EventBus.class).send(1031,
                    NetUtil.localize("tip_game_state_disable_iap"));
            return;
        }

        // The body is a JSON object with uuid, price, payType, localized name, userName and
        // identify. startPayment, startGdxPayment and startPlatformPayment build the same shape.
        Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("prePay"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        // Price is the item's configured value. completeOrder can report item.money instead.
        json.writeValue("price", item.value.getValue());
        json.writeValue("payType", payType);
        json.writeValue("name", NetUtil.localize(item.name));
        json.writeValue("userName", screen.owner.getProfile().playerData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();
        if (debug) {
            System.out.println("sendTo:" + request.getUrl());
            System.out.println("data:" + str.toString());
        }
        // The JSON text is encrypted with the device id before it becomes the request content.
        // Every request in this class is sent this way.
        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));

        // The pending item and start time are set just before posting, so each failure callback
        // below finds them set and can clear them.
        pendingItem = item;
        purchaseStartMillis = TimeUtils.millis();
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonResponse) {
                // Code 0 means the server accepted the order. Any other code clears the pending
                // item and hides the dialog.
                int code = jsonResponse.getInt("code");
                if (code == 0) {
                    if (debug) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }
                    String note = jsonResponse.getString("orderInfo", "");
                    String outTradeNo = jsonResponse.getString("outTradeNo", "");
                    // payload holds the server's outTradeNo, which completeOrder later sends to
                    // ServerClient.pay and recheckPendingOrder sends back. note holds orderInfo.
                    item.payload = outTradeNo;
                    item.note = note;
                    // The purchase continues in WxNativePay.startPay, and pendingItem stays set
                    // meanwhile.
                    ServiceLocator.get().getInstance(WxNativePay.class).startPay(item, payType);
                } else {
                    clearPendingItem();
                    screen.owner.getOverlayManager().hideDialog();
                }
            }

            @Override
            public void cancelled() {
                // The base listener's handling runs first, then the pending item is released.
                super.cancelled();
                clearPendingItem();
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                clearPendingItem();
            }
        }, true);
    }
    /**
     * Returns false and does nothing while any item is pending, with no time window. Otherwise it
     * stores the item, start time and channel, posts prePay with NetUtil.getUserName() as
     * userName, and on code 0 continues in confirmPendingPurchase. A true result only means the
     * request was posted.
     */
    public boolean startPayment(StoreConfigs.StoreItem item,int payType) {
        if (pendingItem!=null) {
            return false;
        }

        pendingItem=item;
        purchaseStartMillis = TimeUtils.millis();
        // Kept in the field because confirmPendingPurchase and recheckPendingOrder read the
        // channel later, with no argument.
        this.payType= payType;




        //request pay parameters
        Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("prePay"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        json.writeValue("price", item.value.getValue());
        json.writeValue("payType", payType);
        json.writeValue("name", NetUtil.localize(item.name));
        json.writeValue("userName", NetUtil.getUserName(), String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();
        if (debug) {
            System.out.println("sendTo:" + request.getUrl());
            System.out.println("data:" + str.toString());
        }
        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonResponse) {
                int code = jsonResponse.getInt("code");
                if (code == 0) {
                    if (debug) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }
                    String note = jsonResponse.getString("orderInfo", "");
                    String outTradeNo = jsonResponse.getString("outTradeNo", "");
                    item.payload = outTradeNo;
                    item.note = note;
                    // confirmPendingPurchase reads the pendingItem field, not this item, so it
                    // acts on whatever is pending when the answer arrives.
                    confirmPendingPurchase();
                } else {
                    // A rejected order, a cancel and a failure each send event 1067.
                    ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
                }
            }

            @Override
            public void cancelled() {
                super.cancelled();
                ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                // On a network failure the throwable's message is shown before event 1067 is sent.
                NetUtil.showNetworkError(t.getMessage());
                ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
            }
        }, false);
        return true;
    }

    /**
     * Buys through the gdx-pay store. After the flag and time checks it posts prePay with a
     * payType derived from the store name, keeps the returned outTradeNo in the item's payload and
     * asks the store to purchase the product. The store's answer arrives later in
     * observer.handlePurchase.
     */
    public void startGdxPayment(final StoreConfigs.StoreItem item) {
        if (debug) {
            System.out.println("startGdxPayment item.identify=" + item.identify);
        }
        final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        if (FlagSet.hasFlag(32)) {
            screen.owner.getOverlayManager().hideDialog();
            ServiceLocator.get().getInstance(EventBus.class).send(1031,
                    NetUtil.localize("tip_game_state_disable_iap"));
            return;
        }


        // another purchase started less than 10 seconds ago
        if (pendingItem != null && TimeUtils.millis() - purchaseStartMillis < 10000L) {
            screen.owner.getOverlayManager().showText(
                    NetUtil.localizeFormat("tip_current_purchasing_item",
                            new Object[]{NetUtil.localize(pendingItem.name)})
            );
            return;
        }
        pendingItem = item;
        purchaseStartMillis = TimeUtils.millis();

        Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("prePay"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        // storePayType derives the same value from the same store name.
        String sdkName = screen.getListener().getPlatform().getPurchaseManager().storeName();
        // 4 for the iOS store, 3 for every other store
        int payType = !"GooglePlay".equals(sdkName) && "AppleiOS".equals(sdkName) ? 4 : 3;
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        json.writeValue("price", item.value.getValue());
        json.writeValue("payType", payType);
        json.writeValue("name", NetUtil.localize(item.name));
        json.writeValue("userName", screen.owner.getProfile().playerData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();
        if (debug) {
            System.out.println("sendTo:" + request.getUrl());
            System.out.println("data:" + str.toString());
        }
        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonResponse) {
                if (debug) {
                    System.out.println("PurchaseSystem.purchase id=" + item.identify);
                }
                jsonResponse.getString("orderInfo", "");
                String outTradeNo = jsonResponse.getString("outTradeNo", "");
                item.payload = outTradeNo;

                // Example: "foreign_gems" becomes "gems", the 8-character prefix removed;
                // identifiers without the prefix pass unchanged. install registers offers under
                // the same stripped names.
                String identify = item.identify.startsWith("foreign_") ? item.identify.substring(8) : item.identify;
                screen.getListener().getPlatform().getPurchaseManager().purchase(identify);
                // Event 10054 is sent as soon as the store purchase is requested, before the store
                // answers.
                ServiceLocator.get().getInstance(EventBus.class).send(10054, null);
            }
        }, true);
    }

    /**
     * Does nothing when no item is pending. Otherwise it passes the pending item and the payType
     * field to the platform's requestPay and sends event 1066 on the callback, whatever result it
     * carries. The pending item stays set for completeOrder or recheckPendingOrder.
     */
    private void confirmPendingPurchase() {
        if (pendingItem == null) {
            return;
        }
        final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        screen.owner.getPlatform().requestPay(pendingItem, payType, new ValueListener() {
            @Override
            public void onResult(StoreConfigs.StoreItem result, String orderNo, int channel) {
                ServiceLocator.get().getInstance(EventBus.class).send(1066, null);
            }
        });
    }

    /**
     * Completes the order of `pendingItem` after the server confirmed its payment
     */
    private void completeOrder(boolean displayResult) {
        // Event 1067 goes out first, even when no item is pending and the method returns right
        // after.
        ServiceLocator.get().getInstance(EventBus.class).send(1067, null);

        // A local copy lets the delivery steps below keep the item while clearPendingItem runs
        // last.
        final StoreConfigs.StoreItem item = pendingItem;
        if (item == null) return;
        // A positive item.money overrides the configured value. Example: value 99 with money 0
        // reports 99; with money 120 it reports 120.
        int money = item.value.getValue();
        if (item.money > 0) {
            money = item.money;
        }

        ServerClient serverClient = ServiceLocator.get().getInstance(ServerClient.class);
        // The server receives the outTradeNo from prePay, the amount and the item identifier.
        serverClient.pay(item.payload, money, item.identify);
        // Reported with an empty first argument, currency "USD" and type "iap". restorePurchase
        // reports "iap_restore" instead.
        ServiceLocator.get().getInstance(PaymentClient.class)
                .reportPurchase("",
                        item.identify,
                        money,
                        "USD",
                        "iap");

        NetUtil.recordPurchase(item);

        // displayResult is true from verifyOrder and handlePurchase and false from
        // recheckPendingOrder.
        ServiceLocator.get().getInstance(GameScreen.class)
                .getListener().getPlatform()
                .notifyPaid(item, displayResult);
        // Cleared only after delivery, so a new purchase can start right away.
        clearPendingItem();
    }

    public StoreConfigs.StoreItem getPendingItem() {
        return pendingItem;
    }

    /**
     * Like startGdxPayment, but with a 6-second window, a caller-supplied payType and a check of
     * the response code. An accepted order goes on to startDelivery; a rejected one clears the
     * pending item and hides the dialog.
     */
    public void startPlatformPayment(final StoreConfigs.StoreItem item, final int payType) {
        final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        OverlayManager overlay = screen.owner.getOverlayManager();
        if (FlagSet.hasFlag(32)) {
            overlay.hideDialog();
            ServiceLocator.get().getInstance(EventBus.class).send(1031,
                    NetUtil.localize("tip_game_state_disable_iap"));
            return;
        }


        // another purchase started less than 6 seconds ago
        if (pendingItem != null && TimeUtils.millis() - purchaseStartMillis < 6000L) {
            screen.owner.getOverlayManager().showText(
                    NetUtil.localizeFormat("tip_current_purchasing_item",
                            new Object[]{NetUtil.localize(pendingItem.name)})
            );
            return;
        }
        pendingItem = item;
        purchaseStartMillis = TimeUtils.millis();
        if (debug) {
            System.out.println("startPlatformPayment item.identify=" + item.identify);
        }
        Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("prePay"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        json.writeValue("price", item.value.getValue());
        json.writeValue("payType", payType);
        json.writeValue("name", NetUtil.localize(item.name));
        json.writeValue("userName", screen.owner.getProfile().playerData.heroName, String.class);
        json.writeValue("identify", item.identify, String.class);
        json.writeObjectEnd();
        if (debug) {
            System.out.println("sendTo:" + request.getUrl());
            System.out.println("data:" + str.toString());
        }
        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsonResponse) {
                int code = jsonResponse.getInt("code");
                if (code == 0) {
                    if (debug) {
                        System.out.println("PurchaseSystem.purchase id=" + item.identify);
                    }
                    String note = jsonResponse.getString("orderInfo", "");
                    String outTradeNo = jsonResponse.getString("outTradeNo", "");
                    item.payload = outTradeNo;
                    item.note = note;
                    // startDelivery clears the pending item once the platform reports back.
                    startDelivery(item, payType);
                } else {
                    clearPendingItem();
                    screen.owner.getOverlayManager().hideDialog();
                }
            }

            @Override
            public void cancelled() {
                super.cancelled();
                clearPendingItem();
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                clearPendingItem();
            }
        }, true);
    }

    /**
     * Asks the server to check an order and completes the purchase of the item it names
     *
     * @param purchaseToken sent as the order's outTradeNo
     * @param purchaseData  sent as the order's orderInfo
     * @param identify      sent as the order's signature
     * @param payType       ID of the channel
     * @return false while another check is still running, true otherwise
     */
    public boolean verifyOrder(final String purchaseToken, final String purchaseData,
                               final String identify,
                               final int payType) {
        // Only one payCheck runs at a time, shared with recheckPendingOrder. A second call gets
        // false and sends nothing.
        if (payChecking) {
            return false;
        }
        payChecking = true;

        final Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("payCheck"));
        // The check waits up to 15000 ms.
        request.setTimeOut(15000);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        json.writeValue("outTradeNo", purchaseToken);
        json.writeValue("payType", payType);
        // restore is true here and false in recheckPendingOrder, which checks the order already
        // pending.
        json.writeValue("restore", true);
        json.writeValue("orderInfo", purchaseData);
        json.writeValue("signature", identify);
        json.writeValue("userName", NetUtil.getUserName(), String.class);
        json.writeObjectEnd();

        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        // Every callback except onData resets payChecking, so a cancel, a timeout or an error
        // still lets the next check run. onData passes the raw answer to NetUtil.onServerResponse.
        ServiceLocator.get().getInstance(ServerInstructions.class).post(request, new RequestCallback() {
            @Override
            public void onData(Net.HttpResponse response, JsonValue data) {
                NetUtil.onServerResponse(response, data);
            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                payChecking = false;
            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                payChecking = false;
            }

            @Override
            public void cancelled() {
                payChecking = false;
            }

            @Override
            public void failed(Throwable t) {
                payChecking = false;
            }

            @Override
            public void onSuccess(Net.HttpResponse response, JsonValue data) {
                payChecking = false;
                // A missing paySuccess reads as 2, so only an explicit 1 counts as paid.
                int paySuccess = data.getInt("paySuccess", 2);
                // The item is looked up by the identify the server returns, not by the parameter
                // of that name.
                String signature = data.getString("identify", "");
                StoreConfigs.StoreItem item = ServiceLocator.get().getInstance(PlayerProfile.class)
                        .stores.findByIdentify(signature);

                // The order's values are stored on the item in the fields recheckPendingOrder
                // sends back: payload as outTradeNo, note as orderInfo and label as signature.
                item.payload = purchaseToken;
                item.note = purchaseData;
                item.label = identify;
                // Replaces any pending purchase, because completeOrder reads only the field.
                pendingItem = item;

                if (paySuccess == 1) {
                    completeOrder(true);
                } else {
                    // When the order is not paid, the platform is still notified with
                    // displayResult true, but ServerClient.pay is not called before the item is
                    // cleared.
                    ServiceLocator.get().getInstance(GameScreen.class)
                            .getListener().getPlatform()
                            .notifyPaid(pendingItem, true);

                    clearPendingItem();
                }
            }
        }, false);
        return true;
    }

    /**
     * Sends payCheck again for the pending item, using its stored outTradeNo, note and label, the
     * payType field and restore false. Returns false while a check runs or nothing is pending.
     * Only paySuccess 1 completes the order; any other result leaves the item pending so it can be
     * checked again.
     */
    public boolean recheckPendingOrder(boolean displayResult) {
        if (payChecking || pendingItem == null) {
            return false;
        }
        payChecking = true;

        final Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("payCheck"));
        request.setTimeOut(15000);

        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();

        String outTradeNo = pendingItem.payload;

        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        json.writeValue("outTradeNo", outTradeNo);
        json.writeValue("payType", payType);
        // A blank note or label goes out as an empty string.
        json.writeValue("orderInfo", StringUtils.isBlank(pendingItem.note) ? "" : pendingItem.note);
        json.writeValue("signature", StringUtils.isBlank(pendingItem.label) ? "" : pendingItem.label);
        json.writeValue("restore", false);
        json.writeValue("userName", NetUtil.getUserName(), String.class);
        json.writeObjectEnd();

        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        ServiceLocator.get().getInstance(ServerInstructions.class)
                .post(request, new RequestCallback() {
                    @Override
                    public void onData(Net.HttpResponse response, JsonValue data) {
                        NetUtil.onServerResponse(response, data);
                    }

                    @Override
                    public void onInstructionsApplied(Net.HttpResponse httpResponse) {
                        payChecking = false;
                    }

                    @Override
                    public void onConnectionError(Net.HttpResponse httpResponse) {
                        payChecking = false;
                    }

                    @Override
                    public void cancelled() {
                        payChecking = false;
                    }

                    @Override
                    public void failed(Throwable t) {
                        payChecking = false;
                    }

                    @Override
                    public void onSuccess(Net.HttpResponse response, JsonValue data) {
                        payChecking = false;

                        int paySuccess = data.getInt("paySuccess", 2);
                        if (paySuccess == 1) {
                            // The order always completes with displayResult false here. The
                            // method's displayResult argument only becomes the last argument of
                            // post.
                            completeOrder(false);
                        }
                    }
                }, displayResult);
        return true;
    }

    /**
     * Lets the start methods begin a new purchase at once, whatever time window applies.
     */
    public void clearPendingItem() {
        pendingItem = null;
    }

    /**
     * The store's answers (gdx-pay): a bought transaction is checked with iapCheck and completes
     * the pending order; a restore replays the restored and the dropped orders through
     * restorePurchase; a cancelled or failed purchase ends the pending one.
     */
    final PurchaseObserver observer = new PurchaseObserver() {
        @Override
        public void handleInstall() {
            // orders whose check failed before are checked again once the store is up
            ServiceLocator.get().getInstance(DropOrderStore.class).processOrders();
        }

        @Override
        public void handleInstallError(Throwable e) {
            Gdx.app.error("PurchaseManager2", "store not installed: " + e.getMessage());
        }

        @Override
        public void handleRestore(Transaction[] transactions) {
            DropOrderStore orders = ServiceLocator.get().getInstance(DropOrderStore.class);
            // Each restored transaction is saved with its order id, data, signature, identifier
            // and the store's payType before the saved orders are processed.
            for (Transaction transaction : transactions) {
                orders.saveOrder(transaction.getOrderId(), transaction.getTransactionData(),
                        transaction.getTransactionDataSignature(), transaction.getIdentifier(), storePayType());
            }
            // When processOrders returns 0, event 1031 carries the localized tip_restore_iap_none
            // text.
            if (orders.processOrders() == 0) {
                ServiceLocator.get().getInstance(EventBus.class).send(1031, NetUtil.localize("tip_restore_iap_none"));
            }
        }

        @Override
        public void handleRestoreError(Throwable e) {
            Gdx.app.error("PurchaseManager2", "restore failed: " + e.getMessage());
        }

        @Override
        public void handlePurchase(final Transaction transaction) {
            // The pending item is read once, so the callbacks below keep acting on this item.
            final StoreConfigs.StoreItem item = pendingItem;
            final int payType = storePayType();
            // With a pending purchase the prePay outTradeNo names the order; otherwise the store's
            // own order id does.
            final String order = item == null ? transaction.getOrderId() : item.payload;
            final DropOrderStore orders = ServiceLocator.get().getInstance(DropOrderStore.class);
            if (item == null) {
                // no purchase of this run waits for it: checked and delivered as a restore
                orders.saveOrder(order, transaction.getTransactionData(), transaction.getTransactionDataSignature(),
                        transaction.getIdentifier(), payType);
                orders.processOrders();
                return;
            }
            // The store data and signature go to verifyIap with false as the restore flag;
            // restorePurchase passes true.
            ServiceLocator.get().getInstance(PaymentClient.class).verifyIap(order, transaction.getTransactionData(),
                    transaction.getTransactionDataSignature(), payType, false, new PaymentClient.PaymentCallback() {
                        @Override
                        public void onResult(int paySuccess) {
                            // Only 1 completes the order with displayResult true. Any other result
                            // clears the pending item and sends event 1067.
                            if (paySuccess == 1) {
                                completeOrder(true);
                            } else {
                                clearPendingItem();
                                ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // kept, and checked again with the next restore or store start
                            orders.saveOrder(order, transaction.getTransactionData(),
                                    transaction.getTransactionDataSignature(), transaction.getIdentifier(), payType);
                            clearPendingItem();
                            ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
                        }
                    });
        }

        @Override
        public void handlePurchaseError(Throwable e) {
            // A store error or cancel releases the pending item, so the next purchase does not
            // have to wait out the time window.
            clearPendingItem();
            ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
        }

        @Override
        public void handlePurchaseCanceled() {
            clearPendingItem();
            ServiceLocator.get().getInstance(EventBus.class).send(1067, null);
        }
    };

    /** The payType of the platform's store, as startGdxPayment sends it: 4 for the iOS store, else 3. */
    private int storePayType() {
        String sdkName = ServiceLocator.get().getInstance(GameScreen.class).getListener().getPlatform()
                .getPurchaseManager().storeName();
        return !"GooglePlay".equals(sdkName) && "AppleiOS".equals(sdkName) ? 4 : 3;
    }

    /**
     * Installs the observer on the platform's store, every store item an offer under the name
     * startGdxPayment buys it by.
     */
    public void install(PurchaseManager store) {
        // Each store item with a non-blank identify becomes a consumable offer under its name
        // without "foreign_". Duplicates after stripping are added once: "foreign_gems" and "gems"
        // yield one offer "gems".
        PurchaseManagerConfig config = new PurchaseManagerConfig();
        for (StoreConfigs.StoreItem item : ServiceLocator.get().getInstance(PlayerProfile.class).stores.getItems()) {
            if (StringUtils.isBlank(item.identify)) continue;
            String identify = item.identify.startsWith("foreign_") ? item.identify.substring(8) : item.identify;
            if (config.getOffer(identify) == null) {
                config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(identify));
            }
        }
        store.install(observer, config, true);
    }

    /**
     * Grant items to player's inventory with the given purchase info in <code>base64Receipt</code>
     *
     * @param order         the order number
     * @param base64Receipt Base64 encoded JSON with signData, sign, identify and payType
     */
    public void restorePurchase(final String order, final String base64Receipt) {
        // The receipt is Base64-decoded, then parsed as JSON. signData, sign, identify and payType
        // are read without defaults.
        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(Base64Coder.decodeString(base64Receipt));

        String signData = value.getString("signData");
        String sign = value.getString("sign");
        String identify = value.getString("identify");
        final int payType = value.getInt("payType");

        final StoreConfigs.StoreItem item = ServiceLocator.get().getInstance(PlayerProfile.class)
                .stores.findByIdentify(identify);
        // An unknown identify does nothing, and the order is not removed from DropOrderStore.
        if (item != null) {
            final GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
            // In test mode verifyIap is skipped and verifyPayment runs with true as its last
            // argument; the order is not removed from DropOrderStore in this branch.
            if (GameConfig.testMode) {
                screen.owner.verifyPayment(item, order, payType, true);
            } else {
                PaymentClient.PaymentCallback callback = new PaymentClient.PaymentCallback() {
                    @Override
                    public void onResult(int payResult) {
                        // Only 1 grants the item; the pending order is dropped from the store
                        // whatever the result, so it is not replayed again.
                        if (payResult == 1) {
                            // The restored amount is always the configured value, even when
                            // item.money is set.
                            ServiceLocator.get().getInstance(ServerClient.class)
                                    .pay(order, item.value.getValue(), item.identify);
                            ServiceLocator.get().getInstance(PaymentClient.class)
                                    .reportPurchase("", identify, item.value.getValue(), "USD", "iap_restore");
                            // Delivered like completeOrder delivers, without the platform's own
                            // confirmation, as GameApp.verifyPayment does for a restore.
                            NetUtil.recordPurchase(item);
                            ServiceLocator.get().getInstance(GameScreen.class).owner.getPlatform().notifyPaid(item, false);
                        }
                        ServiceLocator.get().getInstance(DropOrderStore.class).removeOrder(order);
                    }

                    // On a verification error the order stays in DropOrderStore, since removeOrder
                    // is not reached.
                    @Override
                    public void onError(Throwable t) {

                    }
                };

                PaymentClient paymentClient = ServiceLocator.get().getInstance(PaymentClient.class);
                // The true argument marks this verification as a restore, unlike handlePurchase.
                paymentClient.verifyIap(order, signData, sign, payType, true, callback);
            }
        }
    }

    /**
     * Sends an abnormal order to the server API <code>saveAbnormalOrder</code>
     *
     * @param order     the order number
     * @param errorType error type of <code>order</code>
     * @param message   error message
     */
    public void reportAbnormalOrder(String order, int errorType, String message) {
        // Builds a JSON object with uuid, errorType, orderNo, userName and errorMsg, encrypts it
        // like the other requests and posts it to saveAbnormalOrder.
        Net.HttpRequest request = NetUtil.createRequest(NetUtil.buildUrl("saveAbnormalOrder"));

        ServerInstructions server = ServiceLocator.get().getInstance(ServerInstructions.class);
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter str = new StringWriter();
        json.setWriter(str);
        json.writeObjectStart();
        json.writeValue("uuid", NetUtil.getDeviceId());
        // Integer.TYPE writes errorType as a plain JSON number.
        json.writeValue("errorType", errorType, Integer.TYPE);
        json.writeValue("orderNo", order, String.class);
        json.writeValue("userName", NetUtil.getUserName(), String.class);
        json.writeValue("errorMsg", message, String.class);
        json.writeObjectEnd();

        request.setContent(NetUtil.encrypt(str.toString(), PlayerProfile.getDeviceId()));
        // The report is fire and forget; only onData passes the answer to onServerResponse.
        server.post(request, new RequestCallback() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue json) {

            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {

            }

            @Override
            public void onInstructionsApplied(Net.HttpResponse httpResponse) {

            }

            @Override
            public void onData(Net.HttpResponse httpResponse, JsonValue json) {
                NetUtil.onServerResponse(httpResponse, json);
            }

            @Override
            public void cancelled() {

            }

            @Override
            public void failed(Throwable t) {

            }
        }, false);
    }
}
