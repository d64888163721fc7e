package ecs.systems;

import app.ecs.event.PooledEvent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import ecs.event.hook.EngineHook;

/**
 * A system that delivers pooled events. dispatch() handles an event at once; post() and its
 * aliases queue it for processEvents(), which runs once in each step.
 */
public class EventSystem extends EntitySystem {

    private final Array<PooledEvent> queued = new Array<PooledEvent>();
    private final Array<EngineHook> hooks = new Array<EngineHook>();

    public EventSystem() {
        super();
    }

    @Override
    protected void processSystem() {
        // Events are handled once per step, before any per-entity work.
        processEvents();
    }

    /** Dispatches the queued events. */
    protected void processEvents() {
        // First in, first out; events posted while dispatching are handled in the same call, since
        // the loop runs until the queue is empty.
        while (queued.size > 0)
            dispatch(queued.removeIndex(0));
    }

    /** Handles the event now; this base has no handler and only returns it to its pool. */
    public <T extends PooledEvent> void dispatch(T event) {
        // An override that handles events must return them to their pool itself; the event must
        // not be used afterwards.
        Pools.free(event);
    }

    /** Queues the event for the next processEvents(). */
    public <T extends PooledEvent> void post(T event) {
        queued.add(event);
    }

    public <T extends PooledEvent> void queue(T event) {
        post(event);
    }

    public <T extends PooledEvent> void enqueue(T event) {
        post(event);
    }

    public <T extends PooledEvent> void queueEvent(T event) {
        post(event);
    }

    public <T extends PooledEvent> void send(T event) {
        post(event);
    }

    /** Handles the queued events now. */
    public void flush() {
        processEvents();
    }

    public void add(EngineHook hook) {
        hooks.add(hook);
    }

    public void remove(EngineHook hook) {
        // Removes by identity, and only the first occurrence of the hook.
        hooks.removeValue(hook, true);
    }
}
