/*
 * Reacts to custom Spine animation events for the scene's owning entity. When that entity's render
 * state is paused, it clears the pause and posts a MessageEvent to the stage's event dispatch
 * system. An event int of 1 becomes message 7, and any other value becomes message 75 with the int
 * in arg2. Both messages carry the track index, the owner entity and the animation name.
 */
package app.support;

import app.assets.GameBindings;
import app.battle.MessageEvent;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.EventDispatchSystem;
import app.skeleton.AnimationData;
import com.esotericsoftware.spine.Event;
import game.state.RenderState;

public class TapActionListener implements AnimationData.TrackListener {
    EventDispatchSystem dispatcher;

    public TapActionListener(Stage2 stage) {
        // Looked up once, so the system must already be registered on the stage when this listener
        // is built.
        this.dispatcher = stage.get(EventDispatchSystem.class);
    }

    @Override
    public void onStart(AnimationData.TrackEntry track, AnimationData scene) {
    }

    @Override
    public void onEnd(AnimationData.TrackEntry track, AnimationData scene) {
    }

    @Override
    public void onComplete(AnimationData.TrackEntry track, AnimationData scene) {
    }

    @Override
    public void onInterrupt(AnimationData.TrackEntry track, AnimationData scene) {
    }

    @Override
    public void onEvent(AnimationData.TrackEntry track, Event event, AnimationData scene) {
        Entity owner = scene.getEntity();
        if (owner == null) {
            return;
        }
        RenderState renderState = GameBindings.shipDefs.get(owner);
        if (!renderState.paused) {
            return;
        }
        // The flag is cleared before posting, so only the first event after a pause is forwarded;
        // later events return early until something pauses the entity again.
        renderState.paused = false;
        int type = event.getInt();
        MessageEvent message;
        if (type != 1) {
            message = MessageEvent.create(75);
            message.arg1 = track.getTrackIndex();
            message.arg2 = event.getInt();
            message.obj1 = owner;
            message.obj2 = track.getAnimation().getName();
            dispatcher.post(message);
        } else {
            message = MessageEvent.create(7);
            message.arg1 = track.getTrackIndex();
            message.obj1 = owner;
            message.obj2 = track.getAnimation().getName();
            dispatcher.post(message);
        }
    }

    @Override
    public void onDispose(AnimationData.TrackEntry track, AnimationData scene) {
    }
}
