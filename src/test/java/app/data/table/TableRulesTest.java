/*
 * Checks the table loaders and level lookups on small inline tables instead of the shipped files.
 * shipped encrypts plain JSON to hex and decrypts it back under the asset key, so each loader gets
 * the text a real table gives after decryption, and the codec round trip is exercised along the
 * way. The tests cover hero levels, swordsman levels with gaps, a monster's default skeleton and
 * its per-level spawns, and the fragment count per wave.
 */
package app.data.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.assets.GameConfig2;
import app.reward.FragmentRewards;
import app.util.DesHexCodec;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import org.junit.jupiter.api.Test;

/** Loaders read DES-hex text under the asset key; lookups by level follow the table rules. */
class TableRulesTest {
    private final Json json = new Json();
    private final JsonReader reader = new JsonReader();

    private String shipped(String plainJson) {
        String hex = DesHexCodec.desEncryptToHex(plainJson, GameConfig2.decodedSecond);
        return DesHexCodec.desDecryptFromHex(hex, GameConfig2.decodedSecond);
    }

    @Test
    void heroLevelsLoadFromHexSortedByLevel() {
        // The level 2 row comes first, so finding resId 6 under level 1 shows that getLevel
        // matches the level value rather than the row position.
        String rows = "[{level:2,damage:20,levelup_money:300,bullet:1,hp:200,res_id:7,skill:0,dragon_ball:5},"
                + "{level:1,damage:10,levelup_money:100,bullet:1,hp:100,res_id:6,skill:0,dragon_ball:2}]";
        PetTable heroes = PetTable.load(shipped(rows), json, reader);

        assertEquals(6, heroes.getLevel(1).resId);
        assertEquals(300L, heroes.getLevel(2).levelupMoney);
        assertNull(heroes.getLevel(3));
        heroes.verify();
    }

    @Test
    void swordsmanLevelFoundByScanWhenLevelsHaveGaps() {
        String rows = "[{level:4,hp:99,damage:9,rid:5,sid:2,levelup:40,cd:1.1,spd:99,jade:4},"
                + "{level:1,hp:50,damage:5,rid:3,sid:0,levelup:10,cd:1.5,spd:90,jade:1},"
                + "{level:3,hp:90,damage:9,rid:4,sid:2,levelup:30,cd:1.2,spd:95,jade:3}]";
        // The levels arrive as 4, 1, 3, with no row for level 2.
        TowerConfigs towers = TowerConfigs.load(shipped(rows), json, reader);

        assertEquals(3, towers.getByLevel(1).roleId);
        assertEquals(4, towers.getByLevel(3).roleId);
        // No row has level 2, so the lookup finds nothing even though levels 1 and 3 exist.
        assertNull(towers.getByLevel(2));
        // levels above the row count are not looked up
        assertNull(towers.getByLevel(4));
    }

    @Test
    void monsterSkeletonDefaultsToItsOwnIdAndSpawnsAreFoundByLevel() {
        // This row has no res_id, so the assertion below that resId equals 33 shows the fallback
        // to the monster's own id.
        String monster = "[{id:33,move:move,width:80,height:90,r:30,dead_action:0,attack:\"[\\\"attack\\\"]\",elite:false,"
                + "idle:idle,sfx_dead:\"0\",sfx_attack:\"0\",behavior:1,interval_skill_id:0,interval:0,skill_ids:\"[]\","
                + "skill_chances:\"[]\",hp_scale:1,dmg_scale:1,ct_speed:60,ct_cri_chance:0,ct_bomb_id:0,ct_bomb_id2:0,"
                + "summon_weight:0,ct_cd_region:\"[1,2]\",ct_hp:\"[1,1,1,1,1,1]\",ct_dmg:\"[1,1,1,1,1,1]\","
                + "ct2_hp:\"[1,1,1,1]\",ct2_dmg:\"[1,1,1,1]\"}]";
        // Both spawn rows belong to monster 33 through m and are told apart by l. findSpawn(2)
        // picks the row with l:2 and its h of 400, and level 5 has no row.
        String levels = "[{m:33,l:2,d:40,h:400,s:60,c:1.5,cr:0.1,b:0},{m:33,l:1,d:20,h:200,s:55,c:1.5,cr:0.1,b:0}]";
        MonsterTable monsters = MonsterTable.load(shipped(monster), shipped(levels), json, reader);

        MonsterTable.MonsterInfo info = monsters.getMonster(33);
        assertEquals(33, info.resId);
        assertEquals(400L, info.findSpawn(2).hpValue);
        assertNull(info.findSpawn(5));
    }

    @Test
    void reincarnationPaysOneFragmentPer160AtLeastOne() {
        // One fragment per 160 waves rounded down, with a floor of one: 0 gives 1, 319/160 is 1.99
        // so gives 1, and 500/160 is 3.125 so gives 3.
        assertEquals(1, FragmentRewards.forWave(0));
        assertEquals(1, FragmentRewards.forWave(319));
        assertEquals(3, FragmentRewards.forWave(500));
    }
}
