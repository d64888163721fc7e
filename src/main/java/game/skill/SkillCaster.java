/*
 * Turns a pet's talent skill into battle effects for the entity that casts it. cast looks up the
 * caster by id and refuses while a DelayedCallbackAction is already on its NodeStack. It then
 * clears the skill's progress and picks one private routine by the skill type of the pet's talent
 * skill; type 113 instead picks a routine from the pet id cached in BattleState. Each routine
 * derives damage, duration, rate or area from the skill table entry, the pet's GemPowerManager
 * state and epic artifact 9's per-pet parameter, plus a badge entry when the player holds that
 * pet's badge. Several routines push a DelayedCallbackAction onto the caster and spawn their
 * effect after a short delay, through NetUtil.runDelayed or the action's callback. State is shared
 * through ServiceLocator singletons and the static GameBindings layers, and each routine takes the
 * Stage2 as a parameter.
 */
package game.skill;

import app.artifact.BattleState;
import app.artifact.GemPowerManager;
import app.assets.BitFlags;
import app.assets.EntityFactory;
import app.assets.EventRouter;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.AttackSkillTable;
import app.data.table.PetTable2;
import app.game.system.EventDispatchSystem;
import app.util.UiUtils;
import game.battle.skill.ActionPools;
import game.battle.skill.ClawAttack;
import game.battle.skill.DelayedCallbackAction;
import game.battle.skill.MeleeStrike;
import game.skill.effect.EffectFactory;
import game.state.HeroState;
import game.state.NoOpState;
import game.state.RenderState;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.HealthMapper;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;

/**
 * Static utility for executing pet battle skills. Depends on {@link ServiceLocator} (domain) and
 * {@link GameBindings} (ECS content) — no Stage field; pass {@link Stage2} per call.
 */
public class SkillCaster {

