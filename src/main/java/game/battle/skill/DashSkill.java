/*
 * Dashes the owner to targetX and plays its skill animation. It then applies an attack skill and
 * hits nearby defenders. Finally it dashes off the right side of the screen and removes the owner.
 * Each phase is timed by time, which restarts at 0 on a phase change; startX and targetX are
 * reused as the endpoints of both dashes.
 */
package game.battle.skill;

import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.data.table.AttackSkillTable;
import app.game.system.DepthSortSystem;
import app.components.OffsetComponent;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.SkillEffects2;
import game.state.RenderState;

public class DashSkill extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * When false, the attack skill is applied even without an entity in GameState.cardSlot2.
     */
    public float targetX;
    public boolean requireTarget;

    /**
     * Key for the attack skill info looked up in PlayerProfile.
     */
    public int targetIndex;

    /**
     * Hit damage for each defender in reach; above 600, the last argument of applyHit also rises
     * from 0.25 to 0.4.
     */
    public int damage;

    private float time;
    private float startX;

    private int phase;

    public DashSkill() {
        super();
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        time = 0;
        phase = 1;
        startX = Components.EntityPositions.get(owner).offsetX;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        time += dt;

        switch (phase) {
            case 1:
            {
                float t = time / 1f;
                // pow2Out front-loads the one-second dash, so most of the distance is covered
                // early.
                float a = Interpolation.pow2Out.apply(t);

                if (t < 1f) {
                    OffsetComponent position = Components.EntityPositions.get(owner);
                    position.offsetX = startX + (targetX - startX) * a;
                } else {
                    time = 0;
                    phase = 2;

                    // Starts the skill animation; phase 2 waits 0.9 seconds before the effects
                    // land.
                    GameUtil.playAnimation(owner, "skill", false, false, 1);
                }
            }
            break;

            case 2:
            {
                if (time > 0.9f) {
                    time = 0;
                    phase = 3;

                    // The exit target is 160 past the right edge; startX is reset, so phase 3
                    // interpolates from the current position.
                    targetX = ScreenSize.width + 160;
                    startX = Components.EntityPositions.get(owner).offsetX;

                    RenderState render = GameBindings.shipDefs.get(owner);
                    render.animation.setFlipX(false);

                    // The skill applies when cardSlot2 holds a live entity, or whenever no target
                    // is required.
                    if ((GameState.cardSlot2 != null && GameState.cardSlot2.id != -1) || !requireTarget) {
                        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                        AttackSkillTable.AttackSkillInfo info = profile.attackSkills.getInfo(targetIndex);

                        if (info != null) {
                            SkillEffects2.applySkill(stage, GameState.cardSlot2, info);
                        }
                    }

                    OffsetComponent position = Components.EntityPositions.get(owner);

                    EntityArray<Entity> layer = GameBindings.defenderLayer;
                    int count = layer.size();

                    for (int i = 0; i < count; i++) {
                        Entity defender = layer.get(i);
                        OffsetComponent opsition = Components.EntityPositions.get(defender);

                        // Only horizontal distance counts. With the owner at 1000, a defender at
                        // 1250 is hit and one at 1350 is not.
                        if (Math.abs(position.offsetX - opsition.offsetX) < 300) {
                            GameUtil.applyHit(stage, defender, damage, damage > 600 ? 0.4f : 0.25f);
                        }
                    }
                }
            }
            break;

            case 3:
            {
                float t = time / 1f;

                float a = Interpolation.pow2Out.apply(t);

                if (t < 1f) {
                    OffsetComponent position = Components.EntityPositions.get(owner);
                    // Same easing as phase 1, now from the position where the hits landed to the
                    // exit target.
                    position.offsetX = startX + (targetX - startX) * a;
                } else {
                    owner.remove();
                }
            }
            break;
        }
    }
}
