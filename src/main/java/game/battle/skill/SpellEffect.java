/*
 * Moves a spell projectile along x each tick, spins and scales it, and then hands it to one
 * handler chosen by data.type. Most handlers compare the projectile's leading edge (offsetX +
 * data.width / 2) with each entry of targets. On a hit they dispatch a MessageEvent with the
 * damage, spawn effects and sounds, and usually remove the projectile. The area handlers instead
 * scan GameBindings.defenderLayer for allies to heal or shield, and explodeAt scans
 * GameBindings.alienLayer within a radius. start must run before a hit is handled, because it
 * assigns state, which the handlers read, and it clears hitSet, which applyToAll uses to hit each
 * target only once.
 */
package game.battle.skill;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.components.HealthComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.util.RandomUtil;
import app.util.UiUtils;
import game.skill.effect.EffectFactory;
import app.battle.MessageEvent;
import game.state.HeroState;
import app.artifact.BattleState;
import app.artifact.EpicArtifactStateResolver;
import app.data.table.BulletTable.BulletInfo;
import app.data.table.EffectConfigs.EffectConfig;
import app.data.table.PetTable2.PetInfo;
import app.data.table.SpriteTable.SpriteInfo;
import game.skill.GameUtil;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.kusoman.game.core.mappers.HealthMapper;
import com.kusoman.game.core.mappers.NodeStackMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;

/**
 * One instance drives one projectile entity. Its public fields (team, data, power, upgraded,
 * targets, index, soundEnabled) are read on every tick, so they must be set before the action
 * runs.
 */
public class SpellEffect extends StepAction {

    /**
     * Generated once when the class loads and copied into actionId by the constructor, so every
     * SpellEffect shares this one action id.
     */
    public static final int typeId = IdGenerator.generate();
    /**
     * Compared with HeroState.group to find allies, and with state.kills for the bonus in
     * castPiercing and castRepeat. It is also used as an index into GameState.slotUnlocked, so it
     * must be a valid index of that array.
     */
    public int team;
    public BulletInfo data;
    /**
     * The base amount that each handler scales in its own way: times 15 in spawnChain, times
     * param1 / 100 in castBeam, times 1.5 plus a bonus in applyToAll and explodeAt, and ignored by
     * castDrain.
     */
    public long power;
    /**
     * When true, most handlers send 4 as the event's fourth argument instead of 2. castPiercing
     * and castRepeat send 5 instead of 2.
     */
    public boolean upgraded;
    /**
     * Scanned in index order, and the single-target handlers stop at the first entry whose x is
     * behind the leading edge. The order of this array therefore decides which target is struck
     * when several are in reach.
     */
    public EntityArray<Entity> targets;
    /**
     * Read only by castPiercing, which passes it to createHeroProjectile.
     */
    public int index;
    public boolean soundEnabled = true;
    /**
     * Targets already struck by applyToAll. That projectile is not removed on a hit, so without
     * this set it would damage the same target on every tick it overlaps. The set is cleared in
     * start.
     */
    private ObjectSet<Entity> hitSet = new ObjectSet<>();

    /**
     * Reused by hitArea and shieldArea, which resize and recenter it on each call. Only its x
     * range is tested.
     */
    private Rectangle area = new Rectangle();
    /**
     * Assigned in start from the ServiceLocator. castPiercing and castRepeat read its kills,
     * oxSpawnCount and gearStats fields directly.
     */
    BattleState state;


    public SpellEffect() {
        actionId = typeId;
    }

