package app.assets;

import app.util.WeightedItemPool;
import app.util.XorCipher;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import java.util.HashSet;

/**
 * Static tables of ids, weights, names, colors and layout values read by other classes.
 */
public class GameConfig2 {
    public static final String decodedFirst = new XorCipher().xorDecrypt("DBFQWEpdRBE=", "jd333210");
    public static final String decodedSecond = new XorCipher().xorDecrypt("HwsQFhMMXEY=", "ssiureiru23!");
    /**
     * Channel names kept as a set for membership lookups.
     */
    public static final HashSet<String> whitelistChannels = new HashSet<String>(){
        {
            add("taptap");
            add("huawei");
            add("360");
            add("uc");
            add("wdj");
            add("oppo");
            add("vivo");
            add("playstore");
        }
    };

    public static final String[] sceneAtlasPaths = {
            "pack/scene_forest.atlas",
            "pack/scene_desert.atlas",
            "pack/scene_lava.atlas",
            "pack/scene_snow.atlas",
            "pack/scene_sky.atlas",
            "pack/scene_castle.atlas",
            "pack/scene_sea.atlas",
            "pack/scene_magic.atlas"
    };

    /**
     * The first two entries are the same name, so indexes 0 and 1 show the same thumbnail.
     */
    public static final String[] orbThumbNames = {
            "orb_green_thumb",
            "orb_green_thumb", "orb_water_thumb",
            "orb_fire_thumb", "orb_earth_thumb", "orb_thunder_thumb",
            "orb_golden_thumb"
    };

    public static final int[] skillIds = {
            1, 3, 2, 6, 5, 7, 8, 9, 4, 10, 11, 12, 13
    };

    /**
     * Indexes 0 and 1 both map to attack1.
     */
    public static final Array<String> attackAnimNames = new Array<String>() {{
        add("attack1");
        add("attack1");
        add("attack2");
    }};

    public static final IntArray attackIds = new IntArray() {{
        addAll(19, 20, 21);
    }};

    public static final Color[] rarityColors = {
            Color.WHITE,
            Color.valueOf("ed8b53"),
            Color.valueOf("56c1f1"),
            Color.valueOf("bf87da"),
            Color.valueOf("bf1f1f")
    };

    /**
     * Reward kind of a coloured egg (ChapterView): 2 comes up half the time, 1 and 3 a quarter each.
     */
    public static final WeightedItemPool rewardTableA = new WeightedItemPool(){{
            addItem(1, 25);
            addItem(2, 50);
            addItem(3, 25);
        }};

    /**
     * Weights total 185, so item 4 comes up about 54% of the time and item 1 about 3%.
     */
    public static final WeightedItemPool rewardTableB = new WeightedItemPool() {{
        addItem(4, 100);
        addItem(2, 50);
        addItem(3, 30);
        addItem(1, 5);
    }};

    /**
     * Nine items at equal weight, each picked with chance one in nine.
     */
    public static final WeightedItemPool rewardTableC = new WeightedItemPool() {{
        addItem(1, 2);
        addItem(3, 2);
        addItem(2, 2);
        addItem(6, 2);
        addItem(5, 2);
        addItem(7, 2);
        addItem(9, 2);
        addItem(8, 2);
        addItem(4, 2);
    }};

    /**
     * Same as rewardTableC plus items 10 to 12, twelve items at equal weight.
     */
    public static final WeightedItemPool rewardTableD = new WeightedItemPool() {{
        addItem(1, 2);
        addItem(3, 2);
        addItem(2, 2);
        addItem(6, 2);
        addItem(5, 2);
        addItem(7, 2);
        addItem(9, 2);
        addItem(8, 2);
        addItem(4, 2);
        addItem(10, 2);
        addItem(11, 2);
        addItem(12, 2);
    }};

    public static final WeightedItemPool rewardTableE = new WeightedItemPool() {{
        addItem(403, 2);
        addItem(404, 2);
        addItem(405, 2);
        addItem(401, 2);
        addItem(406, 2);
        addItem(402, 2);
        addItem(407, 2);
        addItem(410, 2);
        addItem(408, 2);
        addItem(409, 2);
        addItem(415, 2);
        addItem(416, 2);
    }};

    /**
     * Keys 9 and above 10 are absent, so lookups for them rely on the caller's default.
     */
    public static final IntIntMap levelCountMap = new IntIntMap() {{
        put(1, 0);
        put(2, 3);
        put(3, 4);
        put(4, 5);
        put(5, 8);
        put(6, 15);
        put(7, 0);
        put(8, 0);
        put(10, 0);
    }};

