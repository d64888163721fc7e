/*
 * Spawns a seal sprite at (x, y) and, on every tick until duration passes, changes stats on both
 * sides. Enemies in targetGroup lose pullX from tempRange per tick and pullSpeed per second from
 * tempSpeed. Each defender gains pushX in comboTimer per tick, so those two amounts depend on the
 * frame rate. The sprite's alpha pulses, then fades over the final second. The action removes its
 * entity when time runs out or when the sprite has disappeared.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.HeroState;

/**
 * 盾牌封印效果：
 * - 显示封印特效并在前0.5秒内放大
 * - 持续期间降低目标组敌人的range和速度
 * - 按pushX累加队友的comboTimer
 * - 结束移除
 */
public class ShieldSealSkill extends StepAction {
    public static final int ID = IdGenerator.generate();
    private Entity sealEffect;
    private float elapsed;
    public float duration;
    public float x;
    public float y;
    public int targetGroup;
    public float pullX;
    public float pushX;
    public float pullSpeed;
    private float time;

    public ShieldSealSkill() {
        this.actionId = ID;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        // A reused action first drops the sprite from its previous run.
        releaseEffect();
        elapsed = 0;
        time = 0;
        // 显示中间封印Spine
        sealEffect = EntityFactory.createSprite(stage, x, y, "fx_seal_shield", 80, 36, 34);
        RenderConfigComponent component = Components.renderConfigMapper.get(sealEffect);
        // This alpha only lasts until the first tick, which overwrites it.
        component.tintA = 0.8f;
        component.originY = 0;

        ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_two_punch_lightning.mp3");
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem renderSystem, Entity entity, float dt) {
        // 累计时间并在开始时放大特效
        elapsed += dt;
        time += dt;
        // If the sprite has been removed elsewhere, the whole effect ends and no stats are changed
        // that tick.
        if (sealEffect == null || sealEffect.id == -1) {
            entity.remove();
            return;
        }
        RenderConfigComponent spine = Components.renderConfigMapper.get(sealEffect);
        {
            float up = 0.5f;
            if (elapsed < up) {
                float progress = elapsed / up;
                float eased = Interpolation.pow2Out.apply(progress);
                // For example, at 0.25 s progress is 0.5, pow2Out gives 0.75 and the scale is
                // 7.75; from 0.5 s on it stays at 10.
                spine.scaleY = spine.scaleX = 1.0f + 9.0f * eased;
            }
            else {
                spine.scaleY = spine.scaleX = 10;
            }
        }

        EntityArray<Entity> enemies = GameUtil.getTargetListByType(targetGroup);
        // A null list means no enemy is slowed this tick.
        if (enemies != null) {
            for (int i = 0, n = enemies.size(); i < n; i++) {
                Entity enemy = enemies.get(i);
                HeroState def = GameBindings.fxDefs.get(enemy);
                def.tempRange -= pullX;
                def.tempSpeed -= pullSpeed * dt;
            }
        }
        // 队友comboTimer累加
        EntityArray<Entity> defenders = GameBindings.defenderLayer;
        for (int i = 0, n = defenders.size(); i < n; i++) {
            Entity hero = defenders.get(i);
            HeroState stats = GameBindings.fxDefs.get(hero);
            stats.comboTimer += pushX;
        }

        {
            //结束前淡出，否则透明度周期变化
            float up = 1.0f;
            // In the final second, alpha equals the time left: with duration 5 and elapsed 4.5,
            // alpha is 0.5.
            if (elapsed + up > duration) {
                float alpha = Math.max(0, this.duration - this.elapsed);
                Components.renderConfigMapper.get(this.sealEffect).tintA = alpha;
            }
            else {
                float t = (time / up);
                // 0.24·cos(πt)+0.56 swings between 0.32 and 0.80 with a 2 s period, starting at
                // 0.80.
                Components.renderConfigMapper.get(this.sealEffect).tintA = 0.8f * MathUtils.cos(MathUtils.PI * t) * 0.3f + 0.56f;
            }
        }

        // Alpha has already reached 0 when removal triggers.
        if (elapsed > duration) {
            entity.remove();
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    private void releaseEffect() {
        if (sealEffect != null) {
            sealEffect.remove();
            sealEffect = null;
        }
    }
}
