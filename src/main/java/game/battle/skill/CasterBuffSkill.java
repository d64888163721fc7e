/*
 * Timed step action that plays the caster's "caster" animation on track 1, cut to the configured
 * duration, and spawns one fire spawner entity in the gp_spell layer once elapsed time passes half
 * that duration. It completes when the full duration has passed. start() resets elapsed and
 * spawned so the same instance can run again.
 */
package game.battle.skill;

import app.skeleton.AnimationData;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.ScreenSize;
import game.skill.GameUtil;

/**
 * Plays the caster animation and spawns a spell halfway through it.
 */
public class CasterBuffSkill extends StepAction {
	public static final int ID = IdGenerator.generate();
	public float duration;
	public long effectId;
	public float speed;

	private float elapsed;
	private boolean spawned;

	public CasterBuffSkill() {
		actionId = CasterBuffSkill.ID;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		// spawned makes sure the spawn happens at most once per run.
		spawned = false;
		elapsed = 0;
		GameUtil.playAnimation(entity, "caster", true, false, 1);
		// Track 1 may be absent, so its end is set only when the lookup finds one.
		AnimationData.TrackEntry track = GameBindings.shipDefs.get(entity).getTrack(1);
		if (track != null) {
			track.setTrackEnd(this.duration);
		}

		GameBindings.fxDefs.get(entity).setScale(duration);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem sortSystem, Entity entity, float delta) {
		elapsed += delta;

		// With duration 2, the spawn happens on the first tick where elapsed exceeds 1. With
		// duration 0, it happens on the first tick with a positive delta.
		if (!spawned && elapsed > duration / 2) {
			spawned = true;
			Entity nextEntity = UiUtils.spawnEntity(stage, ActionPools.createFireSpawner(ScreenSize.width, GameConfig2.playerLineX, 120, effectId, speed));
			GameBindings.layerSet.add(nextEntity, "gp_spell");
		}

		if (elapsed > duration) {
			this.complete(stage, sortSystem, entity, delta);
		}
	}

}
