/*
 * Pooled event whose payload is the entity held in message.
 */
package app.core.looper;

import ecs.Entity;
import app.ecs.event.PooledEvent;

public class MessageTask extends PooledEvent {

    public Entity message;

    @Override
    protected void clear() {

    }
}
