package app.assets;

import app.data.table.SkeletonConfigs;
import app.support.TapActionListener;
import b.f.a.di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

/**
 * Per-name caches of atlases, skeleton bases and shared render data, all keyed by the skeleton
 * config name looked up in PlayerProfile.skeletonRes.
 */
public class HeroRepository {

    ObjectMap<String, b.b.a.o> atlases = new ObjectMap<>();

    ObjectMap<String, b.b.a.c_2> skeletons = new ObjectMap<>();
    ObjectMap<String, b.b.a.p> skeletonRenders = new ObjectMap<>();


    TapActionListener renderer;

    /**
     * The renderer is created here only if GameScreen already has an engine; otherwise
     * initRenderer must be called before setupSkeleton shows a visible entity.
     */
    public HeroRepository() {
        b.a.k engine = ServiceLocator.get().getInstance(GameScreen.class).engine;
          if (engine != null) {
            this.renderer = new TapActionListener(engine);
        }
    }

    public void initRenderer() {
        GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
        if (renderer == null) {
            this.renderer = new TapActionListener(gameScreen.engine);
        }
    }

    /**
     * Builds and caches the skeleton base on first use, reusing the atlas cache. An unknown name
     * has no config, so the lookup of its atlas path fails.
     */
    public b.b.a.c_2 getSkeleton(String name) {
        b.b.a.c_2 skeletonData = skeletons.get(name);
        if (skeletonData == null) {
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);

            // looking atlas
            b.b.a.o atlas = atlases.get(name);
            if (atlas == null) {
                FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                atlas = new b.b.a.o(textureAtlas);
                atlases.put(name, atlas);
            }

            // The shared path always loads at scale 1.0, so a cached base never reflects a custom
            // time scale.
            atlas.a(1.0f);
            b.b.a.p atlasData = atlas.a(Gdx.files.internal(skeletonConfig.skeletonFile));
            b.b.a.c_2 skeletonData2 = new b.b.a.c_2(atlasData);
            // Every skeleton base in this class gets the same 0.2 value, whether cached or built
            // per entity.
            skeletonData2.a(0.2f);
            skeletons.put(name, skeletonData2);

            skeletonData = skeletonData2;
        }

