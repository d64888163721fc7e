/*
 * Team-linked defence buff that never completes on its own. Once a second, evaluate checks whether
 * the card in GameState.cardSlot1 shares the owner's group. If it does, the ox sprite is attached
 * as a child of the owner; if not, the sprite is detached. While oxActive is set, every tick adds
 * the hero's damage times oxRate to tempDefense. onFinish clears the flag and the timer, and reset
 * removes the sprite.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.components.ChildrenComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import game.state.ActorFlags;
import game.state.HeroState;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;

public class OxBuff extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float oxRate;
    private float oxTimer;
    private boolean oxActive;
    private Entity oxEntity;

    public OxBuff() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        oxActive = false;
        oxTimer = 0.0f;
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        oxTimer += dt;
        if (oxActive) {
            HeroState ss = GameBindings.fxDefs.get(entity);
            // The addition is per tick and not scaled by dt: with damage 40 and oxRate 0.1, each
            // tick adds 4.
            ss.tempDefense += ss.damage.getValue() * oxRate;
        }
        if (oxTimer > 1.0f) {
            // Subtracting 1 keeps the remainder, so the checks stay on a one-second cadence.
            oxTimer -= 1.0f;
            if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
                ActorFlags ec1 = GameBindings.cardDefs.get(GameState.cardSlot1);
                HeroState ss = GameBindings.fxDefs.get(entity);
                if (ec1.team == ss.group) {
                    ChildrenComponent cc = Components.dMapper.get(entity);
                    // The sprite is created once and reused, and every matching check calls
                    // addChild again with the same entity.
                    if (oxEntity == null) {
                        oxEntity = EntityFactory.createSizedSpriteEntity(stage,
                                -1000.0f, -1000.0f, "buff_ox", 32, 32, 34);
                        GameBindings.layerSet.setLayer(oxEntity, "gp_miss");
                    }
                    cc.addChild(oxEntity);
                    oxActive = true;
                } else {
                    if (oxEntity != null && oxEntity.id != -1) {
                        ChildrenComponent cc = Components.dMapper.get(entity);
                        cc.removeChild(oxEntity);
                        // The detached sprite is moved to x -10000 instead of being removed, so a
                        // later match can reuse it.
                        Components.rMapper.get(oxEntity).offsetX = -10000.0f;
                    }
                    oxActive = false;
                }
            } else {
                // An empty or removed slot clears the buff but does not detach the sprite.
                oxActive = false;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        super.reset();
        releaseOxEntity();
    }

    private void releaseOxEntity() {
        if (oxEntity != null) {
            oxEntity.remove();
            oxEntity = null;
        }
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
    }
}
