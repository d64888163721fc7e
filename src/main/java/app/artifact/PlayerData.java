/*
 * Holds one player's persistent save state: currency balances wrapped in SecureInt and SecureLong,
 * a source ledger and a sink ledger for six of those currencies, maps of dragons, artifacts, orbs,
 * items, badges, achievements, chapter results and incubation timers, and many flags and counters.
 * read and write implement libGDX Json.Serializable, so the whole state round-trips through one
 * JSON object whose keys the two methods must share. init stores the PlayerProfile that most
 * methods reach tables through, and links already-read achievements to their table rows. Each
 * ledger-backed add credits a ledger entry and the balance together. Each ledger-backed spend
 * first checks that the balance equals sources minus sinks, then debits both. resetEndless,
 * resetChapter and reincarnate wipe progress to different depths, then ask services from
 * ServiceLocator to recompute; update advances the timers each frame.
 */
package app.artifact;

import app.assets.EventRouter;
import game.main.GameApp;
import app.assets.PlayerProfile;
import app.assets.GameConfig;
import app.assets.GamePrefs;
import app.assets.GameState;
import app.assets.RewardPopup;
import app.assets.SoundPlayer2;
import app.assets.TraceNames;
import app.ui.dialog.PetSkillTable;
import app.data.table.RewardTable;
import app.data.table.ArtifactTable;
import app.data.table.ArtifactTable2;
import app.data.table.LevelUpTable;
import app.data.table.ChapterTable;
import app.data.table.PetTable2;
import app.data.table.UnlockableTable;
import app.reward.FragmentRewards;
import app.screens.EndingScreen2;
import app.util.JsonUtils;
import app.util.SecureInt;
import app.util.SecureLong;
import app.util.StringUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

public class PlayerData implements Json.Serializable {
	private boolean skEffect;
	public int prestigeCount;
	/** Collects frame time until a whole second has passed. */
	private float secondAccumulator;
	public int vestigeDate;
	public int vestigeHour;
	public int mallGemCount;
	public int swipeBossCount;
	public int lockTime;
	public int goBackTime;
	public int shCount;
	public int mapTimeout;
	public int rewardDay;
	public int travelDate;
	public int battles;
	public int dressId;
	public int shareDay;
	public int pdd;
	public long extraClick;
	public SuperOrbState orbSkModel;
	public long syncTime;
	public GemBag gemModel;
	public PlayerState swordsman;
	/**
	 * Server time in milliseconds at the last point the player was known online. Zero means unset,
	 * and getOfflineMillis then reports no offline time. checkDailyReset takes its day of year
	 * from this value, not from the device clock.
	 */
	private long lastInternetTime;
	/**
	 * Device clock (TimeUtils.millis) captured together with lastInternetTime, so the offline span
	 * can be measured on both clocks and the shorter one used.
	 */
	private long lastLocalTime;
	/** The offline span closed by the last computeOfflineMoney, which the offline reward pays. */
	private long offlineMillis;
	/**
	 * Set only by init; every method that reads a table goes through it, so those methods need
	 * init to have run first.
	 */
	private PlayerProfile gameContext;
	public boolean rated5;
	public boolean invited;
	public boolean hasAssistant;
	public boolean assistantBattle;
	public boolean disableAd;
	public boolean hideDmgLabel;
	public boolean historyShown;
	public boolean hcollapsed;
	public boolean courageWand;
	public boolean hideCourageWand;
	public boolean easterEgg1;
	public boolean easterEgg2;
	public boolean easterEgg3;
	public int top;
	public boolean sbsEnabled;
	public int odValue;
	public int middle;
	public boolean statEnabled;
	public int bottom;
	public boolean iapBonus;
	public int top2;
	public boolean clearGem;
	public int middle2;
	public boolean foreignLand;
	public int bottom2;
	public boolean tryCooldown;
	public int assistant;
	public boolean noPrompt;
	/**
	 * Seconds of play, grown by update each frame; needsSync compares it with syncTime, and read
	 * restores it from the save.
	 */
	public double gameTime;
	public boolean secondMode;
	/**
	 * Counts down in seconds every frame while positive; when the save has no value, read starts
	 * it at 43200 unless GameConfig.skipIntro is set, in which case it starts at 0.
	 */
	public float giftboxTime;
	public boolean gemStone;
	public String heroName;
	public String safeCode;
	/** Set once the security code was changed; the server allows one change (SecurityCodeDialog2). */
	public boolean safeCodeLocked;
	/**
	 * Ledger pairs: money uses traceSrc1/traceDst1, diamond traceSrc2/traceDst2, longzhu
	 * traceSrc3/traceDst3, coin traceS4/traceD4, longyu traceS5/traceD5, pinkDiamond
	 * traceS6/traceD6. fragment, diamondSpend, the spirit counters, endlessModelTime and forgeExp
	 * have no ledger and change directly.
	 */
	private SecureLong money = new SecureLong(0L);
	private SecureInt diamond = new SecureInt(0);
	private SecureLong longzhu = new SecureLong(0L);
	/**
	 * Running total of diamonds spent, raised in spendDiamond next to the sink ledger; it is never
	 * lowered in this class.
	 */
	private SecureInt diamondSpend = new SecureInt(0);
	private SecureInt fragment = new SecureInt(0);
	/**
	 * Starts at 1. read raises any stored value below 1 up to 1, and updateUnlimitWave only ever
	 * moves it upward.
	 */
	private SecureInt unlimitWave = new SecureInt(1);
	/**
	 * doubleSpirit, spiritx4 and spiritx8 are counters of remaining uses: consumeSpiritBonus takes
	 * one from each positive counter, and getSpiritFlags and getMinSpiritCount summarise them.
	 */
	private SecureInt doubleSpirit = new SecureInt(0);
	private SecureInt spiritx4 = new SecureInt();
	private SecureInt spiritx8 = new SecureInt();
	/**
	 * Starts at 0 for a new object, but read uses 3600 when the save has no value for it.
	 */
	private SecureInt endlessModelTime = new SecureInt(0);
	private SecureLong forgeExp = new SecureLong();
	private SecureLong dragonPower = new SecureLong();
	private SecureLong coin = new SecureLong(0L);
	private SecureInt pinkDiamond = new SecureInt(0);
	private SecureLong longyu = new SecureLong(0L);
	/**
	 * -100 is the resting value; update lowers it by one each whole second only while it is above
	 * zero.
	 */
	public float foreignBoxTime = -100.0F;
	/**
	 * -100 means the countdown was never started. startMission moves it to 0 the first time
	 * mission 14 is won at step 4, and resetEndless sets it to -1.
	 */
	public float courageCountdown = -100.0F;
	/**
	 * -1 means no ad has been shown yet; canShowAd lets the first ad through and then spaces later
	 * ones by 480000 ms.
	 */
	public long lastAdTime = -1L;
	/**
	 * Week number that grants the diamond discount in upgradeArtifact. -1 matches no week, and
	 * refreshDiscountWeek sets it to the current week.
	 */
	public int discountWeek = -1;
	public int rewardDate = -1;
	public SecureInt travelCount = new SecureInt();
	/**
	 * Day passed to the last successful addChapterEgg; -1 makes rollChapterEggs take its
	 * first-grant branch.
	 */
	private int lastEggDay = -1;
	public int lastGemDay = -1;
	public SecureInt colorDragonLevel = new SecureInt();
	public SecureInt coinBonusPercent = new SecureInt();
	public SecureInt swordPrestige = new SecureInt();
	public SecureInt reincarnationCount = new SecureInt(0);
	private SecureInt heroLevel = new SecureInt(1);
	/**
	 * Pet id to dragon level. Level 0 marks an egg held but not hatched: finishIncubation lifts
	 * only a level-0 entry to 1, and getOwnedDragonCount counts only levels above 0.
	 */
	public IntMap<SecureInt> dragons = new IntMap<>();
	public IntMap<StepProgress> achievements = new IntMap<>();
	/**
	 * Owned artifact id to level. artTime keeps the same ids as a list, appended in the order they
	 * were gained, and refreshArtTime rebuilds that list when the two disagree.
	 */
	public IntMap<SecureInt> artifacts = new IntMap<>();
	public IntArray artTime = new IntArray();
	public IntMap<SecureInt> epicArtifacts = new IntMap<>();
	/**
	 * Chapter id (LevelProgress.starsCid) to its star progress. startMission creates entries, and
	 * the three resets drop entries of chapter types 1, 2 and 6.
	 */
	public IntMap<LevelProgress> results = new IntMap<>();
	/**
	 * Keyed by pet id; each record names the chapter the pet is assigned to and holds the fire
	 * rate captured when the assignment started.
	 */
	public IntMap<PetRecord> farming = new IntMap<>();
	public IntMap<SecureInt> orbs = new IntMap<>();
	/**
	 * Equipped orb ids, at most three slots: read keeps the first three saved ids, or three zeros
	 * when the save has none, and resetEndless sets 1, 0, 0.
	 */
	public IntArray usingOrbs = new IntArray(3);
	public IntArray badges = new IntArray();
	public IntArray nanSks = new IntArray();
	public IntArray naLks = new IntArray();
	public IntArray le = new IntArray();
	public IntArray dresses = new IntArray();
	public IntMap<SecureInt> items = new IntMap<>();
	public LandEnergyStore landEnergy = new LandEnergyStore();
	public DragonStore flmModel = new DragonStore();
	private FlagHolder ufModel = new FlagHolder();
	/**
	 * Pet id to remaining incubation seconds. tickIncubation counts it down to a floor of 0, a
	 * value of 0 counts as ready to hatch, and finishIncubation removes the entry.
	 */
	public IntFloatMap incubation = new IntFloatMap();
	/**
	 * Chapter id to egg amount. addChapterEgg stops adding once four entries exist, while
	 * isChapterEggFull tests for five.
	 */
	public IntIntMap chapterEgg = new IntIntMap();
	/**
	 * Small integer stats. Key 0 holds the day of year of the last daily reset and key 1 the count
	 * of uses on that day, as used by checkDailyReset and incrementStat1.
	 */
	private IntIntMap statInt = new IntIntMap();
	// Ledgers per source (src) and sink (dst) used to verify each currency's balance
	public IntMap<SecureInt> traceSrc2 = new IntMap<>();
	private IntMap<SecureLong> traceSrc1 = new IntMap<>();
	public IntMap<SecureLong> traceSrc3 = new IntMap<>();
	private IntMap<SecureInt> traceDst2 = new IntMap<>();
	private IntMap<SecureLong> traceDst1 = new IntMap<>();
	public IntMap<SecureLong> traceDst3 = new IntMap<>();
	private IntMap<SecureInt> traceS6 = new IntMap<>();
	private IntMap<SecureLong> traceS4 = new IntMap<>();
	private IntMap<SecureLong> traceS5 = new IntMap<>();
	private IntMap<SecureInt> traceD6 = new IntMap<>();
	private IntMap<SecureLong> traceD4 = new IntMap<>();
	private IntMap<SecureLong> traceD5 = new IntMap<>();
	/**
	 * Shared scratch calendar: each user sets its time before reading a field. init moves it to
	 * GMT+8, so day numbers are taken in that zone from then on.
	 */
	Calendar calendar = new GregorianCalendar();

	/**
	 * Rebuilds artTime only when an owned id is absent from it or the sizes differ, because a
	 * rebuild replaces the saved acquisition order with map key order. Example: artifacts {1, 5}
	 * with artTime [5, 1] is left alone, while artTime [5] is rebuilt.
	 */
	private void refreshArtTime() {
		IntMap.Keys keys = artifacts.keys();
		boolean differ = false;
		while (keys.hasNext) {
			if (!artTime.contains(keys.next())) {
				differ = true;
				break;
			}
		}
		if (differ || artifacts.size != artTime.size) {
			IntMap.Keys allKeys = artifacts.keys();
			artTime.clear();
			while (allKeys.hasNext) {
				artTime.add(allKeys.next());
			}
		}
	}

	/**
	 * Returns -1 once the swordsman stands at the last level of its table. Past the end of the cost
	 * array, the last cost is reused.
	 */
	public int nextSwordsmanCost() {
		int count = swordsman.getLevel();
		if (count < gameContext.getSwordman().getLevels().size) {
			int[] costs = gameContext.gameConfig.swordmanPrestigeCon;
			// Example: swordsman level 5 with a three-entry cost array reads costs[2].
			return costs[Math.min(count, costs.length - 1)];
		}
		return -1;
	}

	public int getTraceS6Value(int key) {
		SecureInt record = traceS6.get(key);
		if (record == null) {
			return 0;
		}
		return record.get();
	}

