package app.battle;

import app.artifact.BattleState;
import app.artifact.GemPowerManager;
import app.artifact.PetAbilityCalculator;
import app.artifact.PlayerData;
import app.artifact.StageStats;
import app.artifact.SuperOrbResolver;
import app.assets.EntityFactory;
import app.assets.EventRouter;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.battle2.AutoBattle;
import app.battle2.OrbLauncher;
import app.battle2.WaveController;
import app.battle2.WaveSpawner;
import app.components.HealthComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.TrackingComponent;
import app.data.table.AttackSkillPopup;
import app.data.table.AttackSkillTable;
import app.data.table.BulletTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntSet;
import com.kusoman.game.core.Components;
import di.EventBus;
import di.ServiceLocator;
import ecs.Entity;
import ecs.Stage2;
import game.battle.skill.ActionPools;
import game.battle.skill.JumpMotion;
import game.skill.ChainLightning;
import game.skill.GameUtil;
import game.skill.SkillCaster;
import game.skill.SkillEffects;
import game.skill.SkillEffects2;
import game.skill.SkillEffects3;
import game.state.ActorFlags;
import game.state.HeroState;

/**
 * The combat message handler: builds and clears the battle, applies hits, reacts to taps, drags
 * and flings, fires pet and weapon skills, and ends the stage with its result.
 * <p>
 * Message ids (arguments as the senders fill them):
 * 2 swipe over the field (arg1 x, arg2 y), 3 start stage (arg1 chapter id, arg2 stage), 4 hit (obj1 attacker,
 * obj2 target, arg1 damage, arg4 hit kind; 4 is a crit), 5 unit left the field (obj1), 7 hit event
 * of a unit's animation (obj1 unit, obj2 animation name),
 * 8 fling (arg1 lane step), 9 next wave, 13 hero shot, 16 pet skill (arg1 pet id), 17 energy per
 * second (argf1), 18 field idle, 19 restart, 20 exit, 21 open the magic bubble, 22 buff tick,
 * 23 a dragon sent to farm (obj1 land, obj2 pet, arg1 start time),
 * 26 leave after the ending, 27 offline reward (arg1 time), 32/33 press/release (charge, swipe end),
 * 36 charged shot, 39 a step of a chain tracker (obj1 its TrackingComponent), 47 drops of a fallen
 * monster (arg1 x, arg2 y, arg3 drop package),
 * 48 endless run (arg1 wave), 50 gem upgraded, 15 pet levelled (obj1 pet), 51 summon
 * (arg1 cost, arg2 pet id, arg3 slot), 25 revive a paid-for pet (arg1 slot, arg2 pet id),
 * 57 orb forge quantity (arg1), 73 the swordsman's two-punch skill (arg1 its attack skill), 70 its
 * cut-scene over (obj1 the skill),
 * 79 retry the endless wave. Other ids are notifications that need nothing from the battle.
 */
public class BattleScene extends BaseSystem<MessageEvent> {

    /** the chapter of the endless run */
    static final int ENDLESS_CHAPTER = 102;

    /** the first entity id of the running battle; -1 when none was built */
    private int firstEntityId = -1;

    private boolean endless;

    /** ids of the foes the current swipe has hit */
    private final IntSet swiped = new IntSet();

