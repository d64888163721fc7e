/*
 * Estimates server time by adding the ticks counted since the last ServerTimeSync reply to the
 * time that reply reported. It asks the service for a new sync on every 60th update, or when more
 * than a minute has passed since the last reply or since init.
 */
package app.game.system;

import app.util.ServerTimeSync;
import ecs.Family;
import ecs.Entity;
import ecs.systems.IntervalSystem;
import ecs.utils.EntityArray;
import di.ServiceLocator;
import com.badlogic.gdx.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PlayTimeSystem extends IntervalSystem implements ServerTimeSync.TimeListener {
	
	int tickCount;
	long savedTime;
	int lastTickCount;
		
	ServerTimeSync timeSource;
	int frameCounter;
	long lastSyncMillis;
	
	public PlayTimeSystem() {
		super(Family.empty(), 1f);
		new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Calendar.getInstance();
	}
	
	@Override
	protected void update(EntityArray<Entity> dummy) {		
		frameCounter++;
		tickCount += getElapsedTicks();
		
		if(frameCounter >= 60) {
			frameCounter = 0;
			timeSource.startSync(true);
		} else {
			long current = TimeUtils.millis();
			if(current - lastSyncMillis > 60000 && lastSyncMillis != 0L) {
				frameCounter = 0;
				timeSource.requestSync();
			}
		}	
	}
	
	@Override
	protected void init() {
		super.init();
		timeSource = ServiceLocator.instance().getInstance(ServerTimeSync.class);
		timeSource.addListener(this);
		timeSource.refresh();
		
		tickCount = 0;
		lastTickCount = 0;
		
		lastSyncMillis = TimeUtils.millis();
	}
	
	public long getPlayTime() {
		if(savedTime == 0L) {
			return 0L;
		}
		
		// Each tick counts as one second, capped at five minutes: 12 ticks add 12000 ms, and 400
		// ticks add only 300000.
		int diff = Math.min(60000 * 5, (tickCount - lastTickCount) * 1000);
		return (savedTime + diff);
	}
	
	@Override
	public void onTimeReceived(long timeMillis) {
		// Restarts the elapsed tick count from this reply.
		lastTickCount = tickCount;
		lastSyncMillis = TimeUtils.millis();
		savedTime = timeMillis;
	}
}
