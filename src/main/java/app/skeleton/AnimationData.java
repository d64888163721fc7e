package app.skeleton;

import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;

import ecs.Entity;

/**
 * A spine AnimationState that knows the entity it animates. Its TrackListeners get the state as
 * well as the track, so one listener can serve every entity.
 */
public class AnimationData extends AnimationState {

	/** Callbacks of spine's AnimationStateListener, each with the state that raised it. */
	public interface TrackListener {
		void onStart(TrackEntry track, AnimationData scene);

		void onInterrupt(TrackEntry track, AnimationData scene);

		void onEnd(TrackEntry track, AnimationData scene);

		void onDispose(TrackEntry track, AnimationData scene);

		void onComplete(TrackEntry track, AnimationData scene);

		void onEvent(TrackEntry track, Event event, AnimationData scene);
	}

	/**
	 * One bridge per TrackListener, so removeListener can find the spine listener that was
	 * registered for it.
	 */
	private final ObjectMap<TrackListener, AnimationStateListener> bridges = new ObjectMap<TrackListener, AnimationStateListener>();
	private Entity entity;

	public AnimationData() {
	}

	public AnimationData(AnimationStateData data) {
		super(data);
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	/** Adding a listener that is already added does nothing. */
	public void addListener(final TrackListener listener) {
		if (listener == null) throw new IllegalArgumentException("listener cannot be null.");
		// Without this a second add would register a second bridge and every callback would fire
		// twice.
		if (bridges.containsKey(listener)) return;
		AnimationStateListener bridge = new AnimationStateListener() {
			public void start(TrackEntry entry) {
				// Passes this state, so a shared listener can reach the entity through
				// getEntity().
				listener.onStart(entry, AnimationData.this);
			}

			public void interrupt(TrackEntry entry) {
				listener.onInterrupt(entry, AnimationData.this);
			}

			public void end(TrackEntry entry) {
				listener.onEnd(entry, AnimationData.this);
			}

			public void dispose(TrackEntry entry) {
				listener.onDispose(entry, AnimationData.this);
			}

			public void complete(TrackEntry entry) {
				listener.onComplete(entry, AnimationData.this);
			}

			public void event(TrackEntry entry, Event event) {
				listener.onEvent(entry, event, AnimationData.this);
			}
		};
		bridges.put(listener, bridge);
		// Overload resolution picks spine's addListener(AnimationStateListener), not this method.
		addListener(bridge);
	}

	public void removeListener(TrackListener listener) {
		AnimationStateListener bridge = bridges.remove(listener);
		// A listener that was never added is ignored.
		if (bridge != null) removeListener(bridge);
	}

	@Override
	public void clearListeners() {
		// super drops the bridges from spine, and clearing the map lets the same TrackListeners be
		// added again.
		super.clearListeners();
		bridges.clear();
	}
}
