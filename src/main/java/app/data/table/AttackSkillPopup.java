package app.data.table;

import app.assets.EntityFactory;
import app.assets.PlayerProfile;
import app.data.table.AttackSkillTable.AttackSkillInfo;
import ecs.Entity;
import ecs.Stage2;
import di.EventBus;
import di.ServiceLocator;
import com.kusoman.game.core.ScreenSize;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;
import game.state.HeroState;

/**
 * Shows the effect of an attack skill: spawns a runner that casts it and posts a description event.
 */
public class AttackSkillPopup {

	public static void show(Stage2 stage, Entity talkEntity, HeroState hs, int sid) {
		AttackSkillInfo skillInfo = ServiceLocator.instance()
				.getInstance(PlayerProfile.class).attackSkills
				.getInfo(sid);
		// Unknown skill ids do nothing: nothing is spawned and no event is posted.
		if (skillInfo == null)
			return;
		// The runner starts at the screen's full width and is spawned before the description is
		// built.
		EntityFactory.createFastRunner(stage,
				ScreenSize.width, GameUtil.collectFarmingRewards(2), sid);
		String rewardDesc = DescriptionFormatter.getBossRageSkillDesc(skillInfo);
		// The event is posted only when a description exists; a null result skips it.
		if(rewardDesc != null)
			ServiceLocator.instance().getInstance(EventBus.class).post(1031, rewardDesc);

	}

}
