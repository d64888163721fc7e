package app.net.response;

import app.network.InstructionParams;

import com.badlogic.gdx.Net;

/**
 * Handles one server response together with the parameters that were sent with the request.
 */
public interface ResponseHandler {

    /**
     * Handle server response.
     *
     * @param response network response.
     * @param params instruction parameters passed along with the response.
     * @return the handling result.
     */
    boolean handle(Net.HttpResponse response, InstructionParams params);
}
