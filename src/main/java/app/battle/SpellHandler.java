/*
 * Reacts to battle PayloadEvents to run swordsman orb spells. A type 1 event carries a SkillEntry;
 * when the battle counter is ready for it, the counter is set, the battle pauses and OrbLauncher
 * casts it. A type 2 event resumes the battle and treats event.time as a spell id, which castSpell
 * looks up in the profile's orbSkills and routes to one cast method. Each cast method reads the
 * entry's current integer and float parameters. It then acts on the card in GameState.cardSlot1,
 * on the alien or defender layers, or on a newly spawned entity registered in the layer set.
 */
package app.battle;

import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.battle2.OrbLauncher;
import app.components.AnimationConfig;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.SkillTable.SkillEntry;
import app.util.UiUtils;
import game.battle.skill.ActionPools;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import game.state.ActorFlags;
import game.state.RenderState;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;

public class SpellHandler extends BaseSystem<PayloadEvent> {

	/**
	 * Launches a charge action from the card's offset using i1 and i2. The cost is base cost times
	 * f1 plus the card's action delay; for example, base 1000, f1 1.5 and delay 20 give 1520.
	 */
	private void castSpreadBurst(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		OffsetComponent offset = Components.rMapper.get(cardEntity);
		ActorFlags af = GameBindings.cardDefs.get(cardEntity);
		BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

		float x = offset.offsetX;
		float y = offset.offsetY;
		float dx = s.currentParami1();
		float dy = s.currentParami2();
		long actioncost = (long) (battle.getBaseCost() * s.currentParamf1()
				+ af.actionDelay);
		
		app.scene.action.StepAction spi = ActionPools.createChargeSkill(0.6f, x, y, dx, 0.4f, dy,
				actioncost, GameBindings.alienLayer);
		UiUtils.spawn(world, spi);
	}

	/**
	 * Spawns a 160x160 blade sprite at the card and pushes a swing toward the screen's width at
	 * the same height. Its cost is base cost times f1, with no action delay added.
	 */
	private void castCurveBlade(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		OffsetComponent offset = Components.rMapper.get(cardEntity);
		BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

		float x = offset.offsetX;
		float y = offset.offsetY;
		float dy = ScreenSize.width;
		long actioncost = (long) (battle.getBaseCost() * s.currentParamf1());

		Entity w = EntityFactory.createSprite(world, x, y, "curve_blade",
				160, 160, 34);
		NodeStack nodeStack = world.createComponent(NodeStack.class);
		nodeStack.push(ActionPools.createBladeSwing(0.5f * 5f, x,y, dy,
				y, 160 , actioncost, 2));
		w.addComponent(nodeStack);
		GameBindings.layerSet.add(w, "gp_spell");
	}

	/**
	 * Passes i1 and then f1 to the rain effect, which acts on the defender layer.
	 */
	private void castMissEffect(SkillEntry s) {
		float y = s.currentParami1();
		float x = s.currentParamf1();
		Entity w = UiUtils.spawn(world, ActionPools.createFxRain(y,x, GameBindings.defenderLayer));
		GameBindings.layerSet.add(w, "gp_miss");
	}
	
	/**
	 * Builds the entity by hand at -200, 200 and calls addToWorld only after the offset, render
	 * state and node stack are attached. The ice wave cost is base cost times f1.
	 */
	private void castDragonSoul(SkillEntry s) {
		BattleState battle = ServiceLocator.get().getInstance(BattleState.class);

		Entity dragon = world.createEntity();
		OffsetComponent offset = world.createComponent(OffsetComponent.class);
		offset.offsetX = -200;
		offset.offsetY = 200;
		dragon.addComponent(offset);
		
		RenderState render = world.createComponent(RenderState.class);
		render.width = 290;
		render.height = 54;
		render.skeletonName = "dragon_soul";
		render.programName = "move";
		render.loop = false;
		render.layer = RenderState.RenderLayer.DECORATOR;
		render.flipX = false;
		render.scale = 2f;
		dragon.addComponent(render);
		NodeStack nodeStack = world.createComponent(NodeStack.class);
		nodeStack.push(ActionPools.createIceWave(
				(long) (battle.getBaseCost() * s.currentParamf1()),
				240f, 2f, -300f, 2400f, GameBindings.alienLayer));
		dragon.addComponent(nodeStack);
		dragon.addToWorld();
		
		GameBindings.layerSet.add(dragon, "gp_spell");
	}

