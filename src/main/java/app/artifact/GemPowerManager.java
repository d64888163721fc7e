/*
 * Turns equipped gems into per-wearer stat bonuses. The constructor creates one GemPowerState per
 * slot key: 0 for the hero, 3000 for the swordman, and keys 1 to 13 for pets, matching
 * GemBag.getEquipPosition. refreshStates resets every state and then reapplies the pet, hero and
 * swordman gems from the current profile's GemBag. equipGem reapplies a single gem and, for any
 * slot other than the hero, posts message 65. applyGem converts each attribute's combined level
 * into a stat value, optionally boosted by a type-4 attribute that targets the wearer.
 */
package app.artifact;

import app.artifact.GemBag.GemAttr;
import app.artifact.GemBag.GemInfo;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.ForgeConfigs.ForgeConfig;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import di.ServiceLocator;
import game.skill.Synthesizer;

public class GemPowerManager {
    /**
     * Fetched from ServiceLocator here, then fetched again in refreshStates and equipGem.
     */
    PlayerProfile gameData;
    public GemPowerManager() {
        gameData = ServiceLocator.get().getInstance(PlayerProfile.class);
        initStates();
    }

    private void initStates() {
        // The set of keys is fixed; pet ids stored in GemBag.petEquipped must be among them,
        // because refreshStates uses the looked-up state without a null check.
        heroState = new GemPowerState(0);
        swordmanState = new GemPowerState(3000);
        states.put(0, heroState);
        states.put(3000, swordmanState);
        states.put(1, new GemPowerState(1));
        states.put(3, new GemPowerState(3));
        states.put(2, new GemPowerState(2));
        states.put(6, new GemPowerState(6));
        states.put(5, new GemPowerState(5));
        states.put(7, new GemPowerState(7));
        states.put(8, new GemPowerState(8));
        states.put(9, new GemPowerState(9));
        states.put(4, new GemPowerState(4));
        states.put(10, new GemPowerState(10));
        states.put(11, new GemPowerState(11));
        states.put(12, new GemPowerState(12));
        states.put(13, new GemPowerState(13));
    }

    public GemPowerState getState(int id) {
        return states.get(id);
    }

    public GemPowerState getHeroState() {
        return heroState;
    }

    public static class GemPowerState {
        public int playerId;
        public float criDmg;
        public float criChance;
        public float damage;
        public float hp;
        /**
         * 技能范围
         */
        public float talentArea;
        /**
         * 技能持续时间
         */
        public float talentDuration;
        /**
         * 技能发动频率
         */
        public float talentFrequency;
        /**
         * 技能伤害
         */
        public float talentDmg;
        public float talentBuff;
        public float heroCure;
        public float heroCopyDmg;
        /**
         * 英雄泡泡层数保护
         */
        public float heroBubbleProtect;
        public float heroChainLightingDmg;
        public float heroDmgBoostMaxAdded;
        public float heroFireworldCount;

        public float heroShield;
        public float heroBurst;
        /**
         * 技能Buff 增益
         */
        public float talentDmgBoost;
        public float talentChance;

        public float dragonBilly;
        public float dragonWatson;
        public float dragonThunder;
        public float dragonRock;
        public float dragonLinsey;
        public float dragonFenly;
        public float dragonIcy;
        public float dragonBarlong;
        public float dragonTigrex;
        public float dragonGolden;

        public int step;

        public GemPowerState(int playerId) {
            this.playerId = playerId;
        }

        /**
         * Returns the bonus from the first type-4 attribute whose effectPlayers include this
         * wearer, computed as (experience level + stored level) times levelStep, for example (3 +
         * 2) times 0.04 = 0.2; it returns 0 when no such attribute exists.
         */
        private float calcBonus(GemInfo gemInfo) {
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);

            for (int i = 0; i < gemInfo.attrs.size; i++) {
                GemAttr b = gemInfo.attrs.get(i);
                ForgeConfig config = profile.gemAttributes.getById(b.id);
                if (config.type == 4) {
                    // 检测加成属性
                    if (config.effectPlayers.contains(playerId)) {

                        int expLv = synth.getLevelForExp(
                                b.value, b.id
                        );

                        float repair = (expLv + b.level) * config.levelStep;
                        return repair;
                    }
                }
            }
            return 0;

        }

