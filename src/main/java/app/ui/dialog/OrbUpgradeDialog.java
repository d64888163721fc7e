/*
 * Shows an orb's current level, effect, attach effect and next-level effect, and lets the player
 * upgrade it with longzhu. setOrb stores the entry, fills every label from its progress value and
 * decides whether the upgrade button is enabled. The click listener pays, upgrades, syncs progress
 * from the player data and calls setOrb again, so the labels and button reflect the new level and
 * balance. Orb animations are built once per sprite name and cached in a map for the life of the
 * dialog.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.ui.widgets.UpgradeButton;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

public class OrbUpgradeDialog extends BaseConfirmDialog {

    private PopupManager popups;

    private Label nameLabel;
    private Label levelLabel;
    private Label effectLabel;
    private Label attachDescLabel;
    private Label nextLevelLabel;

    private AnimatedImage orbImage;
    private UpgradeButton upgradeButton;

    /**
     * Looping animations keyed by sprite name, filled lazily by getOrbAnimation.
     */
    private ObjectMap<String, Animation> animations = new ObjectMap<String, Animation>();

    /**
     * The entry last passed to setOrb; the click listener upgrades this one and writes its new
     * level back into its progress.
     */
    private LevelUpEntry currentOrb;

    public OrbUpgradeDialog(PopupManager host) {
        super(host.getSkin());
        this.popups = host;
        buildLayout();
    }

    private void buildLayout() {
        FontAssets fonts = ServiceLocator.get().getInstance(FontAssets.class);
        Table table = new Table();
        {
            // 宝物信息
            Table info = new Table();
            Drawable frameBg = skin.newDrawable("frame_bg3");
            UiUtils.fixDrawable(frameBg);
            info.setBackground(frameBg);

            SpriteAnimations animations = ServiceLocator.get().getInstance(SpriteAnimations.class);
            // orb_thunder is only the animation shown until setOrb sets the orb's own.
            info.add(orbImage = new AnimatedImage(new AnimationDrawable(animations.getAnimationByName("orb_thunder")), Scaling.fit))
                    .pad(10, 20, 10, 20)
                    .size(80);

            Table titleTable = new Table();
            {
                titleTable.add(nameLabel = new Label("", fonts.getLabelStyle()))
                        .left();
                titleTable.add(levelLabel = new Label("",fonts.getLabelStyle()))
                        .left()
                        .padLeft(40)
                        .bottom()
                        .expandX();
                levelLabel.setFontScale(0.6f);
                levelLabel.setColor(Color.valueOf("ffcb21"));

                titleTable.row();
                // colspan(2) lets the effect text run under both the name and the level label.
                titleTable.add(effectLabel = new Label("",fonts.getLabelStyle()))
                        .colspan(2)
                        .size(540, 60)
                        .padTop(5)
                        .left();
                titleTable.row();
                effectLabel.setFontScale(0.7f);
                effectLabel.setWrap(true);
                effectLabel.setAlignment(Align.topLeft);

                Image line = new Image(skin.getDrawable("line_white"));
                titleTable.add(line).expandX().fillX().height(1).colspan(2).pad(5, 0, 10, 0);
                titleTable.row();
                titleTable.add(new Label(GameUtil.localize("text_orb_attach_effect"), fonts.getLabelStyle())).colspan(2).left();
                titleTable.row();
                // The orb_wood attach text is only the initial content and is replaced by setOrb.
                titleTable.add(attachDescLabel = new Label(GameUtil.localize("orb_wood_attach_desc"),fonts.getLabelStyle()))
                        .size(540, 50)
                        .colspan(2).left().padTop(5);
                attachDescLabel.setFontScale(0.7f);
                attachDescLabel.setWrap(true);
                attachDescLabel.setAlignment(Align.topLeft);
            }

            info.add(titleTable).expandX().fillX().height(180).padRight(20);

            table.add(info).expandX().fillX().height(230);
            table.row();
        }

        {
            // 下级属性
            Table nextLevel = new Table();
            Drawable frameBg = skin.newDrawable("frame_bg1");
            UiUtils.fixDrawable(frameBg);
            nextLevel.setBackground(frameBg);

            Label nextLevelTip = new Label(GameUtil.localize("text_next_level"), fonts.getLabelStyle());
            nextLevel.add(nextLevelTip).pad(5);
            nextLevelTip.setFontScale(0.8f);
            nextLevelTip.setAlignment(Align.center);
            nextLevelTip.setColor(Color.valueOf("ffcb21"));
            nextLevel.row();
            nextLevel.add(nextLevelLabel = new Label("",fonts.getLabelStyle())).size(590, 60);
            nextLevelLabel.setWrap(true);
            nextLevelLabel.setFontScale(0.7f);
            nextLevelLabel.setAlignment(Align.center);

            table.add(nextLevel).expandX().fillX().height(130).padTop(20);
            table.row();
        }
        {
            table.add(upgradeButton = new UpgradeButton()).center().padTop(25);
            upgradeButton.setTitle(GameUtil.localize("text_levelup"));
            upgradeButton.setIcon(skin.getDrawable("longzu"));
            // The listener field is declared further down, but field initializers run before the
            // constructor body, so it already exists when buildLayout adds it.
            upgradeButton.addListener(upgradeClickListener);
        }

        setContent(table, 90, 40, 10, 40);
        resetButtons();
        setMinSize(700, 500);
        setMessage(GameUtil.localize("text_orb_info"));
    }

    public void setOrb(LevelUpEntry orb){
        PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
        currentOrb = orb;
        nameLabel.setText(GameUtil.localize(orb.name));
        // The level shown and the effect text both use the current progress value; the next-level
        // panel uses that value plus one.
        levelLabel.setText(GameUtil.formatText("tip_lv", orb.progress.getValue()));
        effectLabel.setText(DescriptionFormatter.getOrbDesc(orb, orb.progress.getValue()));
        attachDescLabel.setText(DescriptionFormatter.getOrbAttachDesc(orb));

        // At max level the next-level panel shows the localized max text instead of asking
        // DescriptionFormatter for level plus one.
        if (orb.isMaxLevel()){
            nextLevelLabel.setText(GameUtil.localize("text_max"));
        }else{
            nextLevelLabel.setText(DescriptionFormatter.getOrbDesc(orb, orb.progress.getValue() + 1));
        }

        Animation animation = getOrbAnimation(orb);
        orbImage.getDrawable().setAnimation(animation);

        final int cost;

        if (orb.isMaxLevel()){
            upgradeButton.setCoinText(GameUtil.localize("text_max"));
            upgradeButton.setDisabled(true);
        }else{
            cost = orb.currentLevelupCost();
            // The int cost is widened to long for the comparison with the balance. For example, a
            // cost of 1500 disables the button against 1200 longzhu but enables it against 1500,
            // since the test is greater-or-equal.
            long currency = player.playerData.getLongzhu();
            upgradeButton.setCoinText(GameUtil.formatNumberShort(cost));

            if (currency >= cost) {
                upgradeButton.setDisabled(false);
            } else {
                upgradeButton.setDisabled(true);
            }
        }
    }

    ClickListener upgradeClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            // Checks the disabled flag that setOrb set, so a click on a button disabled for lack
            // of funds or for max level does nothing.
            if(actor == upgradeButton && !upgradeButton.isDisabled()){
                final PlayerProfile player = ServiceLocator.get().getInstance(PlayerProfile.class);
                final int cost;

                // Max level is checked again against the entry itself, not only through the button
                // state.
                if (currentOrb.isMaxLevel()){
                    return;
                }

                // The cost is read fresh from the entry rather than reused from setOrb.
                cost = currentOrb.currentLevelupCost();

                // The longzhu cost is paid under sink 3, then the owned orb is raised; upgrading stops
                // if either fails.
                if(!player.playerData.spendLongzhu(cost, 3) || !player.playerData.upgradeOrb(currentOrb.id)){
                    return;
                }

                // The level stored in player data, not a local increment, becomes the entry's
                // progress, so the labels follow what upgradeOrb recorded.
                currentOrb.progress.setValue(player.playerData.getOrbLevel(currentOrb.id));
                popups.getApp().getToaster().showMessage(GameUtil.formatText("tip_upgrade_orb_success", GameUtil.localize(currentOrb.name)), Color.YELLOW);

                // Both posts happen only after a successful spend and upgrade.
                ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                ServiceLocator.get().getInstance(EventBus.class).post(1041, currentOrb.id);
                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_upgrade_artifact.mp3");
                // Rebuilds the labels and the button for the new level; with the reduced balance
                // the button may now be disabled even if the orb is below max.
                setOrb(currentOrb);
            }
        }
    };

    /**
     * The same per-sprite cache as in the info dialog: the first lookup of a name wraps the
     * SpriteAnimations frames in a new Animation at 0.10 seconds per frame in LOOP mode. Six
     * frames, for example, loop every 0.6 seconds. Later lookups return the stored object.
     */
    public Animation getOrbAnimation(LevelUpEntry orb) {
        Animation animation = animations.get(orb.spriteName);
        if (animation == null) {
            SpriteAnimations animations = ServiceLocator.get().getInstance(SpriteAnimations.class);
            Animation orbAni = animations.getAnimationByName(orb.spriteName);
            animation = new Animation<>(0.10f, orbAni.getKeyFrames());
            animation.setPlayMode(Animation.PlayMode.LOOP);
            this.animations.put(orb.spriteName, animation);
        }
        return animation;
    }
}
