/*
 * Gives static access to the stage's component providers through many alias fields. initialize
 * asks the stage once per component class and assigns that one result to every field typed for the
 * class, so aliases never drift apart. The fields are static and shared by every caller; calling
 * initialize again with another stage replaces all of them at once. getHealth does not use these
 * fields: it reads the entity directly.
 */
package com.kusoman.game.core;

import app.components.AnimationComponent;
import app.components.AnimationConfig;
import app.components.Blink;
import app.components.BoundsComponent;
import app.components.ChildrenComponent;
import app.components.EffectComponent;
import app.components.EffectList;
import app.components.FloatTriple;
import app.components.HealthComponent;
import app.components.KeyedComponentMap;
import app.components.LabelComponent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.PairComponent;
import app.components.RenderComponent;
import app.components.RenderConfigComponent;
import app.components.Wander;

import ecs.Entity;
import ecs.Stage2;
import ecs.TypeProvider;

/**
 * Static component mappers of the stage. They are null until initialize runs; fields of the same
 * component type share one mapper.
 */
public class Components {

    /**
     * Four aliases for the OffsetComponent provider; after initialize any one of them can be used
     * and all return the same component.
     */
    public static TypeProvider<OffsetComponent> rMapper;
    public static TypeProvider<OffsetComponent> offsetMapper;
    public static TypeProvider<OffsetComponent> EntityPositions;
    public static TypeProvider<OffsetComponent> positionMapper;

    /**
     * Six aliases for the RenderConfigComponent provider, including onceMapper and EntityLookup,
     * all set from one lookup.
     */
    public static TypeProvider<RenderConfigComponent> sMapper;
    public static TypeProvider<RenderConfigComponent> renderConfigMapper;
    public static TypeProvider<RenderConfigComponent> SpriteLookup;
    public static TypeProvider<RenderConfigComponent> spriteMapper;
    public static TypeProvider<RenderConfigComponent> onceMapper;
    public static TypeProvider<RenderConfigComponent> EntityLookup;
    /**
     * RenderComponent is a different class from RenderConfigComponent, so this field gets its own
     * provider and is not one of the aliases above.
     */
    public static TypeProvider<RenderComponent> renderMapper;

    /**
     * Eight aliases for the NodeStack provider, the action stack of an entity.
     */
    public static TypeProvider<NodeStack> uMapper;
    public static TypeProvider<NodeStack> actionMapper;
    public static TypeProvider<NodeStack> nodeStackMapper;
    public static TypeProvider<NodeStack> stackMapper;
    public static TypeProvider<NodeStack> systemsMapper;
    public static TypeProvider<NodeStack> ComponentLookup;
    public static TypeProvider<NodeStack> ActionLookup;
    public static TypeProvider<NodeStack> behaviorMapper;

    public static TypeProvider<ChildrenComponent> dMapper;
    public static TypeProvider<ChildrenComponent> childrenMapper;
    public static TypeProvider<ChildrenComponent> attachmentMapper;

    /**
     * Five aliases for the FloatTriple provider; the field VelocityMapper is separate from the
     * class of that name in the mappers package, which reads FloatTriple from the entity itself.
     */
    public static TypeProvider<FloatTriple> xMapper;
    public static TypeProvider<FloatTriple> velocityMapper;
    public static TypeProvider<FloatTriple> VelocityMapper;
    public static TypeProvider<FloatTriple> floatTripleMapper;
    public static TypeProvider<FloatTriple> taskMapper;

    /**
     * PositionResolver, like healthMapper and nMapper, is typed for HealthComponent and receives
     * the same provider.
     */
    public static TypeProvider<HealthComponent> healthMapper;
    public static TypeProvider<HealthComponent> nMapper;
    public static TypeProvider<HealthComponent> PositionResolver;

    public static TypeProvider<Wander> wanderMapper;
    public static TypeProvider<Wander> wMapper;
    public static TypeProvider<Wander> TargetLookup;

    public static TypeProvider<Blink> vMapper;
    public static TypeProvider<Blink> blinkMapper;
    public static TypeProvider<Blink> cardState;

    public static TypeProvider<KeyedComponentMap> decoratorMapper;

    public static TypeProvider<AnimationConfig> gMapper;
    public static TypeProvider<AnimationConfig> glowMapper;

    public static TypeProvider<LabelComponent> labelMapper;
    public static TypeProvider<LabelComponent> LabelLookup;

    public static TypeProvider<EffectList> eMapper;

    public static TypeProvider<EffectComponent> effectMapper;

    public static TypeProvider<PairComponent> pairMapper;
    public static TypeProvider<PairComponent> PairMapper;

    public static TypeProvider<AnimationComponent> animationMapper;
    public static TypeProvider<AnimationComponent> tMapper;

    public static TypeProvider<BoundsComponent> boundsMapper;

    /** Fetches the mappers from the stage. */
    public static void initialize(Stage2 stage) {
        // A chained assignment calls getProvider once and stores the result in every name from
        // right to left, so a new alias must be added to the chain of its own class to stay in
        // step.
        rMapper = offsetMapper = EntityPositions = positionMapper = stage.getProvider(OffsetComponent.class);
        sMapper = renderConfigMapper = SpriteLookup = spriteMapper = onceMapper = EntityLookup =
                stage.getProvider(RenderConfigComponent.class);
        renderMapper = stage.getProvider(RenderComponent.class);
        // The chain continues on the next line; behaviorMapper receives the same NodeStack
        // provider as uMapper.
        uMapper = actionMapper = nodeStackMapper = stackMapper = systemsMapper = ComponentLookup =
                ActionLookup = behaviorMapper = stage.getProvider(NodeStack.class);
        dMapper = childrenMapper = attachmentMapper = stage.getProvider(ChildrenComponent.class);
        xMapper = velocityMapper = VelocityMapper = floatTripleMapper = taskMapper = stage.getProvider(FloatTriple.class);
        healthMapper = nMapper = PositionResolver = stage.getProvider(HealthComponent.class);
        wanderMapper = wMapper = TargetLookup = stage.getProvider(Wander.class);
        vMapper = blinkMapper = cardState = stage.getProvider(Blink.class);
        // decoratorMapper, eMapper, effectMapper and boundsMapper have no aliases, so each gets
        // its own single lookup.
        decoratorMapper = stage.getProvider(KeyedComponentMap.class);
        gMapper = glowMapper = stage.getProvider(AnimationConfig.class);
        labelMapper = LabelLookup = stage.getProvider(LabelComponent.class);
        eMapper = stage.getProvider(EffectList.class);
        effectMapper = stage.getProvider(EffectComponent.class);
        pairMapper = PairMapper = stage.getProvider(PairComponent.class);
        animationMapper = tMapper = stage.getProvider(AnimationComponent.class);
        boundsMapper = stage.getProvider(BoundsComponent.class);
    }

    /** The health of e, or null when it has none. */
    public static HealthComponent getHealth(Entity e) {
        // Reads the entity's own component map, so it works even before initialize; e must not be
        // null, and unlike HealthMapper.find it does not skip an entity whose id is -1.
        return e.getComponent(HealthComponent.class);
    }
}
