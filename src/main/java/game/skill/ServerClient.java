package game.skill;

import app.artifact.ActionParams;
import app.artifact.ActivityRecord;
import app.assets.GameScreen;
import app.assets.PlatformBridge;
import app.assets.PlayerProfile;
import app.network.RequestCallback;
import app.network.ServerInstructions;
import app.network.SessionInfo;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import di.EventBus;
import di.ServiceLocator;

import java.io.StringWriter;

/**
 * Asks the game server to approve an action ("act N", {@link ActionParams}) and to give its
 * authoritative time. The reply is read into an {@link ActivityRecord}: recordStatus 0 means
 * approved. Without an answer the callback gets onFailure and the network tip is shown.
 */
public class ServerClient {

    /** Endpoint of the action requests under GameConfig.serverUrl. */
    public static final String ENDPOINT = "activity";

    /**
     * Each request reaches one of these once. onFailure gets either the server's nonzero
     * recordStatus or -1 when no record could be read.
     */
    public interface ConnectCallback {
        void onSuccess(ActivityRecord record);

        void onFailure(ActivityRecord record);
    }

    /** Builds the request of one action: its parameters plus uuid and userName, encrypted with the device id. */
    public Net.HttpRequest buildRequest(ActionParams params) {
        Net.HttpRequest request = GameUtil.createRequest(GameUtil.buildUrl(ENDPOINT));
        Json json = new Json(JsonWriter.OutputType.json);
        StringWriter writer = new StringWriter();
        json.setWriter(writer);
        // params.write runs between the object start and end, so its fields land in the same JSON
        // object as uuid and userName.
        json.writeObjectStart();
        json.writeValue("uuid", GameUtil.getDeviceId(), String.class);
        json.writeValue("userName", GameUtil.getUserName(), String.class);
        params.write(json);
        json.writeObjectEnd();
        // The device id goes in clear as a header, and the body below is encrypted with the same
        // PlayerProfile call.
        request.setHeader("uuid", PlayerProfile.getDeviceId());
        request.setContent(GameUtil.encrypt(writer.toString(), PlayerProfile.getDeviceId()));
        return request;
    }

    /**
     * showLoading is handed to post unchanged. A null callback is allowed: failures still show the
     * network tip and replies are dropped.
     */
    public void connectServer(ActionParams params, boolean showLoading, final ConnectCallback callback) {
        ServiceLocator.get().getInstance(ServerInstructions.class)
                .post(buildRequest(params), new RecordCallback(callback), showLoading);
    }

    /** Reads one reply; recordStatus 0 goes to onSuccess and sets the session's server time. */
    static void deliver(JsonValue reply, ConnectCallback callback) {
        ActivityRecord record = new ActivityRecord();
        // A reply without time is not read into the record and counts as a failure with status -1.
        if (!reply.has("time")) {
            record.recordStatus = -1;
            callback.onFailure(record);
            return;
        }
        record.read(new Json(), reply);
        if (record.recordStatus == 0) {
            // Only an approved reply moves the session's server time.
            SessionInfo.setServerTime(record.time);
            callback.onSuccess(record);
        } else {
            callback.onFailure(record);
        }
    }

    /** Reports a completed payment (order, amount, product) to the platform's analytics. */
    public void pay(String payload, int money, String identify) {
        // With no owner on the screen the report is skipped without error.
        PlatformBridge platform = platform();
        if (platform != null) {
            platform.logPurchase("pay", identify, money, "iap", payload);
        }
    }

    public void logEvent(String event, String key, String value) {
        PlatformBridge platform = platform();
        if (platform != null) {
            // Key and value are joined into one parameter, e.g. "level" and "3" become "level:3".
            platform.logEventWithParam(event, key + ":" + value);
        }
    }

    /**
     * Returns null while the game screen has no owner.
     */
    private PlatformBridge platform() {
        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        return screen.owner == null ? null : screen.owner.getPlatform();
    }

    /**
     * Turns each transport outcome into exactly one ConnectCallback call, or none when the
     * callback is null.
     */
    static class RecordCallback implements RequestCallback {
        private final ConnectCallback callback;

        RecordCallback(ConnectCallback callback) {
            this.callback = callback;
        }

        /**
         * Event 1031 is posted before onFailure and even without a callback, so the tip always
         * shows on a transport failure.
         */
        private void fail(String message) {
            ActivityRecord record = new ActivityRecord();
            record.recordStatus = -1;
            ServiceLocator.get().getInstance(EventBus.class)
                    .post(1031, GameUtil.formatText("tip_network_exception", message));
            if (callback != null) {
                callback.onFailure(record);
            }
        }

        @Override
        public void cancelled() {
            fail("cancelled");
        }

        @Override
        public void failed(Throwable t) {
            fail(t.getMessage());
        }

        @Override
        public void onConnectionError(Net.HttpResponse response) {
            // The tip then shows the HTTP status code, e.g. "503".
            fail(String.valueOf(response.getStatus().getStatusCode()));
        }

        @Override
        public void onSuccess(Net.HttpResponse response, JsonValue jsonData) {
            if (callback != null) {
                deliver(jsonData, callback);
            }
        }

        @Override
        public void onData(Net.HttpResponse response, JsonValue jsonData) {
            if (callback != null) {
                deliver(jsonData, callback);
            }
        }

        @Override
        public void onInstructionsApplied(Net.HttpResponse response) {
            // The server answered with instructions (locks, messages) in place of a record.
            if (callback != null) {
                // Status -1 like a transport failure, but no network tip is posted.
                ActivityRecord record = new ActivityRecord();
                record.recordStatus = -1;
                callback.onFailure(record);
            }
        }
    }
}
