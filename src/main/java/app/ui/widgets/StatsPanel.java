/*
 * Shows six stat bars in a three-by-two grid, with hero bonuses on the first row and pet bonuses
 * on the second. A coin icon and a charge count sit beneath the grid. The constructor only lays
 * everything out with placeholder values. refresh copies each bar's step and percent, and the
 * forge quantity, from the shared SuperOrbResolver. Nothing changes on screen until refresh is
 * called again.
 */
package app.ui.widgets;

import app.artifact.SuperOrbResolver;
import app.assets.FontAssets;
import di.ServiceLocator;
import game.skill.GameUtil;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

public class StatsPanel extends Table {

    Label chargeLabel;
    SuperOrbBar heroHpBar;
    SuperOrbBar heroDmgBar;
    SuperOrbBar heroCriDmgBar;
    SuperOrbBar petHpBar;
    SuperOrbBar petDmgBar;
    SuperOrbBar petCriDmgBar;

    public StatsPanel() {
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        Skin skin = fontAssets.getSkin();

        SuperOrbBar orbBar;

        this.defaults().space(6f)
                .expandX()
                .center();
        // Each bar is 180 wide. The reused orbBar variable only carries each new bar into its
        // field.
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.heroHpBar = orbBar;
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.heroDmgBar = orbBar;
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.heroCriDmgBar = orbBar;
        row();
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.petHpBar = orbBar;
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.petDmgBar = orbBar;
        this.add(orbBar = new SuperOrbBar()).width(180f);
        this.petCriDmgBar = orbBar;
        row();

        Table coinTable = new Table();
        // The coin table is a single cell spanning all three columns, so it centers under the
        // grid.
        coinTable.add(new Image(skin.getDrawable("longzu"), Scaling.fit))
                .padRight(4f)
                .size(20f);
        // The 100000 count is only a placeholder until refresh supplies the forge quantity.
        coinTable.add(chargeLabel = new Label(GameUtil.formatText("tip_charge_orb_quantity", 100000), fontAssets.getLabelStyle()));
        chargeLabel.setFontScale(.7f);
        this.add(coinTable).colspan(3);
        this.row();
    }

    public void refresh() {
        SuperOrbResolver superOrbResolver = ServiceLocator.current().getInstance(SuperOrbResolver.class);
        // Each label reads as two spaces, the stat name, then the step as a percentage. For
        // example, a step of 5 shows "  <name> +5%". The %d format needs the step fields to be
        // integer types.
        this.heroHpBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_hero_hp"), superOrbResolver.heroHpStep));
        this.heroHpBar.setProgress(superOrbResolver.heroHpPercent);

        this.heroDmgBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_hero_dmg"), superOrbResolver.heroDmgStep));
        this.heroDmgBar.setProgress(superOrbResolver.heroDmgPercent);

        this.heroCriDmgBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_hero_cridmg"), superOrbResolver.heroCriDmgStep));
        this.heroCriDmgBar.setProgress(superOrbResolver.heroCriDmgPercent);

        // The pet bars take their values from the resolver's dragon fields.
        this.petHpBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_pet_hp"), superOrbResolver.dragonHpStep));
        this.petHpBar.setProgress(superOrbResolver.dragonHpPercent);

        this.petDmgBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_pet_dmg"), superOrbResolver.dragonDmgStep));
        this.petDmgBar.setProgress(superOrbResolver.dragonDmgPercent);

        this.petCriDmgBar.setLabelText(String.format("  %s +%d%%", GameUtil.getString("text_stat_pet_cridmg"), superOrbResolver.dragonCriDmgStep));
        this.petCriDmgBar.setProgress(superOrbResolver.dragonCriDmgPercent);

        chargeLabel.setText(GameUtil.formatText("tip_charge_orb_quantity", superOrbResolver.forgeQuantity.getValue()));
    }

}
