/*
 * Info dialog for the super orb. It shows a row of six orb thumbnails around an animated orb, a
 * level row with an infinity image and a forge-count label, a wrapped description, and a
 * two-column grid of SuperOrbBar widgets for hero and pet bonuses. buildUi only lays these out:
 * the bars and the forge label stay empty until refreshStats copies each bar's text and progress
 * and the forge count from the SuperOrbResolver service.
 */
package app.ui.dialog;

import app.artifact.SuperOrbResolver;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PopupManager;
import app.ui.widgets.EffectActor;
import app.ui.widgets.SuperOrbBar;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.ServiceLocator;
import game.skill.GameUtil;

public class SuperOrbDialog extends BaseConfirmDialog {
    /**
     * Only the skin is taken from the PopupManager; no reference to it is kept.
     */
    public SuperOrbDialog(PopupManager popupManager) {
        super(popupManager.getSkin());
        buildUi();
    }

    SuperOrbBar petCritLabel, heroCritStat;
    EffectActor orbPreview;
    Label orbDescLabel, forgeCountLabel;
    SuperOrbBar heroDmgStat;
    SuperOrbBar heroHpStat;
    SuperOrbBar petDmgStat, petHpStat;

    private void buildUi() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);

        Table content = new Table();

        // The "super_ball" skeleton comes from HeroRepository. Its looping idle animation is set
        // on the state before the state is handed to the actor.
        AnimationStateData skeleton = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton("super_ball");
        AnimationState data = new AnimationState(skeleton);
        data.setAnimation(0, "idle", true);
        orbPreview = new EffectActor(assets.batchPool, new Skeleton(skeleton.getSkeletonData()), data);
        // The offset (39, 39) is half of the 78-size cell the actor gets below.
        orbPreview.setOffset(39, 39);

        Table stage = new Table();
        stage.defaults().space(12);

        stage.add(new Image(Assets.getDrawable("orb_green_thumb")));
        stage.add(new Image(Assets.getDrawable("orb_fire_thumb")));
        stage.add(new Image(Assets.getDrawable("orb_earth_thumb")));
        // The animated orb sits in the middle, with three thumbnails on each side and 10 extra
        // padding around it.
        stage.add(orbPreview).size(78).center().padLeft(10).padRight(10);
        stage.add(new Image(Assets.getDrawable("orb_golden_thumb")));
        stage.add(new Image(Assets.getDrawable("orb_thunder_thumb")));
        stage.add(new Image(Assets.getDrawable("orb_water_thumb")));
        content.add(stage).expandX().center();
        content.row();

        Table levelTable = new Table();


        Color fontColor = Color.valueOf("403020");
        Label levelLabel = new Label(GameUtil.getText("text_level"), assets.getLabelStyle());
        levelTable.add(levelLabel).padRight(6);
        levelLabel.setFontScale(0.7f);
        levelLabel.setColor(fontColor);

        levelTable.add(new Image(Assets.getDrawable("num_infinity")));
        // This empty expandX cell pushes the forge-count label to the right edge of the level row.
        levelTable.add().expandX();
        levelTable.add(forgeCountLabel = new Label("", assets.getLabelStyle())).padRight(10);
        forgeCountLabel.setFontScale(0.7f);
        forgeCountLabel.setColor(fontColor);

        content.add(levelTable).expandX().fillX().center().pad(6, 15, 6, 15);

        content.row();
        Image line = new Image(Assets.getDrawable("line_white"));
        content.add(line).expandX().fillX().pad(2, 15, 5, 15).height(1);
        line.setColor(fontColor);

        content.row();
        orbDescLabel = new Label(GameUtil.getText("tip_super_orb_desc"), assets.getLabelStyle());
        // A fixed 490x85 cell. The text wraps top-left within it and is given no more room.
        content.add(orbDescLabel).size(500 - 10, 85).padTop(4).padBottom(6);

        content.row();
        orbDescLabel.setFontScale(0.7f);
        orbDescLabel.setWrap(true);
        orbDescLabel.setColor(Color.valueOf("4b4847"));
        orbDescLabel.setAlignment(Align.top | Align.left);


        Table statsTable = new Table();

        Drawable statsBg = Assets.newDrawable("jinengbg");
        UiUtils.prepareDrawable(statsBg);
        statsTable.setBackground(statsBg);

        Label statsLabel = new Label(GameUtil.getText("tip_epic_artifact_effect"), assets.getLabelStyle());
        statsTable.add(statsLabel).center().padTop(6);
        statsLabel.setColor(Color.valueOf("403020"));
        statsLabel.setFontScale(0.9f);

        statsTable.row();


        Table statContent = new Table();
        statContent.pad(10).padTop(22);
        statContent.top();
        // Each bar gets a 200x45 cell. The left column holds hero bars and the right column pet
        // bars, in rows for hp, damage and crit damage.
        statContent.defaults().size(200, 45).expand().center().space(15);


        statContent.add(heroHpStat = new SuperOrbBar());
        statContent.add(petHpStat = new SuperOrbBar());

        statContent.row();
        statContent.add(heroDmgStat = new SuperOrbBar());
        statContent.add(petDmgStat = new SuperOrbBar());

        statContent.row();
        statContent.add(heroCritStat = new SuperOrbBar());
        statContent.add(petCritLabel = new SuperOrbBar());

        statContent.row();
        statsTable.add(statContent).expandX().fillX();

        content.add(statsTable).expand().fill();

        setMessage(GameUtil.getText("text_super_dragonball"));


        setContent(content, 90, 40, 10, 40);

        setMinSize(600, 400);
        resetButtons();
    }

    /**
     * Pulls current bonuses from the SuperOrbResolver service into the six bars and the forge
     * label. Call it after construction and whenever those values change.
     */
    public void refreshStats() {
        SuperOrbResolver resolver = ServiceLocator.get().getInstance(SuperOrbResolver.class);
        // %d requires the step fields to be integer types, and %% prints a literal percent sign.
        // For example, a step of 12 gives two spaces, the hero hp text, then " +12%".
        heroHpStat.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_hero_hp"), resolver.heroHpStep));
        heroHpStat.setProgress(resolver.heroHpPercent);

        heroDmgStat.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_hero_dmg"), resolver.heroDmgStep));
        heroDmgStat.setProgress(resolver.heroDmgPercent);

        heroCritStat.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_hero_cridmg"), resolver.heroCriDmgStep));
        heroCritStat.setProgress(resolver.heroCriDmgPercent);

        petHpStat.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_pet_hp"), resolver.dragonHpStep));
        petHpStat.setProgress(resolver.dragonHpPercent);

        petDmgStat.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_pet_dmg"), resolver.dragonDmgStep));
        petDmgStat.setProgress(resolver.dragonDmgPercent);

        petCritLabel.setLabelText(String.format("  %s +%d%%", GameUtil.getText("text_stat_pet_cridmg"), resolver.dragonCriDmgStep));
        petCritLabel.setProgress(resolver.dragonCriDmgPercent);

        // The forge count is read from the player data reached through the resolver's gameData.
        forgeCountLabel.setText(GameUtil.format("tip_orb_forge_count", resolver.gameData.playerData.getForgeQuantity()));
    }
}
