package app.assets;

import di.ServiceLocator;

/**
 * 事件分流。把事件分发给玩家数据。
 */
public class EventRouter {

    private PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);

    /**
     * Each id is an achievement, summed by addAchievementProgress or kept as a peak by
     * updateAchievementMax; ids outside both lists, including 0 and
     * anything above 29, are ignored.
     */
    public void dispatchEvent(int eventId, long eventTime) {
        switch (eventId) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 17:
            case 19:
            case 21:
            case 23:
            case 26:
            case 27:
            case 29:
            {
                // Ids 1, 3, 5, 6, 9–13, 17, 19, 21, 23, 26, 27 and 29 are counted.
                profile.playerData.addAchievementProgress(eventId, eventTime);
                break;
            }
            case 2:
            case 4:
            case 7:
            case 8:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 25:
            case 28:
            {
                // The remaining ids from 2 to 28 are tracked instead of counted.
                profile.playerData.updateAchievementMax(eventId, eventTime);
                break;
            }
        }
    }
}
