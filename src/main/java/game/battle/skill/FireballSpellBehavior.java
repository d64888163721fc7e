/*
 * Rains fireballs for lifetime seconds, launching one every interval seconds. Each fireball starts
 * just above the top edge of the screen, aims at a random point in the play area at a random
 * speed, and carries a delayed event timed to fire when it reaches that point.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.SoundPlayer2;
import app.components.FloatTriple;
import app.components.NodeStack;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;

public class FireballSpellBehavior extends StepAction {
	public static int stateId = IdGenerator.generate();

	public float lifetime;
	public float interval;
	public long seed;

	private float elapsed;
	private float spawnTimer;

	public FireballSpellBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		elapsed = 0f;
		// spawnTimer is separate from elapsed so that leftover time carries into the next launch.
		spawnTimer = 0f;
		ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_launch_fire_world.mp3");
	}

	private void spawnFireball(Stage2 stage) {
		float startX = RandomUtil.randomInt(ScreenSize.width);
		float startY = RandomUtil.randomIntRange(ScreenSize.height, ScreenSize.height + 100);
		float targetX = RandomUtil.randomFloatRange(GameConfig2.playerLineX, GameConfig2.maxX);
		// Target y runs from row 3's y up to 100 above row 1's y.
		float targetY = RandomUtil.randomFloatRange(GameUtil.getRowY(3), GameUtil.getRowY(1) + 100);
		float speed = RandomUtil.randomIntRange(700, 1500);
		
		Entity ball = EntityFactory.createEffectSprite(stage, startX, startY, "fire_ball", 120, 180, 34);
		
		Vector2 dir = new Vector2(targetX, targetY);
		dir.sub(startX, startY);
		dir.nor();
			
		// The extra 90 degrees turns the sprite's art to face the direction of flight.
		Components.sMapper.get(ball).rotation = dir.angle() + 90;
		
		FloatTriple velocity = stage.getComponent(FloatTriple.class);
		velocity.x = dir.x * speed;
		velocity.y = dir.y * speed;
		ball.add(velocity);

		NodeStack ns = stage.getComponent(NodeStack.class);
		// The delay equals the travel time, so the event fires on arrival. Example: 1000 units at
		// speed 1000 fires after 1 second.
		ns.push(ActionPools.createDelayedEvent(Vector2.dst(startX, startY, targetX, targetY) / speed,
			43, seed,	
			null));
		ball.add(ns);
		
		GameBindings.layerSet.addToLayer(ball, "gp_spell");
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		elapsed += dt;
		spawnTimer += dt;

		if (spawnTimer > interval) {
			// Subtracting keeps the overshoot: with interval 0.2 and the timer at 0.23, the launch
			// fires and 0.03 carries over. At most one fireball launches per tick.
			spawnTimer -= interval;
			spawnFireball(stage);
		}

		// Destroying this entity stops new launches; fireballs already launched are separate
		// entities.
		if (elapsed > lifetime) {
			e.destroy();
		}
	}
}