    /**
     * Type 17. On the first target it passes, it deals power * 15 through computeDamage (power 10
     * gives 150 before computeDamage). It then creates a sprite at the target that looks like the
     * spell, carrying a chain-bounce action and a Wander component, and removes the spell.
     */
    private void spawnChain(Stage2 stage, Entity spell, float dt) {
        OffsetComponent oc = OffsetMapper.get(spell);
        float horizontalReach = oc.offsetX + data.width / 2;

        int targetCount = targets.size();
        for (int i = 0; i < targetCount; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            // A hit happens once the leading edge passes the target's x. For example, offsetX 500
            // with width 40 gives a reach of 520, which strikes a target at 515 but not one at
            // 525.
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long dmg = GameUtil.computeDamage(target, power * 15, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(spell, target, dmg, arg2);
                ed.dispatch(ev);

                // The new sprite copies the spell's name, width, height and align. These are read
                // here, before the spell is removed a few lines below.
                RenderConfigComponent sc = RenderConfigMapper.get(spell);
                Entity puddle = EntityFactory.createSprite(stage, tcc.offsetX, tcc.offsetY, sc.name, sc.width, sc.height, sc.align);
                NodeStack ns = stage.createComponent(NodeStack.class);
                // The bounce action receives the damage already computed above and the spell's
                // team, so it carries that fixed value.
                ns.push(ActionPools.createChainBounceSkill(dmg, 0.15f, 1400f, 5, team));
                puddle.add(ns);
                puddle.add(stage.createComponent(Wander.class));

                spell.remove();
                // The layer is assigned only after the sprite and its components are created. The
                // spell is removed before this step, and the return stops the scan at the first
                // hit.
                GameBindings.layerSet.assign(puddle, "gp_spell");
                return;
            }
        }
    }


