package app.support;

import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.ecs.Entity;
import app.ecs.Stage2;
import app.game.system.EventDispatchSystem;
import app.skeleton.AnimationData;
import app.skeleton.SkeletonEvent;
import game.state.RenderState;

public class TapActionListener implements AnimationData.TrackListener {
    EventDispatchSystem dispatcher;

    public TapActionListener(Stage2 stage) {
        this.dispatcher = stage.get(EventDispatchSystem.class);
    }

    @Override
    public void onStart(AnimationData.AnimationTrack track, AnimationData scene) {
    }

    @Override
    public void onEnd(AnimationData.AnimationTrack track, AnimationData scene) {
    }

    @Override
    public void onComplete(AnimationData.AnimationTrack track, AnimationData scene) {
    }

    @Override
    public void onInterrupt(AnimationData.AnimationTrack track, AnimationData scene) {
    }

    @Override
    public void onEvent(AnimationData.AnimationTrack track, SkeletonEvent event, AnimationData scene) {
        Entity owner = scene.getEntity();
        if (owner == null) {
            return;
        }
        // Assumes every entity with a scene has a RenderState; a missing one throws here.
        RenderState renderState = GameBindings.shipDefs.get(owner);
        if (!renderState.paused) {
            return;
        }
        renderState.paused = false;
        int type = event.getType();
        MessageEvent message;
        // Type 1 posts message 7 without arg2; every other type posts message 75 carrying the
        // event type in arg2. Both carry the track index, owner and animation name.
        if (type != 1) {
            message = MessageEvent.create(75);
            message.arg1 = track.getIndex();
            message.arg2 = event.getType();
            message.obj1 = owner;
            message.obj2 = track.getAnimation().getName();
            dispatcher.post(message);
        } else {
            message = MessageEvent.create(7);
            message.arg1 = track.getIndex();
            message.obj1 = owner;
            message.obj2 = track.getAnimation().getName();
            dispatcher.post(message);
        }
    }

    @Override
    public void onDispose(AnimationData.AnimationTrack track, AnimationData scene) {
    }
}
