/*
 * Counts down the armor value of every entity with an ArmorComponent and destroys the entity when
 * that value runs out. tick subtracts each delta, getRemaining reports what is left, and onTimeout
 * destroys the entity, with TimedEntitySystem making these calls.
 */
package app.game.system;

import app.components.ArmorComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.TimedEntitySystem;

import com.kusoman.game.core.mappers.ArmorMapper;

public class TimerSystem extends TimedEntitySystem {

    @Override
    protected void tick(Entity entity, float delta) {
        ArmorComponent armor = ArmorMapper.get(entity);
        armor.armor -= delta;
    }

    @Override
    protected float getRemaining(Entity entity) {
        return ArmorMapper.get(entity).armor;
    }

    @Override
    protected void onTimeout(Entity entity) {
        entity.destroy();
    }

    public TimerSystem() {
        super(Family.all(ArmorComponent.class));
    }


}
