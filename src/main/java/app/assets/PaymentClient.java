/*
 * Sends chapter and purchase events to the platform through a PlatformBridge, and asks the game
 * server to verify payment orders. setBridge has to be called first: while the bridge is null,
 * every report is skipped. Chapter reports are also skipped unless playerData.statEnabled is true.
 * verifyPay and verifyIap write a JSON body and encode it with the device id. They post it through
 * ServerInstructions and return the server's paySuccess code through a PaymentCallback. Connection
 * errors trigger retries that share the static GameState.payRetryCount, and abnormal orders go to
 * PurchaseManager2.
 */
package app.assets;

import app.data.table.StoreConfigs;
import app.network.ServerInstructions;
import app.support.HttpListener;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.PurchaseManager2;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.StringWriter;

/**
 * 支付客户端：1) 上报关卡事件。2) 上报收入。3) 支付验证。
 */
public class PaymentClient {
    /**
     * Null until setBridge is called; only the report methods use it, and the verify methods work
     * without it.
     */
    PlatformBridge bridge;
    /**
     * Only decides whether chapter reports are also echoed to standard output.
     */
    boolean debugLog = false;

    public void setBridge(PlatformBridge bridge) {
        this.bridge = bridge;
    }

    public void reportChapterStart(int mainId, int childId) {
        if (bridge == null) return;
        if (!ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.statEnabled) {
            return;
        }
        // The event name is the two ids joined by a hyphen, so main 3 and child 12 give "3-12";
        // fail and complete build the same name, so only the bridge method tells them apart.
        String name = String.format("%d-%d", mainId, childId);
        bridge.logEvent(name);
        if (debugLog) System.out.println(String.format("Chapter%d-%d   start..........", mainId, childId));
    }

    public void reportChapterFail(int mainId, int childId, String reason) {
        if (bridge == null) return;
        if (!ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.statEnabled) {
            return;
        }
        String name = String.format("%d-%d", mainId, childId);
        // The fail reason goes to the platform as the event's single parameter.
        bridge.logEventWithParam(name, reason);
        if (debugLog) System.out.println(String.format("Chapter%d-%d   fail.......... reason:%s", mainId, childId, reason));
    }

    public void reportChapterComplete(int mainId, int childId) {
        if (bridge == null) return;
        if (!ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.statEnabled) {
            return;
        }
        String name = String.format("%d-%d", mainId, childId);
        bridge.onChapterComplete(name);
        if (debugLog) System.out.println(String.format("Chapter%d-%d   complete..........", mainId, childId));
    }

    /**
     * 上报收入。
     */
    public void reportPurchase(String orderId, String productId, double price, String currency, String channelId) {
        // Reading the field once means the null check and the call use the same reference.
        PlatformBridge b = this.bridge;
        if (b != null) {
            b.logPurchase(orderId, productId, price, currency, channelId);
        }
    }

    /**
     * 向服务器验证支付订单。
     */
    public void verifyPay(StoreConfigs.StoreItem item, String orderId, int payType, boolean isRetry, PaymentCallback callback) {
        // With cheats on, the result is reported as 1 and no request is sent; callback is called
        // without a null check here, so it must not be null.
        if (GameConfig.cheatsEnabled) {
            callback.onResult(1);
            return;
        }
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl("payCheck"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtil.getDeviceId());
        json.writeValue("outTradeNo", orderId);
        json.writeValue("payType", payType);
        json.writeValue("restore", isRetry);
        json.writeValue("userName", ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.heroName, String.class);
        json.writeObjectEnd();
        // The JSON text is encoded with PlayerProfile.getDeviceId() before it becomes the request
        // content.
        String payParams = GameUtil.encode(sw.toString(), PlayerProfile.getDeviceId());
        request.setContent(payParams);
        ServiceLocator.getInjector().getInstance(ServerInstructions.class).post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsValue) {
                // A reply without paySuccess is reported as 2.
                int paySuccess = jsValue.getInt("paySuccess", 2);
                if (callback != null) {
                    callback.onResult(paySuccess);
                }
            }


