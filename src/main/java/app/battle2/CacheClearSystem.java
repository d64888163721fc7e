package app.battle2;

import app.assets.PlayerProfile;
import ecs.Entity;
import ecs.Family;
import ecs.systems.IntervalSystem;
import ecs.utils.EntityArray;
import di.ServiceLocator;

/**
 * Every 4 seconds clears the pet, hero, monster and store lookups of the
 * player profile.
 */
public class CacheClearSystem extends IntervalSystem {
    public CacheClearSystem() {
        // Clears every 4 seconds, so anything held from these lookups longer than that may be
        // stale.
        super(Family.empty(), 4f);
    }

    @Override
    protected void process(EntityArray<Entity> array) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        profile.pets.verify();
        profile.heroes.verify();
        profile.monsters.verifyChecksums();
        profile.stores.verify();
        return;
    }
}
