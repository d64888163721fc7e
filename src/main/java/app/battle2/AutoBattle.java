/*
 * Runs one battle stage from a queue of wave events sorted by lane, then by tick. reset loads the
 * stage's events, from mission wave configs or from the level's cached entries, and adds a boss
 * event for the lane given by getStageLimit when the level lists a boss. process advances a lane
 * clock, fires the due events of the current lane, jumps the clock ahead when the screen stays
 * empty, and spawns bubble items on a random timer. Once per accumulated second it dispatches a
 * tick message, runs the tutorial tips and may send a ready message. initialize must run first,
 * because it fetches the shared BattleState.
 */
package app.battle2;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.ProgressCounter;
import app.artifact.TriggerTracker;
import app.assets.BitFlags;
import app.assets.EntityFactory;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.BossFormationTable.BossFormationInfo;
import app.data.table.BuffTable.Buff;
import app.data.table.MissionWaveTable.MissionWaveInfo;
import app.data.table.MonsterTable.MonsterInfo;
import app.data.table.TimelineTable.TimelineInfo;
import app.data.table.UnitConfigs.UnitConfig;
import app.data.table.WaveTable.WaveInfo;
import app.game.system.EventDispatchSystem;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.systems.EntitySystem;
import ecs.utils.EntityArray;
import di.EventBus;
import di.ServiceLocator;
import game.battle.skill.ActionPools;
import game.battle.skill2.MarkSkill;
import game.skill.ActorUnregistrar;
import game.skill.DescriptionFormatter;
import game.skill.DropSpawner;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import game.state.AnimationState;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.RenderLoop;
import com.kusoman.game.core.ScreenSize;

import java.util.Comparator;

/**
 * Timeline-based combat driver.
 *
 * Fires the queued wave events of the current lane once their time has come,
 * spawns random items on a timer, sends a tick event every second and shows
 * the tutorial tips on the first stage of level 1.
 */
public class AutoBattle extends EntitySystem {
    /**
     * Length in seconds of one tick period. It also scales the energy amount in the tick message,
     * so at 1.0 the amount is 1 plus the bonus.
     */
    private static final float DIVISOR_INTERVAL = 1.0f;
    /**
     * Upper bound on spawnCount. Once spawnAttack has run this many times since reset, the spawn
     * timer still restarts but no more bubbles appear.
     */
    private static final int   MAX_CONCURRENT_BOSS_BULLETS = 24;
    /**
     * Seconds the alien layer must stay empty before the lane clock jumps to the next event's
     * tick.
     */
    private static final float POPUP_DELAY = 0.5f;

    /**
     * Fetched in initialize. Until then it is null, and process dereferences it on its first line.
     */
    BattleState player;
    /**
     * Kept sorted by eventOrder, so first() is the earliest event of the lowest lane. process
     * consumes events from the front only.
     */
    Array<WaveInfo> pending = new Array<>();
    /**
     * Lane clock in seconds, scaled by timeScale and compared with each event's tick. reset and
     * startLane set it back to 0.
     */
    float time;
    /**
     * Unscaled seconds collected toward the next tick message. The remainder past one interval is
     * kept, not dropped.
     */
    float tickTimer;
    /**
     * Grows only while the next event is not yet due and no alien is on screen. It returns to 0
     * after a jump and in reset.
     */
    float idleTimer;
    float spawnTimer;
    /**
     * Seconds between bubble spawns, drawn again each time the timer fires.
     */
    float spawnInterval;
    /**
     * Multiplier for the lane clock only. It is 1 after reset or startLane and 30 after speedUp.
     */
    float timeScale;
    /**
     * The wave number being played. Events queued for any other lane wait until startLane moves to
     * them.
     */
    int lane;
    /**
     * Counts spawnAttack calls since reset and is checked against MAX_CONCURRENT_BOSS_BULLETS.
     */
    int spawnCount;