    @Override
    public void deliver(MessageEvent e, Stage2 stage) {
        switch (e.message) {
            case 2:
                onSwipe(stage, e.arg1, e.arg2);
                break;
            case 3:
                // An arg2 of zero or less starts stage 1.
                startStage(stage, (int) e.arg1, e.arg2 > 0 ? e.arg2 : 1);
                break;
            case 4:
                onHit(stage, (Entity) e.obj1, (Entity) e.obj2, e.arg1, e.arg4);
                break;
            case 5:
                onUnitGone((Entity) e.obj1);
                break;
            case 7:
                // The hit event of a unit's attack or cast animation (obj2 its name): the blow
                // of the skill the unit picked lands.
                if (isRunning() && isAlive((Entity) e.obj1)) {
                    SkillEffects3.applySkill(stage, (Entity) e.obj1, (String) e.obj2, 1);
                }
                break;
            case 8:
                moveHeroBy((int) e.arg1);
                break;
            case 9:
                nextWave(stage);
                break;
            case 13:
                heroShot(stage, false);
                break;
            case 36:
                heroShot(stage, true);
                break;
            case 15:
                // Any other payload is ignored, so this message cannot fail on a wrong cast.
                if (e.obj1 instanceof PetTable2.PetInfo) {
                    PetTable2.PetInfo levelled = (PetTable2.PetInfo) e.obj1;
                    ServiceLocator.get().getInstance(PetAbilityCalculator.class).recalculate(levelled.petId);
                    // the dragon on the field takes its new level (the HUD reads its level and next cost there)
                    Entity live = GameUtil.findPet(levelled);
                    if (live != null) {
                        HeroState state = GameBindings.fxDefs.get(live);
                        // The level is set first, so the refreshed stats come from the new level.
                        state.setPet(levelled.getCurrentLevel());
                        state.refreshPetStats();
                    }
                }
                break;
            case 16:
                if (isRunning()) {
                    SkillCaster.cast(stage, (int) e.arg1);
                }
                break;
            case 73:
                // The swordsman's two-punch skill (arg1, the attack skill of its id 3000 counter)
                // plays its cut-scene on the battle screen.
                if (isRunning()) {
                    playTwoPunch((int) e.arg1);
                }
                break;
            case 39:
                // A step of the two-punch lightning's tracker (ProgressSystem): it hops to the next monster.
                if (isRunning()) {
                    ChainLightning.attackNearest(stage, (TrackingComponent) e.obj1);
                }
                break;
            case 70:
                // The cut-scene is over: the counters are spent and the swordsman casts the skill (obj1).
                if (isRunning() && isAlive(GameBindings.atlas.findEntity("tg_swordman"))) {
                    battle().removeProgress(3000);
                    SkillEffects2.applySkill(stage, GameBindings.atlas.findEntity("tg_swordman"), (AttackSkillTable.AttackSkillInfo) e.obj1);
                }
                break;
            case 17:
                addEnergy(e.argf1);
                break;
            case 18:
                onFieldIdle(stage);
                break;
            case 19:
                restart(stage);
                break;
            case 20:
            case 26:
                exitBattle(stage);
                break;
            case 21:
                openBubble(stage);
                break;
            case 22:
                SkillEffects.tickEffects(stage);
                break;
            case 27:
                popups().showOfflineRewardDialog(e.arg1);
                break;
            case 32:
                if (isRunning()) {
                    stage.getSystem(OrbLauncher.class).beginLaunch();
                }
                break;
            case 33:
                // A release always ends the launch, even once the stage has stopped, so a charge
                // cannot stay held.
                stage.getSystem(OrbLauncher.class).finishLaunch();
                // The swiped set is emptied so the next swipe can hit the same foes again.
                endSwipe();
                break;
            case 47:
                EntityFactory.spawnDrops(stage, e.arg1, e.arg2, e.arg3);
                break;
            case 48:
                startEndless(stage, (int) e.arg1);
                // the battle screen shows the run, as a stage start shows its stage
                ServiceLocator.get().getInstance(EventBus.class).post(1008, null);
                break;
            case 50:
                ServiceLocator.get().getInstance(GemPowerManager.class).refreshStates();
                break;
            case 51:
                summon(stage, e.arg1, e.arg2, e.arg3);
                break;
            case 25:
                revivePet(stage, (int) e.arg1, e.arg2);
                break;
            case 23:
                // The dragon picked for a farming land (PetSelectDialog2) farms there from the approved time.
                profile().playerData.addFarming((PetTable2.PetInfo) e.obj2, e.arg1, ((ChapterTable.ChapterInfo) e.obj1).id);
                break;
            case 57:
                ServiceLocator.get().getInstance(SuperOrbResolver.class).forgeQuantity.setValue(e.arg1);
                break;
            case 79:
                // A retry means something only in the endless run; during a stage it is dropped.
                if (endless) {
                    stage.getSystem(WaveController.class).tryStartWave();
                }
                break;
            default:
                break;
        }
    }

    private static PlayerProfile profile() {
        return ServiceLocator.get().getInstance(PlayerProfile.class);
    }

    private static BattleState battle() {
        return ServiceLocator.get().getInstance(BattleState.class);
    }

    private static PopupManager popups() {
        return ServiceLocator.get().getInstance(GameScreen.class).owner.getPopups();
    }

