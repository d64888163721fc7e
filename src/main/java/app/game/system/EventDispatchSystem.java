/*
 * Routes pooled events to one handler per event class. An event is either dispatched at once on
 * the caller's thread, or posted to a synchronized queue that processEvents drains in order during
 * the system's step. After delivery, and also when no handler is registered, each event is freed
 * back to its pool, so callers must not use an event after handing it over. Handlers get the stage
 * through onMessage, either in init or at registration if the stage is already set.
 */
package app.game.system;

import app.core.looper.MessageSink;

import ecs.systems.EventSystem;
import app.ecs.event.PooledEvent;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;

import java.util.ArrayList;

public class EventDispatchSystem extends EventSystem {
    /**
     * Lookup uses the event's exact class, so a handler registered for a superclass never receives
     * subclass events. Registering again for the same class replaces the earlier handler.
     */
    private ObjectMap<Class<? extends PooledEvent>, MessageSink<? extends PooledEvent>> handlers = new ObjectMap<Class<? extends PooledEvent>, MessageSink<? extends PooledEvent>>();
    private ArrayList<PooledEvent> pendingEvents = new ArrayList<PooledEvent>();


    public void registerHandler(Class<? extends PooledEvent> on,
            MessageSink<? extends PooledEvent> handler) {

        handlers.put(on, handler);
        // Handlers registered before the stage exists are given it later by init.
        if (stage != null)
            handler.onMessage(stage);
    }

    public <T extends PooledEvent> void dispatch(final T event) {

        MessageSink h = handlers.get(event.getClass());
        if (h != null) {
            // A failing handler is reported and rethrown unchecked, but the finally block still
            // returns the event to its pool.
            try {
                h.deliver(event, stage);
            } catch (Exception e) {
                System.err.println("error on event=" + event);
                throw new RuntimeException(e);
            } finally {
                Pools.free(event) ;
            }
        } else {
            Pools.free(event) ;
        }
    }

    @Override
    public void init() {
        for (MessageSink sink : handlers.values())
            sink.onMessage(stage);
    }

    @Override
    protected void processEvents()  {

        // The lock is held only while taking the head of the queue, so handlers run unlocked. They
        // may post more events, which this same loop picks up before it returns.
        while(true) {
            PooledEvent event;
            synchronized (pendingEvents) {
                if (pendingEvents.isEmpty())
                    break;
                event = pendingEvents.remove(0);
            }
            dispatch(event);
        }
    }

    /** Whether posted events wait for the next step. */
    public boolean hasPending() {
        synchronized (pendingEvents) {
            return !pendingEvents.isEmpty();
        }
    }

    /** Drops the posted events that were not dispatched yet; they go back to their pool. */
    public void clear() {
        synchronized (pendingEvents) {
            for (PooledEvent event : pendingEvents)
                Pools.free(event);
            pendingEvents.clear();
        }
    }

    public <T extends PooledEvent> void post(T event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
            // Passing 1000 waiting events only prints a warning; the event stays queued.
            if(pendingEvents.size() > 1000) {
                System.err.println("pending DispatchEvent size="+pendingEvents.size()+" there mightbe something wrong..");
            }
        }
    }

}
