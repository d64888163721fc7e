/*
 * Each step calls render on the EffectList of every entity that has one, passing the stage, the
 * entity and the frame delta; RemoveEffectSystem makes the matching update call.
 */
package app.game.system;

import app.components.EffectList;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.kusoman.game.core.mappers.EffectListMapper;

public class ApplyEffectSystem extends IteratingSystem {


    public ApplyEffectSystem() {
        super(Family.any(EffectList.class));

    }

    @Override
    protected void process(Entity e) {
        EffectList effectList = EffectListMapper.get(e);
        effectList.render(stage, e, stage.delta);

    }

}