	/**
	 * Sends a multiplied attack buff of f1 to the card, and does nothing when there is no card.
	 */
	private void castHealWave(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		if (cardEntity == null)
			return;
		float amount = s.currentParamf1();
		GameUtil.sendEvent(world, cardEntity, EffectFactory.createMulAttackBuff(amount));
	}

	/**
	 * Plays a cast effect at the card, then gives every defender and the card the same paused
	 * animation settings, with maxSpeed taken from i1.
	 */
	private void markTargets(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		if (cardEntity == null)
			return;
		if (cardEntity.id == -1)
			return;
		OffsetComponent offset = Components.rMapper.get(cardEntity);
		EntityFactory.createSpriteEntity(
				this.world, offset.offsetX, offset.offsetY, "fx_cast1");
		float speed = s.currentParami1();
		
		EntityArray<Entity> targets = GameBindings.defenderLayer;
		for (int i = 0, z = targets.size(); i < z; i++) {
			Entity t = targets.get(i);
			AnimationConfig ac = Components.gMapper.getSafe(t);
			// An entity without an AnimationConfig gets one created and is refreshed so the world
			// sees the new component before it is configured.
			if (ac == null) {
				ac = this.world.createComponent(AnimationConfig.class);
				t.addComponent(ac);
				t.refresh();
			}
			ac.time = 0;
			ac.paused = true;
			ac.scale = 0.8f;
			ac.stackCount = 5;
			ac.maxSpeed = speed;
			
			// The speed is mirrored into each defender's guardRatio, and for the card below into
			// its animSpeed.
			GameBindings.fxDefs.get(t).guardRatio = ac.maxSpeed ;
		}
		
		cardEntity = GameState.cardSlot1;
		if (cardEntity != null) {
			
			AnimationConfig ac = Components.gMapper.getSafe(cardEntity);
			if (ac == null) {
				ac = this.world.createComponent(AnimationConfig.class);
				cardEntity.addComponent(ac);
				cardEntity.refresh();
			}
			ac.time = 0;
			ac.paused = true;
			ac.scale = 0.8f;
			ac.stackCount = 5;
			ac.maxSpeed = speed;
			
			ActorFlags af = GameBindings.cardDefs.get(cardEntity);
			af.animSpeed = ac.maxSpeed ;
		}
	}

	/**
	 * Buffs at most i1 aliens, taken from the start of the layer, with link damage using i2 frames
	 * and f1, placed 10 above each alien's render height.
	 */
	private void castLineWave(SkillEntry s) {
		int count = s.currentParami1();
		EntityArray<Entity> a = GameBindings.alienLayer;
		float frames = s.currentParami2();
		float percent = s.currentParamf1() ;
		for (int i = 0, z = a.size(); i < z && i < count; i++) {
			Entity n = a.get(i);
			RenderState render = GameBindings.shipDefs.get(n);
			GameUtil.sendEvent(world, n, EffectFactory.createLinkDamageBuff(frames,percent, 0, 10+render.height));
		}
	}

	/**
	 * Same shape as castLineWave, but over every defender with a luck aura, taking frames from i1
	 * and percent from f1.
	 */
	private void castColumnWave(SkillEntry s) {
		EntityArray<Entity> a = GameBindings.defenderLayer;
		float frames = s.currentParami1();
		float percent =  s.currentParamf1() ;
		for (int i = 0, z = a.size(); i < z ; i++) {
			Entity n = a.get(i);
			RenderState render = GameBindings.shipDefs.get(n);
			GameUtil.sendEvent(world, n, EffectFactory.createLuckAura(frames,percent, 0, 10+render.height));
		}
		
	}

	/**
	 * Starts the orb action 98 to the right of the card, using the battle's final cost rather than
	 * the base cost. i1 and f1 configure the action, f2 goes in as minusCost, and the minus flag
	 * is fixed to true.
	 */
	private void castSwordRain(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		OffsetComponent m = Components.rMapper.get(cardEntity);
		float x = s.currentParami1();
		float y = m.offsetX + 98;
		float z = m.offsetY;
		float percent = s.currentParamf1();
		long actioncost = ServiceLocator.get().getInstance(BattleState.class).getFinalCost();

		boolean minus = true;
		float minusCost = s.currentParamf2();
		app.scene.action.StepAction rain = ActionPools.createMagicOrbAction(x, y, z, actioncost, minusCost,
				minus, percent, GameBindings.alienLayer);
		Entity w = UiUtils.spawn(world, rain);
		GameBindings.layerSet.add(w, "gp_spell");

	}

