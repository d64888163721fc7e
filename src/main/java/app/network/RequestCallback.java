/*
 * Callbacks that ServerInstructions runs on the render thread, one for each outcome: cancel,
 * failure, connection error, unsigned success, plain data, or applied instructions.
 */
package app.network;

import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.utils.JsonValue;

/**
 * server callback
 */
public interface RequestCallback {
    public void cancelled();

    public void failed(Throwable t);

    public void onConnectionError(HttpResponse response);

    public void onSuccess(HttpResponse response, JsonValue jsonData);

    public void onData(HttpResponse response, JsonValue jsonData);

    public void onInstructionsApplied(HttpResponse response);
}
