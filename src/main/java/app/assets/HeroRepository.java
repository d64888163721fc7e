/*
 * Loads Spine skeleton data for named skeletons, caches it, and attaches it to entities' render
 * states. Config for each name comes from PlayerProfile.skeletonRes and supplies the atlas and
 * file paths. One SkeletonJson per name is reused by every load path, so each read sets its scale
 * first. setupSkeleton builds shared or per-entity data depending on the render scale, and
 * changeSkeleton swaps skeletons through getSkeleton. loadSkeleton returns uncached data at a
 * chosen scale, and unload drops a name from all three caches and unloads its atlas.
 */
package app.assets;

import app.data.table.SkeletonConfigs;
import app.support.TapActionListener;
import di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import game.skill.GameUtil;
import game.state.HeroState;
import game.state.RenderState;

public class HeroRepository {

    /**
     * Keyed by skeleton name; each SkeletonJson wraps the TextureAtlas loaded for that name and
     * keeps the last scale set on it.
     */
    ObjectMap<String, com.esotericsoftware.spine.SkeletonJson> atlases = new ObjectMap<>();

    /**
     * Skeleton bases keyed by name, filled by getSkeleton and by the shared-scale path of
     * setupSkeleton, both with a default mix of 0.2 seconds.
     */
    ObjectMap<String, com.esotericsoftware.spine.AnimationStateData> skeletons = new ObjectMap<>();
    /**
     * Shared SkeletonData per name, filled only by the shared-scale path of setupSkeleton;
     * getSkeleton reads its own data and does not store it here.
     */
    ObjectMap<String, com.esotericsoftware.spine.SkeletonData> skeletonRenders = new ObjectMap<>();


    /**
     * Animation listener attached to looping render states; it stays null if no engine exists when
     * the constructor runs, until initRenderer is called.
     */
    TapActionListener renderer;

    public HeroRepository() {
        ecs.Stage2 engine = ServiceLocator.get().getInstance(GameScreen.class).engine;
          if (engine != null) {
            this.renderer = new TapActionListener(engine);
        }
    }

    /**
     * Creates the listener only if it is still null, so later calls keep the first one.
     */
    public void initRenderer() {
        GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
        if (renderer == null) {
            this.renderer = new TapActionListener(gameScreen.engine);
        }
    }

    /**
     * Returns the cached base for name or builds one: reuses or creates the SkeletonJson, reads
     * the skeleton file at scale 1, wraps it with a 0.2 second default mix and caches it. The name
     * must have an entry in skeletonRes, which supplies the atlas and file paths.
     */
    public com.esotericsoftware.spine.AnimationStateData getSkeleton(String name) {
        com.esotericsoftware.spine.AnimationStateData skeletonData = skeletons.get(name);
        if (skeletonData == null) {
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);

            // looking atlas
            com.esotericsoftware.spine.SkeletonJson atlas = atlases.get(name);
            if (atlas == null) {
                FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                atlas = new com.esotericsoftware.spine.SkeletonJson(textureAtlas);
                atlases.put(name, atlas);
            }

            // The shared path always loads at scale 1.0, so a cached base never reflects a custom
            // load scale.
            atlas.setScale(1.0f);
            com.esotericsoftware.spine.SkeletonData atlasData = atlas.readSkeletonData(Gdx.files.internal(skeletonConfig.skeletonFile));
            com.esotericsoftware.spine.AnimationStateData skeletonData2 = new com.esotericsoftware.spine.AnimationStateData(atlasData);
            skeletonData2.setDefaultMix(0.2f);
            skeletons.put(name, skeletonData2);

            skeletonData = skeletonData2;
        }