    /**
     * Weights total 655; the four items at 100 share about 61%, and item 201 comes up under 1% of
     * the time.
     */
    public static final WeightedItemPool rewardTableF = new WeightedItemPool() {{
        addItem(7, 100);
        addItem(4, 100);
        addItem(6, 100);
        addItem(8, 100);
        addItem(101, 30);
        addItem(102, 28);
        addItem(103, 26);
        addItem(104, 24);
        addItem(105, 22);
        addItem(106, 20);
        addItem(201, 5);
    }};

    public static final IntArray passiveIds = new IntArray() {{
        addAll(19, 20, 21);
    }};

    public static final IntArray activeIds = new IntArray() {{
        add(30);
        add(31);
        add(32);
        add(33);
        add(34);
        add(35);
        add(41);
        add(42);
        add(43);
        add(45);
        add(46);
        add(47);
        add(56);
        add(55);
        add(57);
        addAll(135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146);
    }};

    static {
        // This array is built and dropped without being stored.
        new Array<String>() {{
            add("cloud_lighting1");
            add("cloud_lighting2");
            add("cloud_lighting3");
        }};
    }

    /**
     * One shared layout instance; callers that measure text with it overwrite each other's
     * results.
     */
    public static final GlyphLayout glyphLayout = new GlyphLayout();

    /*
     * Stage x positions on the 1280x720 battle field: the player's side is on the left, monsters
     * enter from the right and walk left.
     */
    /** Where the hero stands; rush landings keep 120 clear of it. */
    public static float heroX = 80f;
    /** Mid-field: the swordman's post and pet 5's stop; the hero's walk between waves turns here. */
    public static float middleX = 690f;
    /** Monsters pushed back or rushed at stay left of this. */
    public static float maxX = 1220f;
    /** Where monsters, summons and boss skills come in. */
    public static float spawnX = 1240f;
    /** Where pets come in and defenders are thrown back to. */
    public static float homeX = 80f;
    /** Enemy shots hit the hero once left of this; monsters that walk to the hero stop here. */
    public static float playerLineX = 180f;
    public static float bossX = 1120f;
    /** Pets and hero clones walk right no further than this. */
    public static float frontLineX = 1020f;
    /** The swordman walks right no further than this. */
    public static float swordmanLimitX = 1020f;
    /** Ranged monsters stop here. */
    public static float farX = 1200f;
    /** Melee monsters stop or end their charge here. */
    public static float meleeX = 1100f;
    /** Right end of the random drop point when a shot has no target (left end homeX + 100). */
    public static float fieldMaxX = 1000f;
    /** Shots past this are off screen and removed. */
    public static float rightBound = 1500f;
    /** Centre of the player avatar in the battle bar, published by BattleSpeedBar.layout(). */
    public static float barCenterX;
    public static float barCenterY;

    public static final Color darkTextColor = Color.valueOf("474745");

    /**
     * Entries are looked up by index, so reordering changes which label each index shows.
     */
    public static final String[] shopNamesA = {
            "2.0钻石",
            "服务端下发",
            "成就",
            "内购",
            "捡取",
            "打野",
            "卖宝石",
            "彩壳龙蛋"
    };

    public static final String[] shopNamesB = {
            "",
            "复活龙",
            "兑换金币",
            "升级圣物",
            "加速孵化",
            "升级绝世神器",
            "合成宝石",
            "双倍灵矿",
            "购买龙",
            "幻蝶龙技能",
            "进入遗迹",
            "解锁技能槽",
            "解锁超级龙珠",
            "购买无尽时间",
            "勇气回收",
            "购买勇气权杖",
            "购买金圣龙碎片",
            "升级彩壳龙"
    };

    public static final String[] shopNamesC = {
            "2.0金币",
            "服务器下发",
            "钻石兑换",
            "章节过关奖励",
            "捡取",
            "打野",
            "离线收益"
    };

    public static final String[] shopNamesD = {
            "",
            "升级龙",
            "召唤龙",
            "祭品召唤龙",
            "合成宝石",
            "升级英雄",
            "购买龙",
            "蜕变回收"
    };

    public static final String[] shopNamesE = {
            "2.0龙珠",
            "服务端下发",
            "蜕变奖励",
            "捡取",
            "转生奖励"
    };

    public static final String[] shopNamesF = {
            "",
            "升级圣物",
            "购买圣物",
            "升级法球",
            "熔炼超级龙珠",
            "升级绝世神器",
            "购买龙",
            "转生回收"
    };
}
