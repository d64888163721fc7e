/*
 * Plays a full-screen skill effect over a black backdrop at 0.9 alpha. It shows two Spine skeleton
 * actors, one built from the player's pet or equipped dress and one from the swordsman's tower
 * level, joined by animated lines and, for some skill types, a bolt sprite. The constructor builds
 * everything once through setup. Each play call looks up the skill, rebuilds a skeleton only when
 * its resource id changed, sets lines, bolt, animations and duration by skill type, and restarts
 * the timer. act counts time until duration passes, then finish posts message 70 carrying the
 * skill and takes the overlay off its parent.
 */
package app.reincarnation;

import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.battle.MessageEvent;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import app.data.table.AvatarTable.AvatarInfo;
import app.data.table.PetTable.PetLevel;
import app.data.table.TowerConfigs.TowerLevel;
import app.screens.EndingScreen2;
import game.skill.GameUtil;
import app.ui.widgets.EffectActor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import app.ui.AnimatedImage;
import app.ui.AnimatedLineWidget;
import app.ui.AnimationDrawable;

public class SkillEffect extends WidgetGroup {
    /**
     * Owning screen; its controller's event bus receives the completion message.
     */
    EndingScreen2 game;

    /**
     * Skeleton actors for the player side and the swordsman side, added last in setup so they draw
     * above the backdrop and lines.
     */
    EffectActor playerAnim;
    EffectActor enemyAnim;

    AnimatedLineWidget effectLeft;
    AnimatedLineWidget effectRight;
    AnimatedImage boltActor;

    /**
     * Resource ids the two skeletons were last built from; play compares them with the current ids
     * and rebuilds a skeleton only on a mismatch.
     */
    int playerAnimId;
    int enemyAnimId;
    /**
     * Seconds since the last play call, advanced in act; finish runs once this exceeds duration
     * while holding is false.
     */
    float elapsed;
    float duration;

    /**
     * If true, duration is ignored
     */
    boolean holding;

    Image backdrop;
    /**
     * Skill of the running effect, null when idle; finish posts it and then clears it, so the
     * completion message goes out once per play.
     */
    AttackSkillInfo skill;

    /**
     * Added in setup to the enemy's first AnimationState only; a state that play creates later for
     * a new enemy skeleton does not get this listener.
     */
    AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateListener() {
        @Override
        public void start(AnimationState.TrackEntry track) {
        }

        @Override
        public void interrupt(AnimationState.TrackEntry track) {
        }

        @Override
        public void end(AnimationState.TrackEntry track) {
        }

        @Override
        public void dispose(AnimationState.TrackEntry track) {
        }

        @Override
        public void complete(AnimationState.TrackEntry track) {
        }

        @Override
        public void event(AnimationState.TrackEntry track, Event event) {
            // Ends the effect early only while holding and only for an event whose int value is 1; every
            // other callback is a no-op.
            if (holding && (event.getInt() == 1))
                onAnimationEnd();
        }
    };

    public SkillEffect(EndingScreen2 game) {
        this.game = game;
        // Sizing to the screen lets the fill-parent backdrop span the whole screen.
        setSize(ScreenSize.width, ScreenSize.height);
        setup();
    }

    private void finish() {
        if (skill != null) {
            // The bus is cleared before the overlay leaves its parent and the completion message
            // is posted, so the message goes onto an emptied bus.
            game.getController().eventBus.clear();
            remove();
            MessageEvent message = MessageEvent.create(70);
            message.obj1 = skill;
            game.getController().eventBus.post(message);
            skill = null;
        }
        // Bolt and backdrop removal runs on every call, whether or not a skill was set.
        if (boltActor != null)
            boltActor.remove();
        if (backdrop != null)
            backdrop.remove();
    }

    private void onAnimationEnd() {
        finish();
    }

    private void setup() {
        int effectWidth = 90;

        FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        // The hero's current pet level supplies the initial player skeleton id; play switches to
        // the dress's id when a dress is equipped.
        PetLevel pet = playerProfile.heroes.getLevel(playerProfile.playerData.getHeroLevel());

        TowerLevel roleInfo = playerProfile.getSwordman().getByLevel(playerProfile.playerData.swordsman.getLevel());
        HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);

        TextureAtlas atlas = assets.loadAtlas("pack/fxv4.atlas");
        playerAnimId = pet.resId;
        enemyAnimId = roleInfo.roleId;

        // Skeleton data comes from the repository, while each actor gets its own Skeleton and
        // AnimationState built on it.
        AnimationStateData petSkeleton = repo.getSkeleton(playerProfile.resources.getAvatar(pet.resId).skeleton);
        AnimationStateData enemySkeleton = repo.getSkeleton(playerProfile.resources.getAvatar(roleInfo.roleId).skeleton);

        playerAnim = new EffectActor(assets.batchPool, new Skeleton(petSkeleton.getSkeletonData()), new AnimationState(petSkeleton));
        enemyAnim = new EffectActor(assets.batchPool, new Skeleton(enemySkeleton.getSkeletonData()), new AnimationState(enemySkeleton));
        enemyAnim.getScene().addListener(animListener);