        return skeletonData;
    }

    /**
     * Drops the cached render data and atlas, and unloads the atlas file if loaded. The skeletons
     * cache drops its entry too, so getSkeleton builds a new base afterwards.
     */
    public void unload(String name) {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);
        // Unknown names return before any cache is touched.
        if (skeletonConfig == null) {
            return;
        }

        skeletonRenders.remove(name);
        skeletons.remove(name);
        atlases.remove(name);
        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
        fontAssets.unloadIfLoaded(skeletonConfig.skeletonAtlas);
    }

    /**
     * Builds the entity's Skeleton only while its animation is still null; once built, later calls
     * skip loading and only refresh the listener and restart the animation.
     */
    public void setupSkeleton(ecs.Stage2 engine, ecs.Entity entity) {
        RenderState renderState = GameBindings.shipDefs.a(entity);
        renderState.animationState.setEntity(entity);

        if (renderState.animation == null) {
            PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
            SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(renderState.skeletonName);
            if (skeletonConfig == null) {
                System.err.println("can not find skeleton:" + renderState.skeletonName);
                return;
            }
            // Load scales within 0.05 of 1 (0.96 to 1.04) share cached render data and one
            // skeleton base; any other scale builds fresh, uncached objects for this entity alone.
            if (Math.abs(renderState.scale - 1f) < 0.05f) {
                // check shared render asset
                com.esotericsoftware.spine.SkeletonData atlasData = skeletonRenders.get(renderState.skeletonName);
                // Cached data means this name's file was already read at scale 1, so the whole
                // load is skipped.
                if (atlasData == null) {
                    // looking atlas
                    com.esotericsoftware.spine.SkeletonJson atlas = atlases.get(renderState.skeletonName);
                    if (atlas == null) {
                        FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                        TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                        atlas = new com.esotericsoftware.spine.SkeletonJson(textureAtlas);
                        atlases.put(renderState.skeletonName, atlas);
                    }

                    // Resets the scale because the shared SkeletonJson may still carry a custom
                    // scale from the other branch or from loadSkeleton.
                    atlas.setScale(1.0f);
                    atlasData = atlas.readSkeletonData(Gdx.files.internal(skeletonConfig.skeletonFile));

                    skeletonRenders.put(renderState.skeletonName, atlasData);
                }

                // skeleton base
                com.esotericsoftware.spine.AnimationStateData skeletonData = skeletons.get(renderState.skeletonName);
                // A base already cached by getSkeleton is reused as is; otherwise this name's
                // shared data is wrapped and stored.
                if (skeletonData == null) {
                    com.esotericsoftware.spine.AnimationStateData skeletonData2 = new com.esotericsoftware.spine.AnimationStateData(atlasData);
                    skeletonData2.setDefaultMix(0.2f);

                    // only create one skeleton data
                    skeletons.put(renderState.skeletonName, skeletonData2);

                    skeletonData = skeletonData2;
                }

                // Each entity gets its own Skeleton over the shared data, so pose and flip stay
                // per entity.
                renderState.animation = new com.esotericsoftware.spine.Skeleton(atlasData);
                renderState.animation.setFlipX(renderState.flipX);
                renderState.animationState.setData(skeletonData);
            } else {
                // looking atlas
                com.esotericsoftware.spine.SkeletonJson atlas = atlases.get(renderState.skeletonName);
                if (atlas == null) {
                    FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
                    TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

                    atlas = new com.esotericsoftware.spine.SkeletonJson(textureAtlas);
                    atlases.put(renderState.skeletonName, atlas);
                }

                // Sets the scale on the cached atlas before loading, so this entity's data is
                // built with its own scale.
                atlas.setScale(renderState.scale);
                // The file is read again on every call. A scale of 0.9 is 0.1 away from 1, so it
                // comes here and builds data at 0.9; neither that data nor its base is cached.
                com.esotericsoftware.spine.SkeletonData atlasData = atlas.readSkeletonData(Gdx.files.internal(skeletonConfig.skeletonFile));

                com.esotericsoftware.spine.AnimationStateData skeletonData = new com.esotericsoftware.spine.AnimationStateData(atlasData);
                skeletonData.setDefaultMix(0.2f);

                renderState.animation = new com.esotericsoftware.spine.Skeleton(atlasData);
                renderState.animation.setFlipX(renderState.flipX);
                renderState.animationState.setData(skeletonData);
            }
        }

        if (renderState.loop) {
            // Removing before adding keeps a repeated setup from registering the same listener
            // twice.
            renderState.animationState.removeListener(renderer);
            renderState.animationState.addListener(renderer);
        }

        // Starts programName on track 0 with looping, on every call, including when the skeleton
        // was already built.
        renderState.playAnimation(0, renderState.programName, true);
    }

    /**
     * Switches the entity to the skeleton named by shader, reusing getSkeleton's cached base; it
     * returns at once if the name is unchanged.
     */
    public void changeSkeleton(ecs.Stage2 engine, ecs.Entity entityId, String shader) {
        RenderState renderState = GameBindings.shipDefs.a(entityId);
        if (renderState.skeletonName.equals(shader)) {
            return;
        }

        // The name is stored before the config check, so an unknown name leaves it updated while
        // the old Skeleton stays in place.
        renderState.skeletonName = shader;
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(shader);
        if (skeletonConfig == null) {
            System.err.println("can not find skeleton:" + renderState.skeletonName);
            return;
        }

        com.esotericsoftware.spine.AnimationStateData skeletonData = getSkeleton(shader);
        // The new Skeleton is built over the base's own SkeletonData, which is always read at
        // scale 1, whatever renderState.scale holds.
        renderState.animation = new com.esotericsoftware.spine.Skeleton(skeletonData.getSkeletonData());
        renderState.animation.setFlipX(renderState.flipX);
        renderState.clearCache();
        renderState.animationState.setData(skeletonData);

        renderState.playAnimation(0, renderState.programName, true);

        // restore skill badge
        HeroState heroState = GameBindings.fxDefs.b(entityId);
        // The badge is reapplied because the Skeleton was replaced; the flag is true only above
        // level 120, so level 120 gives false and 121 gives true.
        if (heroState != null && heroState.isPet()) {
            GameUtil.applySkillBadge(renderState.animation, heroState.stats.level > 120);
        }
    }

    /**
     * Builds a fresh, uncached base at a load scale: timeScale is passed to setScale, so 2.0
     * doubles the skeleton's coordinates. Only the SkeletonJson is cached, and it keeps timeScale
     * as its scale afterwards.
     */
    public com.esotericsoftware.spine.AnimationStateData loadSkeleton(String name, float timeScale) {
        PlayerProfile playerProfile = ServiceLocator.get().getInstance(PlayerProfile.class);
        SkeletonConfigs.SkeletonConfig skeletonConfig = playerProfile.skeletonRes.get(name);

        // looking atlas
        com.esotericsoftware.spine.SkeletonJson atlas = atlases.get(name);
        if (atlas == null) {
            FontAssets fontAssets = ServiceLocator.get().getInstance(FontAssets.class);
            TextureAtlas textureAtlas = fontAssets.loadAtlas(skeletonConfig.skeletonAtlas);

            atlas = new com.esotericsoftware.spine.SkeletonJson(textureAtlas);
            atlases.put(name, atlas);
        }

        atlas.setScale(timeScale);
        com.esotericsoftware.spine.SkeletonData atlasData = atlas.readSkeletonData(Gdx.files.internal(skeletonConfig.skeletonFile));

        com.esotericsoftware.spine.AnimationStateData skeletonData = new com.esotericsoftware.spine.AnimationStateData(atlasData);
        skeletonData.setDefaultMix(0.2f);

        return skeletonData;
    }


}