    /**
     * An entity whose id is -1 counts as gone, even though the reference still exists.
     */
    private static boolean isAlive(Entity e) {
        return e != null && e.id != -1;
    }

    /** A stage is running from its start until its result is known. */
    private boolean isRunning() {
        BattleState battle = battle();
        // A firstEntityId of zero or more means a battle was built. The flags of the battle state
        // alone do not make it running.
        return firstEntityId >= 0 && battle.active && !battle.finished;
    }

    // ------------------------------------------------------------------ start, restart, exit

    /** Starts stage {@code stageNo} of the chapter with id {@code chapterId}. */
    void startStage(Stage2 stage, int chapterId, int stageNo) {
        ChapterTable.ChapterInfo chapter = profile().chapters.findById(chapterId);
        // An unknown chapter leaves the current battle as it is.
        if (chapter == null) {
            return;
        }
        // Clearing must come before buildBattle, which takes the stage's next entity id as the
        // first id of the new battle.
        clearBattle(stage);
        endless = false;
        battle().beginStage(chapter, stageNo);
        // The swipe combo and the set of swiped foes start empty for each stage.
        battle().swipeCombo = 0;
        swiped.clear();
        buildBattle(stage);
        AutoBattle auto = stage.getSystem(AutoBattle.class);
        auto.reset();
        auto.restartWave();
        // A stage takes its waves from AutoBattle. The wave controller drives only the endless
        // run, which starts it and turns AutoBattle off.
        stage.getSystem(WaveController.class).stopSpawning();
        // The first wave is on: the HUD shows its count.
        ServiceLocator.get().getInstance(EventBus.class).post(1017, null);
    }

    /** Starts the endless run at the given wave. */
    void startEndless(Stage2 stage, int wave) {
        ChapterTable.ChapterInfo chapter = profile().chapters.findById(ENDLESS_CHAPTER);
        if (chapter == null) {
            return;
        }
        clearBattle(stage);
        endless = true;
        BattleState battle = battle();
        battle.beginStage(chapter, 1);
        // groupCount holds the wave the run starts at, and restart passes it back to start the run
        // at the same wave.
        battle.groupCount = wave;
        buildBattle(stage);
        stage.getSystem(AutoBattle.class).setActive(false);
        stage.getSystem(WaveController.class).startBattle();
    }

    /** Plays the current chapter and stage of the battle state again. */
    void restart(Stage2 stage) {
        BattleState battle = battle();
        // No stage was ever started, so there is nothing to play again.
        if (battle.levelData == null) {
            return;
        }
        if (endless) {
            startEndless(stage, battle.groupCount);
        } else {
            startStage(stage, battle.levelData.id, battle.stage);
        }
    }

    /** Leaves the battle: stops it and removes its units. */
    void exitBattle(Stage2 stage) {
        BattleState battle = battle();
        battle.ended = true;
        battle.stop();
        stage.getSystem(AutoBattle.class).setActive(false);
        stage.getSystem(WaveController.class).stopSpawning();
        stage.getSystem(OrbLauncher.class).cancelLaunch();
        clearBattle(stage);
    }

    /**
     * Builds the hero, its cursor, the swordsman in foreign land and the pets of the three team
     * slots chosen by the battle state.
     */
    private void buildBattle(Stage2 stage) {
        PlayerProfile profile = profile();
        PlayerData data = profile.playerData;
        BattleState battle = battle();
        // The stage was cleared before, so its next id starts this battle.
        Entity marker = stage.createEntity();
        // clearBattle removes every id from here up to the next id handed out, so every unit of
        // this battle must be made after this point.
        firstEntityId = marker.id;
        marker.remove();

        // The wave spawner repeats AutoBattle's timeline; only one of them may run a battle.
        stage.getSystem(WaveSpawner.class).setActive(false);

        EntityFactory.createHero(stage, 2, data.getHeroLevel());
        EntityFactory.createHeroCursor(stage);
        if (battle.isMultiplayer()) {
            EntityFactory.createSwordman(stage, profile.getSwordman().getByLevel(data.swordsman.getLevel()), 2);
        }
        for (int slot = 1; slot <= 3; slot++) {
            int petId = battle.getSlotId(slot);
            // A slot id of 0 marks an empty team slot.
            if (petId != 0) {
                PetTable2.PetInfo pet = profile.pets.getPet(petId);
                EntityFactory.createPet(stage, GameConfig2.homeX, pet, data.getDragonLevel(petId), slot);
            }
        }

        GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
        // Each battle starts at normal speed, whatever the last one was set to.
        screen.setTimeScale(1);
        if (screen.owner != null && screen.owner.getMainScreen() != null) {
            // The battle screen starts the stepper afresh and its HUD shows the new stage.
            screen.owner.getMainScreen().reset();
        } else {
            screen.reset();
        }
        screen.resume();
    }

