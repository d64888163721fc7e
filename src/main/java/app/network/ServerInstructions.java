/*
 * Sends HTTP requests on a new thread and handles the replies on the render thread through
 * Gdx.app.postRunnable. post may dispatch a loading event before the request starts. sendRequest
 * sends cancels, failures and status -1 straight to the callback. handleResponse parses the body,
 * branches on scc, checks the signature over the data plus the session id, decrypts with the user
 * id, and runs named instructions through the handlers map. SessionInfo must hold the session and
 * user ids before an encrypted reply arrives.
 */
package app.network;

import di.EventBus;
import di.ServiceLocator;
import app.net.response.FlaggedResponseHandler;
import app.net.response.MessageResponseHandler;
import app.net.response.PassThroughResponseHandler;
import app.game.main.network.response.QuitResponseHandler;
import app.net.response.ResponseHandler;
import app.util.DesHexCodec;
import app.game.main.util.Signer;
import app.util.StringUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class ServerInstructions implements Instruction {

    /**
     * 对于server返回的值如何处理
     */
    ObjectMap<String, ResponseHandler> handlers = new ObjectMap<String, ResponseHandler>();

    /**
     * Flag handlers take a bit and a boolean, and each pair of names shares one bit with opposite
     * booleans, e.g. lockGame and unlockGame both use 64. Message handlers take an event code.
     */
    public ServerInstructions() {
        // 1 表示限制模式下的flags
        handlers.put("startRestrictMode", new FlaggedResponseHandler(1, false));
        handlers.put("removeRestrictMode", new FlaggedResponseHandler(1, true));

        handlers.put("startIgnoreSave", new FlaggedResponseHandler(2, false));
        handlers.put("removeIgnoreSave", new FlaggedResponseHandler(2, true));
        handlers.put("requireLoginValidate", new FlaggedResponseHandler(
                4, false));
        handlers.put("removeLoginValidate", new FlaggedResponseHandler(
                4, true));
        handlers.put("requireCheckSchedule", new FlaggedResponseHandler(
                8, false));
        handlers.put("removeCheckSchedule", new FlaggedResponseHandler(
                8, true));
        handlers.put("requireCheckPlugin", new FlaggedResponseHandler(
                16, false));
        handlers.put("removeCheckPlugin", new FlaggedResponseHandler(
                16, true));

        handlers.put("disableIAP", new FlaggedResponseHandler(
                32, false));
        handlers.put("enableIAP", new FlaggedResponseHandler(
                32, true));
        handlers.put("lockGame", new FlaggedResponseHandler(64,
                false));
        handlers.put("unlockGame", new FlaggedResponseHandler(64,
                true));

        handlers.put("enableEncrypt",
                new FlaggedResponseHandler(128, false));
        handlers.put("disableEncrypt",
                new FlaggedResponseHandler(128, true));

        // intercept uses a pass-through handler rather than a flag or a message code.
        handlers.put("intercept", new PassThroughResponseHandler());

        handlers.put("addCoin", new MessageResponseHandler(
                10010));
        handlers.put("showMessage", new MessageResponseHandler(
                10001));
        handlers.put("setNote", new MessageResponseHandler(
                10002));
        handlers.put("clearData", new MessageResponseHandler(
                10008));
        handlers.put("setCoin", new MessageResponseHandler(
                10009));

        handlers.put("showToast", new MessageResponseHandler(
                10013));

        handlers.put("replaceSavefile", new MessageResponseHandler(
                10018));

        handlers.put("checkServerPlugin", new MessageResponseHandler(
                10027));
        handlers.put("clearServerPlugin", new MessageResponseHandler(
                10028));

        handlers.put("lockVarifyCheat",
                new MessageResponseHandler(10058));
        handlers.put("unlockVarifyCheat",
                new MessageResponseHandler(10057));

        // quit has its own handler type.
        handlers.put("quit", new QuitResponseHandler());

        handlers.put("clearMaybeCheatFlag", new MessageResponseHandler(
                10026));

        handlers.put("requireBattleSync", new FlaggedResponseHandler(
                2048, false));
        handlers.put("clearBattleSync", new FlaggedResponseHandler(
                2048, true));

        handlers.put("clearTimeOutTick", new MessageResponseHandler(
                10061));

        handlers.put("newVersionAvailable", new MessageResponseHandler(
                10062));

        handlers.put("runDX", new MessageResponseHandler(
                10063));

        handlers.put("serverIAP", new MessageResponseHandler(
                10064));

        handlers.put("collectEnv", new MessageResponseHandler(
                10065));

        handlers.put("syncGameData", new MessageResponseHandler(
                10066));
    }

    /**
     * When true, the request content, URL, raw result and decrypted JSON are printed to stdout.
     */
    public static boolean logEnabled = true;

    public void post(final HttpRequest request,
                     final RequestCallback callback, final boolean showLoading) {
        // This event is dispatched on the caller's thread. When showLoading is true, every
        // runnable posted by sendRequest dispatches 10055 before its own work.
        if (showLoading) {
            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
            eventBus.dispatch(10054, null);
        }
        if (logEnabled) {
            System.out.println("post:" + request.getContent());
            System.out.println("to:" + request.getUrl());
        }
        // Starts one new thread per request, and sendHttpRequest is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, showLoading, callback);
            }
        }).start();

    }

    private void sendRequest(final HttpRequest request,
                             final boolean showLoading, final RequestCallback callback) {
        // Each listener method posts its work with postRunnable, so callbacks and event bus calls
        // run on the render thread.
        Gdx.net.sendHttpRequest(request, new HttpResponseListener() {
            @Override
            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        if (showLoading) {
                            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
                            eventBus.dispatch(
                                    10055, null);
                        }
                        if (callback != null) {
                            callback.cancelled();
                        }
                    }
                });
            }

            @Override
            public void failed(final Throwable t) {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        if (showLoading) {
                            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
                            eventBus.dispatch(
                                    10055, null);
                        }
                        if (callback != null) {
                            callback.failed(t);
                        }
                    }
                });
            }

            @Override
            public void handleHttpResponse(final HttpResponse response) {
                // The body is read on the network thread and captured in the runnable.
                final String resultStr = response.getResultAsString();
                if (logEnabled) {
                    System.out.println("result=" + resultStr);

                }
                // Status -1 is treated as a connection error. The body is not parsed and
                // handleResponse is skipped.
                if (response.getStatus().getStatusCode() == -1) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            if (showLoading) {
                                EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
                                eventBus.dispatch(
                                        10055, null);
                            }
                            if (callback != null) {
                                callback.onConnectionError(response);
                            }
                        }

                    });
                    return;
                }
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        if (showLoading) {
                            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
                            eventBus.dispatch(
                                    10055, null);
                        }

                        // Exceptions from handleResponse are printed and swallowed, such as a
                        // missing key or a failed decrypt. In those cases the callback may never
                        // be called.
                        try {
                            handleResponse(response, resultStr, callback);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }
        });

    }

    private void handleResponse(HttpResponse response, String resultStr,
                                RequestCallback callback) {
        JsonReader jr = new JsonReader();
        JsonValue jsonData;
        try {
            jsonData = jr.parse(resultStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonData = null;
        }
        // An unparseable or empty body raises an error event with a fixed message and never calls
        // the callback.
        if (jsonData == null) {
            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);
            eventBus.dispatch(
                    10056, "Server error 500!");
            return;
        }
        // getInt without a default throws if scc is missing, and the try around handleResponse
        // catches it.
        int scc = jsonData.getInt("scc");
        if (logEnabled) {
            System.out.println("scc=" + scc);

        }

        // scc 1 hands the raw JSON to onSuccess with no signature check or decryption.
        if (scc == 1) {
            if (callback != null) {
                callback.onSuccess(response, jsonData);
            }
            return;
        }
        // scc 2 only raises an error event. The callback is not called.
        if (scc == 2) {
            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);

            eventBus.dispatch(
                    10056,
                    "Trasnfer error..... scc=2");
            return;
        }

        // Any other scc must carry data and sign. The reply is accepted only if Signer.sign(data +
        // session id) equals sign.
        String data = jsonData.getString("data");
        String sign = jsonData.getString("sign");
        if (!Signer.sign(data + SessionInfo.getSessionId()).equals(sign)) {
            EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);

            eventBus.dispatch(
                    10056, "Trasnfer error.....");
            return;
        }

        // The hex data is decrypted with the user id as the key, and the plaintext is parsed again
        // as JSON.
        String decryted = DesHexCodec.desDecryptFromHex(data,
                SessionInfo.getUserId());
        jsonData = jr.parse(decryted);
        if (logEnabled) {
            System.out.println(jsonData);

        }
        int code = jsonData.getInt("code");
        // A non-zero code raises an error event only when the message is non-blank. Either way the
        // callback is not called.
        if (code != 0) {
            String message = jsonData.getString("message", "");
            if (!StringUtils.isBlank(message)) {
                EventBus eventBus = ServiceLocator.getInjector().getInstance(EventBus.class);

                eventBus.dispatch(
                        10056, message);
            }
            return;
        } else {
            // Server time is stored before any instruction runs, so handlers see the updated
            // value.
            SessionInfo.setServerTime(jsonData.getLong("time"));
            Json json = new Json();
            JsonValue instructions = jsonData.get("instructions");
            if (instructions == null) {
                if (callback != null) {
                    callback.onData(response, jsonData);
                }
                return;
            }
            boolean withInstructions = false;
            // Each element is read into InstructionParams and passed to its handler, and the
            // handler's boolean results are ORed together. For example, with [lockGame, unknownX],
            // only lockGame runs and unknownX is skipped.
            for (int i = 0; i < instructions.size; ++i) {
                JsonValue instruction = instructions.get(i);
                String name = instruction.getString("instruction");
                ResponseHandler handler = handlers.get(name);
                if (handler != null) {
                    withInstructions |= handler.handle(response,
                            json.readValue(InstructionParams.class,
                                    instruction));
                }
            }
            // If any handler returned true, onInstructionsApplied replaces onData.
            if (callback != null) {
                if (withInstructions) {
                    callback.onInstructionsApplied(response);
                } else {
                    callback.onData(response, jsonData);
                }
            }
        }

    }
}
