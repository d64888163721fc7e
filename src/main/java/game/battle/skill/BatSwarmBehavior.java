/*
 * Spawns a timed swarm of bat decorations. start rolls count random spawn times within window and
 * sorts them. tick releases every time that has come due, each release creating one bat aimed at a
 * target's position at that moment. The controlling entity is destroyed once the times run out or
 * the window ends.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.SoundPlayer2;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.Wander;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.FloatArray;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;

/**
 * Bat swarm: spawns {@link #count} bats near the top-right corner, each flying
 * to a random defender (or the first card slot), at times pre-rolled in
 * {@link #start} within {@link #window} seconds.
 */
public class BatSwarmBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	/**
	 * Base spawn point beyond the top-right corner; each bat is offset up to ±100 on each axis
	 * from it.
	 */
	static float baseX = ScreenSize.width + 300;
	static float baseY = ScreenSize.height + 250;

	public int count;
	public float window;
	public float spread;
	public long seed;

	private float elapsed;
	private FloatArray spawnTimes = new FloatArray();

	public BatSwarmBehavior() {
		actionId = stateId;
	}

	private void spawnBat(Stage2 stage) {
		Entity slot1;
		if (GameBindings.defenderLayer.size() > 0) {
			slot1 = GameUtil.pickRandomAlly(GameBindings.defenderLayer);
		} else {
			slot1 = GameState.cardSlot1;
		}
		// With no usable target, the spawn time is still consumed, so fewer than count bats can
		// appear.
		if (slot1 == null || slot1.id == -1)
			return;
		OffsetComponent rt = Components.rMapper.get(slot1);
		float spawnX = baseX + RandomUtil.randomIntRange(-100, 100);
		float spawnY = baseY + RandomUtil.randomIntRange(-100, 100);
		float targetX = rt.offsetX;
		float targetY = rt.offsetY;
		// The target position is read once, so the bat flies to where the target stood at spawn
		// time.
		Entity bat = EntityFactory.createSkeletonDecoration(stage, spawnX, spawnY, "black_bat", "fly2", 61, 40);

		Wander w = stage.getComponent(Wander.class);
		w.moveTo(targetX, targetY, 1);
		bat.add(w);

		NodeStack ns = stage.getComponent(NodeStack.class);
		ns.push(ActionPools.createTweenPositionAction(
				1,
				9,
				seed,
				spread,
				Interpolation.pow2Out
				));
	
		bat.add(ns);
		GameBindings.layerSet.addToLayer(bat, "gp_spell");
		ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx("sfx_bat_flap.mp3");
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		elapsed = 0f;
		spawnTimes.clear();
		for (int i = 0; i < count; i++) {
			spawnTimes.add(RandomUtil.randomFloatUpTo(window));
		}
		// Sorting lets tick check only the first entry to decide what is due.
		spawnTimes.sort();
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		elapsed += dt;
		// A swarm with count 0 ends on its first tick.
		if (spawnTimes.size == 0) {
			e.destroy();
			return;
		}
		// Several times can come due in one long frame, and all of them spawn in that tick.
		while (spawnTimes.size > 0 && spawnTimes.first() <= elapsed) {
			spawnTimes.removeIndex(0);
			spawnBat(stage);
			if (spawnTimes.size <= 0) {
				break;
			}
		}
		// Any times not yet released when elapsed reaches window are dropped.
		if (elapsed >= window) e.destroy();
	}
}
