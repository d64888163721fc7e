/*
 * Stun effect attached to the owner. On every update while it is active, it blocks the owner's
 * march behavior and makes its hero state invincible. It lifts both once elapsed passes duration.
 */
package game.skill.effect;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.components.OffsetComponent;
import app.scene.action.Action2;
import app.scene.action.IdGenerator;
import ecs.Entity;
import ecs.Stage2;
import com.kusoman.game.core.Components;
import game.battle.skill.MarchSystem;
import game.state.HeroState;

public class FaintEffect extends AttachedSpellEffect {

	public final static int typeId = IdGenerator.generate();

	public FaintEffect() {
		this.actionId = typeId;
	}

	@Override
	public Entity createSprite(Stage2 engine, Entity owner) {
		OffsetComponent p = Components.offsetMapper.a(owner);
		// The sprite is placed at the owner's offset shifted by this effect's offsetX and offsetY.
		return EntityFactory.createEffectSprite(engine, p.offsetX + offsetX, p.offsetY + offsetY, "fx_faint", 69, 39, 34);
	}

	@Override
	public boolean onUpdate2(Stage2 engine, Entity owner, float delta) {
		elapsed += delta;
		// 마치 시스템 가져오기
		MarchSystem marchSys = (MarchSystem) Components.behaviorMapper.a(owner).find(MarchSystem.typeId);

		if (marchSys != null) {
			// Both flags are set again on each update, not just once, so they stay on for the
			// whole time the effect runs.
			marchSys.setBlocked(true);
		}
		// Stats 가져와서 데미지 면역 설정
		HeroState st = GameBindings.StatsMapper.a(owner);
		st.invincible = true;

		if (elapsed > duration) {
			if (marchSys != null) {
				marchSys.setBlocked(false);
			}
			st.invincible = false;
			return true;
		}
		return false;
	}

	@Override
	public void interact(Stage2 engine, Entity owner, Action2 other) {
		FaintEffect n = (FaintEffect)other;
	    this.elapsed = 0f;
	    // Reapplying restarts the timer and keeps the longer duration. A running 2 s faint hit by
	    // a 3 s one lasts a full 3 s from that moment.
	    this.duration = Math.max(this.duration, n.duration);
	}

}