    /**
     * Check if the skill has been loaded on the ship
     * If it is already in progress, do not run it
     * Otherwise, put the skill in progress
     *
     * @param id Id of the ship
     */
    public static boolean cast(Stage2 stage, int id) {
        // Returns false before touching any state when GameState.flagV is set, so no progress is
        // cleared and no flag or event is raised.
        if (GameState.flagV) return false;

        Entity ship = NetUtil.findEntity(id);
        // A missing entity, or one whose id is -1, is rejected; the lookups below use the caster's
        // components without null checks.
        if (ship == null || ship.id == -1) return false;

        BattleState battleState = ServiceLocator.injector().getInstance(BattleState.class);
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack unitNodeStack = NodeStackMapper.get(ship);
        // This is the action type the routines push while their cast animation plays, so its
        // presence blocks a second cast on the same caster. Branches 107 and 112 push no such
        // action, so they do not set this guard.
        if (unitNodeStack.containsId(DelayedCallbackAction.TYPE_ID)) {
            // already casting
            return false;
        }

        // remove the progress information
        battleState.removeProgress(m.skillId);

        // Sets bit 128 in BitFlags on every cast that gets past the guards, whatever the skill
        // type.
        BitFlags.addFlag(128);
        var playerProfile = ServiceLocator.injector().getInstance(PlayerProfile.class);
        var petInfo = playerProfile.pets.getPet(m.stats.petId);
        // The branch is chosen by the type of the pet's talentSkill entry, looked up through the
        // pet id in the caster's stats. HeroState.skillId only keys the progress removal above.
        var skillInfo = playerProfile.attackSkills.getInfo(petInfo.talentSkill);
        // hasExtra is true when the player data holds the badge for this pet id; the routines use
        // it to add badge bonuses.
        var hasExtra = playerProfile.playerData.hasBadge(petInfo.petId);

        // Types 101 to 112 each map to one routine and pass isBattle true, so gem talent bonuses
        // apply; 113 defers to castRandomSkill. Any other type matches no case, yet the method
        // still dispatches the event and returns true.
        switch (skillInfo.type) {
            case 101:
                castBilly(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 102:
                castWatson(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 103:
                castAlienShot(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 104:
                castDefenderBoost(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 105:
                castHealAll(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 106:
                castRockBlast(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 107:
                castQuickStrike(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 108:
                castAlienBurst(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 109:
                castBarlongSummon(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 110:
                castPowerUp(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 111:
                castParkSummon(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 112:
                castStrikeDamage(stage, ship, playerProfile, petInfo, skillInfo, hasExtra, true);
                break;
            case 113:
                castRandomSkill(stage, ship, playerProfile, petInfo, skillInfo, hasExtra);
                break;
        }

        // Event 9 is dispatched with value 1 as soon as the chosen routine returns, even when that
        // routine's effect is still waiting on a delay.
        ServiceLocator.injector().getInstance(EventRouter.class).dispatchEvent(9, 1L);
        return true;
    }

    /**
     * Spawns fire walls after a 0.7 second delay: one in the caster's own lane, or, with hasExtra,
     * one in each of lanes 1 to 3 with that lane's layer and group. Damage and start x are fixed
     * at cast time and captured by the runnable.
     */
    private static void castBilly(Stage2 pt, Entity ship, PlayerProfile playerProfile,
                                  PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info,
                                  boolean hasExtra, boolean isBattle) {

        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        OffsetComponent offset = OffsetMapper.get(ship);

        RenderState render;
        render = GameBindings.shipDefs.get(ship);

        NodeStack unitNodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        // startY is offsetY minus half the caster's render height minus 14; only the single-lane
        // branch uses it.
        float startY = offset.offsetY - render.height / 2f - 14;
        int group = m.group;
        // Duration scales by 1 + talentDuration only in battle: paramFloat1 4 and talentDuration
        // 0.5 give 6, and out of battle 4.
        float effectDuration = info.paramFloat1 * ((isBattle ? gemPowerState.talentDuration : 0) + 1);
        // The fire interval shrinks as talentFrequency grows but never drops below 0.2. For
        // example, talentFrequency 1 gives 0.25, while talentFrequency 2 gives 0.167, which is
        // raised to 0.2.
        float fireRate = Math.max(.2f, .5f / (gemPowerState.talentFrequency + 1));
        int step = isBattle ? gemPowerState.step : 0;

        long dmg;
        float ax;
        // With a positive artifact parameter, damage comes from rollAttack(.2f) and the parameter
        // joins the talent multiplier. The wall also starts 100 units further left, clamped at 0,
        // so offsetX 60 gives 0. Otherwise damage is the current damage value plus tempDamage,
        // with no roll.
        if (talentEffect > 0) {
            dmg = (long) (m.rollAttack(.2f) * info.paramFloat2 * (gemPowerState.talentDmg + 1 + talentEffect));
            ax = Math.max(0, offset.offsetX - 100);
        } else {
            dmg = (long) ((m.damage.getValue() + m.tempDamage) * info.paramFloat2 * (gemPowerState.talentDmg + 1));
            ax = offset.offsetX;
        }

        // The one second DelayedCallbackAction tagged "skill" marks the caster as casting, which
        // is what the guard in cast checks.
        unitNodeStack.push(ActionPools.createDelayedCallbackAction(1f, "skill", 1, null));
        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_ts_billy.mp3");

        final long finalDmg = dmg;
        NetUtil.runDelayed(pt, 0.7f, new Runnable() {
            @Override
            public void run() {
                // Re-checked when the delay ends, so no wall spawns if the flag was set in the
                // meantime.
                if (GameState.flagV) return;
                // The second coordinate handed to createFireWall2 is the screen width plus 20, the
                // same for every lane.
                float y = ScreenSize.width + 20;
                if (hasExtra) {
                    // Each lane wall gets its own layer and the lane index 1 to 3 as its group,
                    // instead of the caster's group.
                    var ship1 = UiUtils.spawn(pt, ActionPools.createFireWall2(ax, y, NetUtil.laneY(1), effectDuration, finalDmg, fireRate, GameBindings.topLayer, 1, step));
                    var ship2 = UiUtils.spawn(pt, ActionPools.createFireWall2(ax, y, NetUtil.laneY(2), effectDuration, finalDmg, fireRate, GameBindings.middleLayer, 2, step));
                    var ship3 = UiUtils.spawn(pt, ActionPools.createFireWall2(ax, y, NetUtil.laneY(3), effectDuration, finalDmg, fireRate, GameBindings.bottomLayer, 3, step));
                    GameBindings.layerSet.add(ship1, "gp_spell");
                    GameBindings.layerSet.add(ship2, "gp_spell");
                    GameBindings.layerSet.add(ship3, "gp_spell");
                } else {
                    // Without the badge the entity is assembled by hand. A fresh NodeStack holding
                    // the wall action is added before addToWorld, and only then is the entity put
                    // in the spell layer set.
                    Entity e = pt.createEntity();
                    NodeStack actions = pt.createComponent(NodeStack.class);
                    actions.push(ActionPools.createFireWall2(ax, y, startY, effectDuration, finalDmg, fireRate, NetUtil.laneLayer(group), group, step));
                    e.addComponent(actions);
                    e.addToWorld();
                    GameBindings.layerSet.add(e, "gp_spell");
                }
            }
        });
    }

    /**
     * Spawns a purple smoke effect at once, at the caster's x and a fixed 160, with no delay and
     * no casting action pushed. Badge 7 adds to duration and strength only when hasExtra is set.
     */
    private static void castQuickStrike(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var badge = playerProfile.badges.getEntry(7);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDuration = isBattle ? gemPowerState.talentDuration : 0;
        float talentDmg = isBattle ? gemPowerState.talentBuff : 0;
        float talentArea = isBattle ? gemPowerState.talentArea : 0;
        int step = isBattle ? gemPowerState.step : 0;

        // Example in battle with param1 5, talentDuration 0.2 and badge param1 2: 5 × 1.2 + 2 = 8.
        // The damage multiplier below uses talentBuff plus the artifact parameter, not talentDmg.
        float duration = info.param1 * (talentDuration + 1) + (hasExtra ? badge.param1 : 0);
        float strength = info.paramFloat2 + (hasExtra ? badge.param2 : 0);
        float dmg = info.paramFloat1 * (talentDmg + 1 + talentEffect);

        // The area factor starts at 1: talentArea 0.5 with the badge gives 1.5 + 0.5 = 2.
        float area = (talentArea + 1) + (hasExtra ? 0.5f : 0);

        OffsetComponent offset = OffsetMapper.get(ship);
        GameBindings.layerSet.add(UiUtils.spawn(pt, ActionPools.createPurpleSmokeSkill(duration, strength, dmg, offset.offsetX, 160, area, step)), "gp_spell");
    }

    /**
     * Sets BattleState.stunTimer after half a second instead of spawning an entity; the value
     * written is the computed duration.
     */
    private static void castPowerUp(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {

        NodeStack nodeStack = NodeStackMapper.get(ship);
        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);

        var badge = playerProfile.badges.getEntry(10);
        // Adds badge 10's param2 and the artifact parameter on top of the scaled base. For
        // example, param1 3, talentDuration 1, badge param2 2 and parameter 0.5 give 3 × 2 + 2 +
        // 0.5 = 8.5.
        float duration = info.param1 * ((isBattle ? gemPowerState.talentDuration : 0) + 1) + (hasExtra ? badge.param2 : 0) + talentEffect;

        final float power = duration;
        NetUtil.runDelayed(pt, 0.5f, new Runnable() {
            @Override
            public void run() {
                // Event 1026 is posted with gold here and with white in castAlienBurst.
                ServiceLocator.injector().getInstance(EventBus.class).post(1026, Color.GOLD);
                // The timer is assigned, not added to, so a later cast replaces whatever value
                // remains.
                ServiceLocator.injector().getInstance(BattleState.class).stunTimer = power;
            }
        });
    }

    /**
     * Spawns a timed aura over the alien layer after 0.5 seconds, with damage fixed at cast time.
     */
    private static void castAlienBurst(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);
        var michaelle = playerProfile.epicArtifacts.getArtifact(9);

        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDmg = isBattle ? gemPowerState.talentDmg : 0;
        int step = isBattle ? gemPowerState.step : 0;

        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));
        // param1 goes to createTimedAura as cd, after the constant 1.
        float cd = info.param1;

        // Damage is rollAttack() times the talent multiplier times info.damage as a percentage: a
        // roll of 200 with multiplier 1.5 and damage 80 gives 200 × 1.5 × 0.8 = 240.
        long dmg = (long) (m.rollAttack() * (talentDmg + 1 + talentEffect) * info.damage / 100f);

        int group = m.group;
        final long finalDmg = dmg;

        NetUtil.runDelayed(pt, 0.5f, new Runnable() {
            @Override
            public void run() {
                ServiceLocator.injector().getInstance(EventBus.class).post(1026, Color.WHITE);
                UiUtils.spawn(pt, ActionPools.createTimedAura(1, cd, finalDmg, GameBindings.alienLayer, group, step));
            }
        });
    }

    /**
     * Heals every entity in the defender layer at once, by an amount derived from the caster's own
     * maxHp. It then pushes the casting action and plays the heal sound.
     */
    private static void castHealAll(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDmg = isBattle ? gemPowerState.talentDmg : 0;

        var defenderEffect = playerProfile.badges.getEntry(5);

        var heathBar = HealthMapper.get(ship);
        // info.damage, plus badge 5's param1 when hasExtra, acts as a percentage of maxHp. With
        // maxHp 1000, multiplier 1 and 20 + 10, each defender gets 1000 × 30 / 100 = 300; the
        // float product is truncated to long.
        long healAmount = (long) (heathBar.maxHp * (talentDmg + 1 + talentEffect) * (float) (info.damage + (hasExtra ? defenderEffect.param1 : 0)) / 100f);

        EntityArray<Entity> array = GameBindings.defenderLayer;
        final int length = array.size();
        for (int i = 0; i < length; i++) {
            NetUtil.heal(pt, array.get(i), healAmount);
        }

        // The orb background effect is attached only in battle, and only when the gem step is
        // above 0.
        if (gemPowerState.step > 0 && isBattle)
            NetUtil.attachEffect(pt, ship, EffectFactory.createSpriteEffect(1, "orb_skill_bg", 178, 177, 0, 0, true));

        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));

        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_healing.mp3");
    }

    /**
     * Queues a smoke unit spawn in the callback of a 0.8 second casting action. At most 20 units
     * are kept in parkasLayer. When it is full, the new unit takes the x of the one whose
     * MeleeStrike has the fewest maxHits, and that old one is deleted.
     */
    private static void castParkSummon(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);
        var badge = playerProfile.badges.getEntry(11);
        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        System.out.println("gemPower.talentDmg=" + gemPowerState.talentDmg);

        long dmg;
        if (talentEffect > 0) {
            float base = m.rollAttack(.1f);
            // Both damage formulas add badge 11's param1 to info.damage before turning it into a
            // fraction. They add talentDmg directly rather than multiplying by 1 + talentDmg. The
            // artifact parameter also adds directly and switches the roll to rollAttack(.1f).
            dmg = (long) (base * ((badge.param1 + info.damage) / 100f + talentEffect + (isBattle ? gemPowerState.talentDmg : 0)));
        } else {
            dmg = (long) (m.rollDamage() * ((badge.param1 + info.damage) / 100f + (isBattle ? gemPowerState.talentDmg : 0)));
        }

        // Interval example: paramFloat1 3, badge param2 1 and talentFrequency 1 give 3 / 3 = 1;
        // any result below 0.5 is raised to 0.5.
        float fireRateMin = Math.max(.5f, info.paramFloat1 / (badge.param2 + 1 + (isBattle ? gemPowerState.talentFrequency : 0)));

        // Passed as the unit's last argument: 200 with the badge, 100 without.
        int parkaCount = (hasExtra ? 100 : 0) + 100;

        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_park_summon.mp3");
        final long finalDmg = dmg;

        nodeStack.push(ActionPools.createDelayedCallbackAction(.8f, "skill", 1, new Runnable() {
            @Override
            public void run() {
                if (GameState.flagV) return;
                int size = GameBindings.parkasLayer.size();
                // size counts the units before this spawn, and the increment lines them up
                // leftward from the right edge, 60 apart. With 3 existing, the new one goes at
                // width - 240.
                if (size < 20) {
                    size++;
                    int x = ScreenSize.width - size * 60;
                    Entity parka = UiUtils.spawn(pt, ActionPools.createSmokeEffectBehavior(x, 339, fireRateMin, finalDmg, parkaCount));

                    GameBindings.layerSet.add(parka, "gp_miss");
                } else {
                    // replace the parka with the fewest remaining hits
                    EntityArray<Entity> array = GameBindings.parkasLayer;
                    final int length = array.size();
                    // Starting at 2000 means a unit whose MeleeStrike has 2000 or more maxHits, or
                    // that has no MeleeStrike, is never picked. If none qualifies, nothing is
                    // spawned or deleted.
                    int min = 2000;
                    Entity best = null;
                    for (int i = 0; i < length; i++) {
                        Entity target = array.get(i);
                        MeleeStrike strike = (MeleeStrike) NetUtil.findAction(target, MeleeStrike.typeId);
                        if (strike != null && strike.maxHits < min) {
                            min = strike.maxHits;
                            best = target;
                        }
                    }

                    if (best != null) {
                        OffsetComponent r = OffsetMapper.get(best);
                        Entity parka = UiUtils.spawn(pt, ActionPools.createSmokeEffectBehavior(r.offsetX, 339, fireRateMin, finalDmg, parkaCount));

                        GameBindings.layerSet.add(parka, "gp_miss");
                        // The old unit is deleted only after the replacement is spawned at its
                        // offsetX.
                        best.deleteFromWorld();
                    }
                }
            }
        }));
    }

    /**
     * Builds a hit rectangle at cast time. In the callback of a 0.7 second casting action, it
     * knocks back and damages each alien whose offset falls inside the rectangle, then plays an
     * explosion and posts event 1021.
     */
    private static void castRockBlast(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        var badge = playerProfile.badges.getEntry(6);

        OffsetComponent r = OffsetMapper.get(ship);

        float talentDmg = isBattle ? gemPowerState.talentDmg : 0;
        float talentArea = isBattle ? gemPowerState.talentArea : 0;

        long dmg;
        if (talentEffect > 0) {
            // Damage is rollAttack(0.3f) with the artifact parameter, or rollAttack() without it.
            // That roll is multiplied by 1 + talentDmg (plus the parameter), then by info.damage,
            // plus badge 6's param1 when hasExtra, as a percentage.
            dmg = (long) (m.rollAttack(0.3f) * (talentDmg + 1 + talentEffect) * (info.damage + (hasExtra ? badge.param1 : 0)) / 100f);
        } else {
            dmg = (long) (m.rollAttack() * (talentDmg + 1) * (info.damage + (hasExtra ? badge.param1 : 0)) / 100f);
        }
        float strength = info.paramFloat1;

        float ax = r.offsetX;
        float ay = r.offsetY - 100;

        final float posX = ax, posY = ay;
        final long finalDmg = dmg;
        final float finalRange = strength;
        final int finalGroup = m.group;
        final Rectangle tmp = new Rectangle();
        // The size scales with 1 + talentArea and grows with the badge: talentArea 0 gives 840 ×
        // 500 with hasExtra and 600 × 400 without.
        tmp.width = (talentArea + 1) * 600 + (hasExtra ? 240 : 0);
        tmp.height = (talentArea + 1) * 400 + (hasExtra ? 100 : 0);
        // Since posY is offsetY - 100, the center lands at offsetY - 50 with the badge and at
        // offsetY itself without.
        tmp.setCenter(posX, posY + (hasExtra ? 50 : 100));

        // Skill id 13 uses the "skill2" animation tag; every other id uses "skill".
        nodeStack.push(ActionPools.createDelayedCallbackAction(.7f, (m.skillId == 13) ? "skill2" : "skill", 1, new Runnable() {
            @Override
            public void run() {
                if (GameState.flagV) return;

                // The effect is created at posX, posY, with last argument 3 with the badge and 2
                // without, and gets a NoOpState component.
                EntityFactory.createEffectByName(pt, posX, posY, "fx_rock_skill", hasExtra ? 3f : 2)
                        .addComponent(pt.createComponent(NoOpState.class));

                EntityArray<Entity> array = GameBindings.alienLayer;
                EventDispatchSystem s = pt.getSystem(EventDispatchSystem.class);
                long totalDamage = 0;
                final int length = array.size();
                for (int i = 0; i < length; i++) {
                    Entity enemy = array.get(i);
                    OffsetComponent enemyOffset = OffsetMapper.get(enemy);
                    // Only the enemy's offset point is tested against the rectangle, not its
                    // rendered bounds.
                    if (tmp.contains(enemyOffset.offsetX, enemyOffset.offsetY)) {
                        RenderState render = GameBindings.shipDefs.get(enemy);

                        // paramFloat1 and half the enemy's render height are passed to knockBack.
                        NetUtil.knockBack(pt, enemy, finalRange, 0, render.height / 2f);
                        NetUtil.recordDamage(finalGroup, finalDmg);
                        // Each hit dispatches a type 4 MessageEvent through EventDispatchSystem,
                        // with a null source, the enemy as target, the damage and the value 2.
                        MessageEvent e = MessageEvent.obtain(4);
                        e.set(null, enemy, finalDmg, 2);
                        totalDamage += finalDmg;
                        s.dispatch(e);
                    }
                }
                // After the loop, the summed damage of all hits is recorded for the caster's
                // group.
                NetUtil.recordDamage(finalGroup, totalDamage);
                ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_explosion.mp3");
                ServiceLocator.injector().getInstance(EventBus.class).post(1021, 0.5f);
            }
        }));
    }

    /**
     * Pushes a ClawAttack over the alien layer unless one is already on the caster's stack, so
     * recasting does not stack claws. No casting action is pushed.
     */
    private static void castStrikeDamage(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);
        float talentDmg = gemPowerState.talentDmg;

        long dmg;
        // At level 200 and above the base is rollAttack(.5f), below it rollDamage(). Either base
        // is multiplied by info.damage as a fraction plus talentDmg in battle, so damage 150 with
        // talentDmg 0.3 gives 1.8.
        if (m.stats.level >= 200) {
            dmg = (long) (m.rollAttack(.5f) * (info.damage / 100f + (isBattle ? talentDmg : 0)));
        } else {
            dmg = (long) (m.rollDamage() * (info.damage / 100f + (isBattle ? talentDmg : 0)));
        }
        // talentArea is capped at 2, so delta is at most 3; talentArea 0.5 gives 1.5.
        float strafe = Math.min(2, (isBattle ? gemPowerState.talentArea : 0));

        float delta = strafe + 1;
        if (!nodeStack.containsId(ClawAttack.typeId))
            nodeStack.push(ActionPools.createClawAttack(dmg, GameBindings.alienLayer, delta));
    }

    /**
     * Spawns a lightning skill over the alien layer immediately and pushes a one second casting
     * action.
     */
    private static void castAlienShot(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDuration = isBattle ? gemPowerState.talentDuration : 0;
        float talentDmg = gemPowerState.talentDmg;
        float talentFrequency = gemPowerState.talentFrequency;
        int step = isBattle ? gemPowerState.step : 0;

        long dmg;
        if (talentEffect > 0) {
            dmg = (long) (m.rollAttack() * (info.damage / 100f) * (talentDmg + 1 + talentEffect));
        } else {
            dmg = (long) (m.rollAttack() * (info.damage / 100f) * (talentDmg + 1));
        }

        // Range scales with talentDuration in battle only: paramFloat1 200 and talentDuration 0.5
        // give 300.
        float range = info.paramFloat1 * (talentDuration + 1);

        // The interval divides paramFloat2 by 1 + talentFrequency, with a floor of 0.15. For
        // example, 0.6 with talentFrequency 1 gives 0.3, while with 4 it gives 0.12, which is
        // raised to 0.15.
        float delta = Math.max(0.15f, info.paramFloat2 / (talentFrequency + 1));

        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));

        var e = UiUtils.spawn(pt, ActionPools.createLightningSkill(range, delta, 1, dmg, GameBindings.alienLayer, m.group, step));
        GameBindings.layerSet.add(e, "gp_spell");
    }

    /**
     * Pushes the casting action and, after 0.8 seconds, shields every entity then in the defender
     * layer. The badge entry and artifact parameter are fetched inside the runnable, and the gem
     * fields are read then, from the state object obtained at cast time.
     */
    private static void castDefenderBoost(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));
        NetUtil.runDelayed(pt, 0.8f, new Runnable() {
            @Override
            public void run() {
                var badge = playerProfile.badges.getEntry(4);

                var michaelle = playerProfile.epicArtifacts.getArtifact(9);
                var talentEffect = michaelle.getParamFloat(petInfo.petId);

                float talentDuration = isBattle ? gemPowerState.talentDuration : 0;
                float talentDmg = isBattle ? gemPowerState.talentBuff : 0;
                float talentFrequency = isBattle ? gemPowerState.talentFrequency : 0;

                // Example with param1 6, talentDuration 0.5 and badge param1 3: 6 × 1.5 + 3 = 12.
                float duration = info.param1 * (talentDuration + 1) + (hasExtra ? badge.param1 : 0);
                int strength = info.param2;
                float absorbtion = info.paramFloat1 + (hasExtra ? badge.param2 : 0);
                // Absorption gets badge 4's param2 when hasExtra, then talentBuff in battle.
                absorbtion += talentDmg;
                // The heal delay is multiplied, not divided, by 1 + talentFrequency + the artifact
                // parameter: paramFloat2 2 with talentFrequency 0.5 gives 3.
                float delayBetweenHealing = info.paramFloat2 * (talentFrequency + 1 + talentEffect);

                EntityArray<Entity> array = GameBindings.defenderLayer;
                // The layer size is read when the delay ends, so defenders added during the delay
                // are shielded too.
                final int capacity = array.size();
                for (int i = 0; i < capacity; i++) {
                    NetUtil.applyShield(pt, array.get(i), duration, absorbtion, delayBetweenHealing, strength, 0.5f);
                }
            }
        });
    }

