/*
 * Resolves a sprite's name to image data. applySprite looks up the name's animation definition in
 * the player profile's sprite table, then either sets a single atlas region on the sprite or
 * attaches an animation. buildAnimation makes Animation objects from atlas regions, either from a
 * sequence of regions or from one region cut into a grid, and keeps them in a cache, while
 * getAnimationByName reads that cache and builds on a miss. Atlases are loaded through the
 * FontAssets service.
 */
package app.assets;

import app.components.AnimationComponent;
import app.components.RenderConfigComponent;
import app.data.sprite.AnimationLibrary.AnimationDefinition;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kusoman.game.core.mappers.AnimationMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;

public class SpriteAnimations {
    /**
     * Built animations by name; buildAnimation fills this cache, and every entity using the same
     * name shares the same animation.
     */
    ObjectMap<String, Animation<TextureRegion>> animationCache;
    PlayerProfile dataTable;

    public SpriteAnimations() {
        animationCache = new ObjectMap<String, Animation<TextureRegion>>();
        dataTable = ServiceLocator.get().getInstance(PlayerProfile.class);
    }

    public void applySprite(Stage2 stage, Entity entity) {
        RenderConfigComponent s = RenderConfigMapper.getSprite(entity);
        AnimationDefinition set = dataTable.spriteRes.findAnimation(s.name);
        if (set != null) {
            // 单图片
            if (set.animationName == null) {
                FontAssets rl = ServiceLocator.get().getInstance(FontAssets.class);
                TextureAtlas atlas = rl.loadAtlas(set.resource);
                TextureAtlas.AtlasRegion region = atlas.findRegion(s.name);
                if (region != null) { // 检查区域是否存在
                    s.region.setRegion(region);
                } else {
                    System.err.println("s.name=" + s.name + " could not found.");
                }
            } else {
                AnimationComponent ani = AnimationMapper.find(entity);
                // A component is created only when the entity has none, so repeated calls reuse it
                // and only replace its animation.
                if (ani == null) {
                    ani = stage.createComponent(AnimationComponent.class); // 在 stage 上创建
                    entity.addComponent(ani); // 在 entity 上添加
                    entity.refresh();
                }
                // 多图片
                ani.animation = buildAnimation(set);
            }
        } else {
            // 找不到名字对应的定义
            System.err.println("res notfound name=" + s.name);
        }
    }

    public Animation<TextureRegion> getAnimationByName(String animationName) {
        Animation<TextureRegion> ani = animationCache.get(animationName);
        if (ani == null) {
            AnimationDefinition set = dataTable.spriteRes.findAnimation(animationName);
            ani = buildAnimation(set);
        }
        return ani;
    }

    public Animation<TextureRegion> buildAnimation(AnimationDefinition set) {
        Animation<TextureRegion> ani = animationCache.get(set.animationName == null ? set.spriteName : set.animationName);
        if (ani != null) {
            return ani;
        }

        FontAssets rl = ServiceLocator.get().getInstance(FontAssets.class);
        TextureAtlas atlas = rl.loadAtlas(set.resource);
        Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(set.spriteName);
        if(regions != null) {
            // When several regions share the sprite name they become the frames, in the order the
            // atlas returns them, with the definition's play mode.
            if (regions.size > 1) {
                ani = new Animation<TextureRegion>(set.frameDuration, regions, set.playMode);
            } else {
                TextureRegion tr = new TextureRegion(regions.first());
                // A single region is cut into a grid: a 256 by 128 region with 2 rows and 4
                // columns gives 64 by 64 frames, read row by row into 8 frames. Integer division
                // drops any leftover pixels.
                if (set.rows * set.cols > 1) {
                    TextureRegion[][] tmp = tr.split(tr.getRegionWidth() / set.cols, tr.getRegionHeight() / set.rows);
                    TextureRegion[] animFrames = new TextureRegion[set.cols * set.rows];
                    int index = 0;
                    for (int i = 0; i < set.rows; i++) {
                        for (int j = 0; j < set.cols; j++) {
                            animFrames[index++] = tmp[i][j];
                        }
                    }
                    ani = new Animation<TextureRegion>(set.frameDuration, animFrames);
                    ani.setPlayMode(set.playMode);
                } else {
                    // One region with a 1 by 1 grid gives a one-frame animation.
                    ani = new Animation<TextureRegion>(set.frameDuration, tr);
                    ani.setPlayMode(set.playMode);
                }
            }
            // The result is stored under the sprite name; when findRegions gives null, nothing is
            // cached and null is returned.
            animationCache.put(set.spriteName, ani);
        }
        return ani;
    }
}
