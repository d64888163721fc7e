/*
 * Loads team rows from a JSON array into a list sorted by ascending index, which getTeams returns
 * whole. TeamInfo.read parses three array columns that hold JSON text and wraps each level-up cost
 * in a SecureInt, one element at a time.
 */
package app.data.table;

import app.util.SecureInt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

/** Team table. */
public class TeamTable {
	Array<TeamInfo> teams = new Array<TeamInfo>();
	
	private TeamTable () {}
	
	public static TeamTable load(String jsonFileName, Json json, JsonReader reader) {
		TeamTable table = new TeamTable();
		JsonValue list = reader.parse(jsonFileName);
		for (int i = 0; i < list.size; i++) {
			TeamInfo s = json.readValue(TeamInfo.class, list.get(i));
			table.teams.add(s);
		}
		
		// Sorting here makes getTeams follow the index column rather than file order, and rows
		// with an equal index compare as 0.
		table.teams.sort(new Comparator<TeamInfo>() {
			@Override
			public int compare(TeamInfo o1, TeamInfo o2) {
				return o1.index > o2.index ? 1 : o1.index < o2.index ? -1 : 0;
			}
		});
		return table;
	}
	
	public Array<TeamInfo> getTeams () { return teams; }
	
	public static final class TeamInfo implements Json.Serializable {
		// team type
		public int type;
		public int index;
		public SecureInt[] levelupCosts;
		public int[] skillIds;
		public int[] energy;
		public String icon;
		public String name;
		public int fragmentId;
		
		public TeamInfo () {
		}
		
		@Override
		public void read (Json json, JsonValue jsonData) {
			type  = jsonData.getInt("type");
			index = jsonData.getInt("index");
			icon = jsonData.getString("icon");
			name = jsonData.getString("name");
			skillIds = json.fromJson(int[].class, jsonData.getString("skill_ids"));
			energy  = json.fromJson(int[].class, jsonData.getString("energy"));
			// This local has the same name as the field, so the field must be reached through
			// this. An array such as [100,200] becomes two SecureInt objects.
			int[] levelupCosts  = json.fromJson(int[].class, jsonData.getString("levelup_cost"));
			this.levelupCosts = new SecureInt[levelupCosts.length];
			for (int i = 0; i < levelupCosts.length; i++) {
				this.levelupCosts[i] = new SecureInt(levelupCosts[i]);
			}
			this.fragmentId = jsonData.getInt("fragment_id");
			
		}

		@Override
		public void write (Json json) {}
	}
}
