package app.game.system;

import app.components.EffectList;

import engine.ecs.Entity;
import engine.ecs.Family;
import engine.ecs.systems.EntityProcessingSystem;

import com.kusoman.game.core.mappers.EffectListMapper;

/**
 * Runs update on each entity's effect list every frame.
 */
public class RemoveEffectSystem extends EntityProcessingSystem {

    public RemoveEffectSystem() {
        super(Family.any(EffectList.class));

    }

    @Override
    protected void process(Entity e) {
        EffectList effectList = EffectListMapper.get(e);
        effectList.update(stage, e, stage.delta);

    }


}