	/**
	 * Type 1 reports false without looking at any chapter. Any other type is done once any chapter
	 * of that type has its boss item in the inventory.
	 */
	public boolean isQuestTypeDone(int type) {
		if (type == 1) {
			return false;
		}
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == type && getItemCount(info.bossItem) > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasBadge(int id) {
		return badges.contains(id);
	}

	public long getDiamondSpend() {
		return diamondSpend.get();
	}

	public int getSpiritx4() {
		return spiritx4.get();
	}

	public int getSpiritx8() {
		return spiritx8.get();
	}

	public long getDragonPower() {
		return dragonPower.get();
	}

	/** Forge experience gathered so far; the super orb's bonuses step up with it. */
	public long getForgeQuantity() {
		return forgeExp.get();
	}

	/** Eggs whose incubation has run down to zero and wait to hatch. */
	public int getPendingHatches() {
		int count = 0;
		IntFloatMap.Entries entries = incubation.entries();
		while (entries.hasNext) {
			if (entries.next().value <= 0.0F) {
				count++;
			}
		}
		return count;
	}

	public int getUnlimitWave() {
		return unlimitWave.get();
	}

	/**
	 * True when any chapter that holds an egg is a bonus chapter; an empty chapterEgg gives false.
	 */
	public boolean hasClaimableChapter() {
		for (IntIntMap.Entry entry : chapterEgg.entries()) {
			if (gameContext.chapters.findById(entry.key).isBonusChapter()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of hasClaimableChapter: true when any egg sits on a non-bonus chapter.
	 */
	public boolean hasUnfinishedChapter() {
		for (IntIntMap.Entry entry : chapterEgg.entries()) {
			if (!gameContext.chapters.findById(entry.key).isBonusChapter()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFarming(int key) {
		return farming.containsKey(key);
	}

	public boolean hasEndlessTime() {
		return endlessModelTime.get() > 0;
	}

	/**
	 * Counts one use toward today's limit; checkDailyReset clears this count when the day changes.
	 */
	public void incrementStat1() {
		setStat(1, getStat(1, 0) + 1);
	}

	/**
	 * Seeds the achievement entries. addAchievementProgress with 0 creates a cumulative entry
	 * without adding progress, while updateAchievementMax creates a highest-value entry seeded at
	 * 1 or 0. Each call posts event 1025 if the entry already counts as complete.
	 */
	public void initAchievements() {
		addAchievementProgress(1, 0L);
		addAchievementProgress(3, 0L);
		addAchievementProgress(5, 0L);
		addAchievementProgress(6, 0L);
		addAchievementProgress(9, 0L);
		addAchievementProgress(10, 0L);
		addAchievementProgress(11, 0L);
		addAchievementProgress(12, 0L);
		addAchievementProgress(17, 0L);
		addAchievementProgress(21, 0L);
		addAchievementProgress(23, 0L);
		addAchievementProgress(26, 0L);
		updateAchievementMax(2, 1L);
		updateAchievementMax(4, 1L);
		updateAchievementMax(7, 0L);
		updateAchievementMax(8, 0L);
		updateAchievementMax(16, 1L);
		updateAchievementMax(15, 0L);
		updateAchievementMax(18, 0L);
		updateAchievementMax(22, 1L);
		updateAchievementMax(24, 0L);
		updateAchievementMax(25, 0L);
	}

	public void setShareDay(int day) {
		shareDay = day;
	}

	/**
	 * Only pets already incubating are touched; setting 0 makes the egg count as ready at once in
	 * getPendingHatches.
	 */
	public void resetIncubation(int petId) {
		if (incubation.containsKey(petId)) {
			incubation.put(petId, 0.0F);
		}
	}

	public boolean isChapterEggFull() {
		return chapterEgg.size >= 5;
	}

	public void setTravelCount(int count) {
		travelCount.set(count);
	}

	/**
	 * Zero and negative amounts are refused. There is no ledger for fragments, so this only checks
	 * the balance and subtracts.
	 */
	public boolean spendFragment(int amount) {
		if (amount <= 0) {
			return false;
		}
		if (fragment.get() >= amount) {
			fragment.sub(amount);
			return true;
		}
		return false;
	}

	/**
	 * Needs both world switches and a known server time (non-zero). It then allows one share per
	 * day of year, compared against the day stored through setShareDay.
	 */
	public boolean canShareToday() {
		if (!GameState.world.todayShareReward) {
			return false;
		}
		if (GameState.serverTime == 0L) {
			return false;
		}
		if (!GameState.world.shareRewardEnabled) {
			return false;
		}
		calendar.setTimeInMillis(GameState.serverTime);
		int dayIndex = calendar.get(Calendar.DAY_OF_YEAR);
		System.out.println("dayIndex=" + dayIndex);
		return dayIndex != shareDay;
	}

	public boolean isSkEffect() {
		return skEffect;
	}

	/**
	 * Checks the top, bottom and middle slots in turn; a slot counts when it holds a non-zero id
	 * that is not among the owned badges. Zero slots never count.
	 */
	public boolean hasEmptySlot() {
		int topId = top;
		if (topId != 0 && !hasBadge(topId)) {
			return true;
		}
		int bottomId = bottom;
		if (bottomId != 0 && !hasBadge(bottomId)) {
			return true;
		}
		int middleId = middle;
		return middleId != 0 && !hasBadge(middleId);
	}

	/**
	 * Only raises orbs already owned; there is no level cap here.
	 */
	public boolean upgradeOrb(int orb) {
		SecureInt level = orbs.get(orb);
		if (level == null) {
			return false;
		}
		level.add(1);
		return true;
	}

	/** Day counter kept in stat 0, daily usage in stat 1; both restart when the day of year changes. */
	public boolean checkDailyReset() {
		int lastDay = getStat(0, 0);
		calendar.setTimeInMillis(lastInternetTime);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		// Example: stored day 120 and today 121 clears the count, stores 121 and returns false. On
		// day 121 with a count of 5 and a dailyLimit of 5, it returns true.
		if (day != lastDay) {
			setStat(1, 0);
			setStat(0, day);
			return false;
		}
		// Below the limit, the call is never blocked.
		return getStat(1, 0) >= GameState.world.dailyLimit;
	}

	/**
	 * Stage 6 counts as complete once its result reports chapter 4 or higher, the same test as
	 * isResultComplete.
	 */
	public boolean isStage6Complete() {
		LevelProgress progress = results.get(6);
		return progress != null && progress.currentChapter() >= 4;
	}

	public void init(PlayerProfile gameContext) {
		this.gameContext = gameContext;
		for (StepProgress progress : achievements.values()) {
			// Links each achievement created by read to its table row, so init belongs after read
			// has run.
			progress.loadFrom(gameContext.achievements.getById(progress.type));
		}
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	}

	/**
	 * Both values are in seconds of gameTime; setSyncTimeToGameTime resets the gap to zero.
	 */
	public boolean needsSync() {
		return gameTime - syncTime > GameState.world.syncInterval;
	}

	/**
	 * Checks only money, diamond and longzhu, and stops at the first ledger that does not match.
	 */
	public boolean consistAll() {
		return consistMoney() && consistDiamond() && consistLongzhu();
	}

	/**
	 * Reads dragonPower and reports true while it is zero.
	 */
	public boolean isLocalTimeZero() {
		return dragonPower.get() == 0L;
	}

	/**
	 * Sums every coin source and every coin sink. Example: sources 500 and 200 with a sink of 150
	 * require a coin balance of exactly 550.
	 */
	public boolean consistCoin() {
		long dst = 0L;
		long src = 0L;
		for (SecureLong record : traceS4.values()) {
			src += record.get();
		}
		for (SecureLong record : traceD4.values()) {
			dst += record.get();
		}
		return getCoin() == src - dst;
	}

	/**
	 * The very first artifact is always id 1. After that, the pick comes at random from the
	 * unowned ones, so at least one unowned artifact must remain. The table row's level is set to
	 * 1 so it matches the map.
	 */
	public ArtifactTable.ArtifactInfo unlockRandomArtifact() {
		Array<ArtifactTable.ArtifactInfo> candidates = new Array<>();
		for (ArtifactTable.ArtifactInfo info : gameContext.artifacts.getArtifacts().values()) {
			if (artifacts.containsKey(info.id)) {
				continue;
			}
			candidates.add(info);
		}
		ArtifactTable.ArtifactInfo picked;
		if (artifacts.size == 0) {
			picked = gameContext.artifacts.getById(1);
		} else {
			picked = candidates.random();
		}
		artifacts.put(picked.id, new SecureInt(1));
		if (!artTime.contains(picked.id)) {
			artTime.add(picked.id);
		}
		picked.level = 1;
		if (picked.type == 4) {
			// This artifact type shortens every running incubation by a share of the pet's incubation time
			IntFloatMap.Entries entries = gameContext.playerData.incubation.entries();
			// Example: getPrevParam1 of 20 gives ratio 0.2; a pet with hatchCount 600 loses 120
			// seconds, and a timer with 90 seconds left drops to 0 instead of going negative.
			float ratio = picked.getPrevParam1() / 100.0F;
			while (entries.hasNext) {
				IntFloatMap.Entry entry = entries.next();
				PetTable2.PetInfo info = gameContext.pets.getPet(entry.key);
				if (info != null) {
					float reduction = info.hatchCount * ratio;
					gameContext.playerData.incubation.put(entry.key, Math.max(0.0F, entry.value - reduction));
				}
			}
		}
		// Notifies listeners with the new artifact count, then posts the general refresh event
		// also sent by the upgrade and reset paths.
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(7, artifacts.size);
		ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
		return picked;
	}

	/**
	 * Sums as int because the diamond ledgers and balance are SecureInt.
	 */
	public boolean consistDiamond() {
		int src = 0;
		for (SecureInt record : traceSrc2.values()) {
			src += record.get();
		}
		int dst = 0;
		for (SecureInt record : traceDst2.values()) {
			dst += record.get();
		}
		return getDiamond() == src - dst;
	}

	/**
	 * Marks the current week as the discount week, which upgradeArtifact checks for its diamond
	 * price cut.
	 */
	public void refreshDiscountWeek() {
		discountWeek = GameUtil.currentWeek();
	}

	public boolean consistLongyu() {
		long dst = 0L;
		long src = 0L;
		for (SecureLong record : traceS5.values()) {
			src += record.get();
		}
		for (SecureLong record : traceD5.values()) {
			dst += record.get();
		}
		System.out.println("src=" + src);
		System.out.println("dst=" + dst);
		long balance = getLongyu();
		System.out.println("money=" + balance);
		return balance == src - dst;
	}

	/**
	 * Runs only once, since it sets courageWand and refuses when that flag is already set. The
	 * previous encoded save is stored in GamePrefs before anything is changed. Dragons 10, 11, 12
	 * and 1 survive if owned, at level 0 with a zero incubation timer, so they can hatch at once.
	 * Other progress is cleared or reset to starting values.
	 */
	public boolean resetEndless() {
		if (courageWand) {
			return false;
		}
		GamePrefs.setOldData(gameContext.toEncodedJson());
		courageCountdown = -1.0F;
		goBackTime = 3600;
		courageWand = true;
		setHeroLevel(1);
		incubation.clear();
		// Pooled scratch list for the dragon ids to keep; it is freed once they are put back into
		// the map.
		IntArray kept = Pools.obtain(IntArray.class);
		kept.clear();
		int[] keptIds = {10, 11, 12, 1};
		for (int i = 0; i < keptIds.length; i++) {
			int id = keptIds[i];
			if (dragons.containsKey(id)) {
				kept.add(id);
			}
		}
		dragons.clear();
		for (int i = 0; i < kept.size; i++) {
			int id = kept.get(i);
			dragons.put(id, new SecureInt(0));
			// The incubation map was cleared above, so startIncubation always adds these zero
			// timers.
			startIncubation(id, 0);
		}
		Pools.free(kept);
		for (PetTable2.PetInfo info : gameContext.pets.getPets().values()) {
			if (info.isOwned()) {
				info.levelCounter.setValue(0);
			}
		}
		Iterator<IntMap.Entry<PetRecord>> farmingIt = gameContext.playerData.farming.iterator();
		while (farmingIt.hasNext()) {
			IntMap.Entry<PetRecord> entry = farmingIt.next();
			// Farming and results entries on chapter types 2, 1 and 6 are removed; those on other
			// chapter types stay.
			int type = gameContext.chapters.findById(entry.value.chapterId).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			farmingIt.remove();
		}
		Iterator<IntMap.Entry<LevelProgress>> resultIt = gameContext.playerData.results.iterator();
		while (resultIt.hasNext()) {
			IntMap.Entry<LevelProgress> entry = resultIt.next();
			int type = gameContext.chapters.findById(entry.value.starsCid).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			resultIt.remove();
		}
		// Reopens mission 1 at step 1, the only step startMission accepts for a chapter with no
		// entry.
		startMission(1, 1, 0);
		BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
		// Balances are emptied through the spend methods under sink keys 7, 7 and 14, not set to
		// zero, so each ledger still balances afterwards. An empty balance is skipped because
		// spends of zero are refused.
		spendMoney(getMoney(), 7);
		spendLongzhu(getLongzhu(), 7);
		spendDiamond(getDiamond(), 14);
		addDiamond(1000, 1);
		// Item counts 5003 and 5002 are read before items.clear(); 5003 comes back unchanged and
		// 5002 comes back with 500 added.
		int item5003 = getItemCount(5003);
		int item5002 = getItemCount(5002);
		items.clear();
		addItem(5002, item5002 + 500);
		addItem(5003, item5003);
		dragonPower.set(0L);
		orbs.clear();
		usingOrbs.clear();
		// Orb 1 is the only orb left, at level 1, and it fills the first of the three slots.
		usingOrbs.add(1);
		usingOrbs.add(0);
		usingOrbs.add(0);
		orbs.put(1, new SecureInt(1));
		orbSkModel.clear();
		Iterator<StepProgress> achievementIt = achievements.values().iterator();
		while (achievementIt.hasNext()) {
			achievementIt.next().step = 0;
		}
		for (LevelUpTable.LevelUpEntry entry : gameContext.orbs.getById().values()) {
			entry.progress.setValue(entry.id == 1 ? 1 : 0);
		}
		top = 0;
		middle = 0;
		bottom = 0;
		reincarnationCount.set(0);
		coinBonusPercent.set(0);
		prestigeCount = 0;
		// With reincarnationCount set back to 0, the battle's extraCount follows it to 0.
		battleState.extraCount = reincarnationCount.get();
		badges.clear();
		if (dragons.containsKey(12)) {
			badges.add(12);
		}
		artifacts.clear();
		epicArtifacts.clear();
		artTime.clear();
		epicArtifacts.put(1, new SecureInt(1));
		gemModel = new GemBag();
		Iterator<ArtifactTable.ArtifactInfo> artifactIt = gameContext.artifacts.getArtifacts().values().iterator();
		while (artifactIt.hasNext()) {
			artifactIt.next().level = 0;
		}
		// Dependent services recompute from the rewritten data: passives, pet abilities, artifact
		// effects, stage stats and progress, in that order, before the refresh event is posted.
		ServiceLocator.instance().getInstance(HeroStateResolver.class).loadPassives();
		ServiceLocator.instance().getInstance(PetAbilityCalculator.class).refreshAll();
		ServiceLocator.instance().getInstance(ArtifactStateResolver.class).resolve();
		ServiceLocator.instance().getInstance(StageStats.class).refresh();
		ServiceLocator.instance().getInstance(ProgressManager.class).reset();
		ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
		return true;
	}

	public boolean consistLongzhu() {
		long dst = 0L;
		long src = 0L;
		for (SecureLong record : traceSrc3.values()) {
			src += record.get();
		}
		for (SecureLong record : traceDst3.values()) {
			dst += record.get();
		}
		return getLongzhu() == src - dst;
	}

	/**
	 * Needs hero level 80 or more. Resets the hero, the dragons and the type 1, 2 and 6 chapter
	 * progress, but keeps artifacts, longzhu and reincarnation state. It pays the prestige reward
	 * and raises prestigeCount and the coin bonus.
	 */
	public boolean resetChapter() {
		if (getHeroLevel() < 80) {
			return false;
		}
		setHeroLevel(1);
		// -1 marks that pet 13 had no timer, because kept timers are never negative. A kept value
		// survives the clear, and startIncubation below does not replace it.
		float keptIncubation = incubation.get(13, -1.0F);
		incubation.clear();
		if (keptIncubation >= 0.0F) {
			incubation.put(13, keptIncubation);
		}
		Iterator<IntIntMap.Entry> eggIt = chapterEgg.iterator();
		while (eggIt.hasNext()) {
			IntIntMap.Entry entry = eggIt.next();
			if (!gameContext.chapters.findById(entry.key).isBonusChapter()) {
				eggIt.remove();
			}
		}
		ArtifactStateResolver resolver = ServiceLocator.instance().getInstance(ArtifactStateResolver.class);
		Iterator<IntMap.Entry<SecureInt>> dragonIt = dragons.entries().iterator();
		boolean resetToZero = isCourageWand() && !isCourageActive();
		while (dragonIt.hasNext()) {
			IntMap.Entry<SecureInt> entry = dragonIt.next();
			PetTable2.PetInfo info = gameContext.pets.getPet(entry.key);
			entry.value.set(0);
			if (resetToZero) {
				startIncubation(info.petId, 0);
				continue;
			}
			// The artifact resolver's decrease shortens each new timer. Example: hatchCount 1000
			// with eggInbucationDecrease 0.25 gives 750 seconds.
			int time = (int) (info.hatchCount * (1.0F - resolver.eggInbucationDecrease));
			startIncubation(info.petId, time);
		}
		for (PetTable2.PetInfo info : gameContext.pets.getPets().values()) {
			if (info.isOwned()) {
				info.levelCounter.setValue(0);
			}
		}
		Iterator<IntMap.Entry<PetRecord>> farmingIt = gameContext.playerData.farming.iterator();
		while (farmingIt.hasNext()) {
			IntMap.Entry<PetRecord> entry = farmingIt.next();
			int type = gameContext.chapters.findById(entry.value.chapterId).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			farmingIt.remove();
		}
		Iterator<IntMap.Entry<LevelProgress>> resultIt = gameContext.playerData.results.iterator();
		while (resultIt.hasNext()) {
			IntMap.Entry<LevelProgress> entry = resultIt.next();
			int type = gameContext.chapters.findById(entry.value.starsCid).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			resultIt.remove();
		}
		startMission(1, 1, 0);
		BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
		// Money is emptied under sink 7 before the reward; the longzhu balance is not spent here,
		// so the reward adds to it.
		spendMoney(getMoney(), 7);
		// The prestige reward total (BattleState.position) is paid out as longzhu under source key 2.
		addLongzhu((long) battleState.position.getValue(), 2);
		top = 0;
		middle = 0;
		bottom = 0;
		prestigeCount++;
		battleState.divisorCount = prestigeCount;
		// The cap comes from maxReincarnationCoinBonus at the reincarnation count, clamped to the
		// last entry. Example: caps [40, 60] at reincarnation 0 let the bonus go 0 to 20 to 40,
		// and it then stops.
		if (coinBonusPercent.get() < gameContext.gameConfig.maxReincarnationCoinBonus[Math.min(getReincarnationCount(), gameContext.gameConfig.maxReincarnationCoinBonus.length - 1)]) {
			coinBonusPercent.add(20);
		}
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(13, battleState.position.getValue());
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(14, prestigeCount);
		ServiceLocator.instance().getInstance(HeroStateResolver.class).loadPassives();
		ServiceLocator.instance().getInstance(PetAbilityCalculator.class).refreshAll();
		ServiceLocator.instance().getInstance(EventBus.class).post(1030, null);
		ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
		return true;
	}

	public boolean consistMoney() {
		long dst = 0L;
		long src = 0L;
		for (SecureLong record : traceSrc1.values()) {
			src += record.get();
		}
		for (SecureLong record : traceDst1.values()) {
			dst += record.get();
		}
		return getMoney() == src - dst;
	}

	/**
	 * Needs the hero at StageStats' maximum level. This is the deepest of the three resets short
	 * of resetEndless: all eggs and timers, money, longzhu and artifacts are cleared;
	 * reincarnationCount rises; and an epic artifact or fragments are granted.
	 */
	public boolean reincarnate() {
		StageStats stageStats = ServiceLocator.instance().getInstance(StageStats.class);
		if (getHeroLevel() < stageStats.getMaxLevel()) {
			return false;
		}
		setHeroLevel(1);
		incubation.clear();
		chapterEgg.clear();
		Iterator<IntMap.Entry<SecureInt>> dragonIt = dragons.entries().iterator();
		boolean resetToZero = isCourageWand() && !isCourageActive();
		while (dragonIt.hasNext()) {
			IntMap.Entry<SecureInt> entry = dragonIt.next();
			PetTable2.PetInfo info = gameContext.pets.getPet(entry.key);
			entry.value.set(0);
			if (resetToZero) {
				startIncubation(info.petId, 0);
				continue;
			}
			// Full hatchCount, with no artifact decrease as resetChapter applies.
			int time = info.hatchCount;
			startIncubation(info.petId, time);
		}
		for (PetTable2.PetInfo info : gameContext.pets.getPets().values()) {
			if (info.isOwned()) {
				info.levelCounter.setValue(0);
			}
		}
		Iterator<IntMap.Entry<PetRecord>> farmingIt = gameContext.playerData.farming.iterator();
		while (farmingIt.hasNext()) {
			IntMap.Entry<PetRecord> entry = farmingIt.next();
			int type = gameContext.chapters.findById(entry.value.chapterId).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			farmingIt.remove();
		}
		Iterator<IntMap.Entry<LevelProgress>> resultIt = gameContext.playerData.results.iterator();
		while (resultIt.hasNext()) {
			IntMap.Entry<LevelProgress> entry = resultIt.next();
			int type = gameContext.chapters.findById(entry.value.starsCid).type;
			if (type != 2 && type != 1 && type != 6) {
				continue;
			}
			resultIt.remove();
		}
		startMission(1, 1, 0);
		// Missions 1 and 24 are both reopened at step 1.
		startMission(24, 1, 0);
		BattleState battleState = ServiceLocator.instance().getInstance(BattleState.class);
		spendMoney(getMoney(), 7);
		// Both balances are emptied under sink 7 before the reward is credited under source 4, so
		// the reward is what remains afterwards.
		spendLongzhu(getLongzhu(), 7);
		addLongzhu((long) battleState.position.getValue(), 4);
		top = 0;
		middle = 0;
		bottom = 0;
		reincarnationCount.add(1);
		battleState.extraCount = reincarnationCount.get();
		// extraCount is at least 1 after the increment, so orb 4 is tried on every reincarnation;
		// unlockOrb returns false once owned, so the tip and sound play only the first time.
		if (battleState.extraCount > 0 && unlockOrb(4)) {
			ServiceLocator.instance().getInstance(EventBus.class)
					.post(1031, GameUtil.format("tip_gain_orb", new Object[]{GameUtil.getText("orb_earth_name")}));
			ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_gain_orb.mp3");
		}
		// A non-zero bonusCount names an epic artifact to grant at level 1 if it is not owned;
		// otherwise fragments are paid from the wave reached. When the named epic is already
		// owned, neither is granted.
		int epicReward = battleState.bonusCount;
		if (epicReward != 0) {
			if (!epicArtifacts.containsKey(epicReward)) {
				epicArtifacts.put(battleState.bonusCount, new SecureInt(1));
				ServiceLocator.instance().getInstance(EventBus.class).post(1038, null);
			}
		} else {
			addFragment(FragmentRewards.forWave(battleState.position.getValue()));
		}
		artifacts.clear();
		artTime.clear();
		// Table rows are zeroed too, so the artifact resolver sees no levels once the map is
		// cleared.
		Iterator<ArtifactTable.ArtifactInfo> artifactIt = gameContext.artifacts.getArtifacts().values().iterator();
		while (artifactIt.hasNext()) {
			artifactIt.next().level = 0;
		}
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(13, battleState.position.getValue());
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(15, reincarnationCount.get());
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(18, epicArtifacts.size);
		ServiceLocator.instance().getInstance(HeroStateResolver.class).loadPassives();
		ServiceLocator.instance().getInstance(PetAbilityCalculator.class).refreshAll();
		ServiceLocator.instance().getInstance(ArtifactStateResolver.class).resolve();
		ServiceLocator.instance().getInstance(StageStats.class).refresh();
		ServiceLocator.instance().getInstance(EventBus.class).post(1030, null);
		ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
		return true;
	}

	/**
	 * Int ledger check like consistDiamond, with the sums printed to standard output.
	 */
	public boolean consistPinkDiamond() {
		int src = 0;
		for (SecureInt record : traceS6.values()) {
			src += record.get();
		}
		int dst = 0;
		for (SecureInt record : traceD6.values()) {
			dst += record.get();
		}
		System.out.println("src=" + src + " dst=" + dst + " money=" + getPinkDiamond());
		return getPinkDiamond() == src - dst;
	}

	/**
	 * Drops the fractional seconds of gameTime.
	 */
	public void setSyncTimeToGameTime() {
		syncTime = (long) gameTime;
	}

	/**
	 * Total coins ever credited, summed across every source key; sinks are not subtracted.
	 */
	public long getTotalCoinSrc() {
		long total = 0L;
		for (IntMap.Entry<SecureLong> entry : traceS4.entries()) {
			total += entry.value.get();
		}
		return total;
	}

	/**
	 * The first pass checks every type-2 chapter's boss item, so a shortfall is found before
	 * anything is taken. The second pass then takes one of each.
	 */
	public boolean consumeChapterItems() {
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == 2 && getItemCount(info.bossItem) <= 0) {
				return false;
			}
		}
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == 2 && !consumeItem(info.bossItem, 1)) {
				return false;
			}
		}
		return true;
	}

	public void addSpiritx4(int amount) {
		spiritx4.add(amount);
	}

	/**
	 * Same two-pass rule as consumeChapterItems, applied to type-6 chapters.
	 */
	public boolean consumeRoundItems() {
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == 6 && getItemCount(info.bossItem) <= 0) {
				return false;
			}
		}
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == 6 && !consumeItem(info.bossItem, 1)) {
				return false;
			}
		}
		return true;
	}

	public int getTravelCount() {
		return travelCount.get();
	}

	/**
	 * Each counter with uses left loses one, so counters run down independently and stop at zero.
	 */
	public void consumeSpiritBonus() {
		if (doubleSpirit.get() > 0) {
			doubleSpirit.sub(1);
		}
		if (spiritx4.get() > 0) {
			spiritx4.sub(1);
		}
		if (spiritx8.get() > 0) {
			spiritx8.sub(1);
		}
	}

	public long getCoin() {
		return coin.get();
	}

	/**
	 * Example: 1 becomes 0 and returns true; 0 becomes -1, is set back to 0 and returns false.
	 */
	public boolean consumeEndlessTime() {
		endlessModelTime.sub(1);
		int remaining = endlessModelTime.get();
		if (remaining >= 0) {
			return true;
		}
		if (remaining < 0) {
			endlessModelTime.set(0);
		}
		return false;
	}

	public int getCoinBonusPercent() {
		return coinBonusPercent.get();
	}

	/**
	 * Example: 3600 becomes 3300, while 200 becomes 1 rather than going negative.
	 */
	public void trimEndlessTime() {
		if (endlessModelTime.get() >= 300) {
			endlessModelTime.sub(300);
		} else {
			endlessModelTime.set(1);
		}
	}

	/** Bit 2: double spirit, bit 4: x4 spirit, bit 8: x8 spirit. */
	public int getSpiritFlags() {
		int doubleCount = doubleSpirit.get();
		int x4Count = spiritx4.get();
		int x8Count = spiritx8.get();
		int flags;
		if (doubleCount > 0) {
			flags = 2;
		} else {
			flags = 0;
		}
		if (x4Count > 0) {
			flags += 4;
		}
		// Example: doubleSpirit 3, spiritx4 0 and spiritx8 2 give 2 + 8 = 10.
		return x8Count > 0 ? flags + 8 : flags;
	}

	/**
	 * Returns the smallest positive counter, or 0 when all are zero. Trace: double 0, x4 5, x8 3
	 * gives min 0, then 5 because min was 0, then 3 because 3 is positive and below 5.
	 */
	public int getMinSpiritCount() {
		int min = doubleSpirit.get();
		int x4Count = spiritx4.get();
		int x8Count = spiritx8.get();
		if (x4Count > 0 && x4Count < min || min == 0) {
			min = x4Count;
		}
		return x8Count > 0 && x8Count < min || min == 0 ? x8Count : min;
	}

	public int getDiamond() {
		return diamond.get();
	}

	public int getDoubleSpirit() {
		return doubleSpirit.get();
	}

	public int getEndlessModelTime() {
		return endlessModelTime.get();
	}

	@Override
	public void read(Json json, JsonValue value) {
		// Each key falls back to a default when absent, so older or partial saves still load. Some
		// keys differ from the field names (od, sh, mtimeout, rate5, hidecw, e1 to e3, dcStat,
		// tryCD, noPromp, secMod, skeffect), and write uses the same spellings.
		heroName = value.getString("heroName", null);
		safeCode = value.getString("safeCode", null);
		safeCodeLocked = value.getBoolean("safeCodeLocked", false);
		money.set(value.getLong("money", 0L));
		longzhu.set(value.getLong("longzhu", 0L));
		diamond.set(value.getInt("diamond", 0));
		coin.set(value.getLong("coin", 0L));
		longyu.set(value.getLong("longyu", 0L));
		pinkDiamond.set(value.getInt("pinkDiamond", 0));
		fragment.set(value.getInt("fragment", 0));
		diamondSpend.set(value.getInt("diamondSpend", 0));
		reincarnationCount.set(value.getInt("reincarnationCount", 0));
		// Any stored value below 1 is raised to 1, matching the field's starting value.
		unlimitWave.set(Math.max(1, value.getInt("unlimitWave", 1)));
		discountWeek = value.getInt("discountWeek", -1);
		heroLevel.set(value.getInt("heroLevel", 1));
		forgeExp.set(value.getLong("forgeExp", 0L));
		dragonPower.set(value.getLong("dragonPower", 0L));
		doubleSpirit.set(value.getInt("doubleSpirit", 0));
		spiritx4.set(value.getInt("spiritx4", 0));
		spiritx8.set(value.getInt("spiritx8", 0));
		endlessModelTime.set(value.getInt("endlessModelTime", 3600));
		coinBonusPercent.set(value.getInt("coinBonusPercent", 0));
		lastAdTime = value.getLong("lastAdTime", -1L);
		lastInternetTime = value.getLong("lastInternetTime", 0L);
		vestigeDate = value.getInt("vestigeDate", 0);
		vestigeHour = value.getInt("vestigeHour", 0);
		lockTime = value.getInt("lockTime", 0);
		odValue = value.getInt("od", 0);
		rewardDay = value.getInt("rewardDay", 0);
		pdd = value.getInt("pdd", -1);
		rewardDate = value.getInt("rewardDate", -1);
		shareDay = value.getInt("shareDay", -1);
		colorDragonLevel.set(value.getInt("colorDragonLevel", 0));
		extraClick = value.getLong("extraClick", 0L);
		// The fallback is the gameTime still held in memory, since gameTime itself is only read on
		// the next line.
		syncTime = value.getLong("syncTime", (long) gameTime);
		gameTime = value.getFloat("gameTime", 0.0F);
		giftboxTime = value.getFloat("giftboxTime", !GameConfig.skipIntro ? 43200.0F : 0.0F);
		foreignBoxTime = value.getFloat("foreignBoxTime", -100.0F);
		courageCountdown = value.getFloat("courageCountdown", -100.0F);
		top = value.getInt("top", 0);
		prestigeCount = value.getInt("prestigeCount", 0);
		// middle defaults to 1 while top and bottom default to 0.
		middle = value.getInt("middle", 1);
		bottom = value.getInt("bottom", 0);
		assistant = value.getInt("assistant", 0);
		top2 = value.getInt("top2", 0);
		middle2 = value.getInt("middle2", 0);
		bottom2 = value.getInt("bottom2", 0);
		mallGemCount = value.getInt("mallGemCount", 0);
		swipeBossCount = value.getInt("swipeBossCount", 0);
		goBackTime = value.getInt("goBackTime", 0);
		shCount = value.getInt("sh", 0);
		mapTimeout = value.getInt("mtimeout", 0);
		battles = value.getInt("battles", 0);
		dressId = value.getInt("dressId", 0);
		lastEggDay = value.getInt("lastEggDay", -1);
		lastGemDay = value.getInt("lastGemDay", -1);
		swordPrestige.set(value.getInt("swordPrestige", 0));
		// When absent, the current device time is used, so no device-clock offline span is counted
		// before the next save.
		lastLocalTime = value.getLong("lastLocalTime", TimeUtils.millis());
		travelCount.set(value.getInt("travelCount", 2));
		travelDate = value.getInt("travelDate", -1);
		rated5 = value.getBoolean("rate5", false);
		invited = value.getBoolean("invited", false);
		hasAssistant = value.getBoolean("hasAssistant", false);
		assistantBattle = value.getBoolean("assistantBattle", false);
		disableAd = value.getBoolean("disableAd", false);
		hideDmgLabel = value.getBoolean("hideDmgLabel", false);
		historyShown = value.getBoolean("historyShown", false);
		hcollapsed = value.getBoolean("hcollapsed", false);
		courageWand = value.getBoolean("courageWand", false);
		hideCourageWand = value.getBoolean("hidecw", false);
		easterEgg1 = value.getBoolean("e1", false);
		easterEgg2 = value.getBoolean("e2", false);
		easterEgg3 = value.getBoolean("e3", false);
		sbsEnabled = value.getBoolean("sbs", false);
		statEnabled = value.getBoolean("dcStat", false);
		iapBonus = value.getBoolean("iapBonus", false);
		clearGem = value.getBoolean("clearGem", false);
		foreignLand = value.getBoolean("foreignLand", false);
		tryCooldown = value.getBoolean("tryCD", false);
		skEffect = value.getBoolean("skeffect", false);
		noPrompt = value.getBoolean("noPromp", false);
		secondMode = value.getBoolean("secMod", false);
		gemStone = value.getBoolean("gemStone", false);
		JsonValue dragonsValue = value.get("dragons");
		if (dragonsValue != null) {
			// Maps are stored as flat [key, value, key, value] arrays; count = length / 2 drops a
			// trailing odd element.
			int[] pairs = dragonsValue.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				dragons.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue itemsValue = value.get("items");
		if (itemsValue != null) {
			items.clear();
			int[] pairs = itemsValue.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				items.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue achievementsValue = value.get("achievements");
		if (achievementsValue != null) {
			int size = achievementsValue.size;
			for (int i = 0; i < size; i++) {
				StepProgress progress = json.readValue(StepProgress.class, achievementsValue.get(i));
				achievements.put(progress.type, progress);
			}
		}
		JsonValue artifactsValue = value.get("artifacts3");
		if (artifactsValue != null) {
			int[] pairs = artifactsValue.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				int id = pairs[index];
				// Artifact 14 is dropped from both artifacts3 and art_time unless
				// GameConfig.artifact14Enabled is set.
				if (id != 14 || GameConfig.artifact14Enabled) {
					artifacts.put(id, new SecureInt(pairs[index + 1]));
				}
			}
		}
		JsonValue artTimeValue = value.get("art_time");
		if (artTimeValue != null) {
			int[] ids = artTimeValue.asIntArray();
			artTime.clear();
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				if (id != 14 || GameConfig.artifact14Enabled) {
					artTime.add(id);
				}
			}
		}
		// Runs after both artifacts3 and art_time are loaded, so the order list matches the owned
		// set even when one of the keys is absent.
		refreshArtTime();
		JsonValue epicValue = value.get("epic_artifacts");
		if (epicValue != null) {
			int[] pairs = epicValue.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				epicArtifacts.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue orbsValue = value.get("orbs");
		if (orbsValue != null) {
			int[] pairs = orbsValue.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				orbs.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue resultsValue = value.get("results");
		if (resultsValue != null) {
			for (int i = 0; i < resultsValue.size; i++) {
				LevelProgress progress = json.readValue(LevelProgress.class, resultsValue.get(i));
				results.put(progress.starsCid, progress);
			}
		}
		JsonValue incubationValue = value.get("incubation");
		if (incubationValue != null) {
			// Stored as floats because write emits the pet id as float too; the key is cast back
			// to int.
			float[] pairs = incubationValue.asFloatArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				incubation.put((int) pairs[index], pairs[index + 1]);
			}
		}
		JsonValue farmingValue = value.get("farming");
		if (farmingValue != null) {
			for (int i = 0; i < farmingValue.size; i++) {
				PetRecord record = json.readValue(PetRecord.class, farmingValue.get(i));
				farming.put(record.petId, record);
			}
		}
		usingOrbs.clear();
		JsonValue usingOrbsValue = value.get("usingOrbs");
		if (usingOrbsValue != null) {
			int[] ids = usingOrbsValue.asIntArray();
			int min = Math.min(ids.length, 3);
			for (int i = 0; i < min; i++) {
				usingOrbs.add(ids[i]);
			}
		} else {
			// With no saved value there are three empty slots, the same shape resetEndless keeps.
			usingOrbs.addAll(new int[]{0, 0, 0});
		}
		JsonValue badgesValue = value.get("badges");
		badges.clear();
		if (badgesValue != null) {
			int[] ids = badgesValue.asIntArray();
			badges.addAll(ids);
		}
		JsonValue nanSksValue = value.get("nanSks");
		nanSks.clear();
		if (nanSksValue != null) {
			nanSks.addAll(nanSksValue.asIntArray());
		}
		JsonValue naLksValue = value.get("naLks");
		naLks.clear();
		if (naLksValue != null) {
			naLks.addAll(naLksValue.asIntArray());
		}
		JsonValue leValue = value.get("le");
		if (leValue != null) {
			le.addAll(leValue.asIntArray());
		}
		// Trigger state is loaded into a separate service from the same JSON object, so it is
		// saved and restored together with this data.
		ServiceLocator.instance().getInstance(TriggerTracker.class).loadFrom(value.get("trigger"));
		JsonValue chapterEggValue = value.get("chapterEgg");
		if (chapterEggValue != null) {
			JsonUtils.read(chapterEgg, chapterEggValue);
		}
		JsonValue orbSkValue = value.get("orbSkModel");
		if (orbSkValue == null) {
			orbSkModel = new SuperOrbState();
		} else {
			orbSkModel = json.readValue(SuperOrbState.class, orbSkValue);
		}
		JsonValue gemValue = value.get("gemModel");
		if (gemValue == null) {
			gemModel = new GemBag();
		} else {
			gemModel = json.readValue(GemBag.class, gemValue);
		}
		// Every ledger is cleared before it is filled, so an absent ledger sums to 0 in the
		// consist checks.
		readTraces(json, value);
		JsonValue statIntValue = value.get("statInt");
		if (statIntValue != null) {
			JsonUtils.read(statInt, statIntValue);
		}
		JsonValue dressesValue = value.get("dresses");
		dresses.clear();
		if (dressesValue != null) {
			dresses.addAll(dressesValue.asIntArray());
		}
		JsonValue swordsmanValue = value.get("swman");
		// swordsman and landEnergy keep their current objects when their keys are absent, while
		// ufModel and flmModel are replaced with new empty ones.
		if (swordsmanValue != null) {
			swordsman = json.readValue(PlayerState.class, swordsmanValue);
		}
		JsonValue landEnergyValue = value.get("landenergy");
		if (landEnergyValue != null) {
			landEnergy = json.readValue(LandEnergyStore.class, landEnergyValue);
		}
		JsonValue ufValue = value.get("uf");
		if (ufValue != null) {
			ufModel = json.readValue(FlagHolder.class, ufValue);
		} else {
			ufModel = new FlagHolder();
		}
		JsonValue flmValue = value.get("flm");
		if (flmValue != null) {
			flmModel = json.readValue(DragonStore.class, flmValue);
		} else {
			flmModel = new DragonStore();
		}
	}

	public int getFragment() {
		return fragment.get();
	}

	/**
	 * While foreignLand is on, levels come from flmModel instead of the dragons map;
	 * getDragonLevelRaw always reads the map.
	 */
	public int getDragonLevel(int id) {
		if (foreignLand) {
			return flmModel.getLevel(id);
		}
		SecureInt level = dragons.get(id);
		if (level != null) {
			return level.get();
		}
		return 0;
	}

	public int getDragonLevelRaw(int id) {
		SecureInt level = dragons.get(id);
		if (level != null) {
			return level.get();
		}
		return 0;
	}

	public long getLongzhu() {
		return longzhu.get();
	}

	public int getEpicArtifactLevel(int id) {
		SecureInt level = epicArtifacts.get(id);
		if (level == null) {
			return 0;
		}
		return level.get();
	}

	@Override
	public void write(Json json) {
		// Empty names and codes are left out, so read gets its null default for them.
		if (!StringUtils.isEmpty(heroName)) {
			json.writeValue("heroName", heroName);
		}
		if (!StringUtils.isEmpty(safeCode)) {
			json.writeValue("safeCode", safeCode);
		}
		json.writeValue("safeCodeLocked", Boolean.valueOf(safeCodeLocked));
		json.writeValue("diamond", Integer.valueOf(diamond.get()), int.class);
		json.writeValue("pinkDiamond", Integer.valueOf(pinkDiamond.get()), int.class);
		json.writeValue("money", Long.valueOf(money.get()), long.class);
		json.writeValue("coin", Long.valueOf(coin.get()), long.class);
		json.writeValue("longzhu", Long.valueOf(longzhu.get()), long.class);
		json.writeValue("longyu", Long.valueOf(longyu.get()), long.class);
		json.writeValue("fragment", Integer.valueOf(fragment.get()), int.class);
		json.writeValue("diamondSpend", Integer.valueOf(diamondSpend.get()), int.class);
		json.writeValue("reincarnationCount", Integer.valueOf(reincarnationCount.get()), int.class);
		json.writeValue("heroLevel", Integer.valueOf(heroLevel.get()), int.class);
		json.writeValue("gameTime", Double.valueOf(gameTime), float.class);
		json.writeValue("giftboxTime", Float.valueOf(giftboxTime), float.class);
		json.writeValue("foreignBoxTime", Float.valueOf(foreignBoxTime), float.class);
		json.writeValue("courageCountdown", Float.valueOf(courageCountdown), float.class);
		json.writeValue("lastAdTime", Long.valueOf(lastAdTime), long.class);
		json.writeValue("lastInternetTime", Long.valueOf(lastInternetTime), long.class);
		json.writeValue("vestigeDate", Integer.valueOf(vestigeDate), int.class);
		json.writeValue("vestigeHour", Integer.valueOf(vestigeHour), int.class);
		json.writeValue("discountWeek", Integer.valueOf(discountWeek), int.class);
		json.writeValue("lockTime", Integer.valueOf(lockTime), int.class);
		json.writeValue("unlimitWave", Integer.valueOf(unlimitWave.get()), int.class);
		json.writeValue("doubleSpirit", Integer.valueOf(doubleSpirit.get()), int.class);
		json.writeValue("spiritx4", Integer.valueOf(spiritx4.get()), int.class);
		json.writeValue("spiritx8", Integer.valueOf(spiritx8.get()), int.class);
		json.writeValue("forgeExp", Long.valueOf(forgeExp.get()), long.class);
		json.writeValue("dragonPower", Long.valueOf(dragonPower.get()), long.class);
		json.writeValue("endlessModelTime", Integer.valueOf(endlessModelTime.get()), int.class);
		json.writeValue("coinBonusPercent", Integer.valueOf(coinBonusPercent.get()), int.class);
		json.writeValue("goBackTime", Integer.valueOf(goBackTime), int.class);
		json.writeValue("od", Integer.valueOf(odValue), int.class);
		json.writeValue("mtimeout", Integer.valueOf(mapTimeout), int.class);
		json.writeValue("rewardDay", Integer.valueOf(rewardDay), int.class);
		json.writeValue("pdd", Integer.valueOf(pdd), int.class);
		json.writeValue("colorDragonLevel", Integer.valueOf(colorDragonLevel.get()), int.class);
		json.writeValue("rewardDate", Integer.valueOf(rewardDate), int.class);
		json.writeValue("shareDay", Integer.valueOf(shareDay), int.class);
		json.writeValue("battles", Integer.valueOf(battles), int.class);
		json.writeValue("dressId", Integer.valueOf(dressId), int.class);
		json.writeValue("extraClick", Long.valueOf(extraClick), long.class);
		json.writeValue("syncTime", Long.valueOf(syncTime), long.class);
		json.writeValue("lastEggDay", Integer.valueOf(lastEggDay), int.class);
		json.writeValue("lastGemDay", Integer.valueOf(lastGemDay), int.class);
		json.writeValue("swordPrestige", Integer.valueOf(swordPrestige.get()), int.class);
		json.writeValue("lastLocalTime", Long.valueOf(lastLocalTime), long.class);
		json.writeValue("travelCount", Integer.valueOf(travelCount.get()), int.class);
		json.writeValue("travelDate", Integer.valueOf(travelDate), int.class);
		json.writeValue("top", Integer.valueOf(top));
		json.writeValue("top2", Integer.valueOf(top2));
		json.writeValue("middle", Integer.valueOf(middle));
		json.writeValue("middle2", Integer.valueOf(middle2));
		json.writeValue("bottom", Integer.valueOf(bottom));
		json.writeValue("bottom2", Integer.valueOf(bottom2));
		json.writeValue("assistant", Integer.valueOf(assistant));
		json.writeValue("prestigeCount", Integer.valueOf(prestigeCount));
		json.writeValue("rate5", Boolean.valueOf(rated5));
		json.writeValue("invited", Boolean.valueOf(invited));
		json.writeValue("hasAssistant", Boolean.valueOf(hasAssistant));
		json.writeValue("assistantBattle", Boolean.valueOf(assistantBattle));
		json.writeValue("disableAd", Boolean.valueOf(disableAd));
		json.writeValue("hideDmgLabel", Boolean.valueOf(hideDmgLabel));
		json.writeValue("historyShown", Boolean.valueOf(historyShown));
		json.writeValue("hcollapsed", Boolean.valueOf(hcollapsed));
		json.writeValue("mallGemCount", Integer.valueOf(mallGemCount));
		json.writeValue("swipeBossCount", Integer.valueOf(swipeBossCount));
		json.writeValue("courageWand", Boolean.valueOf(courageWand));
		json.writeValue("hidecw", Boolean.valueOf(hideCourageWand));
		json.writeValue("sbs", Boolean.valueOf(sbsEnabled));
		json.writeValue("e1", Boolean.valueOf(easterEgg1));
		json.writeValue("e2", Boolean.valueOf(easterEgg2));
		json.writeValue("e3", Boolean.valueOf(easterEgg3));
		json.writeValue("sh", Integer.valueOf(shCount));
		json.writeValue("dcStat", Boolean.valueOf(statEnabled));
		json.writeValue("iapBonus", Boolean.valueOf(iapBonus));
		json.writeValue("clearGem", Boolean.valueOf(clearGem));
		json.writeValue("foreignLand", Boolean.valueOf(foreignLand));
		json.writeValue("skeffect", Boolean.valueOf(skEffect));
		json.writeValue("tryCD", Boolean.valueOf(tryCooldown));
		json.writeValue("noPromp", Boolean.valueOf(noPrompt));
		json.writeValue("secMod", Boolean.valueOf(secondMode));
		json.writeValue("gemStone", Boolean.valueOf(gemStone));
		// Same flat pair layout that read decodes; dragons, achievements, results, incubation and
		// farming are written even when empty.
		json.writeArrayStart("dragons");
		IntMap.Entries<SecureInt> dragonEntries = dragons.entries();
		while (dragonEntries.hasNext) {
			IntMap.Entry<SecureInt> entry = dragonEntries.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Integer.valueOf(entry.value.get()), int.class);
		}
		json.writeArrayEnd();
		// Empty items, artifacts, art_time, epic artifacts, orbs, badges, nanSks, naLks and le are
		// omitted; read then leaves those collections cleared or at their current contents.
		if (items.size > 0) {
			json.writeArrayStart("items");
			IntMap.Entries<SecureInt> entries = items.entries();
			while (entries.hasNext) {
				IntMap.Entry<SecureInt> entry = entries.next();
				json.writeValue(Integer.valueOf(entry.key), int.class);
				json.writeValue(Integer.valueOf(entry.value.get()), int.class);
			}
			json.writeArrayEnd();
		}
		json.writeArrayStart("achievements");
		for (StepProgress progress : achievements.values()) {
			json.writeValue(progress);
		}
		json.writeArrayEnd();
		if (artifacts.size > 0) {
			json.writeArrayStart("artifacts3");
			IntMap.Entries<SecureInt> entries = artifacts.entries();
			while (entries.hasNext) {
				IntMap.Entry<SecureInt> entry = entries.next();
				json.writeValue(Integer.valueOf(entry.key), int.class);
				json.writeValue(Integer.valueOf(entry.value.get()), int.class);
			}
			json.writeArrayEnd();
		}
		if (artTime.size > 0) {
			json.writeArrayStart("art_time");
			for (int i = 0; i < artTime.size; i++) {
				json.writeValue(Integer.valueOf(artTime.get(i)), int.class);
			}
			json.writeArrayEnd();
		}
		if (epicArtifacts.size > 0) {
			json.writeArrayStart("epic_artifacts");
			IntMap.Entries<SecureInt> entries = epicArtifacts.entries();
			while (entries.hasNext) {
				IntMap.Entry<SecureInt> entry = entries.next();
				json.writeValue(Integer.valueOf(entry.key), int.class);
				json.writeValue(Integer.valueOf(entry.value.get()), int.class);
			}
			json.writeArrayEnd();
		}
		if (orbs.size > 0) {
			json.writeArrayStart("orbs");
			IntMap.Entries<SecureInt> entries = orbs.entries();
			while (entries.hasNext) {
				IntMap.Entry<SecureInt> entry = entries.next();
				json.writeValue(Integer.valueOf(entry.key), int.class);
				json.writeValue(Integer.valueOf(entry.value.get()), int.class);
			}
			json.writeArrayEnd();
		}
		if (badges.size > 0) {
			json.writeArrayStart("badges");
			for (int i = 0; i < badges.size; i++) {
				json.writeValue(Integer.valueOf(badges.get(i)), int.class);
			}
			json.writeArrayEnd();
		}
		if (nanSks.size > 0) {
			json.writeArrayStart("nanSks");
			for (int i = 0; i < nanSks.size; i++) {
				json.writeValue(Integer.valueOf(nanSks.get(i)), int.class);
			}
			json.writeArrayEnd();
		}
		if (naLks.size > 0) {
			JsonUtils.write(naLks, json, "naLks");
		}
		if (le.size > 0) {
			json.writeArrayStart("le");
			for (int i = 0; i < le.size; i++) {
				json.writeValue(Integer.valueOf(le.get(i)), int.class);
			}
			json.writeArrayEnd();
		}
		ServiceLocator.instance().getInstance(TriggerTracker.class).saveTo(json, "trigger");
		json.writeArrayStart("usingOrbs");
		for (int i = 0; i < usingOrbs.size; i++) {
			json.writeValue(Integer.valueOf(usingOrbs.get(i)), int.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("results");
		for (LevelProgress progress : results.values()) {
			json.writeValue(progress);
		}
		json.writeArrayEnd();
		json.writeArrayStart("incubation");
		IntFloatMap.Entries incubationEntries = incubation.entries();
		while (incubationEntries.hasNext) {
			IntFloatMap.Entry entry = incubationEntries.next();
			// The key is written as a float so the whole array decodes with asFloatArray in read.
			json.writeValue(Integer.valueOf(entry.key), float.class);
			json.writeValue(Float.valueOf(entry.value), float.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("farming");
		for (PetRecord record : farming.values()) {
			json.writeValue(record, PetRecord.class);
		}
		json.writeArrayEnd();
		JsonUtils.write(chapterEgg, json, "chapterEgg");
		json.writeValue("orbSkModel", orbSkModel);
		json.writeValue("gemModel", gemModel);
		json.writeValue("swman", swordsman);
		json.writeValue("landenergy", landEnergy);
		json.writeValue("uf", ufModel);
		json.writeValue("flm", flmModel);
		writeTraces(json);
		JsonUtils.write(statInt, json, "statInt");
		JsonUtils.write(dresses, json, "dresses");
	}

	public int getItemCount(int id) {
		SecureInt count = items.get(id);
		if (count == null) {
			return 0;
		}
		return count.get();
	}

	public int getOrbLevel(int id) {
		SecureInt level = orbs.get(id);
		if (level == null) {
			return 0;
		}
		return level.get();
	}

	/**
	 * Example: cost table [100, 200, 300], 4 artifacts owned and 2 reincarnations read costs[2] =
	 * 300 times 1.6 = 480. Returns -1 once every table artifact is owned.
	 */
	public int nextArtifactCost() {
		int count = artifacts.size;
		if (count < gameContext.artifacts.getArtifacts().size) {
			int[] costs = gameContext.gameConfig.artifactCost;
			return (int) (costs[Math.min(count, costs.length - 1)] * (reincarnationCount.get() * 0.3F + 1.0F));
		}
		return -1;
	}

	public int getReincarnationCount() {
		return reincarnationCount.get();
	}

	public boolean hasEpicArtifact(int id) {
		return epicArtifacts.get(id) != null;
	}

	public boolean hasUfFlag(int flag) {
		return ufModel.hasFlag(flag);
	}

	public boolean hasNanSk(int id) {
		return nanSks.contains(id);
	}

	public boolean hasOrb(int id) {
		return orbs.containsKey(id);
	}

	public boolean hasDragon(int id) {
		return dragons.containsKey(id);
	}

	public boolean isCourageWand() {
		return courageWand;
	}

	/**
	 * With foreignLand on, the second set of slots (top2, middle2, bottom2) is checked instead.
	 */
	public boolean isSelectedHero(int id) {
		if (foreignLand) {
			return top2 == id || middle2 == id || bottom2 == id;
		}
		return bottom == id || middle == id || top == id;
	}

	/**
	 * The timer is removed in every case, but only a dragon still at level 0 is raised to 1,
	 * recalculated and reported with the new owned count.
	 */
	public void finishIncubation(int id) {
		incubation.remove(id, 0.0F);
		if (dragons.get(id) != null && dragons.get(id).get() == 0) {
			setDragonLevel(id, 1);
			ServiceLocator.instance().getInstance(PetAbilityCalculator.class).recalculate(id);
			ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(4, getOwnedDragonCount());
		}
	}

	public boolean isHeroLevelCapped() {
		StageStats stageStats = ServiceLocator.instance().getInstance(StageStats.class);
		return getHeroLevel() >= stageStats.getMaxLevel();
	}

	public void setHeroLevel(int level) {
		heroLevel.set(level);
	}

	/**
	 * Active means the wand was taken and at least one diamond has been spent under sink key 15.
	 */
	public boolean isCourageActive() {
		return courageWand && getDiamondDst(15, 0) > 0;
	}

	/**
	 * Ids whose max level is 0 or less are refused. An unowned epic is granted at level 1 at no
	 * cost here, and an owned one rises by one until it reaches maxLevel. The table row's
	 * levelCounter is kept equal to the stored level.
	 */
	public boolean upgradeEpicArtifact(int id) {
		int maxLevel = GameUtil.epicArtifactMaxLevel(id);
		if (maxLevel > 0) {
			SecureInt level = epicArtifacts.get(id);
			if (level == null) {
				epicArtifacts.put(id, new SecureInt(1));
				ServiceLocator.instance().getInstance(EventBus.class).post(1038, null);
				ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(18, epicArtifacts.size);
				ArtifactTable2.ArtifactInfo info = gameContext.epicArtifacts.getArtifact(id);
				if (info != null) {
					info.levelCounter.setValue(1);
				}
				return true;
			}
			if (level.get() < maxLevel) {
				level.add(1);
				ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_epic_artifact.mp3");
				ServiceLocator.instance().getInstance(EventBus.class).post(1038, null);
				ArtifactTable2.ArtifactInfo info = gameContext.epicArtifacts.getArtifact(id);
				if (info != null) {
					info.levelCounter.setValue(level.get());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * ArtifactCard's "Lv+1": raises an owned artifact one level for the price its badge shows,
	 * getPrevLevelup() in its levelupCurrency: diamonds (3, under sink 4; half, or a third for a
	 * player who paid, in the discount week), longzhu (4, under sink 2) or golden fragments (7).
	 * Returns false and spends nothing when the artifact is not owned, stands at its last level or
	 * the balance falls short; the effects are resolved again after a level.
	 */
	public boolean upgradeArtifact(int id) {
		SecureInt level = artifacts.get(id);
		ArtifactTable.ArtifactInfo info = gameContext.artifacts.getById(id);
		if (level == null || info == null || !info.hasNextLevel()) {
			return false;
		}
		int cost = info.getPrevLevelup();
		boolean paid = false;
		if (info.levelupCurrency == 3) {
			if (discountWeek == GameUtil.currentWeek()) {
				// Integer division rounds down: cost 90 becomes 30 or 45, and cost 91 halved
				// becomes 45.
				cost = iapBonus ? cost / 3 : cost / 2;
			}
			paid = spendDiamond(cost, 4);
		} else if (info.levelupCurrency == 4) {
			paid = spendLongzhu(cost, 2);
		} else if (info.levelupCurrency == 7) {
			paid = spendFragment(cost);
		}
		if (!paid) {
			return false;
		}
		level.add(1);
		// The table row mirrors the stored level so that the resolver call below reads the new
		// value.
		info.level = level.get();
		ServiceLocator.instance().getInstance(ArtifactStateResolver.class).resolve();
		ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");
		ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
		return true;
	}

	public void setSkEffect(boolean enabled) {
		skEffect = enabled;
		// The same flag is copied into GameState.effectsDisabled, so the rest of the game sees it
		// without a reference to this object.
		GameState.effectsDisabled = enabled;
	}

	public long getTotalMoneySrc() {
		long total = 0L;
		for (IntMap.Entry<SecureLong> entry : traceSrc1.entries()) {
			total += entry.value.get();
		}
		return total;
	}

	public void addSpiritx8(int amount) {
		spiritx8.add(amount);
	}

	/**
	 * When no chapter has the given type, the loop finds nothing to fail on and returns true.
	 */
	public boolean hasAllItemsOfType(int type) {
		for (ChapterTable.ChapterInfo info : gameContext.chapters.getById().values()) {
			if (info.type == type && getItemCount(info.bossItem) <= 0) {
				return false;
			}
		}
		return true;
	}

	public boolean spendPinkDiamond(int amount, int key) {
		// Only negative amounts are refused here, so a zero spend passes the checks and records 0
		// under the key.
		if (amount < 0) {
			return false;
		}
		System.out.println("pinkDiamondDstTrace=" + traceD6);
		if (pinkDiamond.get() >= amount) {
			if (!consistPinkDiamond()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureInt record = traceD6.get(key);
			if (record == null) {
				traceD6.put(key, new SecureInt(amount));
			} else {
				record.add(amount);
			}
			pinkDiamond.sub(amount);
			return true;
		}
		return false;
	}

	/**
	 * An absent entry is created from its table row with no progress, so callers always get an
	 * object.
	 */
	public StepProgress getAchievement(int id) {
		StepProgress progress = achievements.get(id);
		if (progress == null) {
			addAchievementProgress(id, 0L);
			progress = achievements.get(id);
		}
		return progress;
	}

	public int getArtifactLevel(int id) {
		SecureInt level = artifacts.get(id);
		if (level == null) {
			return 0;
		}
		return level.get();
	}

	/**
	 * Returns the first farming pet whose record names the chapter, or null when none does.
	 */
	public PetTable2.PetInfo getFarmingPetByMission(int missionId) {
		for (PetRecord record : farming.values()) {
			if (record.chapterId == missionId) {
				return gameContext.pets.getPet(record.petId);
			}
		}
		return null;
	}

	public LevelProgress getResult(int id) {
		return results.get(id);
	}

	public float getIncubationTime(int petId) {
		return incubation.get(petId, 0.0F);
	}

	/**
	 * Candidates are chapters 1 to 23 that have a result and no egg yet. Returns 0 when
	 * colorDragonLevel is 0 or no chapter qualifies.
	 */
	public int pickEarlyChapterEggStage() {
		if (colorDragonLevel.get() == 0) {
			return 0;
		}
		IntArray candidates = Pools.obtain(IntArray.class);
		candidates.clear();
		for (int stage = 1; stage <= 23; stage++) {
			if (getResult(stage) != null && !chapterEgg.containsKey(stage)) {
				candidates.add(stage);
			}
		}
		int picked = candidates.size > 0 ? candidates.random() : 0;
		Pools.free(candidates);
		return picked;
	}

	public boolean canShowAd() {
		return !disableAd && (lastAdTime == -1L || TimeUtils.millis() - lastAdTime >= 480000L);
	}

	public boolean isCourageWandVisible() {
		return courageWand && !hideCourageWand;
	}

	public boolean isHeroNameEmpty() {
		return StringUtils.isEmpty(heroName);
	}

	/**
	 * Outside foreignLand, an owned dragon gains one level and an unowned one is created at level
	 * 1; the pet table level follows the stored value.
	 */
	public void levelUpDragon(int id) {
		if (foreignLand) {
			flmModel.setLevel(id, 1);
			gameContext.pets.getPet(id).setLevel(flmModel.getLevel(id));
		} else if (dragons.containsKey(id)) {
			dragons.get(id).add(1);
			gameContext.pets.getPet(id).setLevel(dragons.get(id).get());
		} else {
			dragons.put(id, new SecureInt(1));
			gameContext.pets.getPet(id).setLevel(1);
		}
	}

	/**
	 * Order of checks: a positive amount, then enough balance, then a balanced ledger. The sink
	 * entry is recorded before the balance drops, so both move in the same call. With statEnabled,
	 * the spend is reported to analytics when the key has a TraceNames label, and logged to
	 * standard error when it does not.
	 */
	public boolean spendDiamond(int amount, int key) {
		if (amount <= 0) {
			return false;
		}
		if (diamond.get() >= amount) {
			if (!consistDiamond()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureInt record = traceDst2.get(key);
			if (record == null) {
				traceDst2.put(key, new SecureInt(amount));
			} else {
				record.add(amount);
			}
			diamond.sub(amount);
			diamondSpend.add(amount);
			if (statEnabled) {
				if (key < TraceNames.DIAMOND_DST.length) {
					ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
							.onSpend(TraceNames.DIAMOND_DST[key], "\u94bb\u77f3", amount, diamond.get());
				} else {
					System.err.println("diamonds dst outofbounds dst=" + key);
				}
			}
			return true;
		}
		return false;
	}

	public long getLongyu() {
		return longyu.get();
	}

	public long getMoney() {
		return money.get();
	}

	public int getOwnedDragonCount() {
		int count = 0;
		for (SecureInt level : dragons.values()) {
			if (level.get() > 0) {
				count++;
			}
		}
		return count;
	}

	public int getPinkDiamond() {
		return pinkDiamond.get();
	}

	/**
	 * Refused when colorDragonLevel is 0, when the chapter already holds an egg, or when four eggs
	 * exist. lastEggDay moves only on success.
	 */
	private boolean addChapterEgg(int stage, int amount, int day) {
		if (colorDragonLevel.get() == 0) {
			return false;
		}
		if (chapterEgg.containsKey(stage)) {
			return false;
		}
		if (chapterEgg.size > 3) {
			return false;
		}
		chapterEgg.put(stage, amount);
		lastEggDay = day;
		return true;
	}

	public int getDiamondSrc(int key) {
		SecureInt record = traceSrc2.get(key);
		if (record == null) {
			return 0;
		}
		return record.get();
	}

	/**
	 * Same selection as pickEarlyChapterEggStage over chapters 24 to 47.
	 */
	public int pickLateChapterEggStage() {
		if (colorDragonLevel.get() == 0) {
			return 0;
		}
		IntArray candidates = Pools.obtain(IntArray.class);
		candidates.clear();
		for (int stage = 24; stage <= 47; stage++) {
			if (getResult(stage) != null && !chapterEgg.containsKey(stage)) {
				candidates.add(stage);
			}
		}
		int picked = candidates.size > 0 ? candidates.random() : 0;
		Pools.free(candidates);
		return picked;
	}

	public boolean isResultMarked(int id) {
		LevelProgress progress = results.get(id);
		if (progress == null) {
			return false;
		}
		return progress.rewarded;
	}

	public boolean isResultComplete(int id) {
		LevelProgress progress = results.get(id);
		return progress != null && progress.currentChapter() >= 4;
	}

	/**
	 * After each gain, orbs with hero-level unlocks (type 2) are checked against the new level.
	 */
	public void addHeroLevel(int levels) {
		heroLevel.add(levels);
		unlockOrbs(2, heroLevel.get());
	}

	/**
	 * Unlocks, with the gain tip, the orbs whose unlock type is the given one (2 hero level, 3 elder
	 * chapter, as DescriptionFormatter tells them) and whose unlock param the value reaches: a hero
	 * level at least it, the chapter won that it names.
	 */
	private void unlockOrbs(int unlockType, int value) {
		for (LevelUpTable.LevelUpEntry orb : gameContext.orbs.getById().values().toArray()) {
			if (orb.unlockType == unlockType && (unlockType == 2 ? value >= orb.unlockParam : value == orb.unlockParam)
					&& unlockOrb(orb.id)) {
				ServiceLocator.instance().getInstance(EventBus.class)
						.post(1031, GameUtil.format("tip_gain_orb", new Object[]{GameUtil.getText(orb.name)}));
				ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_gain_orb.mp3");
			}
		}
	}

	/**
	 * Only a newly added dragon can unlock orb 5, once the map holds ten entries; level-0 eggs
	 * count toward the ten.
	 */
	public void setDragonLevel(int id, int level) {
		if (dragons.containsKey(id)) {
			dragons.get(id).set(level);
			gameContext.pets.getPet(id).setLevel(level);
		} else {
			dragons.put(id, new SecureInt(level));
			gameContext.pets.getPet(id).setLevel(level);
			if (dragons.size >= 10 && unlockOrb(5)) {
				ServiceLocator.instance().getInstance(EventBus.class)
						.post(1031, GameUtil.format("tip_gain_orb", new Object[]{GameUtil.getText("orb_thunder_name")}));
				ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_gain_orb.mp3");
			}
		}
	}

	public void setStat(int key, int value) {
		statInt.put(key, value);
	}

	/**
	 * Example: a balance of 19950 plus 100 is over 20000, so a tip is posted and false returned.
	 * addPinkDiamond does not call this itself.
	 */
	public boolean canAddPinkDiamond(int amount) {
		if (getPinkDiamond() + amount > 20000.0F) {
			ServiceLocator.instance().getInstance(EventBus.class)
					.post(1031, GameUtil.format("tip_max_diamonds", new Object[]{Float.valueOf(20000.0F)}));
			return false;
		}
		return true;
	}

	public PetRecord getFarming(int petId) {
		return farming.get(petId);
	}

	/**
	 * Same flat pair layout as read; the long-valued ledgers are written as long so that
	 * asLongArray reads them back.
	 */
	private void writeTraces(Json json) {
		json.writeArrayStart("traceSrc2");
		IntMap.Entries<SecureInt> src2 = traceSrc2.entries();
		while (src2.hasNext) {
			IntMap.Entry<SecureInt> entry = src2.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Integer.valueOf(entry.value.get()), int.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceDst2");
		IntMap.Entries<SecureInt> dst2 = traceDst2.entries();
		while (dst2.hasNext) {
			IntMap.Entry<SecureInt> entry = dst2.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Integer.valueOf(entry.value.get()), int.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceSrc3");
		IntMap.Entries<SecureLong> src3 = traceSrc3.entries();
		while (src3.hasNext) {
			IntMap.Entry<SecureLong> entry = src3.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceDst3");
		IntMap.Entries<SecureLong> dst3 = traceDst3.entries();
		while (dst3.hasNext) {
			IntMap.Entry<SecureLong> entry = dst3.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceSrc1");
		IntMap.Entries<SecureLong> src1 = traceSrc1.entries();
		while (src1.hasNext) {
			IntMap.Entry<SecureLong> entry = src1.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceDst1");
		IntMap.Entries<SecureLong> dst1 = traceDst1.entries();
		while (dst1.hasNext) {
			IntMap.Entry<SecureLong> entry = dst1.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceS4");
		IntMap.Entries<SecureLong> s4 = traceS4.entries();
		while (s4.hasNext) {
			IntMap.Entry<SecureLong> entry = s4.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceD4");
		IntMap.Entries<SecureLong> d4 = traceD4.entries();
		while (d4.hasNext) {
			IntMap.Entry<SecureLong> entry = d4.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceS5");
		IntMap.Entries<SecureLong> s5 = traceS5.entries();
		while (s5.hasNext) {
			IntMap.Entry<SecureLong> entry = s5.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceD5");
		IntMap.Entries<SecureLong> d5 = traceD5.entries();
		while (d5.hasNext) {
			IntMap.Entry<SecureLong> entry = d5.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Long.valueOf(entry.value.get()), long.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceS6");
		IntMap.Entries<SecureInt> s6 = traceS6.entries();
		while (s6.hasNext) {
			IntMap.Entry<SecureInt> entry = s6.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Integer.valueOf(entry.value.get()), int.class);
		}
		json.writeArrayEnd();
		json.writeArrayStart("traceD6");
		IntMap.Entries<SecureInt> d6 = traceD6.entries();
		while (d6.hasNext) {
			IntMap.Entry<SecureInt> entry = d6.next();
			json.writeValue(Integer.valueOf(entry.key), int.class);
			json.writeValue(Integer.valueOf(entry.value.get()), int.class);
		}
		json.writeArrayEnd();
	}

	public boolean consumeItem(int id, int amount) {
		SecureInt count = items.get(id);
		if (count == null) {
			return false;
		}
		int current = count.get();
		if (current < amount) {
			return false;
		}
		int remaining = current - amount;
		// An entry that reaches zero is removed, so write leaves it out and getItemCount still
		// reports 0.
		if (remaining == 0) {
			items.remove(id);
		} else {
			count.set(remaining);
		}
		return true;
	}

	/**
	 * Same 20000 cap as canAddPinkDiamond, applied to diamonds; addDiamond does not call it.
	 */
	public boolean canAddDiamond(int amount) {
		if (getDiamond() + amount > 20000.0F) {
			ServiceLocator.instance().getInstance(EventBus.class)
					.post(1031, GameUtil.format("tip_max_diamonds", new Object[]{Float.valueOf(20000.0F)}));
			return false;
		}
		return true;
	}

	public int getHeroLevel() {
		return heroLevel.get();
	}

	public long getOfflineMillis(long now) {
		if (lastInternetTime == 0L) {
			return 0L;
		}
		// Takes the shorter of the device-clock span and the server-clock span, never below zero.
		// Example: device says 2 hours and server says 5 hours, so 2 hours counts. Moving either
		// clock forward alone cannot lengthen the span past the other.
		return Math.max(0L, Math.min(TimeUtils.millis() - lastLocalTime, now - lastInternetTime));
	}

	public void addEndlessTime(int amount) {
		endlessModelTime.add(amount);
	}

	/**
	 * The caller picks the value returned when nothing was ever spent under the key;
	 * isCourageActive passes 0.
	 */
	public int getDiamondDst(int key, int defaultValue) {
		SecureInt record = traceDst2.get(key);
		if (record == null) {
			return defaultValue;
		}
		return record.get();
	}

	public int getStat(int key, int defaultValue) {
		return statInt.get(key, defaultValue);
	}

	public void setLastInternetTime(long time) {
		lastInternetTime = time;
	}

	/**
	 * Closes the offline span ending at now (server time): its length is kept for the offline
	 * money, and both clocks restart here, so the same span is neither paid nor found twice.
	 */
	public void computeOfflineMoney(long now) {
		offlineMillis = getOfflineMillis(now);
		lastInternetTime = now;
		lastLocalTime = TimeUtils.millis();
	}

	/** Length of the offline span closed by the last computeOfflineMoney. */
	public long getOfflineMoneyMillis() {
		return offlineMillis;
	}

	/**
	 * Same check order as spendDiamond, against traceDst3; it does not keep a spend total.
	 */
	public boolean spendLongzhu(long amount, int key) {
		if (amount <= 0L) {
			return false;
		}
		if (longzhu.get() >= amount) {
			if (!consistLongzhu()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureLong record = traceDst3.get(key);
			if (record == null) {
				traceDst3.put(key, new SecureLong(amount));
			} else {
				record.add(amount);
			}
			longzhu.sub(amount);
			if (statEnabled) {
				if (key < TraceNames.LONGZHU_DST.length) {
					ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
							.onSpend(TraceNames.LONGZHU_DST[key], "\u9f99\u73e0", amount, longzhu.get());
				} else {
					System.err.println("longzhu dst outofbounds dst=" + key);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same check order as spendDiamond, against traceDst1.
	 */
	public boolean spendMoney(long amount, int key) {
		if (amount <= 0L) {
			return false;
		}
		if (money.get() >= amount) {
			if (!consistMoney()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureLong record = traceDst1.get(key);
			if (record == null) {
				traceDst1.put(key, new SecureLong(amount));
			} else {
				record.add(amount);
			}
			money.sub(amount);
			if (statEnabled) {
				if (key < TraceNames.MONEY_DST.length) {
					ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
							.onSpend(TraceNames.MONEY_DST[key], "\u91d1\u5e01", amount, money.get());
				} else {
					System.err.println("money dst outofbounds dst=" + key);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Keeps the highest wave reached; lower values are ignored.
	 */
	public void updateUnlimitWave(int wave) {
		if (wave > unlimitWave.get()) {
			unlimitWave.set(wave);
		}
	}

	/**
	 * Outside foreignLand, only owned dragons rise. Event 5 fires when the step starts from 40 to
	 * 49, for example 45 to 55. Unowned dragons return false.
	 */
	public boolean levelUpDragonBy10(int id) {
		if (foreignLand) {
			flmModel.setLevel(id, 10);
			gameContext.pets.getPet(id).setLevel(flmModel.getLevel(id));
			return true;
		}
		if (dragons.containsKey(id)) {
			int previous = dragons.get(id).get();
			dragons.get(id).add(10);
			gameContext.pets.getPet(id).setLevel(dragons.get(id).get());
			if (previous >= 40 && previous < 50) {
				ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(5, 1L);
			}
			ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(12, 10L);
			ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_levelup_dragon.mp3");
			return true;
		}
		return false;
	}

	public void addMoneySrc(long amount, int key) {
		addMoney(amount, key);
	}

	/**
	 * No amount check or cap: the source entry and the balance grow together, which keeps
	 * consistMoney true. Analytics follow the same rule as in spendDiamond.
	 */
	public void addMoney(long amount, int key) {
		SecureLong record = traceSrc1.get(key);
		if (record == null) {
			traceSrc1.put(key, new SecureLong(amount));
		} else {
			record.add(amount);
		}
		money.add(amount);
		if (statEnabled) {
			if (key < TraceNames.MONEY_SRC.length) {
				ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
						.onGain(TraceNames.MONEY_SRC[key], "\u91d1\u5e01", amount, money.get());
			} else {
				System.err.println("money src outofbounds src=" + key);
			}
		}
	}

	/**
	 * Same check order as spendDiamond, against traceD5, and without analytics.
	 */
	public boolean spendLongyu(long amount, int key) {
		if (amount <= 0L) {
			return false;
		}
		if (longyu.get() >= amount) {
			if (!consistLongyu()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureLong record = traceD5.get(key);
			if (record == null) {
				traceD5.put(key, new SecureLong(amount));
			} else {
				record.add(amount);
			}
			longyu.sub(amount);
			return true;
		}
		return false;
	}

	public void addDoubleSpirit(int amount) {
		doubleSpirit.add(amount);
	}

	public int getDiamondSrc(int key, int defaultValue) {
		SecureInt record = traceSrc2.get(key);
		if (record == null) {
			return defaultValue;
		}
		return record.get();
	}

	/**
	 * Keeps the highest value seen rather than a sum. Example: progress 5 with value 3 stays 5,
	 * while value 8 makes it 8.
	 */
	public boolean updateAchievementMax(int id, long value) {
		StepProgress progress = achievements.get(id);
		if (progress == null) {
			RewardTable.RewardInfo info = gameContext.achievements.getById(id);
			progress = new StepProgress();
			progress.loadFrom(info);
			achievements.put(id, progress);
		}
		if (value > progress.progressValue.get()) {
			progress.progressValue.set(value);
		}
		if (progress.isComplete()) {
			ServiceLocator.instance().getInstance(EventBus.class).post(1025, null);
			return true;
		}
		return false;
	}

	/**
	 * Each dress is added once; the resolver recomputes only when one is actually added.
	 */
	public boolean addDress(int id) {
		if (!dresses.contains(id)) {
			dresses.add(id);
			ServiceLocator.instance().getInstance(DressResolver.class).resolve();
			return true;
		}
		return false;
	}

	public void setUfFlag(int flag) {
		ufModel.addFlag(flag);
	}

	/**
	 * Reads the value at index step - 1, so the step is one-based, from 1 to the list size.
	 */
	public boolean hasResultStep(int id, int step) {
		LevelProgress progress = results.get(id);
		boolean reached = false;
		if (progress == null) {
			return false;
		}
		if (step > 0) {
			IntArray values = progress.stars;
			// Example: stars [2, 0, 1] give true for step 1 and false for step 2; step 4 is past
			// the list and gives false.
			if (step <= values.size && values.get(step - 1) > 0) {
				reached = true;
			}
		}
		return reached;
	}

	/** Grants chapter eggs for every day missed since the last grant, at most three. */
	public boolean rollChapterEggs(int day) {
		boolean bonusEgg = colorDragonLevel.get() >= 4;
		int lastDay = lastEggDay;
		if (lastDay == -1) {
			// First grant: one early-chapter egg with a random amount. With colorDragonLevel at 4
			// or above, a late-chapter egg of amount 3 is added first, so it takes a slot before
			// the early one. The result is that of the early add.
			int stage = pickEarlyChapterEggStage();
			if (stage > 0 && !isChapterEggFull()) {
				int amount = GameUtil.randomEggAmount();
				if (bonusEgg) {
					int lateStage = pickLateChapterEggStage();
					if (lateStage > 0) {
						addChapterEgg(lateStage, 3, day);
					}
				}
				return addChapterEgg(stage, amount, day);
			}
		} else if (lastDay != day) {
			// Example: last day 10 and today 12 give two rolls. A day number lower than the last
			// one, as after the turn of the year, clamps to one roll.
			int rolls = MathUtils.clamp(day - lastDay, 1, 3);
			for (int i = 0; i < rolls; i++) {
				int stage = pickEarlyChapterEggStage();
				if (stage > 0 && !isChapterEggFull()) {
					addChapterEgg(stage, GameUtil.randomEggAmount(), day);
					if (bonusEgg) {
						int lateStage = pickLateChapterEggStage();
						if (lateStage > 0) {
							addChapterEgg(lateStage, 3, day);
						}
					}
				}
			}
			// Any change of day returns true, even when no egg could be added.
			return true;
		}
		return false;
	}

	public void setLastLocalTime(long time) {
		lastLocalTime = time;
	}

	/**
	 * Credits traceSrc3 and the balance together, like addMoney, with the same analytics rule.
	 */
	public void addLongzhu(long amount, int key) {
		SecureLong record = traceSrc3.get(key);
		if (record == null) {
			traceSrc3.put(key, new SecureLong(amount));
		} else {
			record.add(amount);
		}
		longzhu.add(amount);
		if (statEnabled) {
			if (key < TraceNames.LONGZHU_SRC.length) {
				ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
						.onGain(TraceNames.LONGZHU_SRC[key], "\u9f99\u73e0", amount, longzhu.get());
			} else {
				System.err.println("longzhu src outofbounds src=" + key);
			}
		}
	}

	/**
	 * Same check order as spendDiamond, against traceD4, and without analytics.
	 */
	public boolean spendCoin(long amount, int key) {
		if (amount <= 0L) {
			return false;
		}
		if (coin.get() >= amount) {
			if (!consistCoin()) {
				ServiceLocator.instance().getInstance(EventBus.class).post(1031, GameUtil.getText("tip_currency_value_inconsist"));
				return false;
			}
			SecureLong record = traceD4.get(key);
			if (record == null) {
				traceD4.put(key, new SecureLong(amount));
			} else {
				record.add(amount);
			}
			coin.sub(amount);
			return true;
		}
		return false;
	}

	public void addFragment(int amount) {
		fragment.add(amount);
	}

	/**
	 * No cap check here; callers that want the 20000 limit call canAddPinkDiamond first.
	 */
	public void addPinkDiamond(int amount, int key) {
		SecureInt record = traceS6.get(key);
		if (record == null) {
			traceS6.put(key, new SecureInt(amount));
		} else {
			record.add(amount);
		}
		pinkDiamond.add(amount);
	}

	public void addDragonPower(long amount) {
		dragonPower.add(amount);
	}

	public void addLongyu(long amount, int key) {
		SecureLong record = traceS5.get(key);
		if (record == null) {
			traceS5.put(key, new SecureLong(amount));
		} else {
			record.add(amount);
		}
		longyu.add(amount);
	}

	public void addItem(int id) {
		addItem(id, 1);
	}

	/**
	 * Already-owned orbs are refused. A new orb starts at level 1, its table row's progress is set
	 * to match, and listeners get the new orb count.
	 */
	public boolean unlockOrb(int id) {
		if (orbs.containsKey(id)) {
			return false;
		}
		orbs.put(id, new SecureInt(1));
		gameContext.orbs.findById(id).progress.setValue(1);
		ServiceLocator.instance().getInstance(EventRouter.class).dispatchEvent(16, orbs.size);
		return true;
	}

	public void removeFarming(int petId) {
		farming.remove(petId);
	}

	/**
	 * Creates the entry at 0 first, so a new id ends at exactly the amount added.
	 */
	public void addItem(int id, int amount) {
		SecureInt count = items.get(id);
		if (count == null) {
			count = new SecureInt(0);
			items.put(id, count);
		}
		count.add(amount);
	}

	public boolean hasResultValue(int id, int step) {
		LevelProgress progress = results.get(id);
		if (progress == null) {
			return false;
		}
		return progress.getStars(step) >= 0;
	}

	/**
	 * Every timer loses the frame delta and stops at 0; finished eggs stay at 0 until
	 * finishIncubation removes them.
	 */
	public void tickIncubation(float delta) {
		IntFloatMap.Entries entries = incubation.entries();
		while (entries.hasNext) {
			IntFloatMap.Entry entry = entries.next();
			incubation.put(entry.key, Math.max(0.0F, entry.value - delta));
		}
	}

	/**
	 * An existing timer is kept, which is what lets resetChapter preserve pet 13's time.
	 */
	public void startIncubation(int petId, int time) {
		if (!incubation.containsKey(petId)) {
			incubation.put(petId, time);
		}
	}

	private void readTraces(Json json, JsonValue value) {
		JsonValue src2Value = value.get("traceSrc2");
		traceSrc2.clear();
		if (src2Value != null) {
			int[] pairs = src2Value.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceSrc2.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue dst2Value = value.get("traceDst2");
		traceDst2.clear();
		if (dst2Value != null) {
			int[] pairs = dst2Value.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceDst2.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue src3Value = value.get("traceSrc3");
		traceSrc3.clear();
		if (src3Value != null) {
			// Long ledgers are decoded with asLongArray, and each key is cast back to int.
			long[] pairs = src3Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceSrc3.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue dst3Value = value.get("traceDst3");
		traceDst3.clear();
		if (dst3Value != null) {
			long[] pairs = dst3Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceDst3.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue src1Value = value.get("traceSrc1");
		traceSrc1.clear();
		if (src1Value != null) {
			long[] pairs = src1Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceSrc1.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue dst1Value = value.get("traceDst1");
		traceDst1.clear();
		if (dst1Value != null) {
			long[] pairs = dst1Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceDst1.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue s4Value = value.get("traceS4");
		traceS4.clear();
		if (s4Value != null) {
			long[] pairs = s4Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceS4.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue d4Value = value.get("traceD4");
		traceD4.clear();
		if (d4Value != null) {
			long[] pairs = d4Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceD4.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue s5Value = value.get("traceS5");
		traceS5.clear();
		if (s5Value != null) {
			long[] pairs = s5Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceS5.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue d5Value = value.get("traceD5");
		traceD5.clear();
		if (d5Value != null) {
			long[] pairs = d5Value.asLongArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceD5.put((int) pairs[index], new SecureLong(pairs[index + 1]));
			}
		}
		JsonValue s6Value = value.get("traceS6");
		traceS6.clear();
		if (s6Value != null) {
			int[] pairs = s6Value.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceS6.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
		JsonValue d6Value = value.get("traceD6");
		traceD6.clear();
		if (d6Value != null) {
			int[] pairs = d6Value.asIntArray();
			int count = pairs.length / 2;
			for (int i = 0; i < count; i++) {
				int index = i * 2;
				traceD6.put(pairs[index], new SecureInt(pairs[index + 1]));
			}
		}
	}

	/**
	 * Overwrites key 0 of the money, longzhu and diamond source ledgers, replacing any earlier
	 * value. The starting balances must be set to the same numbers, or the consist checks will
	 * refuse spends.
	 */
	public void setInitialSources(long moneyAmount, long longzhuAmount, int diamondAmount) {
		traceSrc1.put(0, new SecureLong(moneyAmount));
		traceSrc3.put(0, new SecureLong(longzhuAmount));
		traceSrc2.put(0, new SecureInt(diamondAmount));
	}

	/**
	 * Adds to the stored progress, unlike updateAchievementMax, and posts event 1025 whenever the
	 * entry counts as complete after the change.
	 */
	public boolean addAchievementProgress(int id, long amount) {
		StepProgress progress = achievements.get(id);
		if (progress == null) {
			RewardTable.RewardInfo info = gameContext.achievements.getById(id);
			progress = new StepProgress();
			progress.loadFrom(info);
			achievements.put(id, progress);
		}
		progress.progressValue.add(amount);
		if (progress.isComplete()) {
			ServiceLocator.instance().getInstance(EventBus.class).post(1025, null);
			return true;
		}
		return false;
	}

	/**
	 * Replaces any earlier record for the pet; the fire rate is captured at this moment, so later
	 * upgrades do not change it.
	 */
	public void addFarming(PetTable2.PetInfo info, long startTime, int missionId) {
		PetRecord record = new PetRecord();
		record.petId = info.petId;
		record.dps = info.getFireRate();
		record.chapterId = missionId;
		record.startTime = startTime;
		farming.put(info.petId, record);
	}

	public void addNanSk(UnlockableTable.UnlockableInfo info) {
		if (!nanSks.contains(info.id)) {
			nanSks.add(info.id);
		}
	}

	public void addCoin(long amount, int key) {
		SecureLong record = traceS4.get(key);
		if (record == null) {
			traceS4.put(key, new SecureLong(amount));
		} else {
			record.add(amount);
		}
		coin.add(amount);
	}

	/**
	 * gemModel.addScore decides how much of the amount counts, and only that returned share is
	 * added to forgeExp and returned.
	 */
	public long addForgeExp(long amount) {
		long gained = gemModel.addScore(amount);
		forgeExp.add(gained);
		return gained;
	}

	public void addDiamondSrc(int amount, int key) {
		addDiamond(amount, key);
	}

	/**
	 * Credits traceSrc2 and the balance together, with no cap; canAddDiamond is a separate check.
	 */
	public void addDiamond(int amount, int key) {
		SecureInt record = traceSrc2.get(key);
		if (record == null) {
			traceSrc2.put(key, new SecureInt(amount));
		} else {
			record.add(amount);
		}
		diamond.add(amount);
		if (statEnabled) {
			if (key < TraceNames.DIAMOND_SRC.length) {
				ServiceLocator.instance().getInstance(GameApp.class).getPlatform().analytics()
						.onGain(TraceNames.DIAMOND_SRC[key], "\u94bb\u77f3", amount, diamond.get());
			} else {
				System.err.println("diamonds src outofbounds src=" + key);
			}
		}
	}

	public void update(float delta) {
		gameTime += (double) delta;
		secondAccumulator += delta;
		if (giftboxTime > 0.0F) {
			giftboxTime = giftboxTime - delta;
		}
		// At most one second is processed per frame, and the remainder carries over. Example: a
		// 2.5-second frame handles one second and leaves 1.5 for the next frames.
		if (secondAccumulator >= 1.0F) {
			secondAccumulator = secondAccumulator - 1.0F;
			if (foreignBoxTime > 0.0F) {
				foreignBoxTime = foreignBoxTime - 1.0F;
			}
			swordsman.decayRestTime();
			if (goBackTime > 0) {
				goBackTime--;
			}
		}
		// Incubation uses the raw frame delta, not the one-second steps.
		tickIncubation(delta);
	}

	/**
	 * A new badge refreshes stage stats, shows a popup when the badge table has an entry, and
	 * unlocks orb 6 once seven badges are held. A repeated badge returns false and does nothing.
	 */
	public boolean addBadge(int id) {
		if (!badges.contains(id)) {
			badges.add(id);
			ServiceLocator.instance().getInstance(StageStats.class).refresh();
			PetSkillTable.SkillEntry badge = gameContext.badges.getEntry(id);
			if (badge != null) {
				ServiceLocator.instance().getInstance(RewardPopup.class)
						.show(badge.icon, badge.name);
			}
			if (badges.size >= 7 && unlockOrb(6)) {
				ServiceLocator.instance().getInstance(EventBus.class)
						.post(1031, GameUtil.format("tip_gain_orb", new Object[]{GameUtil.getText("orb_golden_name")}));
				ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_gain_orb.mp3");
			}
			return true;
		}
		return false;
	}

	/**
	 * Sums stars over only the bonus or only the non-bonus chapters, with a floor of 1. Example:
	 * no matching results return 1.
	 */
	public int getTotalScore(boolean bonus) {
		int total = 0;
		for (LevelProgress progress : results.values()) {
			ChapterTable.ChapterInfo info = gameContext.chapters.findById(progress.starsCid);
			if (info.isBonusChapter() != bonus) {
				continue;
			}
			total += progress.totalStars();
		}
		return Math.max(1, total);
	}

	/**
	 * A chapter with no entry accepts only step 1 and throws IllegalAccessError otherwise. A
	 * positive value at step 4 sets gemStone for missions 14 and up and checks elder-chapter orb
	 * unlocks. The first such win on mission 14 starts the courage countdown and shows it on the
	 * HUD when one exists.
	 */
	public boolean startMission(int missionId, int step, int value) {
		LevelProgress progress = results.get(missionId);
		if (progress == null) {
			progress = new LevelProgress();
			progress.starsCid = missionId;
			if (step != 1) {
				throw new IllegalAccessError("Must unlock mission 1 first");
			}
			results.put(missionId, progress);
		}
		if (missionId >= 14 && step == 4 && value > 0) {
			gemStone = true;
		}
		if (missionId == 14 && step == 4 && value > 0 && courageCountdown == -100.0F) {
			courageCountdown = 0.0F;
			EndingScreen2 screen = ServiceLocator.instance().getInstance(GameApp.class).getMainScreen();
			if (screen != null && screen.getHud() != null) {
				screen.getHud().showCourage();
			}
		}
		// An elder chapter won (its fourth stage) unlocks the orbs it is the unlock param of.
		if (step == 4 && value > 0) {
			unlockOrbs(3, missionId);
		}
		return progress.setStars(step, value);
	}

	/**
	 * Ignored when the chapter has no result.
	 */
	public void setResultMarked(int id, boolean marked) {
		LevelProgress progress = results.get(id);
		if (progress != null) {
			progress.rewarded = marked;
		}
	}

	/**
	 * Device-clock time of this ad, which starts the wait checked by canShowAd.
	 */
	public void markAdShown() {
		lastAdTime = TimeUtils.millis();
	}
}
