/*
 * Drives a boss entity as a small state machine that tick steps once per frame. In the default
 * branch (states 0, 1 and 2) the boss rerolls sit or idle every 6 seconds, scans for an alien to
 * shoot and runs the 3-second card check. States 3 to 5 move it between its home point and a
 * target. start must run first, because it captures the home position and the RenderState that
 * every other method uses. startDashTo begins a dash, the dash hands off to the burst on arrival,
 * and the burst repeats until a caller changes state, for example with startRush, which takes the
 * boss home and back to idle.
 */
package game.battle.skill;

import app.artifact.BattleState;
import app.artifact.PlayerData;
import app.assets.EntityFactory;
import app.assets.GameBindings;
import app.assets.GameScreen;
import app.assets.GameState;
import app.assets.PlayerProfile;
import app.assets.SoundPlayer2;
import app.battle.MessageEvent;
import app.components.NodeStack;
import app.components.OffsetComponent;
import app.game.system.DepthSortSystem;
import app.game.system.EventDispatchSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import app.util.RandomUtil;
import ecs.Entity;
import ecs.Stage2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pools;
import com.kusoman.game.core.Components;
import com.kusoman.game.core.RenderLoop;
import com.kusoman.game.core.ScreenSize;
import di.ServiceLocator;
import game.skill.GameUtil;
import game.state.RenderState;
import game.state.HeroState;
import game.state.ActorFlags;

/**
 * Stateful boss AI: idles or sits, periodically fires a bullet at enemies, can dash to a
 * target point to emit bursts of events, and rushes back to its home position.
 */
public class BossBehavior extends StepAction {

	public static final int bossStateId = IdGenerator.generate();
	public BossBehavior(){
		actionId =bossStateId;
	}
	
	RenderState animation;
    float stateTime;
    /**
     * Seconds since the last alien scan. It grows in every state but is reset only when a scan
     * runs, so the first scan after a dash or burst can happen at once.
     */
    float scanTimer;
	float checkTimer;
    /**
     * Cooldown before a scan may fire. It starts at 0, which is not below zero, so the first
     * default tick only counts it down and scanning starts on a later tick.
     */
    float attackDelay;
    /**
     * Countdown to the delayed bullet. A positive value means a shot is pending, and the bullet is
     * created on the tick the value drops to zero or below.
     */
    float effectTimer;
    int state; // 0=idle, 1=fly, 2=sit, 3=dash, 4=burst attack, 5=return
    float elapsed;
    float targetX, targetY;
    float homeX, homeY;
    int burstCount;
    /**
     * Extra events to send on each burst tick, indexed by burstCount; it is refilled each time a
     * dash arrives.
     */
    IntArray burstSizes = new IntArray();
    
    
	/**
	 * Runs every 3 seconds; the interval counts time only while the battle is not paused and
	 * either the render loop or alternate mode is active.
	 */
	private void updateStatusEffect(Stage2 stage, float delta ) {
		if (ServiceLocator.injector().getInstance(BattleState.class).paused) return;
		if (!ServiceLocator.injector().getInstance(RenderLoop.class).isActive()&&!GameState.alternateMode) return;
		checkTimer+=delta;
		// Subtracting 3 instead of zeroing keeps the overshoot, but at most one check runs per
		// call even when delta spans several intervals.
		if (checkTimer>3.0f){
			checkTimer-=3.0f;
			PlayerProfile data =ServiceLocator.injector().getInstance(PlayerProfile.class);
			BattleState battle =ServiceLocator.injector().getInstance(BattleState.class);
			PlayerData player =data.playerData;
			if (player.hasNanSk(2) && battle.autoFire && battle.interval>0){
				if (!data.playerData.naLks.contains(2)){
					if (GameState.cardSlot1!=null&&GameState.cardSlot1.id!=-1){
						Entity freezeCard = GameUtil.findCardTarget(GameBindings.cardTargetLayer, GameState.cardSlot2);
						ActorFlags flag = GameBindings.cardDefs.get(GameState.cardSlot1);
						int nr;
						// When no card target is found, nothing happens for this interval.
						if (freezeCard!=null) {
							HeroState hero=GameBindings.fxDefs.get(freezeCard);
							// A target already in the group given by the card's radius needs no
							// move.
							if (hero.group==flag.radius) {return;}
							// nr is the group to jump to: the target's own group unless it has
							// status 2, or group 2 when the target's group is 0. With status 2, nr
							// equals the card's radius, so the test below fails and no jump is
							// pushed.
							if (hero.group!=0) {
								if (!hero.hasStatus(2)) {
									nr=hero.group;
								} else {
									nr=flag.radius;
								}
							}else{
								nr=2;
							}
							if (flag.radius != nr) {
								NodeStack stateComp =Components.nodeStackMapper.get(GameState.cardSlot1);
								// The containsId check stops a second JumpMotion from stacking
								// while one is still on the node stack.
								if (!stateComp.containsId(JumpMotion.typeId)) {
									stateComp.push(ActionPools.createJumpMotion(nr, 0.3f));
								}
								
							}
						}
						
						
						
					}
					
					
				}
				 
			}
		}
	}

