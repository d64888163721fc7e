/*
 * Plays a full-screen travel animation in which the hero, swordsman and any farming pet cross the
 * screen, then writes the trip's outcome into the player's data. show(reverse) starts a run. On
 * the first run it queues three sounds for background loading, and act() polls the asset manager
 * until they are ready before starting the loop music. arrangeScene then places the decorations
 * and sprites and queues their move actions. When the main sprite's move ends, hide() updates the
 * player data, posts events, fades the overlay out and clears the animating flag.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.HeroRepository;
import app.assets.OverlayManager;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.data.table.AvatarTable;
import app.data.table.PetTable;
import app.data.table.PetTable2;
import app.data.table.TowerConfigs;
import game.skill.GameUtil;
import app.ui.dialog.MainDialog;
import app.ui.widgets.EffectActor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import ui.touch.TouchMarker;

import static com.badlogic.gdx.math.MathUtils.random;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class TimeTravelOverlay extends WidgetGroup implements TouchMarker {
    Music loopMusic;
    Sound tickSound, successSound;
    /**
     * True from the moment show() queues the sound loads until act() sees the asset manager
     * finish; while it is true the tick timer does not advance.
     */
    boolean loading;
    /**
     * animating makes show() ignore further calls until the fade-out in hide() completes; reversed
     * holds the direction so hide() can write it to the player data.
     */
    boolean animating, reversed;
    /**
     * Seconds since the last tick sound; playLoop sets it to 4 so the next act() pushes it past 4
     * and ticks at once.
     */
    private float tickTimer;
    EffectActor mainSprite, leftSprite, rightSprite;
    /**
     * Resource ids currently loaded into each sprite, compared in arrangeScene so skeletons are
     * rebuilt only when the id changes; rightRegion starts at 0 because rightSprite begins without
     * a skeleton.
     */
    private int mainRegion, leftRegion, rightRegion;
    /**
     * Attached to the full-screen backdrop; clicked has an empty body, so taps on the overlay are
     * accepted without doing anything.
     */
    ClickListener clickBlocker = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {

        }
    };
    /**
     * Created once in buildScene; arrangeScene gives each one a new path and action on every run.
     */
    Array<Image> decorations = new Array<Image>();
    OverlayManager screen;

    public TimeTravelOverlay(OverlayManager screen) {
        this.screen = screen;
        buildScene();

        setFillParent(true);
    }

    /**
     * Runs from the end of the main sprite's move action, so it happens once per run, about 6
     * seconds after arrangeScene.
     */
    private void hide() {
        final PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);

        profile.playerData.foreignLand = reversed;

        // Both flags are set on every trip, whatever its direction.
        profile.playerData.setUfFlag(16);
        profile.playerData.setUfFlag(8);

        // -100 acts as an unset marker: only then is the time assigned, and any other existing
        // value is kept.
        if (profile.playerData.foreignBoxTime == -100) {
            profile.playerData.foreignBoxTime = 43200;
        }

        // Only reverse trips clear farming. The current dragon id is read before resetDragons, and
        // id 13 is removed even when no dragon is set.
        if (reversed) {
            // remove farming
            int farmingId = profile.playerData.flmModel.currentDragon;
            if (farmingId != 0) {
                profile.playerData.removeFarming(farmingId);
            }
            profile.playerData.removeFarming(13);
            profile.playerData.flmModel.resetDragons();
        }


        // Both events are posted with no payload before the fade-out begins, so listeners update
        // while the overlay is still visible.
        ServiceLocator.get().getInstance(EventBus.class).post(1068, null);
        ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
        // pauseDialog may be null, and it is refreshed only when present.
        MainDialog mainDialog = screen.getContext().getPopups().pauseDialog;
        if (mainDialog != null) mainDialog.refreshAll();

        // Drops any fade-in that is still running so the fade-out starts from the current alpha.
        clearActions();
        //fade out
        addAction(sequence(
                fadeOut(1.2f, Interpolation.pow3In),
                run(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only after the 1.2 s fade, so show() calls made during the
                        // fade-out are ignored.
                        animating = false;
                        screen.hideAnimator();
                    }
                })
        ));

    }

    /**
     * Requires loopMusic to be loaded; it is called from act() once loading finishes or directly
     * from show() on later runs. The volume is read again on each call.
     */
    private void playLoop() {
        SoundPlayer2 soundPlayer = ServiceLocator.get().getInstance(SoundPlayer2.class);
        if (soundPlayer.isMusicEnabled()) {
            loopMusic.setVolume(soundPlayer.getMusicVolume());
            loopMusic.play();
        }
        tickTimer = 4;
    }

    /**
     * Actors are added in draw order: backdrop, drag line, decorations, then the pet, hero and
     * swordsman sprites, each drawn over the ones before it.
     */
    private void buildScene() {
        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        Skin skin = assets.getSkin();
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        //backdrop
        Image backdrop = new Image(skin.getDrawable("color_black"));
        backdrop.setFillParent(true);
        backdrop.addListener(clickBlocker);
        addActor(backdrop);
        //drag line
        Image dragLine = new Image(skin.getDrawable("drag_line"));
        // Made 200 wider than the screen and shifted left by 100, so it overhangs each side by
        // 100. It is centred vertically; for example, a height of 720 gives y = (720 - 400) / 2 =
        // 160.
        dragLine.setSize(ScreenSize.width + 200, 400);
        dragLine.setOrigin(Align.center);
        dragLine.setPosition(-100, (ScreenSize.height - dragLine.getHeight()) / 2);
        dragLine.setTouchable(Touchable.disabled);
        // Scales vertically about its centre, from 1 to 1.4 in 0.5 s and back in 1 s, repeating
        // until the overlay is removed.
        dragLine.addAction(forever(sequence(
                scaleTo(1, 1.4f, 0.5f),
                scaleTo(1, 1, 1)
        )));
        addActor(dragLine);
        //background decorations
        TextureAtlas atlas = assets.loadAtlas("pack/time_travel.atlas");
        Drawable decoration1 = new TextureRegionDrawable(atlas.findRegion("aa"));
        Drawable decoration2 = new TextureRegionDrawable(atlas.findRegion("bb"));
        Drawable decoration3 = new TextureRegionDrawable(atlas.findRegion("cc"));
        Drawable decoration4 = new TextureRegionDrawable(atlas.findRegion("dd"));
        Drawable decoration5 = new TextureRegionDrawable(atlas.findRegion("ee"));

        Array<Drawable> drawables = new Array<Drawable>();
        drawables.add(decoration1);
        drawables.add(decoration2);
        drawables.add(decoration3);
        drawables.add(decoration4);
        drawables.add(decoration5);

        // Each of the 18 strips takes a random drawable, a width of 256–500, a height of 7–20 and
        // an alpha of 0.3–0.7; their positions are set only in arrangeScene.
        for (int i = 0; i < 18; i++) {
            Image img = new Image(drawables.random(), Scaling.stretch);
            img.setSize(random(256, 500), random(7, 20));
            img.getColor().a = random(0.3f, 0.7f);

            decorations.add(img);
            addActor(img);
        }

        // Starts with no skeleton or animation state; arrangeScene gives it one only when a
        // farming dragon is present.
        rightSprite = new EffectActor(assets.batchPool, null, null);
        addActor(rightSprite);

        // The initial hero skeleton comes from the hero level alone; arrangeScene also checks the
        // dress and rebuilds the skeleton when its resource id differs from mainRegion.
        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        AvatarTable.AvatarInfo ani = profile.resources.getAvatar(petLevel.resId);
        HeroRepository spineAssetManager = ServiceLocator.get().getInstance(HeroRepository.class);
        mainRegion = ani.avatarId;
        AnimationStateData skeletonData = spineAssetManager.getSkeleton(ani.skeleton);
        mainSprite = new EffectActor(assets.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        mainSprite.getScene().setAnimation(0, "move", true).setTimeScale(2);
        mainSprite.setOffset(ani.width / 2f, ani.height / 2f);

        GameUtil.prepareModel(mainSprite.getModel());


        TowerConfigs.TowerLevel swordmanLevel = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());
        AvatarTable.AvatarInfo swordsmanAni = profile.resources.getAvatar(swordmanLevel.roleId);
        leftRegion = swordsmanAni.avatarId;
        skeletonData = spineAssetManager.getSkeleton(swordsmanAni.skeleton);
        leftSprite = new EffectActor(assets.batchPool, new Skeleton(skeletonData.getSkeletonData()), new AnimationState(skeletonData));
        leftSprite.setOffset(swordsmanAni.width / 2f, swordsmanAni.height / 2f);
        leftSprite.getScene().setAnimation(0, "move", true).setTimeScale(2);

        GameUtil.attachModel(leftSprite.getModel());

        addActor(mainSprite);
        addActor(leftSprite);

    }

    /**
     * While loading, each frame polls update() until it reports completion, then fetches the three
     * sounds and starts the loop. Otherwise it plays a tick about every 4 s, for example roughly
     * every 240 frames at 60 fps.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (loading) {
            FontAssets assetManager = ServiceLocator.get().getInstance(FontAssets.class);
            if (assetManager.update()) {
                loading = false;

                loopMusic = assetManager.get("sounds/travel_time_loop.mp3", Music.class);
                loopMusic.setLooping(true);
                tickSound = assetManager.get("sounds/travel_time_tick.mp3", Sound.class);
                successSound = assetManager.get("sounds/travel_time_success.mp3", Sound.class);

                playLoop();
            }
        } else {
            tickTimer += delta;
            if (tickTimer > 4) {
                tickTimer = 0;
                SoundPlayer2 soundPlayer = ServiceLocator.get().getInstance(SoundPlayer2.class);
                if (soundPlayer.isSfxEnabled())
                    tickSound.play(soundPlayer.getSfxVolume());
            }
        }
    }

    /**
     * Moves the sprites far off-screen at once; their queued move actions only take effect on the
     * next act().
     */
    public void arrangeScene(boolean reverse) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        //hide
        mainSprite.setPosition(-1000, -10000);
        leftSprite.setPosition(-2000, -10000);
        rightSprite.setPosition(-2000, -10000);
        // Vertical position shared by all three sprites, centring a 133-high band; a screen height
        // of 733 gives 300.
        float defaultPosition = (ScreenSize.height - 133) / 2;

        PetTable.PetLevel petLevel = profile.heroes.getLevel(profile.playerData.getHeroLevel());
        TowerConfigs.TowerLevel swordmanLevel = profile.getSwordman().getByLevel(profile.playerData.swordsman.getLevel());

        int heroResId;
        // A non-zero dressId takes priority over the hero level's resource id.
        if (profile.playerData.dressId != 0) {
            heroResId = profile.dresses.getItem(profile.playerData.dressId).resId;
        } else {
            heroResId = petLevel.resId;
        }

        // A rebuild creates a fresh Skeleton and AnimationState and loops "move" at double speed;
        // the offset set in buildScene is left unchanged.
        if (mainRegion != heroResId) {
            //reload animation
            mainRegion = heroResId;
            AvatarTable.AvatarInfo ani = profile.resources.getAvatar(heroResId);
            AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(ani.skeleton);
            mainSprite.setModel(new Skeleton(skeletonData.getSkeletonData()));
            mainSprite.setScene(new AnimationState(skeletonData));
            mainSprite.getScene().setAnimation(0, "move", true).setTimeScale(2);

            GameUtil.prepareModel(mainSprite.getModel());
        }

        if (leftRegion != swordmanLevel.roleId) {
            //reload animation
            leftRegion = swordmanLevel.roleId;
            AvatarTable.AvatarInfo ani = profile.resources.getAvatar(swordmanLevel.roleId);

            AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(ani.skeleton);
            leftSprite.setModel(new Skeleton(skeletonData.getSkeletonData()));
            leftSprite.setScene(new AnimationState(skeletonData));
            leftSprite.getScene().setAnimation(0, "move", true).setTimeScale(2);

            GameUtil.attachModel(leftSprite.getModel());
        }

        // The pet sprite is rebuilt only when a dragon is farming; if the pet has no current
        // level, its first level supplies the resource id.
        int farmingId = profile.playerData.flmModel.currentDragon;
        if (farmingId != 0) {
            PetTable2.PetInfo petInfo = profile.pets.getPet(farmingId);
            PetTable2.PetLevel petLevel2 = petInfo.getCurrentLevel();
            if (petLevel2 == null) {
                petLevel2 = petInfo.levels.get(0);
            }

            int petRegion = petLevel2.resId;

            if (rightRegion != petRegion) {
                //reload animation
                rightRegion = petRegion;
                AvatarTable.AvatarInfo ani = profile.resources.getAvatar(petRegion);
                AnimationStateData skeletonData = ServiceLocator.get().getInstance(HeroRepository.class).getSkeleton(ani.skeleton);
                rightSprite.setModel(new Skeleton(skeletonData.getSkeletonData()));
                rightSprite.setScene(new AnimationState(skeletonData));
                rightSprite.getScene().setAnimation(0, "move", true).setTimeScale(2);
                // The pet's vertical offset is 15 higher than half its height.
                rightSprite.setOffset(ani.width / 2f, ani.height / 2f + 15);
            }
        }

        //parallax position
        Rectangle safeArea = new Rectangle();
        safeArea.setSize(ScreenSize.width, 200);
        safeArea.setCenter(ScreenSize.width / 2, ScreenSize.height / 2);

        for (int i = 0; i < decorations.size; i++) {
            Actor actor = decorations.get(i);

            float startX;
            float endX;

            float startY;

            // Going forward, strips start up to 1300 beyond the right edge and end 300–1600 past
            // the left edge. The reverse case mirrors this, with a 300–1000 overshoot.
            if (!reverse) {
                startX = ScreenSize.width + MathUtils.random(1300);
                startY = MathUtils.random(100, ScreenSize.height - 100);
                endX = -actor.getWidth() - MathUtils.random(300, 1600);
            } else {
                startX = -actor.getWidth() - MathUtils.random(300, 1600);
                startY = MathUtils.random(100, ScreenSize.height - 100);
                endX = ScreenSize.width + actor.getWidth() + MathUtils.random(300, 1000);
            }

            if (safeArea.contains(100, startY)) {
                if (MathUtils.randomBoolean(0.6f)) {
                    if (startY < ScreenSize.height / 2) {
                        startY -= safeArea.height / 2;
                    } else {
                        startY += safeArea.height / 2;
                    }
                }
            }

            // Each loop jumps back to the start instantly, then crosses in a random 1–2 s fixed
            // for that run.
            RepeatAction action = forever(sequence(
                    moveTo(startX, startY),
                    moveTo(endX, startY, MathUtils.random(1f, 2f))
            ));

            actor.setPosition(startX, startY);
            actor.clearActions();
            actor.addAction(action);
        }

        // Forward trips run right to left, so the sprites are flipped unless the trip is reversed.
        mainSprite.getModel().setFlipX(!reverse);
        leftSprite.getModel().setFlipX(!reverse);
        rightSprite.getModel().setFlipX(!reverse);

        //move actors
        float mainStartX;
        float mainEndX;
        float rightStartX;
        float rightEndX;
        float leftStartX;
        float leftEndX;
        // Start offsets differ per sprite so they enter staggered rather than side by side.
        if (!reverse) {
            mainEndX = -300;
            mainStartX = ScreenSize.width + 350;

            rightEndX = -300;
            rightStartX = ScreenSize.width + 450;

            leftEndX = -300;
            leftStartX = ScreenSize.width + 400;
        } else {
            mainStartX = -300;
            mainEndX = ScreenSize.width + 200;

            rightStartX = -450;
            rightEndX = ScreenSize.width + 150;

            leftStartX = -250;
            leftEndX = ScreenSize.width + 200;
        }

        mainSprite.clearActions();
        // Only the main sprite's action triggers hide() and the success sound. It ends at 6 s; the
        // swordsman finishes at 5 s and the pet at 6 s.
        mainSprite.addAction(sequence(
                moveTo(mainStartX, defaultPosition),
                delay(3f),
                moveTo(mainEndX, defaultPosition, 3f, Interpolation.pow2Out),
                run(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        SoundPlayer2 soundPlayer = ServiceLocator.get().getInstance(SoundPlayer2.class);
                        if (soundPlayer.isSfxEnabled()) {
                            successSound.play(soundPlayer.getSfxVolume());
                        }
                    }
                })
        ));
        leftSprite.clearActions();
        leftSprite.addAction(sequence(
                moveTo(leftStartX, defaultPosition),
                delay(2.5f),
                moveTo(leftEndX, defaultPosition, 2.5f, Interpolation.linear)
        ));
        rightSprite.clearActions();
        rightSprite.addAction(sequence(
                moveTo(rightStartX, defaultPosition),
                delay(3f),
                moveTo(rightEndX, defaultPosition, 3, Interpolation.pow2Out)
        ));

        //fade in
        clearActions();
        // Alpha is reset to 0 so every run fades in from transparent over 0.6 s.
        getColor().a = 0f;
        addAction(fadeIn(0.6f, Interpolation.pow3InInverse));
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Stops only the loop music; the animating flag and the queued actions are left as they are.
     */
    public void stop() {
        if (loopMusic != null) loopMusic.stop();
    }

    /**
     * The animation starts at once, even on the first run while the sounds are still loading; in
     * that case act() starts the music later.
     */
    public void show(boolean reverse) {
        if (animating) return;
        animating = true;
        this.reversed = reverse;

        if (loopMusic == null) {
            loading = true;
            FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
            assets.load("sounds/travel_time_loop.mp3", Music.class);
            assets.load("sounds/travel_time_tick.mp3", Sound.class);
            assets.load("sounds/travel_time_success.mp3", Sound.class);
        } else {
            playLoop();
        }

        arrangeScene(reverse);
    }
}
