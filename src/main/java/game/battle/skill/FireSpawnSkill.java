/*
 * For duration seconds, spawns a fire sprite every interval seconds at a random point just above
 * the screen. Each sprite gets a downward speed through a FloatTriple and a NodeStack holding a
 * delayed event, and is added to the spell layer. When the time is up, the owning entity is
 * removed. start resets both timers and plays the launch sound once.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.SoundPlayer2;
import app.components.FloatTriple;
import app.components.NodeStack;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import di.ServiceLocator;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;

public class FireSpawnSkill extends StepAction {

	public static int typeId = IdGenerator.generate();

	public float duration;
	public float interval;
	public long delay;
	
	private float elapsed;
	private float spawnTimer;

	public FireSpawnSkill() {
		this.actionId = typeId;
	}
	
	private void spawnFireEffect(Stage2 stage) {
		float sx = RandomUtil.randomIntRange(100, ScreenSize.width - 100);
		// Start y lies between the screen height and 100 above it, so sprites appear off-screen
		// and fall in.
		float sy = RandomUtil.randomIntRange(ScreenSize.height, ScreenSize.height + 100);
		float ex = RandomUtil.randomFloatRange(GameUtil.getLaneBound(3), GameUtil.getLaneBound(1) + 100);
		float speed =  RandomUtil.randomIntRange(1000, 1900);
		
		Entity fireEffect = EntityFactory.createSprite(stage, sx, sy, "fx_vestige_park_fire", 178, 235, 18);
		FloatTriple triple = stage.createComponent(FloatTriple.class);
		triple.y = -speed;
		fireEffect.add(triple);
		
		NodeStack stack = stage.createComponent(NodeStack.class);
		// The delay passed first is abs(ex - sy) / speed seconds: with sy 800, ex 300 and speed
		// 1000 it is 0.5.
		stack.push(ActionPools.createDelayedEvent(Math.abs((ex - sy) / speed), 58, delay, null));
		fireEffect.add(stack);
		
		GameBindings.layerSet.addToLayer(fireEffect, "gp_spell");
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed = 0;
		spawnTimer = 0;
		
		SoundPlayer2 player2 = ServiceLocator.instance().getInstance(SoundPlayer2.class);
		player2.playSfx("sfx_launch_fire_world.mp3");
	}
	
	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity entity, float delta) {
		elapsed += delta;
		spawnTimer += delta;
		// At most one spawn per tick; subtracting the interval keeps the remainder for the next
		// one.
		if (spawnTimer > interval) {
			spawnTimer -= interval;
			spawnFireEffect(stage);
		}
		
		if (elapsed > duration) {
			entity.remove();
		}
	}
}
