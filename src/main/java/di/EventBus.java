package di;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

/**
 * Application-wide events by integer id (1002 splash done, 1003 loading done, 1031 toast, ...).
 *
 * <p>Events may be posted from the network and time threads, so they are always delivered to the
 * listeners on the GL thread, in the order they were posted.
 */
public class EventBus {

	/** Receives every event posted on the bus. */
	public interface Listener {
		/**
		 * Runs on the GL thread once Gdx.app exists; before that it runs on the posting thread.
		 */
		void onEvent(int id, Object payload);

		/** An object posted without an id: a finished transition posts the scene it brought in. */
		default void onEvent(Object payload) {
		}
	}

	private final Array<Listener> listeners = new Array<Listener>();
	private Stage stage;

	public void subscribe(Listener listener) {
		synchronized (listeners) {
			// Compared by identity, so subscribing the same listener twice still delivers each
			// event once.
			if (!listeners.contains(listener, true)) {
				listeners.add(listener);
			}
		}
	}

	/** Subscribes {@code object} if it listens for events; other objects receive nothing. */
	public void register(Object object) {
		if (object instanceof Listener) {
			subscribe((Listener) object);
		}
	}

	public void post(final int id, final Object payload) {
		// Capturing id and payload in the runnable keeps the values as posted, even though
		// delivery happens later.
		deliver(new Runnable() {
			@Override
			public void run() {
				// The list is copied at delivery, so listeners may subscribe during onEvent. New
				// ones get only later events.
				for (Listener listener : snapshot()) {
					listener.onEvent(id, payload);
				}
			}
		});
	}

	public void post(final Object payload) {
		deliver(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : snapshot()) {
					listener.onEvent(payload);
				}
			}
		});
	}

	/**
	 * send, fire, postEvent, dispatch and dispatchWithCallback all just call post. None of them
	 * takes a callback.
	 */
	public void send(int id, Object payload) {
		post(id, payload);
	}

	public void fire(int id, Object payload) {
		post(id, payload);
	}

	public void postEvent(int id, Object payload) {
		post(id, payload);
	}

	public void dispatch(int id, Object payload) {
		post(id, payload);
	}

	public void dispatchWithCallback(int id, Object payload) {
		post(id, payload);
	}

	/** The stage currently shown; dialogs look for the top-most open dialog on it. */
	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	private Listener[] snapshot() {
		synchronized (listeners) {
			// A copy taken under the lock, so iteration needs no lock and cannot see a concurrent
			// add.
			return listeners.toArray(Listener.class);
		}
	}

	private void deliver(Runnable delivery) {
		if (Gdx.app != null) {
			// Queued runnables run in posting order on the GL thread, which keeps events in order.
			Gdx.app.postRunnable(delivery);
		} else {
			// Without an app, as in tests or before start-up, delivery happens synchronously on
			// the caller.
			delivery.run();
		}
	}
}