        public void applyGem(GemInfo gemInfo) {
            // Resetting first stops stats from an earlier gem from lingering; in foreign-land mode
            // the method returns right after this, so every stat stays at 0.
            reset();
            PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
            Synthesizer synth = ServiceLocator.get().getInstance(Synthesizer.class);

            if (profile.playerData.foreignLand)
                return;

            float bonusRate = calcBonus(gemInfo);
            for (int i = 0; i < gemInfo.attrs.size; i++) {
                GemAttr b = gemInfo.attrs.get(i);
                ForgeConfig config = profile.gemAttributes.getById(b.id);
                int expLv = synth.getLevelForExp(b.value, b.id);
                // Only non-type-4 attributes get the (1 + bonus) boost. With level 1, experience
                // level 3 and levelStep 5 the ratio is 20, which rises to 24 with a bonus of 0.2;
                // for attribute id 1 that sets damage to 0.24.
                if (bonusRate > 0 && config.type != 4) {
                    setStat(b, (b.level + expLv) * config.levelStep * (1 + bonusRate));
                } else {
                    setStat(b, (b.level + expLv) * config.levelStep);
                }
            }

            // 效果步骤
            if (playerId != 0) {
                if (synth.hasMaterials(gemInfo, playerId)) {
                    step += 1;
                }
                for (int i = 0; i < gemInfo.attrs.size; i++) {
                    GemAttr b = gemInfo.attrs.get(i);
                    ForgeConfig config = profile.gemAttributes.getById(b.id);
                    if (config.type == 2) {
                        // 检测加成属性
                        if (config.effectPlayers.contains(playerId)) {
                            step += 1;
                            break;
                        }
                    }
                }
            }


        }

        private void setStat(GemAttr b, float ratio) {
            // Each id assigns exactly one field instead of adding to it. Most ids divide by 100;
            // id 6 divides by 10, id 12 divides by 300, and ids 15 and 20 to 29 keep the raw
            // ratio. Ids outside 1 to 29 are ignored.
            switch (b.id) {
                case 1:
                    damage = ratio / 100f;
                    break;
                case 2:
                    hp = ratio / 100f;
                    break;
                case 3:
                    criDmg = ratio / 100f;
                    break;
                case 4:
                    criChance = ratio / 100f;
                    break;
                case 5:
                    talentArea = ratio / 100f;
                    break;
                case 6:
                    talentDuration = ratio / 10f;
                    break;
                case 7:
                    talentFrequency = ratio / 100f;
                    break;
                case 8:
                    talentDmg = ratio / 100f;
                    break;
                case 9:
                    talentBuff = ratio / 100f;
                    break;
                case 10:
                    heroCure = ratio / 100f;
                    break;
                case 11:
                    heroCopyDmg = ratio / 100f;
                    break;
                case 12:
                    heroBubbleProtect = ratio / 300f;
                    break;
                case 13:
                    heroChainLightingDmg = ratio / 100f;
                    break;
                case 14:
                    heroDmgBoostMaxAdded = ratio / 100f;
                    break;
                case 15:
                    heroFireworldCount = ratio;
                    break;
                case 16:
                    heroShield = ratio / 100f;
                    break;
                case 17:
                    heroBurst = ratio / 100f;
                    break;
                case 18:
                    talentChance = ratio / 100f;
                    break;
                case 19:
                    talentDmgBoost = ratio / 100f;
                    break;
                case 20:
                    dragonBilly = ratio;
                    break;
                case 21:
                    dragonWatson = ratio;
                    break;
                case 22:
                    dragonThunder = ratio;
                    break;
                case 23:
                    dragonRock = ratio;
                    break;
                case 24:
                    dragonLinsey = ratio;
                    break;
                case 25:
                    dragonFenly = ratio;
                    break;
                case 26:
                    dragonIcy = ratio;
                    break;
                case 27:
                    dragonBarlong = ratio;
                    break;
                case 28:
                    dragonTigrex = ratio;
                    break;
                case 29:
                    dragonGolden = ratio;
                    break;
            }
        }

