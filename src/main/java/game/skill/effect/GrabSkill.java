/*
 * Holds a card under a grab effect. onFinish spawns an "fx_grab2" effect entity at the card's
 * position. Each evaluate keeps the card invincible, blocks its MarchSystem node and pins the
 * effect at a fixed offset from the card, and act lifts the invincibility and unblocks the node.
 * The effect is not a child of the card, so its position is copied by hand on every update.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import game.battle.skill.MarchSystem;
import game.state.HeroState;
import game.state.NoOpState;

public class GrabSkill extends Action2 {
    public static final int SKILL_ID = IdGenerator.generate();
    private Entity grabEffect;
    public float offsetX;
    public float offsetY;

    public GrabSkill() {
        this.actionId = SKILL_ID;
    }

    /**
     * Destroys and forgets the current grab effect, if there is one, so that onFinish and reset
     * never leave an older effect behind.
     */
    private void releaseEffect() {
        if (grabEffect != null) {
            grabEffect.destroy();
            grabEffect = null;
        }
    }

    @Override
    public void act(Stage2 gameStage, Entity card, float elapsed) {
        HeroState fxCard = GameBindings.fxDefs.get(card);

        fxCard.invincible = false;

        NodeStack uc = NodeStackMapper.get(card);
        MarchSystem node = (MarchSystem) uc.find(MarchSystem.typeId);
        if (node != null) {
            node.setBlocked(false);
        }
    }

    @Override
    public void onFinish(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed = 0;

        releaseEffect();

        OffsetComponent rc = OffsetMapper.get(card);
        grabEffect = EntityFactory.createEffectEntity(gameStage, rc.offsetX, rc.offsetY,
                "fx_grab2", -1, -1, 34);
        grabEffect.add(gameStage.createComponent(NoOpState.class));
    }

    @Override
    public boolean evaluate(Stage2 gameStage, Entity card, float elapsed) {
        this.elapsed += elapsed;
        // Ends the grab as soon as the effect is missing or has id -1, without reapplying
        // invincibility or the block.
        if (grabEffect == null || grabEffect.id == -1) return true;

        OffsetComponent rc = OffsetMapper.get(card);
        OffsetComponent rc2 = OffsetMapper.get(grabEffect);
        HeroState fxCard = GameBindings.fxDefs.get(card);

        fxCard.invincible = true;

        NodeStack uc = NodeStackMapper.get(card);
        MarchSystem node = (MarchSystem) uc.find(MarchSystem.typeId);
        if (node != null) {
            node.setBlocked(true);
        }

        // For a card at (100, 200) with offsetX 0 and offsetY 50, the effect is placed at (100,
        // 250).
        rc2.offsetX = rc.offsetX + offsetX;
        rc2.offsetY = rc.offsetY + offsetY;

        return this.elapsed > duration;
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    @Override
    public void interact(Stage2 gameStage, Entity card, Action2 action) {
        this.elapsed = 0;
    }
}
