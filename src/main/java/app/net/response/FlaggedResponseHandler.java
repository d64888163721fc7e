/*
 * Response handler that changes the flags for one dialog id and then posts an event with no
 * payload to the event bus.
 */
package app.net.response;

import app.network.FlagSet;
import app.network.InstructionParams;

import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.Net;

public class FlaggedResponseHandler implements ResponseHandler {

    private final int dialogId;
    private final boolean persistent;

    public FlaggedResponseHandler(int dialogId, boolean persistent) {
        this.dialogId = dialogId;
        this.persistent = persistent;
    }

    @Override
    public boolean handle(Net.HttpResponse response, InstructionParams instructionParams) {
        // A persistent handler removes the dialog's flags and any other adds them. In both cases
        // handle returns false after posting the event.
        if (persistent)
            FlagSet.removeFlags(dialogId);
        else
            FlagSet.addFlags(dialogId);

        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.post(9999, null);
        return false;
    }
}
