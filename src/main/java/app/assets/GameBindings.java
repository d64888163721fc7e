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
import ecs.Stage;
import ecs.TypeProvider;
import ecs.managers.GroupSet;
import ecs.managers.SoundBank;
import ecs.managers.TextureRef;
import ecs.utils.EntityArray;

/**
 * Static shortcuts to component providers, managers and entity groups. They are null until
 * initialize runs with a stage.
 */
public class GameBindings extends Components {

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
    public static TextureRef v;
    public static GroupSet w;
    public static SoundBank x;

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

    /**
     * The base Components setup runs first, and the managers are fetched before w is used to look
     * up the groups.
     */
    public static void initialize(Stage stage) {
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
        
        // The "gp_road" group is looked up but not stored in any field.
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
    }
}
