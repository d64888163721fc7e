package game.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.assets.GameConfig;
import app.network.RequestCallback;
import app.network.ServerHost;
import app.network.ServerInstructions;
import app.network.SessionInfo;
import app.util.DesHexCodec;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import java.io.StringWriter;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.GameServer;

/**
 * Round trips through ServerInstructions to the stand-in server on a free port: an "act" request
 * built and encrypted as ServerClient builds it, its reply read into an ActivityRecord; and a
 * purchase that stays unpaid until the payment side (here the test) marks the order paid.
 */
class ServerClientTest {
    static final String DEVICE = "test-device-0001";
    static final long NOW = 1_765_000_000_000L;

    static HeadlessApplication app;
    static GameServer server;
    static String savedUrl;

    @BeforeAll
    static void start() throws Exception {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        server = new GameServer(0, Clock.fixed(Instant.ofEpochMilli(NOW), ZoneOffset.UTC));
        server.start();
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + server.getPort());
        savedUrl = GameConfig.serverUrl;
        GameConfig.serverUrl = ServerHost.resolve(savedUrl);
        SessionInfo.setUserId(DEVICE);
    }

    @AfterAll
    static void stop() {
        GameConfig.serverUrl = savedUrl;
        System.clearProperty(ServerHost.PROPERTY);
        server.stop();
        app.exit();
    }

    /** A POST as the client builds them: JSON body DES-hex encrypted with the device id. */
    static Net.HttpRequest request(String endpoint, Consumer<Json> body) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        request.setUrl(String.format(GameConfig.serverUrl, endpoint, GameConfig.versionCode, GameConfig.versionName,
                GameConfig.channelId, 0, 1));
        request.setHeader("uuid", DEVICE);
        request.setTimeOut(5000);
        StringWriter writer = new StringWriter();
        Json json = new Json(JsonWriter.OutputType.json);
        json.setWriter(writer);
        json.writeObjectStart();
        body.accept(json);
        json.writeObjectEnd();
        request.setContent(DesHexCodec.desEncryptToHex(writer.toString(), SessionInfo.getUserId()));
        return request;
    }

    static ActivityRecord act(ActionParams params, String[] outcome) throws InterruptedException {
        BlockingQueue<ActivityRecord> records = new ArrayBlockingQueue<>(1);
        ServerClient.ConnectCallback callback = new ServerClient.ConnectCallback() {
            public void onSuccess(ActivityRecord record) { outcome[0] = "success"; records.add(record); }
            public void onFailure(ActivityRecord record) { outcome[0] = "failure"; records.add(record); }
        };
        new ServerInstructions().post(request(ServerClient.ENDPOINT, json -> {
            json.writeValue("uuid", DEVICE, String.class);
            json.writeValue("userName", "hero", String.class);
            params.write(json);
        }), new ServerClient.RecordCallback(callback), false);
        return records.poll(10, TimeUnit.SECONDS);
    }

    static JsonValue call(String endpoint, Consumer<Json> body) throws InterruptedException {
        BlockingQueue<JsonValue> replies = new ArrayBlockingQueue<>(1);
        new ServerInstructions().post(request(endpoint, body), new RequestCallback() {
            public void cancelled() { }
            public void failed(Throwable t) { }
            public void onConnectionError(Net.HttpResponse response) { }
            public void onSuccess(Net.HttpResponse response, JsonValue jsonData) { replies.add(jsonData); }
            public void onData(Net.HttpResponse response, JsonValue jsonData) { replies.add(jsonData); }
            public void onInstructionsApplied(Net.HttpResponse response) { }
        }, false);
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void anApprovedActionBringsTheServerTime() throws Exception {
        String[] outcome = new String[1];
        ActionParams travel = new ActionParams(18);
        travel.paramInt1 = 3;
        ActivityRecord record = act(travel, outcome);

        assertEquals("success", outcome[0]);
        assertEquals(0, record.recordStatus);
        assertEquals(NOW, record.time);
        assertEquals(NOW, SessionInfo.getServerTime());

        ActivityRecord refused = act(new ActionParams(99), outcome);
        assertEquals("failure", outcome[0]);
        assertEquals(1, refused.recordStatus);
    }

    @Test
    void anOrderStaysUnpaidUntilThePaymentSideConfirmsIt() throws Exception {
        JsonValue order = call("prePay", json -> {
            json.writeValue("uuid", DEVICE);
            json.writeValue("price", 600);
            json.writeValue("payType", 1);
            json.writeValue("identify", "diamond_60", String.class);
        });
        assertEquals(0, order.getInt("code"));
        String outTradeNo = order.getString("outTradeNo");
        Consumer<Json> check = json -> {
            json.writeValue("uuid", DEVICE);
            json.writeValue("outTradeNo", outTradeNo);
            json.writeValue("payType", 1);
            json.writeValue("restore", false);
        };

        // PurchaseManager2/PaymentClient complete an order only on paySuccess 1; a missing value reads as 2
        assertEquals(2, call("payCheck", check).getInt("paySuccess", 2));
        assertEquals(2, call("iapCheck", check).getInt("paySuccess", 2));
        assertTrue(server.markPaid(outTradeNo));
        assertEquals(1, call("payCheck", check).getInt("paySuccess", 2));
    }
}