        // The player loops "prepare" from the start; the enemy's animation is chosen per skill
        // type in play.
        playerAnim.getScene().setAnimation(0, "prepare", true);
        GameUtil.applySkeletonTint(playerAnim.getModel());
        GameUtil.applySkillBadge(enemyAnim.getModel());

        //Backdrop
        Image actor = new Image(assets.getSkin().getDrawable("color_black"));
        actor.setFillParent(true);
        // Alpha 0.9 leaves the screen behind faintly visible through the black fill.
        actor.getColor().a = 0.9f;
        addActor(actor);

        // One looping sequence at 0.1 s per frame, ten frames a second; each line widget wraps it
        // in its own drawable.
        Animation anim = new Animation<>(0.1f, atlas.findRegions("two_punch_connect"), Animation.PlayMode.LOOP);
        effectLeft = new AnimatedLineWidget(new AnimationDrawable(anim), effectWidth);
        effectRight = new AnimatedLineWidget(new AnimationDrawable(anim), effectWidth);

        // Child order sets draw order: backdrop, then lines, then skeletons; a bolt added later in
        // play draws above all of them.
        addActor(effectLeft);
        addActor(effectRight);

        //Pet anim on top
        addActor(playerAnim);
        addActor(enemyAnim);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;
        // With holding false, the first frame where elapsed passes duration ends the effect; e.g.
        // duration 0.5 and 60 fps deltas finish on about the 31st frame.
        if (elapsed > duration && !holding) {
            finish();
        }
    }

    /**
     * Start points are the left and right anchors: the player and enemy skeletons end up placed
     * there, and the lines run from them.
     */
    public void play(float effectLeftStartX, float effectLeftStartY, float effectRightStartX, float effectRightStartY, int skillType) {

        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        PetLevel pet = playerProfile.heroes.getLevel(playerProfile.playerData.getHeroLevel());
        TowerLevel roleInfo = playerProfile.getSwordman().getByLevel(playerProfile.playerData.swordsman.getLevel());

        AttackSkillInfo skillInfo = playerProfile.attackSkills.getInfo(skillType);
        // With no skill info, nothing is moved or reset; a running effect keeps its skill and an idle overlay removes itself.
        if (skillInfo == null) {
            if (skill == null)
                remove();
            return;
        }
        skill = skillInfo;

        effectLeft.setVisible(true);
        // Default line from left start to right start; the skill cases below redraw or hide it.
        effectLeft.setLine(effectLeftStartX, effectLeftStartY, effectRightStartX, effectRightStartY);

        // An equipped dress (dressId not 0) overrides the pet: with dressId 5 the player skeleton
        // uses dress item 5's resId, otherwise the pet's resId.
        int avatarId = playerProfile.playerData.dressId != 0 ?
            playerProfile.dresses.getItem(playerProfile.playerData.dressId).resId : pet.resId;
        if (playerAnimId != avatarId) {
            AvatarInfo info = playerProfile.resources.getAvatar(avatarId);
            HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);
            AnimationStateData data = repo.getSkeleton(info.skeleton);
            playerAnim.setModel(new Skeleton(data.getSkeletonData()));
            playerAnim.setScene(new AnimationState(data));
            playerAnimId = avatarId;
            GameUtil.applySkeletonTint(playerAnim.getModel());
        }

        // The enemy id follows the swordsman's current level, so a level change since setup
        // rebuilds the enemy skeleton here.
        if (enemyAnimId != roleInfo.roleId) {
            AvatarInfo info = playerProfile.resources.getAvatar(roleInfo.roleId);
            HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);
            AnimationStateData data = repo.getSkeleton(info.skeleton);
            enemyAnim.setModel(new Skeleton(data.getSkeletonData()));
            enemyAnim.setScene(new AnimationState(data));
            enemyAnimId = roleInfo.roleId;
            GameUtil.applySkillBadge(enemyAnim.getModel());
        }


        // The switch reads the looked-up info's type, not the skillType argument. For a type
        // outside these four, holding and duration keep their previous values, and on a new
        // instance those are false and 0, so the next act with a positive delta finishes.
        switch (skill.type) {
            case 3002: {
                SpriteAnimations anims = ServiceLocator.get().getInstance(SpriteAnimations.class);
                holding = false;
                duration = 1f;
                enemyAnim.getScene().setAnimation(0, "prepare", true);

                if (boltActor == null)
                    boltActor = new AnimatedImage(new AnimationDrawable(anims.getAnimationByName("bolt_yellow")), Scaling.fill);
                boltActor.pack();
                boltActor.getDrawable().setAnimation(anims.getAnimationByName("bolt_yellow"));
                // Centered along the bottom edge: with a 720-wide screen and 200-wide bolt, x =
                // (720 - 200) / 2 = 260.
                boltActor.setPosition((getWidth() - boltActor.getWidth()) / 2, 0);

                if (!boltActor.hasParent())
                    addActor(boltActor);

                float trueX = boltActor.getX() + boltActor.getWidth() / 2;
                // Both lines meet at the bolt's horizontal center, raised by 0.65 of its width:
                // with x 260 and width 200, the point is (360, 130).
                float trueY = boltActor.getY() + boltActor.getWidth() * .65f;
                effectLeft.setVisible(true);
                effectRight.setVisible(true);

                effectLeft.setLine(effectLeftStartX, effectLeftStartY, trueX, trueY);
                effectRight.setLine(effectRightStartX, effectRightStartY, trueX, trueY);
                // The enemy is flipped when the meeting point lies left of its start x.
                enemyAnim.getModel().setFlipX((trueX < effectRightStartX));
                break;
            }
            case 3003: {
                GameBindings.atlas.markTarget("tg_swordman");

                SpriteAnimations anims = ServiceLocator.get().getInstance(SpriteAnimations.class);
                holding = false;
                duration = 0.5f;
                enemyAnim.getScene().setAnimation(0, "attack_rush", false);
                enemyAnim.getModel().setFlipX(false);

                if (boltActor == null) {
                    Animation<TextureRegion> animRegion = anims.getAnimationByName("bullet_storm");
                    boltActor = new AnimatedImage(new AnimationDrawable (animRegion), Scaling.fit);
                }

                boltActor.getDrawable().setAnimation(anims.getAnimationByName("bullet_storm"));

                if (!boltActor.hasParent())
                    addActor(boltActor);

                effectLeft.setVisible(false);
                effectRight.setVisible(false);
                boltActor.setSize(220, 214);
                // Dropping old actions keeps an unfinished move from an earlier play from fighting
                // the new one.
                boltActor.clearActions();
                boltActor.setPosition(effectLeftStartX, effectLeftStartY - boltActor.getHeight()/2);
                // The bolt slides right from the left start to x 1200 in 0.5 s, matching this
                // case's duration, and keeps its y.
                boltActor.addAction(Actions.moveTo(1200, boltActor.getY(), 0.5f, Interpolation.pow2Out));
                enemyAnim.getModel().setFlipX(true);
                // MoveTo records its start on its first act, which comes after the setPosition
                // below, so the enemy travels from the right start to x -100.
                enemyAnim.addAction(Actions.moveTo(-300+200, effectRightStartY, 0.5f, Interpolation.pow2Out));

                ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("swordman_twopunch_storm.mp3");
                break;
            }
            case 3004: {
                holding = false;
                duration = 0.5f;

                // Both skeletons loop, and only the left line is shown, running straight between
                // the two start points.
                enemyAnim.getScene().setAnimation(0, "skill", true);
                playerAnim.getScene().setAnimation(0, "prepare", true);
                effectLeft.setVisible(true);
                effectRight.setVisible(false);
                effectLeft.setLine(effectLeftStartX, effectLeftStartY, effectRightStartX, effectRightStartY);

                break;
            }
            case 3001: {
                enemyAnim.getScene().setAnimation(0, "skill", false);

                SpriteAnimations anims = ServiceLocator.get().getInstance(SpriteAnimations.class);

                if (boltActor == null) {
                    FontAssets assets = ServiceLocator.get().getInstance(FontAssets.class);
                    boltActor = new AnimatedImage(new AnimationDrawable(anims.getAnimationByName("bolt_yellow")));
                    // Size and centered origin are set only on creation; a bolt reused from an
                    // earlier case keeps its current size, which the placement below uses.
                    boltActor.setSize(200, 252);
                    boltActor.setOrigin(Align.center);
                    addActor(boltActor);
                }

                if (!boltActor.hasParent())
                    addActor(boltActor);

                boltActor.getDrawable().setAnimation(anims.getAnimationByName("bolt_yellow"));
                // Centered horizontally and flush with the top edge: on a 720x1280 screen with a
                // 200x252 bolt it sits at (260, 1028).
                boltActor.setPosition((getWidth() - boltActor.getWidth()) / 2, (getHeight() - boltActor.getHeight()) - 0);

                float trueX = boltActor.getX() + boltActor.getWidth() / 2;
                // Lines meet 150 above the bolt's bottom at its center, e.g. (360, 1178) for the
                // placement above.
                float trueY = boltActor.getY() + 150;
                effectLeft.setVisible(true);
                effectRight.setVisible(true);
                effectLeft.setLine(effectLeftStartX, effectLeftStartY, trueX, trueY);
                effectRight.setLine(effectRightStartX, effectRightStartY, trueX, trueY);

                holding = false;
                duration = 1f;
                break;
            }
        }

        // Placed after the switch so every case starts its skeletons at the anchors; for 3003 this
        // is also where the enemy's move begins.
        playerAnim.setPosition(effectLeftStartX, effectLeftStartY);
        enemyAnim.setPosition(effectRightStartX, effectRightStartY);

        // Resetting here makes duration count from this play, not from construction or an earlier
        // effect.
        elapsed = 0;
        game.getController().eventBus.flush();
    }
}
