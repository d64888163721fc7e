/*
 * Builds dialog scripts from a flat JSON array of lines. Each DialogLine is grouped into a list
 * under its "id" value. Once every line is read, each list is sorted by index, so getDialogs hands
 * back a group's lines in ascending index order.
 */
package app.data.table;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogTable {
    public static class DialogLine implements Json.Serializable {
        public int groupId;

        public int index;
        public int leftResId;
        public int rightResId;
        public int type;

        public String say;

        @Override
        public void write(Json json) {
        }

        @Override
        public void read(Json json, JsonValue arg1) {
            groupId = arg1.getInt("id");
            index = arg1.getInt("index");
            leftResId = arg1.getInt("left_res");
            rightResId = arg1.getInt("right_res");
            type = arg1.getInt("type");
            say = arg1.getString("say");
        }
    }

    /**
     * Maps a group id to its lines. The lists are filled in file order during load and are sorted
     * only at the end of load.
     */
    IntMap<ArrayList<DialogLine>> dialogsById = new IntMap<ArrayList<DialogTable.DialogLine>>();

    //initialize
    private DialogTable() {
    }

    public static DialogTable load(String infoJson, Json json, JsonReader reader) {
        DialogTable result = new DialogTable();

        JsonValue infoArray = reader.parse(infoJson);
        for (int i = 0; i < infoArray.size; i++) {
            DialogLine dialogInfo = json.readValue(DialogLine.class, infoArray.get(i));
            // The first line seen for a group creates and registers its list, so a group exists
            // only if at least one line names it.
            ArrayList<DialogLine> dialogs = result.dialogsById.get(dialogInfo.groupId);
            if (dialogs == null) {
                dialogs = new ArrayList<DialogTable.DialogLine>();
                result.dialogsById.put(dialogInfo.groupId, dialogs);
            }

            dialogs.add(dialogInfo);
        }

        // Orders lines by ascending index, so indexes 3, 1, 2 become 1, 2, 3. Collections.sort is
        // stable, so two lines with the same index keep their file order.
        Comparator<DialogLine> comparator = new Comparator<DialogLine>() {
            @Override
            public int compare(DialogLine o1, DialogLine o2) {
                if (o1.index > o2.index)
                    return 1;
                if (o1.index < o2.index)
                    return -1;
                return 0;
            }
        };

        for (ArrayList<DialogLine> list : result.dialogsById.values()) {
            Collections.sort(list, comparator);
        }

        return result;
    }

    /**
     * Returns the stored list itself, or null for a group that has no lines.
     */
    public ArrayList<DialogLine> getDialogs(int id) {
        return dialogsById.get(id);
    }
}
