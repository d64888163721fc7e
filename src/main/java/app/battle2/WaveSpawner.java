/*
 * Plays a level's scripted wave events on a timeline. startWave queues the events for the current
 * level and stage and resets the timers. update advances scrollDistance by the frame delta and
 * spawns each due event of the current wave from the queue front, as a boss with level-specific
 * changes or as a monster. When the field is empty and the next queued event belongs to another
 * wave it dispatches message 9, and advanceWave then moves waveIndex to that wave. Once a second
 * it dispatches an energy message and checks whether the wave is clear.
 */
package app.battle2;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.TriggerTracker;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameConfig2;
import app.assets.GameState;
import app.assets.HeroRepository;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import app.data.table.EventTable;
import app.data.table.MonsterTable;
import app.data.table.SpriteTable;
import app.data.table.WaveTable;
import app.game.system.EventDispatchSystem;
import game.state.RenderState;
import game.skill.GameUtil;
import ecs.Entity;
import ecs.systems.EntitySystem;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import di.EventBus;
import di.ServiceLocator;

public class WaveSpawner extends EntitySystem {
	float scrollDistance;
	float elapsed;
	float idleTimer;
	float noEnemyTimer;
	int waveIndex;
	
	BattleState player;
	
    Array<WaveTable.WaveInfo> pendingEvents = new Array<>();
    
    /**
     * Maps a boss alienId to an item id for levels 100 and 105; ids without an entry yield 0.
     */
    IntIntMap dropItemIds = new IntIntMap() {{
    	put(11, 2001);
    	put(12, 2003);
		put(13, 2002);
		put(14, 2006);
		put(15, 2005);		
		put(16, 2007);
		put(17, 2008);
		put(18, 2009);
		put(19, 2004);
		put(20, 2010);
		put(21, 2011);		
		
    	put(1216, 2012);    	
    }};
    
	/**
	 * Maps a boss alienId to the value written into the boss's fx delay on level 104 while its
	 * trigger has not fired.
	 */
	IntIntMap fxItemIds = new IntIntMap() {{
    	put(301, 3101);
		put(302, 3102);
		put(303, 3103);
		put(304, 3104);
		put(305, 3105);
		put(306, 3106);
		put(307, 3107);
		put(308, 3108);
		put(309, 3109);        
		put(310, 3110);
        put(311, 3111);        

    }};
    
    private void spawnEvent(WaveTable.WaveInfo te) {
		PlayerProfile profile = ServiceLocator.getDefault().getInstance(PlayerProfile.class); 
 
		if(te.spawnType == 10) {
			Entity boss = EntityFactory.createBoss(stage, profile.bosses.findUnit(te.alienId, te.alienLevel));
			EventBus ebus = ServiceLocator.getDefault().getInstance(EventBus.class);
			ebus.post(1019, null);
			switch(player.levelData.id) {
			case 100:
			case 105:
				int itemId = dropItemIds.get(te.alienId, 0);
				SpriteTable.SpriteInfo si = profile.items.getById(itemId);
				// The skeleton and skill setup runs when no item is mapped or the player already
				// owns the badge named by the item's point1; otherwise the item id goes into the
				// fx delay.
				if(si == null || profile.playerData.hasBadge((int)si.point1)) {					
					HeroRepository gh = ServiceLocator.getDefault().getInstance(HeroRepository.class);
					gh.setupSkeleton(stage, boss);
					RenderState rsst = GameBindings.shipDefs.get(boss);
					int[] sIds = GameConfig2.skillIds;
					// Clamped to the last index: with three skill ids, waveIndex 1 picks index 0
					// and waveIndex 5 picks index 2.
					int mappedLevel = Math.min(sIds.length - 1, waveIndex - 1);
										
					int skillId = sIds[mappedLevel];
					
					if(profile.playerData.hasBadge(skillId)) {
						GameUtil.setEyeVisibility(rsst.animation, false);
						// A boss whose skill is already owned has its eyes hidden and its skill
						// wind-up (HeroState.scale) halved.
						GameBindings.fxDefs.get(boss).scale /= 2;
					} else {
						GameUtil.setEyeVisibility(rsst.animation, true);
					}
				} else {
					GameBindings.fxDefs.get(boss).delay = si.id;
				}
				break;
			case 104:
					EventTable.EventInfo eti = profile.triggers.findByParam1(te.alienId);
					TriggerTracker trs = ServiceLocator.getDefault().getInstance(TriggerTracker.class);
					// With no matching event info the boss keeps its defaults.
					if(eti != null) {
						if(!trs.isTriggered(eti.id)) {
							int fxDefId = fxItemIds.get(te.alienId, 0);
							GameBindings.fxDefs.get(boss).delay = fxDefId;
						} else {
							GameBindings.fxDefs.get(boss).scale /= 2;
						}
					}					
				break;
			}
		} else {
			MonsterTable.MonsterInfo ai = profile.monsters.getMonster(te.alienId);
			EntityFactory.createMonster(stage, GameConfig2.spawnX, ai, te.alienLevel, te.spawnParam1);
		}		
	}
    
