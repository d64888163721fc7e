/*
 * Shows two energy progress rows side by side, one for the normal land and one for the foreign
 * land. The rows are mirrored so that each avatar sits on the outer edge. A decoration image is
 * pinned near the top center. refresh reads each land's stored energy and the capacity for that
 * land's current level, then passes a 0–100 percentage to its row. LandRow holds both the layout
 * and the value mapping for either side, chosen by its type constant.
 */
package app.ui.widgets;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

public class LandPanel extends Table implements Touchable2 {

    LandRow normalRow;
    LandRow foreignRow;
    Image decoImage;

    public LandPanel() {
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        Drawable bg = skin.newDrawable("bg_extend_skill");
        UiUtils.normalize(bg);
        this.setBackground(bg);

        this.defaults()
                .space(10f)
                .expandX()
                .fillX()
                .height(80f);
        // No row() call separates these two cells, so both land rows share one table row and split
        // its width.
        this.add(normalRow = new LandRow(LandRow.NORMAL))
                .padLeft(20f)
                .padRight(20f);
        this.add(foreignRow = new LandRow(LandRow.FOREIGN))
                .padRight(20f)
                .padLeft(20f);

        decoImage = new Image(skin.getDrawable("deco_universe_energy"));
        decoImage.pack();
        // The decoration is added as a free child rather than as a cell, so the table layout
        // ignores it and layout() places it by hand.
        this.addActor(decoImage);

        UiUtils.register(this);
        GameUtil.applyStyle(this);
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.hitBounds(this);
    }

    public void refresh() {
        PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
        final int normalProcessValue = playerProfile.playerData.landEnergy.energy1.getValue();
        // The capacity array is indexed by the land's current level, so the maximum depends on
        // that level.
        final int normalProcessMax = playerProfile.landEnergies.first.capacity[playerProfile.playerData.landEnergy.land1.getValue()].getValue();
        final int foreignProcessValue = playerProfile.playerData.landEnergy.energy2.getValue();
        final int foreignProcessMax = playerProfile.landEnergies.second.capacity[playerProfile.playerData.landEnergy.land2.getValue()].getValue();
        // Example: 30 energy against a capacity of 120 gives 25. Energy above capacity is capped
        // at 100.
        this.normalRow.setPercent(Math.min(100, Math.round(normalProcessValue / (float) normalProcessMax * 100f)));
        this.foreignRow.setPercent(Math.min(100, Math.round(foreignProcessValue / (float) foreignProcessMax * 100f)));
    }

    @Override
    public void layout() {
        // super.layout() runs first so that getWidth and getHeight hold the final size. The image
        // is then centered horizontally, with its top 14 below the panel's top edge.
        super.layout();
        float w = getWidth();
        float h = getHeight();
        decoImage.setPosition((w - decoImage.getWidth()) / 2f, h - decoImage.getHeight() - 14f);
    }

    private class LandRow extends Table {

        static final int NORMAL = 1;
        static final int FOREIGN = 2;
        int type;

        Label percentLabel;
        ProgressBar progressBar;

        public LandRow(int t) {
            type = t;
            FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
            Skin skin = fontAssets.getSkin();

            Drawable icon;
            String name;
            if (type == NORMAL) {
                icon = skin.getDrawable("avatar_player");
                name = GameUtil.getString("tip_normal_land_name");
            } else {
                // The foreign avatar is a flipped copy of the region, so it faces the other way
                // while the skin's region stays unflipped.
                TextureRegion reg = new TextureRegion(skin.getRegion("avatar_mangod"));
                reg.flip(true, false);
                icon = new TextureRegionDrawable(reg);
                name = GameUtil.getString("tip_foreign_land_name");
            }

            Table t2 = new Table();
            t2.defaults().space(6f);
            Label label;
            // The label order is mirrored between the two types: name then percent for normal,
            // percent then name for foreign. Either way the name sits next to the avatar.
            if (type == NORMAL) {
                t2.add(label = new Label(name, fontAssets.getLabelStyle()));
                label.setFontScale(.7f);
                t2.add(percentLabel = new Label("50%", fontAssets.getLabelStyle()))
                        .padLeft(8f)
                        .expandX()
                        .left();
                percentLabel.setFontScale(.7f);
            } else {
                t2.add(percentLabel = new Label("50%", fontAssets.getLabelStyle()))
                        .padLeft(8f)
                        .expandX()
                        .right();
                percentLabel.setFontScale(.7f);
                t2.add(label = new Label(name, fontAssets.getLabelStyle()));
                label.setFontScale(.7f);
            }
            t2.row();
            ProgressBar.ProgressBarStyle pbs = new ProgressBar.ProgressBarStyle();
            // The foreign bar draws its fill with knobAfter, the part right of the knob, so it
            // grows from the right. The normal bar uses knobBefore and grows from the left.
            if (type == FOREIGN) {
                pbs.background = skin.newDrawable("land_foreign_bg");
                pbs.knobAfter = skin.newDrawable("land_foreign_fg");
                pbs.knobAfter.setRightWidth(0f);
            } else {
                pbs.background = skin.newDrawable("land_normal_bg");
                pbs.knobBefore = skin.newDrawable("land_normal_fg");
                pbs.background.setLeftWidth(0f);
                pbs.background.setRightWidth(0f);
            }
            // A range of 0 to 100 with step 1 matches the integer percentages passed to
            // setPercent.
            progressBar = new ProgressBar(0f, 100f, 1f, false, pbs);
            t2.add(progressBar)
                    .expandX()
                    .fillX()
                    .height(15f)
                    .padTop(8f)
                    .colspan(2);

            if (type == NORMAL) {
                this.add(new Image(icon, Scaling.fit)).pad(10f);
                this.add(t2).expand().fill();
            } else {
                this.add(t2).expand().fill();
                this.add(new Image(icon, Scaling.fit)).pad(10f);
            }
        }

        public void setPercent(int p) {
            percentLabel.setText(String.format("%d%%", p));
            if (type == NORMAL) {
                // The floor of 4 keeps a sliver of the normal bar visible at 0%.
                progressBar.setValue(Math.max(4, p));
            } else {
                // the foreign bar fills from the right, so its value is inverted
                progressBar.setValue(Math.min(98, 100 - p));
            }
        }
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        // The panel reports every touch as unhandled.
        return false;
    }

}
