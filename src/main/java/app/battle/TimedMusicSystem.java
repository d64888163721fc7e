/*
 * Plays a Music track as a step action and deletes its entity once the set lifetime has passed.
 * reset stops the track and drops the reference.
 */
package app.battle;

import app.assets.SoundPlayer2;
import ecs.Entity;
import ecs.Stage2;
import app.game.system.DepthSortSystem;
import app.scene.action.IdGenerator;
import app.scene.action.StepAction;
import di.ServiceLocator;

import com.badlogic.gdx.audio.Music;

/**
 * the sound music system
 * <br/>
 *
 */

public class TimedMusicSystem
	extends StepAction
{
	public static final int FAMILY	= IdGenerator.generate();
	
	/** the music to play */
	public Music music;
	
	/** time to end this music */
	public float lifetime;
	
	private float elapsed;
	
	
	public TimedMusicSystem()
	{
		// Ties each instance to the id shared by the whole class.
		actionId	= FAMILY;
	}

	@Override
	protected void start(Stage2 world, DepthSortSystem depthSort, Entity e,
			float delta)
	{
		elapsed		= 0;
		
		SoundPlayer2 sound	= ServiceLocator.get().getInstance( SoundPlayer2.class );
		// Skipped when music is disabled, but tick still counts down the lifetime.
		if(sound.isMusicEnabled() )
		{
			music.setVolume(sound.getMusicVolume() );
			music.play();
		}
	}

	@Override
	public void tick(Stage2 world, DepthSortSystem depthSort, Entity e,
			float delta)
	{
		// check the time to end this music
		elapsed += delta;
		// The comparison is strict: a lifetime of 2 with 0.5 per tick deletes the entity on the
		// fifth tick, at 2.5.
		if (elapsed > lifetime) e.deleteFromWorld();
	}
	
	@Override
	public void reset() 
	{
		super.reset();
		
		if(music!=null )
		{
			music.stop();
			music = null;
		}

	}
}
