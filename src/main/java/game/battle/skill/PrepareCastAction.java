/*
 * Loops the prepare animation for prepareDuration seconds, then completes the action and casts the
 * spell that the player profile lists under spellId. Completion switches the entity back to its
 * idle animation.
 */
package game.battle.skill;

import app.assets.PlayerProfile;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.SpellCaster;

public class PrepareCastAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public int spellId;
    public float prepareDuration;

    private float elapsed;

    public PrepareCastAction() {
        actionId = TYPE_ID;
    }

    @Override
    public void onComplete(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        super.onComplete(stage, sortSystem, entity, dt);
        // Runs after the superclass's own completion handling.
        GameUtil.setAnimation(entity, "idle", 0, true);
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        elapsed = 0;
        GameUtil.setAnimation(entity, "prepare", 0, true);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        elapsed += dt;
        // The test is strict: the cast happens on the first tick after prepareDuration has been
        // exceeded.
        if (elapsed > prepareDuration) {
            complete(stage, sortSystem, entity, dt);
            PlayerProfile playerProfile = ServiceLocator.shared().getInstance(PlayerProfile.class);
            AttackSkillInfo spell = playerProfile.attackSkills.getInfo(spellId);
            // An unknown spellId casts nothing, but the action has already completed.
            if (spell != null) {
                SpellCaster.castSpell(stage, entity, spell);
            }
        }
    }


}
