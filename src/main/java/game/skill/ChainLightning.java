/*
 * Advances a chain lightning strike by one hop: attackNearest picks the closest living candidate
 * from the tracking component's filter list, measured from a point held in its interval and radius
 * fields, and strikeWithLightning hits that unit and queues a bolt visual. The stored point then
 * moves onto the struck unit, so successive calls walk the chain from unit to unit. Each strike
 * marks its target with a one-second hide effect, and the first search pass skips units carrying
 * that effect, so recently struck units are passed over while others remain.
 */
package game.skill;

import app.assets.EntityFactory;
import app.assets.FontAssets;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.OffsetComponent;
import app.components.TrackingComponent;
import app.game.system.EventDispatchSystem;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.HealthMapper;
import game.skill.effect.EffectFactory;
import game.skill.effect.HeroHideEffect;
import game.state.CurrentSkill;

public class ChainLightning {

    public static void attackNearest(Stage2 stage, TrackingComponent dTrackingComponent) {
        float x1 = dTrackingComponent.interval;
        float y1 = dTrackingComponent.radius;
        EntityArray<Entity> searchArea = dTrackingComponent.filter;
        int tgtDistance = searchArea.size();
        Entity tgt = null;
        // Squared distances rank candidates in the same order as real distances, so the nearest is
        // found without a square root.
        float dst = Float.MAX_VALUE;
        int i = 0;
        for (; i<tgtDistance; i++) {
            final Entity e = searchArea.get(i);
            if(!HealthMapper.get(e).isAlive() || GameUtil.hasPlayerEffect(e, HeroHideEffect.effectType))
                continue;
            OffsetComponent pos = OffsetMapper.get(e);
            float bDstSqr = Vector2.dst2(x1, y1, pos.offsetX, pos.offsetY);
            if (bDstSqr < dst) {
                dst = bDstSqr;
                tgt = e;
            }
        }
        // 没有可选目标时，隐身的目标也可被选中
        if(tgt == null){
            // dst is still Float.MAX_VALUE here, because it only changes when tgt is set, so this
            // pass starts fresh.
            for(i = 0,tgtDistance = searchArea.size(); i<tgtDistance; i++){
                final Entity e = searchArea.get(i);
                if(!HealthMapper.get(e).isAlive()){
                    continue;
                }
                OffsetComponent pos = OffsetMapper.get(e);
                float bDstSqr = Vector2.dst2(x1, y1, pos.offsetX, pos.offsetY);
                if(bDstSqr < dst){
                    dst = bDstSqr;
                    tgt = e;
                }
            }
        }
        if (tgt == null)
            return;
        OffsetComponent pos = OffsetMapper.get(tgt);
        strikeWithLightning(stage, dTrackingComponent, tgt);
        // Moves the chain origin onto the struck unit so the next call searches from there.
        dTrackingComponent.interval = pos.offsetX;
        dTrackingComponent.radius = pos.offsetY;
    }

    private static void strikeWithLightning(Stage2 stage, TrackingComponent dTrackingComponent, Entity tgt) {
        TrailRenderer.TrailBuilder build = new TrailRenderer.TrailBuilder();
        OffsetComponent pos = OffsetMapper.get(tgt);
        // The old origin is read before it moves and becomes the start of the drawn bolt.
        float x1 = dTrackingComponent.interval;
        float y1 = dTrackingComponent.radius;
        float x2 = pos.offsetX;
        float y2 = pos.offsetY;
        if(dTrackingComponent.count == 1){
            dTrackingComponent.interval = x2;
            dTrackingComponent.radius = y2;
        }
        // This is the hide effect that the first pass in attackNearest excludes, which steers the
        // next hop toward units not struck within the last second.
        GameUtil.addEffect(stage, tgt, EffectFactory.createHeroHide(1.0f));
        SoundPlayer2 soundPlayer2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
        soundPlayer2.playSfx("hit_lightning.mp3");
        EntityFactory.createEffectByName(stage, x2, y2, "hit_ell2");
        MessageEvent message = MessageEvent.create(4);
        message.set(dTrackingComponent.target, tgt, dTrackingComponent.startTime, 1);
        stage.getSystem(EventDispatchSystem.class).dispatch(message);
        GameUtil.onSkillHit(dTrackingComponent.startTime);
        dTrackingComponent.interval = x2;
        dTrackingComponent.radius = y2;
        build.startAt(x1, y1);
        build.endAt(x2, y2);
        build.setTexture(ServiceLocator.instance().getInstance(FontAssets.class).get("textures/light_test.png", Texture.class));
        build.setLifetime(0.1f);
        build.setFadeDuration(0.5f);
        build.setSettleInterval(0.11f);
        // The bolt is kept only as a builder on the CurrentSkill component of a fresh entity;
        // nothing here adds it to a TrailRenderer.
        final Entity lightingFx = stage.createEntity();
        CurrentSkill skill = stage.createComponent(CurrentSkill.class);
        skill.skill = build;
        lightingFx.addComponent(skill);
        lightingFx.addToWorld();
    }

}
