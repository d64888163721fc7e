/*
 * Lets a reward box fall from the top of the screen, land at a fixed height, open, and pay out its
 * buff's reward. grantReward records the box position in the battle state and then branches on the
 * buff type. Types 1 and 2 drop a random number of pickups. Any other type either shows a tip and
 * queues an event, or sends an event on the bus, depending on the player's disableAd setting. The
 * rewarded flag makes the payout happen once per start.
 */
package game.battle.skill;

import com.kusoman.game.core.ScreenSize;
import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SpriteAnimations;
import app.battle.MessageEvent;
import app.components.ArmorComponent;
import app.components.FloatTriple;
import app.components.OffsetComponent;
import app.components.RenderConfigComponent;
import app.data.table.BuffTable;
import app.data.table.SpriteTable;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import app.util.UiUtils;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.graphics.Color;
import com.kusoman.game.core.Components;
import di.EventBus;
import di.ServiceLocator;
import game.skill.DescriptionFormatter;
import game.skill.GameUtil;

/**
 * Magic box that falls until it reaches a fixed Y, then opens and grants its
 * reward once. While the flag is set it grants the reward and is removed at once.
 */
public class MagicBoxBehavior extends StepAction {
	public static final int stateId = IdGenerator.generate();

	/**
	 * Describes the reward. tick reads its ad flag when opening, and grantReward switches on its
	 * type and param range.
	 */
	public BuffTable.Buff bubble;

	/** Y at which a new box appears: the top edge of the screen, from where it falls. */
	public static final float startY = ScreenSize.height;

	/** Y at which the box halts (in world units). */
	private float threshold = 200f;

	/**
	 * Cleared in start. It guards grantReward, which runs on every tick after landing.
	 */
	private boolean rewarded;

	public MagicBoxBehavior() {
		actionId = stateId;
	}

	@Override
	protected void start(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		rewarded = false;
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem system, Entity e, float dt) {
		OffsetComponent rs = Components.rMapper.get(e);
		FloatTriple s = Components.xMapper.get(e);
		// With flagV set, the box pays out wherever it is and disappears without falling or
		// opening.
		if(GameState.flagV)
		{
			grantReward(stage, e);
			e.destroy();
		}
		else {
			// Landing clamps the box to the threshold and stops it. Because the y then equals the
			// threshold exactly, neither branch moves it again.
			if (rs.offsetY < threshold) {
				rs.offsetY = threshold;
				s.clear();
				RenderConfigComponent cs = Components.sMapper.get(e);
				cs.name = bubble.ad ? "magic_box2_open": "magic_box_open";
				// The opened box moves to the ACTORS_3 layer and gets a fresh sprite applied for
				// its new name.
				cs.layer = RenderConfigComponent.RenderLayer.ACTORS_3;
				ServiceLocator.get().getInstance(SpriteAnimations.class).applySprite(stage, e);
				
				ArmorComponent armor = stage.getComponent(ArmorComponent.class);
				armor.armor = 2;
				e.add(armor);
				// refresh is needed so the newly added armor component is picked up.
				e.refresh();
			
				grantReward(stage, e);
			} else if (rs.offsetY > threshold) {
				// Speeds the fall by 800 per second each tick, capped at 400 per second. Example:
				// it reaches the cap after 0.5 seconds of falling.
				s.y -= dt * 800;
				s.y = Math.max(-400, s.y);
			}
		}
	}

	private void grantReward(Stage2 stage, Entity e) {
		
		if (rewarded) return;
		OffsetComponent oc = Components.rMapper.get(e);
		BattleState gs = ServiceLocator.get().getInstance(BattleState.class);
		
		BuffTable.Buff bubble = this.bubble;
		// The box position is stored in these battle-state fields before any payout.
		gs.bonusSpeed = oc.offsetX;
		gs.delay = oc.offsetY;
		rewarded = true;

		int amount;
		if (bubble != null) {
			PlayerProfile pn;
			SpriteTable.SpriteInfo si;
			switch(bubble.type) {
			case 1:
				// The count is drawn from param1 to param2. foreignLand chooses between two item
				// ids.
				amount = RandomUtil.randomIntRange(bubble.param1, bubble.param2);
				pn = ServiceLocator.get().getInstance(PlayerProfile.class);
				si = pn.items.getById(pn.playerData.foreignLand ? 1007 : 1001);
				for (int i = 0; i < amount; i++) {
					EntityFactory.createPickupEntity(stage, oc.offsetX, oc.offsetY, si, true);
				}
				break;
			case 2:
				amount = RandomUtil.randomIntRange(bubble.param1, bubble.param2);
				pn = ServiceLocator.get().getInstance(PlayerProfile.class);
				si = pn.items.getById(pn.playerData.foreignLand ? 1009 : 1002);
				for (int i = 0; i < amount; i++) {
					// The same drop as type 1, but with other item ids and the last flag passed as
					// false.
					EntityFactory.createPickupEntity(stage, oc.offsetX, oc.offsetY, si, false);
				}
				break;
			default:
				GameScreen gn = ServiceLocator.get().getInstance(GameScreen.class);
				// With disableAd set, the reward is applied through a tip message and event 21.
				// Otherwise the buff is sent on the bus with id 1029.
				if (gn.owner.getProfile().playerData.disableAd) {
					String text = GameUtil.buildTipText("tip_magic_bubble_reward", GameUtil.getLocalizedName(bubble.name), UiUtils.format(DescriptionFormatter.getAdRewardDesc(bubble)));
					gn.owner.getOverlay().showMessage(text, Color.WHITE);
					gs.currentBuff = bubble;
					gn.eventBus.queue(MessageEvent.create(21));	 
				} else {
					ServiceLocator.get().getInstance(EventBus.class).send(1029, bubble);
				}
				break;
			}
		}
	}
}
