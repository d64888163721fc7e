/*
 * Runs battle waves. startBattle or nextWave loads WaveInfo events from DropGenerator for
 * waveIndex, and i() advances timers, spawns each event whose tick nextEventTime has reached, and
 * draws a buff bubble whenever spawnTimer passes a random 55 to 75. When no aliens and no events
 * remain, it either dispatches message 9 and wave triggers (switching scene and music if the next
 * config changes) or calls a(true) and shows the endless-time popup. Each whole unit of
 * secondTimer consumes spirit bonus and endless time and dispatches message 17. f() sets player
 * and waveTable, which the other methods dereference.
 */
package app.battle2;

import app.artifact.ArtifactStateResolver;
import app.artifact.BattleState;
import app.artifact.TriggerTracker;
import app.assets.EntityFactory;
import app.assets.EventRouter;
import app.assets.FontAssets;
import app.assets.GameBindings;
import app.assets.GameConfig;
import app.assets.GameConfig2;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.data.table.BuffTable;
import app.data.table.MonsterTable;
import app.data.table.SpawnRule;
import app.data.table.WaveTable.WaveInfo;
import app.game.system.EventDispatchSystem;
import game.skill.ChallengeConfigs;
import game.skill.DropGenerator;
import app.util.RandomUtil;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import com.kusoman.game.core.RenderLoop;

public class WaveController extends ecs.systems.EntitySystem {
	BattleState player;
	int waveIndex;		
	float elapsed;
	float secondTimer;
	float spawnTimer;
	/**
	 * Event clock: grows by speed times b_4.d_2 and is compared with each WaveInfo.tick.
	 */
	float nextEventTime;
	float speed;
	/**
	 * Counts waves started by nextWave; the eighth one since the last reset calls checkTimeSync.
	 */
	int failCount;
	float idleTimer;
	float spawnInterval;
	
	boolean waveActive;
	SpawnRule currentWave;
	
	ChallengeConfigs waveTable;
	Array<WaveInfo> events = new Array<WaveInfo>();
	
	/**
	 * spawnType 1 spawns a monster at GameConfig2.spawnX with spawnParam1, and 6 spawns one with
	 * 0. Type 10 spawns a boss and sends 1019, and any other type does nothing.
	 */
	private void applyEvent(WaveInfo event) {
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		switch (event.spawnType) {
		case 1: {
			MonsterTable.MonsterInfo entity = profile.monsters.getMonster(event.alienId);
			EntityFactory.createMonster(this.b_4, GameConfig2.spawnX, entity, event.alien, event.spawnParam1);
			break;
		}
		case 10:{
			EntityFactory.createBoss(this.b_4, event.missionInfo);
			ServiceLocator.get().getInstance(EventBus.class).send(1019, null);
			break;
		}
		case 6: {
			MonsterTable.MonsterInfo entity = profile.monsters.getMonster(event.alienId);
			EntityFactory.createMonster(this.b_4, GameConfig2.spawnX, entity, event.alien, 0);
			break;
		}
		default:
			break;
		}
	}
	
	private void drawCard(){
		BuffTable.Buff buff = player.pickBubbleBuff();
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		boolean active = ServiceLocator.get().getInstance(RenderLoop.class).isActive();
		// Buff types 4 and 2 get one reroll at a 60% chance, but only while the render loop is
		// active and hasNanSk(1) holds.
		if((buff.type==4||buff.type==2)&&active&&profile.playerData.hasNanSk(1)){
			if(MathUtils.randomBoolean(0.6f)){
				buff = player.pickBubbleBuff();
			}
		}
		if(!profile.playerData.disableAd){
			GameScreen screen = ServiceLocator.get().getInstance(GameScreen.class);
			int count = 0;
			// Rerolls while the buff needs an ad and none is ready, at most 102 times; the last
			// pick is kept even if it still needs an ad.
			while(buff.ad&&!screen.owner.getPlatform().isAdReady()){
				buff = player.pickBubbleBuff();
				if(count++>100) break;
			}
		}
		EntityFactory.createBubble(this.b_4, buff);
	}

	@Override
	protected void f() {
		super.f();
		player = ServiceLocator.get().getInstance(BattleState.class);
		waveTable = ServiceLocator.get().getInstance(ChallengeConfigs.class);
		a(true);
	}

