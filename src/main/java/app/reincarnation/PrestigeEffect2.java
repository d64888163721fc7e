/*
 * Plays a full-screen prestige animation and then applies the prestige reset while a flash covers
 * the screen. The constructor builds fixed layers once: a dark tint, a skeleton actor, two glow
 * images, six sparkle images and a coloured flash. Each call to play loads the current swordsman's
 * skeleton and schedules timed actions on those layers. The flash becomes fully opaque at 3.1
 * seconds, when a callback clears the effects, resets the swordsman and refreshes dialogs. After
 * the flash fades out, a second callback hands control back to the host to hide its tint, show a
 * success label and refresh.
 */
package app.reincarnation;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.TowerConfigs;
import app.ui.widgets.EffectActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;

public class PrestigeEffect2 extends WidgetGroup {

    /**
     * Created once with no model; each play call replaces its skeleton and animation data.
     */
    EffectActor spineActor;
    Image glowA;
    Image glowB;
    Image flash;

    /**
     * Holds six images; indexes 0 to 2 use fx_promotion04 and 3 to 5 use fx_promotion03, and play
     * uses the index to stagger their start times.
     */
    Array<Image> sparkles = new Array<>();

    OverlayManager host;

    /**
     * The size must be set before buildLayers, because every layer is centred against getWidth and
     * getHeight.
     */
    public PrestigeEffect2(OverlayManager host) {
        this.host = host;
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayers();
    }

    /**
     * Stops and hides only the glows and sparkles; it leaves the flash alone because it runs
     * inside the flash's own action, and clearing that action would drop the remaining fade-out
     * and the final callback.
     */
    private void resetEffects() {
        glowA.clearActions();
        glowB.clearActions();
        glowA.getColor().a = 0;
        glowB.getColor().a = 0;
        for (int i = 0; i < sparkles.size; i++) {
            Image sparkle = sparkles.get(i);
            sparkle.clearActions();
            sparkle.getColor().a = 0;
        }
    }

    /**
     * The order of the addActor calls sets the draw order, from the tint at the bottom to the
     * flash on top, so an opaque flash hides every other layer.
     */
    private void buildLayers() {
        FontAssets fonts = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = fonts.getSkin();

        Image tint = new Image(fonts.getBlackTexture());
        // A partly transparent black layer dims whatever lies under this group.
        tint.getColor().a = 0.7f;
        tint.setFillParent(true);
        addActor(tint);

        spineActor = new EffectActor(fonts.batchPool, null, new com.esotericsoftware.spine.AnimationState());
        addActor(spineActor);

        glowA = new Image(skin.getDrawable("fx_promotion02"));
        glowA.pack();
        glowA.getColor().a = 0f;
        // Centring the origin makes the later scale pulses and rotation happen about the image
        // centre rather than its lower-left corner.
        glowA.setOrigin(glowA.getWidth() / 2, glowA.getHeight() / 2);

        glowB = new Image(skin.getDrawable("fx_promotion02"));
        glowB.pack();
        glowB.getColor().a = 0f;
        glowB.setOrigin(glowB.getWidth() / 2, glowB.getHeight() / 2);
        // Both glows use the same drawable, and the 60 degree offset keeps the two copies from
        // overlapping exactly.
        glowB.setRotation(60f);

        glowA.setPosition((getWidth() - glowA.getWidth()) / 2f, (getHeight() - glowA.getHeight()) / 2f);
        glowB.setPosition((getWidth() - glowB.getWidth()) / 2f, (getHeight() - glowB.getHeight()) / 2f);

        addActor(glowA);
        addActor(glowB);

        for (int i = 0; i < 6; i++) {
            String drawableName = (i < 3) ? "fx_promotion04" : "fx_promotion03";
            Image particle = new Image(skin.getDrawable(drawableName));
            particle.pack();

            particle.setPosition((getWidth() - particle.getWidth()) / 2f, (getHeight() - particle.getHeight()) / 2);
            particle.setOrigin(particle.getWidth() / 2, particle.getHeight() / 2);
            particle.getColor().a = 0f;

            sparkles.add(particle);
            addActor(particle);
        }

        // A 4x4 single-colour texture is enough, because setFillParent stretches it over the whole
        // group.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
        pixmap.setColor(Color.valueOf("fdcb69"));
        pixmap.fill();

        flash = new Image(new Texture(pixmap));
        flash.setFillParent(true);
        flash.getColor().a = 0f;

        addActor(flash);

    }

    /**
     * The value argument is only passed through to prestigeReset. The skeleton is found by going
     * from the swordsman level to a tower level, then to its roleId, avatar info and skeleton
     * name.
     */
    public void play(final boolean value) {
        PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);

        TowerConfigs.TowerLevel towerLevel = playerProfile.getSwordman()
                .getByLevel(playerProfile.playerData.swordsman.getLevel());

