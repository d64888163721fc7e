package app.battle2;

import app.assets.PlayerProfile;
import ecs.Entity;
import ecs.Family;
import ecs.system.IntervalSystem;
import ecs.util.EntityArray;
import core.service.ServiceLocator;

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
        profile.pets.clear();
        profile.heroes.clear();
        profile.monsters.clear();
        profile.stores.clear();
        return;
    }
}
