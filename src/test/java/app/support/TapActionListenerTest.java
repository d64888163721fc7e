/*
 * Checks that a TapActionListener on a skeleton's animation state turns the spine event of an
 * attack animation into MessageEvents for the battle. Each test builds a stage whose dispatcher
 * records every delivered MessageEvent in received. It then builds an attacker whose only
 * animation fires one event at 0.1 s with a chosen int value. Finally it steps the stage past that
 * moment and inspects what was recorded.
 */
package app.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.assets.GameBindings;
import app.battle.MessageEvent;
import app.battle2.MoveSystem;
import app.components.OffsetComponent;
import app.core.looper.MessageSink;
import app.game.system.EventDispatchSystem;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import ecs.Entity;
import ecs.Stage2;
import game.state.RenderState;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A unit's attack animation tells the battle when its blow lands, through its spine events. */
class TapActionListenerTest {

    /** message id, track, owner and animation name of every MessageEvent the battle received. */
    private final List<Object[]> received = new ArrayList<>();

    private Stage2 stage() {
        Stage2 stage = new Stage2();
        EventDispatchSystem dispatcher = new EventDispatchSystem();
        dispatcher.registerHandler(MessageEvent.class, new MessageSink<MessageEvent>() {
            public void onMessage(Stage2 s) {
            }

            public void deliver(MessageEvent m, Stage2 s) {
                // The order of the fields fixes the indexes the tests read: [0] message, [1] arg1,
                // [2] arg2, [3] obj1, [4] obj2.
                received.add(new Object[] {m.message, m.arg1, m.arg2, m.obj1, m.obj2});
            }
        });
        stage.addSystem(dispatcher);
        stage.addSystem(new MoveSystem());
        stage.init();
        GameBindings.initialize(stage);
        return stage;
    }

    /** An attacker as HeroRepository.setupSkeleton wires it, playing attack1 whose event fires at 0.1 s. */
    private static RenderState attacker(Stage2 stage, Entity e, int eventValue) {
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        EventData hit = new EventData("hit");
        data.getEvents().add(hit);
        // The event sits at 0.1 s of a 0.5 s animation, so a few update steps reach it. Its int
        // value picks the message: 1 gives 7 and 3 gives 75, in the tests below.
        Event event = new Event(0.1f, hit);
        event.setInt(eventValue);
        // A timeline of one frame, and frame 0 holds the event.
        Animation.EventTimeline timeline = new Animation.EventTimeline(1);
        timeline.setFrame(0, event);
        Array<Animation.Timeline> timelines = new Array<>();
        timelines.add(timeline);
        data.getAnimations().add(new Animation("attack1", timelines, 0.5f));

        e.add(stage.createComponent(OffsetComponent.class));
        RenderState render = stage.createComponent(RenderState.class);
        render.animation = new Skeleton(data);
        render.animationState.setData(new AnimationStateData(data));
        // Ties the animation state to the entity, which the tests expect back as obj1 of the
        // posted message.
        render.animationState.setEntity(e);
        render.animationState.addListener(new TapActionListener(stage));
        e.add(render);
        e.refresh();
        render.playAnimation(0, "attack1", false);
        return render;
    }

    private static void run(Stage2 stage, float seconds) {
        // For 0.3 s this takes about six steps of 0.05 s, each followed by a flush, enough to pass
        // the event at 0.1 s.
        for (float t = 0; t < seconds; t += 0.05f) {
            stage.update(0.05f);
            stage.flush();
        }
    }

    @Test
    void theHitEventOfAWaitingAttackerPostsMessage7Once() {
        Stage2 stage = stage();
        Entity unit = stage.createEntity();
        RenderState render = attacker(stage, unit, 1);
        // Paused before running; the test then expects the hit event to have cleared the pause.
        render.paused = true;

        run(stage, 0.3f);

        assertEquals(1, received.size());
        Object[] m = received.get(0);
        assertEquals(7, m[0]);
        assertEquals(0L, m[1]);
        assertSame(unit, m[3]);
        assertEquals("attack1", m[4]);
        assertFalse(render.paused);

        // Playing attack1 again and running adds no message, so message 7 is posted only once for
        // this attacker.
        render.playAnimation(0, "attack1", false);
        run(stage, 0.3f);
        assertEquals(1, received.size());
    }

    @Test
    void otherEventValuesPostMessage75CarryingTheValue() {
        Stage2 stage = stage();
        Entity unit = stage.createEntity();
        // Value 3 leads to message 75, with the value carried in arg2 at index 2.
        attacker(stage, unit, 3).paused = true;

        run(stage, 0.3f);

        assertEquals(1, received.size());
        assertEquals(75, received.get(0)[0]);
        assertEquals(3, received.get(0)[2]);
        assertTrue(received.get(0)[3] == unit);
    }
}
