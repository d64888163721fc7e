/*
 * Hands each inserted CurrentSkill entity's skill to a TrailRenderer and then clears the entity,
 * so the renderer alone keeps the effect. Each frame it draws every added trail with the camera
 * set in onShow.
 */
package app.battle2;

import ecs.Family;
import ecs.Entity;
import ecs.TypeProvider;
import ecs.utils.EntityArray;
import ecs.systems.EntitySystem;
import game.state.CurrentSkill;
import game.skill.TrailRenderer;
import com.badlogic.gdx.graphics.Camera;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.ViewHandler;

public class RenderSystem extends EntitySystem implements ViewHandler
{
    public RenderSystem()
    {
        super(Family.all(CurrentSkill.class));
    }

    @Override
    protected void processEntities(EntityArray<Entity> trailEntities)
    {
        renderer.render(this.camera, engine.deltaTime);
    }

    @Override
    protected void addedToEngine()
    {
        super.addedToEngine();
        effectMapper = engine.getMapper(CurrentSkill.class);
    }

    @Override
    protected void inserted(Entity entity)
    {
        super.inserted(entity);
        CurrentSkill effectDef = effectMapper.get(entity);
        effectDef.skill.addTo(renderer);
        entity.clear();
    }

    TrailRenderer renderer;

    TypeProvider<CurrentSkill> effectMapper;

    Camera camera;

    /**
     * Must run before any insertion or frame, since renderer and camera are null until then. Each
     * call starts a new renderer, so trails added earlier are no longer drawn here.
     */
    @Override
    public void onShow(CameraProvider bundle)
    {
        this.camera = bundle.getCamera();
        this.renderer = new TrailRenderer();
    }
}