	/**
	 * Ignores the skill parameters: the vine summon always ends 200 short of the screen width, at
	 * height 159.
	 */
	private void castBeam(SkillEntry s) {
		float endX = ScreenSize.width - 200;
		app.scene.action.StepAction summon = ActionPools.createVineSummon(endX, 159f);
		Entity beam = UiUtils.spawn(world, summon);
		GameBindings.layerSet.add(beam, "gp_spell");
	}

	/**
	 * Sends a pulse effect to the card with i1 as advance and a cost of base cost times f1.
	 */
	private void castHealPulse(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		if (cardEntity == null)
			return;
		float advance = s.currentParami1();

		BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
		long cost = (long) (battle.getBaseCost() * s.currentParamf1());

		GameUtil.sendEvent(world, cardEntity, EffectFactory.createPulseColor(advance, cost));
	}

	/**
	 * Each alien gets a grab effect with limit f1, offset downward by half its render height.
	 */
	private void castPullDown(SkillEntry s) {

		float limit = s.currentParamf1();
		EntityArray<Entity> e = GameBindings.alienLayer;
		for (int i = 0, z = e.size(); i < z; i++) {
			Entity entity = e.get(i);
			RenderState render = GameBindings.shipDefs.get(entity);
			GameUtil.sendEvent(world, entity, EffectFactory.createGrab(
					limit,0, - render.height / 2f));
		}
		
	}

	/**
	 * Type 1 casts only when the counter is ready and otherwise drops the request. Type 2 resumes
	 * first and casts only when a card exists with an id other than -1. Other types are ignored.
	 */
	@Override
	public void deliver(PayloadEvent event, Stage2 stage) {
		switch (event.type) {
		case 1:
			SkillEntry sk = (SkillEntry) event.payload;
			BattleState battle = ServiceLocator.get().getInstance(BattleState.class);
			if (battle.isCounterReady(sk)) {
				battle.setCounter( sk);
				battle.pause();
				stage.getSystem(OrbLauncher.class).castSkill(sk);
			}
			break;
		case 2:
			ServiceLocator.get().getInstance(BattleState.class).resume();
			Entity cardEntity = GameState.cardSlot1;
			if (cardEntity != null && cardEntity.id != -1) {
				this.castSpell(cardEntity, (int) event.time);
			}
			break;
		}

	}

	/**
	 * Ids that are not found, or have no listed case, do nothing. The source entity goes unused,
	 * since each cast method reads the card slot itself.
	 */
	private void castSpell(Entity sourceEntity, int spellId) {
		PlayerProfile pf = ServiceLocator.get().getInstance(PlayerProfile.class);
		SkillEntry spell = pf.orbSkills.findById(spellId);
		if (spell == null)
			return;

		switch (spellId) {
		case 6:
			castTimedTaunt(spell);
			break;
		case 7:
			this.castCurveBlade(spell);
			break;
		case 8:
			castDragonSoul(spell);
			break;
		case 14:
			this.castMissEffect(spell);
			break;
		case 10:
			this.castLineWave(spell);
			break;
		case 11:
			this.castColumnWave(spell);
			break;
		case 18:
			this.castHealPulse(spell);
			break;
		case 12:
			this.castSwordRain(spell);
			break;
		case 9:
			this.markTargets(spell);
			break;

		case 16:
			this.castSpreadBurst(spell);
			break;

		case 15:
			this.castBeam(spell);
			break;

		case 19:
			this.castPullDown(spell);
			break;

		case 13:
			this.castHealWave(spell);
			break;
		}
	}
	
	/**
	 * Buffs the alien matching the card's target id, placed 10 above half its render height;
	 * nothing is applied when there is no card or no target is found.
	 */
	private void castTimedTaunt(SkillEntry s) {
		Entity cardEntity = GameState.cardSlot1;
		if (cardEntity == null)
			return;
		ActorFlags af = GameBindings.cardDefs.get(cardEntity);
		Entity t = GameUtil.getAlienTarget( af.targetId);
		System.out.println("cast bozang on target=" + t + " duration=" + s.currentParami1());
		if (t != null) {
			RenderState render = GameBindings.shipDefs.get(t);
			
			GameUtil.sendEvent(world, t, EffectFactory.createBozangBuff(s.currentParami1(), 0, render.height / 2f + 10));
		}
		 
		
	}
}
