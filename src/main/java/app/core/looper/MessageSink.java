package app.core.looper;

import ecs.Stage2;

/**
 * A receiver of typed messages that is driven by the stage.
 */
public interface MessageSink<T> {

    /**
     * Perform internal handling, where one arrives.
     *
     * @param stage world stage.
     */
    void onMessage(Stage2 stage);

    /**
     * Deliver a message to the sink.
     * @param message payload message.
     * @param stage world stage.
     */
    void deliver(T message, Stage2 stage);
}
