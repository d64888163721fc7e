/*
 * Response handler that ignores the HTTP response, posts the instruction parameters to the event
 * bus under the message id given at construction, and returns false.
 */
package app.net.response;

import app.network.InstructionParams;

import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.Net;

public class MessageResponseHandler implements ResponseHandler {

    private final int messageId;

    public MessageResponseHandler(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean handle(Net.HttpResponse response, InstructionParams params) {
        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.post(messageId, params);
        return false;
    }
}