        AvatarTable.AvatarInfo info = playerProfile.resources.getAvatar(towerLevel.roleId);

        HeroRepository repository = ServiceLocator.getInjector().getInstance(HeroRepository.class);
        com.esotericsoftware.spine.AnimationStateData skeletonData = repository.getSkeleton(info.skeleton);
        spineActor.setModel(new com.esotericsoftware.spine.Skeleton(skeletonData.getSkeletonData()));
        spineActor.getScene().setData(skeletonData);
        spineActor.getScene().setAnimation(0, "idle", true);
        spineActor.setOffset(info.width * 0.5f, info.height * 0.5f);
        // Centres the character using the avatar's own width and height; for example, a width of
        // 200 on a 1280-wide screen gives x = 540.
        spineActor.setPosition((getWidth() - info.width) * 0.5f, (getHeight() - info.height) * 0.5f);
        spineActor.setVisible(true);

        GameUtil.applySkillBadge(spineActor.getModel());

        // Starting transparent matters if play runs again before an earlier flash sequence has
        // finished.
        flash.getColor().a = 0;

        glowA.clearActions();
        glowB.clearActions();
        // Timeline: hidden, wait 0.5 s, fade in over 0.2 s, then pulse 1.0 to 1.2 to 1.0 every 0.2
        // s until resetEffects clears it.
        glowA.addAction(
                sequence(
                        alpha(0),
                        delay(0.5f),
                        fadeIn(0.2f),
                        forever(
                                sequence(
                                        scaleTo(1.2f, 1.2f, .1f, Interpolation.pow2Out),
                                        scaleTo(1.0f, 1.0f, .1f, Interpolation.pow2Out)
                                )
                        )
                )
        );
        // Starts 0.2 s after glowA and pulses in 0.16 s cycles, so the two glows drift out of
        // phase.
        glowB.addAction(
                sequence(
                        alpha(0),
                        delay(0.7f),
                        fadeIn(0.2f),
                        forever(
                                sequence(
                                        scaleTo(1.2f, 1.2f, .08f, Interpolation.pow2Out),
                                        scaleTo(1.0f, 1.0f, .08f, Interpolation.pow2Out)
                                )
                        )
                )
        );

        for (int i = 0; i < sparkles.size; i++) {
            Actor particle = sparkles.get(i);
            particle.clearActions();
            particle.getColor().a = 0;

            float targetScale = MathUtils.random(3f, 4f);
            // Sparkle i starts at 1 + 0.2i seconds. It snaps to scale 3 and a random angle, then
            // runs a one-second parallel step: it fades to a random alpha, shrinks to 1.4 and
            // spins. It then grows to 3 to 4 and fades out, ending at 3 + 0.2i seconds, so any
            // sparkle still running at 3.1 s is cleared by resetEffects.
            particle.addAction(
                    sequence(

                            delay(1f + (i * 0.2f)),
                            // prepare
                            Actions.scaleTo(3f, 3f),
                            Actions.rotateTo(MathUtils.random(360)),
                            // start effect
                            parallel(
                                    Actions.alpha(MathUtils.random(.5f, 1f), .2f),
                                    Actions.scaleTo(1.4f, 1.4f, .3f, Interpolation.pow2Out),
                                    Actions.rotateBy(MathUtils.random(180, 360), 1f)
                            ),
                            Actions.scaleTo(targetScale, targetScale, .5f),
                            Actions.fadeOut(0.5f)
                    )
            );
        }

        flash.clearActions();
        // Waits 2.5 s and fades in over 0.6 s, so the flash is opaque at 3.1 s. The state change
        // runs while the flash is opaque, then the flash fades out over 0.4 s before the final
        // callback.
        flash.addAction(
                sequence(
                        delay(2.5f),
                        fadeIn(0.6f, Interpolation.pow2In),
                        run(new Runnable() {
                            @Override
                            public void run() {

                                resetEffects();

                                PlayerProfile playerProfile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
                                // Uses play's value argument, which is captured by the inner class
                                // and so must be final.
                                playerProfile.playerData.swordsman.prestigeReset(value);

                                spineActor.setVisible(false);

                                // Either the popup or the pause dialog may be absent, so each is
                                // touched only when non-null.
                                if (host.getContext().getHud().popup != null) {
                                    host.getContext().getHud().hidePopup();
                                }

                                if (host.getContext().getPopups().pauseDialog != null) {
                                    host.getContext().getPopups().pauseDialog.refresh();
                                }
                            }
                        }),
                        fadeOut(0.4f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // Runs only after the flash has fully faded.
                                host.hideTint();
                                host.showLabel(GameUtil.localize("tip_prestige_success"), Color.YELLOW);
                                host.getContext().refresh();
                            }
                        })
                )
        );
    }
}
