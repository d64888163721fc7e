/*
 * Draws Spine skeletons in sorted order with one SpriteBatch. g sets up each new entity's skeleton
 * through HeroRepository, adds it to the entities list and re-sorts, and h removes it. b walks
 * that list, positioning, flipping and drawing each non-looping skeleton, and switches shaders
 * only when needed. onCameraChanged must run before the first b, because it creates the batch,
 * renderer and default shader that b relies on. i does nothing, so drawing follows list order.
 */
package app.battle2;

import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.HeroRepository;
import app.components.OffsetComponent;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IteratingSystem;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.kusoman.game.core.CameraProvider;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ViewHandler;
import di.ServiceLocator;
import game.state.RenderState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RenderSystem2 extends IteratingSystem implements ViewHandler {
	ArrayList<Entity> entities = new ArrayList<>();
	private Comparator<Entity> depthComparator = new Comparator<Entity>() {
		@Override
		public int compare(Entity f, Entity s) {
			RenderState sf = GameBindings.AnimationMapper.a(f);
			RenderState sl = GameBindings.AnimationMapper.a(s);
			int firstValue = 0;
			// The sort key puts the layer index's low byte in the top eight bits and the skeleton
			// name hash's low byte just below it, so layer dominates. For example, layer 1 with
			// hash byte 0x2A gives 0x012A0000. Lower keys come first and are drawn first.
			firstValue |= (sf.layer.getIndex() & 255) << 24;
			firstValue |= (sf.skeletonName.hashCode() & 255) << 16;
			int secondValue = 0;
			secondValue |= (sl.layer.getIndex() & 255) << 24;
			secondValue |= (sl.skeletonName.hashCode() & 255) << 16;
			if (firstValue > secondValue) {
				return 1;
			} else if (firstValue < secondValue) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	private Camera camera;
	private SpriteBatch batch;
	private ShaderProgram defaultShader;
	private ShaderProgram currentShader;
	private SkeletonRenderer<SpriteBatch> batchPool;
	public RenderSystem2() {
		super(Family.e(OffsetComponent.class, RenderState.class));

	}

	@Override
	public void onCameraChanged(CameraProvider provider) {
		camera = provider.getCamera();
		batch = new SpriteBatch();
		batchPool = new SkeletonRenderer<>();
		batchPool.setPremultipliedAlpha(false);
		defaultShader = batch.getShader();
	}

	@Override
	protected void b() {
		super.b();
		batch.begin();
		batch.setProjectionMatrix(camera.combined);
		int size = entities.size();
		for (int i = 0; i < size; i++) {
			Entity entityId = entities.get(i);
			OffsetComponent position = Components.rMapper.a(entityId);
			RenderState anim = GameBindings.AnimationMapper.a(entityId);
			// Looping entities stay in the list but are skipped when drawing.
			if (anim.looping) continue;
			anim.animation.setPosition(position.offsetX, position.offsetY);
			anim.animation.setFlipX(anim.flipX);
			anim.animation.updateWorldTransform();
			applyShader(anim);
			batchPool.draw(batch, anim.animation);
		}
		batch.end();
	}

	@Override
	protected void f() {
		super.f();
		GameScreen screen = ServiceLocator.a().getInstance(GameScreen.class);
	}


	@Override
	protected void i(Entity entityId) {

	}

	@Override
	protected void g(Entity entityId) {
		super.g(entityId);
		ServiceLocator.a().getInstance(HeroRepository.class)
				.setupSkeleton(world, entityId);
		entities.add(entityId);
		try {
			// The sort runs only on insertion. If layer or skeletonName changes later, call
			// sortEntities to restore the order.
			Collections.sort(entities, depthComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void h(Entity entityId) {
		super.h(entityId);
		entities.remove(entityId);
	}

	public void sortEntities() {
		try {
			Collections.sort(entities, depthComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyShader(RenderState anim) {
		// SpriteBatch.setShader flushes pending draws, so the shader changes only when the
		// entity's shader, or the default for null, differs from the current one.
		currentShader = batch.getShader();
		if (anim.shader != null) {
			if (anim.shader != currentShader) {
				currentShader = anim.shader;
				batch.setShader(currentShader);
			}
		} else if (currentShader != defaultShader) {
			currentShader = defaultShader;
			batch.setShader(currentShader);
		}
	}
}
