/*
 * Each step calls update on the EffectList of every entity that has one, passing the stage, the
 * entity and the frame delta; ApplyEffectSystem makes the matching render call on the same lists.
 */
package app.game.system;

import app.components.EffectList;

import ecs.Entity;
import ecs.Family;
import ecs.systems.IteratingSystem;

import com.kusoman.game.core.mappers.EffectListMapper;

public class RemoveEffectSystem extends IteratingSystem {

    public RemoveEffectSystem() {
        super(Family.any(EffectList.class));

    }

    @Override
    protected void process(Entity e) {
        EffectList effectList = EffectListMapper.get(e);
        effectList.update(stage, e, stage.delta);

    }


}