	/**
	 * Picks sit or idle with even odds. state only moves between 0 and 2, so a call during flight
	 * or a dash changes the animation but not the state.
	 */
	public void playSitOrIdle() {
		boolean b = RandomUtil.randomBoolean();
		RenderLoop loop =ServiceLocator.injector().getInstance(RenderLoop.class);
		boolean alternate = GameState.alternateMode||loop.isActive();
		if (b) {
			if (state==0)state=2;
			animation.playAnimation(0, alternate?"sit1":"sit", true);
		}else{
			if (state==2)state=0;
			animation.playAnimation(0, alternate?"idle1":"idle", true);

		}
	}

	/**
	 * Zeroing effectTimer drops any pending bullet. Flight stays in tick's default branch, so the
	 * boss keeps scanning and attacking but never rerolls sit or idle.
	 */
	public void startFlying() {
		state = 1;
		stateTime = 0;
		elapsed = 0;
		effectTimer = 0;
		animation.playAnimation(0, "fly", true);
	}

	@Override
	public void tick(Stage2 stage, DepthSortSystem drawOrderSystem, Entity entity, float delta) {
		stateTime += delta;
		elapsed += delta;
		scanTimer+=delta;

		
		switch (state) {

		// Dash: a 0.5 s pow2Out ease from home to target while the root bone scales from 1 to 1.5.
		// For example, at stateTime 0.25 blend is 0.5, the eased value is 0.75 and the scale is
		// 1.375.
		case 3:
			float blend = stateTime / 0.5f;
			float easedT = Interpolation.pow2Out.apply(blend);
			OffsetComponent pos = Components.offsetMapper.get(entity);
			if (blend >= 1) {
				pos.offsetX = targetX;
				pos.offsetY = targetY;
				state =4;
				stateTime = 0;
				animation.playAnimation(0, "cut_attack", true,5);
				// Keeps the 1.5 scale that the ease reaches at the end of the dash.
				animation.animation.getRootBone().setScale(1.5f);
				burstCount = 0;
				burstSizes.clear();
				PlayerProfile data =ServiceLocator.injector().getInstance(PlayerProfile.class);
				// The burst total is the level index for swipeBossCount, capped at 200 and spread
				// over at most 47 ticks.
				int tot=Math.min(200,GameUtil.getLevelIndexForExp(data.playerData.swipeBossCount));
				int o;
				if (tot<47) {
					for (int j=0;j<tot;j++) {
						burstSizes.add(1);
					}
				}else{
					o=tot/47;
					tot=tot%47;
					for (int j=0;j<47;j++) {
						burstSizes.add(o);
					}
					for (int j=0;j<tot;j++) {
						burstSizes.set(j,burstSizes.get(j)+1);
					} 
				}
			} else {
				pos.offsetX = homeX + (targetX - homeX) * easedT;
				pos.offsetY = homeY + (targetY - homeY) * easedT;
				animation.animation.getRootBone().setScale(1+easedT*0.5f);


			}
			break;
		// Burst: each tick sends one event of type 52, or two with a 30% chance, plus that tick's
		// burst size. Once burstSizes is used up, only the one or two remain, and the state never
		// changes here.
		case 4:
			int count;
			if (RandomUtil.randomBooleanChance(0.3f)) {
				count=2; 
			} else {
				count = 1;
			}
			if (burstCount<burstSizes.size) {
				count+=burstSizes.get(burstCount);
			}
			burstCount++;
			for (int k = 0; k < count; ++k) {
				MessageEvent message =MessageEvent.create(52);
				// Each event sits at the dash target, moved by a separate randomIntRange(-20, 20)
				// value on each axis.
				message.arg1 = (long) (targetX + RandomUtil.randomIntRange(-20, 20));
				message.arg2 = (int) (targetY + RandomUtil.randomIntRange(-20, 20));
				stage.getSystem(EventDispatchSystem.class).dispatch(message);
			}
			break;
			
		// Return: a 0.8 s ease that starts from targetX/targetY rather than the current position
		// and ends at home, with the scale going from 1.5 down to 1.
		case 5:
			blend = stateTime / 0.8f; 
			easedT = Interpolation.pow2Out.apply(blend);
			pos = Components.offsetMapper.get(entity);
			// On arrival it undoes what the dash and startRush set (rotation, the DECORATOR layer,
			// finished true and the scale), then posts event 61 as startDashTo does.
			if (blend >= 1) {
				pos.offsetX = homeX;
				pos.offsetY = homeY;
				state = 0;
				stateTime = 0;
				animation.animation.getRootBone().setRotation(0);
				animation.playAnimation(0, "idle", true);
				animation.finished = false;
				animation.layer=RenderState.RenderLayer.DEFAULT;
				animation.animation.getRootBone().setScale(1);
				MessageEvent message =MessageEvent.create(61);
				ServiceLocator.injector().getInstance(GameScreen.class).eventBus.post(message);
			} else {
				pos.offsetX = targetX + (homeX - targetX) * easedT;
				pos.offsetY = targetY + (homeY - targetY) * easedT;
				animation.animation.getRootBone().setScale(1.5f-easedT*0.5f);
			}
			break;
		default:

			// The pending bullet spawns once, offset by (60, 50) from the boss position at the
			// moment it fires.
			if (effectTimer > 0) {
				effectTimer -= delta;
				if (effectTimer <= 0) {
					OffsetComponent r =Components.offsetMapper.get(entity);
					EntityFactory.createNanaBullet(stage, r.offsetX+60, r.offsetY+50);
				}
			}
			// The 6-second sit or idle reroll is skipped while flying. Subtracting 6 keeps the
			// cadence steady.
			if (stateTime > 6 && state != 1) {
				stateTime -= 6;
				playSitOrIdle();
			}
			if (attackDelay<0) {
				 if (scanTimer>0.5f) {
					 scanTimer = 0;
					 PlayerProfile data =ServiceLocator.injector().getInstance(PlayerProfile.class);
					 BattleState battle =ServiceLocator.injector().getInstance(BattleState.class);
					if (data.playerData.hasNanSk(1) && GameBindings.alienLayer.size() > 0){
						Entity e = GameUtil.pickRandom(GameBindings.alienLayer);
						OffsetComponent r = Components.offsetMapper.get(e);
						// Only an alien whose x is within 720 of the screen width can be targeted,
						// and only while the battle is not finished. A single random alien is
						// tried per scan.
						if (r.offsetX > ScreenSize.width-720 && !battle.finished){
							CurvedFlight curve = (CurvedFlight)GameUtil.findComponentOfType(e, CurvedFlight.typeId);
							// Fires when the alien has a CurvedFlight whose attacker is not
							// flagged ad, or when disableAd is set. The 5 s cooldown and the 0.6 s
							// bullet delay then start.
							if (curve!=null && (!curve.attacker.ad||data.playerData.disableAd)){
								attackDelay = 5f;
								effectTimer = 0.6f;
								GameUtil.playAnimationOnce(entity, "fly_attack", false, false, 1);
								ServiceLocator.injector().getInstance(SoundPlayer2.class).playSfx("mizu02.mp3");
							}
						}
					}
				}
			}else{
				attackDelay-=delta;
			}
			// The card check runs only in this branch, so dash, burst and return time doesn't
			// count toward its interval.
			updateStatusEffect( stage,delta);
			break;
		}
	}

