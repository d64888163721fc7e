/*
 * Flies the entity in an arc from startX/Y to the live position of targetOrb over duration. It
 * then destroys the entity, plays the recycle sound and attaches a shine effect to the target orb.
 * If the target orb disappears mid-flight, the entity is destroyed without the sound or effect.
 */
package game.battle.skill;

import app.assets.SoundPlayer2;
import app.components.OffsetComponent;
import game.skill.effect.EffectFactory;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.skill.GameUtil;

public class OrbRecycle extends StepAction {
    public static final int typeId = IdGenerator.generate();

    public float startX, startY; // 源位置
    public float duration;       // 飞行时间
    public int orbType;
    public Entity targetOrb;

    private float elapsed;

    public OrbRecycle() {
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed = 0;
    }

    @Override
    public void tick(Stage2 world, DepthSortSystem depthSort, Entity e, float dt) {
        elapsed += dt;

        if (targetOrb == null || targetOrb.id == -1) {
            e.destroy();
            return;
        }

        // 每一帧都重新读取目标位置
        OffsetComponent targetDc = Components.rMapper.get(targetOrb);
        OffsetComponent dc = Components.rMapper.get(e);

        float currentTargetX = targetDc.offsetX;
        float currentTargetY = targetDc.offsetY;

        float progress = elapsed / duration;
        // pow2In squares progress, so the orb starts slowly: at progress 0.5 it has covered a
        // quarter of the way.
        float alpha = Interpolation.pow2In.apply(progress);
        if (progress < 1.0f) {
            dc.offsetX = startX + (currentTargetX - startX) * alpha;
            // The lift uses the eased value, so its 130-unit peak comes where alpha is 0.5. That
            // is at progress of about 0.71, not at mid-flight.
            dc.offsetY = startY + (currentTargetY - startY) * alpha + MathUtils.sin(alpha*MathUtils.PI)*130;
        } else {
            e.destroy();
            // 到达后播放回收音效与特效
            ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_recycle_orb.mp3");
            game.skill.effect.SpriteEffect olShine = EffectFactory.createSpriteEffect(0.4f,"fx_recycle_orb",151,151,0,0,false);
            GameUtil.attachEffect(world,targetOrb,olShine);
        }
    }
}