    /**
     * Orders by wave ascending, then tick ascending. For example (wave 1, tick 40) sorts before
     * (wave 2, tick 0). Two events with equal wave and tick compare as 0.
     */
    Comparator<WaveInfo> eventOrder = new Comparator<WaveInfo>() {
        @Override
        public int compare(WaveInfo a, WaveInfo b) {
            if (a.wave > b.wave) return 1;
            if (a.wave < b.wave) return -1;
            if (a.tick > b.tick) return 1;
            if (a.tick < b.tick) return -1;
            return 0;
        }
    };

    /**
     * reset later deactivates the system, and restartWave activates it again.
     */
    @Override
    protected void initialize() {
        super.initialize();
        player = ServiceLocator.get().getInstance(BattleState.class);
        this.setActive(true);
    }

    @Override
    protected void process() {
        // A frozen battle skips all timers and spawns.
        if (player.frozen) return;

        // Only the lane clock is scaled. The tick and spawn timers use the raw delta, so speedUp
        // does not make ticks or bubbles come sooner.
        time += timeScale * stage.delta;
        tickTimer += stage.delta;
        spawnTimer += stage.delta;
        // The battle state is updated before any event checks in this frame.
        player.update(this.stage, stage.delta);

        // Spawn an item when the random 55..75 second timer runs out.
        if (spawnTimer > spawnInterval && !GameConfig.lowPerformance) {
            spawnTimer = 0f;
            spawnInterval = RandomUtil.randomIntRange(55, 75);
            // When the cap is reached the timer and interval are still reset, so this check
            // repeats every interval.
            if (spawnCount < MAX_CONCURRENT_BOSS_BULLETS) spawnAttack();
        }

        // Pull any pending spawn events whose tick has elapsed and fire them.
        while (pending.size > 0) {
            WaveInfo evt = pending.first();
            // Because the queue is sorted by lane, an event from another lane at the front means
            // none of the current lane remain.
            if (evt.wave != lane) break;
            if (evt.tick <= time) {
                pending.removeIndex(0);
                handleEvent(evt);
            } else {
                // Example: time 3, next tick 20, screen empty for just over 0.5 s. time becomes
                // 20, the loop breaks, and the event fires on the next frame. While
                // GameState.flagV is set, no jump happens.
                if (GameBindings.alienLayer.size() == 0) {
                    idleTimer += this.stage.delta;
                    if (idleTimer > POPUP_DELAY && !GameState.flagV) {
                        idleTimer = 0f;
                        time = evt.tick; // jump forward
                    }
                }
                break;
            }
        }

        // No alien on screen and the next pending event belongs to another lane.
        if (GameBindings.alienLayer.size() == 0 && time > 10f) {
            if (pending.size > 0 && pending.first().wave != lane && !this.player.ended) {
                MessageEvent msgEvent = MessageEvent.create(9);
                this.stage.getSystem(EventDispatchSystem.class).dispatch(msgEvent);
            }
        }

        // Once a second has accumulated, send the per-second tick.
        if (tickTimer >= DIVISOR_INTERVAL) {
            tickTimer -= DIVISOR_INTERVAL;
            MessageEvent msgEvent = MessageEvent.create(17);
            // Example: an energyBonusPerSec of 0.25 gives argf1 = 1.0 × 1.25 = 1.25.
            msgEvent.argf1 = DIVISOR_INTERVAL * (1f + ServiceLocator.get().getInstance(ArtifactStateResolver.class).energyBonusPerSec);
            msgEvent.arg1 = 0;
            this.stage.getSystem(EventDispatchSystem.class).dispatch(msgEvent);

            // The tips are checked once per tick, and only on level id 1 at stage 1.
            if (player.levelData.id == 1 && player.stage == 1) {
                showTutorialTips();
            }
            sendReadyEvent();
        }
    }

    /**
     * Message 18 goes out only when the battle is not finished, no special is active and isIdle
     * holds.
     */
    private void sendReadyEvent() {
        if (player.finished) return;
        if (player.isSpecialActive()) return;
        if (this.isIdle()) {
            MessageEvent msgEvent = MessageEvent.create(18);
            this.stage.getSystem(EventDispatchSystem.class).dispatch(msgEvent);
        }
    }

