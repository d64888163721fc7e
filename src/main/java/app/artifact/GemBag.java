/*
 * Keeps the player's gems keyed by gem id, along with which gem sits on the hero slot, the
 * swordman slot, each pet and each forging slot; all of these slots hold gem ids, and 0 means
 * empty. New gems take their ids from maxGemId, which read() raises to the highest loaded id, so
 * fresh ids follow the stored ones. Both creation methods roll or pick attributes through
 * Synthesizer and the profile's attribute tables, store the gem, then dispatch event 19 and post
 * 1007. addScore splits incoming experience across the forging slots, and GemInfo.applyExp spreads
 * each share over its GemAttr entries, refreshing power when any of them reaches its next
 * threshold. The whole bag saves and loads through libGDX Json via read and write.
 */
package app.artifact;

import app.assets.EventRouter;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.data.table.ArtifactTable3.ArtifactEntry;
import app.data.table.AttachConfigs;
import app.data.table.ForgeConfigs.ForgeConfig;
import app.util.RandomUtil;
import app.util.SecureInt;
import app.util.UiUtils;
import app.util.WeightedItemPool;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import di.EventBus;
import di.ServiceLocator;
import game.skill.Synthesizer;

public class GemBag implements Json.Serializable {
    /**
     * Keyed by GemInfo.id; the slot fields below store ids that are looked up in this map.
     */
    private IntMap<GemInfo> gems = new IntMap<>();
    /**
     * 英雄装备的宝石ID
     */
    public int heroEquipped;

    /**
     * Counts every stored gem, including ones that are equipped or forging.
     */
    public boolean isFull() {
        // 背包达到 35 个宝石即视为已满
        return gems.size >= 35;
    }

    /**
     * 詹萨装备
     */
    public int swordmanEquipped;
    /**
     * 锻造中的宝石
     */
    public int[] forging = new int[3];

    /**
     * Number of forging slots in use: equipToForging, clearMissingForging, fillForging and
     * isForgingEmpty only look at indices below it, while isForging, removeForging and addScore
     * scan the whole array.
     */
    public int maxForge = 1;
    /**
     * Maps pet id to gem id; the pet id is also the key GemPowerManager uses for that pet's state.
     */
    public IntIntMap petEquipped = new IntIntMap();

    public void clearPets() {
        petEquipped.clear();

    }

    public GemInfo getPetGem(int id) {
        // The default of 0 makes a pet with no entry and a pet holding id 0 both return null
        // without touching the gem map.
        int gemId = petEquipped.get(id, 0);
        if (gemId == 0) return null;
        return gems.get(gemId);
    }

    /**
     * Reused by createGem; it is refilled from the profile weights at the start of each random
     * roll, so ids removed while building one gem do not carry over to the next.
     */
    private WeightedItemPool picker = new WeightedItemPool();

    /**
     * Ids are handed out by pre-increment, so with nothing loaded the first new gem gets id 2;
     * after loading gems 4 and 9 the next one gets 10.
     */
    public int maxGemId = 1;

    public GemBag() {
    }


    /**
     * 获取所有宝石
     */
    public IntMap<GemInfo> getGems() {
        return gems;
    }

    /**
     * 英雄上的宝石
     */
    public GemInfo getHeroGem() {
        return gems.get(heroEquipped);
    }

    /**
     * 詹萨上的宝石
     */
    public GemInfo getSwordmanGem() {
        return gems.get(swordmanEquipped);
    }

    /**
     * 刷新所有宝石威力
     */
    public void refreshGems() {
        for (GemInfo gem : gems.values()) {
            gem.refreshPower();
        }
    }

