package app.game.main.network.response;

import app.net.response.ResponseHandler;
import app.network.InstructionParams;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

/**
 * The server's "quit" instruction: the game closes on the GL thread.
 */
public class QuitResponseHandler implements ResponseHandler {

    @Override
    public boolean handle(Net.HttpResponse response, InstructionParams params) {
        // The handler may run off the GL thread, so exit is posted there rather than called here.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.exit();
            }
        });
        // Like the other instruction handlers, the reply is not consumed here.
        return false;
    }
}