    /**
     * False while the battle is frozen. Otherwise true when no wave events are
     * pending, no alien is on screen and card slots 5 and 6 are empty, when card
     * slot 1 is empty, or in multiplayer when there is no "tg_swordman" entity.
     */
    public boolean isIdle() {
        // This is read before the frozen check, but it is only used after it.
        boolean online = player.isMultiplayer();
        if (player.frozen) return false;
        boolean noEnemies = pending.size == 0 && GameBindings.alienLayer.size() == 0
                && GameState.cardSlot5 == null && GameState.cardSlot6 == null;
        return noEnemies || GameState.cardSlot1 == null
                || (online && GameBindings.atlas.get("tg_swordman") == null);
    }

    /**
     * Looks up the monster by alienId and spawns according to spawnType 1, 6, 7 or 10. Any other
     * type is consumed from the queue with no effect.
     */
    private void handleEvent(WaveInfo evt) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        MonsterInfo monster = profile.monsters.getMonster(evt.alienId);
        switch (evt.spawnType) {
            case 1: {
                // Level 0 uses the overload that takes evt.alien. Any other level uses the
                // level-based overload.
                if (evt.alienLevel == 0) {
                    EntityFactory.createMonster(this.stage, GameConfig2.spawnX, monster,
                        evt.alien, evt.alienLevel, evt.spawnParam1);
                } else {
                    EntityFactory.createMonster(this.stage, GameConfig2.spawnX, monster,
                        evt.alienLevel, evt.spawnParam1);
                }
                break;
            }
            case 6: {
                EntityFactory.createMonster(this.stage, GameConfig2.spawnX, monster, evt.alien, 0);
                break;
            }
            case 7: {
                // If the rage skill description is not null it is sent on bus code 1031 first. The
                // slow runner is then created at the right screen edge with farming rewards and
                // spawnParam1.
                String desc = DescriptionFormatter.getBossRageSkillDesc(profile.attackSkills.getInfo(evt.spawnParam1));
                if (desc != null) {
                    ServiceLocator.get().getInstance(EventBus.class).send(1031, desc);
                }
                EntityFactory.createSlowRunner(this.stage, ScreenSize.width,
                    GameUtil.collectFarmingRewards(2), evt.spawnParam1);
                break;
            }
            case 10: {
                // The boss unit is found by alienId and alienLevel, and bus code 1019 is sent
                // after it is created.
                Entity bossEntity = EntityFactory.createBoss(this.stage,
                    profile.bosses.findUnit(evt.alienId, evt.alienLevel));
                ServiceLocator.get().getInstance(EventBus.class).send(1019, null);

                // For alien 10 the boss casts skill 3112 first (pendingSkill) until trigger 716 has fired.
                if (evt.alienId == 10
                    && !ServiceLocator.get().getInstance(TriggerTracker.class).isTriggered(716)) {
                    GameBindings.fxDefs.get(bossEntity).pendingSkill = 3112;
                }
                // Under bit flag 3 the boss gets a red floating text, an AnimationState, a rage
                // effect and message 46. That message is enqueued, not dispatched.
                if (BitFlags.isCurrent(3)) {
                    FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
                    EntityFactory.createFloatingText(this.stage, ScreenSize.width + 200,
                        490f, -380f, GameUtil.localize("tip_bullet_screen_text11"),
                        fonts.getMainFont(), Color.RED);
                    bossEntity.add(AnimationState.class);
                    GameUtil.attachEffect(this.stage, bossEntity,
                        EffectFactory.createRage(50f, 0.1f, 220f));
                    MessageEvent msgEvent = MessageEvent.create(46);
                    this.stage.getSystem(EventDispatchSystem.class).enqueue(msgEvent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a tutorial tip on the overlay for each tutorial flag that isn't set
     * yet and whose condition holds. Only the skill-cast tip sets its flag here.
     */
    private void showTutorialTips() {
        // These locals are reused by every tip block below. Each block reassigns the ones it
        // needs.
        GameScreen screen;
        OverlayManager overlay;
        Color popupColor;

        // The tap tip frame is 400 wide and centred: with a width of 1280, x = (1280 − 400) / 2 =
        // 440.
        if (!GameConfig.lowPerformance && !BitFlags.hasFlag(1) && GameBindings.alienLayer.size() > 0) {
            screen = ServiceLocator.get().getInstance(GameScreen.class);
            if (screen.owner.isReady() && !screen.owner.getOverlay().isFrameShown()) {
                screen.owner.getOverlay().showFrame(new Rectangle((ScreenSize.width - 400.0F) / 2, 180.0F, 400.0F, 300.0F), false);
                screen.owner.getOverlay().showLabel(GameUtil.localize("tip_tap_to_attack"), Color.WHITE);
            }
        }

        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The pet upgrade tip needs flag 4 unset, hero level at least 5, a pet in slot 2 and
        // enough money for that pet's next level.
        if (!BitFlags.hasFlag(4) && profile.playerData.getHeroLevel() >= 5) {
            screen = ServiceLocator.get().getInstance(GameScreen.class);

            int petId = player.slot2Id;
            if (petId != 0 && profile.pets.getPet(petId) != null
                && profile.playerData.getMoney() >= profile.pets.getPet(player.slot2Id).getCurrentLevel().levelUpCost
                && screen.owner.isReady()) {
                overlay = screen.owner.getOverlay();
                if (screen.owner.isReady() && !overlay.isFrameShown()) {

                    overlay.showFrame(screen.owner.getHud().getLeftPanel().getPetBounds(), false);
                    // In low performance mode the tip also sets focus mode 0, sends bus code 1036
                    // and unregisters the pet upgrade actor.
                    if (GameConfig.lowPerformance) {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_tap_to_levelup_tv"), popupColor);
                    } else {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_tap_to_levelup"), popupColor);
                    }
                    if (GameConfig.lowPerformance) {
                        overlay.getFocusOverlay().setMode(0);
                        ServiceLocator.get().getInstance(EventBus.class).send(1036, null);
                        ActorUnregistrar.unregisterActor(screen.owner.getHud().getLeftPanel().getPetUpgradeActor());
                    }
                }
            }
        }

        // The hero level-up tip needs flag 16 unset, a hero level below 5 and money covering that
        // level's levelupMoney. Its level range does not overlap the pet tip's.
        if (!BitFlags.hasFlag(16)) {
            screen = ServiceLocator.get().getInstance(GameScreen.class);

            int heroLevel = profile.playerData.getHeroLevel();
            if (profile.playerData.getMoney() >= profile.heroes.getLevel(heroLevel).levelupMoney
                && screen.owner.isReady() && heroLevel < 5) {
                overlay = screen.owner.getOverlay();
                if (screen.owner.isReady() && !overlay.isFrameShown()) {

                    overlay.showFrame(screen.owner.getHud().getLeftPanel().getUpgradeBounds(), false);
                    if (GameConfig.lowPerformance) {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_tap_to_levelup_hero_tv"), popupColor);
                    } else {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_tap_to_levelup_hero"), popupColor);
                    }
                    // As with the pet tip, low performance mode adds focus mode 0, bus code 1036
                    // and unregisters the upgrade button.
                    if (GameConfig.lowPerformance) {
                        overlay.getFocusOverlay().setMode(0);
                        ServiceLocator.get().getInstance(EventBus.class).send(1036, null);
                        ActorUnregistrar.unregisterActor(screen.owner.getHud().getLeftPanel().getUpgradeButton());
                    }
                }
            }
        }

        // The orb tip runs only in lane 3 and needs a card in slot 1 with an id other than -1 and
        // at least one gear effect. It shows a label but no frame.
        if (!BitFlags.hasFlag(2048) && lane == 3) {
            Entity slotEntity = GameState.cardSlot1;
            if (slotEntity != null && slotEntity.id != -1 && GameBindings.gearDefs.get(GameState.cardSlot1).effects.size > 0) {
                screen = ServiceLocator.get().getInstance(GameScreen.class);

                overlay = screen.owner.getOverlay();
                if (screen.owner.isReady() && !overlay.isFrameShown()) {
                    if (GameConfig.lowPerformance) {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tv_throw_orb"), popupColor);
                    } else {
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_throw_orb_to_dragon"), popupColor);
                    }
                }
            }
        }

        // A single flag is reused by two scans: first for aliens, then for progress counters.
        boolean escaped = false;
        // The swipe tip shows when at least one alien's stateType is not 2.
        if (!BitFlags.hasFlag(2)) {
            EntityArray<Entity> aliens = GameBindings.alienLayer;
            int size = aliens.size();

            for (int i = 0; i < size; i++) {
                // Look for an alien whose state isn't 2.
                Entity alien = aliens.get(i);
                if (GameBindings.fxDefs.get(alien).stateType == 2) continue;
                escaped = true;
                break;
            }

            if (escaped) {
                screen = ServiceLocator.get().getInstance(GameScreen.class);

                overlay = screen.owner.getOverlay();
                if (screen.owner.isReady() && !overlay.isFrameShown()) {

                    float centerX = ScreenSize.width / 2;
                    if (GameConfig.lowPerformance) {
                        overlay.getFocusOverlay().setMode(0);
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_swipe_fightline_tv"), popupColor);
                    } else {
                        // Outside low performance mode a 100×100 frame is placed at the screen
                        // centre, and a hand loops from y 100 to y 400.
                        overlay.showFrame(new Rectangle(centerX, 100f, 100f, 100f), false)
                            .loopHand(centerX, 100f, centerX, 400f);
                        popupColor = Color.WHITE;
                        overlay.showLabel(GameUtil.localize("tip_swipe_fightline"), popupColor);
                    }
                }
            }
        }

        // Cleared so that the alien scan result does not carry into the progress scan.
        escaped = false;
        if (GameConfig.lowPerformance && !BitFlags.hasFlag(128)) {
            for (int i = 0; i < player.progressList.size; i++) {
                if (((ProgressCounter) player.progressList.get(i)).isComplete()) {
                    escaped = true;
                    break;
                }
            }

            if (escaped) {

                screen = ServiceLocator.get().getInstance(GameScreen.class);

                overlay = screen.owner.getOverlay();
                // This tip also needs the focus overlay to be inactive. It is the only tip that
                // sets its flag, so it shows just once.
                if (screen.owner.isReady() && !overlay.isFrameShown() && !overlay.getFocusOverlay().isActive()) {
                    BitFlags.addFlag(128);
                    overlay.getFocusOverlay().setMode(0);
                    popupColor = Color.WHITE;
                    overlay.showLabel(GameUtil.localize("tip_swipe_left_right_cast_skill"), popupColor);
                }
            }
        }
    }

    /**
     * spawnCount is incremented before any reroll, so each call counts as one spawn no matter how
     * many draws it makes.
     */
    private void spawnAttack() {
        Buff buff = player.pickBubbleBuff();
        spawnCount++;
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        boolean online = ServiceLocator.get().getInstance(RenderLoop.class).isActive();
        // A type 4 or type 2 buff gets one 60% chance reroll, but only when the render loop is
        // active and hasNanSk(1) holds. The new draw is kept as is.
        if ((buff.type == 4 || buff.type == 2) && online && profile.playerData.hasNanSk(1)
            && MathUtils.randomBoolean(0.6f)) {
            buff = player.pickBubbleBuff();
        }
        // The ad rerolls run only when ads are not disabled. Because the check is guard++ > 100,
        // the loop makes at most 102 redraws.
        if (!profile.playerData.disableAd) {

            GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
            int guard = 0;
            // Ad items are rerolled while no ad can be shown; the guard stops after about a
            // hundred tries and keeps the last draw even if it's an ad.
            while (buff.ad && !screen.owner.getPlatform().isAdReady()) {
                buff = player.pickBubbleBuff();
                if (guard++ > 100) break;
            }
        }
        EntityFactory.createBubble(this.stage, buff);
    }

    /**
     * Rebuilds pending from scratch. Mission wave configs are used when the level has waves, and
     * the level's cached entries for this stage otherwise.
     */
    private void loadWaveEvents() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        pending.clear();

        if (player.levelData.hasWaves()) {
            // Indexed by stage − 1, so stage 1 reads waveIds[0].
            int waveId = player.levelData.waveIds[player.stage - 1];
            DropSpawner sys = ServiceLocator.get().getInstance(DropSpawner.class);
            MissionWaveInfo info = profile.missionWaves.getInfo(waveId);
            // An unknown mission wave leaves the queue empty.
            if (info == null) return;
            // Lane numbers come from list position: waves[0] becomes lane 1, waves[1] becomes lane
            // 2, and so on.
            for (int i = 0; i < info.waves.length; i++) {
                int spawnWaveId = info.waves[i];
                UnitConfig cfg = profile.spawnWaves.get(spawnWaveId);
                if (cfg == null) continue;
                // Type 1 uses a timeline template and type 2 a boss formation. Null configs,
                // missing templates and other types add nothing.
                switch (cfg.type) {
                    case 1: {
                        TimelineInfo event = profile.monsterTemplates.getEvent(cfg.templateId);
                        if (event != null) sys.spawnBullets(this.pending, cfg, event, i + 1);
                        break;
                    }
                    case 2: {
                        BossFormationInfo boss = profile.mirrorHeroes.findById(cfg.templateId);
                        if (boss != null) sys.spawnBullets(this.pending, cfg, boss, i + 1);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            Array<WaveInfo> entries = profile.itemCache.get(player.levelData.id).getEntries();
            for (int i = 0; i < entries.size; i++) {
                WaveInfo ev = entries.get(i);
                // Only entries whose mission equals the current stage are queued.
                if (ev.mission == player.stage) pending.add(ev);
            }
        }

        // spawnBullets may append in any order, so sorting restores the lane-then-tick order that
        // process relies on.
        pending.sort(eventOrder);
    }

    public void speedUp() {
        // Only the lane clock is affected. reset or startLane set the scale back to 1.
        this.timeScale = 30f;
        return;
    }

    /**
     * loadWaveEvents clears the queue, so the boss event must be added after it. The system ends
     * inactive until restartWave runs.
     */
    public void reset() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        idleTimer = 0f;
        timeScale = 1f;
        spawnCount = 0;
        loadWaveEvents();
        int idx = player.stage - 1;
        // The boss event has tick 0, so after sorting it is the first event of its lane and fires
        // as soon as that lane's clock runs.
        if (player.levelData.bossIds[idx] > 0) {
            WaveInfo synthetic = new WaveInfo();
            synthetic.alienId = player.levelData.bossIds[idx];
            synthetic.alienLevel = player.levelData.bossLevels[idx];
            synthetic.spawnType = 10;
            synthetic.tick = 0f;
            synthetic.wave = player.getStageLimit();
            pending.add(synthetic);
            pending.sort(eventOrder);
        }
        lane = 1;
        time = 0f;
        tickTimer = 0f;
        spawnTimer = 0f;
        player.divisorCount = profile.playerData.prestigeCount;
        player.extraCount = profile.playerData.getReincarnationCount();
        // Level 101 draws its first bubble interval from 60 to 75 seconds. Other levels draw from
        // 5 to 75.
        spawnInterval = RandomUtil.randomIntRange(player.levelData.id == 101 ? 60 : 5, 75);
        player.progress = 1;
        this.setActive(false);

        // Level 24 stage 1 without profile flag 32 starts frozen, so process returns at once. A
        // MarkSkill action is pushed on the swordman entity if it exists.
        if (player.levelData.id == 24 && player.stage == 1 && !profile.playerData.hasUfFlag(32)) {
            player.frozen = true;
            Entity sw = GameBindings.atlas.get("tg_swordman");
            if (sw != null) {

                Components.uMapper.get(sw).push(ActionPools.obtain(MarkSkill.class));
            }
        }

        return;
    }

    /**
     * Does nothing when the queue is empty. Otherwise it restarts the clock at 1× in the lane of
     * the front event and leaves the system inactive until restartWave.
     */
    public void startLane() {
        if (pending.size > 0) {
            timeScale = 1f;
            time = 0f;
            lane = pending.first().wave;
            player.progress = lane;
            this.setActive(false);
            ServiceLocator.get().getInstance(EventBus.class).send(1017, null);
        }
        return;
    }

    public void restartWave() {
        this.setActive(true);
        return;
    }
}
