/*
 * Base class for sprite drawing systems. Matching entities are kept in a list of its own, which is
 * resorted whenever an entity arrives and drawn in that order between one batch begin and end per
 * step. The camera and SpriteBatch come from onCameraChanged, which must run before the first
 * step. Each draw reads the entity's RenderConfigComponent and OffsetComponent, changes shader and
 * blend mode only when they differ from the previous sprite, and places the sprite by its align
 * bits. Subclasses supply process, which runs once for each entity as it is added.
 */
package app.game.system;

import app.components.AnimationComponent;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.EntitySystem;
import ecs.utils.EntityArray;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.ViewHandler;
import com.kusoman.game.core.mappers.AnimationMapper;
import com.kusoman.game.core.mappers.OffsetMapper;
import com.kusoman.game.core.mappers.RenderConfigMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class RenderSystem extends EntitySystem implements ViewHandler {
    Camera camera ;
    SpriteBatch batch;
    ShaderProgram defaultShader ;
    ShaderProgram currentShader;

    /**
     * One reusable region that each sprite's region is copied into before flipping, so flips never
     * alter the sprite's own region.
     */
    TextureRegion region = new TextureRegion();


    /**
     * Records whether the batch is in additive blend mode, so the blend function is set only when
     * the mode switches.
     */
    boolean blendingEnabled ;

    /**
     * Draw-order list, separate from the array passed to processEntities; it is kept sorted by
     * renderOrder.
     */
    ArrayList<Entity> entities ;

    {
        entities = new ArrayList<Entity>();
    }

    public RenderSystem(Family family) {
        super(family);
    }

    @Override
    public void onCameraChanged(CameraProvider cameraProvider) {
        this.camera = cameraProvider .getCamera();
        // Each camera change creates a new SpriteBatch and records that batch's shader as the
        // default that bindShader falls back to.
        this.batch = new SpriteBatch();
        this.defaultShader = batch.getShader() ;
    }

    @Override
    protected void begin() {
        // begin and end test the same condition, so batch.end never runs without a matching
        // batch.begin.
        if(entities.size() > 0) {
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
        }
    }

    @Override
    protected void end() {
        if(entities.size() > 0) {
            batch.end() ;
        }
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        // process runs before the entity joins the list, and then the whole list is resorted. A
        // failing sort is printed and does not stop the add.
        process(entity);
        entities.add(entity);
        try {
            Collections.sort(entities, renderOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        entities.remove(entity);
    }

    // Sort key: hidden flag, layer, shader and texture, packed into one int to reduce state changes.
    private Comparator<Entity> renderOrder = new Comparator<Entity>() {
        // Bit 30 holds additive, bits 22 up hold the layer ordinal, bits 14-19 hold six bits of
        // the shader hash and bits 6-13 eight bits of the texture hash. Additive sprites therefore
        // come after all others, and lower layers come before higher ones. Example: a non-additive
        // sprite on layer ordinal 2 with no shader or texture gets 2<<22 = 8388608. Different
        // objects whose hash bits match compare equal.
        @Override
        public int compare(Entity a, Entity b) {
            AnimationComponent anim1 = AnimationMapper.find(a);
            AnimationComponent anim2 = AnimationMapper.find(b);
            RenderConfigComponent texA = RenderConfigMapper.get(a);
            RenderConfigComponent texB = RenderConfigMapper.get(b);
            final int sentinel = ((texA.additive ? 1 : 0) << 30);
            final int sentinelB = ((texB.additive ? 1 : 0) << 30);

            int valueA = sentinel | ((texA.layer.ordinal() & 0xFF) << 22);
            int valueB = sentinelB | ((texB.layer.ordinal() & 0xFF) << 22);
            ShaderProgram shaderA = texA.shader;
            if (shaderA != null)
                valueA |= (shaderA.hashCode() & 0x3f) << 14;
            ShaderProgram shaderB = texB.shader;
            if (shaderB != null)
                valueB |= (shaderB.hashCode() & 0x3f) << 14;

            // An animated entity sorts by the texture of the frame it shows at the moment of
            // sorting.
            TextureRegion texAr = anim1 == null ? texA.region : anim1.getCurrentRegion();
            TextureRegion texBr = anim2 == null ? texB.region : anim2.getCurrentRegion();
            if (texAr != null)
                valueA |= (texAr.getTexture().hashCode() &  0xFF) << 6;
            if (texBr != null)
                valueB |= (texBr.getTexture().hashCode() & 0xFF) << 6;

            if (valueA > valueB)
                return 1;
            else if (valueA < valueB)
                return -1;
            else return 0;
        }
    };

    protected void drawEntity(Entity i) {
        OffsetComponent position = OffsetMapper.get(i);
        final RenderConfigComponent sprite = RenderConfigMapper.get(i);

        // Sprites with no texture, or marked disabled, are skipped before any batch state changes.
        if (sprite.region.getTexture() == null)
            return;

        if(sprite.disabled) {
            return ;
        }
        bindShader(sprite);

        region.setRegion(sprite.region);
        batch.setColor(sprite.tintR, sprite.tintG, sprite.tintB, sprite.tintA);

        if (sprite.loop || sprite.flipX) {
            // The first argument of flip is the horizontal flip and the second the vertical one.
            region.flip(sprite.loop, sprite.flipX);
        }

        // With useRegionSize the size comes from the region and rotation is about the centre;
        // otherwise width and height give the size and originX/Y the origin.
        int height = sprite.useRegionSize ? region.getRegionHeight() : sprite.height;
        int width = sprite.useRegionSize ? region.getRegionWidth() : sprite.width;

        float u = fetchX(sprite, width, position);
        float v = fetchY(sprite, height, position);
        // Additive sprites use SRC_ALPHA with ONE, so colours add up; the others restore SRC_ALPHA
        // with ONE_MINUS_SRC_ALPHA. Since renderOrder puts additive sprites last, the switch is
        // rare within a pass.
        if(sprite.additive) {
            if(!blendingEnabled) {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                blendingEnabled = true ;
            }
        } else {
            if(blendingEnabled) {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                blendingEnabled = false ;
            }
        }
        // Example: a 32 by 16 region with useRegionSize rotates about (16, 8).
        if (sprite.useRegionSize)
            batch.draw(region, u, v, width / 2, height / 2, width, height, sprite.scaleX, sprite.scaleY, sprite.rotation);
        else
            batch.draw(region, u, v, sprite.originX, sprite.originY, width, height, sprite.scaleX, sprite.scaleY, sprite.rotation);

    }

    // The high nibble of align selects the vertical alignment.
    private float fetchY(RenderConfigComponent sprite, int height,
            OffsetComponent position) {
        // 64 puts the sprite's top at offsetY and 32 its middle, using integer halving; any other
        // value puts its bottom there.
        switch (sprite.align & 0xF0) {
            case 64:
                return position.offsetY - height;
            case 32:

                return position.offsetY - height / 2;
            default:
                return position.offsetY;
        }
    }


    // The low nibble of align selects the horizontal alignment.
    private float fetchX(RenderConfigComponent sprite, int width,
            OffsetComponent position) {
        // 4 puts the right edge at offsetX and 2 the centre, using integer halving so a width of
        // 15 shifts by 7; any other value puts the left edge there.
        switch (sprite.align & 0xF) {
            case 4:
                return position.offsetX - width;
            case 2:

                return position.offsetX - width / 2;
            default:
                return position.offsetX;
        }

    }



    protected abstract void process(Entity i);

    @Override
    protected void processEntities(EntityArray<Entity> entities) {

        // Draws from the sorted list and not from the array passed in, so drawing follows
        // renderOrder.
        for (int i = 0, n = this.entities.size(); i < n; i++) {
            Entity e = this.entities.get(i);
            drawEntity(e);
        }
    }

    private void bindShader(RenderConfigComponent el) {
        // The batch's shader is read on each call, so a shader set on the batch elsewhere is
        // noticed before deciding to switch.
        currentShader = batch.getShader();
        if (el.shader != null) {
            if (el.shader != currentShader) {
                currentShader = el.shader;
                batch.setShader(currentShader);
            }
        } else {
            if (currentShader != defaultShader) {
                currentShader = defaultShader;
                batch.setShader(defaultShader);
            }
        }
    }
}
