package ecs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.battle2.EventQueueSystem;
import app.components.ArmorComponent;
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

    private static Entity armored(Stage2 stage, float armor) {
        Entity e = stage.createEntity();
        ArmorComponent a = stage.createComponent(ArmorComponent.class);
        a.armor = armor;
        e.add(a);
        e.refresh();
        return e;
    }

    @Test
    void timerSystemCountsDownMatchingEntitiesAndDeletesThemAtTimeout() {
        Stage2 stage = new Stage2();
        TimerSystem timer = new TimerSystem();
        stage.addSystem(timer);
        stage.init();

        Entity a = armored(stage, 1f);
        Entity b = armored(stage, 1f);
        Entity plain = stage.createEntity();
        plain.refresh();
        ArmorComponent armorB = b.getComponent(ArmorComponent.class);

        step(stage, 0.25f);
        assertEquals(2, timer.getEntities().size());
        assertEquals(0.75f, a.getComponent(ArmorComponent.class).armor, 1e-5);
        assertEquals(0.75f, armorB.armor, 1e-5);

        // Deletion waits for the flush; then the entity is dead and its component back in the pool.
        b.destroy();
        assertEquals(1, b.id);
        stage.flush();
        assertEquals(-1, b.id);
        assertFalse(timer.getEntities().contains(b));
        assertEquals(10f, armorB.armor, 1e-5);

        step(stage, 0.25f);
        assertEquals(10f, armorB.armor, 1e-5);
        assertEquals(0.5f, a.getComponent(ArmorComponent.class).armor, 1e-5);

        // Running out of armor deletes the entity through onTimeout.
        step(stage, 0.5f);
        assertEquals(-1, a.id);
        assertEquals(0, timer.getEntities().size());
        assertTrue(plain.id >= 0);
    }

    @Test
    void addWithAClassRemovesThatComponentAndTheEntityLeavesTheSystem() {
        Stage2 stage = new Stage2();
        TimerSystem timer = new TimerSystem();
        stage.addSystem(timer);
        stage.init();
        Entity e = armored(stage, 5f);
        step(stage, 0.1f);
        assertTrue(timer.getEntities().contains(e));

        e.add(ArmorComponent.class);
        assertNull(e.getComponent(ArmorComponent.class));
        stage.flush();
        assertFalse(timer.getEntities().contains(e));
        assertTrue(e.id >= 0);
    }

    @Test
    void eventQueueSystemDecaysTheRateLimiterEveryTenthOfASecond() {
        Stage2 stage = new Stage2();
        stage.addSystem(new EventQueueSystem());
        stage.init();
        RateLimiter limiter = ServiceLocator.get().getInstance(RateLimiter.class);
        String key = "stage2-test";
        while (limiter.tryConsume(key)) {
        }

        for (int i = 0; i < 5; i++)
            step(stage, 1 / 60f);
        assertFalse(limiter.tryConsume(key));

        step(stage, 1 / 60f);
        step(stage, 1 / 60f);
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
