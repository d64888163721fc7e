/*
 * Recomputes six bonus values from the dresses the player owns. It starts each pass from zero,
 * walks every shop item in the profile's dress table, skips items whose id is not in the player's
 * dress list, and copies attrValue into the field chosen by attrType. The fields hold meaningful
 * values only after resolve has run.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.ShopTable;
import di.ServiceLocator;

/**
 * 搭配效果
 *
 */
public class DressResolver {

    /** 创能几率 */
    public float goddessChance;
    /** 合成几率 */
    public float synthesizeChance;
    /** 融合几率 */
    public float fusionChance;
    /** 金币暴击率 */
    public float coinBombRate;
    /** 英雄暴击率 */
    public float heroCriChance;
    /** 声望龙珠 */
    public float prestigeLongzhu;

    /**
     * 重设各字段的值
     */
    private void resetFields() {
        // Zeroing first keeps a bonus from a dress that is no longer owned from surviving into the
        // new result.
        goddessChance = 0.0f;
        synthesizeChance = 0.0f;
        coinBombRate = 0.0f;
        heroCriChance = 0.0f;
        prestigeLongzhu = 0.0f;
        fusionChance = 0.0f;
    }

    /**
     * 计算搭配效果
     */
    public void resolve() {
        resetFields();

        PlayerProfile profile = ServiceLocator.getContainer().getInstance(PlayerProfile.class);

        for (ShopTable.ShopItem dress: profile.dresses.getItems().values()) {
            // Only dresses whose itemId is in playerData.dresses count.
            if (!profile.playerData.dresses.contains(dress.itemId)) continue;

            // Each type assigns rather than adds. If two owned dresses share a type, the one
            // visited later in values() order wins. Types outside 1 to 6 are ignored.
            switch (dress.attrType) {
            case 1:
                goddessChance = dress.attrValue;
                break;
            case 2:
                synthesizeChance = dress.attrValue;
                break;
            case 3:
                fusionChance = dress.attrValue;
                break;
            case 4:
                coinBombRate = dress.attrValue;
                break;
            case 5:
                heroCriChance = dress.attrValue;
                break;
            case 6:
                prestigeLongzhu = dress.attrValue;
                break;
            default:
            }
        }
    }

    @Override
    public String toString() {
        return "DressResolver ["
                + "goddessChanceAdded=" + goddessChance
                + ", synthesizeChanceAdded=" + synthesizeChance
                + ", coinBombRateAdded=" + coinBombRate
                + ", heroCriChanceAdded=" + heroCriChance
                + ", prestigeLongzhu=" + prestigeLongzhu
                + "]";
    }
}