    /**
     * Type 10. It strikes the first target passed, using power through computeDamage, and removes
     * the spell. It then drops items at the spell's position and calls onTargetHit unless the
     * target is the cardSlot2 entity.
     */
    private void castOnTarget(Stage2 stage, Entity spell, float dt) {
        OffsetComponent oc = OffsetMapper.get(spell);
        float horizontalReach = oc.offsetX + data.width / 2;

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long dmg = GameUtil.computeDamage(target, power, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(spell, target, dmg, arg2);
                ev.arg2 = 1;
                ed.dispatch(ev);
                spell.remove();

                PlayerProfile pp = ServiceLocator.current().getInstance(PlayerProfile.class);
                // The first drop depends on playerData.foreignLand. The second drop is always the
                // same item.
                SpriteInfo effect = pp.playerData.foreignLand ? pp.items.getById(1011) : pp.items.getById(1003);
                EntityFactory.createDropItem(stage, oc.offsetX, oc.offsetY, effect, false);
                EntityFactory.createDropItem(stage, oc.offsetX, oc.offsetY, pp.items.getById(1004), false);

                // Any positive goldenCoin1Added adds exactly one more copy of the first drop. The
                // number of drops does not grow with the size of the bonus.
                final int goldenCoin = epicStateResolver.goldenCoin1Added;
                if (goldenCoin > 0) {
                    EntityFactory.createDropItem(stage, oc.offsetX, oc.offsetY, effect, false);
                }
                // The cardSlot2 entity takes the damage event and the drops, but not the
                // onTargetHit reaction.
                if (target != GameState.cardSlot2)
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 15. Its damage skips computeDamage: it is plain power, or power times oxSpawnCount
     * under the kills bonus. After the hit it spawns a hero projectile at the spell's position,
     * carrying index, power and team.
     */
    private void castPiercing(Stage2 stage, Entity spell, float dt) {
        OffsetComponent oc = OffsetMapper.get(spell);
        float horizontalReach = oc.offsetX + data.width / 2;

        int targetCount = targets.size();
        for (int i = 0; i < targetCount; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                // The target must have a HeroState in fxDefs, because heroState is dereferenced
                // without a null check at the end of this block.
                HeroState heroState = GameBindings.fxDefs.get(target);

                // Only when state.kills equals this team and the target is the cardSlot2 entity is
                // damage multiplied, with arg2 set to 9. For example, power 20 with oxSpawnCount
                // 3 gives 60.
                long dmg = power;
                int arg2 = (upgraded ? 4 : 5);

                // Both conditions must hold for the bonus. The target != null check also keeps a
                // null cardSlot2 from matching a null target.
                if (state.kills == team) {
                    if (target == GameState.cardSlot2 && target != null) {
                        dmg = power * state.oxSpawnCount;
                        arg2 = 9;
                    }
                }

                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                ev.set(spell, target, dmg, arg2);
                ed.dispatch(ev);
                spell.remove();


                RenderConfigComponent sc = RenderConfigMapper.get(spell);
                // The new projectile gets the spell's sprite name and width, and the unscaled
                // power rather than dmg.
                Entity pulse = EntityFactory.createHeroProjectile(stage, oc.offsetX, oc.offsetY,
                        sc.name, sc.width, index, power, team);
                GameBindings.layerSet.assign(pulse, "gp_spell");
                // The damage is recorded after the event is dispatched, and the recorded value
                // includes the oxSpawnCount multiplier when it applies.
                GameUtil.recordDamage(dmg);

                // A target with status 1 is still damaged but gets no onTargetHit reaction.
                if (!heroState.hasStatus(1))
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 4. It heals defenders on this projectile's team whose x lies strictly inside the area's
     * horizontal span.
     */
    private void hitArea(Stage2 stage, Entity source, float dt) {
        OffsetComponent oc = OffsetMapper.get(source);
        // The area is centered on the projectile. For example, width 200 centered at 600 gives
        // area.x 500, so defenders at x in (500, 700) qualify. A defender at exactly 500 or 700 is
        // left out.
        area.setSize(data.width, data.height);
        area.setCenter(oc.offsetX, oc.offsetY);

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        EntityArray<Entity> arr = GameBindings.defenderLayer;
        int defSize = arr.size();
        for (int i = 0; i < defSize; i++) {
            Entity def = arr.get(i);
            // Every defender must have a HeroState in fxDefs, because group is read without a null
            // check.
            HeroState heroState = GameBindings.fxDefs.get(def);
            OffsetComponent dc = OffsetMapper.get(def);

            if (heroState.group == team) {
                if (dc.offsetX > area.x && dc.offsetX < area.x + area.width) {
                    // Heal = power * param1 * (linseyCureAdded + 1). For example, power 10, param1 3 and
                    // linseyCureAdded 0.5 give 45, with the fraction truncated.
                    long dmg = (long) (power * data.param1 * (epicStateResolver.linseyCureAdded + 1f));

                    if (data.hitEffect != null && !GameState.effectsDisabled)
                        EntityFactory.spawnEffect(stage, dc.offsetX, dc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                    if (data.hitSfx != null && soundEnabled)
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                    // The heal skips computeDamage. Each ally in range gets the same amount,
                    // computed again on each pass from power, param1 and linseyCureAdded.
                    GameUtil.heal(stage, def, dmg);
                    // The loop does not stop after removal. Every ally in range on this tick is
                    // still healed, and each heal spawns its own effect and sound.
                    source.remove();
                }
            }
        }
        if (oc.offsetX < -100 && oc.offsetX > 1400) {
            source.remove();
        }
    }

    /**
     * Type 8. For each ally inside the area's x span, it attaches or reuses a protective-frame
     * decorator and raises that decorator's HealthComponent to the shield amount.
     */
    private void shieldArea(Stage2 stage, Entity source, float dt) {
        OffsetComponent oc = OffsetMapper.get(source);

        EntityArray<Entity> arr = GameBindings.defenderLayer;
        area.setSize(data.width, data.height);
        area.setCenter(oc.offsetX, oc.offsetY);

        int defSize = arr.size();
        for (int i = 0; i < defSize; i++) {
            Entity def = arr.get(i);
            HeroState heroState = GameBindings.fxDefs.get(def);
            OffsetComponent dc = OffsetMapper.get(def);

            if (heroState.group == team) {
                if (dc.offsetX > area.x && dc.offsetX < area.x + area.width) {
                    if (data.hitEffect != null && !GameState.effectsDisabled)
                        EntityFactory.spawnEffect(stage, dc.offsetX, dc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                    if (data.hitSfx != null && soundEnabled)
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                    EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

                    // param1 / 100f is evaluated before the multiply by power, as float
                    // division, so a param1 of 50 gives half of power.
                    long amount = (long) (power * (data.param1 / 100f) * (epicStateResolver.iceShieldHpAdded + 1f));

                    // The decorator entity is given a HealthComponent if it lacks one, so the
                    // shield values below always have somewhere to go.
                    Entity shieldEntity = GameUtil.attachDecorator(stage, def, ServiceLocator.current().getInstance(PlayerProfile.class).decorators.protectiveFrame, 220, 220);
                    HealthComponent hc = HealthMapper.find(shieldEntity);
                    if (hc == null) {
                        hc = stage.createComponent(HealthComponent.class);
                        shieldEntity.add(hc);
                    }
                    // Values are only ever raised. For example, maxHp 80 with currentHp 30 and
                    // amount 50 leaves maxHp at 80 and sets currentHp to 50. Amount 100 raises
                    // both to 100. A smaller later cast leaves a bigger shield untouched.
                    if (amount > hc.maxHp)
                        hc.maxHp = amount;
                    if (hc.currentHp < amount) {
                        hc.currentHp = Math.min(amount, hc.maxHp);
                    }
                    // The amount is shown in green even when the existing shield was already at
                    // least that large and nothing changed.
                    GameUtil.showNumber(stage, dc.offsetX, dc.offsetY, amount, Color.GREEN);
                    source.remove();
                }
            }
        }
        if (oc.offsetX < -100 && oc.offsetX > 1500) {
            source.remove();
        }
    }

    /**
     * Type 14. It strikes the first target passed, using power through computeDamage. The first
     * hit for a team whose slot is still locked also spawns a soul runner near that target.
     */
    private void summonSoul(Stage2 stage, Entity spell, float dt) {
        OffsetComponent oc = OffsetMapper.get(spell);
        float horizontalReach = oc.offsetX + data.width / 2;

        int targetCount = targets.size();
        for (int i = 0; i < targetCount; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);

            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long dmg = GameUtil.computeDamage(target, power, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(spell, target, dmg, arg2);
                ed.dispatch(ev);
                spell.remove();


                // only one soul card per team
                if (!GameState.slotUnlocked[team]) {
                    // If the target has no HeroState, nothing is spawned and the flag stays false,
                    // so a later hit can still summon.
                    HeroState heroDef = GameBindings.fxDefs.get(target);
                    if (heroDef != null) {
                        PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
                        PetInfo pet = profile.pets.getPet(11);
                        EpicArtifactStateResolver epicState = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

                        String animation = null;

                        boolean ultimate = false;
                        // Owning the dragon for this pet uses the struck hero's criAnimation and
                        // marks the runner as ultimate. Otherwise a random attack animation is
                        // taken from the pet's list.
                        if (profile.playerData.hasDragon(pet.petId)) {
                            ultimate = true;
                            animation = heroDef.criAnimation;
                        } else {
                            animation = pet.attackNames.random();
                        }


                        // The runner starts 60 units left of the target at a fixed height. It
                        // carries power, team and shieldRecoverAdded.
                        EntityFactory.createBackgroundRunner(stage, tcc.offsetX - 60, 146f, 116f, "pink_soul", animation,
                                team, 8f, power, ultimate, epicState.shieldRecoverAdded);
                        // The flag is set only after the runner is created, so a later hit for
                        // this team skips the summon.
                        GameState.slotUnlocked[team] = true;
                    }
                }

                // Unlike most other handlers, this one calls onTargetHit for every target, with no
                // cardSlot2 or status check.
                GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 3. It damages every target whose x the leading edge has passed, once each, and never
     * removes the projectile on a hit. The projectile is only removed by the bounds check in tick.
     */
    private void applyToAll(Stage2 stage, Entity basicSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(basicSoul);
        float horizontalReach = oc.offsetX + data.width / 2;

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        // Base damage is fixed for the whole tick: power * 1.5 * (tigrexDmgAdded + 1). Power 10
        // with bonus 0 gives 15.
        long dmg = (long) (power * (1.5f) * (epicStateResolver.tigrexDmgAdded + 1f));
        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            Entity target = targets.get(i);
            // This check comes before reading the target's offset, so targets already struck cost
            // only a set lookup.
            if (hitSet.contains(target))
                continue;
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long hitDamage = GameUtil.computeDamage(target, dmg, team, state);
                GameUtil.recordDamage(hitDamage);

                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(basicSoul, target, hitDamage, arg2);
                ed.dispatch(ev);

                // The target is added only after a hit, so a target that is still ahead can be
                // struck on a later tick.
                hitSet.add(target);
            }
        }
    }

    /**
     * Type 1. It strikes the first target passed. A target with status 2 deflects the projectile
     * instead. Otherwise it may knock the target back, deals plain power (or the kills bonus), and
     * removes the projectile.
     */
    private void castRepeat(Stage2 stage, Entity basicSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(basicSoul);
        float horizontalReach = oc.offsetX + data.width / 2;

        int targetCount = targets.size();
        for (int i = 0; i < targetCount; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {
                HeroState heroDef = GameBindings.fxDefs.get(target);
                // A deflect removes the projectile with no damage event, effect, sound or record,
                // and returns at once.
                if (heroDef.hasStatus(2)) {
                    GameUtil.deflect(stage, data, target, oc.offsetX, oc.offsetY, team, power, upgraded);
                    basicSoul.remove();
                    return;
                }
                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);


                // param1 is read as a percent chance. For example, 25 gives a 0.25 chance. Targets
                // with status 1 are never knocked back.
                if (RandomUtil.randomBooleanChance(data.param1 / 100f)) {
                    if (!heroDef.hasStatus(1)) {
                        NodeStack ns = NodeStackMapper.get(target);
                        // A swing is pushed only if none is running, so repeated hits do not stack
                        // knockbacks.
                        if (!ns.containsId(SwingSystem.typeId)) {
                            ns.push(ActionPools.createSwingSystem(60f, 0.3f, Interpolation.pow2Out));
                        }
                    }
                }

                long dmg = power;
                int arg2 = (upgraded ? 4 : 5);

                if (state.kills == team) {
                    if (target == GameState.cardSlot2 && target != null) {
                        dmg = power * state.oxSpawnCount;
                        arg2 = 9;
                    }
                }

                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                ev.set(basicSoul, target, dmg, arg2);
                ed.dispatch(ev);
                basicSoul.remove();
                // For data.id 4, the raw power is recorded under typed damage, so the oxSpawnCount
                // multiplier is not reflected there. Every other id records dmg.
                if (data.id == 4) {
                    GameUtil.recordTypedDamage(5, power);
                } else {
                    GameUtil.recordDamage(dmg);
                }

                if (!heroDef.hasStatus(1))
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 2. On the first target passed, it explodes at that target's position and removes the
     * projectile. explodeAt does all the damage work.
     */
    private void castFront(Stage2 stage, Entity basicSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(basicSoul);
        float horizontalReach = oc.offsetX + data.width / 2;
        Entity target;

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {
                explodeAt(stage, tcc.offsetX, tcc.offsetY);
                basicSoul.remove();

                return;
            }
        }
    }

    /**
     * Damages every entity in alienLayer, not the targets array, that lies strictly within param1
     * units of the given point. The radius is compared squared, so no square root is taken.
     */
    private void explodeAt(Stage2 stage, float x, float y) {
        PlayerProfile pp = ServiceLocator.current().getInstance(PlayerProfile.class);
        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        // This explosion visual is spawned whether or not GameState.effectsDisabled is set. Only
        // the per-enemy hit effects below check that flag.
        EntityFactory.createConfiguredEffect(stage, x, y, pp.frameAnimations.get("fx_explode1"), 1.5f);

        EntityArray<Entity> ea = GameBindings.alienLayer;
        EffectConfig effect = data.hitEffect == null ? null : pp.frameAnimations.get(data.hitEffect);
        int radius = data.param1;

        // For example, param1 100 gives radius2 10000. An enemy 60 units across and 80 up is
        // exactly 100 away, giving a distance squared of 10000. That is not less than 10000, so it
        // is not hit.
        float radius2 = radius * radius;
        // Power 10 with rockExplodeDmgAdded 0 gives 15. This flat damage bypasses computeDamage,
        // and the event has no source entity.
        long dmg = (long) (power * (1.5f) * (epicStateResolver.rockExplodeDmgAdded + 1f));

        EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
        int cx = ea.size();
        for (int ei = 0; ei < cx; ei++) {
            Entity enemy = ea.get(ei);
            OffsetComponent oc = OffsetMapper.get(enemy);
            if (Vector2.dst2(x, y, oc.offsetX, oc.offsetY) < radius2) {
                if (effect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, effect);

                GameUtil.recordDamage(dmg);
                MessageEvent ev = MessageEvent.create(4);
                ev.set(null, enemy, dmg, 2);
                ed.dispatch(ev);
            }
        }
        // The hit sound plays once per explosion, even when no enemy was in range.
        if (data.hitSfx != null && soundEnabled)
            ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

        // The event is posted once per explosion, after all the damage events.
        ServiceLocator.current().getInstance(EventBus.class).post(1021, 0.5f);
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem depthSortSystem, Entity basicSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(basicSoul);
        oc.offsetX += data.velocity * dt;

        RenderConfigComponent rc = RenderConfigMapper.get(basicSoul);
        if (data.rotVelocity != 0)
            rc.rotation += data.rotVelocity * dt;
        // When fromScale is not 1, scale grows by dt each frame and is capped at 1. A projectile
        // starting at 0.5 reaches full size after half a second.
        if (data.fromScale != 1) {
            rc.scaleX = rc.scaleY = Math.min(1, rc.scaleX + dt);
        }
        // Types 11, 12 and 13 and any unlisted value match no case. Such a projectile only moves,
        // spins and scales until it leaves the bounds.
        switch (data.type) {
            case 1:
                castRepeat(stage, basicSoul, dt);
                break;
            case 2:
                castFront(stage, basicSoul, dt);
                break;
            case 3:
                applyToAll(stage, basicSoul, dt);
                break;
            case 4:
                hitArea(stage, basicSoul, dt);
                break;
            case 5:
                castPulse(stage, basicSoul, dt);
                break;
            case 6:
                castSlow(stage, basicSoul, dt);
                break;
            case 7:
                castDrain(stage, basicSoul, dt);
                break;
            case 8:
                shieldArea(stage, basicSoul, dt);
                break;
            case 9:
                castMark(stage, basicSoul, dt);
                break;
            case 10:
                castOnTarget(stage, basicSoul, dt);
                break;
            case 14:
                summonSoul(stage, basicSoul, dt);
                break;
            case 15:
                castPiercing(stage, basicSoul, dt);
                break;
            case 16:
                castBeam(stage, basicSoul, dt);
                break;
            case 17:
                spawnChain(stage, basicSoul, dt);
                break;
        }
        // The right bound comes from GameConfig2 and the left bound is fixed at -100. This removes
        // projectiles that never hit anything, such as applyToAll ones.
        if (oc.offsetX > GameConfig2.rightBound || oc.offsetX < -100) {
            basicSoul.remove();
        }
    }

    /**
     * Type 5: single-target hit that adds damage over time, lasting param1 plus billyDurationAdded,
     * while the target is alive.
     */
    private void castPulse(Stage2 stage, Entity pulseSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(pulseSoul);
        float horizontalReach = oc.offsetX + data.width / 2;

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                // The direct hit goes through computeDamage, while the burn power below is derived
                // separately from the raw power.
                long dmg = GameUtil.computeDamage(target, power, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(pulseSoul, target, dmg, arg2);
                ed.dispatch(ev);
                pulseSoul.remove();

                // The damage-over-time power is power * (billyBurningPercentAdded + 0.5), so it is half of
                // power when the bonus is 0.
                long effectPower = (long) (power * (epicStateResolver.billyBurningPercentAdded + 0.5f));
                HealthComponent hc = HealthMapper.get(target);
                // Checked after the hit event is dispatched. The burn is applied only if the
                // target is still alive at this point.
                if (hc.isAlive()) {
                    GameUtil.applyEffect(stage, target, EffectFactory.createFire(data.param1 + epicStateResolver.billyDurationAdded, 0.3f, effectPower));
                }
                if (target != GameState.cardSlot2)
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 16. It skips targets that fail UiUtils.isValid or lack an offset, instead of assuming
     * every target has one. It then deals a percent of power and leaves a pad trap on a target
     * that is still alive.
     */
    private void castBeam(Stage2 stage, Entity beamSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(beamSoul);
        float horizontalReach = oc.offsetX + data.width / 2;
        Entity target;

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            target = targets.get(i);
            if (UiUtils.isValid(target)) {
                OffsetComponent tcc = OffsetMapper.find(target);
                if (tcc == null)
                    continue;

                if (horizontalReach > tcc.offsetX) {
                    if (data.hitEffect != null && !GameState.effectsDisabled)
                        EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));

                    if (data.hitSfx != null && soundEnabled)
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);
                    // Integer math multiplies before dividing. For example, power 7 with param1 50
                    // gives 350 / 100 = 3. Dividing first would give 0 for any param1 below 100.
                    long dmg = GameUtil.computeDamage(target, power * data.param1 / 100, team, state);
                    GameUtil.recordDamage(dmg);

                    EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                    MessageEvent ev = MessageEvent.create(4);
                    int arg2 = upgraded ? 4 : 2;
                    ev.set(beamSoul, target, dmg, arg2);
                    ed.dispatch(ev);
                    beamSoul.remove();

                    HealthComponent hc = HealthMapper.get(target);
                    if (hc.isAlive()) {
                        // The trap receives dmg after computeDamage, not the raw percent of power.
                        GameUtil.applyEffect(stage, target, EffectFactory.createPadTrap(2f, dmg));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Type 9. It strikes the first target passed, using power through computeDamage. If the target
     * is still alive and lacks status 1, it then slides the target.
     */
    private void castMark(Stage2 stage, Entity basicSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(basicSoul);
        float horizontalReach = oc.offsetX + data.width / 2;

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long dmg = GameUtil.computeDamage(target, power, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(basicSoul, target, dmg, arg2);
                ev.arg2 = 1;
                ed.dispatch(ev);
                basicSoul.remove();

                HealthComponent hc = HealthMapper.get(target);
                if (hc.isAlive()) {
                    HeroState heroState = GameBindings.fxDefs.get(target);
                    if (!heroState.hasStatus(1)) {
                        NodeStack ns = NodeStackMapper.get(target);
                        // refresh a running slide instead of stacking a new one
                        SlideSkill slideSkill = (SlideSkill) ns.find(SlideSkill.SLIDE_ID);
                        if (slideSkill == null) {
                            // The third argument grows with thunderDurationAdded, so the artifact
                            // bonus lengthens that part of the slide.
                            ns.push(ActionPools.createSlideSkill(30f, 0.15f,
                                    epicStateResolver.thunderDurationAdded + 0.15f,
                                    Interpolation.pow2Out));
                        } else {
                            // An existing slide gets captureStart with the target instead of a
                            // second slide being pushed.
                            slideSkill.captureStart(target);
                        }
                    }
                }

                // The cardSlot2 entity gets damage and the slide, but no onTargetHit.
                if (target != GameState.cardSlot2)
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    /**
     * Type 6: single-target hit that slows a living target for 2 seconds plus watsonDurationAdded.
     */
    private void castSlow(Stage2 stage, Entity pulseSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(pulseSoul);
        float horizontalReach = oc.offsetX + data.width / 2;

        EpicArtifactStateResolver epicStateResolver = ServiceLocator.current().getInstance(EpicArtifactStateResolver.class);

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            Entity target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                long dmg = GameUtil.computeDamage(target, power, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                int arg2 = upgraded ? 4 : 2;
                ev.set(pulseSoul, target, dmg, arg2);
                ed.dispatch(ev);
                pulseSoul.remove();

                HealthComponent hc = HealthMapper.get(target);
                if (hc.isAlive()) {
                    // The target must have a HeroState, because its delay feeds the slow strength.
                    HeroState hs = GameBindings.fxDefs.get(target);
                    // Slow strength is the hero's delay * (param1 / 100 + watsonSpeedAdded). For
                    // example, delay 1.0 with param1 30 and bonus 0 gives 0.3.
                    GameUtil.applyEffect(stage, target, EffectFactory.createTimeSlow(epicStateResolver.watsonDurationAdded + 2f, hs.delay * (data.param1 / 100f + epicStateResolver.watsonSpeedAdded), "buff_slowdown"));
                }
                // As in the other single-target handlers, the cardSlot2 entity skips onTargetHit.
                if (target != GameState.cardSlot2)
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem depthSortSystem, Entity source, float dt) {
        hitSet.clear();
        state = ServiceLocator.current().getInstance(BattleState.class);

        if (data.launchSfx != null)
            ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.launchSfx);
    }

    /**
     * Type 7: damage comes from the base cost times (param1 + fenlyCriDmgAdded), not from power. It is
     * zero when cardSlot1 is empty.
     */
    private void castDrain(Stage2 stage, Entity drainSoul, float dt) {
        OffsetComponent oc = OffsetMapper.get(drainSoul);
        float horizontalReach = oc.offsetX + data.width / 2;
        Entity target;
        // For example, a base cost of 50 with param1 3 and fenlyCriDmgAdded 1 gives 50 * 4 = 200
        // before computeDamage.
        long cost = GameState.cardSlot1 != null ? state.getBaseCost() : 0;

        long dmg = cost * (data.param1 + state.gearStats.fenlyCriDmgAdded);
        // This is recorded on every tick the projectile flies, before any target is checked,
        // whether or not anything is hit.
        GameUtil.recordAmount((float) dmg);

        int ts = targets.size();
        for (int i = 0; i < ts; i++) {
            target = targets.get(i);
            OffsetComponent tcc = OffsetMapper.get(target);
            if (horizontalReach > tcc.offsetX) {

                if (data.hitEffect != null && !GameState.effectsDisabled)
                    EntityFactory.spawnEffect(stage, oc.offsetX, oc.offsetY, ServiceLocator.current().getInstance(PlayerProfile.class).frameAnimations.get(data.hitEffect));
                if (data.hitSfx != null && soundEnabled)
                    ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx(data.hitSfx);

                NodeStack ns = NodeStackMapper.get(target);

                // The drain pushes a stronger swing (80) than castRepeat (60), and does it on
                // every hit with no chance roll or status check. As elsewhere, it is not stacked
                // on a running swing.
                if (!ns.containsId(SwingSystem.typeId)) {
                    ns.push(ActionPools.createSwingSystem(80f, 0.3f, Interpolation.pow2Out));
                }

                // dmg is replaced with the adjusted value. This happens only on the hit path,
                // which returns right after.
                dmg = GameUtil.computeDamage(target, dmg, team, state);
                GameUtil.recordDamage(dmg);
                EventDispatchSystem ed = stage.getSystem(EventDispatchSystem.class);
                MessageEvent ev = MessageEvent.create(4);
                // The fourth argument is always 4 here, whatever upgraded is.
                ev.set(drainSoul, target, dmg, 4);
                ed.dispatch(ev);
                drainSoul.remove();
                if (target != GameState.cardSlot2)
                    GameUtil.onTargetHit(stage, target);
                return;
            }
        }
    }


}
