/*
 * Spawns spawnCount monsters of id 44 at random times within delay seconds, then removes the host
 * entity. start draws and sorts the spawn times. tick spawns at most one monster per tick, popping
 * the earliest time once elapsed reaches it.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.PlayerProfile;
import app.components.NodeStack;
import game.state.RenderState;
import app.data.table.MonsterTable.MonsterSpawnInfo;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.utils.FloatArray;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.DropSpawner;
import game.skill.GameUtil;

public class SpawnAppearAction extends StepAction {
	public static final int spawnAppearStateId = IdGenerator.generate();
	
	public SpawnAppearAction() {
		actionId = spawnAppearStateId;
	}
	public float baseTime;
	public float delay;
	/**
	 * Passed to DropSpawner.createItem along with id 44; the monster's own x is chosen at random.
	 */
	public long spawnX;
	public long spawnY;
	public int spawnCount;
	private float elapsed;
	private FloatArray spawnTimes = new FloatArray();
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem drawOrderSystem, Entity target, float delta) {
		elapsed = 0f;
		spawnTimes.clear();
		for (int i = 0; i < spawnCount; i++) {
			spawnTimes.add(RandomUtil.randomFloatUpTo(delay));
		}
		// Ascending order means tick only ever needs to check index 0.
		spawnTimes.sort();
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem renderingSystem, Entity target, float delta) {
		elapsed += delta;
		// Times still waiting when delay passes are dropped. Several times that fall due on one
		// tick are spawned on successive ticks.
		if (elapsed > delay || spawnTimes.size==0) {
			target.remove();
			return;
		}
		if (spawnTimes.get(0)<=elapsed) {
			spawnTimes.removeIndex(0);
			PlayerProfile data =ServiceLocator.injector().getInstance(PlayerProfile.class);
			// A random spec from rollRandomOneToThree is passed to createMonster.
			int spec = GameUtil.rollRandomOneToThree();
			MonsterSpawnInfo spawnInfo = ServiceLocator.injector().getInstance(DropSpawner.class).createItem(44, spawnX,spawnY);
			// X is random between playerLineX+20 and the screen width.
			Entity entity = EntityFactory.createMonster(stage, RandomUtil.randomFloatRange(GameConfig2.playerLineX+20,ScreenSize.width), data.monsters.getMonster(44), spawnInfo, 0, spec);
			RenderState flags = GameBindings.shipDefs.get(entity);
			// Each new monster gets the appear program and a 0.5 s timeout action pushed onto its
			// node stack.
			flags.programName ="appear";
			NodeStack nodeStack = Components.nodeStackMapper.get(entity);
			nodeStack.push(ActionPools.createTimeoutAction(0.5f));
		}
	}

}
