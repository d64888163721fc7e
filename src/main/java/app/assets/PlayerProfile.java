/*
 * Builds and keeps the player's profile: it decrypts and parses the static game data tables, then
 * either creates a fresh player or restores the encrypted save from preferences. Restored saves go
 * through loadSave, which reads each key by hand and runs the versioned migration steps in order.
 * After either path, the constructor copies the player's levels into the level fields of the
 * loaded tables, so those tables must exist first. update drives the 30-second autosave and a
 * periodic event post, and saveProfile, write and toEncodedJson turn the profile back into the
 * encrypted string stored under the same preference key. The static keys must be set before any
 * instance is built, because loading needs them.
 */
package app.assets;

import app.artifact.GemBag;
import app.artifact.LevelProgress;
import app.artifact.PlayerData;
import app.artifact.PlayerState;
import app.artifact.StepProgress;
import app.artifact.SuperOrbState;
import app.data.sprite.AnimationLibrary;
import app.data.sprite.SpriteAtlas;
import app.data.table.ArtifactSkillTable;
import app.data.table.ArtifactTable;
import app.data.table.ArtifactTable2;
import app.data.table.ArtifactTable3;
import app.data.table.AttachConfigs;
import app.data.table.AttackSkillTable;
import app.data.table.AvatarTable;
import app.data.table.BadgeTable;
import app.data.table.BossFormationTable;
import app.data.table.BuffTable;
import app.data.table.BulletTable;
import app.data.table.ChapterTable;
import app.data.table.DialogTable;
import app.data.table.DropPackageTable;
import app.data.table.EffectConfigs;
import app.data.table.EffectTable;
import app.data.table.EggUpgradeTable;
import app.data.table.EnemyGroupTable;
import app.data.table.EventTable;
import app.data.table.ForgeConfigs;
import app.data.table.GlobalConfig;
import app.data.table.HeroSkillTable;
import app.data.table.HeroSkills;
import app.data.table.LevelUpTable;
import app.data.table.MissionWaveTable;
import app.data.table.ModTable;
import app.data.table.MonsterTable;
import app.data.table.MonsterTable2;
import app.data.table.PetSkillTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.PlayerSkillTable;
import app.data.table.RegionTable;
import app.data.table.RewardTable;
import app.data.table.ShopTable;
import app.data.table.SkeletonConfigs;
import app.data.table.SkillLevelTable;
import app.data.table.SkillSlotConfigs;
import app.data.table.SkillTable;
import app.data.table.SkillTreeConfigs;
import app.data.table.SlotTable;
import app.data.table.SpritePartTable;
import app.data.table.SpriteTable;
import app.data.table.StoreConfigs;
import app.data.table.StorageTable;
import app.data.table.TeamTable;
import app.data.table.TimelineTable;
import app.data.table.TowerConfigs;
import app.data.table.UnitConfigs;
import app.data.table.UnitTable;
import app.data.table.UnlockableTable;
import app.data.table.WaveTable;
import app.network.FlagSet;
import app.network.SessionInfo;
import app.support.ThresholdChecker;
import app.util.DesHexCodec;
import app.util.SecureInt;
import app.util.StringUtils;
import app.util.UiUtils;
import app.util.XorCipher;
import di.EventBus;
import di.ServiceLocator;
import game.main.GameApp;
import game.skill.GameUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;

