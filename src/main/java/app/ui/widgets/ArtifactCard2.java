/*
 * Builds a reusable card for one skill slot. The top part shows an icon, the name, the level, up
 * to five stars and the current description. The bottom part shows the next level's description
 * and an upgrade button. The constructor lays out every widget once with placeholder text, and
 * setSlot refills them for any slot and level. Callers hook the button through addUpgradeListener,
 * and the button carries the current slot as its user object so a listener can tell which slot it
 * acts on.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.data.table.SkillSlotConfigs;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public class ArtifactCard2 extends Table {
    Image icon;
    Label nameLabel;
    Label levelLabel;
    GridGroup starGroup;
    Label descLabel;
    Label nextDescLabel;
    UpgradeButton upgradeButton;

    public ArtifactCard2() {
        final FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        Drawable bg = skin.newDrawable("artifact_bg");
        UiUtils.normalize(bg);

        setBackground(bg);
        pad(8f, 10f, 10f, 10f);

        Table table = new Table();
        table.defaults().space(7f);
        table.add(icon = new Image(skin.getDrawable("ic_artifact8"))).size(80f).pad(10f).center();

        Table table2 = new Table();
        table2.defaults().space(8f);
        table2.add(nameLabel = new Label("", fontAssets.getLabelStyle()));
        nameLabel.setColor(Color.valueOf("ffcb21"));
        nameLabel.setFontScale(.8f);
        table2.add(levelLabel = new Label("Lv.1", fontAssets.getLabelStyle())).left();
        levelLabel.setColor(Color.valueOf("ffcb21"));
        levelLabel.setFontScale(.7f);
        // One row of five star images. setSlot only hides the stars above the current level, so
        // the group always keeps its five children.
        starGroup = new GridGroup(1, 5);
        starGroup.setSpacing(4, 0);
        for (int i = 0; i < 5; i++) {
            starGroup.addActor(new Image(skin.getDrawable("ic_star_small"), Scaling.fit));
        }
        table2.add(starGroup).expandX().left();
        table2.row();

        descLabel = new Label("", fontAssets.getLabelStyle());
        // The description spans the three cells above it (name, level, stars) and has a fixed
        // height of 65, so long text wraps inside that box.
        table2.add(descLabel).colspan(3).expandX().fillX().height(65f);
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.topLeft);
        descLabel.setFontScale(.6f);

        table.add(table2).expand().fill().padTop(5f);
        add(table).expandX().fillX().height(90f);
        row();

        Table table3 = new Table();
        table3.defaults().space(3f);
        Label label;
        table3.add(label = new Label(GameUtil.getString("text_next_level"), fontAssets.getLabelStyle())).size(90f, 54f);
        label.setFontScale(.8f);
        label.setAlignment(Align.center);
        Image arrow = new Image(skin.getDrawable("tip_arrow2"));
        table3.add(arrow).padRight(15f);
        nextDescLabel = new Label("", fontAssets.getLabelStyle());
        table3.add(nextDescLabel).expandX().fillX().height(75f);
        nextDescLabel.setFontScale(.6f);
        nextDescLabel.setWrap(true);
        nextDescLabel.setAlignment(Align.topLeft);

        // The title, coin text and red background set here are only defaults. setSlot replaces the
        // coin text and background on each call and hides the button at max level.
        table3.add(upgradeButton = new UpgradeButton()).size(130f, 65f).padLeft(15f).padRight(10f);
        upgradeButton.setIcon(fontAssets.getSkin().getDrawable("longyu"));
        upgradeButton.setRedBackground();
        upgradeButton.setTitle(GameUtil.getString("text_lv") + "+1");
        upgradeButton.setTitleColor(Color.WHITE);
        upgradeButton.setCoinText("100");
        upgradeButton.setTitleScale(.8f);

        add(table3).height(65f).expandX().fillX().padTop(20f);
    }

    public void addUpgradeListener(EventListener listener) {
        upgradeButton.addListener(listener);
    }

    /**
     * level is zero-based: the label shows level + 1, and levelupCost[level] is the price of going
     * from level to the next one.
     */
    public void setSlot(SkillSlotConfigs.SkillSlot slot, int level) {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);

        icon.setDrawable(skin.getDrawable(slot.icon));

        nameLabel.setText(GameUtil.getString(slot.name));
        descLabel.setText(DescriptionFormatter.getSwordmanSkillDesc(slot, level));

        upgradeButton.setUserObject(slot);

        levelLabel.setText(String.format("Lv.%d", level + 1));
        Array<Actor> stars = starGroup.getChildren();
        // Stars whose index is at most level stay visible, so level 2 shows three of the five
        // stars.
        for (int i = 0; i < stars.size; i++) {
            stars.get(i).setVisible(i <= level);
        }

        // Next-level details appear only below the last level. With maxLevel 5, level 3 reads the
        // cost at index 3, while level 4 takes the max branch.
        if (level < slot.maxLevel - 1) {
            final int costLevelUp = slot.levelupCost[level].getValue();
            nextDescLabel.setVisible(true);
            // Alignment and font scale are set again here because the max branch changes them, and
            // the same card may later show another slot.
            nextDescLabel.setAlignment(Align.topLeft);
            nextDescLabel.setText(DescriptionFormatter.getSwordmanSkillDesc(slot, level + 1));
            upgradeButton.setVisible(true);
            upgradeButton.setCoinText(GameUtil.formatNumberShort(costLevelUp));
            nextDescLabel.setFontScale(.6f);
            // The button turns red only when money is strictly greater than the cost. Equal or
            // lower money gives the gray background.
            if (costLevelUp < playerProfile.playerData.getMoney()) {
                upgradeButton.setRedBackground();
            } else {
                upgradeButton.setGrayBackground();
            }
        } else {
            upgradeButton.setVisible(false);
            nextDescLabel.setAlignment(Align.center);
            nextDescLabel.setText("     " + GameUtil.getString("text_max"));
            nextDescLabel.setFontScale(.9f);
        }
    }

}
