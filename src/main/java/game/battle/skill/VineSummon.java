/*
 * Shows a summon sprite at spawnX, spawnY that fades in over 0.4 s, spins faster and faster for 2
 * s, then fades out over 0.4 s, after which the host entity is removed. At the end of the spin,
 * and only while the battle is active, it applies one battle effect: a scroll-distance increase on
 * level 100, or an AutoBattle speed-up otherwise. start and reset both release any earlier sprite
 * before a new one is made.
 */
package game.battle.skill;

import app.assets.EntityFactory;
import app.assets.SoundPlayer2;
import app.battle2.AutoBattle;
import app.battle2.WaveSpawner;
import app.artifact.BattleState;
import app.components.RenderConfigComponent;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import di.ServiceLocator;

public class VineSummon extends StepAction {
	public static final int vineStateId = IdGenerator.generate();
	public VineSummon() {actionId =vineStateId;}
	
	public float spawnX;
	public float spawnY;
	
	int phase;
	float elapsed;
	/**
	 * Rotation added to the sprite per second. It grows by 720 for each second of phase 1,
	 * reaching about 1440 after 2 s.
	 */
	float spinSpeed;
	Entity effect;
	
	@Override
	protected void start(Stage2 stage, DepthSortSystem drawOrderSystem,Entity entity, float delta) {
		elapsed=0;
		spinSpeed=0;
		releaseEffect();
		effect = EntityFactory.createSprite(stage, spawnX, spawnY, "sprite_summon",227, 223, 34);
		// The sprite starts fully transparent so that phase 0 can fade it in.
		Components.renderConfigMapper.get(effect).tintA=0;
		phase=0;
		ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("sfx_twine_space.mp3");
	}
	@Override
	public void reset() {
		super.reset();
		releaseEffect();
	}

	@Override
	public void tick(Stage2 taskManager, DepthSortSystem drawOrderSystem,Entity entity, float delta) {
		elapsed+=delta;
		RenderConfigComponent effectConfig =Components.renderConfigMapper.get(effect);
		// Rotation is applied in every phase, so the sprite keeps spinning at its final speed
		// while it fades out.
		effectConfig.rotation+=spinSpeed*delta;
		float c;
		switch (phase) { 
		case 0:
			c=elapsed/0.4f;
			if (c<1) {
				effectConfig.tintA= c;
			}else{
				// elapsed restarts for each phase, dropping any overshoot.
				elapsed=0;
				effectConfig.tintA=1f;
				phase=1;
			}
			break;
		case 1:
			spinSpeed+=(720f)*delta;
			if (elapsed>=2) {
				elapsed=0;
				phase=2;
				BattleState battle =ServiceLocator.injector().getInstance(BattleState.class);
				// The battle effect runs once, because the phase moves to 2 on the same tick.
				if (battle.active) {
					if (battle.levelData.id ==100) {
						taskManager.getSystem(WaveSpawner.class).addScrollDistance();
					} else {
						taskManager.getSystem(AutoBattle.class).speedUp();
					}
				}	
				
			}
			break;
		case 2:
			 c = elapsed/0.4f;
			if (c<1) {
				effectConfig.tintA=1f-c;
			}else{
				effectConfig.tintA =0;
				// This removes the host entity, not the effect sprite.
				entity.remove();
			}
			break;
		}
	}

	
	private void releaseEffect() {
		if (effect!=null) {
			effect.remove();
			effect=null;
		}
	}


}
