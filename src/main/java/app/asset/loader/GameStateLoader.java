/*
 * Supplies the player profile to the asset manager by fetching the PlayerProfile instance from the
 * service locator, not by reading the given file. loadAsync stores the instance in a field and
 * loadSync hands it back and clears the field, so the two calls must run in that order for each
 * load. If the lookup throws, the error is printed, saved as a crash log and shown through the
 * notifier, and the load then yields null.
 */
package app.asset.loader;

import app.assets.CrashHandler;
import app.assets.GamePrefs;
import app.assets.GameScreen;
import app.assets.PlayerProfile;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class GameStateLoader
extends
	AsynchronousAssetLoader<PlayerProfile, GameStateLoader.GameStateLoaderParameters>
{
	PlayerProfile state;
	
	public GameStateLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file,
			GameStateLoaderParameters parameter)
	{
		// Cleared first so that a failed lookup leaves null for loadSync, rather than a profile
		// left over from an earlier load.
		state	= null;
		
		try {
			
			state = ServiceLocator.get().getInstance(PlayerProfile.class);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			ServiceLocator.get().getInstance(CrashHandler.class).saveCrashLog(e);
			
			ServiceLocator.get().getInstance(GameScreen.class).owner.getNotifier()
				.showText(e.getMessage());
		}
	}

	@Override
	public PlayerProfile loadSync(AssetManager manager, String fileName, FileHandle file,
			GameStateLoaderParameters parameter)
	{
		PlayerProfile _state		= state;
		// Cleared after reading so that a later load cannot return this same instance.
		state	= null;
		
		// post event 10067 once the privacy flag is set
		if (GamePrefs.isPrivacyAgreed() )
		{
			ServiceLocator.get().getInstance(EventBus.class).post (
				10067, null);
		}
		
		return _state;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
			GameStateLoaderParameters parameter)
	{
		return null;
	}
	
	
	
	/**
	 * the game state loader parameters
	 *
	 */
	public static class GameStateLoaderParameters 
	extends
		AssetLoaderParameters<PlayerProfile>
	{
		
	}

	
	
}
