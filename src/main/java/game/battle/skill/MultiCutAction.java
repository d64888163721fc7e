/*
 * Dashes an entity through a fixed zigzag of waypoints, hitting each target at most once per
 * segment, then puts the swordman back and removes the dashing entity. start copies the first
 * waypointCount waypoints into path, aims the sprite at the first one, sets BattleState.ended and
 * plays a sound. tick eases the entity along the current segment and tests a box around it against
 * alienLayer. On reaching a waypoint, tick drops it, posts event 1021 and aims at the next one.
 * reset clears BattleState.ended, and pathLength gives the route's total time without moving
 * anything.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import di.EventBus;
import di.ServiceLocator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import game.skill.GameUtil;
import game.state.HeroState;

public class MultiCutAction extends StepAction {
	public static final int TYPE = IdGenerator.generate();
	public float speed;
	public int waypointCount;
	public long sourceId;
	
	/**
	 * Waypoints still to reach, in order; tick only reads and removes index 0, and an empty path
	 * ends the dash.
	 */
	private Array<Vector2> path;
	/**
	 * Targets already struck in the current segment; it is cleared when a new segment begins, so a
	 * target can be hit once per segment.
	 */
	private Array<Entity> hitTargets;
	/**
	 * Seconds for the current segment: its distance divided by speed.
	 */
	private float segmentDuration;
	private float segmentTime;
	private float segmentStartX;
	private float segmentStartY;
	/**
	 * A box 1.5 times the sprite's size, re-centred on the entity each tick; a target is hit when
	 * its offset point lies inside the box.
	 */
	private Rectangle hitArea;
	private OffsetComponent position;

	public MultiCutAction() {
		path = new Array<Vector2>();
		hitTargets = new Array<Entity>();
		hitArea = new Rectangle();
		actionId = TYPE;
	}

	/**
	 * Sums distance over speed for each leg, starting at (fromX, fromY), to give the total
	 * seconds. For example, from (0,0) through (300,0) and (300,400) at speed 100, this is 3 plus
	 * 4, so 7.
	 */
	public float pathLength(float fromX, float fromY) {
		// A local copy, so the path field used by tick is left as it is.
		Array<Vector2> path = new Array<Vector2>();
		// The count is capped at the size of waypoints, the same cap that start uses, so both walk
		// the same route.
		int waypointCount = Math.min(this.waypointCount, MultiCutAction.waypoints.size);
		for (int i = 0; i < waypointCount; i++) {
			path.add(MultiCutAction.waypoints.get(i));
		}
		Vector2 tempVec2 = Pools.obtain(Vector2.class);
		float pathLength = 0;
		while (path.size > 0) {
			Vector2 nextPoint = path.removeIndex(0);
			float dst = tempVec2.set(fromX, fromY).dst(nextPoint.x, nextPoint.y);
			pathLength += (dst / speed);
			fromX = nextPoint.x;
			fromY = nextPoint.y;
		}
		Pools.free(tempVec2);
		return pathLength; 
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		path.clear();
		hitTargets.clear();
		int waypointCount = Math.min(this.waypointCount, waypoints.size);
		for (int i = 0; i < waypointCount; i++) {
			this.path.add(waypoints.get(i));
		}
		this.position = Components.rMapper.get(entity);
		RenderConfigComponent sprite = Components.sMapper.get(entity);

		Vector2 tempVec2 = Pools.obtain(Vector2.class);
		// first() gives the first waypoint, which tick also aims the first segment at. The angle
		// and duration set here are for that point.
		Vector2 nextPoint = path.first();
		float dst = tempVec2.set(this.position.offsetX, this.position.offsetY).dst(nextPoint.x, nextPoint.y);
		float angle = tempVec2.set(nextPoint.x, nextPoint.y)
				.sub(this.position.offsetX, this.position.offsetY)
				.angle();
		hitArea.setSize(sprite.width * 1.5f, sprite.height * 1.5f);
		// Vector2.angle gives 0 to 360 degrees, counterclockwise from +x. Above 180, loop is set
		// and 180 is subtracted, so 270 becomes a rotation of 90 with loop set to true.
		if (angle > 180) {
			sprite.loop = true;
			angle -= 180;
		} else {
			sprite.loop = false;
		}
		sprite.rotation = angle;
		segmentDuration = dst / speed;
		segmentTime = 0;
		segmentStartX = this.position.offsetX;
		segmentStartY = this.position.offsetY;

		Pools.free(tempVec2);

		// ended stays true for the whole dash until reset sets it back to false.
		ServiceLocator.get().getInstance(BattleState.class).ended = true;
		ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_multi_cut.mp3");
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem depthSystem, Entity entity, float delta) {
		segmentTime += delta;
		if (path.size > 0) {
			Vector2 nextPoint = path.first();

			// If the entity already sits on the waypoint, segmentDuration is 0 and progress is not
			// below 1, so the else branch snaps and moves on.
			float progress = segmentTime / segmentDuration;
			if (progress < 1) {
				// pow2Out makes each dash start fast and slow into the waypoint; at 0.5 it gives
				// 0.75.
				progress = Interpolation.pow2Out.apply(progress);
				position.offsetX = segmentStartX + (nextPoint.x - segmentStartX) * progress;
				position.offsetY = segmentStartY + (nextPoint.y - segmentStartY) * progress;
				hitArea.setCenter(position.offsetX, position.offsetY);

				// do hit detection
				EntityArray<Entity> targets = GameBindings.alienLayer;
				EventDispatchSystem dispatchSystem = stage.getSystem(EventDispatchSystem.class);
				for (int i = 0, targetCount = targets.size(); i < targetCount; i++) {
					Entity target = targets.get(i);
					OffsetComponent targetPosition = Components.rMapper.get(target);

					if (hitArea.contains(targetPosition.offsetX, targetPosition.offsetY)
							&& !hitTargets.contains(target, true)) {
						hitTargets.add(target);

						MessageEvent message = MessageEvent.create(4);
						message.set(entity, target, sourceId, 1);
						dispatchSystem.queue(message);
					}
				}
			} else {
				// The position is set exactly on the waypoint, so the next segment starts from
				// there with no overshoot.
				position.offsetX = nextPoint.x;
				position.offsetY = nextPoint.y;
				path.removeIndex(0);
				ServiceLocator.get().getInstance(EventBus.class).post(1021, 0.4f);
				
				// move to next point
				if (path.size > 0) {
					Vector2 tempVec2 = Pools.obtain(Vector2.class);
					nextPoint = path.first();
					float dst = tempVec2.set(position.offsetX, position.offsetY).dst(nextPoint.x, nextPoint.y);
					float angle = tempVec2.set(nextPoint.x, nextPoint.y)
							.sub(position.offsetX, position.offsetY)
							.angle();
					RenderConfigComponent sprite = Components.sMapper.get(entity);
					// This test uses 90 instead of 180. An angle of 135 becomes -45 with loop set
					// to true, and 270 becomes 90.
					if (angle > 90) {
						sprite.loop = true;
						angle -= 180;
					} else {
						sprite.loop = false;
					}
					sprite.rotation = angle;
					segmentDuration = dst / speed;
					segmentTime = 0;
					segmentStartX = position.offsetX;
					segmentStartY = position.offsetY;
					Pools.free(tempVec2);
					// Clearing the list lets targets struck in the finished segment be hit again
					// on this one.
					hitTargets.clear();
					
					ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_swordman_multi_cut.mp3");
				}
			}
		} else {
			// Once the path is empty, the swordman found by name is put back at swordmanLimitX on lane 1
			// and can move again.
			Entity swordman = GameBindings.atlas.findByName("tg_swordman");
			// An id of -1 is taken to mean the swordman is gone, and it is skipped; the dash
			// entity is still removed below.
			if (swordman != null && swordman.id != -1) {
				HeroState fxDef = GameBindings.fxDefs.get(swordman);
				fxDef.group = 1;
				fxDef.invincible = false;

				OffsetComponent position = Components.rMapper.get(swordman);
				position.offsetX = GameConfig2.swordmanLimitX;
				// This is the point of the first and last waypoint.
				position.offsetY = GameUtil.getLaneY(1) + 66;

				NodeStack uiNodeStack = Components.uMapper.get(swordman);
				uiNodeStack.markForRemoval(DelayedReposition.typeId);

				fxDef.setScale(0);

				SwordmanAi ai = (SwordmanAi) uiNodeStack.find(SwordmanAi.TYPE_ID);
				if (ai != null) {
					ai.setMovementDisabled(false);
				}
			}
			entity.remove();
		}
	}
	
	@Override
	public void reset() {
		// Clears the BattleState.ended flag that start set, after the base reset has run.
		super.reset();
		ServiceLocator.get().getInstance(BattleState.class).ended = false;
	}
	
	/**
	 * Nine fixed waypoints that zigzag between farX and swordmanLimitX on lanes 1 and 3, each 66 above
	 * the lane y. They are built once when the class loads.
	 */
	static Array<Vector2> waypoints = new Array<Vector2>(){{
		add(new Vector2(GameConfig2.swordmanLimitX, GameUtil.getLaneY(1) + 66));
		add(new Vector2(GameConfig2.farX, GameUtil.getLaneY(3) + 66));
		add(new Vector2(GameConfig2.swordmanLimitX, GameUtil.getLaneY(3) + 66));
		add(new Vector2(GameConfig2.farX, GameUtil.getLaneY(1) + 66));
		add(new Vector2(GameConfig2.swordmanLimitX, GameUtil.getLaneY(1) + 66));
		add(new Vector2(GameConfig2.farX, GameUtil.getLaneY(1) + 66));
		add(new Vector2(GameConfig2.swordmanLimitX, GameUtil.getLaneY(3) + 66));
		add(new Vector2(GameConfig2.farX, GameUtil.getLaneY(3) + 66));
		add(new Vector2(GameConfig2.swordmanLimitX, GameUtil.getLaneY(1) + 66));
	}};
}
