/*
 * Records which event ids have fired, in an IntSet that persists as a JSON int array. Each
 * triggerType method scans the profile's event table for the first entry of one type whose param1
 * matches a value, then passes its id to sendTrigger. sendTrigger records the id and posts bus
 * event 1050 only the first time. loadFrom replaces the set and saveTo writes it, so fired ids
 * carry over between sessions only through those two calls.
 */
package app.artifact;

import app.assets.PlayerProfile;
import app.data.table.EventTable;
import di.EventBus;
import di.ServiceLocator;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class TriggerTracker {
    private IntSet triggeredIds = new IntSet();

    public boolean isTriggered(int triggerId) {
        return triggeredIds.contains(triggerId);
    }

    /**
     * IntSet.add returns false for an id already present, so a repeat posts nothing and returns
     * false.
     */
    public boolean sendTrigger(int triggerId) {
        boolean newlyTriggered = triggeredIds.add(triggerId);
        System.out.println("sendTrigger id=" + triggerId + " result=" + newlyTriggered);
        if (newlyTriggered) {
            ServiceLocator.get().getInstance(EventBus.class).post(1050, triggerId);
        }
        return newlyTriggered;
    }

    public void triggerType1(int refId) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<EventTable.EventInfo> events = profile.triggers.getInfos();
        // Returns after the first match in IntMap iteration order, even if that id had already
        // fired, so later entries with the same type and param1 are never reached.
        for (EventTable.EventInfo event : events.values()) {
            if (event.type == 1 && event.param1 == refId) {
                sendTrigger(event.id);
                // StageStats is refreshed on every match, including a repeat that posted nothing.
                ServiceLocator.get().getInstance(StageStats.class).refresh();
                return;
            }
        }
    }

    public void triggerType5(int unlockLevel) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<EventTable.EventInfo> events = profile.triggers.getInfos();
        for (EventTable.EventInfo event : events.values()) {
            if (event.type == 5 && event.param1 == unlockLevel) {
                sendTrigger(event.id);
                return;
            }
        }
    }

    public void triggerType2(int refId) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<EventTable.EventInfo> events = profile.triggers.getInfos();
        for (EventTable.EventInfo event : events.values()) {
            if (event.type == 2 && event.param1 == refId) {
                sendTrigger(event.id);
                return;
            }
        }
    }

    public void triggerType3(int refId) {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<EventTable.EventInfo> events = profile.triggers.getInfos();
        for (EventTable.EventInfo event : events.values()) {
            if (event.type == 3 && event.param1 == refId) {
                sendTrigger(event.id);
                return;
            }
        }
    }

    public void triggerType4() {
        PlayerProfile profile = ServiceLocator.get().getInstance(PlayerProfile.class);
        IntMap<EventTable.EventInfo> events = profile.triggers.getInfos();
        // Matches against profile.playerData.getStat(0, 0) rather than a caller argument.
        int day = profile.playerData.getStat(0, 0);
        for (EventTable.EventInfo event : events.values()) {
            if (event.type == 4 && event.param1 == day) {
                sendTrigger(event.id);
                return;
            }
        }
    }

    /**
     * A null or non-array value leaves the set empty, which matches saveTo writing no key for an
     * empty set.
     */
    public void loadFrom(JsonValue jsonValue) {
        triggeredIds.clear();
        if (jsonValue != null && jsonValue.isArray()) {
            int[] ids = jsonValue.asIntArray();
            triggeredIds.addAll(ids);
        }
    }

    public void saveTo(Json json, final String key) {
        // An empty set writes nothing at all, not even an empty array.
        if (triggeredIds.size > 0) {
            json.writeArrayStart(key);
            IntSet.IntSetIterator it = triggeredIds.iterator();
            // Ids are written in IntSet iteration order, not insertion order.
            while (it.hasNext) {
                json.writeValue(it.next(), int.class);
            }
            json.writeArrayEnd();
        }
    }
}
