/*
 * Holds the mutable state of one battle stage and the combat numbers derived from it. beginStage
 * clears the per-stage timers and then calls startStage, which refreshes the stat resolvers pulled
 * from the injector and reads the player profile to set orb skill cooldown counters, card slot pet
 * ids, drop rate and the auto-fire interval. update is driven each frame with the Stage2 and
 * delta. It advances the timers, posts auto-fire and delayed-action messages, and decays the skill
 * counters once per accumulated second. The damage helpers combine resolver fields with the
 * ActorFlags of the entity in card slot 1. tickMission compares wall-clock seconds against counted
 * mission ticks to detect clock drift and start a server time sync.
 */
package app.artifact;

import app.assets.DateCallback;
import app.assets.GameBindings;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import game.state.ActorFlags;
import app.data.table.BuffTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.SkillTable;
import app.data.table.TeamTable;
import app.game.state.GameSession;
import app.game.system.EventDispatchSystem;
import app.ui.dialog.PetSkillTable;
import app.util.RandomUtil;
import app.util.SecureInt;
import app.util.ServerTimeSync;
import app.util.WeightedItemPool;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.RenderLoop;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.SkillEffects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

public class BattleState {

   /**
    * Slot number 1 to 3 that updateSlots found with the largest accumulated time, or 0 when card
    * slot 1 is empty; startStage clears it.
    */
   public int damageSource;
   /**
    * Maps short sound keys to audio file names for playSfx; the double-brace initializer fills the
    * map once per instance.
    */
   private ObjectMap<String, String> sfxMap = new ObjectMap<String, String>() {{
      put("attack1", "sfx_sword_attack1.mp3");
      put("attack2", "sfx_sword_attack3.mp3");
      put("attack_cri", "sfx_sword_attack4.mp3");
   }};

   /**
    * Set by startStage to the lowest-numbered empty card slot (1 to 3) when that choice applies,
    * otherwise to 0.
    */
   public int selectedSlot;
   public boolean multiplayer;
   /**
    * Recomputed by updateSlots and cleared by beginStage; it never goes below 0.
    */
   public int availableSlots;
   /**
    * Counts tickMission calls since the last time check; it is reset at 60, when a check runs.
    */
   public int tickCounter;

   /**
    * The levelData field initializer has already run before this body, so levelData is non-null
    * and starts with id 0 until beginStage replaces it.
    */
   public BattleState() {
      levelData.id = 0;
      heroStats = ServiceLocator.injector().getInstance(HeroStateResolver.class);
      gearStats = ServiceLocator.injector().getInstance(EpicArtifactStateResolver.class);
      enemyStats = ServiceLocator.injector().getInstance(ArtifactStateResolver.class);
      skillStats = ServiceLocator.injector().getInstance(GemPowerManager.class);
      buffStats = ServiceLocator.injector().getInstance(SuperOrbResolver.class);
      rageConfig = ServiceLocator.injector().getInstance(Placeholder.class);
      levelConfig = ServiceLocator.injector().getInstance(GameSession.class);
      dropStats = ServiceLocator.injector().getInstance(DressResolver.class);
      comboStats = ServiceLocator.injector().getInstance(BonusResolver.class);
      itemStats = ServiceLocator.injector().getInstance(StageStats.class);
      stageStats = ServiceLocator.injector().getInstance(PetAbilityCalculator.class);
   }

   public boolean visible;

   /**
    * Recomputes every stat resolver held by this state. startStage calls it before it reads any
    * profile-derived values.
    */
   public void resetSubsystems() {
      gearStats.resolve();
      heroStats.loadPassives();
      dropStats.resolve();
      stageStats.refreshAll();
      skillStats.refreshStates();
      itemStats.refresh();
      comboStats.recalculate();
      enemyStats.resolve();
   }

   /**
    * Incremented for each failed or drifting time check in tickMission and reset to 0 at every
    * stage start.
    */
   public int syncErrors;

