/*
 * Turns request outcomes into event-bus notifications. A connection error posts event 1031 with
 * the localized timeout text, and a thrown failure posts 1031 with the exception message formatted
 * into a network tip. onData posts 10067 with no payload. Success and cancellation do nothing, and
 * onInstructionsApplied only prints to standard out.
 */
package app.support;

import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import app.network.RequestCallback;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonValue;

public class HttpListener implements RequestCallback {
    public HttpListener() {
    }

    @Override
    public void onSuccess(Net.HttpResponse response, JsonValue data) {
    }

    @Override
    public void cancelled() {
    }

    @Override
    public void onConnectionError(Net.HttpResponse response) {
        ServiceLocator.instance()
                .getInstance(EventBus.class)
                .post(1031, GameUtil.getText("text_http_timeout"));
    }

    @Override
    public void onInstructionsApplied(Net.HttpResponse response) {
        System.out.println("intercept..");
    }

    @Override
    public void failed(Throwable error) {
        ServiceLocator.instance()
                .getInstance(EventBus.class)
                .post(1031, GameUtil.formatText("tip_network_exception", error.getMessage()));
    }

    @Override
    public void onData(Net.HttpResponse response, JsonValue data) {
        System.err.println("keyChanged..");
        ServiceLocator.instance()
                .getInstance(EventBus.class)
                .post(10067, null);
    }
}