    /**
     * Plays two sounds at once, then spawns a rain skill over the alien layer from the callback of
     * a 0.5 second casting action. All values are fixed before the callback runs.
     */
    private static void castWatson(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra, boolean isBattle) {
        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDuration = isBattle ? gemPowerState.talentDuration : 0;
        float talentDmg = isBattle ? gemPowerState.talentDmg : 0;
        float talentArea = isBattle ? gemPowerState.talentArea : 0;
        float talentFrequency = isBattle ? gemPowerState.talentFrequency : 0;
        int step = isBattle ? gemPowerState.step : 0;

        final float speed, duration, area;
        final float damage;
        final float rate;
        final int group;

        if (talentEffect > 0) {
            // With a positive artifact parameter, damage uses rollAttack(0.2f) and the parameter
            // joins the multiplier. It stays a float here and is truncated to long only when the
            // rain is created.
            damage = m.rollAttack(0.2f) * (talentDmg + 1 + talentEffect) * info.damage / 100f;
        } else {
            damage = m.rollAttack() * (talentDmg + 1) * info.damage / 100f;
        }

        // speed scales with 1 + talentDuration, while duration is info.param2 unscaled.
        speed = info.param1 * (talentDuration + 1);
        duration = info.param2;
        // Rate example: paramFloat1 0.5 and talentFrequency 1 give 0.25; anything below 0.2
        // becomes 0.2.
        rate = Math.max(0.2f, info.paramFloat1 / (talentFrequency + 1));
        group = m.group;
        // Area factor example: talentArea 0.5 with the badge gives 0.5 + 1 + 0.5 = 2.
        area = talentArea + 1 + (hasExtra ? .5f : 0);

        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_cast_watson.mp3");

        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_rain_drop.mp3");

        nodeStack.push(ActionPools.createDelayedCallbackAction(0.5f, "skill", 1, new Runnable() {
            @Override
            public void run() {
                var e = UiUtils.spawn(pt, ActionPools.createRainSkill(speed, (long) damage, area, rate, duration, GameBindings.alienLayer, group, false, step));
                GameBindings.layerSet.add(e, "gp_spell");
            }
        }));
    }