        return skeletonData;
    }

    /**
     * Drops the cached render data and atlas, and unloads the atlas file if loaded. The skeletons
     * cache keeps its entry, so getSkeleton still returns the old base afterwards.
     */
    public void unload(String name) {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);
        if (skeletonConfig == null) {
            return;
        }

        skeletonRenders.remove(name);
        atlases.remove(name);
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        fontAssets.unloadIfLoaded(skeletonConfig.skeletonAtlas);
    }

    /**
     * Attaches animation to an entity once; if it already has one, only the renderer hookup and
     * the looping program animation are redone.
     */
    public void setupSkeleton(b.a.k engine, b.a.f entity) {
        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.animationState.a(entity);

        if (renderState.animation == null) {
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(renderState.shaderName);
            if (skeletonConfig == null) {
                System.err.println("can not find skeleton:" + renderState.shaderName);
                return;
            }
            // Time scales within 0.05 of 1 (0.96 to 1.04) share cached render data and one
            // skeleton base; any other scale builds fresh, uncached objects for this entity alone.
            if (Math.abs(renderState.timeScale - 1f) < 0.05f) {
                // check shared render asset
                b.b.a.p atlasData = skeletonRenders.get(renderState.shaderName);
                if (atlasData == null) {
                    // looking atlas
                    b.b.a.o atlas = atlases.get(renderState.shaderName);
                    if (atlas == null) {
                        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                        TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                        atlas = new b.b.a.o(textureAtlas);
                        atlases.put(renderState.shaderName, atlas);
                    }

                    atlas.a(1.0f);
                    atlasData = atlas.a(Gdx.files.internal(skeletonConfig.skeletonFile));

                    skeletonRenders.put(renderState.shaderName, atlasData);
                }

                // skeleton base
                b.b.a.c_2 skeletonData = skeletons.get(renderState.shaderName);
                if (skeletonData == null) {
                    b.b.a.c_2 skeletonData2 = new b.b.a.c_2(atlasData);
                    skeletonData2.a(0.2f);

                    // only create one skeleton data
                    skeletons.put(renderState.shaderName, skeletonData2);

                    skeletonData = skeletonData2;
                }

                // Each entity gets its own animation object, but in this branch it is built on the
                // shared render data.
                renderState.animation = new b.b.a.n(atlasData);
                renderState.animation.a(renderState.flipX);
                renderState.animationState.a(skeletonData);
            } else {
                // looking atlas
                b.b.a.o atlas = atlases.get(renderState.shaderName);
                if (atlas == null) {
                    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                    TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                    atlas = new b.b.a.o(textureAtlas);
                    atlases.put(renderState.shaderName, atlas);
                }

                // Sets the scale on the cached atlas before loading, so this entity's data is
                // built with its own timeScale.
                atlas.a(renderState.timeScale);
                b.b.a.p atlasData = atlas.a(Gdx.files.internal(skeletonConfig.skeletonFile));

                b.b.a.c_2 skeletonData = new b.b.a.c_2(atlasData);
                skeletonData.a(0.2f);

                renderState.animation = new b.b.a.n(atlasData);
                renderState.animation.a(renderState.flipX);
                renderState.animationState.a(skeletonData);
            }
        }

        // The renderer is removed before it is added, so calling setupSkeleton again does not
        // register it twice.
        if (renderState.visible) {
            renderState.animationState.b(renderer);
            renderState.animationState.a(renderer);
        }

        renderState.playAnimation(0, renderState.programName, true);
    }

    /**
     * Swaps an entity to another skeleton, reusing cached data through getSkeleton. shaderName is
     * set before the config check, so an unknown name still updates it and leaves the old
     * animation in place.
     */
    public void changeSkeleton(b.a.k engine, b.a.f entityId, String shader) {
        RenderState renderState = GameBindings.shipDefs.a(entityId);
        if (renderState.shaderName.equals(shader)) {
            return;
        }

        renderState.shaderName = shader;
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(shader);
        if (skeletonConfig == null) {
            System.err.println("can not find skeleton:" + renderState.shaderName);
            return;
        }

        b.b.a.c_2 skeletonData = getSkeleton(shader);
        renderState.animation = new b.b.a.n(skeletonData.a());
        renderState.animation.a(renderState.flipX);
        // The cache is cleared before the new base is attached and the animation replayed, so
        // nothing from the old skeleton is reused.
        renderState.clearCache();
        renderState.animationState.a(skeletonData);

        renderState.playAnimation(0, renderState.programName, true);

        // restore skill badge
        HeroState heroState = GameBindings.fxDefs.b(entityId);
        // The badge is reapplied because the new animation object starts without it; the flag is
        // true only when stats.c is above 120.
        if (heroState != null && heroState.hasStats()) {
            GameUtil.applySkillBadge(renderState.animation, heroState.stats.c > 120);
        }
    }

    /**
     * Always builds a new, uncached skeleton base at the given time scale, reusing only the cached
     * atlas.
     */
    public b.b.a.c_2 loadSkeleton(String name, float timeScale) {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);

        // looking atlas
        b.b.a.o atlas = atlases.get(name);
        if (atlas == null) {
            FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
            TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

            atlas = new b.b.a.o(textureAtlas);
            atlases.put(name, atlas);
        }

        atlas.a(timeScale);
        b.b.a.p atlasData = atlas.a(Gdx.files.internal(skeletonConfig.skeletonFile));

        b.b.a.c_2 skeletonData = new b.b.a.c_2(atlasData);
        skeletonData.a(0.2f);

        return skeletonData;
    }


}