    /** Removes every unit made since the battle was built and empties the battle slots. */
    private void clearBattle(Stage2 stage) {
        if (firstEntityId >= 0) {
            // A second marker finds the end of the range. Ids in between may already be removed,
            // so each lookup can return null.
            Entity marker = stage.createEntity();
            for (int id = firstEntityId; id < marker.id; id++) {
                Entity e = stage.getEntity(id);
                if (e != null) {
                    e.remove();
                }
            }
            marker.remove();
            stage.flush();
        }
        firstEntityId = -1;
        // All sixteen slots are cleared, the hero (1), boss (2) and team pets (11 to 13) among
        // them, so no reference survives into the next battle.
        GameState.cardSlot1 = GameState.cardSlot2 = GameState.cardSlot3 = GameState.cardSlot4 = null;
        GameState.cardSlot5 = GameState.cardSlot6 = GameState.cardSlot7 = GameState.cardSlot8 = null;
        GameState.cardSlot9 = GameState.cardSlot10 = GameState.cardSlot11 = GameState.cardSlot12 = null;
        GameState.cardSlot13 = GameState.cardSlot14 = GameState.cardSlot15 = GameState.cardSlot16 = null;
    }

    // ------------------------------------------------------------------ waves and result

    private void nextWave(Stage2 stage) {
        if (!isRunning()) {
            return;
        }
        if (endless) {
            stage.getSystem(WaveController.class).nextWave();
        } else {
            AutoBattle auto = stage.getSystem(AutoBattle.class);
            auto.startLane();
            auto.restartWave();
        }
    }

    /**
     * The field is empty: with no wave left (or the hero fallen) the stage ends, won while the
     * hero still stands.
     */
    private void onFieldIdle(Stage2 stage) {
        // The endless run never ends through an idle field.
        if (!isRunning() || endless) {
            return;
        }
        if (!stage.getSystem(AutoBattle.class).isIdle()) {
            return;
        }
        // The stage is won exactly when the hero is still alive.
        finishStage(stage, isAlive(GameState.cardSlot1));
    }

    /**
     * Ends the stage. A won stage records its stars (the battle's available slots) and unlocks
     * the next stage, or the next chapter after the fourth stage; then the result dialog opens.
     */
    void finishStage(Stage2 stage, boolean won) {
        BattleState battle = battle();
        // A stage ends only once. A later call, such as the hero falling after the field went
        // idle, is ignored.
        if (battle.finished) {
            return;
        }
        // The slots are updated before availableSlots is read for the stars.
        battle.updateSlots();
        battle.finished = true;
        battle.locked = won;
        battle.ended = true;
        battle.stop();
        stage.getSystem(AutoBattle.class).setActive(false);
        stage.getSystem(OrbLauncher.class).cancelLaunch();
        if (won) {
            PlayerProfile profile = profile();
            int chapterId = battle.levelData.id;
            // A win always records at least one star: an availableSlots of 0 still stores 1.
            profile.playerData.startMission(chapterId, battle.stage, Math.max(1, battle.availableSlots));
            // Chapters have four stages. Winning stage 4 opens stage 1 of the next chapter id, if
            // that chapter exists. A next stage is stored with 0 stars.
            if (battle.stage < 4) {
                profile.playerData.startMission(chapterId, battle.stage + 1, 0);
            } else if (profile.chapters.findById(chapterId + 1) != null) {
                profile.playerData.startMission(chapterId + 1, 1, 0);
            }
            ServiceLocator.get().getInstance(StageStats.class).refresh();
        }
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        popups().showStageClearDialog2();
    }

    // ------------------------------------------------------------------ hits