    /**
     * 卸下宝石
     */
    public boolean unequipGem(GemInfo gemInfo) {
        if (gemInfo == null) {
            return false;
        }
        // Checks the hero, then the swordman, then the pets, and stops at the first match, so only
        // one slot is cleared per call; returns false when no slot held the gem.
        if (gemInfo.id == heroEquipped) {
            heroEquipped = 0;
            return true;
        }

        if (gemInfo.id == swordmanEquipped) {
            swordmanEquipped = 0;
            return true;
        }

        for (IntIntMap.Entry entry : petEquipped.entries()) {
            if (entry.value == gemInfo.id) {
                // The method returns right after this removal, so the entries iterator is never
                // advanced after the map has changed.
                petEquipped.remove(entry.key, 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // These key spellings must match write() exactly or saved data will not load back;
        // heroEquiped is read without a default, so it must be present in the save.
        maxForge = jsonData.getInt("maxForge", 1);
        heroEquipped = jsonData.getInt("heroEquiped");
        swordmanEquipped = jsonData.getInt("swordmanEquiped", 0);

        int[] format = jsonData.get("forgeing").asIntArray();
        // The array only grows; a shorter saved array overwrites the leading slots and leaves the
        // rest as they are, e.g. saved [5, 0] into the default length 3 gives [5, 0, 0].
        if (format.length > forging.length) {
            forging = new int[format.length];
        }
        for (int i = 0; i < format.length; i++) {
            forging[i] = format[i];
        }

        JsonValue child = jsonData.get("gems");
        // Gems are stored by put, so a repeated id keeps the last one read; maxGemId tracks the
        // highest id seen so later creation continues above it.
        for (int i = 0; i < child.size; i++) {
            GemInfo gemInfo = json.readValue(GemInfo.class, child.get(i));

            gems.put(gemInfo.id, gemInfo);
            maxGemId = Math.max(maxGemId, gemInfo.id);
        }

        JsonValue ps = jsonData.get("pet_equiped");
        // The pet map is optional in saves; without it petEquipped keeps its current contents.
        if (ps != null) {
            UiUtils.readIntIntMap(petEquipped, ps);
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("maxForge", maxForge);
        json.writeValue("heroEquiped", heroEquipped);
        json.writeValue("swordmanEquiped", swordmanEquipped);
        // 锻造
        json.writeArrayStart("forgeing");
        for (int i = 0; i < forging.length; i++) {
            json.writeValue(forging[i]);
        }
        json.writeArrayEnd();

        // Gems are written as a plain array rather than a map; read() rebuilds the keys from each
        // gem's own id.
        json.writeArrayStart("gems");
        for (GemInfo p : gems.values()) {
            json.writeValue(p);
        }
        json.writeArrayEnd();

        UiUtils.writeIntIntMap(petEquipped, json, "pet_equiped");
    }

    /**
     * 根据ID获取宝石
     */
    public GemInfo getGem(int id) {
        return gems.get(id);
    }

    public boolean containsGem(GemInfo gemInfo) {
        if (gemInfo == null) return false;
        return gems.containsKey(gemInfo.id);
    }

    public boolean isForging(GemInfo gemInfo) {
        if (gemInfo == null) return false;
        for (int i = 0; i < forging.length; i++) {
            if (forging[i] == gemInfo.id) return true;
        }
        return false;
    }

    public boolean removeForging(GemInfo gemInfo) {
        if (gemInfo == null) return false;
        for (int i = 0; i < forging.length; i++) {
            // Only the first slot holding this id is cleared.
            if (gemInfo.id == forging[i]) {
                forging[i] = 0;
                return true;
            }
        }
        return false;
    }

    public boolean equipToForging(GemInfo gemInfo) {
        if (gemInfo == null) return false;

        // Slots whose gem has been removed from the bag are freed first, so they do not block a
        // new gem from taking the slot.
        clearMissingForging();

        for (int i = 0; i < maxForge; i++) {
            if (forging[i] == 0) {
                forging[i] = gemInfo.id;
                return true;
            }
        }

        return false;
    }

    public int getEquipPosition(GemInfo gemInfo) {
        // Returns the slot key used by GemPowerManager: 0 for the hero, 3000 for the swordman, the
        // pet id for a pet, and -1 when the gem is not equipped; gemInfo must not be null.
        if (gemInfo.id == heroEquipped)
            return 0;

        if (gemInfo.id == swordmanEquipped)
            return 3000;

        for (IntIntMap.Entry entry : petEquipped.entries()) {
            if (entry.value == gemInfo.id) {
                return entry.key;
            }
        }

        return -1;
    }

    public boolean removeGem(GemInfo gemInfo) {
        if (gemInfo == null) return false;
        // Clears the forging slot, the hero slot and the pet entry that point at this gem before
        // dropping it from the map.
        removeForging(gemInfo);
        if (heroEquipped == gemInfo.id) {
            heroEquipped = 0;
        }

        for (IntIntMap.Entry entry : petEquipped.entries()) {
            if (entry.value == gemInfo.id) {
                petEquipped.remove(entry.key, 0);
                break;
            }
        }

        // The return value reflects only whether the map held the id; the references above are
        // cleared either way.
        if (gems.remove(gemInfo.id) != null)
            return true;
        else
            return false;
    }


    /**
     * 创建一个新宝石
     *
     * @param nameId        宝石名称ID
     * @param sepecialAttrs 特殊属性（会添加到[0]的位置）
     */
    public GemInfo createGemFromItems(int nameId, int[] sepecialAttrs) {
        // Returns null once the bag holds 36 gems. Attributes are added in the order given, with
        // duplicate ids dropped by addAttr, and element [0] becomes extraAttrId, so the array must
        // not be empty.
        if (gems.size >= 36) return null;
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        GemInfo gemInfo = new GemInfo();
        Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
        // 按给定的属性ID依次添加属性
        for (int i = 0; i < sepecialAttrs.length; i++) {
            ForgeConfig config = player.gemAttributes.getById(sepecialAttrs[i]);
            gemInfo.addAttr(synth.createItem(config));
        }

        // The id is assigned after the attributes are built; with maxGemId at 7 this gem becomes
        // 8.
        gemInfo.id = ++maxGemId;
        gemInfo.nameId = nameId;
        gemInfo.extraAttrId = sepecialAttrs[0];
        // The score comes from Synthesizer.calcTotalCost here; refreshScores later replaces it
        // with calcGemScore.
        gemInfo.score = synth.calcTotalCost(gemInfo);

        gems.put(gemInfo.id, gemInfo);

        // Both creation methods send the same pair of notifications: event 19 with value 1 through
        // EventRouter, then 1007 on the EventBus.
        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(
                19, 1L
        );

        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);

        return gemInfo;
    }

    private void clearMissingForging() {
        // Only the first maxForge slots are checked; a slot whose id is no longer in the map is
        // reset to 0.
        for (int i = 0; i < maxForge; i++) {
            if (forging[i] != 0) {
                if (!gems.containsKey(forging[i])) {
                    forging[i] = 0;
                }
            }
        }
    }

    public void fillForging() {
        // Runs only when every active slot is empty and the bag has gems. Ids are taken in the
        // map's key iteration order, one per slot, until slots or ids run out; for example,
        // maxForge 2 with three gems fills both slots with the first two keys.
        if (isForgingEmpty() && gems.size > 0) {
            IntArray ids = Pools.obtain(IntArray.class);
            // A pooled IntArray can come back holding earlier contents, so it is cleared before
            // use and returned to the pool afterwards.
            ids.clear();
            IntMap.Keys keys = gems.keys();
            while (keys.hasNext) {
                ids.add(keys.next());
            }
            for (int i = 0; i < maxForge && ids.size > 0; i++) {
                forging[i] = ids.removeIndex(0);
            }
            Pools.free(ids);
        }
    }

    public boolean isForgingEmpty() {
        for (int i = 0; i < maxForge; i++) {
            if (forging[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null once the bag holds 36 gems; otherwise nameId selects one of three ways of
     * picking attributes, and the name entry must exist for ids 306 and others because its
     * attrProbability is read.
     */
    public GemInfo createGem(int nameId, int specialAttr) {
        if (gems.size >= 36) return null;
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        ArtifactEntry gemName = player.gemNames.getEntry(nameId);
        GemInfo gemInfo = new GemInfo();
        Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
        // Attribute i is tried with chance attrProbability[i] and, when it succeeds, uses the i-th
        // skill id after shuffling; an index past the skill list or a skill with no matching
        // config adds nothing. The specialAttr argument is not used to pick here but is still
        // stored as extraAttrId.
        if (nameId == 306) {
            // 按打乱后的技能ID顺序选取属性
            IntArray gps = new IntArray();
            gps.addAll(GameConfig2.skillIds);
            UiUtils.shuffle(gps);
            for (int i = 0; i < gemName.attrProbability.length; i++) {
                if (RandomUtil.randomBooleanChance(gemName.attrProbability[i])) {
                    if (i >= gps.size) continue;
                    int pt = gps.get(i);
                    ForgeConfig config = player.gemAttributes.findByEffectPlayer(pt);
                    if (config != null) {
                        gemInfo.addAttr(synth.createItem(config));
                    }
                }
            }
        } else if (nameId == 107) {
            // 固定属性 33 与 1
            ForgeConfig c0 = player.gemAttributes.getById(33);
            // The argument is replaced by the id of config 33, so this gem's extraAttrId is always
            // that attribute whatever the caller passed.
            specialAttr = c0.id;
            if (c0 != null)
                gemInfo.addAttr(synth.createItem(c0));

            ForgeConfig c1 = player.gemAttributes.getById(1);
            if (c1 != null)
                gemInfo.addAttr(synth.createItem(c1));
        } else {
            // 从配置的权重中随机属性，不重复
            picker.copyFrom(player.gemAttributes.getChanceWeights());
            for (int i = 0; i < gemName.attrProbability.length; i++) {
                if (MathUtils.randomBoolean(gemName.attrProbability[i])) {
                    ForgeConfig config = null;
                    if (i == 0 && specialAttr != 0) {
                        config = player.gemAttributes.getById(specialAttr);
                    } else {
                        config = player.gemAttributes.getById(picker.roll());
                    }

                    gemInfo.addAttr(synth.createItem(config));
                    picker.removeItem(config.id);
                }
            }
        }

        gemInfo.id = ++maxGemId;
        gemInfo.nameId = nameId;
        gemInfo.extraAttrId = specialAttr;
        gemInfo.score = synth.calcTotalCost(gemInfo);

        gems.put(gemInfo.id, gemInfo);

        ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(
                19, 1L
        );

        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);

        return gemInfo;
    }

    /**
     * 宝石经验加成
     */
    public long addScore(long newExp) {
        // Scans every forging slot, including those at or beyond maxForge; slot i gives its gem
        // newExp times that slot's forge factor, truncated to long. With newExp 100 and a factor
        // of 0.5 the gem gets 50. Empty or missing slots add nothing, and the return value is the
        // total actually handed out.
        long total = 0;
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);

        for (int i = 0; i < forging.length; i++) {
            int gemId = forging[i];
            GemInfo info = gems.get(gemId);

            if (info != null) {
                long real = (long) (newExp * player.gameConfig.getHeroForgeFactor(i));
                total += real;
                info.applyExp(real);
            }
        }

        return total;
    }

    public void refreshScores(PlayerProfile context) {
        // Overwrites every gem's score, including the calcTotalCost score set at creation.
        for (GemInfo gemInfo : gems.values()) {
            gemInfo.score = calcGemScore(context, gemInfo);
        }
    }

    /**
     * Base score plus a tenth of each attribute's experience (integer division, so 95 adds 9),
     * then scaled by the extra attribute's scoreScale; the compound assignment truncates back to
     * long. Base 100 with attributes at 95 and 40 gives 113, and a scale of 1.5 gives 169.
     */
    public long calcGemScore(PlayerProfile context, GemInfo gemInfo) {
        ArtifactEntry name = context.gemNames.getEntry(gemInfo.nameId);
        long score = name.baseScore;

        Array<GemAttr> attrs = gemInfo.getAttrs();
        for (int i = 0; i < attrs.size; i++) {
            GemAttr a = attrs.get(i);
            score += a.value / 10;
        }

        if (gemInfo.extraAttrId != 0) {
            ForgeConfig config = context.gemAttributes.getById(gemInfo.extraAttrId);
            score *= config.scoreScale;
        }
        return score;
    }

    /**
     * One attribute on a gem: id points into the attribute table, level is a stored level, and
     * value is accumulated experience; the experience-derived level is computed from value by
     * Synthesizer wherever it is needed.
     */
    public static class GemAttr implements Json.Serializable {
        public int id;
        /**
         * 等级
         */
        public int level;
        /**
         * 经验
         */
        public long value;

        /**
         * Cached and not saved by write(), so it is 0 after loading or creation until getProgress
         * or addValue computes it.
         */
        public long nextThreshold;

        /**
         * 当前进度百分比
         *
         * @return 0f-1.0f
         */
        public float getProgress() {
            // The lower bound is the experience of the level below the one implied by value (never
            // below level 0), and progress is the share of the gap to the cached threshold; value
            // 150, lower bound 100 and threshold 300 give 50 / 200 = 0.25.
            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
            float cp = 0;
            if (nextThreshold == 0) {
                nextThreshold = synth.getNextLevelExp(
                        value, id
                );
            }

            long basement = synth.getLevelExp(
                    Math.max(0, synth.getLevelForExp(value, id) - 1),
                    id
            );
            cp = Math.max(0, value - basement);
            return cp / (float) (nextThreshold - basement);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            id = jsonData.getInt("a");
            level = jsonData.getInt("b");
            value = jsonData.getLong("e");
        }

        @Override
        public void write(Json json) {
            json.writeValue("a", id);
            json.writeValue("b", level);
            json.writeValue("e", value);
        }

        public boolean addValue(long newExp) {
            // Because the threshold starts at 0, the first call on a fresh or loaded attribute
            // returns true whenever value is non-negative. Crossing several levels at once still
            // returns true only once, and the threshold is recomputed from the new value.
            value += newExp;

            if (value >= nextThreshold) {
                Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
                nextThreshold = synth.getNextLevelExp(
                        value, id
                );
                return true;
            }
            return false;
        }
    }

    /**
     * attrs is package-private because GemPowerManager reads it directly; powerState holds the
     * summed power of all attributes.
     */
    public static class GemInfo implements Json.Serializable {
        public SecureInt powerState = new SecureInt();
        /**
         * 宝石ID
         */
        public int id;
        /**
         * 名字
         */
        public int nameId;

        /**
         * Attribute id that earns extra experience in applyExp and scales the score in
         * calcGemScore; 0 means none.
         */
        public int extraAttrId;

        /**
         * Not saved by write(), so it reads 0 after loading until refreshScores runs.
         */
        public long score;

        Array<GemAttr> attrs = new Array<>();

        public boolean hasAttr(int id) {
            for (int i = 0; i < attrs.size; i++) {
                if (attrs.get(i).id == id) return true;
            }
            return false;
        }

        public GemInfo() {
        }

        public void refreshPower() {
            // The per-attribute results from Synthesizer.calcPower are summed into an int and
            // stored in the SecureInt.
            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);
            int total = 0;
            for (int i = 0; i < attrs.size; i++) {
                total += synth.calcPower(attrs.get(i));
            }
            powerState.set(total);
        }


        public boolean addAttr(GemAttr newAttr) {
            // Rejects null and any id already on the gem, so each attribute id appears at most
            // once; power is refreshed only when an attribute is added.
            if (newAttr == null) return false;
            for (int i = 0; i < attrs.size; i++) {
                if (attrs.get(i).id == newAttr.id) return false;
            }
            attrs.add(newAttr);
            refreshPower();
            return true;
        }

        public boolean removeAttr(GemAttr a) {
            return attrs.removeValue(a, true);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Attributes are appended to the existing list, and power is not recomputed here;
            // GemBag.refreshGems does that for the whole bag.
            id = jsonData.getInt("id");
            nameId = jsonData.getInt("nid");
            extraAttrId = jsonData.getInt("eid");

            JsonValue attrList = jsonData.get("attr");
            for (int i = 0; i < attrList.size; i++) {
                GemAttr attrInfo = json.readValue(GemAttr.class, attrList.get(i));
                attrs.add(attrInfo);
            }
        }

        @Override
        public String toString() {
            return "GemInfo [id=" + id + ", nameId=" + nameId + ", extraAttrId=" + extraAttrId
                    + ", score=" + score + "]";
        }

        @Override
        public void write(Json json) {
            json.writeValue("id", id);
            json.writeValue("nid", nameId);
            json.writeValue("eid", extraAttrId);
            json.writeArrayStart("attr");
            for (int i = 0; i < attrs.size; i++) {
                json.writeValue(attrs.get(i));
            }
            json.writeArrayEnd();
        }

        public Array<GemAttr> getAttrs() {
            return attrs;
        }

        public GemAttr findAttr(int id) {
            for (int i = 0; i < attrs.size; i++) {
                GemAttr a = attrs.get(i);
                if (a.id == id) return a;
            }
            return null;
        }

        public void clearAttrs() {
            attrs.clear();
        }

        public int indexOfAttr(int pid) {
            for (int i = 0; i < attrs.size; i++) {
                GemAttr a = attrs.get(i);
                if (a.id == pid) return i;
            }
            return -1;
        }

        public GemAttr getAttrAt(int index) {
            return attrs.get(index);
        }

        /**
         * For attribute j the share is realGold times spiritScoreFactors[j] times bonusAttr[j],
         * with bonusAttr reusing its last entry past its end; spiritScoreFactors is indexed
         * directly, so it needs one entry per attribute. For example, 1000 times 0.2 times 1.5
         * gives 300, and an extra attribute with extra 0.5 gets 450.
         */
        public void applyExp(long realGold) {
            PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
            AttachConfigs ac = player.gemConfig;
            ArtifactEntry gemName = player.gemNames.getEntry(nameId);
            int powerLvUp = 0;
            for (int j = 0; j < attrs.size; j++) {
                GemAttr attr = attrs.get(j);
                float bonusRev = gemName.bonusAttr[Math.min(j, gemName.bonusAttr.length - 1)];
                if (attr.id == extraAttrId) {
                    ForgeConfig config = player.gemAttributes.getById(extraAttrId);
                    // The flag is combined with a non-short-circuit OR, so every attribute
                    // receives its experience even after one has levelled.
                    powerLvUp |= attr.addValue(
                            (long) (realGold * ac.spiritScoreFactors[j] * (config.extra + 1) * bonusRev)
                    ) ? 1 : 0;
                } else {
                    powerLvUp |= attr.addValue(
                            (long) (realGold * ac.spiritScoreFactors[j] * bonusRev)
                    ) ? 1 : 0;
                }
            }

            // Power is recomputed and event 1045 is posted with this gem's id only when at least
            // one attribute reached its threshold.
            if (powerLvUp != 0) {
                refreshPower();
                ServiceLocator.get().getInstance(EventBus.class).post(1045, id);
            }

        }
    }

}
