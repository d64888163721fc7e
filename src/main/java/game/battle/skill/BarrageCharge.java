/*
 * Runs a three-phase pet skill on the owner entity. First it arcs the owner onto (targetX,
 * targetY) and wobbles it in place. It then hides the owner and spawns a skeleton avatar there,
 * which slides right and damages each entity in targets once as it passes. phase and timer carry
 * progress across tick calls, and timer restarts at 0 on each phase change. chargeTarget and
 * hitList belong to one run; resetTarget removes the avatar and empties the list, and it is called
 * from start, from the end of phase 2 and from reset.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.RenderState;

public class BarrageCharge extends StepAction {
    public static final int typeId = IdGenerator.generate();

    /**
     * Landing point of the phase 1 arc, and the point where phase 2 spawns the avatar.
     */
    public float targetX;
    public float targetY;

    /**
     * Entities the avatar can hit in phase 3; it is read every tick there, so it must be set
     * before that phase begins.
     */
    public EntityArray<Entity> targets; 

    /**
     * Damage per hit; phase 2 multiplies it by the pet's starLevel before any hit is sent.
     */
    public long damage;

    /**
     * Key for the pet lookup in PlayerProfile when phase 2 spawns the avatar.
     */
    public int skillId;

    int phase;

    // Phase = 1 charge to target
    // Phase = 2 play animation
    // Phase = 3 move across screen

    float startX;
    /**
     * Owner position captured in start; phase 1 interpolates from here.
     */
    float startY;

    float timer;
    /**
     * Horizontal avatar speed in units per second, set in phase 2 from the level's star value.
     */
    float speed;

    /**
     * Avatar entity spawned in phase 2 and moved in phase 3; this action owns it and resetTarget
     * removes it.
     */
    Entity chargeTarget;

    /**
     * Defenders already damaged this run, compared by identity so each takes at most one hit.
     */
    Array<Entity> hitList = new Array<Entity>();

    public BarrageCharge() {
        super();
        actionId = typeId;
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        phase = 1;

        OffsetComponent position = Components.EntityPositions.get(owner);
        startX = position.offsetX;
        startY = position.offsetY;

        RenderConfigComponent renderer = Components.SpriteLookup.get(owner);

        // Sets the vertical origin of the owner's sprite before phase 2 rotates that same
        // renderer.
        renderer.originY = 0;

        resetTarget();

        timer = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem system, Entity owner, float dt) {
        timer += dt;

        OffsetComponent position = Components.EntityPositions.get(owner);

        switch (phase) {
            case 1:
            {
                // Phase 1 lasts one second of timer.
                float t = timer / 1f;

                if (t < 1) {
                    float a = Interpolation.pow2Out.apply(t);

                    position.offsetX = startX + (targetX - startX) * a;
                    // The sine term lifts the path into an arc that is zero at both ends and peaks
                    // 200 above the straight line at a = 0.5. pow2Out makes most of the travel
                    // happen early.
                    position.offsetY = startY + (targetY - startY) * a + MathUtils.sin(MathUtils.PI * a) * 200;
                } else {
                    // Snaps exactly to the target, so the eased path's last frame leaves no gap.
                    position.offsetX = targetX;
                    position.offsetY = targetY;

                    phase = 2;
                    timer = 0;
                }
            }
            break;

            case 2:
            {
                float t = timer / 1f;

                RenderConfigComponent renderer = Components.SpriteLookup.get(owner);

                float a = Interpolation.pow2In.apply(t);

                if (t < 1) {
                    // Two full sine cycles over the second give a wobble of up to 30 either way.
                    // It speeds up because pow2In makes a grow slowly at first.
                    renderer.rotation = MathUtils.sin(a * MathUtils.PI2 * 2) * 30;
                } else {
                    renderer.rotation = 0;
                    // Drops any avatar and hit list left from before, so the new avatar starts
                    // with no hits recorded.
                    resetTarget();

                    PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
                    PetTable2.PetInfo petInfo = profile.pets.getPet(skillId);
                    PetTable2.PetLevel pl = petInfo.getCurrentLevel();
                    if (pl == null) {
                        // Falls back to the first level when the pet has no current level.
                        pl = petInfo.levels.get(0);
                    }

                    AvatarTable.AvatarInfo info = profile.resources.getAvatar(pl.resId);

                    chargeTarget = EntityFactory.createSkeletonDecoration(stage, targetX, targetY, 
                        info.skeleton, "move", 
                        info.width, info.height);

                    HeroRepository repo = ServiceLocator.get().getInstance(HeroRepository.class);
                    repo.setupSkeleton(stage, chargeTarget);
                    RenderState render = GameBindings.shipDefs.get(chargeTarget);
                    render.animationState.getData().setDefaultMix(0.5f);
                    // The avatar's animations blend over half a second and play at three times
                    // normal speed. The background layer draws it behind other renders.
                    render.animationState.setTimeScale(3f);
                    render.layer = RenderState.RenderLayer.BACKGROUND;

                    phase = 3;

                    // For example, a level with star 3 gives a speed of 6 units per second.
                    float delta = pl.star * 2;
                    speed = delta;
                    damage = damage * (long) petInfo.starLevel;

                    // Hides the owner; from here on only the avatar is seen.
                    renderer.tintA = 0f;
                }
            }
            break;

            case 3:
            {
                // move across screen and apply damage
                OffsetComponent chargePosition = Components.EntityPositions.get(chargeTarget);
                chargePosition.offsetX += speed * dt;

                EventDispatchSystem dispatcher = stage.getSystem(EventDispatchSystem.class);

                EntityArray<Entity> layer = targets;
                // The size is read once, before the loop.
                int count = layer.size();

                for (int i = 0; i < count; i++) {
                    Entity defender = layer.get(i);

                    if (hitList.contains(defender, true)) {
                        continue;
                    }

                    OffsetComponent def_position = Components.EntityPositions.get(defender);
                    RenderState def_render = GameBindings.shipDefs.get(defender);

                    // A target is hit once the avatar's x passes half of render.width to the left
                    // of the target's x.
                    float right_side = def_position.offsetX - (def_render.width / 2f);

                    // For example, a defender at x 500 with width 100 is hit once the avatar's x
                    // exceeds 450.
                    if (right_side < chargePosition.offsetX) { // hit
                        EntityFactory.createSpriteEntity(stage, def_position.offsetX, def_position.offsetY, "barlong_explode");

                        hitList.add(defender);

                        MessageEvent event = MessageEvent.create(4);
                        event.set(owner, defender, damage, 2);
                        dispatcher.dispatch(event);

                        GameUtil.playHitSound(damage);
                    }
                }

                // The owner is removed once the avatar is more than 100 units past the right edge
                // of the screen.
                if (chargePosition.offsetX > ScreenSize.width + 100) {
                    owner.remove();                
                }
            }
            break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Removes any spawned avatar and clears the hits, so a reused action starts empty.
        resetTarget();
    }

    private void resetTarget() {
        if (chargeTarget != null) {
            chargeTarget.remove();
            chargeTarget = null;
        }

        hitList.clear();
    }

}
