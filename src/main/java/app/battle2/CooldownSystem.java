/*
 * Once per second, lowers the cooldown of each entity that has ActorFlags by one, so cooldown
 * counts down in whole seconds.
 */
package app.battle2;

import ecs.Family;
import ecs.systems.IntervalIteratingSystem;
import ecs.Entity;
import game.state.ActorFlags;
import app.assets.GameBindings;

public class CooldownSystem extends IntervalIteratingSystem
{
    public CooldownSystem()
    {
        super(Family.one(ActorFlags.class), 1.0f);
    }

    @Override
    protected void processEntity(Entity entity)
    {
        ActorFlags plrStats = GameBindings.cardDefs.get(entity);
        plrStats.cooldown -= 1;
    }
}
