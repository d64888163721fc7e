/*
 * Draws red line outlines of entity bounds. Each step opens a ShapeRenderer in line mode with the
 * camera's projection, draws a circle or rectangle around each entity's offset from its
 * BoundsComponent, and then closes the renderer. init creates the renderer and onCameraChanged
 * supplies the camera, and both must happen before the first step.
 */
package app.game.system;

import app.components.BoundsComponent;
import app.components.OffsetComponent;

import ecs.Entity;
import ecs.Family;
import ecs.systems.EntitySystem;
import ecs.utils.EntityArray;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.ViewHandler;
import com.kusoman.game.core.mappers.BoundsMapper;
import com.kusoman.game.core.mappers.OffsetMapper;

public class ShapeRenderSystem extends EntitySystem implements
        ViewHandler {
    public ShapeRenderSystem() {
        super(Family.all(BoundsComponent.class));
        // Enabled, so it draws whenever the render pass asks it to.
        setEnabled(true);
    }

    /**
     * Created in init rather than at construction.
     */
    ShapeRenderer shapeRenderer;
    Camera camera;

    @Override
    protected void processEntities(EntityArray<Entity> entities) {

        for (int i = 0, len = entities.size(); i < len; i++) {
            Entity entity = entities.get(i);
            // Types other than 1 and 2 draw nothing. Rectangles are moved back by half their size
            // so they centre on the offset, like circles; for example width 40 at offsetX 100
            // starts at 80.
            BoundsComponent bounds = BoundsMapper.get(entity);
            OffsetComponent position = OffsetMapper.get(entity);

            // type 1 is a circle, type 2 a rectangle
            if (bounds.type == 1) {
                shapeRenderer.circle(position.offsetX, position.offsetY,
                        bounds.radius);
            } else if (bounds.type == 2) {
                shapeRenderer.rect(position.offsetX - bounds.width / 2,
                        position.offsetY - bounds.height / 2, bounds.width,
                        bounds.height);
            }
        }

    }

    @Override
    protected void begin() {
        super.begin();
        // The projection is set just before begin, so each step's shapes use the current camera.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
    }

    @Override
    protected void end() {
        super.end();

        shapeRenderer.end();
    }

    @Override
    public void init() {
        super.init();
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setColor(Color.RED);
    }

    @Override
    public void onCameraChanged(CameraProvider component) {
        this.camera = component.getCamera();
    }
}
