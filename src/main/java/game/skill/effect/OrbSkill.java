/*
 * Healing-over-time action: onFinish places an orb sprite on the owner. Each evaluate then moves
 * the orb onto the owner, pulses its alpha, heals the owner by maxHp times orbSpeed per second and
 * refreshes the health bar. It ends when elapsed reaches duration or the owner dies. act and reset
 * remove the orb.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.kusoman.game.core.Components;
import app.components.HealthComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import game.skill.GameUtil;

public class OrbSkill extends Action2 {

    public static final int ACTION_ID = IdGenerator.generate();
    public float orbSpeed;
    private Entity orbEntity;
    private float orbTimer;

    public OrbSkill() {
        this.actionId = ACTION_ID;
    }

    @Override
    public void act(Stage2 stage, Entity entity, float dt) {
        releaseOrb();
    }

    @Override
    public void onFinish(Stage2 stage, Entity entity, float dt) {
        orbTimer = 0.0f;
        elapsed = 0.0f;
        OffsetComponent rc = Components.rMapper.get(entity);
        // Removing any previous orb first lets onFinish run again without leaving the old sprite
        // on the stage.
        releaseOrb();
        orbEntity = EntityFactory.createSizedSpriteEntity(stage,
                rc.offsetX, rc.offsetY, "lvqiu", 120, 120, 34);
    }

    @Override
    public boolean evaluate(Stage2 stage, Entity entity, float dt) {
        elapsed += dt;
        orbTimer += dt;
        OffsetComponent rc = Components.rMapper.get(entity);
        OffsetComponent orbRc = Components.rMapper.get(orbEntity);
        orbRc.offsetX = rc.offsetX;
        orbRc.offsetY = rc.offsetY;
        RenderConfigComponent sc = Components.sMapper.get(orbEntity);
        // Alpha is |sin(pi * t)| * 0.6 + 0.2, swinging between 0.2 and 0.8 with a one-second
        // period; at t = 0.5 it is 0.8.
        sc.tintA = Math.abs(MathUtils.sin(orbTimer * 3.1415927f)) * 0.6f + 0.2f;
        HealthComponent hc = Components.nMapper.get(entity);
        // The death check comes after the visual update, so the orb still follows and pulses on
        // the final tick.
        if (!hc.isAlive()) return true;
        // Healing is scaled by dt: with maxHp 1000 and orbSpeed 0.05 it heals 50 per second, or
        // 0.8 over a 0.016 second tick.
        hc.heal(hc.maxHp * orbSpeed * dt);
        GameUtil.refreshHealthBar(entity);
        return elapsed >= duration;
    }

    @Override
    public void reset() {
        super.reset();
        releaseOrb();
    }

    private void releaseOrb() {
        if (orbEntity != null) {
            orbEntity.remove();
            orbEntity = null;
        }
    }

    @Override
    public void interact(Stage2 stage, Entity entity, Action2 other) {
        this.elapsed = 0;
    }
}