    /**
     * Applies a hit: invincible targets take nothing, others lose the damage and show it; a unit
     * brought to zero falls.
     */
    void onHit(Stage2 stage, Entity attacker, Entity target, long damage, int kind) {
        // A dead or removed target, or damage of zero or less, changes nothing.
        if (!isAlive(target) || damage <= 0) {
            return;
        }
        HealthComponent health = Components.healthMapper.getSafe(target);
        if (health == null || !health.isAlive()) {
            return;
        }
        HeroState state = GameBindings.fxDefs.getSafe(target);
        if (state != null && state.invincible) {
            return;
        }
        if (state != null && state.shieldAmount > 0) {
            // A shield (shieldAmount, its rate absorbRatio: SpellEffects, SkillEffects2) takes its share of
            // the blow until it is spent; its buff_shield marker ends with it (TextEffect).
            long absorbed = Math.min(state.shieldAmount, (long) (damage * state.absorbRatio));
            state.shieldAmount -= absorbed;
            damage -= absorbed;
        }
        health.damage(damage);
        addDamageStat(attacker, damage);
        // Only the first threshold is checked on each hit. A blow that crosses two thresholds
        // fires one rage skill, and the next hit fires the other.
        if (state != null && state.damageValues.size > 0 && health.isAlive()
                && health.getRatio() <= state.damageValues.first()) {
            // A boss's rage: below each health ratio of its rage list (highest first) it calls the
            // rage skill paired with it.
            state.damageValues.removeIndex(0);
            // damageValues and hitCounts are parallel lists and are always shortened together.
            AttackSkillPopup.show(stage, target, state, state.hitCounts.removeIndex(0));
        }
        if (target == GameState.cardSlot2 && popups().getApp().getHud() != null) {
            // The boss's panel follows its health.
            popups().getApp().getHud().getRightPanel().updateHealth();
        }

        OffsetComponent pos = Components.offsetMapper.getSafe(target);
        if (pos != null) {
            // A crit shows in orange with a trailing "!". Other hits show red on the hero and
            // white on everyone else.
            boolean crit = kind == 4;
            FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
            EntityFactory.createFloatingText(stage, pos.offsetX, pos.offsetY + 60, pos.offsetY + 60,
                    (crit ? "-" + GameUtil.formatNumberShort(damage) + "!" : "-" + GameUtil.formatNumberShort(damage)),
                    fonts.getMainFont(), crit ? Color.ORANGE : (target == GameState.cardSlot1 ? Color.RED : Color.WHITE));
        }
        if (!health.isAlive()) {
            // A fallen unit is handled only after its damage text was made, while its position is
            // still readable.
            onFallen(stage, target, state, pos);
        }
    }

    /** The damage of the three team slots and of the hero feeds the battle's damage totals. */
    private void addDamageStat(Entity attacker, long damage) {
        if (attacker == null) {
            return;
        }
        BattleState battle = battle();
        // Only the three team slots and the hero are counted. Any other attacker adds nothing.
        if (attacker == GameState.cardSlot11) {
            battle.addElapsedB(damage);
        } else if (attacker == GameState.cardSlot12) {
            battle.addElapsedA(damage);
        } else if (attacker == GameState.cardSlot13) {
            battle.addElapsedD(damage);
        } else if (attacker == GameState.cardSlot1) {
            battle.addElapsedC(damage);
        }
    }

    private void onFallen(Stage2 stage, Entity target, HeroState state, OffsetComponent pos) {
        // The hero is not removed here. The stage ends and its units stay on the field until it is
        // cleared.
        if (target == GameState.cardSlot1) {
            // The hero fell: the stage is lost.
            finishStage(stage, false);
            return;
        }
        if (state != null) {
            // The unit is marked so that any further hit on it is dropped.
            state.invincible = true;
            if (state.skillEffect != null) {
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(state.skillEffect);
            }
            if (state.isMonster()) {
                battle().kills++;
                ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(1, 1L);
                if (pos != null && state.monsterStats != null) {
                    EntityFactory.spawnDrops(stage, pos.offsetX, pos.offsetY, state.monsterStats.bonus);
                }
            }
        }
        // A bossItem of 0 means the chapter's boss leaves no chest.
        if (target == GameState.cardSlot2 && pos != null && battle().levelData.bossItem != 0) {
            // The boss leaves a chest with its chapter's item (boss_item); a tap opens it (EventRouterSystem).
            EntityFactory.createBossChest(stage, pos.offsetX, pos.offsetY, battle().levelData.bossItem);
        }
        GameBindings.layerSet.removeFromLayer(target);
        // The slot references are cleared before removal, so no slot names a removed entity.
        onUnitGone(target);
        target.remove();
    }

