/*
 * Vanish-and-strike action: onFinish places a smoke sprite at the owner, makes the hero invincible
 * and plays a sound. evaluate keeps the smoke on the owner and fades the owner's animation alpha
 * to zero over 0.3 seconds. After 0.42 seconds it removes the owner. If the default target for
 * targetSkillId is live, it then spawns an ice bullet sprite at the smoke's position with a
 * NodeStack holding the ActionPools orb-recycle action, built from that target, damage and
 * position. reset removes the smoke.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import com.kusoman.game.core.Components;
import game.battle.skill.ActionPools;
import game.skill.GameUtil;
import game.state.RenderState;

public class PetReviver extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public int targetSkillId;
    public int damage;
    private Entity smokeEntity;

    public PetReviver() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        clearSmoke();
        elapsed = 0.0f;
        OffsetComponent rc = Components.rMapper.get(entity);
        smokeEntity = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX, rc.offsetY, "fx_smoke1", 120, 170, 34);
        GameBindings.fxDefs.get(entity).invincible = true;
        ServiceLocator.getInjector().getInstance(SoundPlayer2.class).playSfx("sfx_revive_pet.mp3");
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        OffsetComponent rc = Components.rMapper.get(entity);
        OffsetComponent smokeRc = Components.rMapper.get(smokeEntity);
        // The smoke follows the owner before the timer advances, so its last position is where the
        // bullet appears.
        smokeRc.offsetX = rc.offsetX;
        smokeRc.offsetY = rc.offsetY;
        elapsed += dt;
        // At elapsed 0.15, progress is 0.5 and alpha is 0.5; from 0.3 onward alpha stays 0 until
        // removal at 0.42.
        float progress = Math.min(elapsed / 0.3f, 1.0f);
        RenderState ship = GameBindings.shipDefs.get(entity);
        ship.animation.getColor().a = 1.0f - progress;
        if (elapsed > 0.42f) {
            // The owner is removed before the target lookup, and the smoke sprite is not removed
            // here; clearSmoke in reset or a later onFinish handles it.
            entity.remove();
            Entity target = GameUtil.getDefaultTarget(targetSkillId);
            // With no target, or one whose id is -1, the action still ends without a bullet.
            if (target != null && target.id != -1) {
                Entity bulletEntity = EntityFactory.createSizedSpriteEntity(stage,
                        smokeRc.offsetX, smokeRc.offsetY, "bullet_ice", 48, 48, 34);
                NodeStack ns = stage.create(NodeStack.class);
                ns.push(ActionPools.createOrbRecycle(target, damage, smokeRc.offsetX, smokeRc.offsetY, 1.0f));
                bulletEntity.add(ns);
            }
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        clearSmoke();
    }

    private void clearSmoke() {
        if (smokeEntity != null) {
            smokeEntity.remove();
            smokeEntity = null;
        }
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
    }
}
