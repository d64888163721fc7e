package app.battle;

import app.artifact.BattleState;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SkillEffects;
import app.assets.SoundPlayer2;
import app.assets.SpriteAnimations;
import app.components.ArmorComponent;
import app.components.KeyedComponentMap;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.components.PairComponent;
import app.components.RenderConfigComponent;
import app.core.looper.MessageTask;
import app.data.sprite.SpriteAtlas;
import app.data.table.AttackSkillTable;
import app.data.table.SpriteTable;
import ecs.Entity;
import ecs.Stage2;
import di.EventBus;
import di.ServiceLocator;
import app.ui.dialog.PetSkillTable;
import game.battle.skill.ActionPools;
import game.battle.skill.BossBehavior;
import game.battle.skill.BossMeleeAction;
import game.battle.skill.SwordmanAi;
import game.skill.GameUtil;
import game.skill.effect.TaijiSwordSkill;
import game.state.HeroState;
import game.state.NoOpState;

import com.kusoman.game.core.Components;

/**
 * route the entity message to the destination
 * <br/>
 * 
 */

public class EventRouterSystem
	extends BaseSystem<MessageTask>
{

	/** toggle the game flag and resume the boss behavior */
	private void toggleFlag (Entity e) {
		
		// Runs only when nana skill 2 is unlocked and not switched off; switched off wins even if it is
		// unlocked.
		PlayerProfile state = ServiceLocator.get()
				.getInstance(PlayerProfile.class);
		
		if (state.playerData.naLks.contains(2))
			return;
		else if (!state.playerData.nanSks.contains(2))
			return;
		
		// XOR with true flips the flag, so two deliveries cancel out.
		GameState.flagB	^= true;
		
		// resume the boss behavior
		BossBehavior bossState	= (BossBehavior) GameUtil.findAction(e, 
				BossBehavior.bossStateId);
		// Resumes the boss only outside pause; the flag is still flipped during pause.
		if( bossState !=null && !ServiceLocator.get().getInstance(BattleState.class).paused)
		{
			bossState.resetToIdle();
		}

	}
	
	/** start the boss melee attack once the count reaches 10 */
	private void refillAmmo (Entity e) {
		
		PlayerProfile state = ServiceLocator.get()
				.getInstance(PlayerProfile.class);
		
		// Needs dragon 2 at level 10 or more; a lower level does nothing.
		if (state.playerData.getDragonLevel(2) < 10)
			return;
		
		NodeStack stack = Components.stackMapper.getSafe(e);
		
		if (stack == null) return;
		
		BossMeleeAction act = (BossMeleeAction) stack.find(BossMeleeAction.ID);
				
		if ( act != null) 
		{
			// begin the attack
			act.beginAttackChoice();
		}
	}
	
	/** update the wand effect when its fire state changed */
	private void updateWandEffect (Entity e)
	{
		BattleState descriptor	= ServiceLocator.get()
				.getInstance(BattleState.class);
		
		// only for active battle status
		if (descriptor.active == false) 
			return;
		
		// toggle the auto fire 
		descriptor.autoFire = !descriptor.autoFire;
		
		// Autofire is flipped before this check, so it changes even with no entity in slot 1 or no
		// wand sprite.
		if( GameState.cardSlot1!=null)
		{
			// remove or add the wand effect
			KeyedComponentMap decorators	= Components.decoratorMapper.get(GameState.cardSlot1);
			SpriteAtlas.Sprite2 wand_effect	= ServiceLocator.get()
					.getInstance(PlayerProfile.class)
					.decorators.findFrame("sprite_wand_effect");
			
			if (wand_effect == null) return;
			
			// With a zero or negative interval the effect is always removed, whatever autofire
			// says.
			if( descriptor.interval >0 )
			{
				if( descriptor.autoFire )
				{
					// The sprite key makes sure at most one wand decorator is attached.
					if( !decorators.containsKey(wand_effect) )
					{
						Entity et	= EntityFactory.createDecoration (world, 
							wand_effect, e, 8.0f, -56.0f, 100, 47);
						et.addComponent(world.createComponent(NoOpState.class) );
						decorators.put( wand_effect, et );
					}
				}
				else if( decorators.containsKey(wand_effect) )
				{
					decorators.removeKey(wand_effect);
				}
			}
			else if( decorators.containsKey( wand_effect ) )
			{
				decorators.removeKey( wand_effect );
			}
		}

	}
	
	/** update the swordman skill when its level is set */
	private void updateSwordman( Entity e )
	{
		BattleState descriptor	= ServiceLocator.get()
				.getInstance(BattleState.class);
		
		// only for active battle status
		if (descriptor.active == false || descriptor.finished 
			|| descriptor.count2 == 0 || descriptor.paused) 
				return;
		
		PlayerProfile state		= ServiceLocator.get().getInstance(PlayerProfile.class);
		HeroState desc			= GameBindings.fxDefs.get(e);

		SwordmanAi swordman 	= (SwordmanAi) GameUtil.findAction(e, SwordmanAi.TYPE_ID);
		
		// Only acts while the swordman flag value is 0; resetFlags then changes it, so a repeat
		// delivery will not reapply while the flag stays nonzero.
		if( swordman!=null && swordman.getFlagValue()==0 )
		{
			swordman.resetFlags();

			GameUtil.removeAction( e, TaijiSwordSkill.SKILL_ID );
			// Only counts 9 and 10 set a pending skill; any other count just removes the Taiji
			// skill and resets flags.
			switch ( descriptor.count2 )
			{
				case 9:

					desc.pendingSkill	= 2421;
					desc.bonusDefense	+= desc.timer;

					break;

				case 10:
					
					desc.pendingSkill	= 2411;
					desc.bonusDefense	+= desc.timer;	
					
					break;
					
			}

		}
			

	}
	
	/** open boss chest */
	private void openBossChest (Entity e) {
		
		PlayerProfile state = ServiceLocator.get()
				.getInstance(PlayerProfile.class);
		
		// hide this boss chest
		Components.onceMapper.get(e).additive = true;
		
		// grab the chest and its position
		RenderConfigComponent render = Components.renderConfigMapper
				.get(e);
		
		OffsetComponent offset = Components.offsetMapper
				.get(e);
		
		// Swaps in the open-chest sprite; applySprite must run after the name change to take
		// effect.
		render.name = "boss_chest_open";
		
		ServiceLocator.get().getInstance(SpriteAnimations.class)
				.applySprite(world, e);
		
		ServiceLocator.get().getInstance(SoundPlayer2.class)
				.playSfx( "sfx_open_bosschest.mp3");
		
		// create the pickup entity at the chest
		PairComponent aware = Components.pairMapper
				.get(e);
		
		// Position is read before the armor component is added and before refresh, and every drop
		// spawns at the chest point.
		Entity pickup = EntityFactory.createPickupItem( world, 
				offset.offsetX, offset.offsetY, aware.count);
		
		// attach an armor component and refresh the chest
		ArmorComponent ttl = world.createComponent(ArmorComponent.class);
		ttl.armor = 1.0f;
		e.addComponent(ttl);
		e.refresh();
		
		// clear the slot
		GameState.cardSlot5 = null;
		GameState.cardSlot6 = pickup;
		
		// drop the boss bonus items
		Entity et;
		SpriteTable.SpriteInfo red = state.items.getById( 1003);
		SpriteTable.SpriteInfo yellow = state.items.getById( 1002 );
		
		// Drops 10 of item 1003 and 20 of item 1002; both are looked up once, before the loops.
		int i = 0;
		while (i < 10) {
		
			et = EntityFactory.createPickupEntity( world, 
					offset.offsetX, offset.offsetY, red, true);
			
			i++;
		}
		
		for ( i = 0; i < 20; i++)
		{
			et = EntityFactory.createPickupEntity( world, 
					offset.offsetX, offset.offsetY, yellow, true);
		}

	}
	
	
	/** collect an artifact */
	private void collectArtifact (Entity e, PairComponent pair) {
		
		// the artifact only
		if(pair.index != 102)
			return;
		
		// hide this artifact
		Components.onceMapper
				.get(e).additive = true;
		
		SpriteTable.SpriteInfo frame = (SpriteTable.SpriteInfo) pair.secondary;
		
		// push the artifact action onto the entity's stack
		Components.stackMapper.get(e).push(ActionPools.createRewardAction(frame));
		
		String text = GameUtil.format("tip_get_artifact", 
				// gold color
				"[#ffcb21]" + GameUtil.translate( frame.name ) + "[]");
		
		// post an artifact event to the event bus
		ServiceLocator.get().getInstance(EventBus.class)
				.post( 1031, text);

		// upgrade the pet skill for item type 2
		if (frame.itemType == 2) {
			
			// For item type 2, point1 is cast to int and used as the badge key; a missing entry
			// would fail when its fields are read.
			PetSkillTable.SkillEntry entry = ServiceLocator.get()
					.getInstance(PlayerProfile.class).badges
					.findEntry( (int) frame.point1 );

			AttackSkillTable.AttackSkillInfo info = ServiceLocator.get()
					.getInstance(PlayerProfile.class).attackSkills
					.getInfo( entry.buffSkillId);

			ServiceLocator.get().getInstance(SkillEffects.class)
					.upgradeSkill( entry.petId, info, entry.buffChance);

		}
		
		// play the pick up sfx
		ServiceLocator.get().getInstance(SoundPlayer2.class).playSfx( 
				"decision8.mp3" );
		
		// clear card slot 6
		GameState.cardSlot6 =  null;
	}

	/**
	 * The checks run in this order and the first match wins, so the bubble layer comes before the
	 * card slots, pair components before the swordman frame.
	 */
	@Override
	public void deliver(MessageTask priTask, Stage2 world2)
	{
		Entity e	= priTask.message;
		
		// An id of -1 marks a removed entity; such messages are dropped.
		if (e==null || e.id==-1)
		{
			return;
		}
		
		if (GameBindings.bubbleLayer.contains( e ))
		{
			GameUtil.hit( world2, e );
		}
		else if( GameState.cardSlot1 == e)
		{
			updateWandEffect(e);
		}
		else if( GameState.cardSlot5 == e )
		{
			openBossChest( e );
		}
		else if (GameState.cardSlot3 == e)
		{
			refillAmmo (e);
		}
		else if (GameState.cardSlot7 == e) {
			toggleFlag (e);
		}
		// collect an artifact if the entity has a pair component
		else if (Components.pairMapper.has(e))
		{
			collectArtifact (e, Components.pairMapper
					.get(e));
		}
		else if( GameBindings.atlas.findFrame( "tg_swordman") == e)
		{
			updateSwordman(e);
		}
	}
	
}