   private void startStage() {
      PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
      resetSubsystems();
      syncErrors = 0;
      // mode feeds the dropRate choice below, where mode 1 has its own fixed rate.
      mode = profile.playerData.dressId;

      profile.playerData.battles++;
      // Baseline for timeDifference; while it stays 0, isTimeOff reports no drift.
      startTimeMillis = ServiceLocator.injector().getInstance(GameScreen.class).getTimeMillis();
      missionTicks = 0;
      tickCounter = 0;
      tickOffset = 0;
      counterTime = 0;

      cachedId = 0;
      paused = false;
      specialActive = false;
      ended = false;
      frozen = false;
      // Must be set before isMultiplayer() is used below, because orb, skill and slot filtering
      // all branch on it.
      multiplayer = this.levelData.isForeign();
      timer.clear();

      unlockedIds.clear();
      completedIds.clear();
      sampleIndex = 0;
      secondSampleIndex = 0;
      this.bossId = 0;
      this.pendingCount = 0;
      this.damageSource = 0;
      Arrays.fill(heroSamples, 0);
      Arrays.fill(enemySamples, 0);
      rageMeter = 0;
      attackCountdown = 0;
      alternateCounter = 0;
      baseSpeed = 1;

      kills = 0;
      oxSpawnCount = 1;

      spawnTimer = 0;
      timeout = 10;
      autoFire = true;
      bossMode = false;
      hitTimer = 0.0f;
      resetTimer = 0;
      totalTimeF = 0;


      PlayerState sd = profile.playerData.swordsman;
      count1 = sd.actionAi;
      count2 = sd.actionTrick;


      progressList.clear();

      // In foreign-land mode the artifact also needs swordsman prestige at or above
      // levelCountMap's value for key 6; at home any artifact level above 0 is enough.
      boolean landArtifactLevel = isMultiplayer() ? profile.playerData.swordsman.getPrestige() >= GameConfig2.levelCountMap.get(6, 0) && profile.playerData.getEpicArtifactLevel(6) > 0 : profile.playerData.getEpicArtifactLevel(6) > 0;
      // Worked cases: mode 1 gives 0.0045 whether or not the artifact is present; another mode
      // with the artifact gives 0.0150 / 5 = 0.003; another mode without it gives 0.
      dropRate = (mode != 1 && !landArtifactLevel) ? 0 : mode == 1 ? 0.0045f : 0.0150f / 5;

      heroStats.landBonus = 0;

      this.interval = ServiceLocator.injector().getInstance(EpicArtifactStateResolver.class).wandBps;
      if (GameConfig.lowPerformance) {
         float v = ServiceLocator.injector().getInstance(ArtifactStateResolver.class).heroCooldownFactor;
         if (v > 0)
            if (interval > 0) {
               // Combines the two periods the way parallel rates add: with wand interval 2 and
               // cooldown factor 2, 1 / (1/2 + 1/2) = 1, so auto-fire triggers twice as often.
               interval = 1 / (1 / interval + 1 / v);
            } else {
               interval = v;
            }
      }

      activeIds.clear();
      // In foreign mode an orb at index i is used only if prestige reaches
      // foreignLandOrbPrestige[i]; at home every equipped orb is used.
      if (multiplayer) {
         int prestige = profile.playerData.swordsman.getPrestige();
         for (int i = 0; i < profile.playerData.usingOrbs.size; i++) {
            if (prestige >= profile.gameConfig.foreignLandOrbPrestige[i]) {
               activeIds.add(profile.playerData.usingOrbs.get(i));
            }
         }
      } else {
         activeIds.addAll(profile.playerData.usingOrbs);
      }

      // Level 102 starts every orb skill cooldown at 0, so the skills are ready at once. It also
      // skips the card slot setup and the fast-card selection.
      boolean isSig = levelData.id == 102;

      counters.clear();
      enemyIds.clear();
      // counters maps skill id to remaining cooldown seconds, and decayCounters lowers each value
      // once per second. enemyIds keeps the same ids in equip order.
      for (int i = 0; i < profile.playerData.orbSkModel.usingSkills.size; i++) {
         if (multiplayer) {
            if (profile.playerData.swordsman.getPrestige() >= profile.gameConfig.foreignLandOrbSkillPrestige[i]) {
               SkillTable.SkillEntry def = profile.orbSkills.findById(profile.playerData.orbSkModel.usingSkills.get(i));
               counters.put(def.id, new SecureInt(isSig ? 0 : def.cooldown));
               enemyIds.add(def.id);
            }
         } else {
            SkillTable.SkillEntry def = profile.orbSkills.findById(profile.playerData.orbSkModel.usingSkills.get(i));
            counters.put(def.id, new SecureInt(isSig ? 0 : def.cooldown));
            enemyIds.add(def.id);
         }
      }

      // For each of the three slots, the foreign-land or home choice is taken from the profile.
      // The id is cleared to 0 when that pet has a farming entry or dragon level 0, and on type 2
      // levels also when the player lacks its badge.
      if (levelData.id != 102) {
         slot1Id = profile.playerData.foreignLand ? profile.playerData.top2 : profile.playerData.top;
         if (slot1Id != 0) {
            if (profile.playerData.hasFarming(slot1Id) || profile.playerData.getDragonLevel(slot1Id) == 0) {
               slot1Id = 0;
            }
         }
         if (levelData.type == 2 && !profile.playerData.hasBadge(slot1Id)) {
            slot1Id = 0;
         }

         slot2Id = profile.playerData.foreignLand ? profile.playerData.middle2 : profile.playerData.middle;
         if (slot2Id != 0) {
            if (profile.playerData.hasFarming(slot2Id) || profile.playerData.getDragonLevel(slot2Id) == 0) {
               slot2Id = 0;
            }
         }
         if (levelData.type == 2 && !profile.playerData.hasBadge(slot2Id)) {
            slot2Id = 0;
         }

         slot3Id = profile.playerData.foreignLand ? profile.playerData.bottom2 : profile.playerData.bottom;
         if (slot3Id != 0) {
            if (profile.playerData.hasFarming(slot3Id) || profile.playerData.getDragonLevel(slot3Id) == 0) {
               slot3Id = 0;
            }
         }
         if (levelData.type == 2 && !profile.playerData.hasBadge(slot3Id)) {
            slot3Id = 0;
         }
      }

      // Worked case: slot1Id 5, slot2Id 0 and slot3Id 0 give selectedSlot 2, since only the first
      // empty slot is chosen.
      if (multiplayer) {
         if (slot1Id == 0) {
            selectedSlot = 1;
         } else if (slot2Id == 0) {
            selectedSlot = 2;
         } else if (slot3Id == 0) {
            selectedSlot = 3;
         }
      } else {
         int restCd = profile.playerData.swordsman.getRestTime();
         boolean isRest = profile.playerData.swordsman.isResting();
         // Fast card needs no remaining rest cooldown, the swordsman not resting, and profile flag
         // 16.
         boolean fastCard = restCd <= 0 && !isRest && profile.playerData.hasUfFlag(16);
         if (fastCard && levelData.id != 102) {
            if (slot1Id == 0) {
               selectedSlot = 1;
            } else if (slot2Id == 0) {
               selectedSlot = 2;
            } else if (slot3Id == 0) {
               selectedSlot = 3;
            }
         } else {
            selectedSlot = 0;
         }
      }

      if (profile.playerData.hasAssistant && profile.playerData.assistantBattle) {
         assistantPetId = profile.playerData.assistant;
      } else {
         assistantPetId = 0;
      }

      // The level's bubble pool, which pickBubbleBuff draws from.
      this.pendingTarget = this.levelData.bubbleCfg;
      // stage is 1-based, so stage 1 reads bossIds[0]; beginStage sets stage before calling this
      // method.
      bossId = levelData.bossIds[stage - 1];
   }

