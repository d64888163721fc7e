/*
 * Draws one debug shape for each entity with a render component, taking shape kind, color and
 * sizes from that component and the position from its offset component. onCameraChanged builds the
 * ShapeRenderer and must run before the first frame. begin then loads the camera's projection and
 * opens a single batch that end closes, so all shapes of a tick are drawn together.
 */
package app.game.system;

import app.components.OffsetComponent;
import app.components.RenderComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ViewHandler;

public class DebugShapeSystem extends EntitySystem implements ViewHandler {
	Camera camera;
	ShapeRenderer shapeRenderer;
	public DebugShapeSystem() {
		super(Family.all(RenderComponent.class));
		setEnabled(true);
	}
	private void drawShape(float x, float y, RenderComponent sc) {
		// Visible entities are filled and hidden ones are outlined; auto shape type lets the type
		// change inside one open batch.
		shapeRenderer.set(sc.visible ? ShapeType.Filled : ShapeType.Line);

		shapeRenderer.setColor(sc.color);
		
		// Layer picks the shape, and values without a case draw nothing. Case 1 places its
		// rectangle at position rather than at the offsets, and uses the origins as width and
		// height.
		switch(sc.layer) {
		case 1:
			shapeRenderer.rect(sc.position.x, sc.position.y, sc.originX, sc.originY);
			break;
		case 2:
			shapeRenderer.circle(x, y, sc.scaleX);
			break;
		case 3:
			shapeRenderer.arc(x, y, sc.scaleX, 0f, sc.scaleY, 60);
			break;
		case 4:
			shapeRenderer.point(x, y, 0);
			break;
		case 6:
			shapeRenderer.rectLine(sc.position, sc.velocity, sc.originX);
			break;
		}
	}
	@Override
	protected void begin() {
		super.begin();
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin();
	}
	@Override
	protected void end() {
		super.end();
		shapeRenderer.end();
	}
	@Override
	protected void process(Entity e) {
		OffsetComponent r = Components.offsetMapper.get(e);
		RenderComponent sc = Components.renderMapper.get(e);
		drawShape(r.offsetX, r.offsetY, sc);
	}
	@Override
	public void onCameraChanged(CameraProvider provider) {
		camera = provider.getCamera();
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		shapeRenderer.setProjectionMatrix(camera.combined);		
	}	
}
