/*
 * Runs a demon debuff zone: start replaces any previous effect with an fx_demon_buff sprite at the
 * centre. Each tick spawns a fading bar sprite every tickInterval and lowers the temporary stats
 * of each listed target inside a 700 by 1600 rectangle around the centre. After duration the
 * entity's c() is called, and reset removes the effect sprite.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import game.state.HeroState;
import game.state.NoOpState;

public class DemonBuffAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public DemonBuffAction() {
        actionId = TYPE_ID;
    }

    public float damageMultiplier;
    public float armorPenalty;
    public float speedPenalty;
    public float duration;
    public float centerX;
    public float centerY;
    public float tickInterval;
    public ecs.utils.EntityArray<ecs.Entity> targets;

    private float elapsed;
    private float tickTimer;
    private ecs.Entity buffEffect;

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        elapsed = 0;
        tickTimer = 0;
        // tickInterval is overwritten here, so any value set before start has no effect.
        tickInterval = 0.1f;

        // Removing first keeps a reused action from leaving its old sprite behind.
        removeBuffEffect();
        buffEffect = EntityFactory.createSprite(stage, this.centerX, this.centerY, "fx_demon_buff", 412, 160, 18);
        buffEffect.a(stage.a(NoOpState.class));

        GameBindings.layerSet.add(buffEffect, "gp_spell");

    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        elapsed += deltaTime;
        tickTimer += deltaTime;

        // The pooled rectangle must reach the Pools.free at the end of tick; a return added in
        // between would keep it out of the pool.
        final Rectangle rect = Pools.obtain(Rectangle.class);
        rect.setSize(700, 1600);
        rect.setCenter(centerX, centerY);

        if (tickTimer > tickInterval) {
            // Subtracting instead of zeroing carries the remainder over, though a long frame still
            // spawns at most one bar.
            tickTimer -= tickInterval;
            // Bars stay 40 px inside the rectangle's sides: with centerX 500 the rectangle spans
            // 150 to 850, so rx falls between 190 and 810.
            float rx = RandomUtil.randomFloatRange(rect.x + 40, rect.x + rect.getWidth() - 40);
            float ry = centerY + 80 + RandomUtil.randomInt(80);
            float scale = RandomUtil.randomFloatRange(0.3f, 0.8f);
            ecs.Entity bar;
            boolean random = RandomUtil.randomBoolean();
            if (random) {
                bar = EntityFactory.createFadingSprite(stage, rx, ry, "demon_bar1", 32, 135, 34, 0.1f, scale, 0.2f, Interpolation.pow2Out);
            }
            else {
                bar = EntityFactory.createFadingSprite(stage, rx, ry, "demon_bar2", 26, 79 , 34, 0.1f, scale, 0.2f, Interpolation.pow2Out);
            }

            FloatTriple triple = stage.a(FloatTriple.class);
            triple.y = RandomUtil.randomIntRange(200, 400);
            bar.a(triple);

            bar.a(stage.a(NoOpState.class));

            GameBindings.layerSet.add(bar, "gp_spell");
        }

        // targets must be set before the first tick; the penalties are applied again on every
        // frame a target stays inside.
        for (int i = 0, s = targets.size(); i < s; i++) {
            ecs.Entity target = targets.get(i);
            OffsetComponent pos = Components.rMapper.get(target);
            if (rect.contains(pos.offsetX, pos.offsetY)) {
                HeroState stats = GameBindings.StatsMapper.get(target);

                // tempDamage and tempRange drop by a fixed amount each frame, but tempSpeed scales
                // with deltaTime, so only speed is independent of frame rate.
                stats.tempDamage -= stats.damage.getValue() * damageMultiplier;
                stats.tempRange -= armorPenalty;
                stats.tempSpeed -= speedPenalty * deltaTime;
            }
        }

        Pools.free(rect);

        if (elapsed > duration) {
            entity.c();
        }
    }

    @Override
    public void reset() {
        super.reset();
        removeBuffEffect();
    }

    private void removeBuffEffect() {
        if (buffEffect != null) {
            buffEffect.c();
            buffEffect = null;
        }
    }
}