   public long startTimeMillis;
   public int missionTicks;

   /**
    * Called from update once per accumulated second. Each positive counter drops by one, so a
    * cooldown of 5 is ready after five decays, and counters at 0 stay at 0.
    */
   private void decayCounters() {
      if (counters.size > 0) {
         IntMap.Entries<SecureInt> it = counters.entries();
         while (it.hasNext) {
            IntMap.Entry<SecureInt> entry = it.next();
            if (entry.value.getValue() > 0) entry.value.add(-1);
         }
      }
      ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.landEnergy.decayEnergy();
      comboStats.refreshAll();
   }

   /**
    * stage must be at least 1, because startStage indexes bossIds with stage - 1.
    */
   public void beginStage(ChapterTable.ChapterInfo levelInfo, int stage) {
      this.levelData = levelInfo;
      this.stage = stage;

      this.active = true;
      this.finished = false;
      locked = false;
      elapsedA = 0;
      availableSlots = 0;
      elapsedB = 0;
      totalTimeE = 0;
      totalTimeC = 0;
      totalTimeA = 0;
      totalTimeD = 0;
      totalTimeB = 0;
      stunTimer = 0;
      currentBuff = null;
      delayedActions.clear();
      elapsedTimeA = 0;
      elapsedTimeC = 0;
      elapsedTimeB = 0;
      elapsedTimeD = 0;
      intervalTimer = 0;

      // Runs last because it reads levelData and stage, which were assigned above.
      startStage();

   }

   public int progress;
   private float resetTimer;

   public int stage;
   private long elapsedTimeA;
   public int kills;
   /**
    * Damage multiplier for spells that hit card slot 2 in the ox follower's row (kills); OxSpawner
    * sets it while the ox runs and puts it back to 1.
    */
   public int oxSpawnCount = 1;
   /**
    * Added directly into the damage multiplier in getBaseCost; addRage raises it and stop clears
    * it.
    */
   public float rageMeter;
   public int syncTime;

   private long elapsedTimeB;
   public int bonusCount;

   private long elapsedTimeC;
   public int divisorCount;

   public float delay;
   private long elapsedTimeD;
   public float stunTimer;

   private long elapsedTimeE;
   public float interval;

   private long elapsedTimeF;
   public float spawnTimer;

   private long elapsedTimeG;
   public boolean paused;

   private long elapsedTimeH;
   public float hitTimer;

   public int count1;
   public int count2;
   public float timeout;

   public int attackCountdown;
   public int alternateCounter;
   public float cooldownTimer;
   public float elapsedB;
   public int baseSpeed;
   public boolean frozen;

   public BuffTable.Buff currentBuff;
   public float dropRate;
   public boolean specialActive;

   public boolean active, finished, autoFire;
   public boolean bossMode;
   public int alternateSpawnType;
   public float tickOffset;
   public boolean ended;
   public boolean locked;
   public int mode;
   public int cachedId;
   public int slot1Id, slot2Id, slot3Id;

