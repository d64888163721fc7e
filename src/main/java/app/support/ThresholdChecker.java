/*
 * Flags a profile from diamond spending, held diamonds and play time. It returns true for negative
 * spend, for spend over 80000 with play time under 20000, or for spend over 150000. It also
 * returns true for over 60000 diamonds with play time under 20000, or for over 100000 diamonds.
 */
package app.support;

import app.artifact.PlayerData;

/**
 * 玩家数据阈值检测工具
 */
public class ThresholdChecker {
    /**
     * 根据玩家消费、钻石持有和游戏时长判断是否通过阈值。
     *
     * @param profile 玩家数据
     * @return 是否满足阈值
     */
    public static boolean passesThreshold(PlayerData profile) {
        long diamondSpend = profile.getDiamondSpend();
        float playTime = (float) profile.gameTime;
        if (diamondSpend >= 0L && (diamondSpend <= 80000L || !(playTime < 20000.0F))) {
            if (diamondSpend > 150000L) {
                return true;
            }

            long diamond = profile.getDiamond();
            if (diamond > 60000L && playTime < 20000.0F) {
                return true;
            }

            return diamond > 100000L;
        }

        return true;
    }
}
