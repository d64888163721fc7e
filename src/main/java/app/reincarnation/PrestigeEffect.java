/*
 * Plays a full-screen prestige animation over a dimmed backdrop. The current hero's skeleton idles
 * in the centre while two glow images pulse and six sparks spin in, and then a flash covers
 * everything. The constructor builds every actor once, and playEffects clears and restarts their
 * action chains on each call, so the effect can be replayed. While the flash is opaque, the glows
 * and sparks are reset, the profile is saved and the popup is hidden. After the flash fades, the
 * overlay hides its secondary view and shows a success label.
 */
package app.reincarnation;

import app.assets.BitFlags;
import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.ui.widgets.EffectActor;
import app.ui.widgets.HeroPanel;
import game.skill.GameUtil;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class PrestigeEffect extends WidgetGroup {
    OverlayManager screen;
    EffectActor animation;
    Image glowPrimary, glowSecondary, flashOverlay;
    /**
     * Holds the six spark images that buildLayout creates; resetEffects and playEffects both walk
     * this list.
     */
    Array<Image> sparks = new Array<>();

    public PrestigeEffect(OverlayManager screen) {
        this.screen = screen;
        // The size must be set before buildLayout, because its centring maths reads getWidth and
        // getHeight; at size zero every image would be centred on the origin.
        setSize(ScreenSize.width, ScreenSize.height);
        buildLayout();
    }

    /**
     * Stops and hides the glows and sparks but leaves flashOverlay and the skeleton alone; it runs
     * while the flash is fully opaque, so the change is never seen.
     */
    private void resetEffects(){
        glowPrimary.clearActions();
        glowSecondary.clearActions();
        glowPrimary.getColor().a = 0;
        glowSecondary.getColor().a = 0;

        for(int i = 0;i < sparks.size;i++) {
            Image spark = sparks.get(i);
            spark.clearActions();
            spark.getColor().a = 0;
        }
    }

    private void buildLayout(){
        final FontAssets assets = ServiceLocator.getInjector().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();

        Image dim = new Image(assets.getBlackTexture());
        dim.getColor().a = 0.7f;
        dim.setFillParent(true);
        addActor(dim);

        // The actor has no model until playEffects supplies the hero skeleton.
        animation = new EffectActor(assets.batchPool,null,new AnimationState());

        addActor(animation);

        glowPrimary = new Image(skin.getDrawable("fx_promotion02"));
        glowPrimary.pack();
        glowPrimary.getColor().a = 0;
        glowPrimary.setOrigin(glowPrimary.getWidth()/2, glowPrimary.getHeight()/2);


        glowSecondary = new Image(skin.getDrawable("fx_promotion02"));
        glowSecondary.pack();
        glowSecondary.getColor().a = 0;
        glowSecondary.setOrigin(glowSecondary.getWidth()/2, glowSecondary.getHeight()/2);
        // The 60-degree turn makes the second glow an offset copy of the first rather than a plain
        // overlap.
        glowSecondary.setRotation(60);

        // Centres each glow, e.g. on a 720-wide screen a 200-wide glow gets x = (720 - 200) / 2 =
        // 260.
        glowPrimary.setPosition((getWidth()-glowPrimary.getWidth())/2,(getHeight()-glowPrimary.getHeight())/2);
        glowSecondary.setPosition((getWidth()-glowSecondary.getWidth())/2,(getHeight()-glowSecondary.getHeight())/2);

        addActor(glowPrimary);
        addActor(glowSecondary);

        for(int i = 0;i < 6;i++) {
            // Sparks 0 to 2 use one drawable and sparks 3 to 5 use the other.
            Image spark = new Image(skin.getDrawable((i < 3 ? "fx_promotion04" : "fx_promotion03")));
            spark.pack();
            spark.setPosition((getWidth()-spark.getWidth())/2,(getHeight()-spark.getHeight())/2);
            spark.setOrigin(spark.getWidth()/2, spark.getHeight()/2);
            spark.getColor().a = 0;
            sparks.add(spark);
            addActor(spark);
        }

        // A tiny single-colour texture is enough, since setFillParent stretches it over the whole
        // group.
        Pixmap pixmap = new Pixmap(4,4, Pixmap.Format.RGBA4444);
        pixmap.setColor(Color.valueOf("fdcb69"));
        pixmap.fill();
        flashOverlay = new Image(new Texture(pixmap));
        flashOverlay.setFillParent(true);
        flashOverlay.getColor().a = 0;
        addActor(flashOverlay);
    }

    public void playEffects(){

        PlayerProfile profile = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        // The hero level picks a PetLevel, and its resId picks the avatar entry that gives the
        // skeleton name and size.
        PetTable.PetLevel hero = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        AvatarTable.AvatarInfo info = profile.resources.getAvatar(hero.resId);

        HeroRepository avatars = ServiceLocator.getInjector().getInstance(HeroRepository.class);
        AnimationStateData data = avatars.getSkeleton(info.skeleton);

        animation.setModel(new Skeleton(data.getSkeletonData()));
        animation.getScene().setData(data);
        animation.getScene().setAnimation(0,"idle",true);
        // The offset of half the avatar size, together with the centred position, places the
        // skeleton in the middle of the screen.
        animation.setOffset(info.width/ 2, info.height/ 2);
        animation.setPosition((getWidth() - info.width) / 2, (getHeight() - info.height) / 2);
        animation.setVisible(true);
        GameUtil.changeSkeleton(animation.getModel(),profile.playerData.isCourageWandVisible(),profile.playerData.isCourageActive());

        flashOverlay.getColor().a = 0;

        glowPrimary.clearActions();
        glowSecondary.clearActions();

        // Glow timeline: transparent for 0.5 s, fades in over 0.2 s, then pulses between scale 1.2
        // and 1 until resetEffects clears it. The second glow starts 0.2 s later and pulses
        // faster, at 0.08 s per step.
        glowPrimary.addAction(sequence(alpha(0),delay(0.5f),fadeIn(0.2f), forever(sequence(scaleTo(1.2f,1.2f,0.1f, Interpolation.pow2Out),scaleTo(1,1,0.1f,Interpolation.pow2Out)))));
        glowSecondary.addAction(sequence(alpha(0),delay(0.7f),fadeIn(0.2f),forever(sequence(scaleTo(1.2f,1.2f,0.08f, Interpolation.pow2Out),scaleTo(1,1,0.08f,Interpolation.pow2Out)))));

        for(int i = 0;i < sparks.size;i++) {
            Image spark = sparks.get(i);
            spark.clearActions();
            spark.getColor().a = 0;

            // This is the final size the spark grows to after its spin, between 3 and 4.
            float scale = (MathUtils.random(3f,4f));

            // Spark i starts after 1 + 0.2i seconds, so spark 5 starts at 2.0 s. It snaps to scale
            // 3 at a random angle, then for 1 s shrinks, fades to a random alpha and spins 180 to
            // 360 degrees, before growing and fading out over 0.5 s each.
            spark.addAction(sequence(delay(1+0.2f*i),scaleTo(3,3),rotateTo(MathUtils.random(360)),parallel(alpha(MathUtils.random(0.5f, 1), 0.2f),scaleTo(1.4f, 1.4f, 0.3f, Interpolation.pow2Out),Actions.rotateBy(MathUtils.random(180,360),1f)),scaleTo(scale,scale,0.5f),fadeOut(0.5f)));
        }

        // Flash covers the screen while the state is reset, then fades to reveal the result
        flashOverlay.clearActions();
        // The flash reaches full opacity at 2.5 + 0.6 = 3.1 s, runs the reset, and is clear again
        // at 3.5 s. At that point spark 5 is still in its chain, but resetEffects has already
        // cleared it.
        flashOverlay.addAction(sequence(delay(2.5f),fadeIn(0.6f, Interpolation.pow2In),run(new Runnable() {
            @Override
            public void run() {
                resetEffects();
                ServiceLocator.getInjector().getInstance(PlayerProfile.class).saveProfile();
                // The skeleton is hidden only while covered, and the next playEffects call makes
                // it visible again.
                animation.setVisible(false);
                screen.getContext().getHud().hidePopup();
                // The main menu is built on first use, so it may be null here; the flag branch
                // below checks it as well.
                if(screen.getContext().getPopups().pauseDialog != null)
                    screen.getContext().getPopups().pauseDialog.refresh();
            }
        }),fadeOut(0.4f),run(new Runnable() {
            @Override
            public void run() {
                screen.hideSecondary();
                screen.showLabel(GameUtil.localize("tip_prestige_success"), Color.YELLOW);
                screen.getContext().save();

                // The flag is set even when no hero panel exists, so the tip is offered at most
                // once.
                if(!BitFlags.hasFlag(512)){
                    BitFlags.addFlag(512);
                    HeroPanel pnl = screen.getContext().getPopups().pauseDialog == null ? null : screen.getContext().getPopups().pauseDialog.getHeroPanel();
                    if(pnl != null)
                        pnl.showTip();
                }

            }
        })));
    }
}
