/*
 * Holds static handles into an ECS stage: component providers, three managers and entity groups
 * looked up by name, all filled by initialize after the base Components setup. Every field stays
 * null until initialize runs with a stage, so it must be called before any of them is read. The
 * second block of fields are aliases: initialize copies each single-letter handle into one or more
 * descriptive names, so both names point at the same provider, manager or group array. Every group
 * array is fetched by its string key from the GroupSet manager, so each depends on that manager
 * being registered on the stage.
 */
package app.assets;

import game.state.ActionState;
import game.state.ActorFlags;
import game.state.AnimationState;
import game.state.BuffList;
import game.state.HeroState;
import game.state.MoveState;
import game.state.NoOpState;
import game.state.RenderState;
import game.state.TimingState;
import game.state.ValueState;

import com.kusoman.game.core.Components;

import ecs.Entity;
import ecs.Stage2;
import ecs.TypeProvider;
import ecs.managers.GroupSet;
import ecs.managers.SoundBank;
import ecs.managers.TextureRef;
import ecs.utils.EntityArray;

public class GameBindings extends Components {

    /**
     * Component providers, each filled from stage.getProvider for the matching class; being
     * static, a second initialize call replaces them for every reader.
     */
    public static TypeProvider<ActorFlags> A;
    public static TypeProvider<HeroState> y;
    public static TypeProvider<RenderState> z;
    public static TypeProvider<ActionState> B;
    public static TypeProvider<TimingState> C;
    public static TypeProvider<AnimationState> D;
    public static TypeProvider<MoveState> E;
    public static TypeProvider<NoOpState> F;
    public static TypeProvider<BuffList> G;
    public static TypeProvider<StateRecord> H;
    public static TypeProvider<ValueState> I;
    /**
     * Managers fetched by class from the stage; w is the one that supplies every group array
     * below.
     */
    public static TextureRef v;
    public static GroupSet w;
    public static SoundBank x;

    /**
     * Group arrays looked up by key from w in initialize; each holds whatever array the GroupSet
     * returns for its name.
     */
    public static EntityArray<Entity> J;
    public static EntityArray<Entity> K;
    public static EntityArray<Entity> L;
    public static EntityArray<Entity> M;
    public static EntityArray<Entity> N;
    public static EntityArray<Entity> O;
    public static EntityArray<Entity> P;
    public static EntityArray<Entity> Q;
    public static EntityArray<Entity> R;
    public static EntityArray<Entity> S;
    public static EntityArray<Entity> T;
    public static EntityArray<Entity> U;
    public static EntityArray<Entity> V;
    public static EntityArray<Entity> W;
    public static EntityArray<Entity> X;
    public static EntityArray<Entity> Y;
    public static EntityArray<Entity> Z;
    public static EntityArray<Entity> a0;

    // Names the callers use for the fields above; each is set together with its field.
    public static TypeProvider<HeroState> fxDefs, StatsMapper, mHeroes, heroStates;
    public static TypeProvider<RenderState> shipDefs, AnimationMapper, SizeMapper;
    public static TypeProvider<ActorFlags> cardDefs, TeamMapper;
    public static TypeProvider<TimingState> itemDefs;
    public static TypeProvider<AnimationState> dropDefs;
    public static TypeProvider<MoveState> moveDefs, edMapper;
    public static TypeProvider<NoOpState> abilityDefs;
    public static TypeProvider<BuffList> gearDefs;
    public static TypeProvider<StateRecord> stateRecords;
    public static TypeProvider<ValueState> unitDefs;
    public static GroupSet layerSet, groups, Layers;
    public static TextureRef atlas, tags, tagManager;
    public static SoundBank soundSet;
    public static EntityArray<Entity> topLayer, middleLayer, bottomLayer;
    public static EntityArray<Entity> alienLayer, monsterLayer, teamLayer;
    public static EntityArray<Entity> defenderLayer, reserveLayer, cardTargetLayer;
    public static EntityArray<Entity> bubbleLayer, dropableLayer, holeLayer, parkasLayer;
    public static EntityArray<Entity> mirrorCloneLayer, swCloneLayer;

    /**
     * Order matters: the base Components setup runs first, then providers and managers, and the
     * group lookups need w already set because they call w.getEntities on it; the aliases are
     * copied last because they read the already-filled fields, and copying them earlier would
     * store null.
     */
    public static void initialize(Stage2 stage) {
        Components.initialize(stage);

        A = stage.getProvider(ActorFlags.class);
        y = stage.getProvider(HeroState.class);
        z = stage.getProvider(RenderState.class);
        B = stage.getProvider(ActionState.class);
        C = stage.getProvider(TimingState.class);
        D = stage.getProvider(AnimationState.class);
        E = stage.getProvider(MoveState.class);
        F = stage.getProvider(NoOpState.class);
        G = stage.getProvider(BuffList.class);
        H = stage.getProvider(StateRecord.class);
        I = stage.getProvider(ValueState.class);
        
        v = stage.getManager(TextureRef.class);
        w = stage.getManager(GroupSet.class);
        x = stage.getManager(SoundBank.class);
        
        w.getEntities("gp_road");
        N = w.getEntities("gp_bullet");
        O = w.getEntities("gp_spell");
        P = w.getEntities("gp_bubble");
        Y = w.getEntities("gp_defender");
        
        J = w.getEntities("gp_top");
        K = w.getEntities("gp_middle");
        L = w.getEntities("gp_bottom");
        
        Z = w.getEntities("gp_dropable");
        a0 = w.getEntities("gp_deco");
        M = w.getEntities("gp_alien");
        Q = w.getEntities("gp_miss");
        R = w.getEntities("gp_clone");
        S = w.getEntities("gp_missile");
        T = w.getEntities("gp_hole");
        U = w.getEntities("gp_parkas");
        
        V = w.getEntities("gp_mir_clone");
        W = w.getEntities("gp_sw_clone");
        X = w.getEntities("gp_text");

        // Chained assignment: all four names end up holding the same provider instance as y, so
        // anything reached through one name is reached through each of them.
        fxDefs = StatsMapper = mHeroes = heroStates = y;
        shipDefs = AnimationMapper = SizeMapper = z;
        cardDefs = TeamMapper = A;
        itemDefs = C;
        dropDefs = D;
        moveDefs = edMapper = E;
        abilityDefs = F;
        gearDefs = G;
        stateRecords = H;
        unitDefs = I;
        // Three names for the single GroupSet manager w; the same pattern follows for the
        // TextureRef manager v.
        layerSet = groups = Layers = w;
        atlas = tags = tagManager = v;
        soundSet = x;
        // The layer aliases take their values from the group arrays fetched above, so they share
        // the arrays returned for gp_top, gp_middle and gp_bottom.
        topLayer = J;
        middleLayer = K;
        bottomLayer = L;
        // The enemy side; the monsters healed or buffed by a skill are refreshed as the team.
        alienLayer = monsterLayer = teamLayer = M;
        // The player's side; boss skills pick their card target from it.
        defenderLayer = reserveLayer = cardTargetLayer = Y;
        bubbleLayer = P;
        dropableLayer = Z;
        holeLayer = T;
        parkasLayer = U;
        mirrorCloneLayer = V;
        swCloneLayer = W;
    }
}