public class PlayerProfile implements Json.Serializable {
   /**
    * Key used to encrypt and decrypt the save string in preferences; set through setSecretKey
    * before the constructor or any save runs.
    */
   static String secretKey;
   /**
    * Key used to decrypt every bundled data file in loadConfigs and the lazy getters; it must be
    * set before construction or no table can load.
    */
   static String assetKey;
   public BadgeTable heroSkills;
   public PetTable2 pets;
   public app.ui.dialog.PetSkillTable badges;
   public MonsterTable monsters;
   public BulletTable bullets;
   public AnimationLibrary spriteRes;
   public EffectConfigs frameAnimations;
   public SkeletonConfigs skeletonRes;
   public GlobalConfig gameConfig;
   public ArtifactTable3 gemNames;
   public EventTable triggers;
   public UnlockableTable nanaSkills;
   public AttachConfigs gemConfig;
   public EnemyGroupTable rageSkills;
   public BossFormationTable mirrorHeroes;
   public MissionWaveTable missionWaves;
   public ArtifactTable2 epicArtifacts;
   public ForgeConfigs gemAttributes;
   public EffectTable templateEvents;
   public EggUpgradeTable colorDragons;
   public TeamTable twoPunchSkills;
   public DialogTable conversations;
   public RegionTable battleBuffs;
   public StorageTable landEnergies;
   public SkillTreeConfigs swordmanExtendSkills;
   /**
    * Loaded only on the first call to getSwordman and cached after that.
    */
   private TowerConfigs swordman;
   public AvatarTable resources;
   /**
    * Loaded only on the first call to getSwordmanSkills, with slot levels filled from the player
    * state at that moment.
    */
   private SkillSlotConfigs swordmanSkills;
   public ShopTable dresses;
   public LevelUpTable orbs;
   public SpriteTable items;
   /**
    * Created empty in loadConfigs; nothing in this class adds entries to it.
    */
   public IntMap<WaveTable> itemCache;
   public UnitTable bosses;
   public StoreConfigs stores;
   public SkillLevelTable artifactSouls;
   public ModTable artifactWands;
   public PetSkillTable artifactContracts;
   public ArtifactSkillTable artifactHeroSkills;
   public DropPackageTable bombPackages;
   public ChapterTable chapters;
   public HeroSkillTable goddesses;
   public SkillTable orbSkills;
   public SlotTable orbSkillSlots;
   public SpriteAtlas decorators;
   public PlayerSkillTable fighterBuffs;
   public ArtifactTable artifacts;
   public HeroSkills flyDragons;
   public BuffTable magicBubbles;
   public RewardTable achievements;
   public AttackSkillTable attackSkills;
   public MonsterTable2 passiveSkills;
   public SpritePartTable sceneDecorators;
   public UnitConfigs spawnWaves;
   public TimelineTable monsterTemplates;
   public PetTable heroes;
   public String realName;
   public String realId;
   public String transferCode;
   public int language = 0;
   public int instructionState = 0;
   public int inputType = 1;
   public Json json = new Json();
   public JsonReader jsonReader = new JsonReader();
   /**
    * Starts at the current build's version, so a freshly created profile never runs a migration;
    * loadSave replaces it with the saved value.
    */
   public int versionCode = GameConfig.versionCode;
   public PlayerData playerData;
   public String initUuid;
   public String initChannel;
   public int transferCount = 0;
   /**
    * For a new profile this is the current version, but loadSave falls back to 0 when the save has
    * no "initVc" key.
    */
   public int initVc = GameConfig.versionCode;
   public boolean actived;
   /**
    * Seconds since the last autosave, accumulated in update.
    */
   private float saveTimer;
   /**
    * Seconds since the last periodic event post, accumulated in update.
    */
   private float eventTimer;

