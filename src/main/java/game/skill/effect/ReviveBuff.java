/*
 * Timed buff: onFinish creates a buff sprite and adds it as a child of the owner. Each evaluate
 * adds attackBonus to the hero's tempDamage, defenseBonus to tempRange and healPerSecond times dt
 * to tempSpeed, until elapsed exceeds duration. act detaches and removes the sprite, and interact
 * restarts the timer.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.state.HeroState;

public class ReviveBuff extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float defenseBonus;
    public float attackBonus;
    public float healPerSecond;
    private Entity buffEntity;

    public ReviveBuff() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        // act dereferences buffEntity, so onFinish must have created it first.
        ChildrenComponent cc = Components.dMapper.get(entity);
        cc.removeChild(buffEntity);
        buffEntity.remove();
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        clearBuffEntity();
        elapsed = 0.0f;
        buffEntity = EntityFactory.createSizedSpriteEntity(stage,
                -1000.0f, -1000.0f, "buff_revive", 32, 32, 34);
        Components.dMapper.get(entity).addChild(buffEntity);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        HeroState hero = GameBindings.fxDefs.get(entity);
        // attackBonus and defenseBonus are added every tick unscaled, while the third term uses
        // dt: healPerSecond 10 at dt 0.02 adds 0.2.
        hero.tempDamage += attackBonus;
        hero.tempRange += defenseBonus;
        hero.tempSpeed += healPerSecond * dt;
        return elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
        clearBuffEntity();
    }

    private void clearBuffEntity() {}

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        this.elapsed = 0;
    }
}
