/*
 * Shows a dialog offering 20 diamonds and 5 of a second item for rating the game, driven by one
 * button that works in two phases. The first click opens the platform rating flow and disables the
 * button, and act then adds up frame time. Once more than 1.5 seconds have passed, act re-enables
 * the button as a claim button and hides the close button. A click in that claim phase closes the
 * dialog and grants the reward, unless the player data already marks it as rated.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import app.assets.FontAssets;
import app.assets.GameConfig;
import app.assets.PlayerProfile;
import app.assets.PopupManager;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.util.UiUtils;
import ui.touch.TouchTextButton;
import game.skill.GameUtil;
import di.EventBus;
import di.ServiceLocator;

public class RateRewardDialog extends BaseConfirmDialog {

    /**
     * Source of the skin in the constructor and of the app, whose platform, toaster and services
     * the listener uses.
     */
    PopupManager screen;
    TouchTextButton actionButton;
    /**
     * Seconds added up by act since the first click; reset to 0 when the rating starts and only
     * advanced while started is true.
     */
    float elapsed;
    /**
     * Set by the first click and never cleared, so every later click takes the claim branch of the
     * listener.
     */
    boolean started;
    /**
     * Guards the one-time switch in act, so the enable, text change and close-button hiding happen
     * once rather than on every frame.
     */
    boolean rewardReady;

    public RateRewardDialog(PopupManager manager) {
        super(manager.getSkin());
        this.screen = manager;
        buildUi();
    }

    private void buildUi() {
        var fonts = ServiceLocator.get().getInstance(FontAssets.class);
        var table = new Table();
        table.defaults().space(20).center();
        Color labelColor = Color.valueOf("59493f");
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        horizontalGroup.space(8);
        // The amounts in these labels are display text only; the amounts actually granted are
        // written separately in the click listener, so both must be changed together.
        var image1 = new Image(Assets.getDrawable("diamond"));
        horizontalGroup.addActor(image1);
        var label1 = new Label(" x 20", fonts.getLabelStyle());
        horizontalGroup.addActor(label1);
        label1.setColor(labelColor);
        table.add(horizontalGroup);
        table.row();
        var horizontalGroup2 = new HorizontalGroup();
        horizontalGroup2.space(8);
        var image2 = new Image(Assets.getDrawable("fragment_park"));
        horizontalGroup2.addActor(image2);
        var label2 = new Label(" x 5 ", fonts.getLabelStyle());
        horizontalGroup2.addActor(label2);
        label2.setColor(labelColor);
        table.add(horizontalGroup2);
        table.row();
        var buttonStyle = new TextButton.TextButtonStyle();
        var upDrawable  = Assets.newDrawable("btn_lv_up");
        UiUtils.fixDrawable(upDrawable);
        buttonStyle.up = upDrawable;
        var drawable = Assets.newDrawable("btn_bg_gray");
        UiUtils.fixDrawable(drawable);
        buttonStyle.disabled = drawable;
        buttonStyle.font = fonts.getMainFont();
        actionButton = new TouchTextButton(GameUtil.localize("text_rateme"), buttonStyle);
        table.add(actionButton).size(250, 60);
        actionButton.addListener(rateListener);
        setContent(table, 80.0f, 40.0f, 10.0f, 40f);
        resetButtons();
        // Closing with the back key is allowed only when the low-performance flag is set.
        setBackClosable(GameConfig.lowPerformance);
        setMinSize(400, 300);
        setMessage(GameUtil.localize("tip_rate_rewards"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (this.started) {
            elapsed += delta;
            // unlock the claim button a moment after the rating was opened
            if (elapsed > 1.5f && !rewardReady) {
                actionButton.setDisabled(false);
                rewardReady = true;
                actionButton.setText(GameUtil.localize("text_claim"));
                setCloseButtonVisible(false);
            }
        }
    }

    ClickListener rateListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // First click: enters the waiting phase, and the button stays disabled until act
            // unlocks it.
            if (!started) {
                started = true;
                elapsed = 0;
                actionButton.setDisabled(true);
                // Opens the store's rating page as the rating step starts.
                screen.getApp().getPlatform().rate();
            } else {
                // Clicks made during the wait reach this branch while the button is still disabled
                // and are ignored here.
                if (!actionButton.isDisabled()) {
                    // The dialog is hidden before the rated check, so it closes even when the
                    // reward was already claimed.
                    hide();
                    var profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    var data = profile.playerData;
                    // rated5 makes the grant one-time per player data: it is set before the
                    // amounts are added, and any later claim skips straight past.
                    if (!data.rated5) {
                        data.rated5 = true;
                        data.addDiamondSrc(20, 2);
                        profile.playerData.addItem(5002, 5);
                        var animRes = profile.spriteRes;
                        var animDefinition = animRes.findAnimation("diamond_light");
                        var anim = ServiceLocator.get().getInstance(SpriteAnimations.class).buildAnimation(animDefinition);
                        screen.getApp().getToaster().showLabelAnimation(anim, 20);
                        var anim2 = ServiceLocator.get().getInstance(SpriteAnimations.class).getAnimationByName("fragment_park");
                        screen.getApp().getToaster().showLabelAnimation(anim2, 5);
                        ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_diamond.mp3");
                        // notify listeners that currency amounts changed
                        ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                    }
                }
            }
        }
    };

}
