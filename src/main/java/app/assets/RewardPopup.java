package app.assets;

import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;

/**
 * Announces a reward the player just received (a badge): its localized name in the overlay
 * message line (event 1031); the message line shows text only, so the icon is not drawn.
 */
public class RewardPopup {
    /**
     * The icon is ignored. The name is a text key that is localized before being formatted into
     * the message.
     */
    public void show(String icon, String name) {
        ServiceLocator.get().getInstance(EventBus.class)
                .post(1031, GameUtil.format("tip_get_something", new Object[]{GameUtil.getText(name)}));
    }
}
