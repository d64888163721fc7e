/*
 * Runs Stage2 with one real system or manager per test and checks when entity changes take effect:
 * component edits and deletions apply at flush, not when they are asked for. Each test registers
 * its systems before init, creates and refreshes entities through the stage, then advances time
 * with step.
 */
package ecs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.battle2.EventQueueSystem;
import app.components.ArmorComponent;
import app.components.BoundingBox;
import app.components.FloatTriple;
import app.game.system.MovementSystem;
import app.game.system.TimerSystem;
import app.support.RateLimiter;
import di.ServiceLocator;
import ecs.managers.GroupSet;
import ecs.managers.TextureRef;
import ecs.utils.EntityArray;

/** Drives a Stage2 through steps with the game's own systems, as GameScreen does. */
class Stage2Test {

    private static void step(Stage2 stage, float dt) {
        stage.update(dt);
        stage.flush();
    }

    private static Entity mover(Stage2 stage, float speed) {
        Entity e = stage.createEntity();
        BoundingBox box = stage.createComponent(BoundingBox.class);
        // originX carries the speed: at 10 with a 0.1 s step, the test expects x to grow by 1.
        box.originX = speed;
        e.add(box);
        e.add(stage.createComponent(FloatTriple.class));
        e.refresh();
        return e;
    }

    @Test
    void iteratingSystemProcessesMatchingEntitiesUntilTheirDeletionIsFlushed() {
        Stage2 stage = new Stage2();
        MovementSystem movement = new MovementSystem();
        stage.addSystem(movement);
        stage.init();
        Entity a = mover(stage, 10f);
        Entity b = mover(stage, 10f);
        Entity still = stage.createEntity();
        FloatTriple stillPos = stage.createComponent(FloatTriple.class);
        still.add(stillPos);
        still.refresh();
        FloatTriple posB = b.getComponent(FloatTriple.class);

        step(stage, 0.1f);
        // still lacks a BoundingBox, so only the two movers match and its x stays 0.
        assertEquals(2, movement.getEntities().size());
        assertEquals(1f, a.getComponent(FloatTriple.class).x, 1e-5);
        assertEquals(1f, posB.x, 1e-5);
        assertEquals(0f, stillPos.x, 1e-5);

        // destroy only queues the deletion. The id stays valid until flush, which then sets it to
        // -1, detaches the component and resets the pooled FloatTriple that posB still refers to.
        b.destroy();
        assertTrue(b.id >= 0);
        stage.flush();
        assertEquals(-1, b.id);
        assertNull(b.getComponent(FloatTriple.class));
        assertEquals(0f, posB.x, 1e-5);

        step(stage, 0.1f);
        // a moves on to 2 while the reset posB is no longer moved, which leaves one entity in the
        // system.
        assertEquals(2f, a.getComponent(FloatTriple.class).x, 1e-5);
        assertEquals(0f, posB.x, 1e-5);
        assertEquals(1, movement.getEntities().size());
    }

    @Test
    void addWithAClassRemovesThatComponentAndTheEntityLeavesTheSystem() {
        Stage2 stage = new Stage2();
        MovementSystem movement = new MovementSystem();
        stage.addSystem(movement);
        stage.init();
        Entity e = mover(stage, 10f);
        step(stage, 0.1f);
        assertTrue(movement.getEntities().contains(e));

        // Adding by class removes that component at once, but the system drops the entity only at
        // flush, and the entity itself stays alive.
        e.add(BoundingBox.class);
        assertNull(e.getComponent(BoundingBox.class));
        stage.flush();
        assertFalse(movement.getEntities().contains(e));
        assertTrue(e.id >= 0);
    }

    @Test
    void timedSystemDeletesTheEntityWhenItsTimeRunsOut() {
        Stage2 stage = new Stage2();
        TimerSystem timer = new TimerSystem();
        stage.addSystem(timer);
        stage.init();
        Entity e = stage.createEntity();
        ArmorComponent armor = stage.createComponent(ArmorComponent.class);
        // armor holds the remaining time. 0.5 minus 0.25 leaves 0.25, and the second 0.25 step
        // brings it to 0, when the entity is deleted in that step's flush.
        armor.armor = 0.5f;
        e.add(armor);
        e.refresh();

        step(stage, 0.25f);
        assertEquals(0.25f, armor.armor, 1e-5);
        assertTrue(e.id >= 0);
        step(stage, 0.25f);
        assertEquals(-1, e.id);
        assertEquals(0, timer.getEntities().size());
    }

    @Test
    void intervalSystemRunsOncePerTenthOfASecond() {
        Stage2 stage = new Stage2();
        stage.addSystem(new EventQueueSystem());
        stage.init();
        RateLimiter limiter = ServiceLocator.get().getInstance(RateLimiter.class);
        String key = "stage2-test";
        // The key's tokens are drained first, so any later success must come from the system's
        // run.
        while (limiter.tryConsume(key)) {
        }

        // Five frames of 1/60 s total about 0.083 s, under the 0.1 s interval, so no token is
        // available yet.
        for (int i = 0; i < 5; i++)
            step(stage, 1 / 60f);
        assertFalse(limiter.tryConsume(key));

        step(stage, 1 / 60f);
        step(stage, 1 / 60f);
        // Seven frames, about 0.117 s, pass one interval, and exactly one token appears.
        assertTrue(limiter.tryConsume(key));
        assertFalse(limiter.tryConsume(key));
    }

    @Test
    void groupsAndTagsFindTheirEntitiesUntilTheyAreDeleted() {
        Stage2 stage = new Stage2();
        stage.addSystem(new GroupSet());
        stage.addSystem(new TextureRef());
        stage.init();
        GroupSet groups = stage.getManager(GroupSet.class);
        TextureRef tags = stage.getManager(TextureRef.class);
        EntityArray<Entity> aliens = groups.getEntities("gp_alien");

        Entity alien = stage.createEntity();
        alien.refresh();
        Entity swordman = stage.createEntity();
        swordman.refresh();
        groups.a(alien, "gp_alien");
        groups.a(alien, "gp_alien");
        tags.a("tg_swordman", swordman);
        stage.flush();

        // The array fetched before alien existed is the same instance, so it is live and reflects
        // later changes.
        assertSame(aliens, groups.getEntities("gp_alien"));
        assertEquals(1, aliens.size());
        assertSame(alien, aliens.get(0));
        assertSame(swordman, tags.get("tg_swordman"));

        alien.remove();
        swordman.remove();
        stage.flush();
        assertEquals(0, aliens.size());
        assertNull(tags.get("tg_swordman"));
    }
}
