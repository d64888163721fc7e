/*
 * Loads a wave table for a stage. loadAsync reads the internal file named by fileName, decodes it
 * with DesHexCodec and the player asset key, and parses it with the Json and JsonReader held in
 * fields and reused for every load. loadSync then returns that table and stores it in the
 * profile's item cache under the parameter's stageId.
 */
package app.asset.loader;

import app.assets.PlayerProfile;
import app.data.table.WaveTable;
import di.ServiceLocator;
import app.util.DesHexCodec;
import app.util.UiUtils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

public class StageLoader
extends
	AsynchronousAssetLoader<WaveTable, StageLoader.StageLoaderParameters>
{
	WaveTable stage;
	
	/** json */
	Json json = new Json();
	
	/** json reader */
	JsonReader reader = new JsonReader();
	
	public StageLoader(FileHandleResolver resolver)
	{
		super(resolver);
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file,
			StageLoaderParameters parameter)
	{
		stage	= null;
		// The file is resolved again through UiUtils.internalFile from the name, instead of using
		// the handle passed in.
		stage	= WaveTable.parse(DesHexCodec.desDecryptFromHex(UiUtils.internalFile(fileName),
				PlayerProfile.getAssetKey()), json, reader); 
	}

	@Override
	public WaveTable loadSync(AssetManager manager, String fileName, FileHandle file,
			StageLoaderParameters parameter)
	{
		// Takes the table parsed in loadAsync and clears the field; the parameter must be non-null
		// here because its stageId keys the cache entry.
		WaveTable _stage		= stage;
		stage	= null;
		
		// cache it
		ServiceLocator.get().getInstance(PlayerProfile.class)
			.itemCache.put(parameter.stageId, _stage);
		
		return _stage;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
			StageLoaderParameters parameter)
	{
		return null;
	}
	
	/**
	 * the stage loader parameters
	 *
	 */
	public static class StageLoaderParameters 
	extends
		AssetLoaderParameters<WaveTable>
	{
		/** the stage id used as cache key */
		public int stageId;
		
	}

	
	
}
