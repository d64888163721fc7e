/*
 * Drives the super orb button, a looping spine animation drawn inside a table. Its gesture
 * listener shrinks the button while pressed, handles taps through onTap and starts a charge on
 * long press. While charging, act() grows a charge amount each frame and posts it to the game
 * screen's event bus. beginCharge and endCharge bracket each charge: they switch the animation
 * between "charge" and "idle" and post a bus event at each edge, and the charging flag makes
 * repeated calls do nothing. When shaded is set, draw renders the whole button through the gray
 * shader.
 */
package app.ui.widgets;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import app.artifact.SuperOrbResolver;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.graphics.Shaders;
import app.ui.dialog.MainDialog;
import app.util.SecureInt;
import app.util.UiUtils;
import di.EventBus;
import di.ServiceLocator;
import game.skill.GameUtil;
import ui.touch.Touchable2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class SuperOrbButton extends Table implements Touchable2 {
    EffectActor effect;
    boolean shaded;
    boolean charging;
    float chargeSeconds;
    long chargeAmount;
    MainDialog dialog;

    public SuperOrbButton(MainDialog dialog) {
        this.dialog = dialog;
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.current().getInstance(FontAssets.class);
        this.setBackground(fontAssets.getSkin().getDrawable("orb_skill_bg"));

        HeroRepository heroRepository = ServiceLocator.current().getInstance(HeroRepository.class);
        AnimationStateData animationSetup = heroRepository.getSkeleton("super_ball");
        AnimationState petAnimationData = new AnimationState(animationSetup);
        petAnimationData.setAnimation(0, "idle", true);

        // The skeleton and its animation state come from the same "super_ball" setup and start on
        // the looping idle animation.
        effect = new EffectActor(fontAssets.batchPool, new Skeleton(animationSetup.getSkeletonData()), petAnimationData);

        add(effect).expand().center();
        UiUtils.register(this);

        addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                PlayerProfile playerProfile = ServiceLocator.current().getInstance(PlayerProfile.class);
                // A charge starts only when the local-time check is false and dragon power is
                // non-zero. Otherwise the long press is reported as unhandled.
                if (!playerProfile.playerData.isLocalTimeZero()) {
                    if (playerProfile.playerData.getDragonPower() != 0) {
                        beginCharge();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onTap();
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SuperOrbButton.this.setTransform(true);
                // Each new press ends any running charge, so a charge from an earlier gesture
                // never carries over.
                endCharge();
                // Scaling to 0.9 about the center needs transform switched on, because a Table
                // with transform off ignores its scale when drawing. touchUp switches it off
                // again.
                setOrigin(getWidth() / 2f, getHeight() / 2f);
                setScale(0.9f);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1f);
                SuperOrbButton.this.setTransform(false);
                // Ending the charge on release means a charge lasts only while the finger stays
                // down after the long press.
                endCharge();
            }
        });
    }

    private void beginCharge() {
        // This guard stops a second long press from restarting an active charge, which would
        // otherwise zero the resolver's forge quantity again.
        if (charging) return;

        charging = true;
        chargeSeconds = 0;
        chargeAmount = 1;
        effect.getScene().setAnimation(0, "charge", true);
        ServiceLocator.current().getInstance(SuperOrbResolver.class).forgeQuantity.setValue(0L);
        ServiceLocator.current().getInstance(EventBus.class).post(1047, null);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (charging) {
            // the amount grows exponentially with the hold time, capped at 30 seconds
            chargeSeconds = Math.min(30f, chargeSeconds + delta);
            // Example: after 2 s the amount is 1.7^2 ≈ 2.89, truncated to 2. Below about 1.31 s it
            // stays 1, and at the 30 s cap it stops near 8.2 million.
            chargeAmount = Math.max(1, (long) Math.pow(1.7f, chargeSeconds));
            MessageEvent msg = MessageEvent.create(57);
            msg.arg1 = chargeAmount;
            // A message is posted and the dragon buttons are refreshed on every frame while
            // charging, not only when the amount changes.
            dialog.getPopups().getApp().getGameScreen().eventBus.post(msg);
            dialog.refreshDragonButtons();
        }
    }

    @Override
    public Rectangle getHitBounds() {
        return UiUtils.hitBounds(this);
    }

    protected void onTap() {
        // The unlock price is 500 diamonds, recorded under diamond sink 12; a successful unlock
        // raises the super orb power from 0 to 1.
        final SecureInt cost = new SecureInt(500);

        final PlayerProfile profile = ServiceLocator.current().getInstance(PlayerProfile.class);
        ServiceLocator.current().getInstance(SoundPlayer2.class).playClick();

        // When the local-time check holds, a tap offers the unlock instead of opening the super
        // orb dialog. The diamonds are spent inside the Runnable given to the alert, not at tap
        // time.
        if (profile.playerData.isLocalTimeZero()) {
            dialog.getPopups().showAlert(GameUtil.formatText("tip_unlock_super_dragonball", cost.getValue()), new Runnable() {
                @Override
                public void run() {
                    // If spendDiamond returns false, nothing is unlocked and the shortage popup is
                    // shown instead.
                    if (profile.playerData.spendDiamond(cost.getValue(), 12)) {
                        dialog.stopDragonAnimation();
                        dialog.refreshAll();

                        profile.playerData.addDragonPower(1L);
                        ServiceLocator.current().getInstance(EventBus.class).post(1016, null);
                        ServiceLocator.current().getInstance(EventBus.class).post(1007, null);
                        ServiceLocator.current().getInstance(SoundPlayer2.class).playSfx("sfx_unlock_super_orb.mp3");
                    } else {
                        dialog.getPopups().showDiamondShortage();
                    }
                }
            });
        } else {
            dialog.getPopups().showSuperOrbDialog();
        }
    }

    public void endCharge() {
        if (charging) {
            // Clearing the flag first means a second call posts no further end event.
            charging = false;
            effect.getScene().setAnimation(0, "idle", true);
            ServiceLocator.current().getInstance(EventBus.class).post(1048, null);
        }
    }

    @Override
    public boolean onTouch(InputEvent event, int pointer) {
        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The gray shader is set only around this button's own drawing, and passing null
        // afterwards returns the batch to its default shader.
        if (shaded) {
            batch.setShader(Shaders.grayShader);
            super.draw(batch, parentAlpha);
            batch.setShader(null);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public void setShaded(boolean shaded) {
        this.shaded = shaded;
    }

}