            @Override
            public void cancelled() {
                // A cancelled request is logged as abnormal order code 3; the callback is not
                // told.
                super.cancelled();
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 3, "");
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                // On failure the callback hears first, then the order is logged as code 2 with the
                // throwable's message.
                if (callback != null) callback.onError(t);
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 2, t.getMessage());
            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                // Each connection error sends the whole request again while the shared static
                // counter is below 10; e.g. at 9 it becomes 10 and retries once more, then later
                // errors stop retrying. Code 1 is logged for every connection error, including
                // ones that retry.
                if (GameState.payRetryCount < 10) {
                    GameState.payRetryCount++;
                    verifyPay(item, orderId, payType, isRetry, callback);
                }
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 1, "");
            }
        }, false);
    }

    /**
     * 内购验证。
     *
     * @param receipt   签名数据
     * @param signature 签名
     */
    public void verifyIap(String orderId, String receipt, String signature, int payType, boolean restore, PaymentCallback callback) {
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl("iapCheck"));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter sw = new StringWriter();
        json.setWriter(sw);
        json.writeObjectStart();
        json.writeValue("uuid", GameUtil.getDeviceId());
        json.writeValue("signature", signature);
        json.writeValue("signedData", receipt);
        // A null order id is sent as an empty string.
        json.writeValue("outTradeNo", orderId == null?"":orderId);
        json.writeValue("payType", payType);
        json.writeValue("verifyState", "buy");
        json.writeValue("restore", restore);
        json.writeValue("userName", ServiceLocator.getInjector().getInstance(PlayerProfile.class).playerData.heroName, String.class);
        json.writeObjectEnd();
        String payParams = GameUtil.encode(sw.toString(), PlayerProfile.getDeviceId());
        request.setContent(payParams);
        // 向服务器提交验证票据
        ServerInstructions socket = ServiceLocator.getInjector().getInstance(ServerInstructions.class);
        // The player profile is saved before the receipt is posted.
        ServiceLocator.getInjector().getInstance(GameScreen.class).getListener().getProfile().saveProfile();
        socket.post(request, new HttpListener() {
            @Override
            public void onSuccess(Net.HttpResponse httpResponse, JsonValue jsValue) {
                int paySuccess = jsValue.getInt("paySuccess", 2);
                if (callback != null) {
                    callback.onResult(paySuccess);
                }
            }

            @Override
            public void onData(Net.HttpResponse httpResponse, JsonValue jsValue) {
                super.onData(httpResponse, jsValue);
                // After the base handling, this path sends the same verification again; unlike the
                // connection-error path, it does not count against payRetryCount.
                verifyIap(orderId, receipt, signature, payType, restore, callback);
            }

            @Override
            public void cancelled() {
                // Logged as code 3 with the message "cancel".
                super.cancelled();
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 3, "cancel");
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                if (callback != null) callback.onError(t);
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 2, t.getMessage());
            }

            @Override
            public void onConnectionError(Net.HttpResponse httpResponse) {
                // 上报异常订单  1客户端验证超时,  2客户端验证失败,   3客户端验证取消
                if (GameState.payRetryCount < 10) {
                    // This uses the same counter as verifyPay, so retries from both methods use up
                    // the same limit of 10.
                    GameState.payRetryCount++;
                    verifyIap(orderId, receipt, signature, payType, restore, callback);
                }
                ServiceLocator.getInjector().getInstance(PurchaseManager2.class).reportAbnormalOrder(orderId, 1, "timeout");
            }
        }, false);
    }

    /**
     * onResult gets the server's paySuccess (2 when absent, 1 in cheat mode); onError gets the
     * throwable from a failed request.
     */
    public interface PaymentCallback {
        void onResult(int paySuccess);

        void onError(Throwable t);
    }

}
