/*
 * Creates each overlay actor on first request, keeps that one instance in a field and reuses it on
 * every later show. Showing attaches the actor to the stage manager's layer by default, and most
 * show methods call remove() first so the actor leaves any parent it had before being added again;
 * hiding only detaches it. Several show and hide paths post event 1033 through the EventBus from
 * the ServiceLocator, while the focus, ripple and text paths post their own codes. All the text
 * overloads funnel into showLabel.
 */
package app.assets;

import app.data.table.PetTable2;
import app.data.table.SkillTable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import di.EventBus;
import di.ServiceLocator;

public class OverlayManager {

    /**
     * Supplies the stage manager whose layer is the default target for overlays, and the login
     * state checked by showLabel.
     */
    game.main.GameApp context;

    public app.reincarnation.TimeTravelOverlay animatorActor;
    public app.reincarnation.GamepadLayer flashActor;
    public app.screens.SceneFade markerActor;
    public app.reincarnation.PrestigeEffect2 tintActor;
    public app.reincarnation.CreditsPanel shadeActor;
    public app.reincarnation.EggHatchPanel resultPanel;
    public app.reincarnation.RewardDialog pulseActor;
    public app.reincarnation.PrestigeEffect secondaryEffect;

    public app.reincarnation.TutorialHand frameActor;
    public app.reincarnation.PromotionEffectPanel toastActor;
    public app.reincarnation.LitGroup glowActor;
    public app.reincarnation.SpeechBubble rippleActor;
    public app.reincarnation.FocusNavigator focusOverlay;
    public app.reincarnation.StoryDialog shakeActor;
    public app.reincarnation.LoadingOverlay dialogActor;
    public app.reincarnation.ToastGroup textActor;
    public app.reincarnation.ReincarnationPanel bannerActor;
    private app.ui.FlyEffects flyEffects;

    public OverlayManager(game.main.GameApp context) {
        this.context = context;
    }

    public game.main.GameApp getContext() {
        return context;
    }

    /**
     * Does nothing while the overlay is still animating, so repeated calls during a transition
     * neither restart it nor add it again; otherwise it starts in the given direction and stops
     * the home music and the music.
     */
    public void showAnimation(boolean forward) {
        if (animatorActor == null) {
            animatorActor = new app.reincarnation.TimeTravelOverlay(this);
        }
        if (!animatorActor.isAnimating()) {
            animatorActor.show(forward);
            context.getStageManager().getLayer().addActor(animatorActor);

            SoundPlayer2 sound = ServiceLocator.get().getInstance(SoundPlayer2.class);
            sound.stopHomeMusic();
            sound.stopMusic();
        }
    }

    /**
     * Hide methods only detach the cached actor; the instance stays in its field and is reused by
     * the next show.
     */
    public void hideGlow() {
        if (glowActor != null) {
            glowActor.remove();
        }
    }

