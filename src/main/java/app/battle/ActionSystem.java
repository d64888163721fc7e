/*
 * Carries out battle actions. deliver picks a handler by the event's type. Each handler deletes
 * the source entity and, when its target still exists, spawns hit sprites, applies status effects
 * or sends message event 4 with source, target, timer and 2 to the event dispatch system. Area
 * handlers compare squared distances from the blast point against every entity of a layer. Bullet
 * handlers read their hit effect, radius, type and timer from the source's state record. hitTarget
 * alone does nothing at all, not even deletion, while the battle is paused.
 */
package app.battle;

import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.assets.StateRecord;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.data.table.AttackSkillTable;
import app.data.table.BulletTable;
import ecs.Entity;
import ecs.Stage2;
import ecs.utils.EntityArray;
import app.game.system.EventDispatchSystem;
import di.ServiceLocator;
import game.battle.skill.ActionPools;
import game.battle.skill.PunchShieldAction;
import game.skill.GameUtil;
import game.skill.effect.EffectFactory;
import game.state.HeroState;

import com.badlogic.gdx.math.Vector2;
import com.kusoman.game.core.Components;

/**
 * handle the action 
 * <br/>
 * 
 *
 */

public class ActionSystem 
extends BaseSystem<ActionEvent>
{
	
	/** apply the hit to the entity */
	private void applyHit (Entity e, Entity dend, long timer)
	{
		// release immediately
		e.deleteFromWorld();
		
		// A target counts only if it is non-null, has an id other than -1 and is still in the
		// alien layer; otherwise the source is just deleted.
		if(dend!=null && dend.id!=-1 
			&&GameBindings.alienLayer.contains(dend))
		{
			OffsetComponent rc	= Components.offsetMapper.get(dend);
			float x		= rc.offsetX;
			float y		= rc.offsetY;
			
			EntityFactory.createSpriteEntity(
				world, x, y, "hit3");
			
			// Called with the timer before the damage message is built, as in performSkill and
			// explode.
			GameUtil.prepareDamage(timer);
			
			MessageEvent event	= MessageEvent.create(4);
			event.set(e, dend, timer, 2);
			// Queued here, whereas performSkill, castProjectile and applyDamage call dispatch
			// instead.
			this.getComponents().queue( event );
		}
	}
	
	/** perform the skill to enemies*/
	private void performSkill (Entity e, Entity dend)
	{
		// read the bullet settings of the spell
		StateRecord fxDef		= GameBindings.stateRecords.get(e);
		// The state record is read before the entity is deleted; it supplies the hit effect, the
		// effect type and the timer used below.
		BulletTable.BulletInfo bulletTable	= fxDef.asset;
		long timer		= fxDef.startTime;
				
		e.deleteFromWorld();
		// check if this entity is alive
		if( dend !=null && dend.id!=-1 &&
			GameBindings.fxDefs.getSafe(dend) !=null)
		{
			OffsetComponent rc	= Components.offsetMapper.get(dend);
			float x		= rc.offsetX;
			float y		= rc.offsetY;
			
			// create an explode effect if necessary
			String effect	= bulletTable.hitEffect;
			if( effect !=null )
			{
				EntityFactory.createSpriteEntity( world, x, y,
						effect);
			}
			
			GameUtil.prepareDamage(timer);
			
			// apply the damage immediately
			MessageEvent event	= MessageEvent.create(4);
			event.set( e, dend, timer, 2 );
			
			this.getComponents().dispatch( event );
			
			// no pending effect while the guard ratio is positive
			HeroState desc	= GameBindings.fxDefs.getSafe(dend);
			// A target with a positive guard ratio still takes the damage sent above, but gets no
			// freeze, fire or pulse effect.
			if( desc !=null && desc.guardRatio >0 )
				return;
			
			// set the pending effect to this e
			switch ( bulletTable.type )
			{
				// Each effect case first checks the target's health. Case 5 passes half the timer
				// by long division, so a timer of 301 becomes 150.
				case 12:
					
					if( Components.healthMapper.get(dend).isAlive() ) 
					{
						GameUtil.interact(world, dend, EffectFactory.createFreeze(0.5f, 0L));
					}
					
					break;
				case 5:
					
					if( Components.healthMapper.get(dend).isAlive() )
					{
						GameUtil.interact(world, dend, EffectFactory.createFire(
								3.0f, 0.5f, timer / 2L));
					}
					
					break;
					
				case 13:
					
					if( Components.healthMapper.get(dend).isAlive() )
					{
						GameUtil.interact(world, dend, EffectFactory.createPulseColor( 
								1.0f, 0L));
					}
					break;
			}
		}
	}

	
	/** explode an away entity */
	private void explode( Entity e, Entity _dend)
	{
		// the bullet settings hold the boom radius
		StateRecord fxDef		= GameBindings.stateRecords.get(e);
		BulletTable.BulletInfo bulletTable	= fxDef.asset;
		long timer		= fxDef.startTime;
		// param1 is used as the blast radius and compared in squared form, which avoids a square
		// root per entity.
		float radius	= bulletTable.param1;
		
		OffsetComponent ec	= Components.offsetMapper.get(e);
		float x		= ec.offsetX;
		// The blast centre is the bullet's offset with 100 subtracted from y.
		float y		= ec.offsetY - 100;
		
		e.deleteFromWorld();
		
		// create the explode effect
		String effect	= bulletTable.hitEffect;
		if( effect !=null )
		{
			EntityFactory.createSpriteEntity( world, x, y,
				effect);
		}
		
		ServiceLocator.get().getInstance( SoundPlayer2.class)
				.playSfx( "sfx_explosion.mp3"); 
		
		// cause damage to its nearby entities
		EntityArray<Entity> entities	= GameBindings.alienLayer;
		EventDispatchSystem components	= world.getSystem(EventDispatchSystem.class);
		
		int i = 0, len = entities.size();
		
		while (i < len)
		{
			Entity et = entities.get(i++);
			
			OffsetComponent ac	= Components.offsetMapper.get(et);
			float distance	= Vector2.dst2(x, y, ac.offsetX, 
				ac.offsetY );
			
			// The comparison is strict: with radius 50 the limit is 2500, so an alien at dx 30, dy
			// 40 (squared distance 2500) is not hit.
			if( distance < radius * radius)
			{
				GameUtil.prepareDamage(timer);
				
				// cause damage
				MessageEvent event		= MessageEvent.create(4);
				event.set( e, et, timer, 2);
				
				components.queue( event );
			}
		}
	}
	
	private void hitTarget (Entity source, Entity dest) {
		
		// While the battle is paused, the source is kept and nothing else happens.
		if (ServiceLocator.get().getInstance(app.artifact.BattleState.class).paused) return;
		
		// dispose the hit source
		source.deleteFromWorld();
		
		if( dest!=null && dest.id!=-1 )
		{
			OffsetComponent rc	= Components.offsetMapper.get(dest);
			float x		= rc.offsetX;
			float y		= rc.offsetY;
			
			EntityFactory.createSpriteEntity( world,
				x, y, "hit3");
			
			GameUtil.hit( world, dest);
		}
	}
	
	/** explode a tower barrel*/
	private void explodeBarrel( Entity e, Entity dend, long timer, float radius)
	{
		OffsetComponent ec	= Components.offsetMapper.get(e);
		float x		= ec.offsetX;
		float y		= ec.offsetY;
				
		e.deleteFromWorld();
		
		EntityFactory.createSpriteEntity( world, x, y,
				"barlong_explode");
		
		// cause damage to its nearby entities
		EntityArray<Entity> entities	= GameBindings.defenderLayer;
		float distance;
		// Here the radius comes from the event's power and the timer from its time field, not from
		// a state record. The defender layer is searched, not the alien layer.
		float radius2	= radius * radius;
		
		EventDispatchSystem ec2	= world.getSystem(EventDispatchSystem.class);
		
		int i=0,len = entities.size();
		
		while (i < len)
		{
			Entity et	= entities.get(i++);
			
			OffsetComponent eff		= Components.offsetMapper.get(et);
			distance	= Vector2.dst2(eff.offsetX, eff.offsetY,
					x,y );
			
			if( distance < radius2 )
			{
				// cause damage immediately.
				MessageEvent event		= MessageEvent.create(4);
				event.set( e, et, timer, 2);
				
				ec2.queue( event );
			}
		}
		
		// damage the player too if in range
		if( GameState.cardSlot1 !=null 
			&& GameState.cardSlot1.id!=-1 )
		{
			// The entity in card slot 1 is checked separately, against the same squared radius,
			// after the defender layer.
			OffsetComponent eff		= Components.offsetMapper.get( GameState.cardSlot1);
			distance	= Vector2.dst2( eff.offsetX, eff.offsetY,
					x,y );
			
			if( distance < radius2 )
			{
				// cause damage immediately.
				MessageEvent event		= MessageEvent.create(4);
				event.set( e, GameState.cardSlot1, timer, 2);
				
				ec2.queue( event );
			}
		}
	}
	
	/** a magician missiled an entity */
	private void applyEffect (Entity e, Entity target, long value) {
		
		// cancel the e
		e.deleteFromWorld();
		
		GameUtil.applyEffect(world, target, value);
	}
	
	private void castProjectile( Entity e, Entity _dend)
	{
		// get the bullet settings 
		StateRecord fxDef		= GameBindings.stateRecords.get(e);
		BulletTable.BulletInfo bulletTable	= fxDef.asset;
		long timer		= fxDef.startTime;
		
		// Unlike performSkill, the target needs only a non-null reference and an id other than -1;
		// no hero state check or prepareDamage call comes before the dispatch.
		e.deleteFromWorld();
		// check if the target is alive
		if( _dend !=null && _dend.id!=-1 )
		{
			OffsetComponent rc	= Components.offsetMapper.get(_dend);
			float x		= rc.offsetX;
			float y		= rc.offsetY;
			
			// create an explode effect if necessary
			String effect	= bulletTable.hitEffect;
			if( effect !=null )
			{
				EntityFactory.createSpriteEntity( world,
					x, y, effect);
			}
			
			// apply the damage immediately
			MessageEvent event	= MessageEvent.create(4);
			event.set( e, _dend, timer, 2);
			
			this.getComponents().dispatch( event);
		}
	}
	
	private void applyDamage( Entity effect, Entity dend, long timer)
	{
		effect.deleteFromWorld();
		
		if(dend!=null && dend.id!=-1)
		{
			// cause damage immediately.
			MessageEvent event		= MessageEvent.create(4);
			event.set( effect, dend, timer, 2);
			
			this.getComponents().dispatch( event );
		}
	}
	
	/** apply a status effect */
	private void applyStatus (Entity e, Entity dend, long value)
	{
		e.deleteFromWorld();
		
		if(dend!=null && dend.id!=-1)
		{			
			PlayerProfile state		= ServiceLocator
					.get().getInstance(PlayerProfile.class);
			// The event's time holds the attack skill id. An unknown id ends the call, with the
			// source already deleted.
			AttackSkillTable.AttackSkillInfo skill	= state.attackSkills.getInfo((int) value);
			
			if (skill == null)
				return;
			
			// skip when the shield action is already on the stack
			NodeStack stack	= Components.stackMapper.get(dend);
			
			// A stack holds at most one such shield action: if one with this type id is present,
			// nothing is pushed.
			if (stack.containsId( PunchShieldAction.TYPE_ID) == false) {
				
				HeroState def = GameBindings.fxDefs.get(dend);
				// Shield strength is the rolled damage scaled by the skill percentage: a roll of
				// 80 with damage 150 gives 120, which is truncated to a long when pushed.
				float value2	= def.rollDamage() * skill.damage
						/ 100.0f;
		
				stack.push( ActionPools.createPunchShieldAction(
						(long) value2, skill.param1, skill.param2,
						2));
			}
		}
		
	}

	@Override
	public void deliver(ActionEvent priEvent, Stage2 world2)
	{
		// Types without a case, such as 0 or 11, are ignored and leave the source in place. Types
		// 6 to 10 pass the event's time as a timer, skill id or effect value, and type 9 also
		// passes power as the radius.
		switch ( priEvent.type )
		{
			case 3:
				
				explode( priEvent.source, priEvent.target);
				
				break;
			// dispose this bullet
			case 2:
				
				// deleteFromWorld takes effect at the stage flush
				priEvent.source.deleteFromWorld();
				
				break;
			case 1:
				
				performSkill( priEvent.source, priEvent.target);
				
				break;
			case 4:
				
				castProjectile( priEvent.source, priEvent.target);
				
				break;
			case 5:
				
				hitTarget( priEvent.source, priEvent.target);
				
				break;
			case 6:
				
				applyHit( priEvent.source, priEvent.target, priEvent.time);
				
				break;
			case 7:
				
				applyEffect (priEvent.source, priEvent.target, priEvent.time);
				
				break;
			case 8:
				
				applyStatus (priEvent.source, priEvent.target, priEvent.time);
				
				break;
			case 9:
				
				explodeBarrel (priEvent.source, priEvent.target, priEvent.time,
						priEvent.power);
				
				break;
			case 10:
				
				applyDamage( priEvent.source, priEvent.target, priEvent.time);
				
				break;
		}
	}
}
