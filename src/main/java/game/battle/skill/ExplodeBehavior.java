package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.utils.EntityArray;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.kusoman.game.core.Components;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.RenderState;

/**
 * Lobbed projectile. On start sets the initial velocity from {@link #speed}
 * and {@link #angle}. Each tick applies gravity; once it is below
 * {@link #groundLevel} after half a second, a hit event is sent for every
 * target overlapping the blast area, the hit effect is spawned, and the
 * entity is destroyed.
 */
public class ExplodeBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	/** Initial launch speed in world units / second. */
	public float speed;
	/** Launch angle in radians. */
	public float angle;
	public long hitSeed;
	public float gravity;
	public EntityArray<Entity> targets;
	/** Y value at which the grenade is considered "on the ground". */
	public float groundLevel;
	public boolean autoDetonate;
	public String hitEffect;
	public String hitSound;

	private float elapsed;

	/** Reusable blast hitbox. */
	private Rectangle blastArea = new Rectangle();

	/** Reusable target hitbox. */
	private Rectangle targetArea = new Rectangle();

	public ExplodeBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		FloatTriple s = Components.xMapper.get(e);
		elapsed = 0f;
		s.x = speed * MathUtils.cos(angle);
		s.y = speed * MathUtils.sin(angle);
		// The blast is a 60×60 square, centered on the detonation point in tick.
		blastArea.setSize(60);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sys, Entity e, float dt) {
		OffsetComponent rs = Components.rMapper.get(e);
		FloatTriple s = Components.xMapper.get(e);

		elapsed += dt;

		// Apply gravity.
		s.y += gravity * dt;

		// Check if grenade has hit the ground.
		if (rs.offsetY < groundLevel && elapsed > 0.5f) {
			// Set blast center at detonation point.
			blastArea.setCenter(rs.offsetX, rs.offsetY);

			// Queue a hit event for each target overlapping the blast.
			for (int i = 0, n = targets.size(); i < n; i++) {
				Entity t = targets.get(i);
				OffsetComponent st = Components.rMapper.get(t);
				RenderState body = GameBindings.shipDefs.get(t);
				// Target boxes take their width and height from the target's render state.
				targetArea.setSize(body.width, body.height);
				targetArea.setCenter(st.offsetX, st.offsetY);

				if (blastArea.overlaps(targetArea)) {
					MessageEvent ne = MessageEvent.create(4);

					ne.set(e, t, hitSeed, 2);

					stage.getSystem(EventDispatchSystem.class).queue(ne);
				}
			}

			Entity slot1 = GameState.cardSlot1;

			// Same for the first card slot, dispatched at once.
			if (slot1 != null) {
				OffsetComponent pt = Components.rMapper.get(slot1);
				RenderState pb = GameBindings.shipDefs.get(slot1);
				targetArea.setSize(pb.width, pb.height);
				targetArea.setCenter(pt.offsetX, pt.offsetY);

				if (blastArea.overlaps(targetArea)) {
					MessageEvent ne = MessageEvent.create(4);

					ne.set(e, slot1, hitSeed, 2);

					// The card-slot hit is dispatched at once rather than queued, and it also
					// triggers the explosion.
					stage.getSystem(EventDispatchSystem.class).dispatch(ne);
					GameUtil.triggerExplosion();
				}
			}

			// Spawn explosion VFX at detonation.
			if (hitEffect != null) {
				EntityFactory.createSpriteEntity(stage, rs.offsetX, rs.offsetY, hitEffect);
			}

			// Play hit sound.
			if (hitSound != null) {
				ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx(hitSound);
			}

			e.destroy();
		}
	}
}
