/*
 * A step action that, for range seconds, strikes one random entity from targets every period
 * seconds. Each strike flashes the target, places a lightning sprite on it, dispatches damage
 * event 4 from this entity, adds the damage to the skill's level total and plays a hit sound. In
 * this class offsetY delays the first strike instead of moving anything.
 */
package app.assets;

import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.kusoman.game.core.Components;
import game.battle.skill.ActionPools;
import game.battle.skill.ColorFlash;
import game.skill.GameUtil;
import game.state.RenderState;

public class LightningSkill extends StepAction {
    public static final int baseSkillId = IdGenerator.generate();

    public long damage;
    /**
     * 2 selects the red lightning sprite; any other value gives the default one.
     */
    public int variant = 1;
    public float range;
    public float period;
    public float offsetY;
    public int level;
    public EntityArray<Entity> targets;
    private float timer;
    private float elapsed;
    public LightningSkill() {
        actionId=baseSkillId;
    }

    @Override
    protected void start(Stage2 world, DepthSortSystem render, Entity entity, float dt) {
        elapsed = 0f;
        // The timer starts at period - offsetY, so the first strike comes offsetY seconds after
        // start: with period 0.5 and offsetY 0.2 it starts at 0.3 and strikes once 0.2 s have
        // passed. With offsetY 0 the first tick strikes at once.
        timer = -offsetY + period;
    }


    @Override
    public void tick(Stage2 world, DepthSortSystem render, Entity entity, float dt) {
        elapsed += dt;
        timer += dt;

        // The lifetime is checked before the strike, so no strike lands on or after range seconds.
        if (elapsed >= range) {
            entity.destroy();
            return;
        }

        // At most one strike per tick; the remainder carries over so the spacing stays even.
        if (timer >= period) {
            timer -= period;
            // With no targets the period is still used up, so strikes are skipped rather than held
            // back.
            if (targets == null || targets.size() <= 0) {
                return;
            }
            Entity target = targets.get(RandomUtil.randomInt(targets.size() - 1));
            OffsetComponent position = Components.EntityPositions.get(target);
            RenderState info = GameBindings.shipDefs.get(target);
            NodeStack actions = Components.ComponentLookup.get(target);

            // An existing flash is restarted rather than a second one stacked on the target.
            ColorFlash flash = (ColorFlash) actions.find(ColorFlash.typeId);
            if (flash != null) {
                flash.resetTimer();
            } else {
                actions.push(ActionPools.createColorFlash(0.2f));
            }

            if (variant == 2) {
                // The sprite is placed half the target's height below its position, using the
                // height stored in shipDefs.
                EntityFactory.createFadingSprite(world,
                        position.offsetX,
                        position.offsetY - info.height / 2f,
                        "fx_lightning_red", 216, 260, 18, 0.1f, 0.4f, null);
            } else {
                EntityFactory.createFadingSprite(world,
                        position.offsetX,
                        position.offsetY - info.height / 2f,
                        "fx_lightning1", 216, 260, 18, 0.1f, 0.4f, null);
            }

            MessageEvent event = MessageEvent.create(4);
            // Source is this skill entity, target the struck one, with the damage amount and 1.
            event.set(entity, target, damage, 1);
            world.getSystem(EventDispatchSystem.class).dispatch(event);

            GameUtil.addSkillDamage(level, damage);
            ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("hit_lightning.mp3");
        }
    }


}
