/*
 * Groups drop entries by package id. load reads each JSON row, creates that package's list the
 * first time its id appears, and appends the entry, keeping file order within each package.
 * getEntries returns that list itself, or null for a package with no rows.
 */
package app.data.table;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Json.Serializable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class DropPackageTable {
	public static final class DropPackageEntry implements Serializable{
		public int pkgId, itemId;
		/**
		 * prob is stored as given; nothing here checks its range or that a package's values add up
		 * to any total.
		 */
		public float prob;
		@Override
		public void read(Json json, JsonValue jv) {
			pkgId = jv.getInt("pkg_id");
			itemId = jv.getInt("item_id");
			prob = jv.getFloat("prob");
		}
		@Override
		public void write(Json json) {
			
		}
	}
	
	IntMap<Array<DropPackageEntry>> entriesByPackage = new IntMap<Array<DropPackageEntry>>();
	private DropPackageTable() {
	}
	public static DropPackageTable load(String file, Json json,
			JsonReader jsonReader) {
		DropPackageTable table = new DropPackageTable();
        JsonValue jv = jsonReader.parse(file);
        for (int i = 0; i < jv.size; i++) {
        	DropPackageEntry e = json.readValue(DropPackageEntry.class, jv.get(i));
        	Array<DropPackageEntry> entries = table.entriesByPackage.get(e.pkgId);
        	if(entries == null){
        		entries = new Array<DropPackageTable.DropPackageEntry>();
        		table.entriesByPackage.put(e.pkgId, entries);
        	}
        	entries.add(e);
        }
        
        return table;
    }
	
	public Array<DropPackageEntry> getEntries(int pkgId){
		return entriesByPackage.get(pkgId);
	}
	
}