    /** Forgets a unit that left the field in the battle slots that name it. */
    private void onUnitGone(Entity e) {
        if (e == null) {
            return;
        }
        if (e == GameState.cardSlot2) {
            GameState.cardSlot2 = null;
            if (popups().getApp().getHud() != null) {
                popups().getApp().getHud().getRightPanel().hideBossOnDeath();
            }
        }
        // A unit stands in at most one team slot.
        if (e == GameState.cardSlot11) {
            GameState.cardSlot11 = null;
        } else if (e == GameState.cardSlot12) {
            GameState.cardSlot12 = null;
        } else if (e == GameState.cardSlot13) {
            GameState.cardSlot13 = null;
        }
    }

    // ------------------------------------------------------------------ hero input

    /**
     * One shot of the hero's wand from its lane at the nearest foe; a charged shot always lands
     * as a crit.
     */
    private void heroShot(Stage2 stage, boolean charged) {
        Entity hero = GameState.cardSlot1;
        if (!isRunning() || !isAlive(hero)) {
            return;
        }
        ActorFlags flags = GameBindings.cardDefs.get(hero);
        if (flags.inactive || flags.base == null) {
            return;
        }
        BattleState battle = battle();
        battle.attackTick();
        BulletTable.BulletInfo bullet = profile().bullets.getInfo(flags.base.bullet);
        if (bullet == null) {
            return;
        }
        OffsetComponent pos = Components.offsetMapper.get(hero);
        long damage = charged ? battle.getTotalCost() : battle.getFinalCost();
        // The shot flies right at the foes of the hero's lane (createBullet is the foes' shot
        // that flies left at the player's units).
        EntityFactory.createAimedBullet(stage, pos.offsetX + 60, pos.offsetY + 40, bullet.id, damage,
                GameUtil.getSpriteAt(flags.lane), flags.lane, charged, true);
    }

    /**
     * A swipe slashes every foe it crosses once: each new foe under the finger takes a hero hit,
     * and the number of foes of one swipe is its combo, shown from two on; the stage keeps its
     * longest combo.
     */
    private void onSwipe(Stage2 stage, long x, int y) {
        Entity hero = GameState.cardSlot1;
        if (!isRunning() || !isAlive(hero)) {
            return;
        }
        Entity foe = GameUtil.findEntityAt(GameBindings.alienLayer, x, y);
        // IntSet.add returns false for an id already in the set, so each foe is hit at most once
        // per swipe.
        if (!isAlive(foe) || !swiped.add(foe.id)) {
            return;
        }
        BattleState battle = battle();
        MessageEvent hit = MessageEvent.create(4);
        // A swipe hit uses kind 2, never 4, so it never shows as a crit.
        hit.set(hero, foe, battle.getFinalCost(), 2);
        // The hit is posted as message 4 instead of being applied directly, so it goes through
        // onHit like every other hit.
        getComponents().post(hit);
        // The combo counts every foe this swipe has hit, including those that fell along the way.
        int combo = swiped.size;
        if (combo >= 2) {
            ServiceLocator.get().getInstance(GameScreen.class).owner.getHud().showCombo(combo);
        }
        battle.swipeCombo = Math.max(battle.swipeCombo, combo);
    }

    private void endSwipe() {
        swiped.clear();
    }

    private void moveHeroBy(int step) {
        Entity hero = GameState.cardSlot1;
        if (!isAlive(hero)) {
            return;
        }
        moveHeroTo(GameBindings.cardDefs.get(hero).lane + step);
    }

    /** The hero jumps to a lane (1..3); a jump under way is turned to the new lane. */
    private void moveHeroTo(int lane) {
        Entity hero = GameState.cardSlot1;
        if (!isRunning() || !isAlive(hero)) {
            return;
        }
        lane = GameUtil.normalizeLine(lane);
        ActorFlags flags = GameBindings.cardDefs.get(hero);
        // When already standing in the lane nothing happens. During a jump, even the lane it left
        // is taken as the new target.
        if (flags.inactive || (!flags.jumping && flags.lane == lane)) {
            return;
        }
        NodeStack actions = Components.uMapper.get(hero);
        // Only one jump runs at a time: a jump under way is turned to the new lane rather than a
        // second one being stacked.
        if (actions.containsId(JumpMotion.typeId)) {
            ((JumpMotion) actions.find(JumpMotion.typeId)).setTarget(lane);
        } else {
            actions.push(ActionPools.createJumpMotion(lane, 0.3f));
        }
    }

