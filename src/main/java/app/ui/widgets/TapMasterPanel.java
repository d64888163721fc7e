/*
 * Achievement row that shows one RewardInfo, kept as the table's user object, against the player's
 * StepProgress. It shows an icon, a title, five step stars, a description, a value/target bar and
 * a claim button with the next reward. setData must bind the info before any click, because
 * refresh and the click listener both read it back. One listener serves both the panel and the
 * claim button. When the button is enabled and visible and the progress is complete, it grants
 * regular or pink diamonds by category, advances the step, plays the diamond effect and refreshes.
 */
package app.ui.widgets;

import app.artifact.StepProgress;
import app.assets.FontAssets;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import di.EventBus;
import di.ServiceLocator;
import app.data.sprite.AnimationLibrary;
import app.data.table.RewardTable;
import game.skill.GameUtil;
import app.ui.grid.GridGroup;
import app.util.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import ui.touch.Touchable2;

/**
 * 成就面板。
 */
public class TapMasterPanel extends Table implements Touchable2 {
    Image icon;
    Label titleLabel;
    Label progressLabel;
    Label descLabel;
    ProgressBar progressBar;
    GridGroup starBar;
    /**
     * The claim button gates the whole row: the shared listener checks its disabled and visible
     * state even for clicks on the panel itself.
     */
    TapMasterPanel.ClaimButton claimButton;
    /**
     * A single instance is attached to both the panel and the claim button, so a tap anywhere on
     * the row can claim.
     */
    ClickListener tapListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (!claimButton.isDisabled() && claimButton.isVisible()) {
                RewardTable.RewardInfo info = (RewardTable.RewardInfo) getUserObject();
                PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
                // The achievement is looked up by the info's type, so the info must come from the
                // same table as the player's achievement data.
                StepProgress progress = profile.playerData.getAchievement(info.type);
                if (progress.isComplete()) {
                    // The reward for the current step is read before step is advanced below.
                    int delta = progress.getReward();
                    // Category 1 pays regular diamonds and every other category pays pink
                    // diamonds, the same split refresh uses for the button icon.
                    if (info.category == 1) {
                        // If the cap check refuses, nothing is granted and the step stays, but
                        // event 1007 is still posted below.
                        if (profile.playerData.canAddDiamond(delta)) {
                            profile.playerData.addDiamondSrc(delta, 2);
                            // Advancing the step moves the achievement to its next tier; refresh
                            // then shows the new target, stars and reward.
                            progress.step++;
                            AnimationLibrary.AnimationDefinition anim = profile.spriteRes.findAnimation("diamond_light");
                            SpriteAnimations animations = ServiceLocator.instance().getInstance(SpriteAnimations.class);
                            Animation<TextureRegion> animation = animations.buildAnimation(anim);
                            GameScreen gameScreen = ServiceLocator.instance().getInstance(GameScreen.class);
                            gameScreen.owner.getOverlay().showLabelAnimation(animation, delta);
                            ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                            refresh();
                        }
                    } else if (profile.playerData.canAddPinkDiamond(delta)) {
                        profile.playerData.addPinkDiamond(delta, 6);
                        progress.step++;
                        AnimationLibrary.AnimationDefinition anim = profile.spriteRes.findAnimation("diamondp_light");
                        SpriteAnimations animations = ServiceLocator.instance().getInstance(SpriteAnimations.class);
                        Animation<TextureRegion> animation = animations.buildAnimation(anim);
                        GameScreen gameScreen = ServiceLocator.instance().getInstance(GameScreen.class);
                        gameScreen.owner.getOverlay().showLabelAnimation(animation, delta);
                        ServiceLocator.instance().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                        refresh();
                    }

                    // Posted whenever the progress was complete, whichever branch ran and whether
                    // or not the grant succeeded.
                    ServiceLocator.instance().getInstance(EventBus.class).post(1007, null);
                }
            }
        }
    };

    public TapMasterPanel() {
        FontAssets fa = ServiceLocator.instance().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();
        Drawable bg = skin.newDrawable("skill_info_bg");
        UiUtils.prepare(bg);
        this.setBackground(bg);
        // The icon sits in the first of three columns; the content table and the claim button
        // follow it.
        this.add(this.icon = new Image(skin.getDrawable("sk_icon1"))).size(80.0F).pad(6.0F).padLeft(20.0F);
        Table contentTable = new Table();
        Table topRow = new Table();
        topRow.add(this.titleLabel = new Label("Tap master", fa.getLabelStyle())).padRight(10.0F);
        this.titleLabel.setFontScale(0.8F);
        this.titleLabel.setColor(Color.YELLOW);
        // The stars are built here only as five placeholders; refresh later picks full or empty
        // art for each one.
        this.starBar = new GridGroup(1, 5, true);

        for (int i = 0; i < 5; ++i) {
            this.starBar.addActor(new Image(skin.getDrawable("star_full"), Scaling.fit));
        }

        topRow.add(this.starBar).size(120.0F, 16.0F).expandX().right();
        contentTable.add(topRow).expandX().fillX().colspan(3);
        contentTable.row();
        contentTable.add(this.descLabel = new Label("Tap the screen 100 times", fa.getLabelStyle())).colspan(3).expandX().fillX().height(25.0F).padTop(5.0F);
        this.descLabel.setFontScale(0.6F);
        this.descLabel.setAlignment(10);
        contentTable.row();
        contentTable.add(new Image(skin.getDrawable("pleft"), Scaling.fit)).width(8.0F);
        // stack layers the value label over the bar so the numbers read on top of the fill.
        contentTable.stack(
                this.progressBar = GameUtil.createProgressBar("spbar_bg", "spbar_fg"),
                this.progressLabel = new Label("100/100", new Label.LabelStyle(fa.getSysFontSmall(), Color.WHITE))
        ).expandX().fillX().pad(0.0F, 4.0F, 0.0F, 4.0F);
        this.progressBar.setValue(50.0F);
        this.progressLabel.setAlignment(1);
        this.progressLabel.setFontScale(0.8F);
        // Both drawables get a 10 minimum height so the bar's thickness does not depend on the
        // texture size.
        this.progressBar.getStyle().background.setMinHeight(10.0F);
        this.progressBar.getStyle().knobBefore.setMinHeight(10.0F);
        contentTable.add(new Image(skin.getDrawable("pright"), Scaling.fit)).width(8.0F);
        this.add(contentTable).expand().fill().pad(0.0F, 10.0F, 0.0F, 10.0F);
        this.add(this.claimButton = new ClaimButton()).size(120.0F, 70.0F).padRight(10.0F).padLeft(10.0F);
        this.claimButton.addListener(this.tapListener);
        this.addListener(this.tapListener);
    }

    /**
     * 绑定数据并刷新。
     *
     * @param info 展示的任务
     */
    public void setData(RewardTable.RewardInfo info) {
        // The info is stored on the actor itself because the shared click listener has no other
        // reference to it.
        this.setUserObject(info);
        this.refresh();
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.getBounds((Actor) this);
    }

    /**
     * 用当前玩家成就数据刷新文字与按钮状态。
     */
    public void refresh() {
        // The cast fails with a null pointer on the field access below if setData has not been
        // called.
        RewardTable.RewardInfo info = (RewardTable.RewardInfo) this.getUserObject();
        PlayerProfile profile = ServiceLocator.instance().getInstance(PlayerProfile.class);
        FontAssets fa = ServiceLocator.instance().getInstance(FontAssets.class);
        Skin skin = fa.getSkin();
        this.icon.setDrawable(skin.getDrawable(info.icon));
        this.titleLabel.setText(GameUtil.getText(info.name));
        this.claimButton.setIcon(skin.getDrawable(info.category == 1 ? "diamond" : "diamond_pink"));
        StepProgress sp = profile.playerData.getAchievement(info.type);
        long value = sp.getValue();
        long targetValue = sp.getTargetValue();
        // The description key is formatted with the target value, so one key can serve every tier.
        this.descLabel.setText(GameUtil.formatText(info.desc, targetValue));
        this.progressLabel.setText(value + "/" + targetValue);
        // Gives a percentage of the bar: value 40 against target 100 sets 40.
        this.progressBar.setValue(100.0F * (float) value / (float) targetValue);
        Array<Actor> children = this.starBar.getChildren();

        for (int i = 0; i < children.size; ++i) {
            Image img = (Image) children.get(i);
            // Star i is full when i is below step, so step 2 lights the first two of the five.
            img.setDrawable(skin.getDrawable(i < sp.step ? "star_full" : "star_empty"));
        }

        // The index is clamped to the last reward: with three rewards and step 5 the label shows
        // stepRewards[2].
        this.claimButton.setText("x" + sp.stepRewards[Math.min(sp.stepRewards.length - 1, sp.step)]);
        // A hidden actor still keeps its cell size in a Table. The cell therefore shrinks to 20 by
        // 0 to free the 120-wide column, and invalidateHierarchy lets parents lay out again.
        // Nothing here makes the button visible again.
        if (sp.isFinalStep()) {
            this.claimButton.setVisible(false);
            Cell<?> cell = this.getCell(this.claimButton);
            cell.size(20.0F, 0.0F);
            this.invalidateHierarchy();
        } else {
            // The button enables only once the value reaches the target.
            this.claimButton.setDisabled(value < targetValue);
        }
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }

    /**
     * 领取按钮，根据可领取状态切换背景。
     */
    private class ClaimButton extends Table {
        /**
         * Both backgrounds are prepared once and then swapped by setDisabled, not rebuilt.
         */
        Drawable enabledBackground;
        Drawable disabledBackground;
        Image diamondIcon;
        Label amountLabel;
        Label claimLabel;
        boolean disabled;

        public ClaimButton() {
            FontAssets fa = ServiceLocator.instance().getInstance(FontAssets.class);
            Skin skin = fa.getSkin();
            Drawable bg = skin.newDrawable("btn_bg_green");
            UiUtils.prepare(bg);
            this.enabledBackground = bg;
            bg = skin.newDrawable("btn_bg_gray");
            UiUtils.prepare(bg);
            this.disabledBackground = bg;
            this.setBackground(this.enabledBackground);
            this.add(this.diamondIcon = new Image(skin.getDrawable("diamond"), Scaling.fit)).size(20.0F);
            this.add(this.amountLabel = new Label("150K", fa.getLabelStyle())).padLeft(10.0F);
            this.amountLabel.setFontScale(0.7F);
            this.row();
            this.add(this.claimLabel = new Label(GameUtil.getText("text_claim"), fa.getLabelStyle())).colspan(2).center();
            this.claimLabel.setFontScale(0.8F);
            // A Group ignores scale when drawing unless transform is on, so the press effect below
            // depends on this.
            this.setTransform(true);
            this.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (ClaimButton.this.disabled) {
                        // The touch is consumed without calling super, so this listener records no
                        // press or click and the button does not shrink.
                        return true;
                    } else {
                        // Scaling about the center makes the 0.9 press shrink evenly toward the
                        // middle.
                        ClaimButton.this.setOrigin(ClaimButton.this.getWidth() / 2.0F, ClaimButton.this.getHeight() / 2.0F);
                        ClaimButton.this.setScale(0.9F);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Scale is reset on every release, including when the touch ends outside the
                    // button.
                    ClaimButton.this.setScale(1.0F);
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            UiUtils.getBounds(this);
        }

        public void setIcon(Drawable drawable) {
            this.diamondIcon.setDrawable(drawable);
        }

        public boolean isDisabled() {
            return this.disabled;
        }

        public void setText(String text) {
            this.amountLabel.setText(text);
        }

        public void setDisabled(boolean v) {
            // Only a real change swaps the background, so repeated calls from refresh cost
            // nothing.
            if (this.disabled != v) {
                this.disabled = v;
                this.setBackground(v ? this.disabledBackground : this.enabledBackground);
            }
        }
    }
}