   public PlayerProfile() {
      // Tables load first because both branches below write into them, such as
      // artifacts.getById(14) here and orbs inside the migration steps.
      this.loadConfigs();
      String saveStr = Gdx.app.getPreferences("dragon_profile.dat").getString("profile", null);
      // No stored profile means a first launch, so a new player is built with starting currency,
      // one orb and the first mission.
      if (saveStr == null) {
         this.playerData = new PlayerData();
         this.playerData.orbSkModel = new SuperOrbState();
         this.playerData.gemModel = new GemBag();
         this.playerData.swordsman = new PlayerState();
         this.playerData.init(this);
         // skipIntro starts the gift box timer at zero instead of 43200.
         this.playerData.giftboxTime = GameConfig.skipIntro ? 0.0F : 43200.0F;
         this.playerData.addMoneySrc(800L, 3);
         this.playerData.statEnabled = true;
         if (GameConfig.cheatsEnabled) {
            this.playerData.heroName = "测试号011";
            this.playerData.safeCode = "ssstt3";
         }

         // Pads the equipped-orb list to three slots so the set calls below have an index to write
         // to; a list already holding three or more is left as is.
         while(this.playerData.usingOrbs.size < 3) {
            this.playerData.usingOrbs.add(0);
         }

         // Orb 1 is owned at level 1 and placed in the first slot, the same starting state
         // upgradeTo200 gives to old saves that lack it.
         this.playerData.orbs.put(1, new SecureInt(1));
         this.playerData.usingOrbs.set(0, 1);
         this.playerData.top = 0;
         this.playerData.middle = 1;
         this.playerData.bottom = 0;
         this.playerData.setDragonLevel(1, 1);
         // On lowPerformance builds the player also starts with artifact 14 at level 1, recorded
         // in the player data and mirrored in the artifact table.
         if (GameConfig.lowPerformance) {
            this.playerData.artifacts.put(14, new SecureInt(1));
            this.playerData.artTime.add(14);
            this.artifacts.getById(14).level = 1;
         }

         this.playerData.startMission(1, 1, 0);
         this.playerData.initAchievements();
         this.playerData.addDiamondSrc(10, 0);
         this.initUuid = GameUtil.getDeviceId();
         this.initChannel = GameConfig.channelId;
      } else {
         try {
            // A failed decrypt or parse is only printed; the constructor then continues to
            // playerData.init with whatever loadSave managed to set.
            this.loadSave(DesHexCodec.desDecryptFromHex(saveStr, secretKey));
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.playerData.init(this);
      }

      // The remaining steps copy the player's saved levels into the tables' per-entry level
      // fields, so UI and game code can read levels straight from the tables.
      this.refreshPets();

      for(ArtifactTable.ArtifactInfo info : this.artifacts.getArtifacts().values()) {
         info.level = this.playerData.getArtifactLevel(info.id);
      }

      for(LevelUpTable.LevelUpEntry entry : this.orbs.getById().values()) {
         entry.progress.setValue(this.playerData.getOrbLevel(entry.id));
      }

      for(ArtifactTable2.ArtifactInfo info : this.epicArtifacts.getArtifacts().values()) {
         info.levelCounter.setValue(this.playerData.getEpicArtifactLevel(info.artifactId));
      }

      this.playerData.gemModel.refreshScores(this);
      // Runs last, after every table holds the player's levels.
      GameState.updateFromLevel(this);
   }

   private void upgradeTo404() {
      this.versionCode = 404;
   }

   private void upgradeTo405() {
      this.versionCode = 405;
      if (this.playerData.courageWand || this.playerData.reincarnationCount.getValue() >= 9 || this.playerData.isResultComplete(14)) {
         this.playerData.gemStone = true;
      }

   }

   private void upgradeTo406() {
      this.versionCode = 406;
   }

   public void loadSave(String jsonStr) {
      // Each field is read from the parsed tree with a default, so a save missing a key still
      // loads; the empty read method below plays no part in this.
      JsonValue root = this.jsonReader.parse(jsonStr);
      this.playerData = this.json.readValue(PlayerData.class, root.get("user"));
      this.versionCode = root.getInt("versionCode", GameConfig.versionCode);
      this.language = root.getInt("language", 0);
      this.actived = root.getBoolean("actived", false);
      this.initUuid = root.getString("initUUID", (String)null);
      this.initChannel = root.getString("initChannel", (String)null);
      this.instructionState = root.getInt("instructionState", 0);
      this.inputType = root.getInt("inputType", 1);
      // "tc" falls back to the field's current value, which is 0 on a new instance.
      this.transferCount = root.getInt("tc", this.transferCount);
      this.transferCode = root.getString("transferCode", (String)null);
      this.initVc = root.getInt("initVc", 0);
      this.realName = root.getString("realName", "");
      this.realId = root.getString("realId", "");
      // The transfer count also kept in GamePrefs wins when higher, for example 3 in prefs against
      // 2 in the save gives 3; when both match the prefs copy is removed, and when prefs hold
      // less, the save's value stays and the prefs copy is kept.
      int savedTc = GamePrefs.getTc();
      if (savedTc > this.transferCount) {
         this.transferCount = savedTc;
      } else if (savedTc == this.transferCount) {
         GamePrefs.removeTc();
      }

      // instructionState goes back into FlagSet, and guideState into BitFlags, before migrations,
      // because upgradeTo301 and upgradeTo305 add flags on top of these.
      FlagSet.setFlags(this.instructionState);
      BitFlags.setMask(root.getInt("guideState", 0));
      // migrate saves written by older versions, step by step
      if (this.versionCode < 22) {
         // Each step sets versionCode to its own number, so a save at 303 skips everything through
         // 303 and then runs 304, 305, 307 and so on up to 406 in this order.
         this.upgradeTo22();
      }

      if (this.versionCode < 200) {
         this.upgradeTo200();
      }

      if (this.versionCode < 201) {
         this.upgradeTo201();
      }

      if (this.versionCode < 203) {
         this.upgradeTo203();
      }

      if (this.versionCode < 204) {
         this.upgradeTo204();
      }

      if (this.versionCode < 301) {
         this.upgradeTo301();
      }

      if (this.versionCode < 303) {
         this.upgradeTo303();
      }

      if (this.versionCode < 304) {
         this.upgradeTo304();
      }

      if (this.versionCode < 305) {
         this.upgradeTo305();
      }

      if (this.versionCode < 307) {
         this.upgradeTo307();
      }

      if (this.versionCode < 308) {
         this.upgradeTo308();
      }

      if (this.versionCode < 309) {
         this.upgradeTo309();
      }

      // Versions 311 and 312 change no data; only the code is raised.
      if (this.versionCode < 311) {
         this.versionCode = 311;
      }

      if (this.versionCode < 312) {
         this.versionCode = 312;
      }

      if (this.versionCode < 400) {
         this.upgradeTo400();
      }

      if (this.versionCode < 403) {
         this.upgradeTo403();
      }

      if (this.versionCode < 404) {
         this.upgradeTo404();
      }

      if (this.versionCode < 405) {
         this.upgradeTo405();
      }

      if (this.versionCode < 406) {
         this.upgradeTo406();
      }

   }

   /**
    * Wipes the stored profile and the GamePrefs values; the profile already in memory is untouched
    * and a later saveProfile would write it back.
    */
   public static void clearSave() {
      Preferences prefs = Gdx.app.getPreferences("dragon_profile.dat");
      prefs.clear();
      prefs.flush();
      GamePrefs.clear();
   }

   public static String getSecretKey() {
      return secretKey;
   }

   public static String getAssetKey() {
      return assetKey;
   }

   /**
    * The device id is kept in SessionInfo as its user id; setDeviceId writes the same value.
    */
   public static String getDeviceId() {
      return SessionInfo.getUserId();
   }

   private void loadConfigs() {
      // Every table below comes from an encrypted hex file under data/, decrypted with assetKey
      // and parsed with the shared Json and JsonReader.
      this.itemCache = new IntMap();
      this.items = SpriteTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/items.json"), assetKey), this.json, this.jsonReader);
      this.bosses = UnitTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/boss.json"), assetKey), this.json, this.jsonReader);
      this.orbs = LevelUpTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/orbs.json"), assetKey), this.json, this.jsonReader);
      this.goddesses = HeroSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/goddess.json"), assetKey), this.json, this.jsonReader);
      this.bombPackages = DropPackageTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/bomb_pkgs.json"), assetKey), this.json, this.jsonReader);
      // lowPerformance builds load the "_tv" artifact and chapter files and the android store;
      // other builds pick the android store only when hideTutorial is set.
      if (GameConfig.lowPerformance) {
         this.stores = StoreConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/store_android.json"), assetKey), this.json, this.jsonReader);
         this.artifacts = ArtifactTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact_tv.json"), assetKey), this.json, this.jsonReader);
         this.chapters = ChapterTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/chapter_tv.json"), assetKey), this.json, this.jsonReader);
      } else {
         if (GameConfig.hideTutorial) {
            this.stores = StoreConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/store_android.json"), assetKey), this.json, this.jsonReader);
         } else {
            this.stores = StoreConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/store.json"), assetKey), this.json, this.jsonReader);
         }

         this.artifacts = ArtifactTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact.json"), assetKey), this.json, this.jsonReader);
         this.chapters = ChapterTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/chapter.json"), assetKey), this.json, this.jsonReader);
      }

      this.artifactSouls = SkillLevelTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact_soul.json"), assetKey), this.json, this.jsonReader);
      this.artifactWands = ModTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact_wand.json"), assetKey), this.json, this.jsonReader);
      this.artifactContracts = PetSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact_contract.json"), assetKey), this.json, this.jsonReader);
      this.artifactHeroSkills = ArtifactSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/artifact_hero_skill.json"), assetKey), this.json, this.jsonReader);
      this.attackSkills = AttackSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/attack_skill.json"), assetKey), this.json, this.jsonReader);
      this.orbSkillSlots = SlotTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/orb_skill_slot.json"), assetKey), this.json, this.jsonReader);
      this.flyDragons = HeroSkills.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/fly_dragon.json"), assetKey), this.json, this.jsonReader);
      this.magicBubbles = BuffTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/magic_bubble.json"), assetKey), this.json, this.jsonReader);
      this.achievements = RewardTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/achievement.json"), assetKey), this.json, this.jsonReader);
      this.passiveSkills = MonsterTable2.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/passive_skill.json"), assetKey), this.json, this.jsonReader);
      this.sceneDecorators = SpritePartTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/scene_decorator.json"), assetKey), this.json, this.jsonReader);
      this.spawnWaves = UnitConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/spawn_wave_config.json"), assetKey), this.json, this.jsonReader);
      this.monsterTemplates = TimelineTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/monster_generate_template.json"), assetKey), this.json, this.jsonReader);
      this.badges = app.ui.dialog.PetSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/badge.json"), assetKey), this.json, this.jsonReader);
      this.resources = AvatarTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/res.json"), assetKey), this.json, this.jsonReader);
      this.heroes = PetTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/hero.json"), assetKey), this.json, this.jsonReader);
      this.heroSkills = BadgeTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/hero_skill.json"), assetKey), this.json, this.jsonReader);
      // Pets and monsters each take two decrypted files, a base table and a level table.
      this.pets = PetTable2.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/pet.json"), assetKey), DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/pet_level.json"), assetKey), this.json, this.jsonReader);
      this.monsters = MonsterTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/monster.json"), assetKey), DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/monster_level.json"), assetKey), this.json, this.jsonReader);
      this.bullets = BulletTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/bullet.json"), assetKey), this.json, this.jsonReader);
      this.frameAnimations = EffectConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/frame_animation.json"), assetKey), this.json, this.jsonReader);
      this.skeletonRes = SkeletonConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/skeleton_res.json"), assetKey), this.json, this.jsonReader);
      this.gameConfig = GlobalConfig.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/game_config.json"), assetKey), this.json, this.jsonReader);
      this.orbSkills = SkillTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/orb_skills.json"), assetKey), this.json, this.jsonReader);
      this.spriteRes = AnimationLibrary.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/sprite_res.json"), assetKey), this.json, this.jsonReader);
      this.decorators = SpriteAtlas.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/decorator.json"), assetKey), this.json, this.jsonReader);
      this.fighterBuffs = PlayerSkillTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/fighter_buff.json"), assetKey), this.json, this.jsonReader);
      this.mirrorHeroes = BossFormationTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/mirror_hero.json"), assetKey), this.json, this.jsonReader);
      this.missionWaves = MissionWaveTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/mission_wave.json"), assetKey), this.json, this.jsonReader);
      this.gemAttributes = ForgeConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/gem_attribute.json"), assetKey), this.json, this.jsonReader);
      this.templateEvents = EffectTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/template_event.json"), assetKey), this.json, this.jsonReader);
      this.colorDragons = EggUpgradeTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/color_dragon.json"), assetKey), this.json, this.jsonReader);
      this.epicArtifacts = ArtifactTable2.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/epic_artifacts.json"), assetKey), this.json, this.jsonReader);
      this.nanaSkills = UnlockableTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/nana_skill.json"), assetKey), this.json, this.jsonReader);
      this.gemConfig = AttachConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/gem_config.json"), assetKey), this.json, this.jsonReader);
      this.rageSkills = EnemyGroupTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/rage_skill.json"), assetKey), this.json, this.jsonReader);
      this.triggers = EventTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/trigger.json"), assetKey), this.json, this.jsonReader);
      this.gemNames = ArtifactTable3.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/gem_name.json"), assetKey), this.json, this.jsonReader);
      this.conversations = DialogTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/conversation.json"), assetKey), this.json, this.jsonReader);
      this.swordmanExtendSkills = SkillTreeConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/swordman_extend_skill.json"), assetKey), this.json, this.jsonReader);
      this.dresses = ShopTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/dress.json"), assetKey), this.json, this.jsonReader);
      this.twoPunchSkills = TeamTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/two_punch_skill.json"), assetKey), this.json, this.jsonReader);
      this.battleBuffs = RegionTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/battle_buff.json"), assetKey), this.json, this.jsonReader);
      this.landEnergies = StorageTable.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/land_energy.json"), assetKey), this.json, this.jsonReader);
   }

   private void upgradeTo200() {
      // Grants orb 1 at level 1 to saves that lack it, updating both the player data and the orb
      // table entry.
      if (!this.playerData.hasOrb(1)) {
         this.playerData.orbs.put(1, new SecureInt(1));
         this.orbs.findById(1).progress.setValue(1);
      }

      this.versionCode = 200;
   }

   private void upgradeTo201() {
      // Saves without epic artifact 1 get the gift box timer reset to 43200 unless skipIntro is
      // set.
      if (!this.playerData.hasEpicArtifact(1) && !GameConfig.skipIntro) {
         this.playerData.giftboxTime = 43200.0F;
      }

      this.versionCode = 201;
   }

   private void upgradeTo203() {
      // Same reset as upgradeTo201 but only where the timer is exactly zero.
      if (this.playerData.giftboxTime == 0.0F && !this.playerData.hasEpicArtifact(1) && !GameConfig.skipIntro) {
         this.playerData.giftboxTime = 43200.0F;
      }

      this.versionCode = 203;
   }

   private void upgradeTo204() {
      this.playerData.historyShown = true;
      this.versionCode = 204;
   }

   private void upgradeTo22() {
      // Appends three zero slots to the equipped-orb list, unlike the constructor, which pads only
      // up to three.
      this.playerData.usingOrbs.addAll(new int[]{0, 0, 0});
      this.versionCode = 22;
   }

   private void upgradeTo301() {
      // Records the current money, longzhu and diamond balances as the initial source values.
      this.playerData.setInitialSources(this.playerData.getMoney(), this.playerData.getLongzhu(), this.playerData.getDiamond());
      this.versionCode = 301;
      // When ThresholdChecker passes, flags 256 and 64 are added to FlagSet directly; the
      // instructionState field is not updated in this step.
      if (ThresholdChecker.passesThreshold(this.playerData)) {
         FlagSet.addFlags(256);
         FlagSet.addFlags(64);
      }

      // A zero gift box timer turns on disableAd.
      if (this.playerData.giftboxTime == 0.0F && !this.playerData.disableAd) {
         this.playerData.disableAd = true;
      }

   }

   private void upgradeTo303() {
      this.versionCode = 303;
      // The reincarnation count is clamped to the last index of maxReincarnationCoinBonus, so a
      // count of 7 with a five-entry array reads index 4.
      int coins = this.gameConfig.maxReincarnationCoinBonus[Math.min(this.playerData.getReincarnationCount(), this.gameConfig.maxReincarnationCoinBonus.length - 1)];
      // The bonus is the smaller of the table value and 20 per prestige; for example a table value
      // of 100 with prestigeCount 3 gives 60.
      this.playerData.coinBonusPercent.setValue(Math.min(coins, this.playerData.prestigeCount * 20));
      if (this.playerData.isResultComplete(14)) {
         this.playerData.courageCountdown = 0.0F;
      }

   }

   private void upgradeTo304() {
      this.versionCode = 304;
      // Every migrated save gets 3600 added to its endless time.
      this.playerData.addEndlessTime(3600);
      // With the courage wand, every achievement's step is reset to 0; otherwise a countdown that
      // is positive or exactly -1 is set to 356400, while zero or other negative values are left
      // unchanged.
      if (this.playerData.isCourageWand()) {
         for(StepProgress progress : this.playerData.achievements.values()) {
            progress.step = 0;
         }
      } else if (this.playerData.courageCountdown > 0.0F || this.playerData.courageCountdown == -1.0F) {
         this.playerData.courageCountdown = 356400.0F;
      }

   }

   private void upgradeTo305() {
      this.versionCode = 305;
      int traceSrc2Cached = this.playerData.getDiamondSrc(6, 0);
      // Above 1000 for that diamond source, flag 512 is added and the whole flag set is copied to
      // instructionState so the next save writes it.
      if (traceSrc2Cached > 1000) {
         FlagSet.addFlags(512);
         this.instructionState = FlagSet.getFlags();
      }

   }

   private void upgradeTo307() {
      this.versionCode = 307;
      // Caps swipeBossCount at 70000.
      this.playerData.swipeBossCount = Math.min(this.playerData.swipeBossCount, 70000);
      // goBackTime is capped at 3600 only when positive; zero or negative values stay as they are.
      if (this.playerData.goBackTime > 0) {
         this.playerData.goBackTime = Math.min(3600, this.playerData.goBackTime);
      }

   }

   private void upgradeTo308() {
      this.versionCode = 308;
      this.playerData.mapTimeout = 0;
   }

   private void upgradeTo309() {
      this.versionCode = 309;
      if (this.playerData.dragons.containsKey(12) && !this.playerData.hasBadge(12)) {
         this.playerData.badges.add(12);
      }

   }

   private void upgradeTo400() {
      this.versionCode = 400;
      // Every migrated save gets a new swordsman state at level 1, replacing any loaded one.
      this.playerData.swordsman = new PlayerState();
      this.playerData.swordsman.setLevel(1);
      LevelProgress mission = this.playerData.getResult(23);
      // Mission 23's fourth star entry is cleared to 0 when it has at least four entries; a
      // missing result or a shorter list is skipped.
      if (mission != null && mission.stars.size >= 4) {
         mission.stars.set(3, 0);
      }

   }

   private void upgradeTo403() {
      this.versionCode = 403;
      // Saves with flag 16 get mission 24 started.
      if (this.playerData.hasUfFlag(16)) {
         this.playerData.startMission(24, 1, 0);
      }

   }

   public void update(float dt) {
      // Both timers reset to zero rather than subtracting the period, so any overshoot past the
      // threshold is dropped.
      this.saveTimer += dt;
      this.playerData.update(dt);
      this.eventTimer += dt;
      // autosave every 30 seconds
      if (this.saveTimer > 30.0F) {
         this.saveTimer = 0.0F;
         // a resume's offline check, made on the time server's answer, still needs the device time of the time away
         if (!ServiceLocator.getInstance().getInstance(GameApp.class).isResuming()) {
            this.playerData.setLastLocalTime(TimeUtils.millis());
         }
         this.saveProfile();
      }

      // Every 240 seconds event 2003 is posted, and event 1060 as well when the player data
      // reports it needs a sync.
      if (this.eventTimer > 240.0F) {
         this.eventTimer = 0.0F;
         ServiceLocator.getInstance().getInstance(EventBus.class).post(2003, null);
         if (this.playerData.needsSync()) {
            ServiceLocator.getInstance().getInstance(EventBus.class).post(1060, null);
         }
      }

   }

   public TowerConfigs getSwordman() {
      // The first call decrypts and parses swordman.json; later calls return the cached table.
      if (this.swordman == null) {
         this.swordman = TowerConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/swordman.json"), assetKey), this.json, this.jsonReader);
      }

      return this.swordman;
   }

   public SkillSlotConfigs getSwordmanSkills() {
      // Slot levels are filled once, on first load, from the swordsman's actSkills keyed by slot
      // type, with -1 where no entry exists; later changes to actSkills are not copied here again.
      if (this.swordmanSkills == null) {
         this.swordmanSkills = SkillSlotConfigs.load(DesHexCodec.desDecryptFromHex(UiUtils.internalFile("data/swordman_skill.json"), assetKey), this.json, this.jsonReader);

         for(SkillSlotConfigs.SkillSlot slot : this.swordmanSkills.getAll().values()) {
            SecureInt value = this.playerData.swordsman.actSkills.get(slot.type);
            slot.levelIndex.setValue(value == null ? -1 : value.getValue());
         }
      }

      return this.swordmanSkills;
   }

   public void refreshPets() {
      // Copies each pet's dragon level from the player data into the pet table; call it after
      // dragon levels change so the table matches.
      for(PetTable2.PetInfo petInfo : this.pets.getPets().values()) {
         petInfo.levelCounter.setValue(this.playerData.getDragonLevel(petInfo.petId));
      }

   }

   public boolean hasTransferCode() {
      return !StringUtils.isBlank(this.transferCode);
   }

   /**
    * When saveEnabled is off nothing is written; otherwise the encrypted JSON replaces the
    * "profile" value that the constructor reads.
    */
   public void saveProfile() {
      if (GameConfig.saveEnabled) {
         String data = this.toEncodedJson();
         Preferences prefs = Gdx.app.getPreferences("dragon_profile.dat");
         prefs.putString("profile", data).flush();
      }

   }

   @Override
   public void write(Json json) {
      // Keys match what loadSave reads, with the player data under "user" and the transfer count
      // under "tc".
      json.writeValue("realName", this.realName);
      json.writeValue("realId", this.realId);
      json.writeValue("user", this.playerData);
      json.writeValue("language", this.language);
      // guideState comes from the current BitFlags mask, not a field, so it reflects flags changed
      // since loading.
      json.writeValue("guideState", BitFlags.getMask());
      json.writeValue("versionCode", this.versionCode);
      json.writeValue("actived", this.actived);
      json.writeValue("instructionState", this.instructionState);
      json.writeValue("initUUID", this.initUuid);
      json.writeValue("initChannel", this.initChannel);
      json.writeValue("inputType", this.inputType);
      json.writeValue("tc", this.transferCount);
      json.writeValue("initVc", this.initVc);
      // transferCode is written only when not blank; loadSave reads a missing key as null.
      if (!StringUtils.isBlank(this.transferCode)) {
         json.writeValue("transferCode", this.transferCode, String.class);
      }

   }

   @Override
   public void read(Json json, JsonValue jsonData) {
   }

   public static void setSecretKey(String key) {
      secretKey = key;
   }

   public static void setDeviceId(String deviceId) {
      SessionInfo.setUserId(deviceId);
   }

   public static void setAssetKey(String key) {
      assetKey = key;
      // Decrypts a fixed XOR string with the new key and stores the result in GameApp.placeholder,
      // so this runs on each key change.
      GameApp.placeholder = (new XorCipher()).xorDecrypt("ITE+BSwoBXMvKwgkMiBXBygpPCEgOGB1LUw+LSAtdnYFKTIhBjh2Ry4AFlA1H1tTOy8YKA8+eVUaFAlUMDtmbR0PO1sGL1lOXkEBTAwwU3IhGRwpCCMaTSYQEhpWJB5FBAhWEwtZDVJaFigqDS9MWQhMEgYvLF0FWAsdNAMHW3AnS1IRNh90TVkOGDUmO0MEITA7OyxRbQJVNUlMV1tBZ0crHDcpIwQNDQIeUyQkAnY4CDVREitCR1gSTkxRW0JaAUohBlAKZWMiEQ5QLjFTZVwpMCcgOHR2", key);
   }

   public void saveAndExit(String profileJson) {
      // This profile becomes the restored one, so what saves it after (the backend's pause on
      // exit) keeps the restored save.
      this.loadSave(profileJson);
      // The given JSON is encrypted as passed in, not rebuilt from this profile, then stored and
      // flushed before the app exits.
      String data = DesHexCodec.desEncryptToHex(profileJson, secretKey);
      Preferences prefs = Gdx.app.getPreferences("dragon_profile.dat");
      prefs.putString("profile", data).flush();
      Gdx.app.exit();
   }

   /**
    * Plain JSON from write, without encryption.
    */
   public String toJson() {
      return this.json.toJson(this);
   }

   public String toEncodedJson() {
      // Same JSON as toJson, encrypted with secretKey into the hex form that the constructor
      // decrypts.
      return DesHexCodec.desEncryptToHex(this.json.toJson(this), secretKey);
   }
}
