package app.battle2;

import app.artifact.BattleState;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import app.battle.MessageEvent;
import di.ServiceLocator;

/**
 * Once every 61 frames it checks how long the player has been offline. Past the threshold it
 * closes the offline span for the offline money and sends message 27 with the current time,
 * which opens the offline reward; otherwise it records the server time as last seen online.
 */
public class SessionTimeoutTask extends ecs.systems.IntervalSystem {
	/** Starts due: the first check comes before the profile's 30 s autosave marks the device time. */
	int frameCounter = 61;
	
	public SessionTimeoutTask() {
		super(ecs.Family.d(),1);
	}
	
	/** Checks now (the game came back from the background with the server's new time). */
	public void checkNow(){
		frameCounter = checkTimeout() ? 0 : 61;
	}
	
	/** False while the server time is not known yet (no check made). */
	private boolean checkTimeout(){
		GameScreen gameScreen = ServiceLocator.get().getInstance(GameScreen.class);
		PlayerProfile profile = gameScreen.getListener().getProfile();
		long utc = gameScreen.getTimeMillis();
		// A time of zero is treated as not yet known, so no offline check is made.
		if(utc!=0){
			long offlineTime = profile.playerData.getOfflineMillis(utc);
			if((offlineTime/1000)>(310)){
				gameScreen.getListener().getPlayerData().computeOfflineMoney(utc);
				MessageEvent msg = MessageEvent.create(27);
				msg.arg1 = utc;
				gameScreen.eventBus.post(msg);
			} else {
				// While the player is online the server time is recorded, so a later gap is
				// measured from the last moment seen online.
				profile.playerData.setLastInternetTime(utc);
			}
		}
		return utc!=0;
	}

	@Override
	protected void a(ecs.utils.EntityArray<ecs.Entity> systemEntities) {
		BattleState p = ServiceLocator.get().getInstance(BattleState.class);
		p.tickMission();
		frameCounter++;
		// Once the server time is known the check runs every 61 s; before, it is tried every run.
		if(frameCounter>60 && checkTimeout()){
			frameCounter = 0;
		}
	}

}