	@Override
	protected void i() {
		if (!this.waveActive){
			return;
		}
		this.elapsed += this.b_4.d_2;
		this.nextEventTime += this.speed * this.b_4.d_2;
		this.secondTimer += this.b_4.d_2;
		spawnTimer += this.b_4.d_2;
		player.update(b_4,b_4.d_2);
		// In lowPerformance mode spawnTimer is never reset, so no bubble is drawn.
		if(spawnTimer>this.spawnInterval){
			if(!GameConfig.lowPerformance){
				spawnTimer = 0;
				spawnInterval = RandomUtil.randomIntRange(55, 75);
				drawCard();
			}
		}
		// Spawns every due event in list order within one update, and stops at the first event
		// whose tick is still ahead.
		while (this.events.size >= 0) {
			if (this.events.size <= 0) {
				break;
			}
			WaveInfo event = this.events.first();
			if (event.tick <= this.nextEventTime) {
				// The event is removed before applyEvent so that the loop moves on to the next
				// entry.
				this.events.removeIndex(0);
				this.applyEvent(event);
				continue;
			} else {
				// With no aliens on the field and waves not held, an idleTimer past 0.1 jumps
				// nextEventTime to the pending tick, so the next update spawns that event instead
				// of waiting for it.
				if (GameBindings.alienLayer.size() == 0) {
					idleTimer+=this.b_4.d_2;
					if(idleTimer>0.1f&&!GameState.holdWaves){
						idleTimer = 0;
						nextEventTime = event.tick;
					}
				}
				break;
			}
		}
		// The nextEventTime above 3 check keeps this from firing until at least 3 units of event
		// time have passed.
		if (GameBindings.alienLayer.size() == 0 && this.events.size == 0
				&& this.nextEventTime > 3.0F) {			
			// While drops remain and progress is a multiple of 10, nothing happens here and the
			// check repeats on the next update.
			if(GameBindings.dropableLayer.size()!=0&&player.progress%10==0){
			}else{
				PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
				if(profile.playerData.getEndlessModelTime()>0&&!player.ended){
					SpawnRule config = waveTable.getConfig(this.waveIndex + 1);
					if(config!=currentWave&&config!=null){
						// This local player is the sound player; this.player is the BattleState.
						SoundPlayer2 player = ServiceLocator.get().getInstance(SoundPlayer2.class);
						AssetManager am = ServiceLocator.get().getInstance(FontAssets.class);
						currentWave = config;
						this.player.bossFlag = currentWave.boss;
						int sceneId = config.sceneId;
						if(sceneId==8){
							sceneId = 15;
						}
						ServiceLocator.get().getInstance(EventBus.class).send(1043, Integer.valueOf(sceneId));
						player.playMusic(am.get(this.player.levelData.bgm,Music.class));
						player.resumeMusic();
						ServiceLocator.get().getInstance(EventBus.class).send(1051, null);
					}
					// Resetting secondTimer here postpones the next per-second charge.
					this.secondTimer = 0;
					MessageEvent c_ = MessageEvent.create(9);
					this.b_4.e(EventDispatchSystem.class).dispatch(c_);
					ServiceLocator.get().getInstance(TriggerTracker.class).triggerType3(this.waveIndex);
					ServiceLocator.get().getInstance(EventRouter.class).dispatchEvent(20, this.waveIndex);
				}else{
					a(true);
					ServiceLocator.get().getInstance(GameScreen.class).getListener().getPopups().showEndlessTime();
				}
			}
		}
		// Subtracting 1 keeps the remainder, so 1.25 leaves 0.25 toward the next second; argf1
		// carries energyBonusPerSec plus 1.
		if(this.secondTimer>=1){
			PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
			profile.playerData.consumeSpiritBonus();
			profile.playerData.consumeEndlessTime();
			this.secondTimer-=1;
			MessageEvent c_ = MessageEvent.create(17);
			c_.argf1 = (ServiceLocator.get().getInstance(ArtifactStateResolver.class).energyBonusPerSec+1)*1;
			c_.arg1 = 0;
			this.b_4.e(EventDispatchSystem.class).dispatch(c_);
		}
	}

	/**
	 * Returns true when a wave is already active, or when waveTable has a config for waveIndex, in
	 * which case its events are loaded. A false result leaves waveActive off.
	 */
	public boolean tryStartWave() {
		if (this.waveActive){
			return true;
		}
		if (waveTable.hasConfig(this.waveIndex)) {
			this.waveActive = true;
			DropGenerator generate = ServiceLocator.get().getInstance(DropGenerator.class);
			generate.setLevel(this.waveIndex);
			generate.generateDrops(this.events, this.waveIndex);
			ServiceLocator.get().getInstance(EventBus.class).send(1017, null);
			return true;
		}
		return false;
	}
	
	public void startBattle(){
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		this.speed = 1.0F;
		this.events.clear();
		this.waveActive = true;
		this.failCount = 0;
		this.idleTimer = 0;
		this.nextEventTime = 0f;
		this.secondTimer = 0;
		this.spawnTimer = 0;
		this.player.divisorCount = profile.playerData.prestigeCount;
		this.player.extraCount = profile.playerData.getReincarnationCount();
		this.spawnInterval = RandomUtil.randomIntRange(55, 75);
		this.waveIndex = this.player.groupCount;
		// Maps a multiple of 10 to 10: waveIndex 20 gives progress 10, and 23 gives 3.
		this.player.progress = (this.waveIndex%10==0)?10:(this.waveIndex%10);
		// getConfig must return non-null here, since boss is read from it below.
		this.currentWave = this.waveTable.getConfig(this.waveIndex);
		DropGenerator generate = ServiceLocator.get().getInstance(DropGenerator.class);
		generate.setLevel(this.waveIndex);
		this.player.bossFlag = this.currentWave.boss;
		generate.generateDrops(this.events, this.waveIndex);
		a(false);
	}

	public void nextWave() {	
		this.waveIndex++;
		this.nextEventTime = 0f;
		this.speed = 1.0F;
		// Unlike startBattle, a multiple of 10 gives progress 0 here.
		this.player.progress = this.waveIndex%10;
		a(false);
		PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
		profile.playerData.updateUnlimitWave(this.waveIndex);
		// Requests configs 100 waves ahead of the new index.
		this.waveTable.requestConfigs(this.waveIndex + 100);
		if (this.waveTable.hasConfig(this.waveIndex)) {
			this.waveActive = true;
			DropGenerator generate = ServiceLocator.get().getInstance(DropGenerator.class);
			generate.setLevel(this.waveIndex);
			generate.generateDrops(this.events, this.waveIndex);
			ServiceLocator.get().getInstance(EventBus.class).send(1017, null);
			
			if(failCount++>6){
				failCount = 0;
				this.player.checkTimeSync();
			}
		} else {
			// With no config for the new index the wave stays off, and 1078 carries the index.
			this.waveActive = false;
			ServiceLocator.get().getInstance(EventBus.class).send(1078, Integer.valueOf(this.waveIndex));
		}
	}
	
	public void stopSpawning(){
		a(true);
	}
}