	/**
	 * The root bone is rotated from home toward the target using angle() of the normalized
	 * difference, and the pooled Vector2 is freed right after. The DECORATOR layer and event 61
	 * mark the start of the dash, and case 5 restores the layer and posts 61 again on arrival.
	 */
	public void startDashTo(float targetX, float targetY) {
		state = 3;
		stateTime = 0;

		this.targetX = targetX;
		this.targetY = targetY;
		animation.playAnimation(0, "rush", false,3);
		
		Vector2 temp =Pools.obtain(Vector2.class);
		temp .set(targetX, targetY).sub(homeX, homeY);
		float angle2 =temp.nor().angle();
		Pools.free(temp);
		animation.animation.getRootBone().setRotation(angle2);
		animation.layer=RenderState.RenderLayer.DECORATOR;
		MessageEvent message =MessageEvent.create(61);
		ServiceLocator.injector().getInstance(GameScreen.class).eventBus.post(message);
	}
	/**
	 * Points the bone from the target back toward home, then enters state 5. It sets finished to
	 * true, and case 5 clears it again on arrival.
	 */
	public void startRush() {
		Vector2 temp = Pools.obtain(Vector2.class);
		temp .set(homeX, homeY).sub(targetX, targetY);
		float angle2 =temp.nor().angle();
		Pools.free(temp);
		this.state = 5;
		this.stateTime = 0;
		animation.animation.getRootBone().setRotation(angle2);
		animation.playAnimation(0, "rush", false);
		animation.animation.getRootBone().setScale(1);
		animation.finished = true;
	}

	/**
	 * Captures the current offset as home for every later dash and return, and resets the timers.
	 * attackDelay, the burst data and the targets keep their previous values.
	 */
	@Override
	protected void start(Stage2 taskManager, DepthSortSystem drawOrderSystem, Entity entity, float delta) {
		stateTime =0;
		checkTimer = 0;
		effectTimer =0;
        animation =GameBindings.shipDefs.get(entity);
		state=0;
		elapsed = 0;
		scanTimer=0;
		OffsetComponent offsetComponent = Components.offsetMapper.get(entity);
		homeX=offsetComponent.offsetX;
		homeY=offsetComponent.offsetY;
		GameUtil.setAnimationMode(animation.animation, GameState.alternateMode);
	}
	/**
	 * Resets only the state, the timers and the animation; rotation, scale and layer stay as they
	 * were.
	 */
	public void resetToIdle() {
		state = 0;
		stateTime = 0;
		elapsed = 0;
		animation.playAnimation(0, "idle", true);

	}

}
