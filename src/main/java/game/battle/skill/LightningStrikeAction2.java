/*
 * Creates a cloud sprite at spawnX, spawnY and moves it through three states. In state 1 it fades
 * in over 0.8 s. In state 2 it drifts sideways at speed and strikes every cooldown seconds. In
 * state 3 it fades out over 0.5 s, after which the owning entity is destroyed. Each strike hits
 * the entities in targets that lie inside a box under the cloud and posts a message event for each
 * hit. The cloud entity is held in a field, and only reset destroys it.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.ScreenSize;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import game.skill.GameUtil;

public class LightningStrikeAction2 extends StepAction {

    public static final int TYPE_ID = IdGenerator.generate();

    public EntityArray<Entity> targets;
    public float spawnX, spawnY, cooldown;
    public float speed;
    public float damageScale;

    private float stateTime;
    private Entity cloud;
    private float strikeTimer;
    private int state;

    public LightningStrikeAction2() {
        actionId = TYPE_ID;
    }

    private void strikeLightning(Stage2 stage) {
        // The rectangle is borrowed from the pool and returned near the end of this method; no
        // path between those two points returns early.
        Rectangle rect = Pools.obtain(Rectangle.class);
        OffsetComponent r = OffsetMapper.get(cloud);
        rect.setSize(400, 400);
        // The box is 400 by 400 and centred on the cloud's x and on y 200, so it spans x from −200
        // to +200 around the cloud and y from 0 to 400. Example: a cloud at x 600 covers x 400 to
        // 800.
        rect.setCenter(r.offsetX, 200);
        // Damage is the battle's final cost times damageScale, truncated. Example: 1000 × 0.35
        // gives 350.
        long finalDamage = (long) (ServiceLocator.shared().getInstance(BattleState.class).getFinalCost() * damageScale);
        EventDispatchSystem eventSystem = stage.getSystem(EventDispatchSystem.class);
        // This compares references, so lightning charge is added only when targets is the very
        // same object as alienLayer.
        boolean dealLightningDamage = (targets == GameBindings.alienLayer);
        for (int i = 0, len = targets.size(); i < len; i++) {
            Entity alien = targets.get(i);
            OffsetComponent a = OffsetMapper.get(alien);
            if (rect.contains(a.offsetX, a.offsetY)) {
                if (dealLightningDamage) {
                    GameUtil.addLightningCharge(finalDamage);
                }
                // One event is posted per entity hit, with the cloud as its source.
                MessageEvent event = MessageEvent.create(4);
                event.set(cloud, alien, finalDamage, 2);
                eventSystem.post(event);
            }
        }

        // The card slot is tested apart from the loop, only when striking defenders, and only
        // while it exists with an id other than −1.
        if (targets == GameBindings.defenderLayer && GameState.cardSlot1 != null && GameState.cardSlot1.id != -1) {
            OffsetComponent slotPos = OffsetMapper.get(GameState.cardSlot1);
            if (rect.contains(slotPos.offsetX, slotPos.offsetY)) {
                MessageEvent event = MessageEvent.create(4);
                event.set(cloud, GameState.cardSlot1, finalDamage, 2);
                eventSystem.post(event);
            }
        }

        // The bolt's x is jittered around the cloud by −70..0 for defenders and by −10..50
        // otherwise, and the bolt is drawn 40 below spawnY.
        int modifier = targets == GameBindings.defenderLayer ? -70 : -10;
        int modifier2 = targets == GameBindings.defenderLayer ? 0 : 50;
        Entity strike = EntityFactory.createFadingSprite(stage, r.offsetX + RandomUtil.randomIntRange(modifier, modifier2), spawnY - 40, "lightning2", 221, 400, 66, 0.1f, 0.2f, Interpolation.pow2Out);
        RenderConfigComponent s = RenderConfigMapper.get(strike);
        s.layer = RenderConfigComponent.RenderLayer.ACTORS_3;
        GameBindings.Layers.add(strike, "gp_spell");

        Pools.free(rect);
        ServiceLocator.shared().getInstance(SoundPlayer2.class).playSfx("sfx_electric.mp3");
    }

    @Override
    protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime = 0;
        strikeTimer = 0;
        // State 1 is the fade-in, 2 the drift and strikes, and 3 the fade-out.
        state = 1;
        cloud = EntityFactory.createSprite(stage, spawnX, spawnY, "fx_lightning_cloud", 405, 165, 34);
        // The cloud starts fully transparent so that state 1 can fade it in.
        RenderConfigMapper.get(cloud).tintA = 0;
    }

    @Override
    public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float dt) {
        stateTime += dt;

        switch (state) {
            case 1: // appear
                // Example: at 0.4 s the ratio is 0.5, and pow2Out gives an alpha of 0.75.
                float ratio = stateTime / 0.8f;
                if (ratio < 1) {
                    RenderConfigMapper.get(cloud).tintA = Interpolation.pow2Out.apply(ratio);
                } else {
                    stateTime = 0;
                    state = 2;
                }
                break;
            case 2: // drift and strike
                strikeTimer += dt;
                // If the cloud died, drift and strikes stop and the owning entity is destroyed.
                if (cloud.id != -1) {
                    OffsetComponent r = OffsetMapper.get(cloud);
                    r.offsetX += speed * dt;
                    // The cloud fades once it passes 200 beyond the right edge or 100 beyond the
                    // left. A strike due on that same tick still fires, because the cooldown check
                    // comes afterwards.
                    if (r.offsetX > ScreenSize.width + 200) {
                        stateTime = 0;
                        state = 3;
                    } else if (r.offsetX < -100) {
                        stateTime = 0;
                        state = 3;
                    }
                } else {
                    entity.destroy();
                    break;
                }

                // At most one strike fires per tick. The timer is set to zero, not reduced by
                // cooldown, so any overshoot is dropped and strikes come slightly more than
                // cooldown apart.
                if (strikeTimer > cooldown) {
                    strikeTimer = 0;
                    strikeLightning(stage);
                }
                break;
            case 3: // disappear
                ratio = stateTime / 0.5f;
                if (ratio < 1) {
                    // Example: at 0.25 s the ratio is 0.5, and alpha is 1 − 0.75 = 0.25.
                    RenderConfigMapper.get(cloud).tintA = Math.max(0, 1 - Interpolation.pow2Out.apply(ratio));
                } else {
                    // This destroys the owning entity only. The cloud is removed by reset.
                    entity.destroy();
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        releaseLightning();
    }

    private void releaseLightning() {
        // The null check, together with clearing the field, makes a repeated reset do nothing.
        if (cloud != null) {
            cloud.destroy();
            cloud = null;
        }
    }

}