        /**
         * Zeroes every stat and step but keeps playerId.
         */
        public void reset() {
            criDmg = 0;
            criChance = 0;
            damage = 0;
            hp = 0;
            talentArea = 0;
            talentDuration = 0;
            talentFrequency = 0;
            talentDmg = 0;
            talentBuff = 0;
            heroCure = 0;
            heroCopyDmg = 0;
            heroBubbleProtect = 0;
            heroChainLightingDmg = 0;
            heroDmgBoostMaxAdded = 0;
            heroFireworldCount = 0;

            heroShield = 0;
            heroBurst = 0;
            talentDmgBoost = 0;
            talentChance = 0;

            dragonBilly = 0;
            dragonWatson = 0;
            dragonThunder = 0;
            dragonRock = 0;
            dragonLinsey = 0;
            dragonFenly = 0;
            dragonIcy = 0;
            dragonBarlong = 0;
            dragonTigrex = 0;
            dragonGolden = 0;

            step = 0;
        }

        @Override
        public String toString() {
            return "GemPowerState [playerId=" + playerId + ", damage=" + damage
                    + ", hp=" + hp + ", criDmg=" + criDmg
                    + ", criChance=" + criChance + ", talentArea=" + talentArea
                    + ", talentDuration=" + talentDuration + ", talentFrequency=" + talentFrequency
                    + ", talentDmg=" + talentDmg + ", talentBuff=" + talentBuff
                    + ", heroCure=" + heroCure + ", heroCopyDmg=" + heroCopyDmg
                    + ", heroBubbleProtect=" + heroBubbleProtect + ", heroChainLightingDmg=" + heroChainLightingDmg
                    + ", heroDmgBoostMaxAdded=" + heroDmgBoostMaxAdded + ", heroFireworldCount=" + heroFireworldCount

                    + ", dragonBilly=" + dragonBilly + ", dragonWatson=" + dragonWatson
                    + ", dragonThunder=" + dragonThunder + ", dragonRock=" + dragonRock
                    + ", dragonLinsey=" + dragonLinsey + ", dragonFenly=" + dragonFenly
                    + ", dragonIcy=" + dragonIcy + ", dragonBarlong=" + dragonBarlong
                    + ", dragonTigrex=" + dragonTigrex + ", dragonGolden=" + dragonGolden

                    + ", step=" + step + "]";
        }

    }

    GemPowerState heroState;
    GemPowerState swordmanState;
    IntMap<GemPowerState> states = new IntMap<>();



    /**
     * Every state is reset first, so a slot whose gem was removed ends at zero. States are then
     * applied for pets, then the hero, then the swordman.
     */
    public void refreshStates() {
        // The profile loaded now (a restart registers a new one).
        gameData = ServiceLocator.get().getInstance(PlayerProfile.class);
        GemBag gemBag = gameData.playerData.gemModel;
        for (GemPowerState gemPowerState : states.values()) {
            gemPowerState.reset();
        }

        for (IntIntMap.Entry entry : gemBag.petEquipped.entries()) {
            int pid = entry.key;
            GemInfo gemInfo = gemBag.getGem(entry.value);
            if (gemInfo != null) {
                GemPowerState state = states.get(pid);
                state.applyGem(gemInfo);
            }
        }


        GemInfo heroInfo = gemBag.getHeroGem();
        if (heroInfo != null) {
            heroState.applyGem(heroInfo);
        }

        GemInfo swordmanInfo = gemBag.getSwordmanGem();
        if (swordmanInfo != null) {
            swordmanState.applyGem(swordmanInfo);
        }
    }

    public GemPowerState getSwordmanState() {
        return swordmanState;
    }

    public GemPowerState findState(int petId) {
        return states.get(petId);
    }

    public void equipGem(int gemId) {
        gameData = ServiceLocator.get().getInstance(PlayerProfile.class);
        GemBag gemBag = gameData.playerData.gemModel;
        GemInfo gemInfo = gemBag.getGem(gemId);
        // A gem id not in the bag gives position -1 and nothing is applied.
        int pos = gemInfo == null ? -1 : gemBag.getEquipPosition(gemInfo);
        if (gemId != -1 && pos != -1) {
            // The state for the slot key must exist, because it is used without a null check.
            GemPowerState heroState = states.get(pos);
            heroState.applyGem(gemInfo);

            // The hero slot (position 0) only reapplies its stats; any other slot also posts
            // message 65 with the slot key in arg1 on GameScreen's event bus.
            if (pos != 0) {
                // 宝石唤醒
                MessageEvent msg = MessageEvent.obtain(65);
                msg.arg1 = pos;

                ServiceLocator.get().getInstance(GameScreen.class).eventBus.post(msg);
            }
        }
    }
}
