/*
 * Drives an entity that flies in from beyond the top-right corner, holds inside a fixed area while
 * attacking, and flies back out to be destroyed. start positions the entity, sets its Wander
 * bounds, rolls the first attack interval and attaches a spawner effect; tick then moves through
 * phase 1 (arrive), phase 2 (hold) and phase 3 (leave). Every attack picks a skill from a weighted
 * pool and applies it with per-level values read from pattern. The flagV flag and the battle's
 * ended state pause the timers, and onComplete stops the spawner that start attached.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.components.EffectList;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.Wander;
import app.data.table.ArtifactTable2;
import app.data.table.AttackSkillTable;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.WeightedItemPool;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.skill.SkillEffects2;
import game.skill.effect.EffectFactory;
import game.skill.effect.OxSpawner;
import game.state.RenderState;

public class ApproachBehavior extends StepAction {

	public static final int stateId = IdGenerator.generate();

	/**
	 * Bounds handed to the Wander in start: x from 950 to 1250 and y from 500 up to the top of the
	 * screen.
	 */
	static Rectangle spawnArea = new Rectangle(950, 500, 300, ScreenSize.height - 500);

	private Wander movement;
	private RenderState body;
	/**
	 * Per-level parameter rows: paramFloats1 and paramInts2 configure the spawner in start, while
	 * paramInts1 and paramFloats2 configure each attack in tick.
	 */
	public ArtifactTable2.ArtifactInfo pattern;

	// Timing state.
	private float attackTimer;
	/**
	 * Drives the 11-second stay before leaving; accumulate can also advance it, and resetElapsed
	 * restarts it.
	 */
	private float elapsed;

	/** Seconds between attacks, re-rolled after each one. */
	private float interval;
	
	/**
	 * 1 = flying in, 2 = holding position, 3 = flying out; attacks fire in every phase because
	 * only arrival returns early.
	 */
	private int phase;
	
	/**
	 * Reused for every attack; it is cleared and refilled before each roll.
	 */
	private WeightedItemPool command = new WeightedItemPool();

	private BattleState gameSession;

	public ApproachBehavior() {
		actionId = stateId;
		gameSession = ServiceLocator.get().getInstance(BattleState.class);
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		attackTimer = 0f;
		elapsed = 0f;
		phase = 1;
		movement = Components.wMapper.get(e);
		body = GameBindings.shipDefs.get(e);
		movement.setBounds(spawnArea);
		movement.stop();
		OffsetComponent rt = Components.rMapper.get(e);
		// Starts off-screen past the top-right corner so the entity visibly flies in.
		rt.offsetX = ScreenSize.width + 30;
		rt.offsetY = ScreenSize.height + 50;
		pickInterval();
		// The row index is levelCounter minus one, clamped at 0, so level 0 and level 1 both read
		// row 0; tick derives the same index.
		GameUtil.attachEffect(stage, e, EffectFactory.createOxSpawner(pattern.paramFloats1[Math.max(0, pattern.levelCounter.get() - 1)], pattern.paramInts2[Math.max(0, pattern.levelCounter.get() - 1)]));
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		if (phase == 1) {
			boolean arrived = steerToward(stage, e, dt);
			if (arrived) {
				// Arrived: stop and start attacking.
				movement.stop();
				phase = 2;
				return;
			}
		}
		else if (phase == 3) {
			// Reaching the exit point ends the behavior by destroying the entity and clearing
			// cardSlot4.
			if (steerToward(stage, e, dt)) {
				e.destroy();
				GameState.cardSlot4 = null;
				return;
			}
		}
		// While flagV is set both timers freeze, so attacks and the leave countdown pause
		// together.
		if (!GameState.flagV) {
			attackTimer += dt;
			if (!gameSession.ended)
				elapsed += dt;
		}
		// In phase 2 the entity keeps steering here and stops again whenever it
		// reaches its target.
		if (phase == 2 && steerToward(stage, e, dt)) movement.stop();
		if (attackTimer >= interval) {
			attackTimer = 0f;
			pickInterval();
			if (ServiceLocator.get()
					.getInstance(BattleState.class).active) {
				AttackSkillTable.AttackSkillInfo info;
				
				// Example: levelCounter 0 gives level 1 and row 0, and levelCounter 3 gives row 2,
				// matching start.
				int level = Math.max(1, pattern.levelCounter.get());
				
				if (level > 0) {
					int n = pattern.paramInts1[level - 1];
					int drift = (int)pattern.paramFloats2[level - 1];
					
					command.clear();
					// Weights 5 to 1: with drift above 0, skill 301 is rolled 5 times in 6;
					// otherwise 301 is the only choice.
					command.addItem(301, 5);
					if (drift > 0) command.addItem(302, 1);
					
					info = ServiceLocator.get().getInstance(PlayerProfile.class).attackSkills.getInfo(command.roll());
					
					if (info.id == 301) {
						info.damage = n;
					} else if (info.id == 302) {
						// param1 is cast to float before the division, so param1 10 and drift 4
						// give 2.5, not 2.
						info.paramFloat1 = (float) info.param1 / drift;
					}
					
					SkillEffects2.applySkill(stage, e, info);
				}
				
			}
		}
		// elapsed is never reset here, so moveTo is re-issued on every tick after 11 seconds.
		if (elapsed > 11) {
			phase = 3;
			Components.wMapper.get(e).moveTo(ScreenSize.width + 120, ScreenSize.height + 120, 2);
		}
	}

	/**
	 * Steers this entity toward its move target, capping the speed on each axis.
	 * Returns true once it is within the arrival radius.
	 */
	private boolean steerToward(Stage2 stage, Entity e, float dt) {
		FloatTriple s = Components.xMapper.get(e);
		Wander m = Components.wMapper.get(e);
		// While the Wander reports moving, velocity is zeroed and the entity is never considered
		// arrived.
		if (m.moving) {
			s.clear();
			return false;
		}
		m.travelled += dt;
		Entity target = m.target;
		float tx;
		float ty;
		if (target == null) {
			tx = m.targetX;
			ty = m.targetY;
		} else {
			OffsetComponent brt = Components.rMapper.get(target);
			tx = brt.offsetX;
			ty = brt.offsetY;
		}
		OffsetComponent rt = Components.rMapper.get(e);
		float x = rt.offsetX;
		float y = rt.offsetY;
		float distSq = Vector2.dst2(tx, ty, x, y);
		// Each axis covers its remaining distance over the remaining pause time, with threshold as
		// the minimum. Example: dx 200 and 0.5 s left give 400 per second before the caps.
		float axisDenom = Math.max(m.pauseTime - m.travelled, m.threshold);
		// originX adds to the cap for one call only, because it is zeroed at the end of every
		// call.
		float decelCap = Math.max(0f, m.speed + m.originX);
		float dx = tx - x;
		float mvx = Math.signum(dx) * Math.min(m.maxSpeedX, Math.min(Math.abs(dx) / axisDenom, decelCap));
		float dy = ty - y;
		float mvy = Math.signum(dy) * Math.min(m.maxSpeedY, Math.min(Math.abs(dy) / axisDenom, decelCap));
		s.x = mvx;
		s.y = mvy;
		// Speeds within ±10 count as facing right, so slow drift does not make the sprite flicker.
		if (mvx > 10f) {
			body.flipX = false;
		} else if (mvx < -10f) {
			body.flipX = true;
		} else {
			body.flipX = false;
		}
		m.originX = 0f;
		// The squared distance is compared directly against radius.
		return distSq < m.radius;
	}

	@Override
	public void onComplete(Stage2 stage, DepthSortSystem system, Entity entity, float dt) {
		super.onComplete(stage, system, entity, dt);
		EffectList els = Components.eMapper.getSafe(entity);
		// Stops the spawner attached in start, if it is still on the entity.
		if (els != null && els.hasEffect(OxSpawner.ACTION_ID)) {
			els.<OxSpawner>getEffect(OxSpawner.ACTION_ID).stopSpawning();
		}
	}

	public void resetElapsed() {
		this.elapsed = 0f;
	}
	
	private void clearState() {
	}

	@Override
	public void reset() {
		super.reset();
		clearState();
	}

	/**
	 * Lets outside code advance the leave countdown; like tick, it does nothing once the battle has
	 * ended.
	 */
	public void accumulate(float dt) {
		if (!this.gameSession.ended)
			this.elapsed += dt;
	}

	private void pickInterval() {
		// Uniform between 0.25 and 0.5 seconds, which gives about 2 to 4 attacks per second.
		interval = MathUtils.random(0.25f, 0.50f);
	}
}