    public void hideShade() {
        if (shadeActor != null) {
            shadeActor.remove();
        }

        // Posted even when no shade was ever created, unlike hideFlash and hideDialog, which post
        // only after removing an existing actor.
        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void hideToast() {
        if (toastActor != null) {
            toastActor.remove();
        }
    }

    public void hideFlash() {
        if (flashActor != null) {
            flashActor.remove();

            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }

    public void hideFrame() {
        if (frameActor != null) {
            frameActor.remove();
        }
    }

    public void hideDialog() {
        if (dialogActor != null) {
            dialogActor.remove();
            ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        }
    }

    public void hidePulse() {
        if (pulseActor != null) {
            pulseActor.remove();
        }
    }

    public void hideSecondary() {
        if (secondaryEffect != null) {
            secondaryEffect.remove();
        }
    }

    public void hideTint() {
        if (tintActor != null) {
            tintActor.remove();
        }
    }

    /**
     * The actor is detached before it is stopped; stopping the three music tracks and posting the
     * event happen even if no animator exists.
     */
    public void hideAnimator() {
        if (animatorActor != null) {
            animatorActor.remove();
            animatorActor.stop();
        }

        SoundPlayer2 sound = ServiceLocator.get().getInstance(SoundPlayer2.class);
        sound.stopBossMusic();
        sound.stopMusic();
        sound.stopHomeMusic();

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    /**
     * True only when the frame exists, is visible and is attached; an attached frame made
     * invisible counts as not shown.
     */
    public boolean isFrameShown() {
        return (frameActor != null && frameActor.isVisible() && frameActor.hasParent());
    }

    /**
     * Unlike isFrameShown, visibility is not checked: any attached dialog counts as shown.
     */
    public boolean isDialogShown() {
        return (dialogActor != null && dialogActor.hasParent());
    }

    public void hideMarker() {
        if (markerActor != null) {
            markerActor.remove();
        }
    }

    /**
     * Detaching first means a shade that is already on the layer ends up there once, not twice.
     */
    public void showShade() {
        if (shadeActor == null) {
            shadeActor = new app.reincarnation.CreditsPanel(this);
        }
        shadeActor.remove();
        context.getStageManager().getLayer().addActor(shadeActor);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    /**
     * No remove() here: play starts and the actor is added directly, as in showSecondary and
     * showTint.
     */
    public void showToast() {
        if (toastActor == null) {
            toastActor = new app.reincarnation.PromotionEffectPanel(this);
        }
        toastActor.play();
        context.getStageManager().getLayer().addActor(toastActor);
    }

    public void showFlash() {
        if (flashActor == null) {
            flashActor = new app.reincarnation.GamepadLayer(this);
        }
        flashActor.remove();
        context.getStageManager().getLayer().addActor(flashActor);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void showDialog() {
        if (dialogActor == null) {
            dialogActor = new app.reincarnation.LoadingOverlay(this);
        }
        dialogActor.remove();
        context.getStageManager().getLayer().addActor(dialogActor);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    public void showSecondary() {
        if (secondaryEffect == null) {
            secondaryEffect = new app.reincarnation.PrestigeEffect(this);
        }

        secondaryEffect.playEffects();
        context.getStageManager().getLayer().addActor(secondaryEffect);
    }

    /**
     * show() runs before the panel is detached and re-attached, and the cached panel is returned
     * so the caller can configure it further.
     */
    public app.reincarnation.ReincarnationPanel showBanner() {
        if (bannerActor == null) {
            bannerActor = new app.reincarnation.ReincarnationPanel(this);
        }
        bannerActor.show();
        bannerActor.remove();
        context.getStageManager().getLayer().addActor(bannerActor);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);

        return bannerActor;
    }

    /**
     * The panel is attached before show(pet) runs; afterwards the tutorial frame is hidden when
     * BitFlags.isCurrent(2) holds.
     */
    public void showResult(PetTable2.PetInfo pet) {
        if (resultPanel == null) {
            resultPanel = new app.reincarnation.EggHatchPanel(this);
        }
        resultPanel.remove();
        context.getStageManager().getLayer().addActor(resultPanel);

        resultPanel.show(pet);

        if (BitFlags.isCurrent(2)) {
            hideFrame();
        }

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
    }

    /**
     * Red-tinted variant of showLabel, so like the others it shows nothing before login has
     * started.
     */
    public void showText(String text) {
        showLabel(text, Color.RED);
    }

    public void showTint(boolean flag) {
        if (tintActor == null) {
            tintActor = new app.reincarnation.PrestigeEffect2(this);
        }
        tintActor.play(flag);
        context.getStageManager().getLayer().addActor(tintActor);
    }

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public app.ui.FlyEffects getFlyEffects() {
        if (flyEffects == null) {
            flyEffects = new app.ui.FlyEffects(this);
        }
        return flyEffects;
    }

    /**
     * Shares its field with showFocusOn, so both work on one FocusNavigator.
     */
    public app.reincarnation.FocusNavigator getFocusOverlay() {
        if (focusOverlay == null) {
            focusOverlay = new app.reincarnation.FocusNavigator(this);
        }
        return focusOverlay;
    }

    /**
     * Draws nothing itself; it only posts the text on the EventBus under code 1031 for whichever
     * subscriber handles it.
     */
    public void sendText(String text) {
        ServiceLocator.get().getInstance(EventBus.class).post(1031, text);
    }

    /**
     * Messages are dropped without effect when login has not started; otherwise the single
     * ToastGroup is reused, detached, given the new message and re-attached.
     */
    public void showLabel(String text, Color tint) {
        if (context.isLoginStarted()) {
            if (textActor == null) {
                textActor = new app.reincarnation.ToastGroup();
            }
            textActor.remove();
            textActor.showMessage(text, tint);
            context.getStageManager().getLayer().addActor(textActor);
        }
    }

    /**
     * showMessage and show are plain aliases for showLabel, defaulting to white when no tint is
     * given.
     */
    public void showMessage(String text) {
        showLabel(text, Color.WHITE);
    }

    public void showMessage(String text, Color tint) {
        showLabel(text, tint);
    }

    public void show(String text) {
        showLabel(text, Color.WHITE);
    }

    public void show(String text, Color tint) {
        showLabel(text, tint);
    }

    /**
     * Unlike showLabel, this path skips the login check, so rewards show even before login.
     */
    public void showLabelAnimation(Animation animation, int index) {
        if (textActor == null) {
            textActor = new app.reincarnation.ToastGroup();
        }
        textActor.remove();
        textActor.showReward(animation, index);
        context.getStageManager().getLayer().addActor(textActor);
    }

    /**
     * Unpacks the rectangle's corner and size into the float overload.
     */
    public app.reincarnation.TutorialHand showFrame(Rectangle bound, boolean flag) {
        return showFrame(bound.x, bound.y, bound.width, bound.height, flag);
    }

    public app.reincarnation.TutorialHand showFrame(float targetX, float targetY, float width, float height, boolean pressing) {
        return showFrame(targetX, targetY, width, height, pressing, null);
    }

    /**
     * The hit area is the given rectangle and the hand sits at its centre; e.g. x=100, y=40,
     * width=80, height=20 puts the hand at (140, 50). The hint is cleared on each call, and a null
     * layer falls back to the stage manager's layer.
     */
    public app.reincarnation.TutorialHand showFrame(float targetX, float targetY, float width, float height, boolean pressing, scene.ActorLayer layer) {
        if (frameActor == null) {
            frameActor = new app.reincarnation.TutorialHand();
        }

        // Detaching only when attached lets the same actor move to a different layer on the next
        // call.
        if (frameActor.hasParent()) {
            frameActor.remove();
        }

        frameActor.setHitArea(targetX, targetY, width, height);

        frameActor.moveHand(targetX + (width / 2), targetY + (height / 2), pressing);
        frameActor.setHint("");

        if (layer == null) {
            layer = context.getStageManager().getLayer();
        }
        layer.addActor(frameActor);

        return frameActor;
    }

    /**
     * The marker is attached to the given layer only when selectLevel accepts the world; when it
     * returns false nothing is added and an existing attachment is left in place.
     */
    public void showMarker(scene.ActorLayer layer, int world) {
        if (markerActor == null) {
            markerActor = new app.screens.SceneFade(this);
        }
        if (markerActor.selectLevel(world)) {
            layer.addActor(markerActor);
        }
    }

    /**
     * Targets the first TouchMarker met from the end of the layer's actor list, cast to Group,
     * passing hintTime on as the interval; if no TouchMarker is present nothing is shown.
     */
    public void showFocus(float hintTime, Actor toCheck) {
        Array<Actor> list = context.getStageManager().getLayer().getActors();
        // search from the topmost actor down
        for (int i = list.size - 1; i >= 0; i--) {
            Actor e = list.get(i);
            if (e instanceof ui.touch.TouchMarker) {
                showFocusOn((Group) e, toCheck, hintTime);
                break;
            }
        }
    }

    /**
     * Besides attaching the overlay, this gives it keyboard focus on the layer so key input goes
     * to it, then posts event 1035.
     */
    public void showFocusOn(Group parent, Actor toCheck, float interval) {
        if (focusOverlay == null) {
            focusOverlay = new app.reincarnation.FocusNavigator(this);
        }
        focusOverlay.remove();
        focusOverlay.moveTo(parent, toCheck, interval);
        context.getStageManager().getLayer().addActor(focusOverlay);

        context.getStageManager().getLayer().setKeyboardFocus(focusOverlay);

        ServiceLocator.get().getInstance(EventBus.class).post(1035, null);
    }

    public void showGlow(float targetX, float targetY, float radius) {
        if (glowActor == null) {
            glowActor = new app.reincarnation.LitGroup(this);
        }
        glowActor.remove();
        glowActor.setLightPosition(targetX, targetY, radius);
        context.getStageManager().getLayer().addActor(glowActor);
    }

    /**
     * The arguments go straight to RewardDialog.showReward after the reused actor is detached.
     */
    public void showPulse(SkillTable.SkillEntry skill, float effectDuration, float startScale, float endScale) {
        if (pulseActor == null) {
            pulseActor = new app.reincarnation.RewardDialog(this);
        }
        pulseActor.remove();
        pulseActor.showReward(skill, effectDuration, startScale, endScale);
        context.getStageManager().getLayer().addActor(pulseActor);
    }

    /**
     * The bubble attaches itself: the layer is handed to its show method instead of being added
     * here. onDismiss is passed both through setOnFinish and as an argument to show, and two
     * events, 1033 and 1036, are posted.
     */
    public void showRipple(int messageId, float minWidth, Vector2 leftPad, Vector2 rightPad, Runnable onDismiss) {
        if (rippleActor == null) {
            rippleActor = new app.reincarnation.SpeechBubble(this);
        }

        rippleActor.setLeftAnchor(leftPad);
        rippleActor.setRightAnchor(rightPad);
        rippleActor.setOnFinish(onDismiss);

        rippleActor.show(context.getStageManager().getLayer(), messageId, onDismiss, minWidth);

        ServiceLocator.get().getInstance(EventBus.class).post(1033, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1036, null);
    }

    /**
     * As in showRipple, attaching is left to the dialog's show method; unlike it, no event is
     * posted.
     */
    public void showShake(int messageId, Runnable onDismiss) {
        if (shakeActor == null) {
            shakeActor = new app.reincarnation.StoryDialog(this);
        }
        shakeActor.show(context.getStageManager().getLayer(), messageId, onDismiss);
    }
}