   /**
    * Ignores id 0 and duplicates, so each nonzero id appears once, in first-unlock order.
    */
   public void unlockId(int id) {
      if (id == 0) return;
      if (!unlockedIds.contains(id)) unlockedIds.add(id);
   }

   /**
    * Same rule as unlockId: id 0 and repeats are skipped.
    */
   public void completeId(int id) {
      if (id == 0) return;
      if (!completedIds.contains(id)) completedIds.add(id);
   }

   /**
    * Adds value to every counter whose id matches skillId. For 3000, message 74 is posted when
    * progress crosses target from below, for example target 100, progress 90, value 15. Later adds
    * with progress already at or past target post nothing. When no counter matches, counters are
    * created and the value from this call is not added.
    */
   public void addProgress(int skillId, float value) {
      boolean found = false;
      for (int i = 0; i < progressList.size; i++) {
         ProgressCounter counter = progressList.get(i);
         if (counter.id == skillId) {
            if (skillId == 3000) {
               if (counter.progress < counter.target && counter.progress + value >= counter.target) {

                  MessageEvent msg = MessageEvent.create(74);
                  ServiceLocator.injector().getInstance(GameScreen.class).eventBus.post(msg);

               }
            }
            counter.progress += value;
            found = true;
         }
      }

      if (!found) {
         PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);

         int id = 0;
         if (skillId != 3000) {
            // id is 0 here, so the pet lookup is keyed by skillId alone.
            PetTable2.PetInfo passiveId = profile.pets.getPet(id + skillId);

            PetSkillTable.SkillEntry skillDif = profile.badges.getEntry(passiveId.petId);

            // Owning the pet's badge raises the counter's energy target by the badge entry's
            // spAdd.
            int bonus = profile.playerData.hasBadge(skillDif.petId) ? skillDif.spAdd : 0;
            ProgressCounter counter = new ProgressCounter(skillId, passiveId.talentSkill, passiveId.energy + bonus);
            progressList.add(counter);
         } else {
            // For 3000, one counter is created per team whose passive level is 0 or more. Its
            // skill id and energy come from that level's index in the team arrays.
            Array<TeamTable.TeamInfo> swordSkills = profile.twoPunchSkills.getTeams();
            for (int i = 0; i < swordSkills.size; i++) {
               TeamTable.TeamInfo defSword = swordSkills.get(i);
               int sl = profile.playerData.swordsman.getPassiveLevel(defSword.type);
               if (sl >= 0) {
                  ProgressCounter counter = new ProgressCounter(skillId, defSword.skillIds[sl], defSword.energy[sl]);
                  progressList.add(counter);
               }
            }
         }

      }
   }

   public SecureInt position = new SecureInt();
   public int assistantPetId;
   public int pendingCount;
   /** the longest swipe combo of the stage */
   public int swipeCombo;
   /** server time of the last successful time check */
   public long lastSyncTime;
   /** the wave an endless run starts at */
   public int groupCount;
   /** reincarnations when the battle started */
   public int extraCount;
   /** boss of the current endless wave (0 = none) */
   public int bossFlag;
   public int bossId;
   /**
    * Ring buffer of game-time stamps used by recordHeroSample; startStage zeroes it.
    */
   public float[] heroSamples = new float[15];
   public int sampleIndex;
   public float elapsedA;
   public float bonusSpeed;
   public long totalTimeA;
   public long totalTimeE;
   public long totalTimeD;
   public long totalTimeC;
   public long totalTimeB;
   public float intervalTimer;
   public IntArray unlockedIds = new IntArray();
   public IntArray completedIds = new IntArray();
   public Array<ProgressCounter> progressList = new Array<>();
   public WeightedItemPool timer = new WeightedItemPool();
   public ChapterTable.ChapterInfo levelData = new ChapterTable.ChapterInfo();
   public IntArray enemyIds = new IntArray();
   public IntMap<SecureInt> counters = new IntMap<>();
   public IntArray activeIds = new IntArray();

   public IntFloatMap delayedActions = new IntFloatMap();

   // Returns true at most once per second of game time within the sample window.
   public boolean recordHeroSample() {
      // oldest is the slot just before the cursor. The cursor advances on every call, accepted or
      // not, so successive calls test different slots. Example: the slot holds 3.2 and game time
      // 4.0 gives 0.8, so false. Game time 4.3 gives true and the slot stores 4.3.
      int oldest = (sampleIndex + 15 - 1) % heroSamples.length;
      float oldTime = heroSamples[oldest];
      float current = (float) ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.gameTime;
      sampleIndex = (sampleIndex + 1) % heroSamples.length;
      if (current - oldTime < 1f) return false;
      heroSamples[oldest] = current;
      return true;
   }

   /**
    * Sixty-slot ring buffer for recordEnemySample, zeroed by startStage.
    */
   public float[] enemySamples = new float[60];
   public int secondSampleIndex;
   /**
    * Same scheme as recordHeroSample over 60 slots: true only when the tested slot's stored game
    * time is at least one second old, and only then is it overwritten.
    */
   public boolean recordEnemySample() {
      int oldest = (secondSampleIndex + 60 - 1) % enemySamples.length;
      float oldTime = enemySamples[oldest];
      float current = (float) ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.gameTime;
      secondSampleIndex = (secondSampleIndex + 1) % enemySamples.length;
      if (current - oldTime < 1f) return false;
      enemySamples[oldest] = current;
      return true;
   }
   public long totalTimeF;
   private float counterTime;
   public HeroStateResolver heroStats;
   public EpicArtifactStateResolver gearStats;
   public ArtifactStateResolver enemyStats;
   public GemPowerManager skillStats;
   public SuperOrbResolver buffStats;
   public Placeholder rageConfig;
   public GameSession levelConfig;
   public DressResolver dropStats;
   public BonusResolver comboStats;
   public StageStats itemStats;
   public PetAbilityCalculator stageStats;
   public WeightedItemPool pendingTarget;

   /**
    * Keys missing from sfxMap play nothing.
    */
   public void playSfx(String key) {
      String url = sfxMap.get(key);
      if (url != null) {
         ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx(url);
      }
   }

   /**
    * Stores the remaining seconds for the id and replaces any earlier entry. update looks the key
    * up in magicBubbles and removes that effect once the time falls below zero.
    */
   public void scheduleDelay(int skillId, float time) {
      delayedActions.put(skillId, time);
   }

   public float warnTimer;

   public boolean isSpecialActive() {
      return specialActive;
   }

   /**
    * Time scale 0.2 makes the game run at a fifth of normal speed; warnTimer restarts so update
    * can time the 1.3 s warning.
    */
   public void activateSpecial() {
      specialActive = true;
      warnTimer = 0;
      ServiceLocator.injector().getInstance(GameScreen.class).setTimeScale(0.2f);
      ServiceLocator.injector().getInstance(SoundPlayer2.class).pauseMusic();
   }

   /**
    * Restores normal time scale; stop also calls this.
    */
   public void deactivateSpecial() {
      specialActive = false;
      ServiceLocator.injector().getInstance(GameScreen.class).setTimeScale(1);
   }

   /**
    * Matches on counter.level rather than counter.id, and zeroes every counter that matches.
    */
   public void resetProgress(int id) {
      for (int i = 0; i < progressList.size; i++) {
         ProgressCounter counter = progressList.get(i);
         if (counter.level == id) {
            counter.progress = 0;
         }
      }
   }

   /**
    * Uses the iterator so matching counters can be removed during the scan; every counter with
    * this id is dropped.
    */
   public void removeProgress(int id) {
      Iterator<ProgressCounter> it = progressList.iterator();
      while (it.hasNext()) {
         ProgressCounter counter = it.next();
         if (counter.id == id) {
            counter.progress = 0;
            it.remove();
         }
      }
   }

   public int getSlotId(int slotIndex) {
      switch (slotIndex) {
         case 1:
            return slot1Id;
         case 2:
            return slot2Id;
         case 3:
            return slot3Id;
      }
      return 0;
   }

   /**
    * An id of 0 matches the first empty slot: with slot1Id 0, getSlotIndex(0) returns 1.
    */
   public int getSlotIndex(int id) {
      if (id == slot1Id) {
         return 1;
      }
      if (id == slot2Id) {
         return 2;
      }
      if (id == slot3Id) {
         return 3;
      }
      return 0;
   }

   /**
    * Returns the first matching counter's percent, for example progress 30 of target 120 gives 25;
    * returns 0 when there is no counter.
    */
   public float getProgressPercent(int id) {
      for (int i = 0; i < progressList.size; i++) {
         ProgressCounter counter = progressList.get(i);
         if (counter.id == id)
            return counter.progress / counter.target * 100;
      }
      return 0;
   }

   public boolean isUnlocked(int id) {
      return unlockedIds.contains(id);
   }

   /**
    * Checks only the first counter whose level matches.
    */
   public boolean isProgressDone(int id) {
      for (int i = 0; i < progressList.size; i++) {
         ProgressCounter counter = progressList.get(i);
         if (counter.level == id) {
            return counter.isComplete();
         }
      }
      return false;
   }

   /**
    * Lazily draws a reward id once and caches it until startStage resets it to 0. Badge 13
    * switches to rewardTableD; if the draw yields 0, the next call draws again.
    */
   public int getCachedId() {
      if (cachedId == 0) {
         if (ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.hasBadge(13)) {
            cachedId = GameConfig2.rewardTableD.pick();
         } else {
            cachedId = GameConfig2.rewardTableC.pick();
         }
      }
      return cachedId;
   }

   /**
    * Unclamped: stage must lie within waveCount's length.
    */
   public int getStageTarget() {
      return levelData.waveCount[stage - 1];
   }

   /**
    * Clamps the index, so with three wave counts, stage 5 reads index 2 and stage 0 reads index 0.
    */
   public int getStageLimit() {
      int[] limits = levelData.waveCount;
      return limits[MathUtils.clamp(stage - 1, 0, limits.length - 1)];
   }

   /**
    * Returns null when the pool is missing or empty. While the render loop runs, a type 4 draw is
    * replaced about half the time by a second draw, which may be of any type.
    */
   public BuffTable.Buff pickBubbleBuff() {
      if (pendingTarget != null && pendingTarget.size() != 0) {
         int id = pendingTarget.pick();
         PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
         RenderLoop renderLoop = ServiceLocator.injector().getInstance(RenderLoop.class);
         BuffTable.Buff buff = profile.magicBubbles.getById(id);
         // a type 4 bubble may be rerolled once
         return renderLoop.isRunning() && buff.type == 4 && RandomUtil.randomBoolean() ? profile.magicBubbles.getById(pendingTarget.pick()) : buff;
      }
      return null;
   }

   /**
    * Adds up critical chance terms on a base of 0.01, with courage wand adding 0.05. Foreign mode
    * leaves out enemyStats and the gem state terms. It returns 0 without a card in slot 1.
    */
   public float getBarY() {
      if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) {
         return 0;
      }
      ActorFlags ref = GameBindings.cardDefs.get(GameState.cardSlot1);
      float addit = ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.isCourageWand() ? 0.05f : 0;
      if (multiplayer) {
         return heroStats.criChanceAdded + 0.01f + ref.critChance + addit + dropStats.heroCriChance;
      } else {
         GemPowerManager.GemPowerState skillDef = skillStats.getHeroState();
         return heroStats.criChanceAdded + 0.01f + enemyStats.heroCriChanceAdded + ref.critChance + skillDef.criChance + addit + dropStats.heroCriChance;
      }
   }

   /**
    * Critical damage multiplier on a base of 3, with courage wand adding 4. Foreign mode leaves
    * out enemyStats and the gem state terms.
    */
   public float getBarX() {
      if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) {
         return 0;
      }
      ActorFlags ref = GameBindings.cardDefs.get(GameState.cardSlot1);
      float addit = ServiceLocator.injector().getInstance(PlayerProfile.class).playerData.isCourageWand() ? 4f : 0;
      if (multiplayer) {
         return ref.critDamage + 3 + heroStats.criDmgAdded + buffStats.heroCriDmg + addit;
      } else {
         GemPowerManager.GemPowerState skillDef = skillStats.getHeroState();
         return 3 + heroStats.criDmgAdded + enemyStats.heroCriDmgAdded + ref.critDamage + skillDef.criDmg + buffStats.heroCriDmg + addit;
      }
   }

   /**
    * Base damage times the critical multiplier: base 100 with getBarX 3.5 gives 350.
    */
   public long getTotalCost() {
      if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) {
         return 0;
      }
      return (long) (getBaseCost() * getBarX());
   }

   /**
    * The multiplier starts at 1 and the bonuses are added to it before bonusDamage is added.
    * Foreign mode scales the level table damage for the swordsman's level, and home mode scales
    * the card's base damage. Example: damage 100 with bonuses totalling 0.5 gives 150 plus
    * bonusDamage.
    */
   public long getBaseCost() {
      if (GameState.cardSlot1 == null || GameState.cardSlot1.id == -1) {
         return 0;
      }

      PlayerProfile profile = ServiceLocator.injector().getInstance(PlayerProfile.class);
      boolean courageWand = profile.playerData.isCourageWand();
      int localLv = multiplayer ? profile.playerData.swordsman.getLevel() : profile.playerData.getHeroLevel();
      float addit = courageWand ? 2f : 0;
      PetTable.PetLevel cfg = profile.heroes.getLevel(localLv);
      ActorFlags ref = GameBindings.cardDefs.get(GameState.cardSlot1);
      if (multiplayer) {
         return (long) (cfg.damage * (heroStats.dmgAdded + 1 + addit + gearStats.heroDmgPercent + rageMeter + buffStats.heroDmg + comboStats.heroDmgBonus) + ref.bonusDamage);
      } else {
         GemPowerManager.GemPowerState skillDef = skillStats.getHeroState();
         return (long) (ref.base.damage * (heroStats.dmgAdded + 1 + enemyStats.heroDmgAdded + gearStats.heroDmgPercent + rageMeter + skillDef.damage + buffStats.heroDmg + addit + comboStats.heroDmgBonus) + ref.bonusDamage);
      }
   }

   /**
    * Rolls against getBarY; a success returns the critical total, and a failure returns the base
    * value.
    */
   public long getFinalCost() {
      return RandomUtil.randomBooleanChance(getBarY()) ? getTotalCost() : getBaseCost();
   }

   public boolean hasActiveItems() {
      return activeIds.size > 0;
   }

   public boolean isMultiplayer() {
      return multiplayer;
   }

   // Counts empty slots and remembers which slot has accumulated the most time.
   public void updateSlots() {
      TimeUtils.millis();
      if (GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
         long best;
         int missing;
         int bestSlot;
         if (slot1Id != 0 && GameState.cardSlot11 == null) {
            best = 0;
            missing = 1;
            bestSlot = 0;
         } else {
            best = elapsedTimeA;
            missing = 0;
            bestSlot = 1;
         }
         if (slot2Id != 0 && GameState.cardSlot12 == null) {
            missing++;
         } else if (elapsedTimeB > best) {
            bestSlot = 2;
            best = elapsedTimeB;
         }
         if (slot3Id != 0 && GameState.cardSlot13 == null) {
            missing++;
         } else if (elapsedTimeC > best) {
            bestSlot = 3;
            best = elapsedTimeC;
         }
         int maxSlots = 5;
         // In foreign mode, an absent swordsman entity drops the cap to 0, so availableSlots
         // becomes 0.
         if (isMultiplayer()) {
            Entity swordsman = GameBindings.tags.get("tg_swordman");
            if (swordsman == null || swordsman.id == -1) {
               maxSlots = 0;
            }
         }
         availableSlots = Math.max(0, maxSlots - missing - (Components.cardState.get(GameState.cardSlot1).ratio() < 0.8f ? 1 : 0));
         if (best > 0) {
            damageSource = bestSlot;
         }
      } else {
         availableSlots = 0;
         damageSource = 0;
      }
   }

   /**
    * Each addElapsed call feeds two totals: one that update clears every second (E to H) and one
    * that builds up over the stage (A to D), which updateSlots compares.
    */
   public void addElapsedA(long elapsed) {
      elapsedTimeG += elapsed;
      elapsedTimeB += elapsed;
   }

   public void addElapsedB(long elapsed) {
      elapsedTimeF += elapsed;
      elapsedTimeA += elapsed;
   }

   public void addElapsedD(long elapsed) {
      elapsedTimeH += elapsed;
      elapsedTimeC += elapsed;
   }

   public void addElapsedC(long elapsed) {
      elapsedTimeE += elapsed;
      elapsedTimeD += elapsed;
   }

   public void pause() {
      paused = true;
   }

   public void resume() {
      paused = false;
   }

   /**
    * Clears combat timers and rage and leaves special mode; the stage state stays for inspection.
    */
   public void stop() {
      active = false;
      hitTimer = 0;
      cooldownTimer = 0;
      rageMeter = 0;
      deactivateSpecial();
   }

   public void addRage(float amount) {
      rageMeter += amount;
   }

   /**
    * True when mission ticks run more than ten ahead of wall-clock seconds: 100 s elapsed, offset
    * 0 and 115 ticks give -15.
    */
   public boolean isTimeOff(long localMs) {
      int diff = timeDifference(localMs);
      return diff < -10;
   }

   private int timeDifference(long localMs) {
      if (startTimeMillis == 0) {
         return 0;
      }
      // Whole seconds since stage start; fractional seconds are truncated.
      int elapsedSec = (int) ((localMs - startTimeMillis) / 1000L);
      System.err.println("differ=" + elapsedSec + " missionTick=" + missionTicks);
      return elapsedSec + Math.round(tickOffset) - missionTicks;
   }

   /**
    * Does nothing unless the stage is active. It counts one mission tick per call and runs a drift
    * check every 60th call when recharge is available.
    */
   public void tickMission() {
      if (!active) {
         return;
      }
      tickCounter++;
      missionTicks++;
      if (tickCounter >= 60 && GameUtil.isRechargeAvailable()) {
         tickCounter = 0;
         long localMs = ServiceLocator.injector().getInstance(GameScreen.class).getTimeMillis();
         // A local time of 0 falls back to asking the server, and the callback applies the same
         // drift test.
         if (localMs != 0) {
            if (isTimeOff(localMs)) {
               syncErrors++;
               // countI is shared static state: the post-increment compares the old value, so sync
               // starts and the game pauses from the seventh counted failure on.
               if (GameState.countI++ > 5) {
                  ServiceLocator.injector().getInstance(ServerTimeSync.class).startSync(true);
                  ServiceLocator.injector().getInstance(GameScreen.class).pause();
               }
            }
         } else {
            // The callback may run later. A null calendar counts a sync error without touching
            // countI.
            GameUtil.requestServerTime(new DateCallback() {
               @Override
               public void onCalendarChanged(Calendar c) {
                  if (c == null) {
                     syncErrors++;
                  } else {
                     if (isTimeOff(c.getTimeInMillis())) {
                        syncErrors++;
                        System.err.println("syncError");
                        if (GameState.countI++ > 5) {
                           ServiceLocator.injector().getInstance(ServerTimeSync.class).startSync(true);
                           ServiceLocator.injector().getInstance(GameScreen.class).pause();
                        }
                     }
                  }
               }
            }, false);
         }
      }
   }

   /**
    * Plays the attack sound when the countdown runs out, then picks a new random countdown between
    * 3 and 6 calls.
    */
   public void attackTick() {
      attackCountdown--;
      if (attackCountdown <= 0) {
         ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_hero_attack.mp3");
         attackCountdown = RandomUtil.randomIntRange(3, 6);
      }
   }

   /**
    * Order per frame: timers, special-mode warning, auto-fire, delayed actions, one-second counter
    * decay, and the one-second window reset.
    */
   public void update(Stage2 stage2, float delta) {
      elapsedA += delta;
      elapsedB += delta;

      counterTime += delta;

      spawnTimer = spawnTimer - delta;
      timeout -= delta;

      if (stunTimer > 0) stunTimer -= delta;

      if (specialActive) {
         warnTimer += delta;
         // Once 1.3 s have passed in special mode, message 54 is dispatched on every frame until
         // deactivateSpecial.
         if (warnTimer > 1.3f) {
            MessageEvent msg = MessageEvent.create(54);
            stage2.getSystem(EventDispatchSystem.class).dispatch(msg);
         }
      }

      // Subtracting interval keeps the remainder: interval 0.5 with a timer of 0.62 fires once and
      // keeps 0.12. At most one shot fires per frame.
      if (autoFire && interval > 0 && !paused) {
         intervalTimer += delta;
         if (intervalTimer >= interval) {
            intervalTimer -= interval;
            MessageEvent msg = MessageEvent.create(13);
            if (GameConfig.lowPerformance) {
               // In low-performance mode arg1 alternates 1, 2, 1, and so on; otherwise it is
               // always 2.
               if ((alternateCounter++) % 2 == 0) {
                  msg.arg1 = 1;
               } else {
                  msg.arg1 = 2;
               }
            } else {
               msg.arg1 = 2;
            }
            stage2.getSystem(EventDispatchSystem.class).post(msg);
         }
      }

      // Message 22 is dispatched on every frame while any delayed action is pending. An entry is
      // removed only once its time is below zero, so a value of exactly 0 lasts one more frame.
      if (delayedActions.size > 0) {
         MessageEvent msg = MessageEvent.create(22);
         stage2.getSystem(EventDispatchSystem.class).dispatch(msg);
         IntFloatMap.Entries entries = delayedActions.entries();
         while (entries.hasNext) {
            IntFloatMap.Entry e = entries.next();
            if (e.value < 0) {
               BuffTable.Buff skill = ServiceLocator.injector().getInstance(PlayerProfile.class).magicBubbles.getById(e.key);
               SkillEffects.removeEffect(stage2, skill);
               entries.remove();
            } else {
               delayedActions.put(e.key, e.value - delta);
            }
         }
      }

      // Keeping the fraction means a 1.3 s build-up triggers one decay and carries 0.3; at most
      // one decay happens per frame.
      if (counterTime >= 1) {
         counterTime -= 1;
         decayCounters();
      }


      // Clears the per-second elapsed totals that the addElapsed methods feed.
      resetTimer += delta;
      if (resetTimer >= 1) {
         resetTimer -= 1;
         elapsedTimeE = 0;
         elapsedTimeF = 0;
         elapsedTimeG = 0;
         elapsedTimeH = 0;
      }
   }

   /**
    * An id with no counter is never ready; a counter at or below 0 is ready.
    */
   public boolean isCounterReady(SkillTable.SkillEntry skill) {
      SecureInt value = counters.get(skill.id);
      return value != null && value.getValue() <= 0;
   }

   /**
    * Restarts the cooldown from the skill's full value; skill id 1 is left untouched.
    */
   public void setCounter(SkillTable.SkillEntry skillEntry) {
      if (skillEntry.id != 1) {
         counters.put(skillEntry.id, new SecureInt(skillEntry.cooldown));
      }
   }

   /**
    * Asks the server for the time when recharge is available. Drift posts bus event 1056. A null
    * calendar starts a sync, pauses the game and shows the time error tip.
    */
   public void checkTimeSync() {
      if (GameUtil.isRechargeAvailable()) {
         GameUtil.requestServerTime(new DateCallback() {
            @Override
            public void onCalendarChanged(Calendar c) {
               if (c != null) {
                  if (isTimeOff(c.getTimeInMillis())) {
                     ServiceLocator.injector().getInstance(EventBus.class).post(1056, null);
                  }
               } else {
                  ServiceLocator.injector().getInstance(ServerTimeSync.class).startSync(true);
                  ServiceLocator.injector().getInstance(GameScreen.class).pause();
                  GameUtil.showTip(GameUtil.getString("tip_sync_time_error"));
               }
            }
         }, false);
      }
   }

}