    // ------------------------------------------------------------------ skills and items

    /** Energy of the second: it fills the skill counters of the team pets and of the weapon. */
    private void addEnergy(float amount) {
        if (!isRunning() || amount <= 0) {
            return;
        }
        BattleState battle = battle();
        for (int slot = 1; slot <= 3; slot++) {
            int petId = battle.getSlotId(slot);
            if (petId != 0) {
                // Only occupied slots gain energy.
                battle.addProgress(petId, amount);
            }
        }
        if (battle.isMultiplayer()) {
            // The swordsman's counter (3000) fills only in multiplayer, the only case in which
            // buildBattle makes him.
            battle.addProgress(3000, amount);
        }
    }

    /** The swordsman's two-punch skill: its cut-scene plays from the hero to him. */
    private void playTwoPunch(int skillId) {
        Entity swordsman = GameBindings.atlas.findEntity("tg_swordman");
        if (!isAlive(swordsman)) {
            return;
        }
        OffsetComponent hero = Components.offsetMapper.get(GameState.cardSlot1);
        OffsetComponent sword = Components.offsetMapper.get(swordsman);
        ServiceLocator.get().getInstance(GameScreen.class).owner.getMainScreen()
                .playSkillEffect(skillId, hero.offsetX, hero.offsetY, sword.offsetX, sword.offsetY);
    }

    /** Applies the buff of the magic bubble the hero opened. */
    private void openBubble(Stage2 stage) {
        BattleState battle = battle();
        if (battle.currentBuff == null || !isRunning()) {
            return;
        }
        SkillEffects.applyEffect(stage, battle.currentBuff);
        // A bubble gives its buff once: the buff is cleared, so opening it again applies nothing.
        battle.currentBuff = null;
    }

    /** A fallen team pet comes back in its slot (1..3); the revive was paid by the HUD. */
    private void revivePet(Stage2 stage, int slot, int petId) {
        if (!isRunning() || slot < 1 || slot > 3 || petId == 0) {
            return;
        }
        // Team slots 1 to 3 are held in cardSlot11 to cardSlot13.
        Entity old = slot == 1 ? GameState.cardSlot11 : slot == 2 ? GameState.cardSlot12 : GameState.cardSlot13;
        // A living pet stays where it is and nothing is created.
        if (isAlive(old)) {
            return;
        }
        PlayerProfile profile = profile();
        PetTable2.PetInfo pet = profile.pets.getPet(petId);
        if (pet != null) {
            EntityFactory.createPet(stage, GameConfig2.homeX, pet, profile.playerData.getDragonLevel(petId), slot);
        }
    }

    /**
     * Puts a pet into a team slot (1..3) for its coins; the pet that stood there leaves.
     */
    private void summon(Stage2 stage, long cost, int petId, int slot) {
        // Id 3000 is the swordsman's counter, not a team pet, so it cannot be summoned.
        if (!isRunning() || slot < 1 || slot > 3 || petId == 3000) {
            return;
        }
        PlayerProfile profile = profile();
        PetTable2.PetInfo pet = profile.pets.getPet(petId);
        // Coins are spent only for a known pet. If spendCoin fails, the slot stays as it was.
        if (pet == null || !profile.playerData.spendCoin(cost, 2)) {
            return;
        }
        BattleState battle = battle();
        Entity old = slot == 1 ? GameState.cardSlot11 : slot == 2 ? GameState.cardSlot12 : GameState.cardSlot13;
        if (isAlive(old)) {
            GameBindings.layerSet.removeFromLayer(old);
            old.remove();
        }
        if (slot == 1) {
            // The new slot id is what energy and a restart's rebuild read from now on.
            battle.slot1Id = petId;
        } else if (slot == 2) {
            battle.slot2Id = petId;
        } else {
            battle.slot3Id = petId;
        }
        EntityFactory.createPet(stage, GameConfig2.homeX, pet, profile.playerData.getDragonLevel(petId), slot);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
    }
}
