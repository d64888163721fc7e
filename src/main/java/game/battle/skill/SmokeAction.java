/*
 * Turns the entity into a pet form behind a smoke effect: start spawns an fx_smoke1 sprite at the
 * entity, and tick keeps that sprite on the entity until 0.4 s have passed. Then it swaps the
 * skeleton for the avatar given by spec.resId and sets health, damage and timers from the public
 * fields and spec. It also loads the pet's attack animations and skill and rebuilds the skeleton
 * and health bar before completing. reset removes the smoke sprite.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.components.HealthComponent;
import app.components.OffsetComponent;
import app.data.table.AvatarTable;
import app.data.table.PetTable2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class SmokeAction extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public SmokeAction() {
        actionId = TYPE_ID;
    }

    public long offset;
    public long damage;
    public PetTable2.PetLevel spec;

    private ecs.Entity effect;

    private float elapsed;

    @Override
    protected void start(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {
        OffsetComponent position = Components.rMapper.get(entity);
        elapsed = 0;
        effect = EntityFactory.createSprite(stage, position.offsetX, position.offsetY, "fx_smoke1", 180, 255, 34);

    }

    @Override
    public void tick(ecs.Stage2 stage, DepthSortSystem system, ecs.Entity entity, float deltaTime) {

        elapsed += deltaTime;

        // The sprite is followed only while it exists and its a field is not -1.
        if (effect != null && effect.a != -1) {
            OffsetComponent to = Components.rMapper.get(effect);
            OffsetComponent from = Components.rMapper.get(entity);
            to.offsetX = from.offsetX;
            to.offsetY = from.offsetY;
        }

        if (elapsed >= 0.4f) {

            PlayerProfile profile = di.ServiceLocator.a().getInstance(PlayerProfile.class);
            // spec.resId and spec.petDamage are used as lookup keys here, not as damage
            // amounts.
            AvatarTable.AvatarInfo info = profile.resources.getAvatar(spec.resId);

            HeroState hero = GameBindings.StatsMapper.get(entity);

            PetTable2.PetInfo petInfo = profile.pets.getPet(spec.petId);

            RenderState anim = GameBindings.AnimationMapper.get(entity);
            // Clearing the animation and cache and giving a fresh AnimationData drops the old
            // skeleton state before setupSkeleton builds the new one below.
            anim.animation = null;
            anim.skeletonName = info.skeleton;
            anim.clearCache();
            anim.animationState = new app.skeleton.AnimationData();
            HealthComponent hp = Components.PositionResolver.resolve(entity);
            // offset serves as both current and maximum health, so the new form starts at full
            // health.
            hp.currentHp = hp.maxHp = offset;

            hero.damage.setValue(damage);

            hero.timer = spec.cooldown;
            hero.delay = spec.star;

            hero.maxShots = 0;
            hero.shotCount = 0;
            hero.bonusDefense = 0;
            // Shot counters, bonus defense and scale are zeroed so none of them carry over from
            // the old form.
            hero.setScale(0);

            hero.animations.clear();
            hero.animations.addAll(petInfo.attackNames);
            hero.skillPicker.clear();

            di.ServiceLocator.a().getInstance(HeroRepository.class).setupSkeleton(stage, entity);
            GameUtil.refreshHealthBar(entity);

            MarchSystem moveSkill = (MarchSystem) GameUtil.findBehaviour(entity, MarchSystem.typeId);

            // Pet 5 gets skill item 25; any other pet gets item 1, animationId 2 and a minX of 180
            // on its MarchSystem.
            if (petInfo.petId == 5) {
                hero.skillPicker.addItem(25, 1);
            } else {
                hero.skillPicker.addItem(1, 1);
                hero.animationId = 2;
                moveSkill.minX = 180;
            }
            complete(stage, system, entity, deltaTime);
        }

    }

    @Override
    public void reset() {
        super.reset();
        releaseEffect();
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.c();
            effect = null;
        }
    }
}
