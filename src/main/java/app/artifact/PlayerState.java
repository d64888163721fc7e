/*
 * Holds the swordsman's progression: level, prestige count, skill points, the skill level already
 * converted into points, and active, passive and equipped skill values keyed by id, plus a rest
 * countdown and a few action flags. Most counters sit in SecureInt wrappers, and the whole state
 * round-trips through libGDX Json via read and write, with each map flattened into an id,value int
 * array. gainExperience turns levels into skill points, pickNextSkill and unlockActSkill grow the
 * active skill set from the PlayerProfile slot table, and prestigeReset spends the accumulated
 * progress and resets player and pet data reached through the ServiceLocator.
 */
package app.artifact;

import app.data.table.PetTable2.PetInfo;
import app.data.table.SkillSlotConfigs;
import app.data.table.SkillSlotConfigs.SkillSlot;
import app.data.table.TeamTable.TeamInfo;
import app.assets.EventRouter;
import app.assets.PlayerProfile;
import app.game.state.GameSession;
import app.util.SecureInt;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerState implements Json.Serializable {
	/**
	 * Starts at 1, and prestigeReset sets it back to 1.
	 */
	private SecureInt level = new SecureInt(1);

	public SecureInt prestige = new SecureInt();// 转生次数

	private SecureInt skillPoints = new SecureInt();// 技能点

	public SecureInt skillLevel = new SecureInt();// 技能等级

	/**
	 * Maps an id to a value and is written under the key esk as flattened pairs.
	 */
	public IntMap<SecureInt> equippedSkills = new IntMap<SecureInt>();

	/**
	 * Active skill id to value, starting at 0 on unlock; as a LinkedHashMap it makes write emit
	 * the as pairs in unlock order, and its keys are what pickNextSkill and unlockActSkill test
	 * for ownership.
	 */
	public LinkedHashMap<Integer, SecureInt> actSkills = new LinkedHashMap<Integer, SecureInt>();

	private IntArray aiList = new IntArray();

	/**
	 * Passive type to level; an absent key means never learned, which getPassiveLevel reports as
	 * -1, while a present key at 0 is the first level.
	 */
	private IntMap<SecureInt> passiveSkills = new IntMap<SecureInt>();

	/**
	 * Counts down by one per decayRestTime call and stops at 0.
	 */
	private SecureInt restTime = new SecureInt(0);

	
	private boolean resting;

	public int actionAi;

	public int actionTrick;

	public boolean bigSword;//大刀

	public boolean showSword;// 显示大刀
	
	public void setResting(boolean resting) {
		this.resting = resting;
	}

	/**
	 * The first call for a type only registers it at level 0; later calls raise the level while
	 * the next level still has an entry in levelupCosts. Example with three costs: absent, then 0,
	 * 1, 2, and false at 2 because 3 is not below 3.
	 */
	public boolean upgradePassive(TeamInfo k) {
		SecureInt v = passiveSkills.get(k.type);
		if (v == null) {
			passiveSkills.put(k.type, new SecureInt(0));
			return true;
		}
		if (v.getValue() + 1 < k.levelupCosts.length) {
			v.add(1);
			return true;
		}
		return false;
	}

	/**
	 * Rises in 5-point steps every five indexes but never goes below 25%: index 1 gives
	 * max(2,0)*5+15 = 25, so 0.25; index 15 gives max(2,3)*5+15 = 30, so 0.30.
	 */
	public float getSkillBonus(int index) {
		return (Math.max(2, index / 5) * 5 + 15) / 100.0F;
	}

	public int getPassiveLevel(int skillType) {
		SecureInt level = passiveSkills.get(skillType);
		return level == null ? -1 : level.getValue();
	}

	public int getRestTime() {
		return restTime.getValue();
	}

	public int getSkillPoints() {
		return skillPoints.getValue();
	}

	public boolean hasPassives() {
		return passiveSkills.size > 0;
	}

	public boolean isResting() {
		return resting;
	}

	/**
	 * Returns a random swordsman skill type not yet in actSkills, or 0 when every slot is already
	 * unlocked.
	 */
	public int pickNextSkill() {
		PlayerProfile pp = ServiceLocator.get().getInstance(PlayerProfile.class);
		SkillSlotConfigs cfg = pp.getSwordmanSkills();
		// Pooled arrays may come back holding old contents, hence the clears; the finally block
		// returns both to the pool even on the early return.
		IntArray a = Pools.obtain(IntArray.class);
		IntArray b = Pools.obtain(IntArray.class);
		a.clear();
		b.clear();
		try {
			for (SkillSlot sk : cfg.getAll().values()) {
				if (!actSkills.containsKey(sk.type)) {
					a.add(sk.type);
				}
			}
			if (a.size == 0) {
				return 0;
			}

			// Sorted descending, so peek yields the smallest remaining type, and its grade is the
			// one matched below.
			a.sort();
			a.reverse();

			int idx = a.peek();
			b.add(idx);
			int maxGrade = cfg.getById(idx).grade;
			// The last element is skipped because it is already in b. Example: remaining types 3,
			// 5, 9 become [9,5,3]; 3 is added, then 9 and 5 join only if their grade equals that
			// of 3.
			for (int i = 0; i < a.size - 1; i++) {
				int itemIndex = a.get(i);
				if (cfg.getById(itemIndex).grade == maxGrade) {
					b.add(itemIndex);
				}
			}
			int ii = b.random();
			return ii;
		} finally {
			Pools.free(a);
			Pools.free(b);
		}
	}

	public void decayRestTime() {
		if (restTime.getValue() > 0)
			restTime.add(-1);
	}

	/**
	 * Fields absent from the node keep their defaults, except level, which is read with no
	 * default. A collection is cleared and refilled only when its key is present, so an absent key
	 * leaves its current contents as they are.
	 */
	@Override
	public void read(Json json, JsonValue n) {

		this.level.setValue(n.getInt("level"));
		prestige.setValue(n.getInt("prestige", 0));

		this.restTime.setValue(n.getInt("rest", 0));
		this.resting = n.getBoolean("isRest", false);
		this.skillPoints.setValue(n.getInt("skPoint", 0));
		this.skillLevel.setValue(n.getInt("skLevel", 0));
		this.actionAi = n.getInt("actAI", 0);
		this.actionTrick = n.getInt("actTrick", 0);
		this.bigSword= n.getBoolean("bigSword",false);
		this.showSword= n.getBoolean("showSword",false);
		JsonValue temp;
		int[] ins;
		if ((temp = n.get("as")) != null) {
			actSkills.clear();
			ins = temp.asIntArray();
			// Pairs are id,value, and an odd trailing element is dropped by the integer halving.
			int count = ins.length / 2;
			for (int i = 0; i < count; i++) {
				actSkills.put(ins[2 * i ], new SecureInt(ins[2 * i + 1]));
			}
		}
		if ((temp = n.get("ai")) != null) {
			aiList.clear();
			ins = temp.asIntArray();

			for (int i = 0; i < ins.length; i++) {
				aiList.add(ins[i]);
			}
		}
		if ((temp = n.get("psk")) != null) {
			passiveSkills.clear();
			ins = temp.asIntArray();
			
			int count = ins.length / 2;
			for (int i = 0; i < count; i++) {
				passiveSkills.put(ins[2 * i], new SecureInt(ins[2 * i + 1]));
			}
		}

		if ((temp = n.get("esk")) != null) {
			equippedSkills.clear();
			ins = temp.asIntArray();
			int count = ins.length / 2;
			for (int i = 0; i <count; i++) {
				equippedSkills.put(ins[2 * i ], new SecureInt(ins[2 * i+ 1]));
			}
		}
	}

	

	/**
	 * Keys mirror read. Each collection is written only when non-empty, as a flat array of
	 * alternating id and value, except ai, which is a plain list.
	 */
	@Override
	public void write(Json json) {
		json.writeValue("level", this.level.getValue(), int.class);
		json.writeValue("prestige", this.prestige.getValue(), int.class);
		json.writeValue("rest", restTime.getValue(), int.class);
		json.writeValue("isRest", this.resting, boolean.class);
	
		json.writeValue("skPoint", this.skillPoints.getValue(), int.class);
		json.writeValue("skLevel", this.skillLevel.getValue(), int.class);
		json.writeValue("actAI", this.actionAi, int.class);
		json.writeValue("actTrick", this.actionTrick, int.class);
		json.writeValue("bigSword",   this.bigSword);
		json.writeValue("showSword",   this.showSword);
		if (actSkills.size() > 0) {
			json.writeArrayStart("as");
			for (Map.Entry<Integer, SecureInt> entry : actSkills.entrySet()) {
				json.writeValue(entry.getKey(), int.class);
				json.writeValue(entry.getValue().getValue(), int.class);
			}
			json.writeArrayEnd();
		}

		if (aiList.size > 0) {
			json.writeArrayStart("ai");
			for (int i = 0; i < aiList.size; i++) {
				json.writeValue(aiList.get(i), int.class);
			}
			json.writeArrayEnd();
		}
		if (passiveSkills.size > 0) {
			json.writeArrayStart("psk");
			Iterator<IntMap.Entry<SecureInt>> iter = this.passiveSkills.entries();
			IntMap.Entry<SecureInt> entry = null;
			while (iter.hasNext()) {
				entry = iter.next();
				json.writeValue(entry.key, int.class);
				json.writeValue(entry.value.getValue(), int.class);
			}
			json.writeArrayEnd();
		}
		if (equippedSkills.size > 0) {
			json.writeArrayStart("esk");

			Iterator<IntMap.Entry<SecureInt>> iter = this.equippedSkills.entries();
			IntMap.Entry<SecureInt> entry = null;
			while (iter.hasNext()) {
				entry = iter.next();
				json.writeValue(entry.key, int.class);
				json.writeValue(entry.value.getValue(), int.class);
			}
			json.writeArrayEnd();
		}
	}

	public boolean isPassiveMaxed(TeamInfo info) {
		SecureInt v = passiveSkills.get(info.type);
		if (v == null) {
			return false;
		}
		// True only when the passive is already at or past its last level.
		return v.getValue() >= info.levelupCosts.length - 1;

	}

	public int getLevel() {
		return level.getValue();
	}

	public boolean hasPassive(int j) {
		return passiveSkills.containsKey(j);
	}

	/**
	 * Adds exp only while the level is below the stage cap, and returns whether it did; the added
	 * amount is not clamped, so one call can pass the cap.
	 */
	public boolean gainExperience(int exp) {
		StageStats ul = ServiceLocator.get().getInstance(StageStats.class);
		if (getLevel() < ul.getMaxStage()) {
			level.add(exp);
			int currentLevel = this.level.getValue();
			// i starts at the skill level already converted into points. Example: skillLevel 4
			// with the level moving to 8 grants two points, at 6 and 8. That leaves skillLevel at
			// 8 and fires event 29 and a tip twice.
			int i = skillLevel.getValue();
			// every two levels above the skill level grant one skill point
			for (; i + 2 <= currentLevel; i += 2) {
				addSkillPoints(1);
				skillLevel.add(2);
				ServiceLocator.get().getInstance(EventRouter.class)
						.dispatchEvent(29, 1L);
				int point = this.getSkillPoints();
				GameUtil.showTip(GameUtil.format("tip_swordman_add_sk_point", 1, point));

			}
			return true;
		} else {

			return false;
		}

	}

	public void setLevel(int h) {
		level.setValue(h);
	}

	public void setRestTime(int i) {

		restTime.setValue(i);
	}

	public int getPrestige() {
		return prestige.getValue();
	}

	/**
	 * Returns false for an id that is already unlocked. Otherwise it adds the id at 0, resets the
	 * matching profile slot's levelIndex, and dispatches event 24 with the new number of active
	 * skills.
	 */
	public boolean unlockActSkill(int actionId) {
		if (this.actSkills.containsKey(actionId)) {
			return false;
		}
		actSkills.put(actionId, new SecureInt(0));
		PlayerProfile pp = ServiceLocator.get().getInstance(PlayerProfile.class);
		SkillSlot x = pp.getSwordmanSkills().getById(actionId);
		x.levelIndex.setValue(0);

		ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(24,
				this.actSkills.size());
		return true;
	}

	/**
	 * 轮回
	 */
	public boolean prestigeReset( boolean clearLevel) {
		PlayerProfile pf = ServiceLocator.get().getInstance(PlayerProfile.class);
		StageStats ul = ServiceLocator.get().getInstance(StageStats.class);
		// Rebirth needs the energy cap level and happens in the foreign land. If clearLevel is set, it also
		// needs a pink diamond payment sized by getMaxMana, taken before any state is changed.
		if (this.getLevel() < ul.getMaxEnergy()) {
			return false;
		}
		PlayerData pk = pf.playerData;
		if (!pk.foreignLand) {
			return false;
		}
		if(clearLevel){
			if (!pk.spendPinkDiamond(this.getMaxMana(), 5)) {
				return false;
			}
		}

		// All checks and the optional payment come before this point, so a failed precondition
		// changes nothing; past it, the reset runs to the end and returns true.
		this.setLevel(1);// 转生重置等级
		if (clearLevel) {
			skillLevel.setValue(0);
		}
		// Chapter eggs whose chapter is a special type are removed through the iterator, which
		// allows deletion during the walk.
		pk.incubation.remove(13, 0.0F);
		Iterator<IntIntMap.Entry> it6 = pk.chapterEgg.iterator();

		while (it6.hasNext()) {
			IntIntMap.Entry entry6 = it6.next();
			if (pf.chapters.findById(entry6.key).isSpecialType()) {
				it6.remove();
			}
		}

		Iterator<IntMap.Entry<SecureInt>> iter = pk.dragons.entries().iterator();
		IntMap.Entry<SecureInt> entry = null;
		PetInfo info = null;
		int x=0;
		// Dragons of pet type 2 get their value zeroed and incubation restarted. The start
		// argument is 0 when the courage wand is held but not active; otherwise it is the pet's
		// hatchCount truncated to int.
		boolean courageMode= pk.isCourageWand()&&!pk.isCourageActive();
		while (iter.hasNext()) {
			entry = iter.next();
			info = pf.pets.getPet(entry.key);
			if (info.petType == 2) {
				entry.value.setValue(0);
				if(courageMode){
					pk.startIncubation(info.petId, 0);
				}else{
					x=(int) (info.hatchCount*1.0F);
					pk.startIncubation(info.petId,x );
				}
				
			}
		}
		
		// Owned type-2 pets in the profile table also get their level counter cleared before the
		// dragon model and pet data are refreshed.
		for (PetInfo petInfo : pf.pets.getPets().values()) {
			if (petInfo.isOwned() && petInfo.petType == 2) {
				petInfo.levelCounter.setValue(0);
			}
		}
		pk.flmModel.resetDragons();
		pf.refreshPets();
		// drop records whose chapter type is 101, 102 or 103
		Iterator<IntMap.Entry<PetRecord>> it2 = pk.farming.iterator();
		while (it2.hasNext()) {
			IntMap.Entry<PetRecord> entry2 = it2.next();
			int chapterType = pf.chapters.findById(entry2.value.chapterId).type;
			if (chapterType != 102 && chapterType != 101 && chapterType != 103) {
				continue;
			}
			it2.remove();
		}
		// Level results go through the same 101/102/103 chapter-type filter as the farming records
		// above.
		Iterator<IntMap.Entry<LevelProgress>> it3 = pk.results.iterator();
		while (it3.hasNext()) {
			IntMap.Entry<LevelProgress> entry3 = it3.next();
			int chapterType = pf.chapters.findById(entry3.value.starsCid).type;
			if (chapterType != 102 && chapterType != 101 && chapterType != 103) {
				continue;
			}
			it3.remove();
		}

		pk.startMission(24, 1, 0);

		BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
		// The whole coin balance is spent, and the battle position is converted into longyu.
		long beforeCoin = pk.getCoin();
		pk.spendCoin(beforeCoin, 3);
		pk.addLongyu((long) battle.position.getValue(), 1);
		
		pk.top2 = 0;
		pk.middle2 = 0;
		pk.bottom2 = 0;

		// Prestige is incremented before divisorCount, event 28 and the session reload, so all of
		// them see the new count.
		this.prestige.add(1);

		battle.divisorCount = this.prestige.getValue();
		ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(27, battle.position.getValue());
		ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(28, this.prestige.getValue());
		ServiceLocator.get().getInstance(GameSession.class).load();
		ServiceLocator.get().getInstance(PetAbilityCalculator.class).refreshAll();
		ServiceLocator.get().getInstance(StageStats.class).refresh();
		ServiceLocator.get().getInstance(EventBus.class).post(1030, null);
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		return true;
	}

	/**
	 * Pink diamond cost of a level-clearing prestige, based on skillLevel with a floor of 100.
	 * Example: skillLevel 100 gives (12 - 1) * 100 / 2 = 550; skillLevel 10 gives 120 / 2 = 60,
	 * which is raised to 100.
	 */
	public int getMaxMana() {
		int level = this.skillLevel.getValue();

		int magic = 100;// 基础魔法
		int y = (12 - level / 80) * level;
		return Math.max(magic, y / 2);
	}

	/**
	 * All or nothing: points are deducted only when the balance covers the whole amount.
	 */
	public boolean trySpendSkillPoint(int amount) {
		if (this.skillPoints.getValue() >= amount) {

			this.skillPoints.subtract(amount);
			return true;
		}
		return false;
	}

	public void addSkillPoints(int i) {
		this.skillPoints.add(i);

	}
	/**
	 * Sums getSkillBonus over prestiges 1 to n and caps the total at 15. Example: three prestiges
	 * give 0.25 * 3 = 0.75, and zero prestiges give 0.
	 */
	public float getSkillBonusTotal(){
		int x=getPrestige();
		float y=0;
		for(int i=1;i<=x;i++){
			y+=getSkillBonus(i);
		}
		return  Math.min(y, 15f);
		
	}

}