    /**
     * Replays another pet's talent skill, using the pet id from BattleState.getCachedId. That
     * pet's info, skill entry and badge ownership drive the routine, while the caster entity stays
     * the same. isBattle is true unless playerData.foreignLand is set.
     */
    private static void castRandomSkill(Stage2 pt, Entity ship, PlayerProfile playerProfile, PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info, boolean hasExtra) {
        var battleState = ServiceLocator.injector().getInstance(BattleState.class);
        int c = battleState.getCachedId();
        var nextPetInfo = playerProfile.pets.getPet(c);
        var nextSkillInfo = playerProfile.attackSkills.getInfo(nextPetInfo.talentSkill);
        var usesCristal = playerProfile.playerData.hasBadge(c);
        int stage = battleState.stage;
        boolean isSkillUsed = !playerProfile.playerData.foreignLand;

        // cachedId is cleared before the chosen routine runs.
        battleState.cachedId = 0;

        // Pet ids 1 to 12 map to the routines in the same order as skill types 101 to 112; any
        // other id casts nothing.
        switch (c) {
            case 1:
                castBilly(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 2:
                castAlienShot(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 3:
                castWatson(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;

            case 4:
                castDefenderBoost(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;

            case 5:
                castHealAll(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 6:
                castRockBlast(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 7:
                castQuickStrike(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 8:
                castAlienBurst(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 9:
                castBarlongSummon(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 10:
                castPowerUp(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 11:
                castParkSummon(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;
            case 12:
                castStrikeDamage(pt,
                        ship,
                        playerProfile, nextPetInfo, nextSkillInfo, usesCristal, isSkillUsed);
                break;

        }
    }

    /**
     * After a one second delay, optionally starts timed music, then spawns defenderCount rows of
     * running clones, three per row, one in each lane layer.
     */
    private static void castBarlongSummon(Stage2 pt, Entity ship, PlayerProfile playerProfile,
                                          PetTable2.PetInfo petInfo, AttackSkillTable.AttackSkillInfo info,
                                          boolean hasExtra, boolean isBattle) {

        HeroState m;
        m = GameBindings.fxDefs.get(ship);

        NodeStack nodeStack = NodeStackMapper.get(ship);
        var defenderEffect = playerProfile.badges.getEntry(9);

        GemPowerManager gem = ServiceLocator.injector().getInstance(GemPowerManager.class);
        var gemPowerState = gem.getState(petInfo.petId);

        var michaelle = playerProfile.epicArtifacts.getArtifact(9);
        var talentEffect = michaelle.getParamFloat(petInfo.petId);
        float talentDmg = isBattle ? gemPowerState.talentDmg : 0;
        long dmg;
        // With the artifact parameter, damage uses rollAttack(.12f); without it, the current
        // damage value is used with no roll. For example, a damage value of 100, talentDmg 0.2 and
        // info.damage 50 give 100 × 1.2 × 0.5 = 60.
        if (talentEffect > 0) {
            dmg = (long) (m.rollAttack(.12f) * (talentDmg + 1 + talentEffect) * info.damage / 100f);
        } else {
            float base = m.damage.getValue();
            dmg = (long) (base * (talentDmg + 1) * info.damage / 100f);
        }

        // Row count example: param1 2 plus badge 9's param1 1 gives 3 rows, so 9 clones.
        int defenderCount = info.param1 + (hasExtra ? defenderEffect.param1 : 0);
        // step here is info.param2, not the gem step the other routines use.
        int step = info.param2;

        nodeStack.push(ActionPools.createDelayedCallbackAction(1, "skill", 1, null));
        ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_barlong_summon.mp3");

        final long finalDmg = dmg;
        NetUtil.runDelayed(pt, 1f, new Runnable() {
            @Override
            public void run() {
                if (GameState.flagV) return;
                int x = -10;

                FontAssets foa = ServiceLocator.injector().getInstance(FontAssets.class);
                // Music is spawned only when FontAssets returns one; the clones spawn either way.
                if (foa.getMusic() != null) {
                    Entity ship1 = UiUtils.spawn(pt, ActionPools.createTimedMusicSystem(3, foa.getMusic()));
                    GameBindings.layerSet.add(ship1, "gp_spell");
                }
                // one shot per lane, each row further back
                for (int i = 0; i < defenderCount; i++) {
                    EntityFactory.createRunningClone(pt, x, 1, finalDmg, step, GameBindings.topLayer, false);
                    EntityFactory.createRunningClone(pt, x, 2, finalDmg, step, GameBindings.middleLayer, false);
                    EntityFactory.createRunningClone(pt, x, 3, finalDmg, step, GameBindings.bottomLayer, false);
                    // Rows start at x = -10 and move 60 further left each time, so 3 rows use -10,
                    // -70 and -130.
                    x -= 60;
                }
            }
        });
    }
}
