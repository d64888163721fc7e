/*
 * Shows a skill-point icon beside the swordsman's skill point count, read from the player profile
 * when the footer is built and again on each refresh(), so the label only changes when a caller
 * refreshes it.
 */
package game.ui.hero;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import di.ServiceLocator;

/**
 * Footer row of the hero skill tab: the skill points the player holds for the skill tree.
 */
public class SkillFooter extends Table {
    final SkillPanel panel;
    private final Label pointsLabel;

    public SkillFooter(SkillPanel panel) {
        this.panel = panel;
        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();
        add(new Image(skin.getDrawable("ic_skill_point"))).padRight(8);
        add(pointsLabel = new Label("", fonts.getLabelStyle()));
        pointsLabel.setFontScale(0.8f);
        // The label is created empty, so this fills in the count right away.
        refresh();
    }

    public void refresh() {
        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        // Five skill points, for example, read "x 5".
        pointsLabel.setText(String.format("x %d", profile.playerData.swordsman.getSkillPoints()));
    }
}
