package app.net.response;

import app.network.InstructionParams;

import com.badlogic.gdx.Net;

/**
 * Response handler that accepts every response without further handling.
 */
public class PassThroughResponseHandler implements ResponseHandler {

    /**
     * Always returns true, which the other handlers never do.
     */
    @Override
    public boolean handle(Net.HttpResponse response, InstructionParams params) {
        return true;
    }
}
