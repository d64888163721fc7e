/*
 * Dispatches an attack skill by its table type to a spawner that builds that skill's entities: a
 * volley of three clone attackers, one per lane, a curved blade flying across the screen, or a
 * magic orb burst around the caster. Each spawner reads the caster's position or rolled attack
 * from its components. It then hands the numbers to an action from ActionPools, which runs the
 * skill on its own entity.
 */
package game.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.AttackSkillTable;
import app.data.table.AvatarTable;
import app.util.UiUtils;
import com.kusoman.game.core.Components;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import game.battle.skill.ActionPools;

public class SpellCaster {
    public static void castSpell(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo) {
        // Types other than these five match no case and do nothing.
        switch (skillInfo.type) {
            case 1004: {
                castNothing(stage, source, skillInfo);
            }
            break;
            case 1003: {
                spawnBladeVolley(stage, source, skillInfo);
            }
            break;
            case 1005: {
                spawnCurveBlade(stage, source, skillInfo);
            }
            break;
            case 1001: {
                spawnBurst(stage, source, skillInfo);
            }
            break;
            case 1002: {
               spawnAura(stage, source, skillInfo);
            }
            break;
        }
    }
    // one blade per lane 1..3
    private static void spawnBladeVolley(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo) {
        // All blades start on the player line x; only their y differs, taken from laneY for lanes
        // 1, 2 and 3.
        float sx = GameConfig2.playerLineX;
        PlayerProfile profile = di.ServiceLocator.injector().getInstance(PlayerProfile.class);
        int[] arr = new int[]{1,2,3};
        // Avatar 145 supplies the skeleton and size used for every blade.
        AvatarTable.AvatarInfo avatar =  profile.resources.getAvatar(145);
        float _speed = skillInfo.paramFloat1;
        float _force = skillInfo.paramFloat2;
        int _size = skillInfo.param1;
        // One attack roll is shared by all three blades, scaled by skillInfo.damage as a
        // percentage and truncated. Example: roll 80 and damage 150 give 120.
        long _damage = (long) ((GameBindings.fxDefs.get(source).rollAttack() * skillInfo.damage)/100.0f) ;
        for(int i = 0; i < arr.length; i++){
            int lane = arr[i];
            float sy = GameUtil.laneY(lane);
            Entity entity = EntityFactory.createSkeletonDecoration(stage, sx,sy, avatar.skeleton, "idle", avatar.width, avatar.height);
            NodeStack creep =  stage.createComponent(NodeStack.class);
            // Each blade gets its own NodeStack, whose action carries the speed, force, lane, size
            // and damage.
            creep.push(ActionPools.createCloneAttack(_speed, _force, lane, _size, _damage));
            entity.add(creep);
        }

    }
    private static void spawnCurveBlade(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo) {
        OffsetComponent pc = Components.offsetMapper.get(source);
        float sx = pc.offsetX;
        float sy = pc.offsetY;
        // The target is 49 units in from the right screen edge, on the middle lane.
        float ex = com.kusoman.game.core.ScreenSize.width - 49;
        float ey = GameUtil.laneY(2);
        // Damage here is the raw attack roll, not scaled by skillInfo.damage.
        long _damage = (long) (GameBindings.fxDefs.get(source).rollAttack()) ;
        Entity entity = EntityFactory.createSprite(stage, sx,sy, "curve_blade", 160,160, 34);
        NodeStack creep =  stage.createComponent(NodeStack.class);
        creep.push(ActionPools.createBladeSwing(2.5f, sx, sy, ex, ey, 160,  _damage, 3));
        entity.add(creep);
        GameBindings.layerSet.add(entity, "gp_spell");

    }
    private static void spawnBurst(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo) {
        OffsetComponent pc = Components.offsetMapper.get(source);
        float radius = skillInfo.param1;
        // The burst is centred on the caster's horizontal middle: its x plus half its render
        // width.
        float sx = pc.offsetX + GameBindings.shipDefs.get(source).width / 2;
        float sy = pc.offsetY;
        float _force = skillInfo.paramFloat1;
        // skillInfo.damage / 100 is passed as the orb's scale argument rather than multiplied into
        // the damage; 150 gives 1.5.
        float scale = skillInfo.damage / 100f;
        EntityArray defenderLayer = GameBindings.defenderLayer;
        long _damage = (long) (GameBindings.fxDefs.get(source).rollAttack());
        // The orb action receives the defender layer together with radius, centre, damage and
        // force.
        Entity entity = UiUtils.createActionEntity(stage, ActionPools.createMagicOrbAction(radius, sx, sy, _damage, scale, false, _force, defenderLayer));
        GameBindings.layerSet.add(entity, "gp_spell");
    }

    private static void castNothing(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo) {

    }
    private static void spawnAura(Stage2 stage, Entity source, AttackSkillTable.AttackSkillInfo skillInfo){
        OffsetComponent pc = Components.offsetMapper.get(source);
        BattleState battle =  di.ServiceLocator.injector().getInstance(BattleState.class);
        float x = pc.offsetX;
        float y = pc.offsetY;

    }
}