    private void sendIdleEvent() {
    	if(player.finished) return;
		if(isWaveClear()) {
			MessageEvent msg = MessageEvent.create(18);
			stage.getSystem(EventDispatchSystem.class).dispatch(msg);
		}
    }
	
	@Override
	protected void initialize() {
		super.initialize();
		player = ServiceLocator.getDefault().getInstance(BattleState.class);
		setActive(true);
	}
	
	@Override
	protected void update() {
		scrollDistance += stage.delta;		
		elapsed += stage.delta;
		
		// Events are taken strictly from the front, so this relies on the queue being ordered by
		// wave then tick; several due events can spawn in one update.
		for(;pendingEvents.size > 0;) {
			WaveTable.WaveInfo ev = pendingEvents.first();
			if(ev.wave != waveIndex) break;
			if(ev.tick <= scrollDistance) {
				pendingEvents.removeIndex(0);
				spawnEvent(ev);				
			} else {
				// Skip ahead to the next event when nothing is left on the field
				if(GameBindings.alienLayer.size() == 0) {
					idleTimer += stage.delta;
					if(idleTimer > 0.5f && !GameState.holdWaves) {
						idleTimer = 0;
						// Jumping the timeline to the event's tick makes it due on the next
						// update. idleTimer resets only here and in startWave, so time from
						// earlier empty spells carries over.
						scrollDistance = ev.tick;
					}
				}
				break;
			}
		}		
				
		// The scrollDistance > 10 guard keeps this from firing right after a reset to 0;
		// player.update runs only in the other case.
		if(GameBindings.alienLayer.size() == 0 && scrollDistance > 10) {			
			noEnemyTimer += stage.delta;	
			
			if(GameState.cardSlot5 == null && GameState.cardSlot6 == null && noEnemyTimer > 0.5f) {
				if(GameBindings.dropableLayer.size() == 0 && !player.ended) {
					if(pendingEvents.size > 0) {
						WaveTable.WaveInfo nextEvent = pendingEvents.first();
						if(nextEvent.wave != waveIndex) {	
							// Dispatched on every update while these conditions hold, until
							// advanceWave resets scrollDistance.
							MessageEvent msg = MessageEvent.create(9);							
							stage.getSystem(EventDispatchSystem.class).dispatch(msg);
						}
					}
				}
			}
		} else {
			player.update(stage, stage.delta);
		}
		
		// Once per second
		if(elapsed >= 1f) {
			// Subtracting 1 keeps the remainder; a bonus of 0.25 gives an energy amount of 1.25.
			elapsed = elapsed - 1f;
			MessageEvent evt = MessageEvent.create(17);
			ArtifactStateResolver bst = ServiceLocator.getDefault().getInstance(ArtifactStateResolver.class);
			evt.argf1 = 1 * (1 + bst.energyBonusPerSec);	
			evt.arg1 = 0;
			stage.getSystem(EventDispatchSystem.class).dispatch(evt);
			sendIdleEvent();
		}
	}
	
	/**
	 * Clear when nothing is queued in any wave, no aliens remain and slots 5 and 6 are empty. An
	 * empty slot 1, or a multiplayer battle without the tg_swordman entity, also counts as clear.
	 */
	public boolean isWaveClear() {
		return (pendingEvents.size == 0 && 
					GameBindings.alienLayer.size() == 0 &&
					GameState.cardSlot5 == null &&
					GameState.cardSlot6 == null) ||
				GameState.cardSlot1 == null ||
				(player.multiplayer && 
						GameBindings.tagManager.getEntity("tg_swordman") == null);
	}
	
	public void addScrollDistance() {		
		scrollDistance += 40;
	}

	public void startWave() {
        Array<WaveTable.WaveInfo> waveEvents = ServiceLocator.getDefault()
				.getInstance(PlayerProfile.class)
				.itemCache
				.get(player.levelData.id)
				.getEntries();

        pendingEvents.clear();
        for(int i = 0; i < waveEvents.size; i++) {
            WaveTable.WaveInfo se = waveEvents.get(i);
			// Only events of the player's current stage with a non-negative wave are queued, in
			// table order.
			if(se.mission == player.stage && se.wave >= 0) {
                    pendingEvents.add(se);				
			}
        } 

        scrollDistance = 0;
        noEnemyTimer = 0;
        elapsed = 0;
        idleTimer = 0f;
        player.progress = (waveIndex = 1);
        // Starting or advancing a wave deactivates the system; restartWave and initialize are the
        // shown calls that activate it.
        setActive(false);
	}

	public void advanceWave() {
		if(pendingEvents.size <= 0) return;
		scrollDistance = 0;
		noEnemyTimer = 0;
		WaveTable.WaveInfo next = pendingEvents.first();
		// The new wave is the front event's wave; elapsed and idleTimer are not reset here, unlike
		// in startWave.
		player.progress = (waveIndex = next.wave);
		setActive(false);
		ServiceLocator.getDefault().getInstance(EventBus.class).post(1017, null);
	}

	public void restartWave() {
		setActive(true);
	}			
}
