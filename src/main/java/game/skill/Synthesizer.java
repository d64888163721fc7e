/*
 * Merges one gem's attributes into another. synthesize previews the merge into a shared context.
 * Attributes both gems have become enhance results with power and cost gains, and attributes only
 * the input has become inert entries. Material-only attributes become attach results with a
 * success chance. settle applies each result, removes the material gem and posts update events.
 * Attribute levels come from experience through a stepped search over ForgeConfig.calcCost, and
 * init must run first because every method reads the profile it loads.
 */
package game.skill;

import app.artifact.BattleState;
import app.artifact.GemBag.GemAttr;
import app.artifact.GemBag.GemInfo;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.ArtifactTable3.ArtifactEntry;
import app.data.table.AttachConfigs;
import app.data.table.ForgeConfigs.ForgeConfig;
import app.data.table.PetTable2.PetInfo;
import app.util.SecureInt;
import app.util.SecureLong;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class Synthesizer {
	PlayerProfile gameData;
	/**
	 * Each synthesize call resets and returns this same object, so a held result is overwritten by
	 * the next call.
	 */
	SynthesizeContext result = new SynthesizeContext();

	public Synthesizer() {
	}

	public void init() {
		gameData = ServiceLocator.get().getInstance(PlayerProfile.class);
		gameData.playerData.gemModel.refreshGems();
	}

	public boolean tryAddItem(GemInfo gem, GemAttr attr) {
		int index = gem.getAttrs().size;
		// Caps a gem at ten attributes, matching the ten result slots; the roll uses the attach
		// chance for the slot the new attribute would fill.
		if (index >= 10) {
			return false;
		}
		if (MathUtils.randomBoolean(gameData.gemConfig.attachChances[index])) {
			// The new attribute starts at value 0, and tryEnhance then finds it and adds the
			// source attribute's gain.
			gem.addAttr(createItem(gameData.gemAttributes.getById(attr.id)));
			tryEnhance(gem, attr);
			return true;
		}
		return false;
	}

	public boolean removeItem(GemInfo gem, GemAttr attr) {
		if (gem.removeAttr(attr)) {
			gem.refreshPower();
			return true;
		}
		return false;
	}

	public GemAttr createItem(ForgeConfig gemForge) {
		GemAttr gemAttr = new GemAttr();
		gemAttr.id = gemForge.id;
		gemAttr.value = 0;
		gemAttr.level = gemForge.pickInitChance();
		gemAttr.nextThreshold = gemForge.calcCost(1);
		return gemAttr;
	}

	public long getNextLevelExp(long value, int id) {
		ForgeConfig entry = gameData.gemAttributes.getById(id);
		long expRemaining = value;
		long costPerLevel = entry.calcCost(1);
		int currentLevel = 1;
		boolean reachedMaxLevel = false;

		// 先以 20 级为步长查找，再逐级查找
		while (expRemaining >= costPerLevel) {
			if (!reachedMaxLevel) {
				long nextCost = entry.calcCost(currentLevel + 20);
				if (expRemaining > nextCost) {
					currentLevel += 20;
					costPerLevel = nextCost;
				} else {
					reachedMaxLevel = true;
				}
			} else {
				costPerLevel = entry.calcCost(currentLevel);
				currentLevel++;
			}

		}
		return costPerLevel;
	}

	public int calcValue(GemInfo gem) {
		if (gem == null) {
			return 0;
		}
		ArtifactEntry entry = gameData.gemNames.getEntry(gem.nameId);
		int baseValue = entry.attr * 500;
		// Star level is power divided by attr×500, held to 1–3: attr 2 and power 2500 give 2
		// stars, and price 100 with an extra attribute yields round(100×2×1.2)=240.
		int starLevel = MathUtils.clamp(gem.powerState.getValue() / baseValue, 1, 3);
		int multiValue = Math.round(entry.appraisalPrice * starLevel * (gem.extraAttrId == 0 ? 1.0f : 1.2f));
		return multiValue;
	}

	public long calcTotalCost(GemInfo gem) {
		return gameData.playerData.gemModel.calcGemScore(gameData, gem);
	}

	public long calcExpNeeded(long value, int id) {
		ForgeConfig forge = gameData.gemAttributes.getById(id);
		// Integer division picks the cost level: level 25 with forgeMidLevel 10 gives calcCost(2),
		// and the max keeps it at least 1.
		return forge.calcCost(Math.max(1, getLevelForExp(value, id) / forge.forgeMidLevel));
	}

	public int getCurrentLevel(GemAttr attr) {
		int level = getLevelForExp(attr.value, attr.id);
		level += attr.level;
		return level;
	}

	public float calcPower(GemAttr attr) {
		ForgeConfig forge = gameData.gemAttributes.getById(attr.id);
		int level = getLevelForExp(attr.value, attr.id);
		level += attr.level;
		float power = level * forge.levelStep;
		return power;
	}

	public boolean hasMaterials(GemInfo gem, int id) {
		PetInfo ti = gameData.pets.getPet(id);
		if (ti == null) {
			return false;
		}
		// Every talent element must be on the gem; a pet with none passes, an unknown pet fails.
		for (int i = 0; i < ti.talentElements.size; i++) {
			int element = ti.talentElements.get(i);
			if (!gem.hasAttr(element)) {
				return false;
			}
		}
		return true;
	}

	public int getLevelForExp(long value, int gemId) {
		int level = 1;
		ForgeConfig forge = gameData.gemAttributes.getById(gemId);
		long expRequired = forge.calcCost(level);
		long totalExp = value;
		boolean fastCalculated = false;
		// 先以 20 级为步长查找，再逐级查找
		while (totalExp >= expRequired) {
			if (!fastCalculated) {
				long requiredForNextBatch = forge.calcCost(level + 20);
				if (totalExp > requiredForNextBatch) {
					level += 20;
					expRequired = requiredForNextBatch;
				} else {
					fastCalculated = true;
				}
			} else {
				level += 1;
				expRequired = forge.calcCost(level);
			}

		}
		return level;
	}

	public long getLevelExp(int level, int id) {
		ForgeConfig forge = gameData.gemAttributes.getById(id);
		long expRequired = forge.calcCost(level);
		return expRequired;
	}

	public String formatPower(GemAttr attr) {
		if (attr == null) {
			return "";
		}
		ForgeConfig forge = gameData.gemAttributes.getById(attr.id);
		float power = calcPower(attr);
		String desc = GameUtil.format(forge.desc, new Object[] { power });
		return desc;
	}

	public GemInfo pickBetter(GemInfo a, GemInfo b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		ArtifactEntry sa = gameData.gemNames.getEntry(a.nameId);
		ArtifactEntry sb = gameData.gemNames.getEntry(b.nameId);
		// Higher attr in the name table wins; on a tie the higher total score wins, and equal
		// scores keep a.
		if (sa.attr > sb.attr) {
			return a;
		} else if (sa.attr < sb.attr) {
			return b;
		}
		return calcTotalCost(a) >= calcTotalCost(b) ? a : b;
	}

	public boolean tryEnhance(GemInfo gem, GemAttr attr) {
		int index = gem.indexOfAttr(attr.id);
		if (index != -1) {
			GemAttr ex = gem.getAttrAt(index);
			long gainValue = calcGain(ex, attr);
			// The attribute's position picks the score factor, and an upgrade posts message 50
			// with the gem id. The method returns false in every path, so callers use only its
			// side effects.
			boolean upgraded = ex.addValue((long) (gainValue * gameData.gemConfig.spiritScoreFactors[index]));
			if (upgraded) {
				GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
				MessageEvent ev = MessageEvent.create(50);
				ev.arg1 = gem.id;
				screen.eventBus.post(ev);
			}
		}
		return false;
	}

	public long calcGain(GemAttr ex, GemAttr attr) {
		// Value 50, needed 100 and base level 6 give 50 + 100×4 = 450, since the level multiplier
		// is capped at 4.
		return attr.value + calcExpNeeded(ex.value, ex.id) * Math.min(4, (attr.level));
	}

	/**
	 * 结算结果，将 materialBox 的属性并入 inputBox
	 */
	public void settle(SynthesizeContext result) {
		// Counting at least one keeps getSuccessRate from dividing by zero when the material has
		// no attributes.
		result.total = Math.max(1, result.materialBox.getAttrs().size);
		for (int i = 0; i < result.index; i++) {
			AttrResult rst = result.results.get(i);
			// Type 0 entries have no effect. Type 1 counts as a success only when the attach roll
			// passes, and type 2 always counts.
			switch (rst.type) {
			case 1:
				if (tryAddItem(result.inputBox, result.materialBox.findAttr(rst.attributeId))) {
					result.successCount += 1;
				}
				break;
			case 2:
				tryEnhance(result.inputBox, result.materialBox.findAttr(rst.attributeId));
				result.successCount += 1;
				break;
			}
		}
		gameData.playerData.gemModel.removeGem(result.materialBox);
		result.inputBox.refreshPower();
		ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
		ServiceLocator.get().getInstance(EventBus.class).post(2003, null);
	}

	public SynthesizeContext synthesize(GemInfo a, GemInfo b) {
		BattleState battleState = ServiceLocator.get().getInstance(BattleState.class);
		Array<GemAttr> attr1 = a.getAttrs();
		Array<GemAttr> attr2 = b.getAttrs();
		result.reset();
		result.setBoxes(a, b);
		int index = 0;
		AttachConfigs config = gameData.gemConfig;
		// 处理同类型混装
		for (int i = 0; i < attr1.size; i++) {
			GemAttr attr = attr1.get(i);
			GemAttr ex = b.findAttr(attr.id);
			if (ex == null) {
				// 特殊处理
				result.addResultOfType(attr.id);
			} else {
				ForgeConfig forge = gameData.gemAttributes.getById(attr.id);
				// Factors and cost scales are indexed by the attribute's position in the input
				// gem.
				float factor = config.spiritScoreFactors[i];
				long gain = (long) (calcGain(attr, ex) * factor);
				long originValue = attr.value;
				int oldLevel = getLevelForExp(originValue, attr.id);
				oldLevel += attr.level;
				float oldPower = oldLevel * forge.levelStep;
				originValue += gain;
				int newlevel = getLevelForExp(originValue, attr.id);
				newlevel += attr.level;
				float powerDelta = newlevel * forge.levelStep - oldPower;
				// The preview level difference becomes power through levelStep and a rounded count
				// through levelDiamondCost.
				int countGain = Math.round((newlevel - oldLevel) * forge.levelDiamondCost);
				float currentProbability = 0;
				result.addResult(2, powerDelta, currentProbability, attr.id);
				result.addExp((long) (gain * config.increaseCostScales[i]));
				result.addCount(countGain);
			}
		}
		// 处理跨类型混装，同类型已经处理，跳过
		for (int i = 0; i < attr2.size; i++) {
			GemAttr attr = attr2.get(i);
			if (!a.hasAttr(attr.id)) {
				// New attributes take the slots after the input's existing ones. index advances
				// for each one, even when its slot lies past the table and no result is added.
				if (index + attr1.size < config.attachChances.length - 1) {
					float chance = config.attachChances[index + attr1.size];
					chance += battleState.dropStats.synthesizeChance;
					long scoreExp = (long) (config.spiritScoreFactors[index + attr1.size] * attr.value);
					int levelGain = getLevelForExp(scoreExp, attr.id);
					levelGain = Math.max(1, levelGain);
					long expGain = config.attachNewMoneys[index + attr1.size];
					int countGain = config.attachNewDiamonds[index + attr1.size];
					result.addResult(1, levelGain, chance, attr.id);
					result.addExp(expGain);
					result.addCount(countGain);
				}
				index++;
			}
		}
		return result;
	}

	public static class AttrResult {
		public int type = 0;
		public float addLevel;
		public float prob;
		public int attributeId;

		public void set(int type, float levelGain, float chance, int id) {
			this.type = type;
			this.addLevel = levelGain;
			this.prob = chance;
			this.attributeId = id;
		}

		@Override
		public String toString() {
			return "SynthesizeAttrResult [type=" + type + ", prob=" + prob + ", addLevel=" + addLevel + ", attributeId="
					+ attributeId + "]";
		}
	}

	public static class SynthesizeContext {
		public Array<AttrResult> results = new Array<>();
		public GemInfo inputBox;
		public GemInfo materialBox;
		public int index;
		public int total;
		public int successCount;
		private SecureLong expTotal = new SecureLong(0L);
		private SecureLong goldTotal = new SecureLong(0L);
		private SecureInt countTotal = new SecureInt(0);

		public SynthesizeContext() {
			// Ten preallocated slots; addResult drops anything past them, and index counts filled
			// slots for settle.
			for (int i = 0; i < 10; i++) {
				results.add(new AttrResult());
			}
			index = 0;
		}

		public void setBoxes(GemInfo a, GemInfo b) {
			inputBox = a;
			materialBox = b;
		}

		public long getExp() {
			return expTotal.getValue();
		}

		public float getSuccessRate() {
			return (float) successCount / total;
		}

		public void reset() {
			index = 0;
			countTotal.setValue(0);
			expTotal.setValue(0L);
			goldTotal.setValue(0L);
			successCount = 0;
			total = 1;
			inputBox = null;
			materialBox = null;
		}

		public void addResultOfType(int id) {
			addResult(0, 0, 0, id);
		}

		public int getCount() {
			return countTotal.getValue();
		}

		public void addResult(int type, float addLevel, float prob, int attributeId) {
			if (index < results.size) {
				results.get(index).set(type, addLevel, prob, attributeId);
				index++;
			}
		}

		public void addExp(long exp) {
			expTotal.add(exp);
		}

		public void addCount(int count) {
			countTotal.add(count);
		}

	}
}
