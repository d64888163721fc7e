/*
 * Shows a read-only orb card: an animated orb image, its localized name and a panel with its
 * unlock condition. setOrb fills the name and condition from a LevelUpEntry and swaps the image to
 * that orb's animation. getOrbAnimation builds that animation once per sprite name and keeps it in
 * a map for later calls. The dialog holds no reference to the entry, so setOrb has to be called
 * again for each orb shown.
 */
package app.ui.dialog;

import app.assets.FontAssets;
import app.assets.PopupManager;
import app.assets.SpriteAnimations;
import app.data.table.LevelUpTable.LevelUpEntry;
import app.ui.AnimatedImage;
import app.ui.AnimationDrawable;
import app.util.UiUtils;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

public class OrbInfoDialog extends BaseConfirmDialog {

    private Label nameLabel;
    private Label descLabel;
    private Label conditionLabel;

    private AnimatedImage orbImage;
    /**
     * Cache of looping animations keyed by sprite name; it lives as long as the dialog, so every
     * orb that has been shown once keeps its animation here.
     */
    private ObjectMap<String, Animation> animations = new ObjectMap<String, Animation>();

    public OrbInfoDialog(PopupManager host) {
        super(host.getSkin());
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
            // The orb_thunder animation only fills the image until setOrb replaces it.
            info.add(orbImage = new AnimatedImage(new AnimationDrawable(animations.getAnimationByName("orb_thunder")), Scaling.fit))
                    .pad(10, 20, 10, 20)
                    .size(90);

            Table titleTable = new Table();
            {
                titleTable.add(nameLabel = new Label("", fonts.getLabelStyle())).left();
                titleTable.row();
                titleTable.add(descLabel = new Label("?????",fonts.getLabelStyle()))
                        .size(460, 60)
                        .padTop(10);
                descLabel.setFontScale(0.7f);
                descLabel.setWrap(true);
                descLabel.setAlignment(Align.topLeft);
            }

            // The title column expands to take the width left over after the 90-wide image and its
            // padding, with 20 padding on its own right.
            info.add(titleTable).expandX().fillX().height(100).padRight(20);
            table.add(info).expandX().fillX().height(140);
            table.row();
        }

        {
            Table nextLevel = new Table();
            Drawable frameBg = skin.newDrawable("frame_bg1");
            UiUtils.fixDrawable(frameBg);
            nextLevel.setBackground(frameBg);

            // The yellow caption sits in a 90 square cell to the left of the 460 by 60 condition
            // text.
            Label conditionTip = new Label(GameUtil.localize("text_unlock_condition"), fonts.getLabelStyle());
            nextLevel.add(conditionTip).pad(10).size(90);
            conditionTip.setFontScale(0.8f);
            conditionTip.setAlignment(Align.center);
            conditionTip.setColor(Color.valueOf("ffcb21"));

            nextLevel.add(conditionLabel = new Label("",fonts.getLabelStyle())).size(460, 60);
            conditionLabel.setFontScale(0.8f);
            conditionLabel.setAlignment(Align.left);

            table.add(nextLevel).expandX().fillX().height(110).padTop(20);
        }

        setContent(table, 70, 40, 0, 40);
        resetButtons();
        setMinSize(700, 400);
        setMessage(GameUtil.localize("text_orb_info"));
    }

    ClickListener upgradeClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            event.getListenerActor();
        }
    };

    public void setOrb(LevelUpEntry orb){
        nameLabel.setText(GameUtil.localize(orb.name));
        // The condition text comes ready-made from DescriptionFormatter, while the name is a
        // localization key that is looked up here.
        conditionLabel.setText(DescriptionFormatter.getOrbUnlockDesc(orb));
        Animation animation = getOrbAnimation(orb);
        // Only the animation changes; the AnimationDrawable created in buildLayout is reused.
        orbImage.getDrawable().setAnimation(animation);
    }

    /**
     * The first request for a sprite name builds a new Animation from the SpriteAnimations frames
     * with 0.10 seconds per frame and LOOP mode, so the frame duration and play mode of the shared
     * animation are left as they were. For example, eight key frames loop every 0.8 seconds. Later
     * requests for the same name return the cached object.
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
